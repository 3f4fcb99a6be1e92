/*
 * Toggles the board's LTE setting by commenting or uncommenting the gateway and network lines of
 * /etc/network/interfaces over SSH. Enabling first turns off authoritative DHCP through
 * RunChangeAuthDHCPTask and flags in SSHUtils that DHCP needs a restart, then writes both lines
 * uncommented. Disabling writes the same lines behind a hash. The two edits run one after another
 * in separate sessions on one connection, and each is drained before the next starts. The boolean
 * passed to onChangeLTEFinished is the LTE state left after the attempt.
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

public class RunChangeLTEModeTask {

    private static final String TAG = "RunChangeLTEMode";

    /**
     * Same escaping as in RunChangeAuthDHCPTask: backslashes are doubled first, then newlines get
     * a continuing backslash and single quotes are escaped for the shell-quoted sed text.
     */
    private static String quoteSedText(String value) {
        return String.valueOf(value).replace("\\", "\\\\")
                .replace("\n", "\\\n").replace("'", "'\\''");
    }

    public void runChangeLTEMode(boolean value, String gatewayAddress,
                                 final String boardIpAddress,
                                 ISSHListener sshListener,
                                 TNTConfs currentTNTConfs,
                                 SharedPreferences tntPreferences,
                                 SSHResponseParser responseParser,
                                 final SSHUtils sshUtil,
                                 String username,
                                 String password) {

        new SSHConfigChecker(tntPreferences, currentTNTConfs, responseParser, sshListener);
        sshListener.onChangeLTEStarted();
        Connection connection = null;
        BufferedReader resultStream = null;
        try {
            Log.d(TAG, "starting connection with: " + boardIpAddress);
            // The SSH host is boardIpAddress, not gatewayAddress. If the port constant fails to
            // parse, the outer catch ends the call.
            connection = new Connection(boardIpAddress, Integer.parseInt(TNTPluginConstants.TNT_SFTP_PORT));
            Log.d(TAG, "Connection object created");
            connection.connect();
            connection.authenticateWithPassword(username, password);
            Session session;
            if (value) {
                // Enabling LTE turns off the authoritative DHCP server first
                if (currentTNTConfs.getAuthoritativeDHCP().equals("Enabled")) {
                    // The flag is set before the disable runs. The disable opens its own
                    // connection to the same host and logs its own errors, so a failed disable
                    // does not stop the interface edits below. When it succeeds, it also updates
                    // TNTConfs and the stored preference.
                    sshUtil.setNeedToRestartDHCP(true);
                    new RunChangeAuthDHCPTask().runChangeAuthDHCP("Disabled", boardIpAddress,
                            sshListener, tntPreferences, currentTNTConfs, responseParser,
                            username, password);
                }
                String tempCommand;
                try {
                    session = connection.openSession();
                    InputStream stdout = new StreamGobbler(session.getStdout());
                    resultStream = new BufferedReader(new InputStreamReader(stdout));
                    // The address /gateway / matches both the commented and the uncommented line,
                    // so c\ replaces it in either state, and the eight spaces restore the
                    // indentation.
                    tempCommand = "sudo sed -i '/gateway /c\\        gateway "
                            + quoteSedText(currentTNTConfs.getGateway()) + "' /etc/network/interfaces";
                    Log.d(TAG, "sending command: " + tempCommand);
                    session.execCommand(tempCommand);
                    // Reading the output to its end waits for the command to finish.
                    SSHUtils.getOutPut(resultStream);
                    session.close();
                } catch (IOException e) {
                    Log.e(TAG, "Error setting the gateway: " + e);
                    // Reporting false leaves the listener treating LTE as off. An edit already
                    // applied on the board before the failure stays in place.
                    sshListener.onChangeLTEFinished(false);
                    return;
                }

                try {
                    session = connection.openSession();
                    InputStream stdout = new StreamGobbler(session.getStdout());
                    resultStream = new BufferedReader(new InputStreamReader(stdout));
                    tempCommand = "sudo sed -i '/network /c\\        network "
                            + quoteSedText(currentTNTConfs.getNetwork()) + "' /etc/network/interfaces";
                    Log.d(TAG, "sending command: " + tempCommand);
                    session.execCommand(tempCommand);
                    SSHUtils.getOutPut(resultStream);
                    session.close();
                } catch (IOException e) {
                    Log.e(TAG, "Error setting the gateway: " + e);
                    sshListener.onChangeLTEFinished(false);
                    return;
                }
                sshListener.onChangeLTEFinished(true);
            } else {
                String tempCommand;
                try {
                    session = connection.openSession();
                    InputStream stdout = new StreamGobbler(session.getStdout());
                    resultStream = new BufferedReader(new InputStreamReader(stdout));
                    // A hash plus seven spaces keeps the keyword in the same column as the
                    // eight-space enabled form.
                    tempCommand = "sudo sed -i '/gateway /c\\#       gateway "
                            + quoteSedText(currentTNTConfs.getGateway()) + "' /etc/network/interfaces";
                    Log.d(TAG, "sending command: " + tempCommand);
                    session.execCommand(tempCommand);
                    SSHUtils.getOutPut(resultStream);
                    session.close();
                } catch (IOException e) {
                    Log.e(TAG, "Error setting the gateway: " + e);
                    // A failed disable reports true, meaning LTE is still treated as on.
                    sshListener.onChangeLTEFinished(true);
                    return;
                }

                try {
                    session = connection.openSession();
                    InputStream stdout = new StreamGobbler(session.getStdout());
                    resultStream = new BufferedReader(new InputStreamReader(stdout));
                    tempCommand = "sudo sed -i '/network /c\\#       network "
                            + quoteSedText(currentTNTConfs.getNetwork()) + "' /etc/network/interfaces";
                    Log.d(TAG, "sending command: " + tempCommand);
                    session.execCommand(tempCommand);
                    SSHUtils.getOutPut(resultStream);
                    session.close();
                } catch (IOException e) {
                    Log.e(TAG, "Error setting the gateway: " + e);
                    sshListener.onChangeLTEFinished(true);
                    return;
                }
                // Both lines are now commented out, so LTE is reported as off.
                sshListener.onChangeLTEFinished(false);
            }
        } catch (Exception e) {
            // Connect and authentication errors end here, as does a null DHCP state, and no
            // Finished callback follows the Started one.
            Log.e(TAG, "Exception change LTEmode: " + e);
        } finally {
            // Runs on every path, including the early returns from the inner catches.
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
