/*
 * Confirms the rename of the remote file checked in the adapter, then on Confirm opens the rename
 * prompt for it.
 */
package com.galdetix.android.tntplugin.ui.dialogs;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.view.LayoutInflater;

import com.galdetix.android.tntplugin.adapters.RemoteFilesAdapter;
import com.galdetix.android.tntplugin.adapters.SelectedRemoteFilesAdapter;

import com.galdetix.android.maps.MapView;
import com.galdetix.android.tntplugin.plugin.R;

/**
 * Asks before the one checked remote file is renamed, then asks for its new name.
 */
public class ConfirmRenameDialogUtil {

    public static void showConfirmRenameDialog(final MapView mapView, final Context pluginContext, final Resources resources,
            final SharedPreferences sharedPreferences, final RemoteFilesAdapter remoteFilesAdapter) {
        // The selection is read twice: once now for the listing, and again at Confirm. Only
        // element 0 of that later list goes to the rename prompt, so at least one entry must be
        // checked; if several are checked, the others are listed but not renamed.
        ConfirmFilesDialog.show(mapView, pluginContext, resources, R.layout.dialog_confirm_rename, "Rename This File?",
                new SelectedRemoteFilesAdapter(LayoutInflater.from(pluginContext), pluginContext, resources, sharedPreferences, remoteFilesAdapter.getSelectedFiles()),
                () -> RenameDialogUtil.showRenameDialog(mapView, pluginContext, resources, sharedPreferences,
                        remoteFilesAdapter, remoteFilesAdapter.getSelectedFiles().get(0)), null);
    }
}
