/*
 * Keeps one shared list of TCP IP address strings for the plugin, filled from shared preferences
 * through TNTPluginUtils.getTCPIpAddresses. Both init and update run the same pull. The getter
 * returns whatever list the last callback assigned, or the empty list created with the instance if
 * no callback has run yet.
 */
package com.galdetix.android.tntplugin.network;

import android.content.SharedPreferences;

import com.galdetix.android.tntplugin.objects.ITCPListCallback;
import com.galdetix.android.tntplugin.utils.TNTPluginUtils;

import java.util.ArrayList;

/**
 * Keeps the list of TCP IP addresses, read from the shared preferences,
 * for the rest of the plugin.
 */
public class TCPIPAddressManager {

    private static final String TAG = "TCPIPAddressManager";

    private static TCPIPAddressManager instance;

    private ArrayList<String> tcpIpAddresses = new ArrayList<>();

    private TCPIPAddressManager(){
    }

    public static TCPIPAddressManager getInstance(){
        // The instance is created on the first call, and every later call returns that same
        // object.
        if(instance == null){
            instance = new TCPIPAddressManager();
        }

        return instance;
    }

    public void init(SharedPreferences prefs){
        // Grab the current TCP IP Addresses
        pullCurrentIPAddresses(prefs);
    }

    public ArrayList<String> getTcpIpAddresses() {
        // The live list object is returned, not a copy; a later callback assigns a new list
        // instead of changing this one.
        return tcpIpAddresses;
    }

    public void update(SharedPreferences prefs){
        pullCurrentIPAddresses(prefs);
    }

    private void pullCurrentIPAddresses(SharedPreferences prefs){
        TNTPluginUtils.getTCPIpAddresses(new ITCPListCallback() {
            @Override
            public void onTCPAddressesFound(ArrayList<String> ipAddresses) {
                // The callback's list replaces the old reference as a whole.
                tcpIpAddresses = ipAddresses;
            }
        }, prefs);
    }
}
