/*
 * Moves a remote device to a new IP address over SSH, using sudo sed on one password-authenticated
 * connection with one session per edit. The new address and the netmask already stored in TNTConfs
 * are both checked as dotted quads. They are then split into octets, from which TNTPluginUtils
 * derives the network, subnet and broadcast addresses. Six edits run in order: the address and
 * network lines of /etc/network/interfaces, then the subnet, range, routers and broadcast lines of
 * /etc/dhcp/dhcpd.conf. TNTConfs takes the new address only after all six return, and the
 * ISSHListener hears of start, finish or a connection issue.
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

public class RunChangeNetworkIpAddressTask {
    private static final String TAG = "RunChangeNetworkIpAddr";
    private static final int SSH_PORT = 62628;


    /**
     * This method runs the ssh command to change the IP address in the network block of the
     * /etc/network/interfaces file and update other parts of the config accordingly.
     */
    public void runChangeNetworkIpAddress(
            final String networkIpAddress,
            final String sshIP,
            final ISSHListener changeNetworkIpAddressListener,
            TNTConfs tntConfs,
            SSHResponseParser sshResponseParser,
            final String uid,
            final String pwd) {

        // Started is always reported. Finished is reported only if every command ran; a connect,
        // login, validation or I/O failure is reported as a connection issue.
        changeNetworkIpAddressListener.onChangeNetworkIpAddressStarted();

        // Kept outside the try so the finally block can release the connection and reader even
        // when connect or login throws.
        Connection conn = null;
        BufferedReader stdOut = null;

        try {
            Log.d(TAG, "starting connection with: " + sshIP);
            conn = new Connection(sshIP, SSH_PORT);
            Log.d(TAG, "Connection object created");
            conn.connect();
            conn.authenticateWithPassword(uid, pwd);

            try {
                // A failed check throws IllegalArgumentException, which the inner IOException
                // catch lets through to the outer one; nothing on the device has been edited yet
                // at this point.
                requireDottedQuad(networkIpAddress);
                // The netmask is the one already stored in TNTConfs; this task changes only the
                // address, and every derived value below pairs the new address with that stored
                // mask.
                requireDottedQuad(tntConfs.getNetmask());

                //replace the address field in /etc/network/interfaces with new ip address
                String[] newNetworkIpAddressSegments = networkIpAddress.split("\\.");
                // Validation above guarantees four octet strings in each array, which the fixed
                // indexes 0 to 2 used for the DHCP range rely on.
                String[] netMaskSegments = tntConfs.getNetmask().split("\\.");
                Session session = conn.openSession();
                InputStream tmpInput = new StreamGobbler(session.getStdout());
                stdOut = new BufferedReader(new InputStreamReader(tmpInput));
                String command = new StringBuilder()
                        .append("sudo sed -i '/address/c\\        address ")
                        .append(networkIpAddress)
                        .append("' /etc/network/interfaces")
                        .toString();

                Log.d(TAG, "sending command: " + command);
                session.execCommand(command);
                // Reading the output to its end waits for the command to finish.
                SSHUtils.getOutPut(stdOut);
                session.close();

                //replace the network field in /etc/network/interfaces with new network address if automatic network
                //configuration is enabled
                String networkAddress = TNTPluginUtils.getNetworkAddress(newNetworkIpAddressSegments, netMaskSegments);
                session = conn.openSession();
                tmpInput = new StreamGobbler(session.getStdout());
                stdOut = new BufferedReader(new InputStreamReader(tmpInput));
                // Matching network plus a space finds the line in both its live and #-commented
                // forms, so the enabled setting can flip it in either direction on later runs.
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

                //change the subnet address in the form in /etc/dhcp/dhcpd.conf
                String subnetAddress = TNTPluginUtils.getSubnetAddress(newNetworkIpAddressSegments, netMaskSegments);
                session = conn.openSession();
                tmpInput = new StreamGobbler(session.getStdout());
                stdOut = new BufferedReader(new InputStreamReader(tmpInput));
                command = new StringBuilder()
                        .append("sudo sed -i '/subnet/c\\")
                        .append("subnet ")
                        .append(subnetAddress)
                        .append(" netmask ")
                        .append(tntConfs.getNetmask())
                        .append(" {' ")
                        .append("/etc/dhcp/dhcpd.conf")
                        .toString();

                Log.d(TAG, "sending command: " + command);
                session.execCommand(command);
                SSHUtils.getOutPut(stdOut);
                session.close();

                //set the IP address range in /etc/dhcp/dhcpd.conf, commented out unless authoritative dhcp is enabled
                StringBuilder ipRangeBuilder = new StringBuilder()
                        .append(newNetworkIpAddressSegments[0])
                        .append(".")
                        .append(newNetworkIpAddressSegments[1])
                        .append(".")
                        .append(newNetworkIpAddressSegments[2]);
                String lowRangeIpAddress = ipRangeBuilder.toString() + ".50";
                String highRangeIpAddress = ipRangeBuilder.toString() + ".75";
                session = conn.openSession();
                tmpInput = new StreamGobbler(session.getStdout());
                stdOut = new BufferedReader(new InputStreamReader(tmpInput));
                // Only the exact string Enabled writes a live range; any other value writes it as
                // #range. A null setting throws NullPointerException, which reaches the outer
                // catch as a connection issue.
                if (tntConfs.getAuthoritativeDHCP().equals("Enabled")) {
                    command = new StringBuilder()
                            .append("sudo sed -i '/range/c\\")
                            .append("  range ")
                            .append(lowRangeIpAddress)
                            .append(" ")
                            .append(highRangeIpAddress)
                            .append(";' ")
                            .append("/etc/dhcp/dhcpd.conf")
                            .toString();
                } else {
                    // The /range/ pattern also matches the #range form, so a later run can restore
                    // a live range line.
                    command = new StringBuilder()
                            .append("sudo sed -i '/range/c\\")
                            .append("  #range ")
                            .append(lowRangeIpAddress)
                            .append(" ")
                            .append(highRangeIpAddress)
                            .append(";' ")
                            .append("/etc/dhcp/dhcpd.conf")
                            .toString();
                }

                Log.d(TAG, "sending command: " + command);
                session.execCommand(command);
                SSHUtils.getOutPut(stdOut);
                session.close();

                //change the router address in /etc/dhcp/dhcpd.conf
                session = conn.openSession();
                tmpInput = new StreamGobbler(session.getStdout());
                stdOut = new BufferedReader(new InputStreamReader(tmpInput));
                // The device's own new address is written as the router option handed to DHCP
                // clients.
                command = new StringBuilder()
                        .append("sudo sed -i '/option routers/c\\")
                        .append("  option routers ")
                        .append(networkIpAddress)
                        .append(";' ")
                        .append("/etc/dhcp/dhcpd.conf")
                        .toString();

                Log.d(TAG, "sending command: " + command);
                session.execCommand(command);
                SSHUtils.getOutPut(stdOut);
                session.close();

                //change the broadcast address in /etc/dhcp/dhcpd.conf
                String broadcastAddress = TNTPluginUtils.getBroadcastAddress(newNetworkIpAddressSegments, netMaskSegments);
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

                // If any edit throws first, earlier edits remain on the device while TNTConfs
                // keeps the previous address.
                tntConfs.setNetworkIpAddress(networkIpAddress);

                changeNetworkIpAddressListener.onChangeNetworkIpAddressFinished(networkIpAddress);
            } catch (IOException e) {
                Log.e(TAG, "Error setting the time: " + e);
                changeNetworkIpAddressListener.onConnectionIssue();
            }

        } catch (Exception e) {
            // Catches connect and login failures, invalid addresses and runtime errors such as a
            // null setting, all reported through the same listener callback.
            Log.e(TAG, "Exception change motion alerts: " + e);
            changeNetworkIpAddressListener.onConnectionIssue();
        } finally {
            if (conn != null)
                conn.close();
            // Only the reader from the last session opened is closed here, because each edit
            // reassigns stdOut.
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
     * Throws IllegalArgumentException unless the value is four dot-separated parts, each one to
     * three ASCII digits and at most 255; null is rejected.
     */
    private static void requireDottedQuad(String value) {
        // The -1 limit keeps trailing empty strings, so 10.0.0.1. splits into five parts and fails
        // the count check.
        String[] parts = value == null ? new String[0] : value.split("\\.", -1);
        if (parts.length != 4)
            throw new IllegalArgumentException("Invalid address: " + value);
        for (String part : parts) {
            // The three-character cap and the digit-only loop together make Integer.parseInt below
            // unable to throw or overflow; signs such as -1 or +1 are rejected by the loop.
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
