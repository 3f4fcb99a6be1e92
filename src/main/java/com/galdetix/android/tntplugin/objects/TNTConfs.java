/*
 * Plain holder for a device network configuration: DHCP, netmask, IP address, gateway and network
 * strings, two string arrays, a location mode, and gateway and network flags. The setters store
 * values as given with no validation or parsing. The arrays are stored and returned by reference.
 */
package com.galdetix.android.tntplugin.objects;

public class TNTConfs {

    private static final String TAG = "TNTConfs";

    /**
     * Strings stay null until their setter is called.
     */
    private String authoritativeDHCP;
    private String netmask;
    private String networkIpAddress;
    private String gateway;
    private String network;
    /**
     * The same array reference goes in and comes out, so a caller editing a returned array changes
     * this object's state.
     */
    private String[] networkType;
    private String[] publishState;
    private String locationMode;
    /**
     * Both flags read false until they are set explicitly.
     */
    private boolean gatewayEnabled = false;
    private boolean networkEnabled = false;

    public String getAuthoritativeDHCP() {
        return authoritativeDHCP;
    }

    public void setAuthoritativeDHCP(String authoritativeDHCP) {
        this.authoritativeDHCP = authoritativeDHCP;
    }

    public String getNetmask() {
        return netmask;
    }

    public void setNetmask(String netmask) {
        this.netmask = netmask;
    }

    public String getNetworkIpAddress() {
        return networkIpAddress;
    }

    public void setNetworkIpAddress(String networkIpAddress) {
        this.networkIpAddress = networkIpAddress;
    }

    public String getGateway() {
        return gateway;
    }

    public void setGateway(String gateway) {
        this.gateway = gateway;
    }

    public String getNetwork() {
        return network;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public String[] getNetworkType() {
        return networkType;
    }

    public void setNetworkType(String[] networkType) {
        this.networkType = networkType;
    }

    public String[] getPublishState() {
        return publishState;
    }

    public void setPublishState(String[] publishState) {
        this.publishState = publishState;
    }

    public String getLocationMode(){
        return locationMode;
    }

    public void setLocationMode(String locationMode){
        this.locationMode = locationMode;
    }

    public boolean isGatewayEnabled() {
        return gatewayEnabled;
    }

    public void setGatewayEnabled(boolean gatewayEnabled) {
        this.gatewayEnabled = gatewayEnabled;
    }

    public boolean isNetworkEnabled() {
        return networkEnabled;
    }

    public void setNetworkEnabled(boolean networkEnabled) {
        this.networkEnabled = networkEnabled;
    }
}
