/*
 * Reports check-state changes in remote files; ChildFragment implements it.
 */
package com.galdetix.android.tntplugin.ui;

public interface IOnRemoteFileBrowserAction {
    void onFileCheckChanged();
}
