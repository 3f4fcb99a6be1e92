// Stand-in for the host map application's map event dispatcher: delivers events to its
// listeners, and saves and restores the listener set (pop with nothing pushed does nothing).
package com.galdetix.android.maps;

import java.util.ArrayDeque;
import java.util.ArrayList;

public class MapEventDispatcher {

    public interface MapEventDispatchListener {
        void onMapEvent(MapEvent event);
    }

    private ArrayList<MapEventDispatchListener> listeners = new ArrayList<>();
    private final ArrayDeque<ArrayList<MapEventDispatchListener>> saved = new ArrayDeque<>();

    public synchronized void addMapEventListener(MapEventDispatchListener listener) {
        listeners.add(listener);
    }

    public synchronized void removeMapEventListener(MapEventDispatchListener listener) {
        listeners.remove(listener);
    }

    public synchronized void pushListeners() {
        saved.push(new ArrayList<>(listeners));
    }

    public synchronized void popListeners() {
        if (!saved.isEmpty()) listeners = saved.pop();
    }

    public synchronized void clearUserInteractionListeners(boolean all) {
        listeners.clear();
    }

    public void dispatch(MapEvent event) {
        ArrayList<MapEventDispatchListener> current;
        synchronized (this) {
            current = new ArrayList<>(listeners);
        }
        for (MapEventDispatchListener listener : current) listener.onMapEvent(event);
    }
}
