package com.galdetix.android.tntplugin.objects;

/**
 * One entry of a remote SFTP listing. The selection lives on the object, so every adapter that
 * holds it sees the same check.
 */
public class RemoteFTPFile {

    private final String filepath;
    private final String filename;
    private final boolean isDirectory;
    private final long size;
    /**
     * Only the selection changes after construction; path, name, type and size stay fixed for the
     * entry's life.
     */
    private boolean isSelected = false;

    public RemoteFTPFile(String filepath, String filename, boolean isDirectory, long size) {
        this.filepath = filepath;
        this.filename = filename;
        this.isDirectory = isDirectory;
        this.size = size;
    }

    public String getFilepath() {
        return filepath;
    }

    public String getFilename() {
        return filename;
    }

    public boolean isDirectory() {
        return isDirectory;
    }

    public long getSize() {
        return size;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
