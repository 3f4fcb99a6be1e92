// Stand-in for the host map application's map event.
package com.galdetix.android.maps;

import android.graphics.PointF;

public class MapEvent {

    public static final String ITEM_ADDED = "item_added";
    public static final String ITEM_IMPORTED = "item_imported";
    public static final String ITEM_REFRESH = "item_refresh";
    public static final String ITEM_PERSIST = "item_persist";
    public static final String ITEM_CLICK = "item_click";
    public static final String ITEM_CONFIRMED_CLICK = "item_confirmed_click";
    public static final String ITEM_PRESS = "item_press";
    public static final String MAP_CLICK = "map_click";
    public static final String MAP_CONFIRMED_CLICK = "map_confirmed_click";
    public static final String MAP_PRESS = "map_press";

    private final String type;
    private final MapItem item;
    private final PointF point;

    public MapEvent(String type, MapItem item, PointF point) {
        this.type = type;
        this.item = item;
        this.point = point;
    }

    public String getType() {
        return type;
    }

    public MapItem getItem() {
        return item;
    }

    public PointF getPointF() {
        return point;
    }
}
