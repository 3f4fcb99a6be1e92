/*
 * Reads a remote host's DHCP server and network interface settings through sudo grep commands on
 * an SSH Connection that is already connected. Each check uses SSHResponseParser to turn the raw
 * grep output into values and compares them. It then reports either a value or "mismatched" to the
 * ISSHListener and records it in the shared TNTConfs. The DHCP and netmask checks also save their
 * result to SharedPreferences. Every grep runs in a freshly opened session that is closed before
 * the next one opens, and no method here closes the Connection itself. checkLTEMode takes the
 * network-enabled flag and the authoritative DHCP value from that shared TNTConfs instead of
 * querying the host.
 */
package com.galdetix.android.tntplugin.utils.ssh;

import android.content.SharedPreferences;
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

public class SSHConfigChecker {

    private static final String TAG = "SSHConfigChecker";

    /**
     * Holds the DHCP and netmask results under the keys tnt_authoritative_dhcp and tnt_netmask;
     * they are written with the synchronous commit().
     */
    private SharedPreferences sharedPreferences;

    /**
     * Receives every check result; checkLTEMode also uses it to signal onConnectionIssue.
     */
    private ISSHListener listener;

    /**
     * Configuration object that the checks write into and checkLTEMode reads from; it is the
     * caller's instance, so the caller sees every change.
     */
    private TNTConfs currentTNTConfs;

    /**
     * Turns each raw grep output into the value that a check compares.
     */
    private SSHResponseParser responseParser;

    public SSHConfigChecker(SharedPreferences sharedPreferences, TNTConfs currentTntConfs, SSHResponseParser parser, ISSHListener listener){

        this.sharedPreferences = sharedPreferences;

        this.currentTNTConfs = currentTntConfs;

        this.responseParser = parser;

        this.listener = listener;
    }

    /***
     * Makes sure that:
     * 1) In /etc/dhcp/dhcpd.conf, the "authoritative" statement and the "range" statement are read.
     * 2) Whether it's enabled or not must be same in both above statements, otherwise it is reported as "mismatched"
     */
    public void checkAuthDHCP(Connection conn) throws IOException {
        Session session = conn.openSession();
        InputStream stdout = new StreamGobbler(session.getStdout());
        BufferedReader out = new BufferedReader(new InputStreamReader(stdout));
        session.close();
        // Each grep gets its own session because a ch.ethz.ssh2 Session can start only one
        // command; the same close-and-reopen step comes before every command in this class.
        session = conn.openSession();
        stdout = new StreamGobbler(session.getStdout());
        out = new BufferedReader(new InputStreamReader(stdout));

        String tempCommand = "sudo grep \"authoritative;\" /etc/dhcp/dhcpd.conf";

        Log.d(TAG, "sending command: " + tempCommand);

        session.execCommand(tempCommand);

        // The parser reduces the output for the authoritative statement to a status string, which
        // is then compared with the one taken from the range line.
        String authLine1 = responseParser.parseGetAuthDHCPResponse(SSHUtils.getOutPut(out));

        session.close();
        session = conn.openSession();
        stdout = new StreamGobbler(session.getStdout());
        out = new BufferedReader(new InputStreamReader(stdout));

        tempCommand = "sudo grep \"range\" /etc/dhcp/dhcpd.conf";

        Log.d(TAG, "sending command: " + tempCommand);

        session.execCommand(tempCommand);

        String rangeLine1 = responseParser.parseGetAuthRangeResponse(SSHUtils.getOutPut(out));

        session.close();

        // The comparison is exact string equality, so both lines must parse to the same text, for
        // example both Enabled, for the value to be kept; any difference puts "mismatched" into
        // the listener, TNTConfs and preferences alike.
        if (authLine1.equals(rangeLine1)){//these must be equal
            listener.onGetAuthoritativeDHCPValue(authLine1);
            currentTNTConfs.setAuthoritativeDHCP(authLine1);
            sharedPreferences.edit().putString("tnt_authoritative_dhcp", authLine1).commit();
        } else {//they aren't equal so we'll display "mismatched"
            listener.onGetAuthoritativeDHCPValue("mismatched");
            currentTNTConfs.setAuthoritativeDHCP("mismatched");
            sharedPreferences.edit().putString("tnt_authoritative_dhcp", "mismatched").commit();
        }
    }

    /***
     * Makes sure that:
     * 1) netmask goes through both the dhcpd.conf file and the interfaces file
     *
     */
    public void checkNetmask(Connection conn) throws IOException {
        Session session = conn.openSession();
        InputStream stdout = new StreamGobbler(session.getStdout());
        BufferedReader out = new BufferedReader(new InputStreamReader(stdout));
        session.close();
        session = conn.openSession();
        stdout = new StreamGobbler(session.getStdout());
        out = new BufferedReader(new InputStreamReader(stdout));

        String tempCommand = "sudo grep \"netmask\" /etc/network/interfaces";

        Log.d(TAG, "sending command: " + tempCommand);

        session.execCommand(tempCommand);

        String netmaskInterfaces = responseParser.parseGetNetmaskInInterfacesResponse(SSHUtils.getOutPut(out));

        session.close();
        session = conn.openSession();
        stdout = new StreamGobbler(session.getStdout());
        out = new BufferedReader(new InputStreamReader(stdout));

        tempCommand = "sudo grep \"netmask\" /etc/dhcp/dhcpd.conf";

        Log.d(TAG, "sending command: " + tempCommand);

        session.execCommand(tempCommand);

        String netmaskDHCPD = responseParser.parseGetNetmaskInDHCPDResponse(SSHUtils.getOutPut(out));

        session.close();

        Log.d(TAG, "Netmask interfaces: " + netmaskInterfaces + " Netmask DHCP: " + netmaskDHCPD);

        // This is an exact text comparison, so two masks that are equal but written differently
        // still count as mismatched.
        if (netmaskInterfaces.equals(netmaskDHCPD)){//these must be equal
            listener.onGetNetmaskValue(netmaskInterfaces);
            currentTNTConfs.setNetmask(netmaskInterfaces);
            sharedPreferences.edit().putString("tnt_netmask", netmaskInterfaces).commit();
        } else {//these aren't equal
            listener.onGetNetmaskValue("mismatched");
            currentTNTConfs.setNetmask("mismatched");
            sharedPreferences.edit().putString("tnt_netmask", "mismatched").commit();
        }
    }

    /***
     * Reads the address from the interfaces file and makes sure that:
     * 1) network and subnet are valid and correct
     * 2) range is valid and correct
     * 3) routers is valid and correct
     * 4) broadcast in the dhcpd.conf file is valid and correct
     *
     * We then store the address, or "mismatched" if any of the checks fails
     */
    public void checkIpAddress(Connection conn) throws IOException {
        //0
        Session session = conn.openSession();
        InputStream stdout = new StreamGobbler(session.getStdout());
        BufferedReader out = new BufferedReader(new InputStreamReader(stdout));
        session.close();
        session = conn.openSession();
        stdout = new StreamGobbler(session.getStdout());
        out = new BufferedReader(new InputStreamReader(stdout));

        String tempCommand = "sudo grep \"address\" /etc/network/interfaces";

        Log.d(TAG, "sending command: " + tempCommand);

        session.execCommand(tempCommand);

        String addressFromInterfaces = responseParser.parseGetAddressResponse(SSHUtils.getOutPut(out));

        session.close();
        session = conn.openSession();
        stdout = new StreamGobbler(session.getStdout());
        out = new BufferedReader(new InputStreamReader(stdout));

        //1
        tempCommand = "sudo grep \"network \" /etc/network/interfaces";

        // The pattern "network " includes a trailing space, so only lines where network is
        // followed by a space match.
        Log.d(TAG, "sending command: " + tempCommand);

        session.execCommand(tempCommand);

        String networkFromInterfaces = responseParser.parseGetNetworkResponse(SSHUtils.getOutPut(out));

        session.close();
        session = conn.openSession();
        stdout = new StreamGobbler(session.getStdout());
        out = new BufferedReader(new InputStreamReader(stdout));

        //2
        tempCommand = "sudo grep \"subnet\" /etc/dhcp/dhcpd.conf";

        Log.d(TAG, "sending command: " + tempCommand);

        session.execCommand(tempCommand);

        String subnetFromDHCP = responseParser.parseGetSubnetResponse(SSHUtils.getOutPut(out));

        session.close();
        session = conn.openSession();
        stdout = new StreamGobbler(session.getStdout());
        out = new BufferedReader(new InputStreamReader(stdout));

        //3
        tempCommand = "sudo grep \"range\" /etc/dhcp/dhcpd.conf";

        Log.d(TAG, "sending command: " + tempCommand);

        session.execCommand(tempCommand);

        String rangeFromDHCP = responseParser.parseGetRangeResponse(SSHUtils.getOutPut(out));

        session.close();
        session = conn.openSession();
        stdout = new StreamGobbler(session.getStdout());
        out = new BufferedReader(new InputStreamReader(stdout));

        //4
        tempCommand = "sudo grep \"routers\" /etc/dhcp/dhcpd.conf";

        Log.d(TAG, "sending command: " + tempCommand);

        session.execCommand(tempCommand);

        String routersFromDHCP = responseParser.parseGetRoutersResponse(SSHUtils.getOutPut(out));

        session.close();
        session = conn.openSession();
        stdout = new StreamGobbler(session.getStdout());
        out = new BufferedReader(new InputStreamReader(stdout));

        //5
        tempCommand = "sudo grep \"broadcast\" /etc/dhcp/dhcpd.conf";

        Log.d(TAG, "sending command: " + tempCommand);

        session.execCommand(tempCommand);

        String broadcastFromDHCP = responseParser.parseGetBroadcastResponse(SSHUtils.getOutPut(out));

        session.close();
        session = conn.openSession();
        stdout = new StreamGobbler(session.getStdout());
        out = new BufferedReader(new InputStreamReader(stdout));

        //6
        tempCommand = "sudo grep \"netmask\" /etc/network/interfaces";

        Log.d(TAG, "sending command: " + tempCommand);

        session.execCommand(tempCommand);

        // The netmask is grepped again here, so this method does not depend on checkNetmask having
        // run.
        String netmaskFromInterfaces = responseParser.parseGetNetmaskInInterfacesResponse(SSHUtils.getOutPut(out));

        session.close();


        Log.d(TAG, "debug: " + addressFromInterfaces);
        Log.d(TAG, "range: " + rangeFromDHCP);
        Log.d(TAG, "netmask: " + netmaskFromInterfaces);

        String[] addressOctets = addressFromInterfaces.split("\\.");
        String[] rangeOctets = rangeFromDHCP.split("\\.");
        String[] netmaskOctets = netmaskFromInterfaces.split("\\.");

        // The expected network, subnet and broadcast values are all computed from the interface
        // address and netmask octets, then compared as text with what the files contain.
        String goodNetwork = TNTPluginUtils.getNetworkAddress(addressOctets, netmaskOctets);

        Log.d(TAG, "Network: " + networkFromInterfaces + " Valid Network: " + goodNetwork);

        //1 - network check
        boolean networkValid = networkFromInterfaces.equals(goodNetwork);

        String goodSubnet = TNTPluginUtils.getSubnetAddress(addressOctets, netmaskOctets);

        //2 - subnet check
        boolean subnetValid = subnetFromDHCP.equals(goodSubnet);

        //3 - range check
        boolean rangeValid = rangeOctets[0].equals(addressOctets[0])
                && rangeOctets[1].equals((addressOctets[1]))
                && rangeOctets[2].equals((addressOctets[2]));

        //4 - routers check
        boolean routersValid = routersFromDHCP.equals(addressFromInterfaces);

        String goodBroadCast = TNTPluginUtils.getBroadcastAddress(addressOctets, netmaskOctets);

        //5 - broacast check
        boolean boradcastValid = broadcastFromDHCP.equals(goodBroadCast);

        Log.d(TAG, "Values: " + networkValid + ", " + subnetValid + ", " + rangeValid + ", " + routersValid + ", " + boradcastValid);

        // All five checks must pass for the interface address to be kept; otherwise "mismatched"
        // is stored. Unlike the other checks, this result goes only to TNTConfs and the listener,
        // not to SharedPreferences.
        if (networkValid && subnetValid && rangeValid && routersValid && boradcastValid){
            currentTNTConfs.setNetworkIpAddress(addressFromInterfaces);
        } else {
            currentTNTConfs.setNetworkIpAddress("mismatched");
        }

        listener.onGetNetworkIpValue(currentTNTConfs.getNetworkIpAddress());
    }

    /***
     * Reports LTE mode as on only if the gateway line is enabled and the network is enabled
     */
    public void checkLTEMode(Connection conn) throws IOException {
        // This first openSession is outside the try, so a failure here reaches the caller as an
        // IOException; failures inside the try become onConnectionIssue instead.
        Session session = conn.openSession();
        InputStream stdout = new StreamGobbler(session.getStdout());
        BufferedReader out = new BufferedReader(new InputStreamReader(stdout));
        try {
            session.close();
            session = conn.openSession();
            stdout = new StreamGobbler(session.getStdout());
            out = new BufferedReader(new InputStreamReader(stdout));

            String tempCommand = "sudo grep \"gateway\" /etc/network/interfaces";

            Log.d(TAG, "sending command: " + tempCommand);

            session.execCommand(tempCommand);

            boolean isGatewayEnabled = responseParser.parseGetGateway(SSHUtils.getOutPut(out));

            session.close();

            // These values come from the shared TNTConfs rather than from the host, so they
            // reflect whatever earlier checks or callers stored there.
            boolean isNetworkEnabled = currentTNTConfs.isNetworkEnabled();
            boolean isAuthDHCPEnabled = currentTNTConfs.getAuthoritativeDHCP().equals("Enabled");

            Log.d(TAG, "LTE values: " + "Gateway " + isGatewayEnabled + ", Network " + isNetworkEnabled + ", Auth " + isAuthDHCPEnabled);

            if (isGatewayEnabled && isNetworkEnabled) {
                listener.onGetLTEValue(true);
            } else {
                listener.onGetLTEValue(false);
            }
        } catch (IOException e){
            Log.d(TAG, "Error checking lte mode: " + e);
            listener.onConnectionIssue();
        }
    }

}
