package com.galdetix.android.tntplugin;

import static com.galdetix.android.tntplugin.PluginHost.dialog;
import static com.galdetix.android.tntplugin.PluginHost.idle;
import static com.galdetix.android.tntplugin.PluginHost.press;
import static com.galdetix.android.tntplugin.PluginHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.galdetix.android.tntplugin.plugin.R;
import com.galdetix.android.tntplugin.utils.TNTPluginUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

@RunWith(RobolectricTestRunner.class)
public class BoardConfigurationTest extends BoardTestBase {

    /**
     * Set by openConfiguration; the helpers and the tests read the configuration's views through
     * this field.
     */
    private AlertDialog config;

    /** The showing dialog that holds a view with this id (some dialogs have a custom title). */
    private static AlertDialog dialogWith(int id) {
        // A one-element array lets the lambda record the match, because a lambda may only capture
        // effectively final locals. If several showing dialogs match, the last one in the shown
        // list wins.
        AlertDialog[] found = new AlertDialog[1];
        waitFor("dialog with view " + id, () -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && d.findViewById(id) != null) found[0] = (AlertDialog) d;
            }
            return found[0] != null;
        });
        return found[0];
    }

    private void openConfiguration() {
        PreferencesTest.tap(host, "Configure TNT Board");
        // In the warning dialog the positive button is Continue, which builds the configuration
        // dialog.
        press(dialog("Configure TNT Board"), DialogInterface.BUTTON_POSITIVE);
        // The configuration dialog is found by its connect button, because its title is custom.
        config = dialogWith(R.id.connectToTNT);
    }

    private String text(int id) {
        return ((TextView) config.findViewById(id)).getText().toString();
    }

    private void connect(String address) {
        ((EditText) config.findViewById(R.id.ipAddressTV)).setText(address);
        config.findViewById(R.id.connectToTNT).performClick();
        // The click's SSH work runs on the worker, so callers follow this with waitFor when they
        // need the result.
        idle();
    }

    private void connectToBoard() {
        openConfiguration();
        connect("127.0.0.1");
        // The network panel is the last of the three values read after the checks in
        // sendCheckCurrentTNTConfs. A non-empty network panel together with an enabled reboot
        // button means the board's settings have arrived.
        waitFor("board settings", () -> config.findViewById(R.id.reboot).isEnabled() && text(R.id.networkSettingsValues).length() > 0);
    }

    /** What the board holds under etc/tnt/state/. */
    private String state(String name) {
        // A missing file, or one replaced by a directory as in the failed-commit step, reads as
        // "". trim removes surrounding whitespace such as a final newline.
        try {
            return Files.readString(board.getSandbox().resolve("etc/tnt/state/" + name)).trim();
        } catch (java.io.IOException e) {
            return "";
        }
    }

    private static void set(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    @Test
    public void connectChecksTheAddressAndFillsThePanelsFromTheBoard() {
        openConfiguration();
        connect("");
        assertEquals("Select a TNT System", ShadowToast.getTextOfLatestToast());
        connect("127.0.0.300");
        assertEquals("Invalid IP Address", ShadowToast.getTextOfLatestToast());
        connect("127.0.0.2");
        waitFor("no board", () -> text(R.id.tntConnectionStatus).equals("Not Connected") && config.findViewById(R.id.connectToTNT).isEnabled());
        assertFalse(config.findViewById(R.id.configsBtn).isEnabled());

        connect("127.0.0.1");
        waitFor("board settings", () -> config.findViewById(R.id.reboot).isEnabled() && text(R.id.networkSettingsValues).length() > 0);
        assertEquals("Connected", text(R.id.tntConnectionStatus));
        assertTrue(text(R.id.configValues).startsWith("Board Name: TNT-1\nPublish MCH: true"));
        assertTrue(text(R.id.saNetworkValues).contains("ATAK TCP Port: 8087"));
        assertTrue(text(R.id.networkSettingsValues).startsWith("IP Address: 192.168.1.10\nNetmask: 255.255.255.0/24\nGateway: 192.168.1.1"));
        // A successful connect stores the address, the board name and the gateway toggle in
        // preferences.
        assertEquals("127.0.0.1", host.prefs.getString("tntLastIpAddress", null));
        assertEquals("TNT-1", host.prefs.getString("tnt_callsign", null));
        assertTrue(host.prefs.getBoolean("tnt_gateway_input_toggled", false));
    }

    @Test
    public void boardConfigsSaNetworkAndNetworkSettingsAreCheckedAndCommitted() throws Exception {
        connectToBoard();

        config.findViewById(R.id.configsBtn).performClick();
        AlertDialog configs = dialogWith(R.id.callsignValue);
        set(configs, R.id.callsignValue, "");
        // An empty callsign is refused with a toast and the dialog stays open, so the same dialog
        // is filled in again.
        press(configs, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Enter a Callsign", ShadowToast.getTextOfLatestToast());
        set(configs, R.id.callsignValue, "TNT-9");
        ((RadioButton) configs.findViewById(R.id.mch_sa)).setChecked(true);
        press(configs, DialogInterface.BUTTON_POSITIVE);
        waitFor("board configs", () -> text(R.id.configValues).startsWith("Board Name: TNT-9"));
        assertEquals("TNT-9 true false", state("tntConfigs"));
        // A board that cannot store the values never answers done, and the commit shows as failed.
        Path stored = board.getSandbox().resolve("etc/tnt/state/tntConfigs");
        // Replacing the state file with a directory of the same name leaves the board unable to
        // write it. The directory is deleted afterwards, so the steps that follow start with no
        // file.
        Files.delete(stored);
        Files.createDirectory(stored);
        config.findViewById(R.id.configsBtn).performClick();
        press(dialogWith(R.id.callsignValue), DialogInterface.BUTTON_POSITIVE);
        waitFor("failed commit", () -> text(R.id.configValues).equals("Failed to Commit"));
        Files.delete(stored);

        config.findViewById(R.id.saNetworkBtn).performClick();
        AlertDialog sa = dialogWith(R.id.mchGroupValue);
        assertEquals("5", ((EditText) sa.findViewById(R.id.udpSleepValue)).getText().toString());
        set(sa, R.id.mchGroupValue, "127.0.0.1");
        press(sa, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Enter Valid MCH UDP Group", ShadowToast.getTextOfLatestToast());
        set(sa, R.id.mchGroupValue, "239.2.3.9");
        set(sa, R.id.atakTcpPortValue, "8089");
        press(sa, DialogInterface.BUTTON_POSITIVE);
        // Declining the reboot still commits the values, and every decline leaves the "reboots"
        // state empty, which the end of this test checks.
        press(dialog("Reboot Required"), DialogInterface.BUTTON_NEGATIVE);
        waitFor("SA network", () -> text(R.id.saNetworkValues).contains("ATAK TCP Port: 8089"));
        // Only the MCH group and the ATAK TCP port changed; every other value in the stored line
        // is what the dialog was filled with.
        assertEquals("5 10 30 239.2.3.9 6970 6971 239.2.3.1 6969 8089", state("saNetwork"));
        assertFalse(sa.isShowing());

        config.findViewById(R.id.networkSettingsBtn).performClick();
        AlertDialog network = dialogWith(R.id.ipAddressValue);
        assertEquals("192.168.1.10", ((EditText) network.findViewById(R.id.ipAddressValue)).getText().toString());
        set(network, R.id.ipAddressValue, "192.168.1.300");
        press(network, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Enter Valid IP Address", ShadowToast.getTextOfLatestToast());
        set(network, R.id.ipAddressValue, "192.168.7.20");
        // A typed netmask is checked itself, not the CIDR field it was filled from.
        ((RadioButton) network.findViewById(R.id.netmaskManual)).setChecked(true);
        set(network, R.id.manualNetmaskET, "255.0.255.0");
        press(network, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Enter Valid CIDR", ShadowToast.getTextOfLatestToast());
        set(network, R.id.manualNetmaskET, "255.255.0.0");
        ((RadioButton) network.findViewById(R.id.gateway_off)).setChecked(true);
        press(network, DialogInterface.BUTTON_POSITIVE);
        press(dialog("Reboot Required"), DialogInterface.BUTTON_NEGATIVE);
        waitFor("network", () -> text(R.id.networkSettingsValues).startsWith("IP Address: 192.168.7.20"));
        String interfaces = Files.readString(board.getSandbox().resolve("etc/network/interfaces"));
        // Turning the gateway off leaves a commented "#gateway" line in the interfaces file and
        // clears the gateway toggle in preferences.
        assertTrue(interfaces.contains("address 192.168.7.20") && interfaces.contains("netmask 255.255.0.0") && interfaces.contains("#gateway"));
        assertEquals("", state("reboots"));
        assertFalse(host.prefs.getBoolean("tnt_gateway_input_toggled", true));
    }

    @Test
    public void tcpAlertAddressesAreListedEditedAndCommittedToBoardAndPhone() throws Exception {
        File local = new File(TNTPluginUtils.getTntDir(), "ipAddresses.txt");
        Files.writeString(local.toPath(), "127.0.0.30\n");
        connectToBoard();
        config.findViewById(R.id.tcpAddresses).performClick();
        AlertDialog tcp = dialog("TCP Alert IP Addresses");
        ListView list = tcp.findViewById(R.id.tcp_address_listview);
        // The phone's list shows first, then the board's takes its place.
        waitFor("board list", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2
                && "127.0.0.20".equals(list.getAdapter().getItem(0)));

        tcp.findViewById(R.id.tcpAddBtn).performClick();
        AlertDialog add = dialog("TCP Alert IP Address");
        set(add, R.id.tcpIpAddressET, "127.0.0.300");
        press(add, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Enter a valid TCP IP Address", ShadowToast.getTextOfLatestToast());
        set(add, R.id.tcpIpAddressET, "127.0.0.31");
        press(add, DialogInterface.BUTTON_POSITIVE);
        // The invalid address was refused with a toast; the valid one is appended, which makes
        // three entries.
        assertEquals(3, list.getAdapter().getCount());
        // Remove the board's first address.
        list.getAdapter().getView(0, null, list).findViewById(R.id.remove_tcp_btn).performClick();
        idle();

        press(tcp, DialogInterface.BUTTON_POSITIVE);
        press(dialog("Confirm COMMIT"), DialogInterface.BUTTON_POSITIVE);
        String expected = "127.0.0.21\n127.0.0.31";
        waitFor("board list", () -> state("tcpAddresses").equals(expected));
        assertEquals(expected, Files.readString(local.toPath()).trim());
        assertFalse(tcp.isShowing());
    }

    @Test
    public void factoryDefaultsRestoreTheBoardAndRebootClosesTheConfiguration() throws Exception {
        Path configs = board.getSandbox().resolve("etc/tnt/state/tntConfigs");
        // A changed configuration is written first, so the reset shows as a return to "TNT-1 true
        // true".
        Files.writeString(configs, "Changed false false\n");
        connectToBoard();
        config.findViewById(R.id.factoryDefaultsBtn).performClick();
        press(dialog("Reset Board to Factory Defaults"), DialogInterface.BUTTON_POSITIVE);
        waitFor("factory defaults", () -> state("tntConfigs").equals("TNT-1 true true"));

        config.findViewById(R.id.reboot).performClick();
        press(dialog("Reboot TNT Board"), DialogInterface.BUTTON_POSITIVE);
        // A non-empty reboots state marks the reboot. The configuration dialog is then expected to
        // be closed, because its builder was given that same dialog.
        waitFor("reboot", () -> !state("reboots").isEmpty());
        assertFalse(config.isShowing());
    }
}
