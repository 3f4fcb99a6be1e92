/*
 * Builds and shows the plugin's TNT dialogs: a list of the manager's current TNTs, a variant of
 * that list built on a preference context, and two delete confirmations. Each method posts its
 * work to the map view, so every dialog is built on the UI thread. The list dialogs hold a
 * TNTAdapter over TNTManager's current TNTs. They register a feed listener that refreshes the
 * adapter and switches between the list and the no-TNTs text, and dismissing the dialog
 * unregisters it. Their Hand Jam button opens a separate entry dialog and, when that reports a
 * change, closes the list and reopens a fresh one.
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
import android.widget.ListView;
import android.widget.TextView;

import com.galdetix.android.maps.MapView;
import com.galdetix.android.tntplugin.adapters.TNTAdapter;
import com.galdetix.android.tntplugin.managers.IOnFeedDataSetChanged;
import com.galdetix.android.tntplugin.managers.TNTManager;
import com.galdetix.android.tntplugin.objects.TNTMetaData;
import com.galdetix.android.tntplugin.plugin.R;
import com.galdetix.android.tntplugin.ui.IOnTNTChanged;

/**
 * Holds only static methods; each call builds a new AlertDialog and keeps no reference to it once
 * it is shown.
 */
public class TNTsDialogUtil {

    /**
     * The dialog is created on the map view's context, and the layout is inflated through the
     * plugin context. callback fires when an adapter row reports a TNT change, after which this
     * dialog closes.
     */
    public static void showTNTs(final MapView mapView, final Context pluginContext, final Resources resources, final SharedPreferences sharedPreferences, final IOnTNTChanged callback) {
        // View.post queues the Runnable for the UI thread, so this can be called from any thread;
        // the dialog appears when the queue reaches it, not before this method returns.
        mapView.post(new Runnable() {
            public void run() {

                AlertDialog alertDialog = new AlertDialog.Builder(mapView.getContext()).create();
                BitmapDrawable drawable;
                // The icon bitmap is decoded from the supplied resources on every call.
                drawable = new BitmapDrawable(BitmapFactory.decodeResource(resources, R.drawable.tnt_icon_80_80));

                // The layout is fetched through the supplied Resources and inflated with no
                // parent; it becomes the dialog's custom view.
                View view = LayoutInflater.from(pluginContext).inflate(resources.getLayout(R.layout.dialog_tnt), null);

                final ListView tntListView = view.findViewById(R.id.tntsLV);
                final TextView noTNTsTV = view.findViewById(R.id.noTNTsTV);

                // Initial empty state: with zero TNTs the list is hidden and the no-TNTs text is
                // shown instead; the feed listener below repeats this check on every change.
                if (TNTManager.getInstance().getCurrentTNTs().size() == 0) {
                    tntListView.setVisibility(View.GONE);
                    noTNTsTV.setVisibility(View.VISIBLE);
                } else {
                    tntListView.setVisibility(View.VISIBLE);
                    noTNTsTV.setVisibility(View.GONE);
                }

                // Handed to the adapter: a change reported from a row goes to the caller first,
                // then this dialog is dismissed, which also unregisters the feed listener.
                // onConfigMenu does nothing here.
                IOnTNTChanged innerCallback = new IOnTNTChanged() {
                    @Override
                    public void onTNTChanged() {
                        callback.onTNTChanged();
                        alertDialog.dismiss();
                    }
                    @Override
                    public void onConfigMenu() {
                    }
                };

                // The adapter gets the manager's current TNT list and false as its last argument;
                // the config variant passes true and an extra preference context.
                final TNTAdapter feedAdapter = new TNTAdapter(LayoutInflater.from(pluginContext), pluginContext, mapView, resources, sharedPreferences, innerCallback, TNTManager.getInstance().getCurrentTNTs(), false);
                tntListView.setAdapter(feedAdapter);

                // Runs when the manager reports a feed change. The work is posted to the map view
                // so that notifyDataSetChanged and the visibility switch run on the UI thread.
                // Example: if the last TNT is removed, the list goes GONE and the no-TNTs text
                // appears.
                final IOnFeedDataSetChanged onFeedDataSetChanged= new IOnFeedDataSetChanged() {
                    @Override
                    public void onFeedDataSetChanged() {
                        mapView.post(new Runnable() {
                            @Override
                            public void run() {
                                feedAdapter.notifyDataSetChanged();
                                if (TNTManager.getInstance().getCurrentTNTs().isEmpty()) {
                                    tntListView.setVisibility(View.GONE);
                                    noTNTsTV.setVisibility(View.VISIBLE);
                                } else {
                                    tntListView.setVisibility(View.VISIBLE);
                                    noTNTsTV.setVisibility(View.GONE);
                                }
                            }
                        });
                    }
                };
                // However the dialog closes, the listener is unregistered.
                TNTManager.getInstance().registerFeedDataSetChangedListener(onFeedDataSetChanged);
                alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        TNTManager.getInstance().unregisterFeedDataSetChangedListener(onFeedDataSetChanged);
                    }
                });

                alertDialog.setTitle("TNTs On Network");
                alertDialog.setView(view);
                alertDialog.setIcon(drawable);
                // Back presses and taps outside do not close the dialog, so it ends only through
                // its buttons or the adapter callback.
                alertDialog.setCancelable(false);
                // The positive slot is labelled Cancel; its dismiss also fires the dismiss
                // listener above.
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        TNTManager.getInstance().unregisterFeedDataSetChangedListener(onFeedDataSetChanged);
                    }
                });

                // A listener must be set here so that AlertDialog creates the negative button at
                // all; the handler that does the work is attached in onShow.
                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Hand Jam", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                // The button exists only once the dialog is shown. A listener set directly on it
                // replaces AlertDialog's default handling, which would dismiss on click, so the
                // list stays open while the Hand Jam dialog is up.
                alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialogInterface) {
                        Button negativeButton = ((AlertDialog) dialogInterface).getButton(AlertDialog.BUTTON_NEGATIVE);
                        negativeButton.setText("Hand Jam");
                        negativeButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // When the Hand Jam entry reports a change, this list is
                                // dismissed, which unregisters its listener, and a fresh list
                                // dialog opens with the same arguments, so it starts from the
                                // manager's current TNTs.
                                IOnTNTChanged handJamCallback = new IOnTNTChanged() {
                                    @Override
                                    public void onTNTChanged() {
                                        alertDialog.dismiss();
                                        TNTsDialogUtil.showTNTs(mapView, pluginContext, resources, sharedPreferences, callback);
                                    }

                                    @Override
                                    public void onConfigMenu() {
                                    }
                                };
                                // The entry dialog opens over this one; the list stays registered
                                // and keeps refreshing while it is open.
                                HandJamTNTDialogUtil.showHandJamTNTDialog(mapView, pluginContext, resources, sharedPreferences, handJamCallback);
                            }
                        });
                    }
                });
                alertDialog.show();
            }
        });
    }

    /**
     * Same flow as showTNTs, but the dialog is built on prefContext and the layout is inflated by
     * id through the plugin context; the icon still comes from the resources parameter.
     */
    public static void showConfigTNTs(final MapView mapView, final Context pluginContext, final Context prefContext, final Resources resources, final SharedPreferences sharedPreferences, final IOnTNTChanged callback) {
        mapView.post(new Runnable() {
            public void run() {
                AlertDialog alertDialog = new AlertDialog.Builder(prefContext).create();
                BitmapDrawable drawable;
                drawable = new BitmapDrawable(BitmapFactory.decodeResource(resources, R.drawable.tnt_icon_80_80));

                View view = LayoutInflater.from(pluginContext).inflate(R.layout.dialog_tnt, null);

                final ListView tntListView = view.findViewById(R.id.tntsLV);
                final TextView noTNTsTV = view.findViewById(R.id.noTNTsTV);

                if (TNTManager.getInstance().getCurrentTNTs().size() == 0) {
                    tntListView.setVisibility(View.GONE);
                    noTNTsTV.setVisibility(View.VISIBLE);
                } else {
                    tntListView.setVisibility(View.VISIBLE);
                    noTNTsTV.setVisibility(View.GONE);
                }

                IOnTNTChanged innerCallback = new IOnTNTChanged() {
                    @Override
                    public void onTNTChanged() {
                        callback.onTNTChanged();
                        alertDialog.dismiss();
                    }

                    @Override
                    public void onConfigMenu() {
                    }
                };

                // Differs from showTNTs: prefContext is passed as well, Resources come from
                // pluginContext rather than the resources parameter, and the last argument is
                // true.
                final TNTAdapter feedAdapter = new TNTAdapter(LayoutInflater.from(pluginContext), pluginContext, prefContext, mapView, pluginContext.getResources(), sharedPreferences, innerCallback, TNTManager.getInstance().getCurrentTNTs(), true);
                tntListView.setAdapter(feedAdapter);

                final IOnFeedDataSetChanged onFeedDataSetChanged = new IOnFeedDataSetChanged() {
                    @Override
                    public void onFeedDataSetChanged() {
                        mapView.post(new Runnable() {
                            @Override
                            public void run() {
                                feedAdapter.notifyDataSetChanged();
                                if (TNTManager.getInstance().getCurrentTNTs().isEmpty()) {
                                    tntListView.setVisibility(View.GONE);
                                    noTNTsTV.setVisibility(View.VISIBLE);
                                } else {
                                    tntListView.setVisibility(View.VISIBLE);
                                    noTNTsTV.setVisibility(View.GONE);
                                }
                            }
                        });
                    }
                };
                // As in showTNTs, this registration is paired with removal in the dismiss
                // listener, so every close path drops it.
                TNTManager.getInstance().registerFeedDataSetChangedListener(onFeedDataSetChanged);
                alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        TNTManager.getInstance().unregisterFeedDataSetChangedListener(onFeedDataSetChanged);
                    }
                });

                alertDialog.setTitle("TNTs On Network");
                alertDialog.setView(view);
                alertDialog.setIcon(drawable);
                alertDialog.setCancelable(false);
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        TNTManager.getInstance().unregisterFeedDataSetChangedListener(onFeedDataSetChanged);
                    }
                });

                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Hand Jam", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialogInterface) {
                        Button negativeButton = ((AlertDialog) dialogInterface).getButton(AlertDialog.BUTTON_NEGATIVE);
                        negativeButton.setText("Hand Jam");
                        negativeButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                IOnTNTChanged handJamCallback = new IOnTNTChanged() {
                                    @Override
                                    public void onTNTChanged() {
                                        alertDialog.dismiss();
                                        // Reopens the config variant rather than showTNTs, so the
                                        // replacement keeps prefContext and the config adapter
                                        // mode.
                                        TNTsDialogUtil.showConfigTNTs(mapView, pluginContext, prefContext, resources, sharedPreferences, callback);
                                    }

                                    @Override
                                    public void onConfigMenu() {
                                    }
                                };
                                // The config entry dialog takes the plugin and preference contexts
                                // first, a different argument order from showHandJamTNTDialog.
                                HandJamTNTDialogUtil.showHandJamTNTDialogConfig(pluginContext, prefContext, mapView, resources, sharedPreferences, handJamCallback);
                            }
                        });
                    }
                });
                alertDialog.show();
            }
        });
    }

    /**
     * Asks before removing one TNT. tntToDelete must be non-null because its getters run inside
     * the posted Runnable, where a null would throw on the UI thread. No callback is taken.
     */
    public static void showDeleteTNT(final MapView mapView, final Resources resources, final TNTMetaData tntToDelete) {
        mapView.post(new Runnable() {
            public void run() {
                AlertDialog alertDialog = new AlertDialog.Builder(mapView.getContext()).create();
                BitmapDrawable drawable;
                drawable = new BitmapDrawable(BitmapFactory.decodeResource(resources, R.drawable.tnt_icon_80_80));

                alertDialog.setTitle("Delete TNTs On Network");
                alertDialog.setMessage("Are you sure you want to delete: " + tntToDelete.getCallsign() + " (" + tntToDelete.getIpAddress() + ")?");
                alertDialog.setIcon(drawable);
                alertDialog.setCancelable(false);
                // The positive slot is Cancel and the negative slot performs the delete.
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Delete", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletion goes by UID, so the callsign and address in the message are for
                        // display only; the dialog closes after the manager call returns.
                        TNTManager.getInstance().deleteTNTByUID(tntToDelete.getTntUID());
                        alertDialog.dismiss();
                    }
                });
                alertDialog.show();
            }
        });
    }

    /**
     * Same as showDeleteTNT except that the dialog is built on prefContext instead of the map
     * view's context.
     */
    public static void showDeleteTNTConfig(final Context prefContext, final MapView mapView, final Resources resources, final TNTMetaData tntToDelete) {
        mapView.post(new Runnable() {
            public void run() {
                AlertDialog alertDialog = new AlertDialog.Builder(prefContext).create();
                BitmapDrawable drawable;
                drawable = new BitmapDrawable(BitmapFactory.decodeResource(resources, R.drawable.tnt_icon_80_80));

                alertDialog.setTitle("Delete TNTs On Network");
                alertDialog.setMessage("Are you sure you want to delete: " + tntToDelete.getCallsign() + " (" + tntToDelete.getIpAddress() + ")?");
                alertDialog.setIcon(drawable);
                alertDialog.setCancelable(false);
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Delete", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletion goes by UID, as in showDeleteTNT.
                        TNTManager.getInstance().deleteTNTByUID(tntToDelete.getTntUID());
                        alertDialog.dismiss();
                    }
                });
                alertDialog.show();
            }
        });
    }
}
