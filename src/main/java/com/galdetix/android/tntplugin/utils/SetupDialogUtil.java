/*
 * Builds and shows the plugin's setup dialogs for a board reached through SSHUtils: a TCP alert
 * address list with its add prompt, the network, SA network and configuration forms, a factory
 * reset prompt and a reboot prompt. Each form is filled from SharedPreferences, and its radio
 * groups write the user's choices into one static TNTConfs that the commit handler reads back.
 * Commit and Confirm buttons get their real click handlers in an OnShowListener, so a failed check
 * shows a Toast and leaves the dialog open. The network, SA network and configuration forms pass
 * their checked values to sshUtil.commitValues, and both network forms then open
 * showRebootConfirmDialog, whose close callback dismisses the form. Toasts and list updates are
 * posted through mapView so they run on the thread that owns the views.
 */
package com.galdetix.android.tntplugin.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.galdetix.android.maps.MapView;
import com.galdetix.android.tntplugin.adapters.TCPAddressAdapter;
import com.galdetix.android.tntplugin.objects.IRebootCallback;
import com.galdetix.android.tntplugin.objects.ITCPCallback;
import com.galdetix.android.tntplugin.objects.ITCPListCallback;
import com.galdetix.android.tntplugin.objects.TNTConfs;
import com.galdetix.android.tntplugin.plugin.R;
import com.galdetix.android.tntplugin.utils.ssh.SSHUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;

/**
 * Every method is static and builds a new AlertDialog on each call; the only state kept between
 * calls is currentTNTPrefs. Dialogs are built on prefContext, while each method that inflates a
 * layout does so from pluginContext.
 */
public class SetupDialogUtil {

    private static final String TAG = "SetupDialogUtil";
    /**
     * Shared by every dialog in this class for the life of the process. The radio-group listeners
     * in the network and configuration dialogs write the gateway, DHCP, protocol and publish
     * selections here, and the commit handlers read them back. If a group's preferences leave no
     * button checked, the value left by an earlier dialog (or the TNTConfs default) is what gets
     * committed.
     */
    private static final TNTConfs currentTNTPrefs = new TNTConfs();

    /**
     * Shows the TCP alert address list and lets the user edit it. The board is asked for its list
     * when a last connection address is stored, and the local preferences are asked as well; both
     * answers go through the same callback. Adds and deletes change only the adapter's list. Once
     * confirmed, Commit writes that list to the board and to preferences, while Cancel, once
     * confirmed, just closes the dialog and so drops the edits.
     */
    public static void showTCPAddresses(Context pluginContext,
            final Context prefContext, final Resources resources,
            final MapView mapView, final SharedPreferences sharedPreferences,
            final SSHUtils sshUtil) {
        final AlertDialog alertDialog = new AlertDialog.Builder(prefContext)
                .create();
        // The layout is inflated from pluginContext and attached to the prefContext dialog with
        // setView further down.
        View view = LayoutInflater.from(pluginContext)
                .inflate(R.layout.tcp_addresses_dialog, null);

        final TCPAddressAdapter addressAdapter = new TCPAddressAdapter(
                LayoutInflater.from(pluginContext),
                sharedPreferences, resources);
        final ProgressBar progressBar = view
                .findViewById(R.id.tcp_address_progressbar);
        final ListView listView = view.findViewById(R.id.tcp_address_listview);
        final Button deleteAllTCP = view.findViewById(R.id.tcpDeleteAllBtn);
        final Button addTCP = view.findViewById(R.id.tcpAddBtn);

        // Can be called twice per opening, once for the board's list and once for the local list.
        // Each call passes its list to addTCPAddresses and sets the adapter again. The work is
        // posted to mapView so that the progress bar, list and buttons are only touched on the
        // view thread, whichever thread reports.
        final ITCPListCallback callback = new ITCPListCallback() {
            @Override
            public void onTCPAddressesFound(
                    final ArrayList<String> ipAddresses) {
                // The progress bar is hidden, and the list and both edit buttons are shown or
                // enabled, only when an address list arrives. Until then the user cannot add or
                // delete.
                mapView.post(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        deleteAllTCP.setEnabled(true);
                        addTCP.setEnabled(true);
                        addressAdapter.addTCPAddresses(ipAddresses);
                        listView.setAdapter(addressAdapter);
                    }
                });
            }
        };

        // Asks before clearing. The prompt's positive listener runs deleteAllTCPAddresses, and
        // AlertDialog then dismisses the prompt by itself because that listener does not replace
        // the button's own handler. Only the adapter is cleared, so nothing reaches the board or
        // preferences until Commit.
        deleteAllTCP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AlertDialog deleteAlertDialog = new AlertDialog.Builder(
                        prefContext)
                                .create();
                deleteAlertDialog.setTitle("REMOVE All");
                deleteAlertDialog.setMessage(
                        "Are you sure you want to remove all TCP IP Addresses?\n\nYou can undo this action by canceling instead of committing.");
                deleteAlertDialog
                        .setIcon(R.drawable.tnt_icon_80_80);
                deleteAlertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                        "CANCEL",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                deleteAlertDialog.dismiss();
                            }
                        });
                deleteAlertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                        "REMOVE ALL",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                addressAdapter.deleteAllTCPAddresses();
                            }
                        });
                deleteAlertDialog.show();
            }
        });

        // A second name for the same adapter object, not a copy. Commit reads the list through it
        // and so sees every add and delete made through addressAdapter.
        final TCPAddressAdapter addressAdapterCopy = addressAdapter;

        addTCP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The add prompt calls this only after the text has passed its empty and
                // isValidIpAddress checks. The address joins the adapter's list but is not stored
                // anywhere until Commit is confirmed.
                ITCPCallback addIpAddressCallback = new ITCPCallback() {
                    @Override
                    public void onAddAddress(String ipAddress) {
                        if (ipAddress != null) {
                            addressAdapter.addTCPAddress(ipAddress);
                        }
                    }
                };

                showAddTCPIpAddressDialog(pluginContext, prefContext, resources,
                        mapView,
                        addIpAddressCallback);
            }
        });

        // decodeResource looks the drawable id up in the passed resources rather than in
        // prefContext's, and the bitmap is wrapped as the dialog icon.
        BitmapDrawable drawable = new BitmapDrawable(BitmapFactory
                .decodeResource(resources, R.drawable.tnt_icon_80_80));
        alertDialog.setTitle("TCP Alert IP Addresses");
        alertDialog.setView(view);
        alertDialog.setIcon(drawable);
        // Not cancelable, so the back key and touches outside do not close it; only the confirmed
        // Commit or Cancel paths do.
        alertDialog.setCancelable(false);

        // Placeholders. AlertDialog creates a button only for a setButton call, and the real
        // View.OnClickListener can only be attached in onShow, after show() has built the buttons.
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Replaced in the OnShowListener
                    }
                });

        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Commit",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Replaced in the OnShowListener
                    }
                });

        // Replacing the buttons' own click handlers skips AlertDialog's automatic dismiss. Commit
        // and Cancel therefore each open a second confirmation prompt while this dialog stays up,
        // and only that prompt's confirm button dismisses it.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button b = ((AlertDialog) dialog)
                        .getButton(DialogInterface.BUTTON_POSITIVE);
                b.setText("Commit");
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final AlertDialog confirmCommitAlertDialog = new AlertDialog.Builder(
                                prefContext).create();
                        confirmCommitAlertDialog.setTitle("Confirm COMMIT");
                        confirmCommitAlertDialog.setMessage(
                                "Are you sure you want to commit your changes?");
                        confirmCommitAlertDialog
                                .setIcon(R.drawable.tnt_icon_80_80);
                        confirmCommitAlertDialog.setButton(
                                DialogInterface.BUTTON_NEGATIVE,
                                "BACK",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        dialog.dismiss();
                                    }
                                });
                        confirmCommitAlertDialog.setButton(
                                DialogInterface.BUTTON_POSITIVE,
                                "CONFIRM COMMIT",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        /**
                                         * Send TCP IP Addresses to the
                                         * board and store them locally
                                         */
                                        String connectionIpAddress = sharedPreferences
                                                .getString("tntLastIpAddress",
                                                        null);
                                        // With no stored connection address, the list is saved to
                                        // preferences but not sent to the board.
                                        if (connectionIpAddress != null) {
                                            sshUtil.setTCPIpAddresses(
                                                    addressAdapterCopy
                                                            .getTCPAddresses(),
                                                    connectionIpAddress);
                                        }
                                        // Both writes call getTCPAddresses at the same moment, so
                                        // the board and preferences get the same list. The list
                                        // dialog is then dismissed, and the confirmation prompt
                                        // closes itself after its listener returns.
                                        TNTPluginUtils
                                                .setTCPIpAddresses(
                                                        addressAdapterCopy
                                                                .getTCPAddresses(),
                                                        sharedPreferences);
                                        alertDialog.dismiss();
                                    }
                                });
                        confirmCommitAlertDialog.show();
                    }
                });

                // Cancel gets the same treatment as Commit. Its confirmed branch only dismisses
                // the list dialog, which discards the adapter's edits because nothing was written.
                b = ((AlertDialog) dialog)
                        .getButton(DialogInterface.BUTTON_NEGATIVE);
                b.setText("Cancel");
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final AlertDialog cancelAlertDialog = new AlertDialog.Builder(
                                prefContext).create();
                        cancelAlertDialog.setTitle("Confirm CANCEL");
                        cancelAlertDialog.setMessage(
                                "Are you sure you want to cancel your changes?");
                        cancelAlertDialog
                                .setIcon(R.drawable.tnt_icon_80_80);
                        cancelAlertDialog.setButton(
                                DialogInterface.BUTTON_NEGATIVE,
                                "BACK",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        dialog.dismiss();
                                    }
                                });
                        cancelAlertDialog.setButton(
                                DialogInterface.BUTTON_POSITIVE,
                                "CONFIRM CANCEL",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        /**
                                         * Cancel Changes
                                         */
                                        alertDialog.dismiss();
                                    }
                                });
                        cancelAlertDialog.show();
                    }
                });
            }
        });

        // Shown before any addresses are requested, so the dialog exists by the time the
        // callback's posted updates run.
        alertDialog.show();

        String connectionIpAddress = sharedPreferences
                .getString("tntLastIpAddress", null);
        // The board lookup needs the last connection address; without it only the local preference
        // list fills the dialog.
        if (connectionIpAddress != null) {
            // Get TCP Ip Addresses from Board
            sshUtil.getTCPIpAddresses(callback, connectionIpAddress);
        }

        // Get addresses from local TNT Preferences
        TNTPluginUtils.getTCPIpAddresses(callback, sharedPreferences);
    }

    /**
     * Asks for one address and hands it to callback only when it is non-empty and passes
     * isValidIpAddress. A failed check shows a Toast and keeps the prompt open, and Cancel
     * dismisses without calling callback, so callback runs at most once per opening.
     */
    public static void showAddTCPIpAddressDialog(Context pluginContext,
            final Context prefContext, Resources resources,
            final MapView mapView, final ITCPCallback callback) {
        final AlertDialog alertDialog = new AlertDialog.Builder(prefContext)
                .create();
        View view = LayoutInflater.from(pluginContext)
                .inflate(R.layout.add_tcp_ip_address_dialog, null);

        final EditText addIPAddressET = view.findViewById(R.id.tcpIpAddressET);

        BitmapDrawable drawable = new BitmapDrawable(BitmapFactory
                .decodeResource(resources, R.drawable.tnt_icon_80_80));

        alertDialog.setTitle("TCP Alert IP Address");
        alertDialog.setView(view);
        alertDialog.setIcon(drawable);
        alertDialog.setCancelable(false);

        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Confirm",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Replaced in the OnShowListener
                    }
                });

        // Confirm's handler is attached here so that returning after a failed check leaves the
        // prompt open instead of being dismissed by AlertDialog.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button b = ((AlertDialog) dialog)
                        .getButton(DialogInterface.BUTTON_POSITIVE);
                b.setText("Confirm");
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String newIpAddress = addIPAddressET.getText()
                                .toString();

                        // Empty input gets its own message before the format check;
                        // getText().toString() yields an empty string for an empty field.
                        if (newIpAddress == null || newIpAddress.equals("")) {
                            mapView.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(mapView.getContext(),
                                            "Enter a TCP IP address to receive alerts.",
                                            Toast.LENGTH_SHORT).show();
                                }
                            });
                            return;
                        }

                        // Toasts are posted through mapView and use its context, not the dialog's.
                        if (!TNTPluginUtils.isValidIpAddress(newIpAddress)) {
                            mapView.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(mapView.getContext(),
                                            "Enter a valid TCP IP Address",
                                            Toast.LENGTH_SHORT).show();
                                }
                            });
                            return;
                        }

                        // Only a validated address reaches callback, and it runs after this prompt
                        // has been dismissed.
                        dialog.dismiss();
                        callback.onAddAddress(newIpAddress);
                    }
                });
            }
        });

        alertDialog.show();
    }

    /**
     * Asks whether to reboot now, using the caller's title and message. Confirm sends the reboot
     * command and then calls callback and closeCallback in that order. The caller passes
     * closeCallback to close the form that opened this prompt. AlertDialog dismisses this prompt
     * by itself after either button's listener runs.
     */
    public static void showRebootConfirmDialog(Context prefContext,
            Resources resources, SSHUtils sshUtil, IRebootCallback callback,
            IRebootCallback closeCallback, String title, String message) {
        AlertDialog alertDialog = new AlertDialog.Builder(prefContext)
                .create();
        BitmapDrawable drawable = new BitmapDrawable(BitmapFactory
                .decodeResource(resources, R.drawable.tnt_icon_80_80));
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setIcon(drawable);
        // Not cancelable, so the only ways out are the two buttons, and both reach closeCallback.
        alertDialog.setCancelable(false);

        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Declining still calls closeCallback, so the dialog that opened this
                        // prompt closes either way.
                        closeCallback.onRebooting();
                    }
                });

        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Confirm",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The reboot command runs inside the click handler, so both callbacks are
                        // called only after sendRebootCommand returns without throwing.
                        sshUtil.sendRebootCommand();
                        callback.onRebooting();
                        closeCallback.onRebooting();
                    }
                });

        alertDialog.show();
    }

    /**
     * Confirms a factory reset whose body text comes from the inflated layout. Confirm calls
     * sendFactoryDefaults and closes the dialog whether or not that call throws; Cancel closes it
     * without sending anything.
     */
    public static void showFactoryDefaultDialog(Context pluginContext,
            final Context prefContext, Resources resources,
            final SSHUtils sshUtil) {
        final AlertDialog alertDialog = new AlertDialog.Builder(prefContext)
                .create();
        View view = LayoutInflater.from(pluginContext)
                .inflate(R.layout.factory_defaults_dialog, null);

        BitmapDrawable drawable = new BitmapDrawable(BitmapFactory
                .decodeResource(resources, R.drawable.tnt_icon_80_80));

        alertDialog.setTitle("Reset Board to Factory Defaults");
        alertDialog.setView(view);
        alertDialog.setIcon(drawable);
        alertDialog.setCancelable(false);

        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Confirm",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Replaced in the OnShowListener
                    }
                });

        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button b = ((AlertDialog) dialog)
                        .getButton(DialogInterface.BUTTON_POSITIVE);
                b.setText("Confirm");
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An IOException is only written to the debug log. The dialog is still
                        // dismissed on the next line, and the user is shown no error.
                        try {
                            sshUtil.sendFactoryDefaults();
                        } catch (IOException e) {
                            Log.d(TAG, "Issue sendFactoryDefaults(): " + e);
                        }
                        alertDialog.dismiss();
                    }
                });
            }
        });

        alertDialog.show();
    }

    /**
     * Edits the board's address, netmask, gateway, DHCP and protocol settings. The radio listeners
     * are registered before the buttons are checked from preferences, so that initial checking
     * also loads currentTNTPrefs and the netmask mode. Commit checks the address, the netmask and,
     * if enabled, the gateway. It then derives the DHCP range and the network and broadcast
     * addresses, sends eleven values under "network", and asks about a reboot. The form closes
     * through rebootCallback whichever answer is given.
     */
    public static void showNetworkDialog(Context pluginContext,
            final Context prefContext, Resources resources,
            final MapView mapView, final SharedPreferences sharedPreferences,
            final SSHUtils sshUtil, final IRebootCallback callback) {
        final AlertDialog alertDialog = new AlertDialog.Builder(prefContext)
                .create();
        // ADJUST_RESIZE shrinks the dialog window when the keyboard opens. requireNonNull throws a
        // NullPointerException if the dialog has no window.
        Objects.requireNonNull(alertDialog.getWindow()).setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        View view = LayoutInflater.from(pluginContext)
                .inflate(R.layout.network_settings, null);
        // Passed as closeCallback to showRebootConfirmDialog, so either answer in that prompt
        // dismisses this form.
        IRebootCallback rebootCallback = new IRebootCallback() {
            @Override
            public void onRebooting() {
                alertDialog.dismiss();
            }
        };

        final EditText ipAddressET = view.findViewById(R.id.ipAddressValue);
        final EditText cidrET = view.findViewById(R.id.cidrET);
        final EditText netmaskET = view.findViewById(R.id.manualNetmaskET);
        final EditText gatewayET = view.findViewById(R.id.gatewayValue);
        final TextView netmaskInfoText = view
                .findViewById(R.id.netmaskInfoText);

        /**
         * NETMASK OPTIONS
         */
        final RadioGroup netMaskOptions = view
                .findViewById(R.id.netmask_options);
        final RadioButton netmaskManual = view.findViewById(R.id.netmaskManual);
        final RadioButton netmaskSlash = view.findViewById(R.id.netmaskSlash);

        /**
         * GATEWAY OPTIONS
         */
        final RadioGroup gatewayOptions = view
                .findViewById(R.id.gateway_options);
        final RadioButton gatewayOn = view.findViewById(R.id.gateway_on);
        final RadioButton gatewayOff = view.findViewById(R.id.gateway_off);

        /**
         * DHCP OPTIONS
         */
        final RadioGroup dhcpGroup = view.findViewById(R.id.dhcp_options);
        final RadioButton dhcpOn = view.findViewById(R.id.dhcpOn);
        final RadioButton dhcpOff = view.findViewById(R.id.dhcpOff);

        /**
         * PROTOCOL OPTIONS
         */
        final RadioGroup protocolGroup = view
                .findViewById(R.id.protocol_options);
        final RadioButton offProtocolsBtn = view
                .findViewById(R.id.offProtocols);
        final RadioButton udpBtn = view.findViewById(R.id.udp);
        final RadioButton tcpBtn = view.findViewById(R.id.tcp);
        final RadioButton bothProtocolsBtn = view
                .findViewById(R.id.bothProtocols);

        /**
         * Netmask input mode: manual netmask or CIDR slash notation
         */
        netMaskOptions.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Switching mode carries the current value into the field that appears. Manual
                // mode converts the CIDR text with cidr2netmask, and slash mode converts the
                // netmask text with netmaskToCIDR. The chosen mode is written to
                // tnt_netmask_input_manual at once with a synchronous commit(). Because this runs
                // whenever the checked button changes, including through the setChecked calls
                // below, opening the dialog can rewrite the stored mode.
                switch (checkedId) {
                    case R.id.netmaskManual:
                        netmaskInfoText.setVisibility(View.GONE);
                        cidrET.setVisibility(View.GONE);
                        netmaskET.setVisibility(View.VISIBLE);
                        if (cidrET.getText().toString().length() > 0) {
                            netmaskET.setText(TNTPluginUtils
                                    .cidr2netmask(cidrET.getText().toString()));
                        }
                        sharedPreferences
                                .edit()
                                .putBoolean(
                                        "tnt_netmask_input_manual",
                                        true).commit();
                        break;
                    case R.id.netmaskSlash:
                        netmaskET.setVisibility(View.GONE);
                        cidrET.setVisibility(View.VISIBLE);
                        netmaskInfoText.setVisibility(View.VISIBLE);
                        if (netmaskET.getText().toString().length() > 2) {
                            cidrET.setText(TNTPluginUtils
                                    .netmaskToCIDR(netmaskET.getText()
                                            .toString()));
                        }
                        sharedPreferences
                                .edit()
                                .putBoolean(
                                        "tnt_netmask_input_manual",
                                        false).commit();
                        break;
                }
            }
        });
        gatewayOptions
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group,
                            int checkedId) {
                        // Turning the gateway off only disables the field; its text is kept and
                        // still sent. The flag stored in currentTNTPrefs is what makes Commit skip
                        // the gateway check and send "false" as the gateway flag.
                        switch (checkedId) {
                            case R.id.gateway_off:
                                gatewayET.setClickable(false);
                                gatewayET.setEnabled(false);
                                currentTNTPrefs.setGatewayEnabled(false);
                                break;
                            case R.id.gateway_on:
                                gatewayET.setClickable(true);
                                gatewayET.setEnabled(true);
                                currentTNTPrefs.setGatewayEnabled(true);
                                break;
                        }
                    }
                });
        dhcpGroup
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group,
                            int checkedId) {
                        // Stored as the strings "true" and "false", the same form as the
                        // tnt_authoritative_dhcp preference read below.
                        switch (checkedId) {
                            case R.id.dhcpOff:
                                currentTNTPrefs.setAuthoritativeDHCP("false");
                                break;
                            case R.id.dhcpOn:
                                currentTNTPrefs.setAuthoritativeDHCP("true");
                                break;
                        }
                    }
                });
        protocolGroup
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group,
                            int checkedId) {
                        // The network type is a two-element array ordered UDP, TCP: Commit reads
                        // index 0 as the UDP state and index 1 as the TCP state. For example, the
                        // tcp button stores {"false","true"}.
                        switch (checkedId) {
                            case R.id.bothProtocols:
                                currentTNTPrefs.setNetworkType(new String[]{
                                        "true", "true"});
                                break;
                            case R.id.offProtocols:
                                currentTNTPrefs.setNetworkType(new String[]{
                                        "false",
                                        "false"});
                                break;
                            case R.id.tcp:
                                currentTNTPrefs.setNetworkType(new String[]{
                                        "false", "true"});
                                break;
                            case R.id.udp:
                                currentTNTPrefs.setNetworkType(new String[]{
                                        "true", "false"});
                                break;
                        }
                    }
                });

        // Updating Settings with Prefs
        boolean isGatewayToggled = sharedPreferences.getBoolean(
                "tnt_gateway_input_toggled", true);
        // Both booleans default to true, so with no saved preferences the dialog starts with
        // manual netmask and the gateway on. The protocol state is rebuilt from two preferences:
        // tnt_multicast is matched as UDP and tnt_unicast as TCP below.
        boolean isNetmaskManual = sharedPreferences.getBoolean(
                "tnt_netmask_input_manual", true);
        String authDHCP = sharedPreferences.getString(
                "tnt_authoritative_dhcp", null);
        String udp = sharedPreferences.getString(
                "tnt_multicast", null);
        String tcp = sharedPreferences.getString(
                "tnt_unicast", null);

        // Logs only the gateway, netmask-mode and DHCP preferences; the protocol and address
        // values are not logged.
        Log.d(TAG, "PREFERENCES Gateway Toggle: " + isGatewayToggled
                + " Netmask Manual: " + isNetmaskManual + " AuthDHCP: "
                + authDHCP);

        // Set Buttons
        if (isNetmaskManual) {
            netmaskManual.setChecked(true);
        } else {
            netmaskSlash.setChecked(true);
        }
        // Each setChecked here goes through the listeners registered above, so these lines also
        // fill currentTNTPrefs. A checked change does not fire for a button that is already
        // checked.
        if (isGatewayToggled) {
            gatewayOn.setChecked(true);
        } else {
            gatewayOff.setChecked(true);
        }
        // A missing value, or anything other than "true" or "false", checks neither DHCP button
        // and leaves the DHCP value in currentTNTPrefs as it was.
        if (authDHCP != null) {
            if (authDHCP.equals("true")) {
                dhcpOn.setChecked(true);
            } else if (authDHCP.equals("false")) {
                dhcpOff.setChecked(true);
            }

        }
        // At most one of the four combinations matches. If either preference is missing or holds
        // another value, no protocol button is checked, and Commit sends whatever network type
        // currentTNTPrefs already holds.
        if (udp != null && tcp != null) {
            if (udp.equals("false") && tcp.equals("false")) {
                offProtocolsBtn.setChecked(true);
            }
            if (udp.equals("true") && tcp.equals("false")) {
                udpBtn.setChecked(true);
            }

            if (udp.equals("false") && tcp.equals("true")) {
                tcpBtn.setChecked(true);
            }
            if (udp.equals("true") && tcp.equals("true")) {
                bothProtocolsBtn.setChecked(true);
            }
        }

        // Retrieve Ip Address, Netmask and Gateway from Preferences
        String ipAddress = sharedPreferences.getString(
                "tnt_board_ip", null);
        String netmask = sharedPreferences.getString(
                "tnt_netmask", null);
        String gateway = sharedPreferences.getString(
                "tnt_gateway", null);

        if (ipAddress != null) {
            ipAddressET.setText(ipAddress);
        }
        if (netmask != null) {
            cidrET.setText(TNTPluginUtils.netmaskToCIDR(netmask));
            netmaskET.setText(netmask);
        }
        if (gateway != null) {
            gatewayET.setText(gateway);
        }

        BitmapDrawable drawable = new BitmapDrawable(BitmapFactory
                .decodeResource(resources, R.drawable.tnt_icon_80_80));

        // A TextView is used as the title to get centred, bold, 16sp text in a set colour, which
        // setTitle cannot style.
        TextView customTitle = new TextView(prefContext);
        customTitle.setText("Enter Network Settings");
        customTitle.setGravity(Gravity.CENTER_HORIZONTAL
                | Gravity.CENTER_VERTICAL);
        customTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        customTitle.setTypeface(null, Typeface.BOLD);
        customTitle.setPadding(0, 5, 0, 5);
        customTitle.setTextColor(Color.parseColor("#39B4E0"));

        alertDialog.setCustomTitle(customTitle);
        alertDialog.setView(view);
        alertDialog.setIcon(drawable);
        alertDialog.setCancelable(false);

        final View dialogView = view;
        // Cancel hides the keyboard using the form's window token, then dismisses. Nothing is
        // sent, and currentTNTPrefs keeps the selections made while the form was open.
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        InputMethodManager imm = (InputMethodManager) mapView
                                .getContext()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.hideSoftInputFromWindow(dialogView.getWindowToken(), 0);
                        }
                        dialog.dismiss();
                    }
                });

        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Commit",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Replaced in the OnShowListener
                    }
                });

        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button b = ((AlertDialog) dialog)
                        .getButton(DialogInterface.BUTTON_POSITIVE);
                b.setText("Commit");
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // These are read from currentTNTPrefs, not from the radio buttons, so they
                        // reflect the last listener call for each group.
                        String newUdpState = currentTNTPrefs.getNetworkType()[0];
                        String newTcpState = currentTNTPrefs.getNetworkType()[1];
                        String newDhcpState = currentTNTPrefs
                                .getAuthoritativeDHCP();
                        boolean gateWayToggledBool = currentTNTPrefs
                                .isGatewayEnabled();

                        // Whenever TCP is on, the DHCP flag sent is forced to "false", whatever
                        // the DHCP buttons show.
                        if (newTcpState.equals("true")) {
                            newDhcpState = "false";
                        }

                        // The gateway flag travels as a string like the other arguments, and it is
                        // the last element of args.
                        String gatewayToggled;
                        if (gateWayToggledBool) {
                            gatewayToggled = "true";
                        } else {
                            gatewayToggled = "false";
                        }

                        String newIpAddress = ipAddressET.getText().toString();
                        String newCidr = cidrET.getText().toString();
                        String newNetmask = "";
                        String newGateway = gatewayET.getText().toString();

                        // The netmask comes from whichever mode button is checked: slash mode
                        // converts the CIDR text, and manual mode takes the text as typed. With
                        // neither button checked, newNetmask stays an empty string and the netmask
                        // check below rejects it.
                        if (netmaskSlash.isChecked()) {
                            Log.d(TAG, "netMask using slash netmask method");
                            newNetmask = TNTPluginUtils.cidr2netmask(newCidr);
                        } else if (netmaskManual.isChecked()) {
                            Log.d(TAG, "netMask using manual method");
                            String enteredNetmask = netmaskET.getText()
                                    .toString();
                            newNetmask = enteredNetmask;
                        } else {
                            Log.w(TAG, "No method selected");
                        }

                        // Checks run in the order address, netmask, gateway. The first failure
                        // posts one Toast and returns, which leaves the form open with nothing
                        // sent.
                        if (newIpAddress.equals("") || !TNTPluginUtils
                                .isValidIpAddress(newIpAddress)) {
                            mapView.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(mapView.getContext(),
                                            "Enter Valid IP Address",
                                            Toast.LENGTH_SHORT).show();
                                }
                            });
                            return;
                        }
                        // The netmask itself is checked, whichever mode produced it.
                        if (newNetmask.equals("") || TNTPluginUtils
                                .netmaskToCIDR(newNetmask).equals("")) {
                            mapView.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(mapView.getContext(),
                                            "Enter Valid CIDR",
                                            Toast.LENGTH_SHORT).show();
                                }
                            });
                            return;
                        }
                        // A gateway that is turned off is not checked.
                        if (gateWayToggledBool && (newGateway.equals("") || !TNTPluginUtils
                                .isValidIpAddress(newGateway))) {
                            mapView.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(mapView.getContext(),
                                            "Enter Valid Gateway IP",
                                            Toast.LENGTH_SHORT).show();
                                }
                            });
                            return;
                        }

                        /*
                         * After confirmed network values
                         * Calculate DHCP Range, Subnet, and Broadcast
                         * Send over to Board
                         */

                        // Calculate DHCP Range, Subnet, and Broadcast
                        String[] ranges = TNTPluginUtils
                                .getDHCPRange(newIpAddress);
                        // getDHCPRange is given only the board address; its first two entries
                        // become range1 and range2 in args.
                        String range1 = ranges[0];
                        String range2 = ranges[1];
                        String subnet = TNTPluginUtils.getNetworkAddress(
                                newIpAddress.split("\\."),
                                newNetmask.split("\\."));
                        String broadcast = TNTPluginUtils
                                .getBroadcastAddress(
                                        newIpAddress.split("\\."),
                                        newNetmask.split("\\."));

                        // Send values to Board
                        String message = "These Network changes require a board reboot to take affect.\nYou will lose connection for a minute while it reboots\nWould you like to reboot now?";
                        String title = "Reboot Required";
                        String opt = "network";
                        // commitValues receives eleven values by position in this order: address,
                        // netmask, DHCP, UDP, TCP, gateway, subnet, broadcast, range1, range2,
                        // gateway flag.
                        String[] args = new String[]{newIpAddress, newNetmask,
                                newDhcpState,
                                newUdpState, newTcpState, newGateway, subnet,
                                broadcast, range1, range2, gatewayToggled};
                        // The values are sent before the reboot prompt appears, so they reach
                        // commitValues even if the user then declines the reboot. The keyboard is
                        // hidden before the prompt opens.
                        sshUtil.commitValues(opt, args, null);
                        InputMethodManager imm = (InputMethodManager) mapView
                                .getContext()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.hideSoftInputFromWindow(dialogView.getWindowToken(), 0);
                        }
                        // callback is the caller's callback and is called only on Confirm;
                        // rebootCallback closes this form on either answer.
                        showRebootConfirmDialog(prefContext, resources, sshUtil,
                                callback,
                                rebootCallback, title, message);
                    }
                });
            }
        });

        alertDialog.show();
    }

    /**
     * Edits the callsign and which of MCH and ATAK receive SA publishing. The publish radio group
     * writes a two-element MCH, ATAK state into currentTNTPrefs, and Commit sends the callsign
     * followed by those two values under "tntConfigs". Unlike the network forms, this form closes
     * on Commit and opens no reboot prompt.
     */
    public static void showConfigsDialog(Context pluginContext,
            final Context prefContext, Resources resources,
            final MapView mapView, final SharedPreferences sharedPreferences,
            final SSHUtils sshUtil, final IRebootCallback callback) {
        final AlertDialog alertDialog = new AlertDialog.Builder(prefContext)
                .create();
        Objects.requireNonNull(alertDialog.getWindow()).setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        final View view = LayoutInflater.from(pluginContext)
                .inflate(R.layout.configuration_dialog, null);
        IRebootCallback rebootCallback = new IRebootCallback() {
            @Override
            public void onRebooting() {
                alertDialog.dismiss();
            }
        };
        final EditText callsignET = view.findViewById(R.id.callsignValue);

        final RadioGroup saRadioGroup = view
                .findViewById(R.id.sa_publish_options);
        final RadioButton offBtn = view.findViewById(R.id.off_sa);
        final RadioButton atakBtn = view.findViewById(R.id.atak_sa);
        final RadioButton mchBtn = view.findViewById(R.id.mch_sa);
        final RadioButton bothBtn = view.findViewById(R.id.both_sa);

        /**
         * Managing Publish Configs
         */
        saRadioGroup
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group,
                            int checkedId) {
                        // Index 0 is the MCH flag and index 1 the ATAK flag, the same order Commit
                        // reads and the tnt_publish_mch and tnt_publish_atak preferences are
                        // matched in. For example, atak_sa stores {"false","true"}.
                        switch (checkedId) {
                            case R.id.atak_sa:
                                currentTNTPrefs.setPublishState(new String[]{
                                        "false",
                                        "true"});
                                break;
                            case R.id.both_sa:
                                currentTNTPrefs.setPublishState(new String[]{
                                        "true",
                                        "true"});
                                break;
                            case R.id.mch_sa:
                                currentTNTPrefs.setPublishState(new String[]{
                                        "true",
                                        "false"});
                                break;
                            case R.id.off_sa:
                                currentTNTPrefs.setPublishState(new String[]{
                                        "false",
                                        "false"});
                                break;
                        }
                    }
                });

        // Updating Settings with Prefs
        String publishMCH = sharedPreferences
                .getString("tnt_publish_mch", null);
        String publishATAK = sharedPreferences
                .getString("tnt_publish_atak", null);

        // Set Buttons
        if (publishMCH != null && publishATAK != null) {
            // Checking a button here fires the listener above and loads currentTNTPrefs. A missing
            // preference, or a value other than "true" or "false", checks nothing, and Commit then
            // sends the publish state already held in currentTNTPrefs.
            if (publishMCH.equals("false") && publishATAK.equals("false")) {
                offBtn.setChecked(true);
            } else if (publishMCH.equals("true") && publishATAK
                    .equals("false")) {
                mchBtn.setChecked(true);
            } else if (publishMCH.equals("false") && publishATAK
                    .equals("true")) {
                atakBtn.setChecked(true);
            } else if (publishMCH.equals("true") && publishATAK.equals("true")) {
                bothBtn.setChecked(true);
            }
        }

        // Set Callsign Value
        String callsign = sharedPreferences
                .getString("tnt_callsign", null);
        // A missing callsign leaves the field as the layout has it; an empty field is rejected at
        // Commit.
        if (callsign != null) {
            callsignET.setText(callsign);
        }

        BitmapDrawable drawable = new BitmapDrawable(BitmapFactory
                .decodeResource(resources, R.drawable.tnt_icon_80_80));

        TextView customTitle = new TextView(prefContext);
        customTitle.setText("Enter TNT Configurations");
        customTitle.setGravity(Gravity.CENTER_HORIZONTAL
                | Gravity.CENTER_VERTICAL);
        customTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        customTitle.setTypeface(null, Typeface.BOLD);
        customTitle.setPadding(0, 5, 0, 5);
        customTitle.setTextColor(Color.parseColor("#39B4E0"));

        alertDialog.setCustomTitle(customTitle);
        alertDialog.setView(view);
        alertDialog.setIcon(drawable);
        alertDialog.setCancelable(false);

        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        InputMethodManager imm = (InputMethodManager) mapView
                                .getContext()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        }
                        dialog.dismiss();
                    }
                });

        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Commit",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Replaced in the OnShowListener
                    }
                });

        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                final Button b = ((AlertDialog) dialog)
                        .getButton(DialogInterface.BUTTON_POSITIVE);
                b.setText("Commit");
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The publish flags come from currentTNTPrefs. Only the callsign is read
                        // from its field, and it must be non-empty.
                        String newPublishMCH = currentTNTPrefs
                                .getPublishState()[0];
                        String newPublishATAK = currentTNTPrefs
                                .getPublishState()[1];

                        String newCallsign = callsignET.getText().toString();
                        if (newCallsign.equals("")) {
                            mapView.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(mapView.getContext(),
                                                    "Enter a Callsign",
                                                    Toast.LENGTH_SHORT)
                                            .show();
                                }
                            });
                            return;
                        }

                        // Send values to Board
                        String opt = "tntConfigs";
                        // The dialog is dismissed before the values are sent, and the keyboard is
                        // hidden afterwards using the form view's window token.
                        alertDialog.dismiss();
                        String[] args = new String[]{newCallsign,
                                newPublishMCH,
                                newPublishATAK};
                        // There is no third option and no reboot prompt for this form, so the
                        // caller's callback is never reached from here.
                        sshUtil.commitValues(opt, args, null);
                        InputMethodManager imm = (InputMethodManager) mapView
                                .getContext()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        }
                    }
                });
            }
        });

        alertDialog.show();
    }

    /**
     * Edits the send intervals, the timeout, and the MCH and ATAK multicast groups and ports. Each
     * field is loaded from its own preference string. Commit checks the fields in form order,
     * sends nine values under "saNetwork" with "both" as the extra option, and then asks about a
     * reboot. This form has no radio groups and does not touch currentTNTPrefs.
     */
    public static void showSANetworkDialog(Context pluginContext,
            final Context prefContext, Resources resources,
            final MapView mapView, final SharedPreferences sharedPreferences,
            final SSHUtils sshUtil, final IRebootCallback callback) {
        final AlertDialog alertDialog = new AlertDialog.Builder(prefContext)
                .create();
        Objects.requireNonNull(alertDialog.getWindow()).setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        final View view = LayoutInflater.from(pluginContext)
                .inflate(R.layout.sa_network_settings, null);
        IRebootCallback rebootCallback = new IRebootCallback() {
            @Override
            public void onRebooting() {
                alertDialog.dismiss();
            }
        };
        final EditText udpSleepET = view.findViewById(R.id.udpSleepValue);
        final EditText tcpSleepET = view.findViewById(R.id.tcpSleepValue);
        final EditText timeoutET = view.findViewById(R.id.timeoutValue);

        final EditText mchGroupET = view.findViewById(R.id.mchGroupValue);
        final EditText mchUdpPortET = view.findViewById(R.id.mchUdpPortValue);
        final EditText mchTcpPortET = view.findViewById(R.id.mchTcpPortValue);

        final EditText atakGroupET = view.findViewById(R.id.atakGroupValue);
        final EditText atakUdpPortET = view.findViewById(R.id.atakUdpPortValue);
        final EditText atakTcpPortET = view.findViewById(R.id.atakTcpPortValue);

        // Updating Settings with Prefs
        String udpSleep = sharedPreferences
                .getString("tnt_udp_interval", null);
        String tcpSleep = sharedPreferences
                .getString("tnt_tcp_interval", null);
        String timeout = sharedPreferences
                .getString("tnt_timeout", null);

        // Each group and port key fills one field. A missing key leaves its field untouched, and
        // an empty field then fails the matching check at Commit.
        String mchGroup = sharedPreferences
                .getString("tnt_mch_udp_group", null);
        String mchUdpPort = sharedPreferences
                .getString("tnt_mch_udp_port", null);
        String mchTcpPort = sharedPreferences
                .getString("tnt_mch_tcp_port", null);

        String atakGroup = sharedPreferences
                .getString("tnt_atak_udp_group", null);
        String atakUdpPort = sharedPreferences
                .getString("tnt_atak_udp_port", null);
        String atakTcpPort = sharedPreferences
                .getString("tnt_atak_tcp_port", null);

        // Set TNT Settings
        if (udpSleep != null) {
            udpSleepET.setText(udpSleep);
        }
        if (tcpSleep != null) {
            tcpSleepET.setText(tcpSleep);
        }
        if (timeout != null) {
            timeoutET.setText(timeout);
        }

        // Set MCH Settings
        if (mchGroup != null) {
            mchGroupET.setText(mchGroup);
        }
        if (mchUdpPort != null) {
            mchUdpPortET.setText(mchUdpPort);
        }
        if (mchTcpPort != null) {
            mchTcpPortET.setText(mchTcpPort);
        }

        // Set ATAK Settings
        if (atakGroup != null) {
            atakGroupET.setText(atakGroup);
        }
        if (atakUdpPort != null) {
            atakUdpPortET.setText(atakUdpPort);
        }
        if (atakTcpPort != null) {
            atakTcpPortET.setText(atakTcpPort);
        }

        BitmapDrawable drawable = new BitmapDrawable(BitmapFactory
                .decodeResource(resources, R.drawable.tnt_icon_80_80));

        TextView customTitle = new TextView(prefContext);
        customTitle.setText("Enter SA Network Settings");
        customTitle.setGravity(Gravity.CENTER_HORIZONTAL
                | Gravity.CENTER_VERTICAL);
        customTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        customTitle.setTypeface(null, Typeface.BOLD);
        customTitle.setPadding(0, 5, 0, 5);
        customTitle.setTextColor(Color.parseColor("#39B4E0"));

        alertDialog.setCustomTitle(customTitle);
        alertDialog.setView(view);
        alertDialog.setIcon(drawable);
        alertDialog.setCancelable(false);

        final View dialogView = view;
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        InputMethodManager imm = (InputMethodManager) mapView
                                .getContext()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.hideSoftInputFromWindow(dialogView.getWindowToken(), 0);
                        }
                        dialog.dismiss();
                    }
                });

        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Commit",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Replaced in the OnShowListener
                    }
                });

        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button b = ((AlertDialog) dialog)
                        .getButton(DialogInterface.BUTTON_POSITIVE);
                b.setText("Commit");
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // All nine fields are read before any check, so every check works on the
                        // text as it stood at the click.
                        String newUdpSleep = udpSleepET.getText().toString();
                        String newTcpSleep = tcpSleepET.getText().toString();
                        String newTimeout = timeoutET.getText().toString();

                        String newMchGroup = mchGroupET.getText().toString();
                        String newMchUdpPort = mchUdpPortET.getText()
                                .toString();
                        String newMchTcpPort = mchTcpPortET.getText()
                                .toString();

                        String newAtakGroup = atakGroupET.getText().toString();
                        String newAtakUdpPort = atakUdpPortET.getText()
                                .toString();
                        String newAtakTcpPort = atakTcpPortET.getText()
                                .toString();

                        /**
                         * Check if all fields are valid
                         */
                        // TNT Network Settings - UDP Sleep
                        if (newUdpSleep.equals("")) {
                            // The three interval and timeout fields are only checked for being
                            // non-empty; there is no numeric or range check on them here.
                            mapView.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(mapView.getContext(),
                                            "Enter UDP Interval",
                                            Toast.LENGTH_SHORT).show();
                                }
                            });
                            return;
                        }
                        // TNT Network Settings - TCP Sleep
                        if (newTcpSleep.equals("")) {
                            mapView.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(mapView.getContext(),
                                            "Enter TCP Interval",
                                            Toast.LENGTH_SHORT).show();
                                }
                            });
                            return;
                        }
                        // TNT Network Settings - Timeout
                        if (newTimeout.equals("")) {
                            mapView.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(mapView.getContext(),
                                            "Enter TCP Network Timeout",
                                            Toast.LENGTH_SHORT).show();
                                }
                            });
                            return;
                        }
                        // MCH Multicast Group
                        if (newMchGroup.equals("") || !TNTPluginUtils
                                .isValidMulticastIpAddress(newMchGroup)) {
                            // Groups must pass isValidMulticastIpAddress and ports must pass
                            // isValidPort. The first failing field posts its Toast and returns, so
                            // the user corrects one field per attempt.
                            mapView.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(mapView.getContext(),
                                            "Enter Valid MCH UDP Group",
                                            Toast.LENGTH_SHORT).show();
                                }
                            });
                            return;
                        }
                        // MCH Udp Port
                        if (newMchUdpPort.equals("") || !TNTPluginUtils
                                .isValidPort(newMchUdpPort)) {
                            mapView.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(mapView.getContext(),
                                            "Enter Valid MCH UDP Port",
                                            Toast.LENGTH_SHORT).show();
                                }
                            });
                            return;
                        }
                        // MCH Tcp Port
                        if (newMchTcpPort.equals("") || !TNTPluginUtils
                                .isValidPort(newMchTcpPort)) {
                            mapView.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(mapView.getContext(),
                                            "Enter Valid MCH TCP Alert Port",
                                            Toast.LENGTH_SHORT).show();
                                }
                            });
                            return;
                        }
                        // ATAK Multicast Group
                        if (newAtakGroup.equals("") || !TNTPluginUtils
                                .isValidMulticastIpAddress(newAtakGroup)) {
                            mapView.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(mapView.getContext(),
                                            "Enter Valid ATAK UDP Group",
                                            Toast.LENGTH_SHORT).show();
                                }
                            });
                            return;
                        }
                        // ATAK Udp Port
                        if (newAtakUdpPort.equals("") || !TNTPluginUtils
                                .isValidPort(newAtakUdpPort)) {
                            mapView.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(mapView.getContext(),
                                            "Enter Valid ATAK UDP Port",
                                            Toast.LENGTH_SHORT).show();
                                }
                            });
                            return;
                        }
                        // ATAK TCP Port
                        if (newAtakTcpPort.equals("") || !TNTPluginUtils
                                .isValidPort(newAtakTcpPort)) {
                            mapView.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(mapView.getContext(),
                                            "Enter Valid ATAK TCP Alert Port",
                                            Toast.LENGTH_SHORT).show();
                                }
                            });
                            return;
                        }

                        // Send values to Board
                        String message = "These SA Network changes require a board reboot to take affect.\nYou will lose connection for a minute while it reboots\nWould you like to reboot now?";
                        String title = "Reboot Required";
                        String opt = "saNetwork";
                        String opt2 = "both";
                        // Nine entries in form order: UDP interval, TCP interval, timeout, MCH
                        // group, MCH UDP port, MCH TCP port, then the same three for ATAK.
                        String[] args = new String[]{newUdpSleep, newTcpSleep
                                , newTimeout,
                                newMchGroup,
                                newMchUdpPort, newMchTcpPort, newAtakGroup,
                                newAtakUdpPort, newAtakTcpPort};
                        // As in the network form, the values are sent before the reboot prompt, so
                        // declining the reboot does not undo them.
                        sshUtil.commitValues(opt, args, opt2);
                        InputMethodManager imm = (InputMethodManager) mapView
                                .getContext()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.hideSoftInputFromWindow(dialogView.getWindowToken(), 0);
                        }
                        // Either answer in the prompt calls rebootCallback and dismisses this
                        // form; only Confirm also calls the caller's callback.
                        showRebootConfirmDialog(prefContext, resources, sshUtil,
                                callback,
                                rebootCallback, title, message);
                    }
                });
            }
        });

        alertDialog.show();
    }
}
