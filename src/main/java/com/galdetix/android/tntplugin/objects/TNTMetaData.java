/*
 * Mutable record of one TNT report: identity, type, time strings, point coordinates and error
 * values, callsign, IP address, two received times, and stale and hand-jam flags. The first
 * constructor builds a manual entry from a name and IP with a fresh random UID. The second takes
 * every parsed field and stamps receivedTime with the local clock. updateValues copies another
 * instance's fields into this one, clears the stale flag and restamps both times, so an existing
 * object can stay the tracked entry for its device. The stale flag is set only through setStale.
 */
package com.galdetix.android.tntplugin.objects;

import android.util.Log;

import java.util.UUID;

public class TNTMetaData {

    /**
     * Fields a constructor does not set keep "Unknown"; the hand-jam constructor leaves type,
     * times and point values at it.
     */
    private String tntUID = "Unknown";
    private String tntType = "Unknown";
    private String tntTime = "Unknown";
    private String tntStart = "Unknown";
    private String tntStale = "Unknown";
    private String pointLat = "Unknown";
    private String pointLon = "Unknown";
    private String pointHae = "Unknown";
    private String pointCe = "Unknown";
    private String pointLe = "Unknown";
    private String callsign = "Unknown";
    private String ipAddress = "Unknown";
    /**
     * Holds the value a constructor was given until updateValues overwrites it with the local
     * receipt time.
     */
    private long TNTReceivedTime = 0;
    /**
     * Stays 0 for hand-jam entries until updateValues or setReceivedTime runs.
     */
    private long receivedTime;
    private boolean isStale = false;
    private boolean isHandJam = false;

    private static final String TAG = "TNTMetaData";

    /**
     * The UID is a random UUID followed by "-tnt", so each manual entry is distinct; the name
     * becomes the callsign.
     */
    public TNTMetaData(String tntName, String ipAddress, long TNTReceivedTime){
        this.isHandJam = true;
        this.isStale = false;
        this.tntUID = UUID.randomUUID().toString() + "-tnt";
        this.callsign = tntName;
        this.ipAddress = ipAddress;
        this.TNTReceivedTime = TNTReceivedTime;
    }

    /**
     * A null ipAddress keeps "Unknown", while any other null argument is stored as is.
     */
    public TNTMetaData(String tntUID, String tntType, String tntTime, String tntStart, String tntStale, String pointLat, String pointLon, String pointHae, String pointCe, String pointLe, String callsign, String ipAddress, long TNTReceivedTime){
        this.tntUID = tntUID;
        this.tntType = tntType;
        this.tntTime = tntTime;
        this.tntStart = tntStart;
        this.tntStale = tntStale;
        this.pointLat = pointLat;
        this.pointLon = pointLon;
        this.pointHae = pointHae;
        this.pointCe = pointCe;
        this.pointLe = pointLe;
        this.callsign = callsign;
        this.TNTReceivedTime = TNTReceivedTime;

        if(ipAddress != null) {
            this.ipAddress = ipAddress;
        }
        receivedTime = System.currentTimeMillis();
    }

    /**
     * The UID is copied too, so this entry's identity can change. isHandJam is left untouched, and
     * ipAddress is copied without the constructor's null check.
     */
    public void updateValues(TNTMetaData newValues){
        receivedTime = System.currentTimeMillis();
        if(isStale) {
            Log.d(TAG, "Recieved Update, No Longer Stale");
            isStale = false;
        }

        this.tntUID = newValues.getTntUID();
        this.tntType = newValues.getTntType();
        this.tntTime = newValues.getTntTime();
        this.tntStart = newValues.getTntStart();
        this.tntStale = newValues.getTntStale();
        this.pointLat = newValues.getPointLat();
        this.pointLon = newValues.getPointLon();
        this.pointHae = newValues.getPointHae();
        this.pointCe = newValues.getPointCe();
        this.pointLe = newValues.getPointLe();
        this.callsign = newValues.getCallsign();
        this.ipAddress = newValues.getIpAddress();
        // The local receipt time replaces the value in newValues; if newValues carried 5000, this
        // takes the current millis instead.
        this.TNTReceivedTime = receivedTime;
    }

    public String getTntUID() {
        return tntUID;
    }

    public void setTntUID(String tntUID) {
        this.tntUID = tntUID;
    }

    public String getTntType() {
        return tntType;
    }

    public void setTntType(String tntType) {
        this.tntType = tntType;
    }

    public String getTntTime() {
        return tntTime;
    }

    public void setTntTime(String tntTime) {
        this.tntTime = tntTime;
    }

    public String getTntStart() {
        return tntStart;
    }

    public void setTntStart(String tntStart) {
        this.tntStart = tntStart;
    }

    public String getTntStale() {
        return tntStale;
    }

    public void setTntStale(String tntStale) {
        this.tntStale = tntStale;
    }

    public String getPointLat() {
        return pointLat;
    }

    public void setPointLat(String pointLat) {
        this.pointLat = pointLat;
    }

    public String getPointLon() {
        return pointLon;
    }

    public void setPointLon(String pointLon) {
        this.pointLon = pointLon;
    }

    public String getPointHae() {
        return pointHae;
    }

    public void setPointHae(String pointHae) {
        this.pointHae = pointHae;
    }

    public String getPointCe() {
        return pointCe;
    }

    public void setPointCe(String pointCe) {
        this.pointCe = pointCe;
    }

    public String getPointLe() {
        return pointLe;
    }

    public void setPointLe(String pointLe) {
        this.pointLe = pointLe;
    }

    public long getReceivedTime(){
        return receivedTime;
    }

    public void setReceivedTime(long receivedTime){
        this.receivedTime = receivedTime;
    }

    public boolean isStale() {
        return isStale;
    }

    public void setStale(boolean stale) {
        isStale = stale;
    }

    public boolean isHandJam(){
        return isHandJam;
    }

    public void setHandJam(boolean handJam){
        this.isHandJam = handJam;
    }

    public String getCallsign() {
        return callsign;
    }

    public void setCallsign(String callsign) {
        this.callsign = callsign;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public long getTNTReceivedTime() { return TNTReceivedTime; }
}
