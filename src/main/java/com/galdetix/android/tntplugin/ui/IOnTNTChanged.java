/*
 * Fired when the TNTs dialog reports a change, and before the setup screen opens.
 */
package com.galdetix.android.tntplugin.ui;

public interface IOnTNTChanged {
    void onTNTChanged();

    void onConfigMenu();
}
