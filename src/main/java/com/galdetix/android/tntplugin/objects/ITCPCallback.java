/*
 * Callback that receives one IP address string through onAddAddress.
 */
package com.galdetix.android.tntplugin.objects;

public interface ITCPCallback {
    public void onAddAddress(final String ipAddress);
}
