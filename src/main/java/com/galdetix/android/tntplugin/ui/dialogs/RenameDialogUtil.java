/*
 * Shows a dialog that asks for a new name for one remote file or folder and passes the old and new
 * names to the FTP manager. For a file with a dot in its name, the text from the last dot onward
 * is shown separately and appended to whatever the user types, so the extension is kept. Before
 * renaming, "Confirm" rejects an empty entry and any name that the adapter reports as already
 * present. All view work runs in a runnable posted to the map view.
 */
package com.galdetix.android.tntplugin.ui.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galdetix.android.maps.MapView;
import com.galdetix.android.tntplugin.adapters.RemoteFilesAdapter;
import com.galdetix.android.tntplugin.managers.FTPManager;
import com.galdetix.android.tntplugin.objects.RemoteFTPFile;
import com.galdetix.android.tntplugin.plugin.R;

public class RenameDialogUtil {
	
	public static void showRenameDialog(final MapView mapView, final Context pluginContext, final Resources resources, SharedPreferences sPreference, final RemoteFilesAdapter remoteFilesAdapter, final RemoteFTPFile oldFileName) {
		mapView.post(new Runnable(){ 
			public void run() { 
		        final AlertDialog alertDialog = new AlertDialog.Builder(mapView.getContext()).create();
		        final BitmapDrawable drawable = new BitmapDrawable(BitmapFactory.decodeResource(resources, R.drawable.tnt_icon_80_80));
		        
		        LayoutInflater inflater = LayoutInflater.from(pluginContext);
		        View view = inflater.inflate(resources.getLayout(R.layout.dialog_rename_view), null);
		        
		        final TextView oldNameTV = view.findViewById(R.id.oldNameLabel);
		        final TextView extensionTV = view.findViewById(R.id.extensionLabel); 
		        final EditText newNameET = view.findViewById(R.id.newNameET);
		        
		        final String oldName = oldFileName.getFilename(); 
		        oldNameTV.setText("Old Name: " + oldName); 
		        
		        // This is a one-element array so the click listener below can read the extension
		        // computed here; it stays empty for folders and for names without a dot.
		        final String[] extension = {""}; 
		       
		        if (oldFileName.isDirectory()) {
		        	extensionTV.setVisibility(TextView.GONE); 
		        } else {
		        
			        // ----- See if we need to get the extension
			        int index = oldName.lastIndexOf(".");
			        if (index > -1) {
			        	extensionTV.setVisibility(TextView.VISIBLE);  
			        	
			        	// Example: for "report.v2.pdf", lastIndexOf gives 9, so the extension is
			        	// ".pdf" and typing "summary" yields "summary.pdf".
			        	extension[0] = oldName.substring(index, oldName.length()); 
			        	extensionTV.setText(extension[0]); 
			        } else {
			        	extensionTV.setVisibility(TextView.GONE);
			        	
			        }
		        }
		        
		        
		        alertDialog.setTitle("New File Name?");
		        alertDialog.setView(view); 
		        alertDialog.setIcon(drawable);
		        alertDialog.setCancelable(false); 
		        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		                dialog.dismiss();
		            }
		        });
		        // A placeholder handler is set so the positive button exists. The real handler is
		        // set in onShow, so that a rejected name leaves the dialog open.
		        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Confirm", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		            }
		        });
		        
		        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

		            @Override
		            public void onShow(DialogInterface dialog) {

		                Button b = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
		                b.setText("Confirm"); 
		                b.setOnClickListener(new View.OnClickListener() {

		                    @Override
		                    public void onClick(View view) {
		                    	
		                    	String newName = newNameET.getText().toString(); 
		                    	newName +=  extension[0]; 
		                    	// nothing typed apart from the kept extension
		                    	if (newName.equals(extension[0])) {
		                    		mapView.post(new Runnable(){
										@Override
										public void run() {
											Toast.makeText(mapView.getContext(), "Enter the new name", Toast.LENGTH_SHORT).show();
										} 
		    							
		    						});
		                    		
		                    	} else if (remoteFilesAdapter != null && remoteFilesAdapter.directoryOrFileNameExists(newName)) {
		                    		mapView.post(new Runnable(){
										@Override
										public void run() {
											Toast.makeText(mapView.getContext(), "There is already a folder or file with that name", Toast.LENGTH_SHORT).show();
										} 
		    							
		    						});
		                    	} else {
		                    		// The dialog is closed only on this path; both rejection paths
		                    		// above keep it open for another try.
		                    		alertDialog.dismiss();
		                    		FTPManager.getInstance().renameRemoteFile(oldName, newName);
		                    	}
		                    }
		                });

		            }
		        });
		        
		        
				alertDialog.show();
			}
		});
	}
}
