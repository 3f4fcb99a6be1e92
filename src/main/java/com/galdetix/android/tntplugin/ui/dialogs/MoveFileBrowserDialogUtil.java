/*
 * Shows a modal remote-folder picker that lets the user choose where the selected remote files
 * should be moved. Every piece of state is static: the dialog, its views and the contexts are set
 * on each call and then read by one shared FTP listener. The listener turns the two
 * working-directory query callbacks into progress, list and empty-label updates. Every other FTP
 * event closes the picker. When the picker is shown, it asks for the first listing, and "Here"
 * hands the adapter's selected files to the manager as the move target.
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
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galdetix.android.maps.MapView;
import com.galdetix.android.tntplugin.adapters.RemoteFilesAdapter;
import com.galdetix.android.tntplugin.adapters.RemoteMoveFilesAdapter;
import com.galdetix.android.tntplugin.managers.FTPManager;
import com.galdetix.android.tntplugin.managers.IOnFTPOperation;
import com.galdetix.android.tntplugin.objects.RemoteFTPFile;
import com.galdetix.android.tntplugin.plugin.R;

import java.io.File;
import java.util.ArrayList;

public class MoveFileBrowserDialogUtil {
	
	private static final String TAG = "UploadFileBrowserDialogUtil"; 
	
	/**
	 * Only one picker can be tracked at a time: each call replaces this reference, and the
	 * listener always acts on the latest dialog.
	 */
	private static AlertDialog alertDialog; 
	
	private static ListView filesList; 
	
	/**
	 * These views are rebound on each show and are touched only inside runnables posted to the map
	 * view.
	 */
	private static ProgressBar progressBar;
	private static TextView empty;
	private static ImageButton back;
	private static TextView filePathTV;
	
	/**
	 * These are kept so that onQueryWorkingDirectoryFinished can build a list adapter from outside
	 * showFileBrowserDialog.
	 */
	private static Context pluginContext; 
	private static Resources resources; 
	private static SharedPreferences sharedPreferences; 
	
	/**
	 * Starts true, so "Here" is refused until a listing has arrived; it is set back to true when
	 * each query starts and to false when it finishes.
	 */
	private static boolean ftpWorking = true; 
	
	private static IOnFTPOperation ftpListener = new IOnFTPOperation(){ 
		
		@Override
		public void onSFTPConnectionStarted() {
			// Closing the dialog also fires the dismiss listener, which unregisters this listener.
			alertDialog.dismiss(); 
		}

		@Override
		public void onSFTPConnection() {
			alertDialog.dismiss(); 
		}

		@Override
		public void onSFTPFailedToConnect() {
			alertDialog.dismiss(); 
		}

		@Override
		public void onSFTPDisconnection() {
			alertDialog.dismiss(); 
		}
		
		@Override
		public void onQueryWorkingDirectoryStarted(){ 
			// View changes are posted to the map view so they run on the UI thread. The list and
			// the back button are hidden or disabled until the query result comes back.
			MapView.getMapView().post(new Runnable(){ 
				@Override
				public void run() {
					progressBar.setVisibility(ProgressBar.VISIBLE);
					empty.setVisibility(TextView.GONE);
					filesList.setVisibility(ListView.GONE);
					back.setEnabled(false);
					ftpWorking = true; 
				} 
			});
		}

		@Override
		public void onQueryWorkingDirectoryFinished(final ArrayList<RemoteFTPFile> files, final String filepath) {
			// The adapter is built on the calling thread; only attaching it to the list is done on
			// the UI thread.
			final RemoteMoveFilesAdapter remoteFilesAdapter = new RemoteMoveFilesAdapter(LayoutInflater.from(pluginContext), pluginContext, resources, sharedPreferences, files);
			MapView.getMapView().post(new Runnable(){ 
				public void run() { 
					progressBar.setVisibility(ProgressBar.GONE);
					filePathTV.setText(filepath);
					
					// A listing with zero entries shows the empty label instead of the list.
					if (files.size() > 0) {
						filesList.setVisibility(ListView.VISIBLE);
						filesList.setAdapter(remoteFilesAdapter);
						empty.setVisibility(TextView.GONE);
					} else {
						filesList.setVisibility(ListView.GONE);
						empty.setVisibility(TextView.VISIBLE);
					}
					
					back.setEnabled(true);
					// Clearing the busy flag here is what allows "Here" to start a move.
					ftpWorking = false; 
				}
			});
			
		}

		@Override
		public void onDownloadStarted() {
			alertDialog.dismiss(); 
		}

		@Override
		public void onDownloadingFile(String filename, int currentFile, int totalFiles) {
			alertDialog.dismiss(); 
		}

		@Override
		public void onDownloadingFileProgress(int percentage) {
			alertDialog.dismiss(); 
		}

		@Override
		public void onDownloadingDone() {
			alertDialog.dismiss(); 
		}

		@Override
		public void onUploadStarted() {
			alertDialog.dismiss(); 
		}

		@Override
		public void onUploadingFile(File file, int currentFile, int totalFiles) {
			alertDialog.dismiss();
		}
		
		@Override
		public void onUploadingFileProgress(int percentage) {
			alertDialog.dismiss(); 
		}
		@Override
		public void onUploadingDone() {
			alertDialog.dismiss();

		}

		@Override
		public void onDirectoryCreated() {
			alertDialog.dismiss();

		}

		@Override
		public void onDeleteDone() {
			alertDialog.dismiss();

		}

		@Override
		public void onRenameDone() {
			alertDialog.dismiss();
		}

		@Override
		public void onMoveDone() {
			alertDialog.dismiss();
		}
		
	}; 
	
	/**
	 * Stores the contexts for the listener, then builds and shows the picker on the UI thread. The
	 * remoteFilesAdapter passed in is the source of the files to move, not the folder list shown
	 * in the picker.
	 */
	public static void showFileBrowserDialog(final MapView mapView, final Context pluginContext, final Resources resources, final SharedPreferences sharedPreferences, final RemoteFilesAdapter remoteFilesAdapter) {
		MoveFileBrowserDialogUtil.pluginContext = pluginContext; 
		MoveFileBrowserDialogUtil.resources = resources; 
		MoveFileBrowserDialogUtil.sharedPreferences = sharedPreferences; 
		
		mapView.post(new Runnable(){ 
			@Override
			public void run() {
				// The dialog uses the map view's context, while the layout is inflated through the
				// plugin context and resources.
				alertDialog = new AlertDialog.Builder(mapView.getContext()).create();
		        
		        final BitmapDrawable drawable = new BitmapDrawable(BitmapFactory.decodeResource(resources, R.drawable.tnt_icon_80_80));
		        LayoutInflater inflater = LayoutInflater.from(pluginContext);
		        View view = inflater.inflate(resources.getLayout(R.layout.dialog_move_file_browser), null);
		        
		        filesList = view.findViewById(R.id.files);
		        
		        progressBar = view.findViewById(R.id.progress);
		        empty = view.findViewById(R.id.emptyTV);
		        filePathTV = view.findViewById(R.id.file_path);
		        back = view.findViewById(R.id.file_back);
		        filePathTV.setText("");
		        
		        // Back stays disabled until the first listing finishes, which prevents navigation
		        // during the initial query.
		        back.setEnabled(false);
		        
		        back.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						FTPManager.getInstance().requestChangeRemoteDirectoryUp(); 
					}
					
				});
		        
		        
		        
		        alertDialog.setTitle("Where To Move Files");
		        alertDialog.setView(view); 
		        alertDialog.setIcon(drawable);
		        alertDialog.setCancelable(false); 
		        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		                
		            	FTPManager.getInstance().unregisterOnFTPOperationListener(ftpListener);
		            	
		            	dialog.dismiss();
		                
		            }
		        });
		        // A placeholder handler is set so the positive button exists. The real handler is
		        // attached in onShow so that a tap does not close the dialog on its own.
		        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Confirm", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		            }
		        });
		        
		        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

		            @Override
		            public void onShow(DialogInterface dialog) {

		                Button b = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
		                b.setText("Here"); 
		                b.setOnClickListener(new View.OnClickListener() {

		                    @Override
		                    public void onClick(View view) {
		                    	
		                    	// While a query is in flight, the tap shows a toast and closes the
		                    	// picker without moving anything.
		                    	if (ftpWorking) {
		                    		MapView.getMapView().post(new Runnable(){
										@Override
										public void run() {
											Toast.makeText(mapView.getContext(), "FTP Query In Progress", Toast.LENGTH_SHORT).show(); 							
										}
		                    		});
		                    		alertDialog.dismiss();
		                    	} else {
		                    		// The listener is unregistered before the move starts, so the
		                    		// move's own callbacks do not reach it.
		                    		FTPManager.getInstance().unregisterOnFTPOperationListener(ftpListener);
		        	                FTPManager.getInstance().moveRemoteFiles(remoteFilesAdapter.getSelectedFiles());
		        	                alertDialog.dismiss();
		                    	}
		                    }
		                });

		                // The first listing is requested only after the buttons are wired, so its
		                // callbacks find every view already bound.
		                FTPManager.getInstance().queryWorkingDirectoryForFiles();
		            }
		        });
		        
		        // Registered before show() so the listener is in place when onShow requests the
		        // first listing, and unregistered however the dialog closes.
		        FTPManager.getInstance().registerOnFTPOperationListener(ftpListener);
		        // This covers every way the dialog closes, including Cancel and dismissals caused
		        // by the listener.
		        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
		            public void onDismiss(DialogInterface dialog) {
		                FTPManager.getInstance().unregisterOnFTPOperationListener(ftpListener);
		            }
		        });
				alertDialog.show();
			} 
		});
	}
}
