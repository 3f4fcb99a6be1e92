package com.galdetix.android.tntplugin.objects;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galdetix.android.maps.MapView;
import com.galdetix.android.tntplugin.plugin.R;
import com.galdetix.android.tntplugin.ui.IOnTNTChanged;
import com.galdetix.android.tntplugin.ui.dialogs.TNTsDialogUtil;
import com.galdetix.android.tntplugin.utils.SetupDialogUtil;
import com.galdetix.android.tntplugin.utils.TNTPluginUtils;
import com.galdetix.android.tntplugin.utils.ssh.ISSHListener;
import com.galdetix.android.tntplugin.utils.ssh.SSHUtils;

/**
 * A modal alert dialog builder that displays TNT configurations
 */
public class ConfigurationAlertDialogBuilder extends AlertDialog.Builder implements View.OnClickListener,
        ISSHListener, IRebootCallback, IOnTNTChanged {
    /**
     * Holds the TNT setup dialog and acts as the SSH, reboot and TNT-change listener for it. Every
     * field below stays null until initialize() runs, so initialize() must come before the dialog
     * is shown or any callback arrives.
     */
    private static final String TAG = "ConfigAlertDialog";
    // UI elements
    private TextView tntStatusTV, ipAddressTV, configsTV, saNetworkTV, networkTV;
    private ProgressBar tntStatusProgress, configsProgress, saNetworkProgress, networkProgress;
    private Button connectToTntBtn;
    private Button selectFeedsBtn;
    private Button configsBtn, saNetworkBtn, networkBtn, factoryBtn, rebootBtn, tcpAddressesBtn;
    // contexts
    private Context pluginContext, prefContext;
    // Map view, resources, shared preferences, SSHUtil, and alert dialog
    private MapView mapView;
    private Resources resources;
    private SharedPreferences sharedPreferences;
    private SSHUtils sshUtil;
    private AlertDialog configDialog;

    /**
     * Sets only the title, icon and Close button here. The content view and all collaborators are
     * attached later by initialize().
     */
    public ConfigurationAlertDialogBuilder(Context context) {
        super(context);
        // Get TNT drawable (the resources field is only set later, by initialize)
        BitmapDrawable drawable = new BitmapDrawable(BitmapFactory.decodeResource(context.getResources(), R.drawable.tnt_icon_80_80));
        // Configure the dialog title
        TextView textView = new TextView(context);
        textView.setText("TNT Board Configuration");
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(16);
        textView.setTypeface(null, Typeface.BOLD);
        textView.setPadding(0, 5, 0, 5);
        textView.setTextColor(Color.parseColor("#39B4E0"));
        // A TextView title replaces the default title, so the text size, colour and padding above
        // apply to it.
        setCustomTitle(textView);
        // Set the dialog icon
        setIcon(drawable);
        // Set the dialog to not be cancelable
        setCancelable(false);
        // Set the negative button
        setNegativeButton("Close", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Initialize the ConfigurationAlertDialogBuilder class
     * @param pluginContext Plugin context, used for inflating the layout and showing dialogs
     * @param prefContext Context passed on to the dialogs
     * @param mapView MapView instance, used for posting UI updates and getting context
     * @param resources Resources, used for getting resources
     * @param sharedPreferences SharedPreferences instance used to store String and boolean preferences
     * @param configDialog The configuration AlertDialog used to set the modal view or dismiss
     */
    @SuppressLint("InflateParams")
    public void initialize(Context pluginContext, Context prefContext, MapView mapView,
                           Resources resources, SharedPreferences sharedPreferences, AlertDialog configDialog) {
        // Set the contexts
        this.pluginContext = pluginContext;
        this.prefContext = prefContext;
        this.mapView = mapView;
        // Set the resources
        this.resources = resources;
        // Set the shared preferences
        this.sharedPreferences = sharedPreferences;
        // Set the configuration dialog
        this.configDialog = configDialog;
        // Initialize the SSHUtil class
        sshUtil = new SSHUtils(this, sharedPreferences);
        // Inflate the layout
        LayoutInflater inflater = LayoutInflater.from(pluginContext);
        // The inflate call passes no parent because setView() hands the view to the dialog, which
        // supplies its own container.
        View view = inflater.inflate(R.layout.setup_fragment_view, null);
        // Find the views of the layout
        tntStatusTV = view.findViewById(R.id.tntConnectionStatus);
        tntStatusProgress = view.findViewById(R.id.connectionProgress);
        ipAddressTV = view.findViewById(R.id.ipAddressTV);
        connectToTntBtn = view.findViewById(R.id.connectToTNT);
        selectFeedsBtn = view.findViewById(R.id.selectTNT);
        configsTV = view.findViewById(R.id.configValues);
        configsProgress = view.findViewById(R.id.configsProgressBar);
        configsBtn = view.findViewById(R.id.configsBtn);
        saNetworkTV = view.findViewById(R.id.saNetworkValues);
        saNetworkProgress = view.findViewById(R.id.saNetworkProgressBar);
        saNetworkBtn = view.findViewById(R.id.saNetworkBtn);
        networkTV = view.findViewById(R.id.networkSettingsValues);
        networkProgress = view.findViewById(R.id.networkSettingsProgressBar);
        networkBtn = view.findViewById(R.id.networkSettingsBtn);
        factoryBtn = view.findViewById(R.id.factoryDefaultsBtn);
        rebootBtn = view.findViewById(R.id.reboot);
        tcpAddressesBtn = view.findViewById(R.id.tcpAddresses);
        // Set the button on click listeners
        connectToTntBtn.setOnClickListener(this);
        selectFeedsBtn.setOnClickListener(this);
        configsBtn.setOnClickListener(this);
        saNetworkBtn.setOnClickListener(this);
        networkBtn.setOnClickListener(this);
        factoryBtn.setOnClickListener(this);
        rebootBtn.setOnClickListener(this);
        tcpAddressesBtn.setOnClickListener(this);
        // Get the last IP address and update the UI
        String prefLastIpAddress = sharedPreferences.getString("tntLastIpAddress", null);
        // Only a missing key leaves the layout's default text. A stored empty string still
        // replaces it.
        if (prefLastIpAddress != null)
            ipAddressTV.setText(prefLastIpAddress);
        // Set the view on the dialog given above, which the caller creates before this runs
        configDialog.setView(view);
    }

    /**
     * Validate the entered IP address and check the TNT connection
     */
    private void checkTNTConnection() {
        // Get the last IP address from the UI
        final String lastIpAddress = ipAddressTV.getText().toString();
        // If the address is not null or empty, validate it
        if (lastIpAddress != null && !lastIpAddress.equals("")) {
            // If the address is a valid IP address
            if (TNTPluginUtils.isValidIpAddress(lastIpAddress)) {
                // Store the new IP address and run the SSHUtil method start the connection check
                sharedPreferences.edit().putString("tntLastIpAddress", lastIpAddress).commit();
                // The address is saved before the check starts, so it is remembered even when the
                // connection then fails. An invalid or empty entry never overwrites the saved
                // value.
                sshUtil.sendCheckForTNTConnectionCommand(lastIpAddress);
            } else {
                // Otherwise let the user know it's an invalid IP address
                mapView.post(new Runnable() {
                    // Feedback is posted to the map view's thread. The same pattern is used for
                    // every UI change in this class, because the SSH callbacks may arrive on other
                    // threads.
                    @Override
                    public void run() {
                        Toast.makeText(mapView.getContext(), "Invalid IP Address", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        } else {
            // Otherwise if the address is null or empty, let the user know they must set one
            mapView.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mapView.getContext(), "Select a TNT System", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Dismisses the dialog that initialize() received, so this fails if initialize() has not run.
     */
    @Override
    public void onRebooting() {
        // When the board reboots dismiss the alert dialog
        configDialog.dismiss();
    }

    @Override
    public void onClick(View v) {
        // Handle click events for the buttons
        switch (v.getId()) {
            case R.id.connectToTNT:
                checkTNTConnection();
                return;
            case R.id.selectTNT:
                // Show a dialog to select a TNT
                TNTsDialogUtil.showConfigTNTs(mapView, pluginContext, prefContext, resources, sharedPreferences, this);
                return;
            case R.id.configsBtn:
                // Show the TNT configurations dialog
                SetupDialogUtil.showConfigsDialog(pluginContext, prefContext, resources, mapView,
                        sharedPreferences, sshUtil, this);
                return;
            case R.id.saNetworkBtn:
                // Show the TNT SA network settings dialog
                SetupDialogUtil.showSANetworkDialog(pluginContext, prefContext, resources, mapView,
                        sharedPreferences, sshUtil, this);
                return;
            case R.id.networkSettingsBtn:
                // Show the TNT network settings dialog
                SetupDialogUtil.showNetworkDialog(pluginContext, prefContext, resources, mapView, sharedPreferences, sshUtil, this);
                return;
            case R.id.factoryDefaultsBtn:
                // Show the factory defaults dialog
                SetupDialogUtil.showFactoryDefaultDialog(pluginContext, prefContext, resources, sshUtil);
                return;
            case R.id.reboot:
                // Show a dialog that allows the user to reboot the board
                String message = "Are you sure you want to Power Cycle TNT? You will lose connection for a minute while it reboots.";
                String title = "Reboot TNT Board";
                // The confirm dialog gets this no-op callback along with the builder itself, so
                // reboot handling here depends on which one SetupDialogUtil calls.
                IRebootCallback callback = new IRebootCallback() {
                    @Override
                    public void onRebooting() {
                        // Do nothing
                    }
                };
                SetupDialogUtil.showRebootConfirmDialog(prefContext, resources, sshUtil, this, callback, title, message);
                return;
            case R.id.tcpAddresses:
                // Show the TCP addresses dialog
                SetupDialogUtil.showTCPAddresses(pluginContext, prefContext, resources, mapView, sharedPreferences, sshUtil);
        }
    }

    /**
     * Locks the connect and select buttons while a check runs so that a second check cannot start.
     * Only a result other than "connected" unlocks them again.
     */
    @Override
    public void onCheckConnectionStarted() {
        mapView.post(new Runnable() {
            @Override
            public void run() {
                // Set the connection TV to "Connecting" and start the connection spinner
                tntStatusProgress.setVisibility(View.VISIBLE);
                tntStatusTV.setText("Connecting...");
                tntStatusTV.setTextColor(Color.YELLOW);
                // Disable the connection buttons
                connectToTntBtn.setEnabled(false);
                selectFeedsBtn.setEnabled(false);
            }
        });
    }

    /**
     * Only the exact string "connected" counts as success. Any other text, including a different
     * letter case, is treated as not connected.
     */
    @Override
    public void onCheckConnectionFinished(String response) {
        // Log the response
        Log.d(TAG, "Connection Response: " + response);
        // Update the UI depending on the response
        mapView.post(new Runnable() {
            @Override
            public void run() {
                // Stop the spinner
                tntStatusProgress.setVisibility(View.GONE);
                // If the board is connected
                if (response.equals("connected")) {
                    // On success the connect and select buttons stay disabled, and the
                    // configuration fetch starts at once.
                    tntStatusTV.setText("Connected");
                    tntStatusTV.setTextColor(Color.GREEN);
                    Log.d(TAG, "TNT is connected");
                    // Run the SSHUtil method to get the TNT configurations
                    sshUtil.sendCheckCurrentTNTConfs();
                } else {
                    // Otherwise, update the UI to let the user know it's not connected
                    Log.d(TAG, "TNT is not connected");
                    tntStatusTV.setText("Not Connected");
                    tntStatusTV.setTextColor(Color.RED);
                    // Enable the connection buttons
                    connectToTntBtn.setEnabled(true);
                    selectFeedsBtn.setEnabled(true);
                }
            }
        });
    }

    /**
     * Hides all three value panels and shows their spinners together, because a single fetch fills
     * all of them.
     */
    @Override
    public void onCheckCurrentTNTConfsStarted() {
        // Update the UI
        mapView.post(new Runnable() {
            @Override
            public void run() {
                configsTV.setVisibility(View.GONE);
                configsProgress.setVisibility(View.VISIBLE);
                saNetworkTV.setVisibility(View.GONE);
                saNetworkProgress.setVisibility(View.VISIBLE);
                networkTV.setVisibility(View.GONE);
                networkProgress.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * The configuration buttons are enabled only here, after a fetch has finished, whatever the
     * contents of settings.
     */
    @Override
    public void onCheckCurrentTNTConfsFinished(TNTConfs settings) {
        // Update the UI
        mapView.post(new Runnable() {
            @Override
            public void run() {
                // Enable the configuration buttons
                configsBtn.setEnabled(true);
                saNetworkBtn.setEnabled(true);
                networkBtn.setEnabled(true);
                rebootBtn.setEnabled(true);
                tcpAddressesBtn.setEnabled(true);
                factoryBtn.setEnabled(true);
            }
        });
    }

    @Override
    public void onChangeAuthoritativeDHCPStarted() {
        // Not used here
    }

    @Override
    public void onChangeAuthoritativeDHCPFinished(String response) {
        // Not used here
    }

    @Override
    public void onGetAuthoritativeDHCPValue(String val) {
        // Not used here
    }

    @Override
    public void onChangeNetmaskStarted() {
        // Not used here
    }

    @Override
    public void onChangeNetmaskFinished(String netmask) {
        // Not used here
    }

    @Override
    public void onGetNetmaskValue(String netmaskStr) {
        // Not used here
    }

    @Override
    public void onChangeNetworkIpAddressStarted() {
        // Not used here
    }

    @Override
    public void onChangeNetworkIpAddressFinished(String response) {
        // Not used here
    }

    @Override
    public void onGetNetworkIpValue(String response) {
        // Not used here
    }

    @Override
    public void onChangeLTEStarted() {
        // Not used here
    }

    @Override
    public void onChangeLTEFinished(boolean lte) {
        // Not used here
    }

    @Override
    public void onGetLTEValue(boolean lte) {
        // Not used here
    }

    /**
     * The type strings "tntConfigs", "saNetwork" and "network" must match those used by
     * onParseStringArray, onScriptFail and onGetValues. Any other type is ignored.
     */
    @Override
    public void onCommitValuesStarted(final String type) {
        // Update the UI
        switch (type) {
            case "tntConfigs":
                mapView.post(new Runnable() {
                    @Override
                    public void run() {
                        configsTV.setVisibility(View.GONE);
                        configsProgress.setVisibility(View.VISIBLE);
                    }
                });
                return;
            case "saNetwork":
                mapView.post(new Runnable() {
                    @Override
                    public void run() {
                        saNetworkTV.setVisibility(View.GONE);
                        saNetworkProgress.setVisibility(View.VISIBLE);
                    }
                });
                return;
            case "network":
                mapView.post(new Runnable() {
                    @Override
                    public void run() {
                        networkTV.setVisibility(View.GONE);
                        networkProgress.setVisibility(View.VISIBLE);
                    }
                });
                return;
        }
    }

    /**
     * Each case reads the array by fixed position. "tntConfigs" needs indices 0 to 2, "saNetwork"
     * 0 to 8, "tntSA" 0 to 4 and "network" 0 to 6. An unknown type does nothing.
     */
    @Override
    public void onParseStringArray(final String type, String[] configValues) {
        // Based on the type parse the array values
        String val = "";
        // Build the strings
        switch (type) {
            case "tntConfigs":
                val = "Board Name: " + configValues[0] + "\n" +
                        "Publish MCH: " + configValues[1] + "\n" +
                        "Publish ATAK: " + configValues[2];
                // The panel text is posted before the preferences are written, so the UI may show
                // values a moment before they are saved.
                onGetValues(type, val);
                // Update the SharedPreferences
                sharedPreferences.edit()
                        .putString("tnt_callsign", configValues[0])
                        .putString("tnt_publish_mch", configValues[1])
                        .putString("tnt_publish_atak", configValues[2])
                        .commit();
                return;
            // Index 8 is the ATAK TCP port, and it also drives the input method rewrite below.
            case "saNetwork":
                val = "UDP Interval: " + configValues[0] + "\n" +
                        "TCP Interval: " + configValues[1] + "\n" +
                        "Timeout: " + configValues[2] + "\n" +
                        "MCH UDP Group: " + configValues[3] + "\n" +
                        "MCH UDP Port: " + configValues[4] + "\n" +
                        "MCH TCP Port: " + configValues[5] + "\n" +
                        "ATAK UDP Group: " + configValues[6] + "\n" +
                        "ATAK UDP Port: " + configValues[7] + "\n" +
                        "ATAK TCP Port: " + configValues[8];
                // Update the UI
                onGetValues(type, val);
                // Get the current ATAK TCP Port
                String currentAtakTcpPort = sharedPreferences.getString("tnt_atak_tcp_port", null);
                // If they do not match
                if (!configValues[8].equals(currentAtakTcpPort)) {
                    // Set the old connection string
                    String oldConnectionString = sharedPreferences.getString("tnt_input_connect_string", null);
                    // Set the new string
                    String newConnectionString = "0.0.0.0:" + configValues[8] + ":tcp";
                    // Change the input method connection string with the new port
                    TNTPluginUtils.editInputMethod(this.getContext(), oldConnectionString, newConnectionString, "TNT_TCP_SA");
                    // Update the SharedPreferences
                    sharedPreferences.edit()
                            .putString("tnt_input_connect_string", newConnectionString)
                            .commit();
                }
                // Update the SharedPreferences
                sharedPreferences.edit()
                        .putString("tnt_udp_interval", configValues[0])
                        .putString("tnt_tcp_interval", configValues[1])
                        .putString("tnt_timeout", configValues[2])
                        .putString("tnt_mch_udp_group", configValues[3])
                        .putString("tnt_mch_udp_port", configValues[4])
                        .putString("tnt_mch_tcp_port", configValues[5])
                        .putString("tnt_atak_udp_group", configValues[6])
                        .putString("tnt_atak_udp_port", configValues[7])
                        .putString("tnt_atak_tcp_port", configValues[8])
                        .commit();
                return;
            // Location mode, radio IP and GPS rate are always stored. Latitude and longitude, at
            // indices 0 and 1, are stored only in "user" mode or when exactly six values arrive.
            case "tntSA":
                // Update the SharedPreferences
                sharedPreferences.edit()
                        .putString("tnt_location_mode", configValues[2])
                        .putString("tnt_radio_ip", configValues[3])
                        .putString("tnt_gps_update_rate", configValues[4])
                        .commit();
                // If the location mode is user or the array has six values
                if (configValues[2].equals("user") || configValues.length == 6) {
                    // Update the location coordinate SharedPreferences
                    sharedPreferences.edit()
                            .putString("tnt_board_latitude", configValues[0])
                            .putString("tnt_board_longitude", configValues[1])
                            .commit();
                }
                return;
            // The gateway at index 5 is shown after the netmask, even though it comes later in the
            // array than DHCP, multicast and unicast. The netmask line shows the dotted value, a
            // slash, and whatever netmaskToCIDR returns for it.
            case "network":
                // Build the strings
                val = "IP Address: " + configValues[0] + "\n" +
                        "Netmask: " + configValues[1] + "/" + TNTPluginUtils.netmaskToCIDR(configValues[1]) + "\n" +
                        "Gateway: " + configValues[5] + "\n" +
                        "DHCP: " + configValues[2] + "\n" +
                        "Multicast: " + configValues[3] + "\n" +
                        "Unicast: " + configValues[4];
                onGetValues(type, val);
                // Log the full array
                Log.d(TAG, "OnParseArrayString: " + TextUtils.join(" ", configValues));
                // Determine if the gateway input is toggled
                boolean gatewayToggled = !configValues[6].contains("#");
                // With all values, log the IP address and netmask and read the gateway toggle value
                if (configValues.length > 10) {
                    // With all eleven values, index 10 is also read. It overrides the '#' test
                    // above and counts as toggled only when it equals "true".
                    String ipAddress = configValues[0];
                    if (ipAddress != null)
                        TNTPluginUtils.writeIPAddressToLog(configValues[0]);
                    String netmask = configValues[1];
                    if (netmask != null)
                        TNTPluginUtils.writeNetmaskToLog(configValues[1]);
                    String gatewayStr = configValues[10];
                    if (gatewayStr != null)
                        gatewayToggled = gatewayStr.equals("true");
                }
                // Update the SharedPreferences
                sharedPreferences.edit()
                        .putString("tnt_board_ip", configValues[0])
                        .putString("tnt_netmask", configValues[1])
                        .putString("tnt_authoritative_dhcp", configValues[2])
                        .putString("tnt_multicast", configValues[3])
                        .putString("tnt_unicast", configValues[4])
                        .putString("tnt_gateway", configValues[5])
                        .putBoolean("tnt_gateway_input_toggled", gatewayToggled)
                        .commit();
        }
    }

    /**
     * Shows the failure text in red in place of the panel's values and stops its spinner. Unknown
     * types leave the UI unchanged.
     */
    @Override
    public void onScriptFail(final String type, final String response) {
        // Update the UI
        switch (type) {
            case "tntConfigs":
                mapView.post(new Runnable() {
                    @Override
                    public void run() {
                        configsTV.setVisibility(View.VISIBLE);
                        configsProgress.setVisibility(View.GONE);
                        configsTV.setText(response);
                        configsTV.setTextColor(Color.RED);
                    }
                });
                return;
            case "saNetwork":
                mapView.post(new Runnable() {
                    @Override
                    public void run() {
                        saNetworkTV.setVisibility(View.VISIBLE);
                        saNetworkProgress.setVisibility(View.GONE);
                        saNetworkTV.setText(response);
                        saNetworkTV.setTextColor(Color.RED);
                    }
                });
                return;
            case "network":
                mapView.post(new Runnable() {
                    @Override
                    public void run() {
                        networkTV.setVisibility(View.VISIBLE);
                        networkProgress.setVisibility(View.GONE);
                        networkTV.setText(response);
                        networkTV.setTextColor(Color.RED);
                    }
                });
                return;
        }
    }

    /**
     * Uses the same type keys as the other callbacks. It shows the text and hides the spinner, but
     * leaves the text colour as it is.
     */
    public void onGetValues(final String type, final String val) {
        switch (type) {
            case "tntConfigs":
                mapView.post(new Runnable() {
                    @Override
                    public void run() {
                        configsTV.setVisibility(View.VISIBLE);
                        configsProgress.setVisibility(View.GONE);
                        configsTV.setText(val);
                    }
                });
                return;
            case "saNetwork":
                mapView.post(new Runnable() {
                    @Override
                    public void run() {
                        saNetworkTV.setVisibility(View.VISIBLE);
                        saNetworkProgress.setVisibility(View.GONE);
                        saNetworkTV.setText(val);
                    }
                });
                return;
            case "network":
                mapView.post(new Runnable() {
                    @Override
                    public void run() {
                        networkTV.setVisibility(View.VISIBLE);
                        networkProgress.setVisibility(View.GONE);
                        networkTV.setText(val);
                    }
                });
                return;
         }
    }

    @Override
    public void onConnectionIssue() {
        // Update the UI and let the user know there was connection issue
        mapView.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mapView.getContext(), "Could not connect.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Reads tnt_ip_address, which is a different key from the tntLastIpAddress written by
     * checkTNTConnection. A missing key clears the field to an empty string.
     */
    @Override
    public void onTNTChanged() {
        // Update the IP Address text view when the TNT is changed
        mapView.post(new Runnable() {
            @Override
            public void run() {
                ipAddressTV.setText(sharedPreferences.getString("tnt_ip_address", ""));
            }
        });
    }

    @Override
    public void onConfigMenu() {
        // Do nothing here
    }
}
