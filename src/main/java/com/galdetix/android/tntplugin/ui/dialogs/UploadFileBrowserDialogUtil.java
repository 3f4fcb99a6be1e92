/*
 * Shows a file browser dialog for choosing files to upload. A FileBrowserController drives a
 * FileBrowserAdapter and reports each folder load through an IQuery callback. That callback swaps
 * the list for a progress bar and back, shows the current path, and enables back below the storage
 * root. Folder taps go to the controller, the back button asks it to go up, and Confirm passes its
 * selected files to the upload confirmation dialog, whose confirm closes this browser.
 */
package com.galdetix.android.tntplugin.ui.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galdetix.android.maps.MapView;
import com.galdetix.android.tntplugin.adapters.FileBrowserAdapter;
import com.galdetix.android.tntplugin.objects.FileBrowserController;
import com.galdetix.android.tntplugin.plugin.R;

import java.io.File;

/**
 * Each call builds a fresh dialog, adapter and controller that are reachable only from that
 * dialog's listeners.
 */
public class UploadFileBrowserDialogUtil {

    private static final String TAG = "UploadFileBrowserDialogUtil";

    /**
     * The build is posted to the UI thread through the map view; the path label starts at the
     * external storage root.
     */
    public static void showFileBrowserDialog(final MapView mapView, final Context pluginContext, final Resources resources, final SharedPreferences sharedPreferences, final IFileBrowserDialog callback, final boolean singleFile, final boolean multiFile, final boolean singleDirectory, final boolean multiDirectory, final String fileExtension) {
        mapView.post(new Runnable() {
            public void run() {
                AlertDialog alertDialog = new AlertDialog.Builder(mapView.getContext()).create();
                BitmapDrawable drawable;
                drawable = new BitmapDrawable(BitmapFactory.decodeResource(resources, R.drawable.tnt_icon_80_80));

                View view = LayoutInflater.from(pluginContext).inflate(resources.getLayout(R.layout.dialog_file_browser), null);

                final ListView filesList = view.findViewById(R.id.files);
                final ProgressBar progressBar = view.findViewById(R.id.progress);
                final TextView empty = view.findViewById(R.id.emptyTV);
                final TextView filePathTV = view.findViewById(R.id.file_path);
                final ImageButton back = view.findViewById(R.id.file_back);
                final ImageButton search = view.findViewById(R.id.file_search);

                // One-element arrays act as holders. The callbacks below must reach the adapter
                // and controller, yet the controller needs the query callback and the adapter
                // needs the click handler, so both slots are filled after the callbacks exist.
                final FileBrowserAdapter[] fileBrowserAdapter = new FileBrowserAdapter[1];
                final FileBrowserController[] controller = new FileBrowserController[1];

                // The label and the root comparison in onComplete use the same absolute path, so
                // back is disabled exactly when the shown folder is the storage root.
                filePathTV.setText(Environment.getExternalStorageDirectory().getAbsolutePath());

                // Each load phase is posted to the map view so these view changes run on the UI
                // thread, whichever thread the controller reports from.
                IQuery uiCallback = new IQuery() {

                    @Override
                    public void onStart(String filePath) {
                        // While a folder loads, the list and empty text are hidden, the spinner is
                        // shown, and back and search are disabled so neither can be pressed
                        // mid-load.
                        mapView.post(new Runnable() {
                            @Override
                            public void run() {
                                filesList.setVisibility(View.GONE);
                                empty.setVisibility(View.GONE);
                                progressBar.setVisibility(View.VISIBLE);
                                back.setEnabled(false);
                                search.setEnabled(false);
                                filePathTV.setText(filePath);
                            }
                        });
                    }

                    @Override
                    public void onComplete(String filePath) {
                        // The empty text appears only when the adapter holds zero rows; onStart
                        // already hid it, so a non-empty folder leaves it hidden. Example: a path
                        // equal to the storage root disables back, and any subfolder enables it.
                        mapView.post(new Runnable() {
                            @Override
                            public void run() {
                                filesList.setVisibility(View.VISIBLE);
                                if (fileBrowserAdapter[0].getCount() == 0)
                                    empty.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                                if (filePath.equals(Environment.getExternalStorageDirectory().getAbsolutePath())) {
                                    back.setEnabled(false);
                                } else {
                                    back.setEnabled(true);
                                }
                                search.setEnabled(true);
                            }
                        });
                    }
                };

                IOnFileBrowserAction onFileBrowserAction = new IOnFileBrowserAction() {
                    @Override
                    public void onFileClicked(File file) {
                        // Only folders are opened; tapping a plain file does not navigate.
                        if (file.isDirectory()) controller[0].fileSelected(file);
                    }
                };

                // Order matters: adapter first, then the controller built on it, then list
                // binding, all before any callback reads a holder slot.
                fileBrowserAdapter[0] = new FileBrowserAdapter(LayoutInflater.from(pluginContext), pluginContext, resources, sharedPreferences, onFileBrowserAction);
                controller[0] = new FileBrowserController(fileBrowserAdapter[0], uiCallback);
                filesList.setAdapter(fileBrowserAdapter[0]);

                // Disabled from the start, matching the state onComplete gives the root path.
                back.setEnabled(false);
                back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The adapter's check-change listener is removed before the controller
                        // goes up a level.
                        fileBrowserAdapter[0].removeCheckChangedListener();
                        controller[0].back();
                    }
                });

                search.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });

                alertDialog.setTitle("File Browser");
                alertDialog.setView(view);
                alertDialog.setIcon(drawable);
                alertDialog.setCancelable(false);
                // Closes the browser without passing any selection on.
                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                // Set so that AlertDialog creates the Confirm button; the handler that does the
                // work is attached in onShow.
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Confirm", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

                alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        // Replacing the button's click listener stops AlertDialog from dismissing
                        // on tap, so the browser stays open if the confirmation is cancelled; only
                        // onConfirm dismisses it.
                        Button positiveButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                        positiveButton.setText("Confirm");
                        positiveButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ConfirmUploadDialogUtil.showConfirmUploadDialog(mapView, pluginContext, resources, sharedPreferences, controller[0].getSelectedFiles(), new IOnClick() {
                                    @Override
                                    public void onConfirm() {
                                        dialog.dismiss();
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                });
                            }
                        });
                        // The controller starts only after the dialog is on screen and the adapter
                        // is bound to the list, so the UI callbacks of its first load act on views
                        // that are shown.
                        controller[0].initialize();
                    }
                });
                alertDialog.show();
            }
        });
    }
}
