// Stand-in for the host map application's map group (the root group of the map's items).
package com.galdetix.android.maps;

import java.util.concurrent.CopyOnWriteArrayList;

public class MapGroup {

    private final CopyOnWriteArrayList<MapItem> items = new CopyOnWriteArrayList<>();

    public void addItem(MapItem item) {
        item.group = this;
        items.add(item);
    }

    public void removeItem(MapItem item) {
        items.remove(item);
        item.group = null;
    }

    public MapItem deepFindUID(String uid) {
        for (MapItem item : items) {
            if (item.getUID().equals(uid)) return item;
        }
        return null;
    }
}
