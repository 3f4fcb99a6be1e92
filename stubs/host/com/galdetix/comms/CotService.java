// Stand-in for the host map application's CoT service: adds a CoT input to the host.
package com.galdetix.comms;

import android.content.Context;
import android.os.Bundle;

public class CotService {

    public CotService(Context context) {
    }

    public void addInput(String connectString, Bundle data) {
        CommsMapComponent.getInstance().addInput(connectString, data);
    }
}
