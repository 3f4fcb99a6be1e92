/*
 * Asks the user for a folder name and, when it passes checks, has the FTPManager singleton create
 * that directory. All the work is posted to the map view, so the dialog is built on its UI thread
 * whatever thread calls in. The name must be non-empty and, when an adapter is supplied, not
 * reported by directoryNameExists. A failed check shows a toast and leaves the dialog open.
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
import android.widget.Toast;

import com.galdetix.android.maps.MapView;
import com.galdetix.android.tntplugin.adapters.RemoteFilesAdapter;
import com.galdetix.android.tntplugin.managers.FTPManager;
import com.galdetix.android.tntplugin.plugin.R;

public class CreateNewDirectoryDialogUtil {

    /**
     * remoteFilesAdapter may be null, in which case only the empty-name check applies.
     */
    public static void showCreateNewDirectoryDialog(final MapView mapView, Context pluginContext, Resources resources, SharedPreferences sharedPreferences, RemoteFilesAdapter remoteFilesAdapter) {
        mapView.post(new Runnable() {
            @Override
            public void run() {
                final AlertDialog alertDialog = new AlertDialog.Builder(mapView.getContext()).create();
                BitmapDrawable drawable = new BitmapDrawable(BitmapFactory.decodeResource(resources, R.drawable.tnt_icon_80_80));
                // The view is inflated through the plugin context and the given resources, while
                // the dialog itself uses the map view's context.
                View view = LayoutInflater.from(pluginContext).inflate(resources.getLayout(R.layout.dialog_create_directory_view), null);
                /* Find all views within view */
                final EditText directoryNameET = view.findViewById(R.id.directoryNameET);

                /* Setup alertDialog */
                alertDialog.setTitle("New Folder Name?");
                alertDialog.setView(view);
                alertDialog.setIcon(drawable);
                alertDialog.setCancelable(false);
                alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                // Registering a positive button makes the dialog create it; the validating handler
                // replaces this one in onShow.
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Confirm", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Intentionally Empty
                    }
                });

                // The button exists only once the dialog is shown. A View.OnClickListener set on
                // it directly does not auto-dismiss, so a failed check keeps the dialog open.
                alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        Button b = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                        b.setText("Confirm");
                        b.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The text is used untrimmed, so a name of one space passes the
                                // empty check.
                                String newName = directoryNameET.getText().toString();
                                if (newName.equals("")) {
                                    mapView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(mapView.getContext(), "Enter the name of the new folder", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                } else if (remoteFilesAdapter != null && remoteFilesAdapter.directoryNameExists(newName)) {
                                    mapView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(mapView.getContext(), "There is already a folder with that name", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                                else {
                                    // Dismisses first, then hands the name to FTPManager; the
                                    // adapter is not touched here.
                                    alertDialog.dismiss();
                                    FTPManager.getInstance().createNewDirectory(newName);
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
