/*
 * Shows a modal About dialog with the plugin icon, a title and a fixed description, which can be
 * dismissed only through its Close button.
 */
package com.galdetix.android.tntplugin.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import com.galdetix.android.tntplugin.plugin.R;

public class TNTPluginDialogUtils {
    private static final String TAG = "TNTPluginDialogUtils";

    private static int zoomLevelValue = 0;
    private static AlertDialog widgetCommandDialog;

    /**
     * The Context hosts the dialog window, while the icon is decoded through the separately passed
     * Resources, so R.drawable is resolved against whichever package those Resources belong to.
     */
    public static void showAboutDialog(Context prefContext, Resources resources) {
        AlertDialog alertDialog = new AlertDialog.Builder(prefContext).create();
        BitmapDrawable icon = new BitmapDrawable(
                BitmapFactory.decodeResource(resources, R.drawable.tnt_icon_40_40));
        final StringBuilder message = new StringBuilder();
        message.append("This ATAK Plugin was developed and is maintained by Northwind Systems\n\n");
        message.append("The TNT Plugin allows users to manage files on their Northwind Systems TNT");
        alertDialog.setTitle("About");
        alertDialog.setMessage(message.toString());
        alertDialog.setIcon(icon);
        // With cancelable set to false, back presses and touches outside the dialog are ignored,
        // which leaves the positive button as the only way to close it.
        alertDialog.setCancelable(false);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Close",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alertDialog.show();
    }
}
