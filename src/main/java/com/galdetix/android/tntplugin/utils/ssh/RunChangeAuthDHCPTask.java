/*
 * Toggles authoritative DHCP in the board's dhcpd configuration over SSH, using two sed edits on
 * one password-authenticated connection, and then records the new value locally. The first edit
 * comments or uncomments the authoritative line. The second rewrites the range line from the first
 * three octets of the stored network address. Each edit runs in its own session, and its output is
 * drained before the next session opens, so the edits happen in order. Listener callbacks bracket
 * the work.
 */
package com.galdetix.android.tntplugin.utils.ssh;

import android.content.SharedPreferences;
import android.util.Log;

import ch.ethz.ssh2.Connection;
import ch.ethz.ssh2.Session;
import ch.ethz.ssh2.StreamGobbler;

import com.galdetix.android.tntplugin.objects.TNTConfs;
import com.galdetix.android.tntplugin.objects.TNTPluginConstants;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class RunChangeAuthDHCPTask {
    private static final String TAG = "RunChangeAuthDHCPTask";

    /**
     * Makes a value fit inside the single-quoted replacement text of a sed c command. Backslashes
     * are doubled first so that the backslashes added afterwards are not doubled again. Newlines
     * get a continuing backslash, and each single quote closes, escapes and reopens the shell
     * quote. A null value becomes the text "null".
     */
    private static String quoteSedText(String value) {
        return String.valueOf(value).replace("\\", "\\\\")
                .replace("\n", "\\\n").replace("'", "'\\''");
    }

    /**
     * gatewayAddress is the SSH host, on port 62628. Any value other than "Enabled" means disable.
     * The stored config and preference change only after both commands have run. On any exception
     * neither is updated and the Finished callback is not fired.
     */
    public void runChangeAuthDHCP(String value, String gatewayAddress,
                                  ISSHListener sshListener, SharedPreferences tntPreferences,
                                  TNTConfs currentTNTConfs, SSHResponseParser responseParser,
                                  String username, String password) {
        sshListener.onChangeAuthoritativeDHCPStarted();
        Connection connection = null;
        BufferedReader resultStream = null;
        try {
            Log.d(TAG, "starting connection with: " + gatewayAddress);
            connection = new Connection(gatewayAddress, Integer.parseInt(TNTPluginConstants.TNT_SFTP_PORT));
            Log.d(TAG, "Connection object created");
            connection.connect();
            connection.authenticateWithPassword(username, password);
            Session session;
            try {
                session = connection.openSession();
                InputStream stdout = new StreamGobbler(session.getStdout());
                resultStream = new BufferedReader(new InputStreamReader(stdout));
                String tempCommand;
                // The address /authoritative;/ also matches the commented form, so either
                // replacement works whatever state the file is in, and c\ replaces each matching
                // line as a whole.
                if (value.equals("Enabled")) {
                    tempCommand = "sudo sed -i '/authoritative;/c\\" +
                            "authoritative;' /etc/dhcp/dhcpd.conf";
                } else {
                    tempCommand = "sudo sed -i '/authoritative;/c\\" +
                            "#authoritative;' /etc/dhcp/dhcpd.conf";
                }
                Log.d(TAG, "sending command: " + tempCommand);
                session.execCommand(tempCommand);
                // Reading the output to its end waits for the command to finish.
                SSHUtils.getOutPut(resultStream);
                session.close();
                // The DHCP range is .50 to .75 in the board's /24 network
                String[] newIPAddressSplit = currentTNTConfs.getNetworkIpAddress().split("\\.");
                StringBuilder newIPAddressBuilder = new StringBuilder();
                newIPAddressBuilder.append(newIPAddressSplit[0]).append(".")
                        .append(newIPAddressSplit[1]).append(".").append(newIPAddressSplit[2]);
                String newRangeOne = newIPAddressBuilder.toString() + ".50";
                String newRangeTwo = newIPAddressBuilder.toString() + ".75";
                session = connection.openSession();
                stdout = new StreamGobbler(session.getStdout());
                resultStream = new BufferedReader(new InputStreamReader(stdout));
                if (value.equals("Enabled")) {
                    // Every line containing range is replaced with a two-space indented range
                    // line. The disabled form keeps the same addresses behind a hash, so enabling
                    // again restores them.
                    tempCommand = "sudo sed -i '/range/c\\  range " + quoteSedText(newRangeOne) +
                            " " + quoteSedText(newRangeTwo) + ";'" + " /etc/dhcp/dhcpd.conf";
                } else {
                    tempCommand = "sudo sed -i '/range/c\\  #range " + quoteSedText(newRangeOne) +
                            " " + quoteSedText(newRangeTwo) + ";'" + " /etc/dhcp/dhcpd.conf";
                }
                Log.d(TAG, "sending command: " + tempCommand);
                session.execCommand(tempCommand);
                SSHUtils.getOutPut(resultStream);
                session.close();
                currentTNTConfs.setAuthoritativeDHCP(value);
                // commit writes the preference synchronously on this thread, so it is stored
                // before the listener hears of the change.
                tntPreferences.edit().putString("tnt_authoritative_dhcp", value).commit();
                sshListener.onChangeAuthoritativeDHCPFinished(value);
            } catch (IOException e) {
                Log.e(TAG, "Error setting the time: " + e);
            }
        } catch (Exception e) {
            // Catches the failures that are not IOExceptions, such as a port constant that does
            // not parse as an int or a malformed stored address.
            Log.e(TAG, "Exception change authDHCP: " + e);
        } finally {
            // Runs on every path. The connection is closed before the reader of the last session
            // that was opened.
            if (connection != null) {
                connection.close();
            }
            if (resultStream != null) {
                try {
                    resultStream.close();
                } catch (IOException e2) {
                    Log.e(TAG, "Exception while trying to close the connection");
                }
            }
        }
    }
}
