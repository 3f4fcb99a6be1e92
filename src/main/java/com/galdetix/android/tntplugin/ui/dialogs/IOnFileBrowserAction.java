/*
 * Callback invoked with the File of a clicked file browser entry.
 */
package com.galdetix.android.tntplugin.ui.dialogs;

import java.io.File;

public interface IOnFileBrowserAction {
    void onFileClicked(File directory);
}
