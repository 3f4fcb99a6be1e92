// Stand-in for the host map application's in-process broadcaster: an intent goes, on the main
// looper, to every registered receiver whose filter matches it.
package com.galdetix.android.ipc;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.galdetix.android.maps.MapView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class AtakBroadcast {

    public static class DocumentedIntentFilter extends IntentFilter {
    }

    private static final AtakBroadcast instance = new AtakBroadcast();

    private final Map<BroadcastReceiver, IntentFilter> receivers = new LinkedHashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static AtakBroadcast getInstance() {
        return instance;
    }

    public synchronized void registerReceiver(BroadcastReceiver receiver, DocumentedIntentFilter filter) {
        receivers.put(receiver, filter);
    }

    public synchronized void unregisterReceiver(BroadcastReceiver receiver) {
        receivers.remove(receiver);
    }

    public void sendBroadcast(final Intent intent) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ArrayList<BroadcastReceiver> matching = new ArrayList<>();
                synchronized (AtakBroadcast.this) {
                    for (Map.Entry<BroadcastReceiver, IntentFilter> e : receivers.entrySet()) {
                        // Only the action is checked; Android's own delivery also matches an
                        // IntentFilter's categories and data.
                        if (e.getValue().matchAction(intent.getAction())) matching.add(e.getKey());
                    }
                }
                for (BroadcastReceiver receiver : matching) {
                    receiver.onReceive(MapView.getMapView().getContext(), intent);
                }
            }
        });
    }
}
