/*
 * Callback receiving a latitude and longitude, passed as strings.
 */
package com.galdetix.android.tntplugin.objects;

public interface IOnLocationUpdated {
    public void onLocationUpdated(String lat, String lon);
}
