// Stand-in for the host map application's point with metadata, as the map view's inverse gives it.
package com.galdetix.coremap.maps.coords;

public class GeoPointMetaData {

    private final GeoPoint point;

    public GeoPointMetaData(GeoPoint point) {
        this.point = point;
    }

    public GeoPoint get() {
        return point;
    }
}
