// Stand-in for the host map application's map renderer: no drawing, only the camera's centre and
// ground sample distance (metres per pixel).
package com.galdetix.map;

import com.galdetix.coremap.maps.coords.GeoPoint;

public class MapRenderer3 {

    private GeoPoint center = new GeoPoint(0, 0);
    private double gsd = 10;

    public GeoPoint getCenter() {
        return center;
    }

    public double getGsd() {
        return gsd;
    }

    void setCenter(GeoPoint center) {
        this.center = center;
    }

    void setGsd(double gsd) {
        this.gsd = gsd;
    }
}
