/*
 * Single no-argument callback that TNTManager fires after its TNT list gains or loses an entry.
 */
package com.galdetix.android.tntplugin.managers;

public interface IOnFeedDataSetChanged {
    void onFeedDataSetChanged();
}
