package com.galdetix.android.tntplugin.ui.dialogs;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.view.LayoutInflater;

import com.galdetix.android.tntplugin.adapters.SelectedLocalFilesAdapter;
import com.galdetix.android.tntplugin.managers.FTPManager;

import java.io.File;
import java.util.ArrayList;

import com.galdetix.android.maps.MapView;
import com.galdetix.android.tntplugin.plugin.R;

/**
 * Asks before the checked local files and folders are uploaded into the current remote folder.
 */
public class ConfirmUploadDialogUtil {

    /**
     * Lists local files. callback.onConfirm runs right after the upload is handed to FTPManager;
     * callback.onCancel runs on Cancel. callback must not be null.
     */
    public static void showConfirmUploadDialog(final MapView mapView, final Context pluginContext, final Resources resources,
            final SharedPreferences sharedPreferences, final ArrayList<File> selectedFiles, final IOnClick callback) {
        ConfirmFilesDialog.show(mapView, pluginContext, resources, R.layout.dialog_confirm_upload, "Upload These Files?",
                new SelectedLocalFilesAdapter(LayoutInflater.from(pluginContext), pluginContext, resources, sharedPreferences, selectedFiles),
                () -> {
                    // A copy, because the browser clears its selection list when it moves on.
                    FTPManager.getInstance().uploadSelectedFiles(new ArrayList<>(selectedFiles));
                    callback.onConfirm();
                }, callback::onCancel);
    }
}
