/*
 * Builds and shows a non-cancelable confirm dialog for the confirm utils. The caller's adapter
 * fills the layout's selectedFiles list, and each button dismisses the dialog before running its
 * callback. All of the work is posted to the map view, so show returns before the dialog exists.
 */
package com.galdetix.android.tntplugin.ui.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.galdetix.android.maps.MapView;
import com.galdetix.android.tntplugin.plugin.R;

/**
 * The dialog the confirm utils share: it lists the files in the given layout's list and runs
 * onConfirm or onCancel. Posted to the map view, so it is built on the UI thread.
 */
class ConfirmFilesDialog {

    static void show(final MapView mapView, final Context pluginContext, final Resources resources,
                     final int layout, final String title, final BaseAdapter filesAdapter,
                     final Runnable onConfirm, final Runnable onCancel) {
        // Because of the post, the layout and adapter are set up on the view's thread, whatever
        // thread called show.
        mapView.post(new Runnable() {
            @Override
            public void run() {
                final AlertDialog alertDialog = new AlertDialog.Builder(mapView.getContext()).create();
                BitmapDrawable drawable = new BitmapDrawable(BitmapFactory.decodeResource(resources, R.drawable.tnt_icon_80_80));
                View view = LayoutInflater.from(pluginContext).inflate(resources.getLayout(layout), null);
                ((ListView) view.findViewById(R.id.selectedFiles)).setAdapter(filesAdapter);

                alertDialog.setTitle(title);
                alertDialog.setView(view);
                alertDialog.setIcon(drawable);
                // With cancel off, back presses and outside taps do nothing, so the dialog stays
                // until one of its two buttons decides which callback runs.
                alertDialog.setCancelable(false);
                alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // onCancel may be null; delete, download, move and rename all pass null,
                        // and only upload passes one. onConfirm runs without a null check, so
                        // every caller must supply it.
                        if (onCancel != null) onCancel.run();
                    }
                });
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Confirm", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Dismissing first lets a follow-up dialog opened by onConfirm, such as
                        // the move picker or the rename prompt, appear without this one still on
                        // screen.
                        dialog.dismiss();
                        onConfirm.run();
                    }
                });
                alertDialog.show();
            }
        });
    }
}
