// Stand-in for the host map application's point placing tool: a marker creator that adds the
// marker to the map's root group and announces it as added.
package com.galdetix.android.user;

import com.galdetix.android.maps.MapEvent;
import com.galdetix.android.maps.MapView;
import com.galdetix.android.maps.Marker;
import com.galdetix.coremap.maps.coords.GeoPoint;

import java.util.UUID;

public class PlacePointTool {

    public static class MarkerCreator {

        private final GeoPoint point;
        private String uid = UUID.randomUUID().toString();
        private String type;
        private String callsign;

        public MarkerCreator(GeoPoint point) {
            this.point = point;
        }

        /**
         * This stub ignores showCotDetails, setArchive and setNeverPersist; the host's tool uses
         * them for showing details after placing and for saving the marker.
         */
        public MarkerCreator showCotDetails(boolean show) {
            return this;
        }

        public MarkerCreator setArchive(boolean archive) {
            return this;
        }

        public MarkerCreator setNeverPersist(boolean neverPersist) {
            return this;
        }

        public MarkerCreator setType(String type) {
            this.type = type;
            return this;
        }

        public MarkerCreator setCallsign(String callsign) {
            this.callsign = callsign;
            return this;
        }

        public MarkerCreator setUid(String uid) {
            this.uid = uid;
            return this;
        }

        public Marker placePoint() {
            Marker marker = new Marker(uid, point);
            marker.setMetaString("type", type);
            marker.setMetaString("callsign", callsign);
            MapView mapView = MapView.getMapView();
            mapView.getRootGroup().addItem(marker);
            mapView.getMapEventDispatcher().dispatch(new MapEvent(MapEvent.ITEM_ADDED, marker, null));
            return marker;
        }
    }
}
