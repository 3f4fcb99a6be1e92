/*
 * Callback pair, each receiving one string: onStart at the beginning and onComplete at the end.
 */
package com.galdetix.android.tntplugin.ui.dialogs;

public interface IQuery {
    void onStart(String download);

    void onComplete(String tntName);
}
