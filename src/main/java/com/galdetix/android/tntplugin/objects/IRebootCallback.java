/*
 * Single-method callback, onRebooting, with no arguments and no result.
 */
package com.galdetix.android.tntplugin.objects;

public interface IRebootCallback {
    public void onRebooting();
}
