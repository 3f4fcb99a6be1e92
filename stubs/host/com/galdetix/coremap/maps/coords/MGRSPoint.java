// Stand-in for the host map application's MGRS point: hands the conversions on to mil.nga:mgrs.
package com.galdetix.coremap.maps.coords;

import mil.nga.mgrs.MGRS;

import java.text.ParseException;

public class MGRSPoint {

    private final MGRS mgrs;

    private MGRSPoint(MGRS mgrs) {
        this.mgrs = mgrs;
    }

    public MGRSPoint(double latitude, double longitude) {
        this(MGRS.from(longitude, latitude));
    }

    /** Decodes zone and band, 100 km square, and five-digit easting and northing. */
    public static MGRSPoint decode(String zoneAndBand, String square, String easting,
                                   String northing, Ellipsoid ellipsoid, MGRSPoint result) {
        try {
            return new MGRSPoint(MGRS.parse(zoneAndBand + square + easting + northing));
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public UTMPoint toUTMPoint(UTMPoint result) {
        return new UTMPoint(mgrs.toUTM());
    }

    /** The compact form at one metre: zone and band, square, easting, northing (15 characters). */
    @Override
    public String toString() {
        return mgrs.coordinate();
    }
}
