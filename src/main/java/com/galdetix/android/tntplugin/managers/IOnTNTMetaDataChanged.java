/*
 * Per-TNT callbacks that TNTManager fires with the uid on add, on update and on each stale check.
 */
package com.galdetix.android.tntplugin.managers;

public interface IOnTNTMetaDataChanged {
    void onTNTAdded(String tntUID);
    void onTNTUpdated(String tntUID);
    void onTNTStaled(String tntUID);
}
