// Stand-in for the host map application's map component with drop-downs: keeps the receivers it
// registers with the host broadcaster and lets them go when it is destroyed.
package com.galdetix.android.dropdown;

import android.content.Context;
import android.content.Intent;

import com.galdetix.android.ipc.AtakBroadcast;
import com.galdetix.android.maps.MapView;

import java.util.ArrayList;

public abstract class DropDownMapComponent {

    private final ArrayList<DropDownReceiver> receivers = new ArrayList<>();

    public void onCreate(Context context, Intent intent, MapView view) {
    }

    public void registerDropDownReceiver(DropDownReceiver receiver,
                                         AtakBroadcast.DocumentedIntentFilter filter) {
        receivers.add(receiver);
        AtakBroadcast.getInstance().registerReceiver(receiver, filter);
    }

    public void onDestroy(Context context, MapView view) {
        onDestroyImpl(context, view);
    }

    protected void onDestroyImpl(Context context, MapView view) {
        for (DropDownReceiver receiver : receivers) {
            AtakBroadcast.getInstance().unregisterReceiver(receiver);
            receiver.dispose();
        }
        receivers.clear();
    }
}
