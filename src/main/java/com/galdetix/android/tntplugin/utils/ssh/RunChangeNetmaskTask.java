/*
 * Changes the netmask of a remote device over SSH by rewriting lines of /etc/network/interfaces
 * and /etc/dhcp/dhcpd.conf with sudo sed. It uses one password-authenticated connection and opens
 * a new session for each of the four edits. The new netmask is checked as a dotted quad first,
 * then combined with the address held in TNTConfs to get the DHCP subnet and broadcast address.
 * Progress goes to the ISSHListener, and TNTConfs takes the new netmask only after every edit
 * returns.
 */
package com.galdetix.android.tntplugin.utils.ssh;

import android.util.Log;

import ch.ethz.ssh2.Connection;
import ch.ethz.ssh2.Session;
import ch.ethz.ssh2.StreamGobbler;

import com.galdetix.android.tntplugin.objects.TNTConfs;
import com.galdetix.android.tntplugin.utils.TNTPluginUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class RunChangeNetmaskTask {

    private static final String TAG = "RunChangeNetmaskTask";
    private static final int SSH_PORT = 62628;

    /**
     * Blocks the calling thread through connect, login and each command's output until all edits
     * finish or one fails; uid and pwd are the SSH login for sshIP.
     */
    public void runChangeNetmask(
            final String netmask,
            final String sshIP,
            final ISSHListener changeNetmaskListener,
            TNTConfs tntConfs,
            SSHResponseParser sshResponseParser,
            final String uid,
            final String pwd) {

        // Started is always reported, but finished only at the end of the inner try; a failed
        // connect, login, validation or command is reported as a connection issue.
        changeNetmaskListener.onChangeNetmaskStarted();

        // Declared outside the try so the finally block can close whatever was opened, even when
        // connect or login throws.
        Connection conn = null;
        BufferedReader stdOut = null;

        try {
            Log.d(TAG, "starting connection with: " + sshIP);
            conn = new Connection(sshIP, SSH_PORT);
            Log.d(TAG, "Connection object created");
            conn.connect();
            conn.authenticateWithPassword(uid, pwd);

            try {
                // Checked before any session opens, so a bad netmask changes no file; the
                // IllegalArgumentException reaches the outer catch.
                requireDottedQuad(netmask);

                //change the netmask value in /etc/network/interfaces
                Session session = conn.openSession();
                InputStream tmpInput = new StreamGobbler(session.getStdout());
                stdOut = new BufferedReader(new InputStreamReader(tmpInput));
                String command = "sudo sed -i '/netmask/c\\        netmask " + netmask + "' /etc/network/interfaces";
                Log.d(TAG, "sending command: " + command);
                session.execCommand(command);
                // Reading the output to its end waits for the command to finish.
                SSHUtils.getOutPut(stdOut);
                session.close();

                //get subnet address from current network ip address and new netmask
                String[] ipAddressSegments = tntConfs.getNetworkIpAddress().split("\\.");
                String[] netMaskSegments = netmask.split("\\.");

                //set the subnet that should appear in /etc/dhcp/dhcpd.conf. In the form x.x.x.x
                String dhcpSubnet = TNTPluginUtils.getSubnetAddress(ipAddressSegments, netMaskSegments);

                //change the subnet address and netmask in the form in /etc/dhcp/dhcpd.conf
                session = conn.openSession();
                tmpInput = new StreamGobbler(session.getStdout());
                stdOut = new BufferedReader(new InputStreamReader(tmpInput));
                // Any dhcpd.conf line containing netmask is replaced by a full declaration, subnet
                // <dhcpSubnet> netmask <netmask> {, so the block's opening brace has to be written
                // back as part of the text.
                command = new StringBuilder()
                        .append("sudo sed -i '/netmask/c\\")
                        .append("subnet ")
                        .append(dhcpSubnet)
                        .append(" netmask ")
                        .append(netmask)
                        .append(" {' ")
                        .append("/etc/dhcp/dhcpd.conf")
                        .toString();
                Log.d(TAG, "sending command: " + command);
                session.execCommand(command);
                SSHUtils.getOutPut(stdOut);
                session.close();

                //get broadcast address
                String broadcastAddress = TNTPluginUtils.getBroadcastAddress(ipAddressSegments, netMaskSegments);

                //change the broadcast address in /etc/dhcp/dhcpd.conf
                session = conn.openSession();
                tmpInput = new StreamGobbler(session.getStdout());
                stdOut = new BufferedReader(new InputStreamReader(tmpInput));
                command = new StringBuilder()
                        .append("sudo sed -i '/broadcast-address/c\\")
                        .append("  option broadcast-address ")
                        .append(broadcastAddress)
                        .append(";' ")
                        .append("/etc/dhcp/dhcpd.conf")
                        .toString();

                Log.d(TAG, "sending command: " + command);
                session.execCommand(command);
                SSHUtils.getOutPut(stdOut);
                session.close();

                //uncomment the network block in /etc/network/interface if automatic network configuration is enabled
                String networkAddress = dhcpSubnet;
                session = conn.openSession();
                tmpInput = new StreamGobbler(session.getStdout());
                stdOut = new BufferedReader(new InputStreamReader(tmpInput));
                // The pattern is network followed by a space, which matches the line whether it is
                // live or commented out with #, so repeated runs can switch it either way.
                if (tntConfs.isNetworkEnabled()) {
                    command = new StringBuilder()
                            .append("sudo sed -i '/network /c\\        network ")
                            .append(networkAddress)
                            .append("' /etc/network/interfaces")
                            .toString();
                } else {
                    command = new StringBuilder()
                            .append("sudo sed -i '/network /c\\")
                            .append("#       network ")
                            .append(networkAddress)
                            .append("' /etc/network/interfaces")
                            .toString();
                }
                Log.d(TAG, "sending command: " + command);
                session.execCommand(command);
                SSHUtils.getOutPut(stdOut);
                session.close();

                // If an edit throws before this point, the files already edited stay changed on
                // the device while TNTConfs keeps the old netmask.
                tntConfs.setNetmask(netmask);

                changeNetmaskListener.onChangeNetmaskFinished(netmask);
            } catch (IOException e) {
                Log.e(TAG, "Error setting the time: " + e);
                changeNetmaskListener.onConnectionIssue();
            }

        } catch (Exception e) {
            // Reached by connect and login failures, by the IllegalArgumentException from
            // requireDottedQuad and by any runtime error in the edits; all of these are reported
            // as a connection issue.
            Log.e(TAG, "Exception change netmask: " + e);
            changeNetmaskListener.onConnectionIssue();
        } finally {
            if (conn != null)
                conn.close();

            // Each step reassigns stdOut, so only the reader from the last session opened is
            // closed here.
            if (stdOut != null) {
                try {
                    stdOut.close();
                } catch (IOException ioe) {
                    Log.e(TAG, "Exception while trying to close the connection");
                }
            }
        }
    }

    /**
     * Accepts exactly four dot-separated parts, each one to three ASCII digits with a value from 0
     * to 255; any other input, including null, throws IllegalArgumentException.
     */
    private static void requireDottedQuad(String value) {
        // The -1 limit keeps trailing empty parts, so 1.2.3.4. gives five parts and is rejected
        // instead of being trimmed to four; null gives zero parts.
        String[] parts = value == null ? new String[0] : value.split("\\.", -1);
        if (parts.length != 4)
            throw new IllegalArgumentException("Invalid address: " + value);
        for (String part : parts) {
            // Capping a part at three characters and allowing only digits means Integer.parseInt
            // can neither overflow nor throw; leading zeros such as 010 pass.
            if (part.isEmpty() || part.length() > 3)
                throw new IllegalArgumentException("Invalid address: " + value);
            for (int i = 0; i < part.length(); i++) {
                char c = part.charAt(i);
                if (c < '0' || c > '9')
                    throw new IllegalArgumentException("Invalid address: " + value);
            }
            if (Integer.parseInt(part) > 255)
                throw new IllegalArgumentException("Invalid address: " + value);
        }
    }
}
