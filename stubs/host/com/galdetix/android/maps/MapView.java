// Stand-in for the host map application's map view: a plain view (no renderer) that holds the
// map items, the map event dispatcher, the self marker and the camera, and runs posted work on
// the main looper in order.
package com.galdetix.android.maps;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.galdetix.coremap.maps.coords.GeoPoint;
import com.galdetix.coremap.maps.coords.GeoPointMetaData;
import com.galdetix.map.MapRenderer3;

public class MapView extends View {

    private static MapView mapView;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final MapEventDispatcher dispatcher = new MapEventDispatcher();
    private final MapGroup rootGroup = new MapGroup();
    private final Marker selfMarker = new Marker("self", new GeoPoint(0, 0));
    private final MapRenderer3 renderer = new MapRenderer3();

    public MapView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(0x9E, 0xB7, 0x8C));
        mapView = this;
    }

    public static MapView getMapView() {
        return mapView;
    }

    /**
     * Unlike View.post, which holds the action until the view is attached, this runs it on the
     * main looper regardless.
     */
    @Override
    public boolean post(Runnable action) {
        return handler.post(action);
    }

    public MapEventDispatcher getMapEventDispatcher() {
        return dispatcher;
    }

    public MapGroup getRootGroup() {
        return rootGroup;
    }

    public MapItem getMapItem(String uid) {
        return rootGroup.deepFindUID(uid);
    }

    public Marker getSelfMarker() {
        return selfMarker;
    }

    public MapRenderer3 getRenderer3() {
        return renderer;
    }

    /**
     * Screen pixel to map point: the view's centre is the camera's centre and one pixel spans
     * the camera's ground sample distance, in metres.
     */
    public GeoPointMetaData inverseWithElevation(float x, float y) {
        GeoPoint centre = renderer.getCenter();
        double metresPerDegree = 111320.0;
        double lat = centre.getLatitude() - (y - getHeight() / 2.0) * renderer.getGsd() / metresPerDegree;
        double lon = centre.getLongitude() + (x - getWidth() / 2.0) * renderer.getGsd()
                / (metresPerDegree * Math.cos(Math.toRadians(centre.getLatitude())));
        return new GeoPointMetaData(new GeoPoint(lat, lon));
    }
}
