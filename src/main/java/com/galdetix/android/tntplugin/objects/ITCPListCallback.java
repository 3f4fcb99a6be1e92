/*
 * Callback that receives a list of TCP address strings in one call.
 */
package com.galdetix.android.tntplugin.objects;

import java.util.ArrayList;

public interface ITCPListCallback {
    public void onTCPAddressesFound(ArrayList<String> tcp);
}
