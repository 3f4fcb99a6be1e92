/*
 * Turns the raw text that remote shell commands print into plain values by stripping keywords,
 * newlines, tabs, spaces and '#' marks, and by splitting where fields sit at fixed positions. A
 * '#' anywhere in a response is read as the setting being disabled. The network and gateway
 * parsers write their values and enabled flags into the TNTConfs object given to the constructor.
 * parseGetSubnetResponse reads that object's netmask back, so the netmask must be set on it before
 * subnet output is parsed.
 */
package com.galdetix.android.tntplugin.utils.ssh;

import android.content.SharedPreferences;
import android.util.Log;

import com.galdetix.android.tntplugin.objects.TNTConfs;
import com.galdetix.android.tntplugin.utils.TNTPluginUtils;

import java.util.ArrayList;

public class SSHResponseParser {

    private static final String TAG = "SSHResponseParser";
    /**
     * Receives the network and gateway values and their enabled flags from the parsers below, and
     * supplies the netmask that parseGetSubnetResponse strips.
     */
    private TNTConfs currentTNTConfs;
    private SharedPreferences sharedPreferences;

    public SSHResponseParser(SharedPreferences sharedPreferences, TNTConfs currentTNTConfs){
        this.sharedPreferences = sharedPreferences;
        this.currentTNTConfs = currentTNTConfs;
    }

    public String parseCheckConnectionResponse(String response){
        Log.d(TAG, "response: " + response);

        String check = response.replace("\n", "");

        return check;
    }

    public String parseGetAuthDHCPResponse(String response){
        String auth = "Enabled";
        // A '#' at any position gives Disabled, and a response without one, including an empty
        // one, gives Enabled.
        if(response.contains("#")){
            auth = "Disabled";
        } else {
            auth = "Enabled";
        }
        return auth;
    }

    public String parseGetAuthRangeResponse(String response){
        String range = "Enabled";
        if(response.contains("#")){
            range = "Disabled";
        } else {
            range = "Enabled";
        }
        return range;
    }

    public String parseGetNetmaskInInterfacesResponse(String response){
        String netmaskString = response;

        netmaskString = netmaskString.replace("\n", "");
        netmaskString = netmaskString.replace("netmask", "");
        netmaskString = netmaskString.replace(" ", "");
        netmaskString = netmaskString.replace("\t", "");

        return netmaskString;
    }

    public String parseGetNetmaskInDHCPDResponse(String response){
        String[] netmaskInfo = response.split(" ");
        String netmask = netmaskInfo[3];

        return netmask;
    }

    public String parseGetAddressResponse(String response){
        Log.d(TAG, "address response: " + response);

        String address = response;

        address = address.replace("\n", "");
        address = address.replace("\t", "");
        address = address.replace("address", "");
        address = address.replace(" ", "");

        return address;
    }

    public String parseGetNetworkResponse(String response){
        Log.d(TAG, "network response: " + response);

        String network;

        // The flag is taken before the '#' characters are removed below, which would otherwise
        // hide it.
        if(response.contains("#")){
            currentTNTConfs.setNetworkEnabled(false);
        } else {
            currentTNTConfs.setNetworkEnabled(true);
        }

        network = response;

        network = network.replace("#", "");
        network = network.replace("\n", "");
        network = network.replace("\t", "");
        network = network.replace(" ", "");
        network = network.replace("network", "");

        currentTNTConfs.setNetwork(network);

        return network;
    }

    public String parseGetSubnetResponse(String response){
        Log.d(TAG, "subnet response: " + response);

        String subnet = response;

        subnet = subnet.replace("\n", "");
        subnet = subnet.replace("subnet ", "");
        subnet = subnet.replace(" netmask " + currentTNTConfs.getNetmask() + " {", "");

        return subnet;
    }

    public String parseGetRangeResponse(String response){
        Log.d(TAG, "range response: " + response);

        String range = response;

        range = range.replace("#", "");
        range = range.replace("\n", "");
        // Expects exactly two spaces of indentation. Any other indentation leaves spaces, so the
        // split below yields empty tokens at the front.
        range = range.replace("  range ", "");
        range = range.replace(";", "");

        String[] ranges = range.split(" ");

        String lowRange = ranges[0];
        String highRange = ranges[1];

        String[] lowRangeOctets = lowRange.split("\\.");
        String[] highRangeOctets = highRange.split("\\.");

        String rangeString = "mismatch";

        if(!lowRangeOctets[0].equals(highRangeOctets[0]) || !lowRangeOctets[1].equals(highRangeOctets[1]) || !lowRangeOctets[2].equals(highRangeOctets[2])){
            rangeString = "mismatch";
        } else {
            rangeString = lowRangeOctets[0] + "." + lowRangeOctets[1] + "." + lowRangeOctets[2];
        }

        return rangeString;
    }

    public String parseGetRoutersResponse(String response){
        Log.d(TAG, "router response: " + response);

        String router = response;

        router = router.replace("\n", "");
        // Like the range parser, this assumes the line starts with exactly two spaces.
        router = router.replace("  option routers ", "");
        router = router.replace(";", "");


        return router;
    }

    public String parseGetBroadcastResponse(String response){
        Log.d(TAG, "broadcast response: " + response);

        String broadcast = response;

        broadcast = broadcast.replace("\n", "");
        broadcast = broadcast.replace("  option broadcast-address ", "");
        broadcast = broadcast.replace(";", "");


        return broadcast;
    }

    public boolean parseGetGateway(String response){
        boolean gatewayBool = true;
        String enabled;
        String gateway = response;

        // The enabled flag is read before the '#' is stripped from the value below.
        if(gateway.contains("#")){
            enabled = "false";
            currentTNTConfs.setGatewayEnabled(false);
        } else {
            enabled = "true";
            currentTNTConfs.setGatewayEnabled(true);
        }

        gateway = gateway.replace("\n", "");
        gateway = gateway.replace("#", "");
        gateway = gateway.replace("\t", "");
        gateway = gateway.replace(" ", "");
        gateway = gateway.replace("gateway", "");

        currentTNTConfs.setGateway(gateway);

        // The result repeats the flag just stored on currentTNTConfs, so it is true exactly when
        // the response had no '#'.
        if(currentTNTConfs.isGatewayEnabled() == true){
            gatewayBool = true;
        } else {
            gatewayBool = false;
        }
        return gatewayBool;
    }

    public ArrayList<String> parseTCPIpAddresses(String response){
        Log.d(TAG, "TCP IP Addresses: " + response);

        // Each output line is kept, in order, only if TNTPluginUtils.isValidIpAddress accepts it.
        // Other lines are dropped, and an empty response gives an empty list.
        String[] ipAddressArray = response.split("\n");

        ArrayList<String> ipAddresses = new ArrayList<String>();

        for(String ip: ipAddressArray){
            if(TNTPluginUtils.isValidIpAddress(ip)){
                ipAddresses.add(ip);
            }
        }
        return ipAddresses;
    }
}
