/*
 * Shows the shared confirm dialog listing the checked remote entries and, on Confirm, passes that
 * same list to the FTP manager's delete.
 */
package com.galdetix.android.tntplugin.ui.dialogs;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.view.LayoutInflater;

import com.galdetix.android.tntplugin.adapters.SelectedRemoteFilesAdapter;
import com.galdetix.android.tntplugin.managers.FTPManager;
import com.galdetix.android.tntplugin.objects.RemoteFTPFile;

import java.util.ArrayList;

import com.galdetix.android.maps.MapView;
import com.galdetix.android.tntplugin.plugin.R;

/**
 * Asks before the checked remote files and folders are deleted.
 */
public class ConfirmDeleteDialogUtil {

    public static void showConfirmDeleteDialog(final MapView mapView, final Context pluginContext, final Resources resources,
            final SharedPreferences sharedPreferences, final ArrayList<RemoteFTPFile> selectedFiles) {
        // The lambda holds the caller's list itself, not a copy, so entries added to or removed
        // from it after this call but before Confirm change what is deleted. Cancel only closes
        // the dialog.
        ConfirmFilesDialog.show(mapView, pluginContext, resources, R.layout.dialog_confirm_delete, "Delete These Files?",
                new SelectedRemoteFilesAdapter(LayoutInflater.from(pluginContext), pluginContext, resources, sharedPreferences, selectedFiles),
                () -> FTPManager.getInstance().delete(selectedFiles), null);
    }
}
