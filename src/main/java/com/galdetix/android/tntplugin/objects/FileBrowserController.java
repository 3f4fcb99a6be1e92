/*
 * Backs a file picker: it holds a current directory, starting at external storage, lists that
 * directory into the adapter on background threads, and keeps a list of checked entries that are
 * matched by absolute path. The constructor registers this object with the adapter as both check
 * listener and controller, so the adapter's check events arrive at onFileChecked. initialize,
 * fileSelected and back each start a new thread and wrap the listing between callback onStart and
 * onComplete, both given the directory path. Navigating with fileSelected or back clears the
 * selection. The fields current and selectedFiles are written on those threads and read by the
 * adapter's calls.
 */
package com.galdetix.android.tntplugin.objects;

import android.os.Environment;
import android.util.Log;

import com.galdetix.android.tntplugin.adapters.FileBrowserAdapter;
import com.galdetix.android.tntplugin.ui.dialogs.IOnFileChecked;
import com.galdetix.android.tntplugin.ui.dialogs.IQuery;

import java.io.File;
import java.util.ArrayList;

public class FileBrowserController implements IOnFileChecked{

    private static final String TAG = "FileBrowserController";
    /**
     * Fixed at external storage and only used to seed current; back is not limited by it.
     */
    private File root;
    private File current;
    private FileBrowserAdapter adapter;
    private IQuery callback;
    /**
     * Entries count as equal when their absolute path strings match, and addFile keeps at most one
     * entry per path.
     */
    private ArrayList<File> selectedFiles = new ArrayList<>();

    /**
     * The storage root is read here, so initialize shows that directory unless navigation happened
     * first.
     */
    public FileBrowserController(FileBrowserAdapter adapter, IQuery callback){
        this.adapter = adapter;
        this.callback = callback;
        root = Environment.getExternalStorageDirectory();
        current = root;
        adapter.registerListener(this);
        adapter.registerController(this);
    }

    /**
     * Lists current without clearing the selection, unlike the two navigation methods.
     */
    public void initialize(){
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                callback.onStart(current.getAbsolutePath());
                adapter.updateFiles(getCurrentFiles());
                callback.onComplete(current.getAbsolutePath());
            }
        });
        thread.start();
    }

    /**
     * The selection is cleared before relisting, so checks never carry over to another directory.
     */
    public void fileSelected(final File file){
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                current = file;
                callback.onStart(current.getAbsolutePath());

                selectedFiles.clear();
                adapter.updateFiles(getCurrentFiles());
                callback.onComplete(current.getAbsolutePath());
            }
        });
        thread.start();
    }

    /**
     * Moves current to its parent, then clears the selection and relists, in the same order as
     * fileSelected.
     */
    public void back(){
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                File parent = current.getParentFile();
                current = parent;
                callback.onStart(current.getAbsolutePath());

                selectedFiles.clear();
                adapter.updateFiles(getCurrentFiles());
                callback.onComplete(current.getAbsolutePath());
            }
        });
        thread.start();
    }

    /**
     * Keeps every regular file, and directories only when they are readable, in the order
     * listFiles returns them, without sorting.
     */
    private ArrayList<File> getCurrentFiles(){
        ArrayList<File> currentFiles = new ArrayList<>();
        for (File f : current.listFiles()) {
            if (f.isFile())
                currentFiles.add(f);
            else if (f.isDirectory() && f.canRead())
                currentFiles.add(f);
        }
        return currentFiles;
    }

    /**
     * Returns the live field, so the caller sees later adds, removes and clears.
     */
    public ArrayList<File> getSelectedFiles(){
        return selectedFiles;
    }

    /**
     * Runs a linear scan comparing path strings, so each call costs one pass over the selection.
     */
    public boolean isFileChecked(File file){
        Log.d(TAG, "Checking If Checked: " + selectedFiles.size() + ", " + file.getAbsolutePath());
        for(File f : selectedFiles){
            Log.d(TAG, "Checking: " + f.getAbsolutePath());
            if(f.getAbsolutePath().equals(file.getAbsolutePath())){
                return true;
            }
        }

        return false;
    }

    /**
     * Adds only the entry itself; a directory's contents are not added with it.
     */
    private void checkFileOrDirectory(File file){
        addFile(file);
    }

    private void uncheckFileOrDirectory(File file){
        removeFile(file);
    }

    /**
     * Works depth first and adds children before their directory; for a directory a holding file
     * b, b is added and then a. A path that does not exist stops that branch.
     */
    private void recursiveAdd(File dir){
        Log.d(TAG, "Recurisve Add: " + dir.getAbsolutePath());
        if(!dir.exists())
            return;

        if(dir.isDirectory()){
            for(File f : dir.listFiles()){
                Log.d(TAG, "  SubFiles : " + f.getAbsolutePath());
                recursiveAdd(f);
            }
        }
        addFile(dir);
    }

    /**
     * Mirrors recursiveAdd: children are removed before their directory, and paths that no longer
     * exist are skipped.
     */
    private void recursiveRemove(File dir){
        Log.d(TAG, "Recurisve Remove: " + dir.getAbsolutePath());
        if(!dir.exists())
            return;

        if(dir.isDirectory()){
            for(File f : dir.listFiles()){
                Log.d(TAG, "  SubFiles : " + f.getAbsolutePath());
                recursiveRemove(f);
            }
        }

        removeFile(dir);
    }

    /**
     * A duplicate path is ignored, so checking the same file twice leaves a single entry.
     */
    private void addFile(File f){
        for (File file : selectedFiles){
            if(file.getAbsolutePath().equals(f.getAbsolutePath())){
                Log.d(TAG, "File exists, not adding");
                return;
            }
        }

        Log.d(TAG, selectedFiles.size() + ", Adding File: " + f.getAbsolutePath());
        selectedFiles.add(f);
    }

    private void removeFile(File f){
        Log.d(TAG, "Removing File, Checking : " + selectedFiles.size() + " Files for " + f.getAbsolutePath());
        for (File file : selectedFiles){
            Log.d(TAG, "Checking: " + file.getAbsolutePath());
            if(file.getAbsolutePath().equals(f.getAbsolutePath())){
                Log.d(TAG, selectedFiles.size() + ", Removing File: " + f.getAbsolutePath());
                // Returning right after the remove ends the for-each before it can iterate over
                // the changed list.
                selectedFiles.remove(f);
                return;
            }
        }
        Log.d(TAG, "File not found, cannot remove");
    }

    /**
     * A true add checks the file and a false one unchecks it.
     */
    @Override
    public void onFileChecked(File file, boolean add) {
        if(add)
            checkFileOrDirectory(file);
        else
            uncheckFileOrDirectory(file);
    }
}
