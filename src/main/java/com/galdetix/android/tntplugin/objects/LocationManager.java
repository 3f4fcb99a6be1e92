/*
 * Lazy singleton that polls the map's self-marker position. After init, a Handler runnable fires
 * once after 1000 ms and then every 500 ms. Each run starts a thread that reads the marker and
 * formats latitude and longitude to eight decimals, then passes the stored strings to the single
 * registered callback. Because that read runs asynchronously, the callback receives the values
 * from an earlier completed read, and they may be null on the first tick.
 */
package com.galdetix.android.tntplugin.objects;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;

import com.galdetix.android.maps.MapView;
import com.galdetix.coremap.maps.coords.GeoPoint;

import java.text.DecimalFormat;

public class LocationManager {

    /**
     * Singleton instance
     */
    private static LocationManager instance;
    private Context pluginContext;
    private Resources resources;
    private MapView mapView;
    /**
     * Built with no explicit Looper, so every poll runs on the looper of the thread that
     * constructs the instance.
     */
    private final Handler locationHandler = new Handler();
    private static final String TAG = "LocationManager";
    /**
     * For example, 12.3456 becomes "12.34560000". The decimal separator follows the default
     * locale.
     */
    private DecimalFormat df = new DecimalFormat("0.00000000"); //Always show eight decimal places

    /**
     * Written by the polling thread and read by the runnable; they stay null until the first read
     * finishes.
     */
    String selfLat;
    String selfLon;
    GeoPoint selfPosition;

    IOnLocationUpdated callback;

    private LocationManager() {
        //Do nothing
    }

    /**
     * Creates the instance on the first call and returns the same one after that.
     */
    public static LocationManager getInstance() {
        if (instance == null) {
            instance = new LocationManager();
        }

        return instance;
    }

    /**
     * mapView must be valid before the first tick, one second later, because getLocation
     * dereferences it.
     */
    public void init(Resources resources, Context pluginContext, MapView mapView) {
        this.resources = resources;
        this.pluginContext = pluginContext;
        this.mapView = mapView;
        startLocationRunnable();
    }

    /**
     * Runs on a new thread, so the three fields change only after this method has returned.
     */
    private void getLocation(){
        Thread locationThread = new Thread(new Runnable() {
            @Override
            public void run() {
                selfPosition = mapView.getSelfMarker().getPoint();
                selfLat = df.format(selfPosition.getLatitude());
                selfLon = df.format(selfPosition.getLongitude());
            }
        });

        locationThread.start();
    }

    private final Runnable locationRunnable = new Runnable() {
        @Override
        public void run() {
            getLocation();

            if(callback != null){
                callback.onLocationUpdated(selfLat, selfLon);
            }

            // The runnable reposts itself, and only removeCallbacks in startLocationRunnable
            // cancels pending runs.
            locationHandler.postDelayed(locationRunnable, 500);
        }
    };

    private void startLocationRunnable(){
        // A second init restarts the one poll instead of adding another.
        locationHandler.removeCallbacks(locationRunnable);
        locationHandler.postDelayed(locationRunnable, 1000);
    }

    /**
     * A null argument is ignored, and a new callback replaces the previous one, so only one
     * listener is held.
     */
    public void registerLocationCallback(IOnLocationUpdated callback){
        if(callback != null){
            this.callback = callback;
        }
    }

    /**
     * Clears the registered callback whether or not the argument matches it; a null argument does
     * nothing.
     */
    public void unregisterLocationCallback(IOnLocationUpdated callback){
        if(callback != null){
            this.callback = null;
        }
    }
}
