/*
 * Shows a warning before the board configuration opens; on Continue it creates the configuration
 * dialog and passes that dialog to its builder's initialize. Unlike the file confirm dialogs,
 * nothing here is posted to the map view, so both dialogs are built and shown on the calling
 * thread.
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

import com.galdetix.android.maps.MapView;
import com.galdetix.android.tntplugin.objects.ConfigurationAlertDialogBuilder;
import com.galdetix.android.tntplugin.plugin.R;

/**
 * Warns before the board configuration opens. Continue builds the configuration dialog; the
 * builder is given that same dialog, so a reboot dismisses the one on screen.
 */
public class ConfirmShowBoardConfigurationDialog {

    public static void showConfirmBoardConfigurationDialog(final Context pluginContext, final Context prefContext,
            final MapView mapView, final Resources resources, final SharedPreferences sharedPreferences) {
        // Both dialogs are built on prefContext, while the warning's layout is inflated through
        // pluginContext's inflater.
        AlertDialog alertDialog = new AlertDialog.Builder(prefContext).create();
        BitmapDrawable drawable = new BitmapDrawable(BitmapFactory.decodeResource(resources, R.drawable.tnt_icon_80_80));

        alertDialog.setTitle("Configure TNT Board");
        alertDialog.setView(LayoutInflater.from(pluginContext).inflate(R.layout.board_configure_warning_dialog, null));
        alertDialog.setIcon(drawable);
        // Not cancelable, so only Cancel or Continue closes the warning.
        alertDialog.setCancelable(false);
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Continue", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ConfigurationAlertDialogBuilder builder = new ConfigurationAlertDialogBuilder(prefContext);
                // create comes before initialize, so initialize receives the very dialog that is
                // shown next. The warning is dismissed first, so the two dialogs are not on screen
                // together.
                AlertDialog configDialog = builder.create();
                builder.initialize(pluginContext, prefContext, mapView, resources, sharedPreferences, configDialog);
                configDialog.show();
            }
        });
        alertDialog.show();
    }
}
