/*
 * Callback reporting a file together with its new checked state.
 */
package com.galdetix.android.tntplugin.ui.dialogs;

import java.io.File;

public interface IOnFileChecked {
    void onFileChecked(File file, boolean checked);
}
