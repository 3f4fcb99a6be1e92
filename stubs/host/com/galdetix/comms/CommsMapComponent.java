// Stand-in for the host map application's communications component: the CoT inputs it holds.
package com.galdetix.comms;

import android.os.Bundle;

import java.util.LinkedHashMap;
import java.util.Map;

public class CommsMapComponent {

    private static final CommsMapComponent instance = new CommsMapComponent();

    private final Map<String, Bundle> inputs = new LinkedHashMap<>();

    public static CommsMapComponent getInstance() {
        return instance;
    }

    synchronized void addInput(String connectString, Bundle data) {
        inputs.put(connectString, data);
    }

    public synchronized void removeInput(String connectString) {
        inputs.remove(connectString);
    }
}
