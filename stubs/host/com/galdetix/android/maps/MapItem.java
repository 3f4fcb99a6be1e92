// Stand-in for the host map application's map item: a uid, a title, metadata, and the group
// that holds it.
package com.galdetix.android.maps;

import android.os.Bundle;

import java.util.HashMap;

public class MapItem {

    private final String uid;
    private final HashMap<String, Object> meta = new HashMap<>();
    private String title;
    MapGroup group;

    public MapItem(String uid) {
        this.uid = uid;
    }

    public String getUID() {
        return uid;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setMetaString(String key, String value) {
        meta.put(key, value);
    }

    public String getMetaString(String key, String fallback) {
        Object value = meta.get(key);
        return value instanceof String ? (String) value : fallback;
    }

    public void setMetaBoolean(String key, boolean value) {
        meta.put(key, value);
    }

    public boolean getMetaBoolean(String key, boolean fallback) {
        Object value = meta.get(key);
        return value instanceof Boolean ? (Boolean) value : fallback;
    }

    /**
     * Extras and source are dropped in this stub; the host's refresh event carries them.
     */
    public void refresh(MapEventDispatcher dispatcher, Bundle extras, Class<?> source) {
        dispatcher.dispatch(new MapEvent(MapEvent.ITEM_REFRESH, this, null));
    }

    public void removeFromGroup() {
        if (group != null) group.removeItem(this);
    }
}
