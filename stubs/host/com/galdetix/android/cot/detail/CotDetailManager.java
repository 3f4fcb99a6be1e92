// Stand-in for the host map application's CoT detail manager: keeps detail handlers by detail
// name and runs them when a marker is read from, or written to, a CoT event.
package com.galdetix.android.cot.detail;

import com.galdetix.android.cot.MarkerDetailHandler;
import com.galdetix.android.maps.Marker;
import com.galdetix.coremap.cot.event.CotDetail;
import com.galdetix.coremap.cot.event.CotEvent;

import java.util.LinkedHashMap;
import java.util.Map;

public class CotDetailManager {

    private static final CotDetailManager instance = new CotDetailManager();

    private final Map<String, MarkerDetailHandler> handlers = new LinkedHashMap<>();

    public static CotDetailManager getInstance() {
        return instance;
    }

    public synchronized void registerHandler(String detailName, MarkerDetailHandler handler) {
        handlers.put(detailName, handler);
    }

    public synchronized void unregisterHandler(MarkerDetailHandler handler) {
        handlers.values().remove(handler);
    }

    /** Incoming event: each child of its detail goes to the handler kept under its name. */
    public synchronized void toMarkerMetadata(Marker marker, CotEvent event) {
        for (CotDetail child : event.getDetail().getChildren()) {
            MarkerDetailHandler handler = handlers.get(child.getElementName());
            if (handler != null) handler.toMarkerMetadata(marker, event, child);
        }
    }

    /** Outgoing event: every handler may add its element to the detail. */
    public synchronized void toCotDetail(Marker marker, CotDetail detail) {
        for (MarkerDetailHandler handler : handlers.values()) handler.toCotDetail(marker, detail);
    }
}
