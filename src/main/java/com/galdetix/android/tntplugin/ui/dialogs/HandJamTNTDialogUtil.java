/*
 * Collects a TNT name and IP address and, when both pass validation, hands them as a TNTMetaData
 * to TNTManager's addHandJam, then calls the IOnTNTChanged callback. Both methods share the same
 * layout, checks and flow. Work is posted to the map view, the positive button's handler is
 * replaced once the dialog shows so a failed check keeps it open, and each new entry is stamped
 * with the current time in milliseconds. They differ in where the dialog and its view come from:
 * showHandJamTNTDialog builds on the map view's context and inflates from the given resources,
 * while showHandJamTNTDialogConfig builds on prefContext and inflates by id through pluginContext.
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
import com.galdetix.android.tntplugin.managers.TNTManager;
import com.galdetix.android.tntplugin.objects.TNTMetaData;
import com.galdetix.android.tntplugin.plugin.R;
import com.galdetix.android.tntplugin.ui.IOnTNTChanged;
import com.galdetix.android.tntplugin.utils.TNTPluginUtils;

public class HandJamTNTDialogUtil {
    /**
     * callback must be non-null, because it is invoked without a check after a successful confirm.
     */
    public static void showHandJamTNTDialog(final MapView mapView, Context pluginContext, Resources resources, SharedPreferences sharedPreferences, final IOnTNTChanged callback) {
        mapView.post(new Runnable() {
            @Override
            public void run() {
                final AlertDialog alertDialog = new AlertDialog.Builder(mapView.getContext()).create();
                BitmapDrawable drawable = new BitmapDrawable(BitmapFactory.decodeResource(resources, R.drawable.tnt_icon_80_80));
                // The layout is read from the passed resources and inflated with the plugin
                // context.
                View view = LayoutInflater.from(pluginContext).inflate(resources.getLayout(R.layout.dialog_tnt_settings), null);
                /* Find all views within view */
                final EditText tntNameET = view.findViewById(R.id.tntNameET);
                final EditText urlET = view.findViewById(R.id.url);

                /* Setup alertDialog */
                alertDialog.setTitle("Hand Jam TNT Setup");
                alertDialog.setView(view);
                alertDialog.setIcon(drawable);
                alertDialog.setCancelable(false);
                alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                // Registering the button makes the dialog create it; the validating handler
                // replaces this one in onShow.
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Confirm", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Intentionally Empty
                    }
                });

                // Cancel keeps its own dismissing listener. Only the positive button's handler is
                // swapped, and a View.OnClickListener set this way does not auto-dismiss.
                alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        Button b = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                        b.setText("Confirm");
                        b.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Both fields are read untrimmed; the url view supplies the
                                // address that is validated and stored.
                                String tntName = tntNameET.getText().toString();
                                String ipAddress = urlET.getText().toString();
                                // Checks stop at the first failure, so a blank name and a blank
                                // address show only the name toast. The empty-address test
                                // short-circuits, so isValidIpAddress never sees an empty string.
                                if (tntName.equals("")) {
                                    mapView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(mapView.getContext(), "Enter the name of the TNT.", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                } else if (ipAddress.equals("") || !TNTPluginUtils.isValidIpAddress(ipAddress)) {
                                    mapView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(mapView.getContext(), "Enter a valid IP Address.", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                                else {
                                    // Dismisses, builds the entry with the current time, adds it,
                                    // and notifies the callback only after addHandJam returns.
                                    // With a ParentFragment as callback, that notification
                                    // rebuilds its child fragment.
                                    alertDialog.dismiss();
                                    TNTMetaData tntMetaData = new TNTMetaData(tntName, ipAddress, System.currentTimeMillis());
                                    TNTManager.getInstance().addHandJam(tntMetaData);
                                    callback.onTNTChanged();
                                }

                            }
                        });
                    }
                });

                alertDialog.show();
            }
        });
    }

    /**
     * Same checks and result as showHandJamTNTDialog. Toasts still use the map view's context even
     * though the dialog uses prefContext.
     */
    public static void showHandJamTNTDialogConfig(
            final Context pluginContext, final Context prefContext, final MapView mapView,
            final Resources resources, SharedPreferences sharedPreferences, final IOnTNTChanged callback) {
        mapView.post(new Runnable() {
            @Override
            public void run() {
                // AlertDialog needs a context that can host a window, such as an activity, so
                // prefContext must be one.
                final AlertDialog alertDialog = new AlertDialog.Builder(prefContext).create();
                BitmapDrawable drawable = new BitmapDrawable(BitmapFactory.decodeResource(resources, R.drawable.tnt_icon_80_80));
                // Inflated by id through pluginContext, so the id must resolve in that context;
                // resources is used here only to load the icon.
                View view = LayoutInflater.from(pluginContext).inflate(R.layout.dialog_tnt_settings, null);
                /* Find all views within view */
                final EditText tntNameET = view.findViewById(R.id.tntNameET);
                final EditText urlET = view.findViewById(R.id.url);

                /* Setup alertDialog */
                alertDialog.setTitle("Hand Jam TNT Setup");
                alertDialog.setView(view);
                alertDialog.setIcon(drawable);
                alertDialog.setCancelable(false);
                alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Confirm", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Intentionally Empty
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
                                final String tntName = tntNameET.getText().toString();
                                final String ipAddress = urlET.getText().toString();
                                // Same order of checks as the first method: the name is checked
                                // before the address.
                                if (tntName.equals("")) {
                                    mapView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(mapView.getContext(), "Enter the name of the TNT.", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                } else if (ipAddress.equals("") || !TNTPluginUtils.isValidIpAddress(ipAddress)) {
                                    mapView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(mapView.getContext(), "Enter a valid IP Address.", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                                else {
                                    // As in the first method, the callback runs only after
                                    // addHandJam and must be non-null.
                                    alertDialog.dismiss();
                                    TNTMetaData tntMetaData = new TNTMetaData(tntName, ipAddress, System.currentTimeMillis());
                                    TNTManager.getInstance().addHandJam(tntMetaData);
                                    callback.onTNTChanged();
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
