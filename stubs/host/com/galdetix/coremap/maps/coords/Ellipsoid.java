// Stand-in for the host map application's reference ellipsoids; conversions use WGS 84.
package com.galdetix.coremap.maps.coords;

public class Ellipsoid {

    public static final Ellipsoid WGS_84 = new Ellipsoid();

    private Ellipsoid() {
    }
}
