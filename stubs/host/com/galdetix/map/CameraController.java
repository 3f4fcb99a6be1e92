// Stand-in for the host map application's camera control: moves the map's centre and zoom.
package com.galdetix.map;

import com.galdetix.coremap.maps.coords.GeoPoint;

public class CameraController {

    public static class Programmatic {

        public static void panTo(MapRenderer3 renderer, GeoPoint point, boolean animate) {
            renderer.setCenter(point);
        }

        public static void zoomTo(MapRenderer3 renderer, double gsd, boolean animate) {
            renderer.setGsd(gsd);
        }
    }
}
