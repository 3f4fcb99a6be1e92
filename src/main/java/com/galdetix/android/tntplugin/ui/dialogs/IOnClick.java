/*
 * Callback pair for a dialog's confirm and cancel outcomes.
 */
package com.galdetix.android.tntplugin.ui.dialogs;

public interface IOnClick {
    void onConfirm();

    void onCancel();
}
