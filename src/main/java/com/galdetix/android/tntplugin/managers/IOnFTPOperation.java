/*
 * Declares the callbacks an implementer receives as an SFTP session connects or fails to connect,
 * lists a working directory, uploads or downloads files one by one with per-file progress, and
 * finishes delete, create-directory, rename and move operations. Uploads identify the current file
 * as a File and downloads identify it by name, and both report its index alongside the total file
 * count.
 */
package com.galdetix.android.tntplugin.managers;

import com.galdetix.android.tntplugin.objects.RemoteFTPFile;

import java.io.File;
import java.util.ArrayList;

public interface IOnFTPOperation {
    // events
    public void onSFTPFailedToConnect();

    public void onSFTPConnectionStarted();
    public void onSFTPConnection();
    public void onSFTPDisconnection();

    public void onQueryWorkingDirectoryStarted();
    public void onQueryWorkingDirectoryFinished(ArrayList<RemoteFTPFile> files, String workingDirectory);

    public void onUploadStarted();
    public void onUploadingFile(File currentFile, int currentFileIndex, int numberFiles);
    public void onUploadingFileProgress(int progressPercent);
    public void onUploadingDone();

    public void onDownloadStarted();
    public void onDownloadingFile(String fileName, int currentFileIndex, int numberFiles );
    public void onDownloadingFileProgress(int progressPercent);
    public void onDownloadingDone();

    public void onDeleteDone();
    public void onDirectoryCreated();
    public void onRenameDone();
    public void onMoveDone();

}
