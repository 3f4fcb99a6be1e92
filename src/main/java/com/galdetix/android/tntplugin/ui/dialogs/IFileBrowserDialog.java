/*
 * Callback through which a file browser reports single or multiple file and directory selections.
 */
package com.galdetix.android.tntplugin.ui.dialogs;

import java.io.File;
import java.util.ArrayList;

public interface IFileBrowserDialog {
    void fileSelected(File file);

    void filesSelected(ArrayList<File> file);

    void directory(File file);

    void directoriesSelected(ArrayList<File> file);
}
