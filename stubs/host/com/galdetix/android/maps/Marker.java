// Stand-in for the host map application's point marker.
package com.galdetix.android.maps;

import android.os.Bundle;

import com.galdetix.coremap.maps.assets.Icon;
import com.galdetix.coremap.maps.coords.GeoPoint;

public class Marker extends MapItem {

    private GeoPoint point;
    private Icon icon;

    public Marker(String uid, GeoPoint point) {
        super(uid);
        this.point = point;
    }

    public GeoPoint getPoint() {
        return point;
    }

    public void setPoint(GeoPoint point) {
        this.point = point;
    }

    public Icon getIcon() {
        return icon;
    }

    public void setIcon(Icon icon) {
        this.icon = icon;
    }

    /**
     * Extras and source are dropped here; the host's persist event carries them.
     */
    public void persist(MapEventDispatcher dispatcher, Bundle extras, Class<?> source) {
        dispatcher.dispatch(new MapEvent(MapEvent.ITEM_PERSIST, this, null));
    }
}
