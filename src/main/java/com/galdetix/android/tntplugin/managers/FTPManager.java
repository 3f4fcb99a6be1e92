/*
 * Runs one shared SFTP connection to a remote host, with a remote directory browser and transfers
 * between that host and local storage. establishSFTPConnection opens the session and channel on a
 * worker thread and sets currentWorkingDirectory. Listing, upload, mkdir, rename, move and delete
 * all resolve their paths against that directory, so the directory-change methods decide where
 * later operations land. Every operation runs on its own new thread and reports through the
 * listener list, which includes this object once init has run. A 5-second heartbeat watches the
 * channel and reports a drop as a disconnection.
 */
package com.galdetix.android.tntplugin.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.galdetix.android.maps.MapView;
import com.galdetix.android.tntplugin.objects.AriesTnt02BRSAPublicKey;
import com.galdetix.android.tntplugin.objects.RemoteFTPFile;
import com.galdetix.android.tntplugin.objects.TNTPluginConstants;
import com.galdetix.android.tntplugin.utils.TNTPluginUtils;
import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.HostKey;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;
import com.jcraft.jsch.SftpProgressMonitor;
import com.jcraft.jsch.SftpStatVFS;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Process-wide SFTP client. It implements the listener interface itself only so that its own
 * connected event can start the heartbeat; its other callbacks do nothing.
 */
public class FTPManager implements IOnFTPOperation {

    private final static String TAG = "FTPManager";

    /**
     * Created by the first getInstance call and then returned to every later caller.
     */
    private static FTPManager instance;

    private MapView mapView;
    private Resources resources;
    private Context pluginContext;
    private SharedPreferences sharedPreferences;

    /**
     * Assigned by the connection thread and then used by closeConnection and the error paths; each
     * reconnect replaces the reference.
     */
    private Session sessionSFTP;

    /**
     * Null until a connection attempt opens a channel. Every remote operation and the heartbeat
     * read it from their own threads, so it must be connected before any of them is called.
     */
    private ChannelSftp channelSftp;

    /**
     * Remote base path without a leading slash. Relative paths resolve against the channel's start
     * directory, which the connect step requires to be "/".
     */
    private String rootPath;

    /**
     * Remote directory currently shown. Listing, upload, mkdir, rename, move-target and delete
     * paths are all built from it, and the two directory-change methods are the only public ways
     * to set it.
     */
    private String currentWorkingDirectory;

    /**
     * Set true only after a connect that lands in "/". It is cleared by closeConnection and by the
     * heartbeat when it finds the channel gone.
     */
    private boolean isConnectedToSFTP = false;

    /**
     * The no-argument Handler binds to the Looper of the thread that builds this object, which is
     * the first getInstance caller. Heartbeat runs therefore execute on that thread, not on the
     * worker thread that connected.
     */
    private final Handler heartBeatHandler = new Handler();

    // Copy-on-write, so a listener may register or unregister while a worker thread notifies.
    private CopyOnWriteArrayList<IOnFTPOperation> ftpListeners = new CopyOnWriteArrayList<>();

    /**
     * Lazily builds the single instance on first use. A caller must still call init before
     * connecting, because the connect step reads sharedPreferences.
     */
    public static FTPManager getInstance() {
        if (instance == null) {
            instance = new FTPManager();
        }

        return instance;
    }

    /**
     * Stores the host objects used later. mapView posts toasts to the UI thread, and
     * sharedPreferences supplies the host address read by establishSFTPConnection.
     */
    public void init( MapView mapView, Context pluginContext, Resources resources, SharedPreferences sharedPreferences) {
        this.mapView = mapView;
        this.resources = resources;
        this.pluginContext = pluginContext;
        this.sharedPreferences = sharedPreferences;
        // The list accepts duplicates, so each call to init adds another self entry, and every
        // event then reaches this object once per entry.
        registerOnFTPOperationListener(this);
    }

    /**
     * CopyOnWriteArrayList.remove drops only the first matching entry, so one self entry goes away
     * per call.
     */
    public void onDestroy() {
        unregisterOnFTPOperationListener(this);
    }

    public void registerOnFTPOperationListener(IOnFTPOperation listener) {
        ftpListeners.add(listener);
    }

    public void unregisterOnFTPOperationListener(IOnFTPOperation listener) {
        ftpListeners.remove(listener);
    }

    /**
     * Like every notify method below, this calls listeners on the caller's thread. Most callers
     * are worker threads, so listeners that touch views must switch to the UI thread themselves.
     * Null entries are skipped.
     */
    private void notifySFTPConnectionStarted() {
        Log.d(TAG, "SFTP Connection Started");
        for(IOnFTPOperation listener : ftpListeners) {
            if(listener != null) {
                listener.onSFTPConnectionStarted();
            }
        }
    }

    private void notifySFTPConnected() {
        Log.d(TAG, "SFTP Connected");
        for(IOnFTPOperation listener : ftpListeners) {
            if(listener != null) {
                listener.onSFTPConnection();
            }
        }
    }

    private void notifySFTPFailedToConnect() {
        Log.d(TAG, "SFTP Failed To Connect");
        for(IOnFTPOperation listener : ftpListeners) {
            if(listener != null) {
                listener.onSFTPFailedToConnect();
            }
        }
    }

    private void notifySFTPDisconnected() {
        Log.d(TAG, "SFTP Disconnected");
        for(IOnFTPOperation listener : ftpListeners) {
            if(listener != null) {
                listener.onSFTPDisconnection();
            }
        }
    }

    private void notifyQueryWorkingDirectoryStarted() {
        Log.d(TAG, "Starting Query");
        for(IOnFTPOperation listener : ftpListeners) {
            if(listener != null) {
                listener.onQueryWorkingDirectoryStarted();
            }
        }
    }

    /**
     * The list carries directories first, then files, and the path is the working directory at the
     * moment the query finished.
     */
    private void notifyQueryWorkingDirectoryFinished(ArrayList<RemoteFTPFile> filesInWorkingDirectory, String currentQueryString) {
        Log.d(TAG, "Query Complete");
        for(IOnFTPOperation listener : ftpListeners) {
            if(listener != null) {
                listener.onQueryWorkingDirectoryFinished(filesInWorkingDirectory, currentQueryString);
            }
        }
    }

    private void notifyDownloadStarting() {
        Log.d(TAG, "Download Starting");
        for(IOnFTPOperation listener : ftpListeners) {
            if(listener != null) {
                listener.onDownloadStarted();
            }
        }
    }

    /**
     * The transfer methods in this class always pass 0 for both counts.
     */
    private void notifyDownloadFile(String filename, int currentFile, int totalFiles) {
        Log.d(TAG, "Downloading File: " + filename);
        for(IOnFTPOperation listener : ftpListeners) {
            if(listener != null) {
                listener.onDownloadingFile(filename, currentFile, totalFiles);
            }
        }
    }

    private void notifyDownloadingFileProgress(int progress) {
        Log.d(TAG, "Downloading File Progress: " + progress);
        for(IOnFTPOperation listener : ftpListeners) {
            if(listener != null) {
                listener.onDownloadingFileProgress(progress);
            }
        }
    }

    private void notifyDownloadFinished() {
        Log.d(TAG, "Download Finished");
        for(IOnFTPOperation listener : ftpListeners) {
            if(listener != null) {
                listener.onDownloadingDone();
            }
        }
    }

    private void notifyUploadStarting() {
        Log.d(TAG, "Upload Starting");
        for(IOnFTPOperation listener : ftpListeners) {
            if(listener != null) {
                listener.onUploadStarted();
            }
        }
    }

    private void notifyUploadFile(File file, int currentFile, int totalFiles) {
        Log.d(TAG, "Upload File: " + file.getAbsolutePath());
        for(IOnFTPOperation listener : ftpListeners) {
            if(listener != null) {
                listener.onUploadingFile(file, currentFile, totalFiles);
            }
        }
    }

    private void notifyUploadFileProgress(int progress) {
        Log.d(TAG, "Uploading File Progress: " + progress);
        for(IOnFTPOperation listener : ftpListeners) {
            if(listener != null) {
                listener.onUploadingFileProgress(progress);
            }
        }
    }

    private void notifyUploadFinished() {
        Log.d(TAG, "Upload Finished");
        for(IOnFTPOperation listener : ftpListeners) {
            if(listener != null) {
                listener.onUploadingDone();
            }
        }
    }

    private void notifyDirectoryCreated() {
        Log.d(TAG, "Directory Created");
        for(IOnFTPOperation listener : ftpListeners) {
            if(listener != null) {
                listener.onDirectoryCreated();
            }
        }
    }

    private void notifyDeleteDone() {
        Log.d(TAG, "Delete Done");
        for(IOnFTPOperation listener : ftpListeners) {
            if(listener != null) {
                listener.onDeleteDone();
            }
        }
    }

    private void notifyRenameDone() {
        Log.d(TAG, "Rename Done");
        for(IOnFTPOperation listener : ftpListeners) {
            if(listener != null) {
                listener.onRenameDone();
            }
        }
    }

    private void notifyMoveDone() {
        Log.d(TAG, "Move Done");
        for(IOnFTPOperation listener : ftpListeners) {
            if(listener != null) {
                listener.onMoveDone();
            }
        }
    }

    /**
     * The first check runs 5000 ms after the connected event, and the runnable then reschedules
     * itself.
     */
    private void startSFTPHeartbeat() {
        heartBeatHandler.postDelayed(sftpHeartbeatRunnable, 5000);
    }

    /**
     * Removes every pending run of the heartbeat, so at most the run currently executing finishes.
     */
    private void stopSFTPHeartbeat() {
        heartBeatHandler.removeCallbacks(sftpHeartbeatRunnable);
    }

    @Override
    public void onSFTPConnectionStarted() {

    }

    /**
     * Reached through the self entry added by init. It checks the flag because the heartbeat only
     * makes sense after a connect that landed in "/".
     */
    @Override
    public void onSFTPConnection() {
        if (isConnectedToSFTP) {
            startSFTPHeartbeat();
        }
    }

    @Override
    public void onSFTPFailedToConnect() {

    }

    @Override
    public void onSFTPDisconnection() {

    }

    @Override
    public void onQueryWorkingDirectoryStarted() {

    }

    @Override
    public void onQueryWorkingDirectoryFinished(ArrayList<RemoteFTPFile> filesInWorkingDirectory, String workingDirectory) {

    }

    @Override
    public void onDownloadStarted() {

    }

    @Override
    public void onDownloadingFile(String fileToDownload, int currentFile, int totalFiles) {

    }

    @Override
    public void onDownloadingFileProgress(int progress) {

    }

    @Override
    public void onDownloadingDone() {

    }

    @Override
    public void onUploadStarted() {

    }

    @Override
    public void onUploadingFile(File fileToUpload, int currentFile, int totalFiles) {

    }

    @Override
    public void onUploadingFileProgress(int progress) {

    }

    @Override
    public void onUploadingDone() {

    }

    @Override
    public void onDirectoryCreated() {

    }

    @Override
    public void onDeleteDone() {

    }

    @Override
    public void onRenameDone() {

    }

    @Override
    public void onMoveDone() {

    }

    /**
     * Checks every 5 seconds whether the channel is still connected. The first failed check clears
     * the flag, sends one disconnect event and stops rescheduling; a live channel schedules the
     * next check.
     */
    private Runnable sftpHeartbeatRunnable = new Runnable() {
        @Override
        public void run() {
            if (channelSftp == null || !channelSftp.isConnected()) {
                isConnectedToSFTP = false;
                notifySFTPDisconnected();
                stopSFTPHeartbeat();
            } else {
                heartBeatHandler.postDelayed(sftpHeartbeatRunnable, 5000);
            }

        }
    };

    /**
     * Returns at once and connects on a new thread. Listeners hear started first and then either
     * connected or failed to connect; a JSch or SFTP error ends in a disconnect plus the failed
     * event.
     */
    public void establishSFTPConnection() {

        Thread connectionThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    notifySFTPConnectionStarted();

                    JSch jsch = new JSch();

                    // The bundled key is Base64 text; Base64.DEFAULT decodes it into the raw key
                    // blob that JSch's HostKey expects.
                    byte[] tntHostKey = Base64.decode(AriesTnt02BRSAPublicKey.ARIES_TNT_02B_RSA_PUBLIC_KEY, Base64.DEFAULT);

                    // The key is tied to the configured address, and the same preference is the
                    // session host below. The session's key check therefore compares the server's
                    // key with this entry.
                    HostKey tntPublicHostKey = new HostKey(sharedPreferences.getString("tnt_ip_address", ""), tntHostKey);

                    jsch.getHostKeyRepository().add(tntPublicHostKey, null);

                    // The username and port come from constants, and the port string is parsed to
                    // an int here. The address comes from the "tnt_ip_address" preference, which
                    // defaults to an empty string.
                    sessionSFTP = jsch.getSession(TNTPluginConstants.TNT_USERNAME, sharedPreferences.getString("tnt_ip_address", ""), Integer.parseInt(TNTPluginConstants.TNT_SFTP_PORT));
                    sessionSFTP.setPassword("SFTP_PASSWORD");

                    // Blocks this worker thread through the TCP connect, key exchange and
                    // authentication. Any failure throws JSchException into the catch below.
                    sessionSFTP.connect();

                    // The channel needs a connected session. The cast to ChannelSftp holds because
                    // the type requested is "sftp".
                    Channel channel = sessionSFTP.openChannel("sftp");
                    channel.connect();
                    channelSftp = (ChannelSftp) channel;

                    if (channelSftp.isConnected()) {
                        Log.d(TAG, "Connected SFTP");

                        String home = channelSftp.getHome();

                        Log.d(TAG, "home: " + home);

                        // Only a home of "/" is accepted, because rootPath is relative and relies
                        // on the channel starting there.
                        if (!home.equals("/")) {
                            Log.e(TAG, "did not land in expected home");
                            sessionSFTP.disconnect();
                        } else {
                            // Browsing starts at the root, so the up-navigation limit check has a
                            // known starting point.
                            rootPath = "5rftp/FTP";
                            Log.d(TAG, "rootPath: " + rootPath);
                            currentWorkingDirectory = rootPath;
                            Log.d(TAG, "currentWorkingDirectory Changed");

                            // Set before the notify, because the self listener's onSFTPConnection
                            // only starts the heartbeat when this flag is true.
                            isConnectedToSFTP = true;

                            notifySFTPConnected();
                        }

                    } else {
                        Log.d(TAG, "ChannelSftp not connected");
                        notifySFTPFailedToConnect();
                    }
                } catch (JSchException e) {
                    Log.e(TAG, "Java Secure Channel Exception while trying to establish a session: " + e);
                    // The session may have connected before the channel failed.
                    if (sessionSFTP != null) sessionSFTP.disconnect();
                    notifySFTPFailedToConnect();
                } catch (SftpException e) {
                    // getHome is the only call in this try that throws SftpException, so this path
                    // means the home lookup failed after the session connected.
                    Log.e(TAG, "error finding home: " + e);
                    sessionSFTP.disconnect();
                    notifySFTPFailedToConnect();
                }
            }
        });
        connectionThread.start();
    }

    /**
     * Lists currentWorkingDirectory on a new thread and reports the result through the finished
     * event. On an SFTP error the result is only logged, so listeners get a started event with no
     * finished event.
     */
    public void queryWorkingDirectoryForFiles() {
        Thread queryThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    ArrayList<RemoteFTPFile> filesInWorkingDirectory = new ArrayList<>();
                    ArrayList<RemoteFTPFile> directories = new ArrayList<>();
                    ArrayList<RemoteFTPFile> files = new ArrayList<>();

                    notifyQueryWorkingDirectoryStarted();

                    Log.d(TAG, "Trying to query: " + currentWorkingDirectory);
                    // ChannelSftp.ls returns a raw Vector. Only LsEntry elements are handled below
                    // and any other object is ignored.
                    Vector filesFound = channelSftp.ls(currentWorkingDirectory);

                    for(int i = 0; i < filesFound.size(); i++) {
                        Object o = filesFound.elementAt(i);
                        if(o instanceof ChannelSftp.LsEntry) {


                            // Any name starting with a dot is dropped, which also removes the "."
                            // and ".." entries that ls returns.
                            if(((ChannelSftp.LsEntry) o).getFilename().substring(0, 1).equals(".")) {
                                Log.d(TAG, "Found a hidden file, skipping: " + ((ChannelSftp.LsEntry) o).getFilename());
                                continue;
                            }

                            // Each entry's path is the working directory plus "/" plus its name.
                            // For example, "maps" in "5rftp/FTP" becomes "5rftp/FTP/maps". Size
                            // comes from the listed attributes.
                            if(((ChannelSftp.LsEntry)o).getAttrs().isDir()) {
                                String filename = ((ChannelSftp.LsEntry)o).getFilename();
                                String filepath = currentWorkingDirectory + "/" + filename;
                                long size = ((ChannelSftp.LsEntry)o).getAttrs().getSize();

                                Log.d(TAG, "Found Directory: " + filename + " at: " + filepath);

                                RemoteFTPFile remoteFTPFile = new RemoteFTPFile(filepath, filename, true, size);

                                directories.add(remoteFTPFile);

                            } else {
                                String filename = ((ChannelSftp.LsEntry)o).getFilename();
                                String filepath = currentWorkingDirectory + "/" + filename;
                                long size = ((ChannelSftp.LsEntry)o).getAttrs().getSize();

                                Log.d(TAG, "Found File: " + filename + " at: " + filepath);

                                RemoteFTPFile remoteFTPFile = new RemoteFTPFile(filepath, filename, false, size);

                                files.add(remoteFTPFile);
                            }
                        }
                    }

                    // Directories go first and then files, and each group keeps the order ls
                    // returned.
                    filesInWorkingDirectory.addAll(directories);
                    filesInWorkingDirectory.addAll(files);

                    notifyQueryWorkingDirectoryFinished(filesInWorkingDirectory, currentWorkingDirectory);

                } catch (SftpException e) {
                    Log.e(TAG, "Error Querying For Files: " + e);
                }
            }
        });
        queryThread.start();
    }

    // Data Requester

    public void requestChangeRemoteDirectoryUp(String newWorkingDirectory) {
        // Despite the name, this overload switches to any path given, with no root check, and then
        // re-lists it on a worker thread.
        Log.d(TAG, "current working dir now: " + currentWorkingDirectory + " Requesting change to: " + newWorkingDirectory);
        currentWorkingDirectory = newWorkingDirectory;
        queryWorkingDirectoryForFiles();
    }

    /**
     * Moves one level up and re-lists. Example: "5rftp/FTP/a/b" splits into four parts, the loop
     * joins the first three into "5rftp/FTP/a/", and the trailing slash is trimmed to
     * "5rftp/FTP/a".
     */
    public void requestChangeRemoteDirectoryUp() {
        String[] splitFileString = currentWorkingDirectory.split("/");

        // Rebuild the path without its last segment
        String fileString = "";
        int current = 0;
        while(current < splitFileString.length - 1){
            fileString += splitFileString[current] + "/";
            current++;
        }

        // At "5rftp/FTP" the loop yields "5rftp/", which matches this value. The directory is left
        // unchanged and simply re-listed.
        String FTP_ROOT = "5rftp/";

        Log.d(TAG, "current working dir now: " + currentWorkingDirectory + " Requesting change to: " + fileString);
        // Never go above the root directory
        if(!fileString.equals(FTP_ROOT)) {
            currentWorkingDirectory = fileString;
            // The loop always adds a trailing slash, and the trim keeps paths in the same form
            // that listing and uploads join with "/".
            if(currentWorkingDirectory.endsWith("/")) {
                currentWorkingDirectory = currentWorkingDirectory.substring(0, currentWorkingDirectory.length() - 1);
            }
        }
        queryWorkingDirectoryForFiles();
    }

    /**
     * Works even if no connection was made, because of the null checks. It closes the channel
     * before the session that carries it, stops the heartbeat and always sends one disconnect
     * event.
     */
    public void closeConnection() {

        if (channelSftp != null) {
            channelSftp.disconnect();
        }

        if (sessionSFTP != null) {
            sessionSFTP.disconnect();
        }

        isConnectedToSFTP = false;

        stopSFTPHeartbeat();

        notifySFTPDisconnected();
    }

    /**
     * Reads the free-space statistics of the working directory through the statvfs extension. The
     * result is only logged, and an SFTP error is logged and swallowed.
     */
    private void checkSpace(long fileSize) {
        try {
            SftpStatVFS stats = channelSftp.statVFS(currentWorkingDirectory);
            long freeSpace = stats.getAvail();

            Log.d(TAG, "reported space: " + freeSpace);
            // The count is treated as kilobytes, so 2048 reported becomes 2,097,152 bytes.
            freeSpace = freeSpace * 1024L;  // Available space is in KB

            Log.d(TAG, "Available Space: " + freeSpace + ", Required Space: " + fileSize);

        } catch (SftpException e) {
            Log.e(TAG, "Error while checking Space: " + e);
        }
    }

    /**
     * Downloads on one new thread, one selected entry after another. downloadFile logs and
     * swallows its own errors, so the finished event fires even when some files fail.
     */
    public void downloadSelectedFiles(ArrayList<RemoteFTPFile> selectedFiles) {

        Thread downloadThread = new Thread(new Runnable() {
            @Override
            public void run() {

                notifyDownloadStarting();

                // The file's own full remote path is passed as the starting root, and directories
                // extend it as they recurse.
                for(RemoteFTPFile selectedFile : selectedFiles) {
                    Log.d(TAG, "Selected File: " + selectedFile.getFilename());
                    String rootFilePath = selectedFile.getFilepath();

                    Log.d(TAG, "File Path: " + rootFilePath);

                    downloadFile(selectedFile, rootFilePath);
                }

                notifyDownloadFinished();
            }

        });
        downloadThread.start();
    }

    /**
     * Recursively copies a remote file or directory tree into the local download directory. The
     * local path is the remote path minus the "5rftp/FTP/" prefix, so "5rftp/FTP/docs/x.txt" lands
     * at "docs/x.txt" under the download directory.
     */
    private void downloadFile(RemoteFTPFile fileToDownload, String rootFilePath) {

        Log.d(TAG, "Downloading File: " + fileToDownload.getFilename() + ", " + fileToDownload.getFilepath() + ", " + rootFilePath);

        // Directories are re-listed and each child is passed back into this method. Hidden
        // children are skipped, and a listing error abandons only that directory.
        if(fileToDownload.isDirectory()) {

            // The directory is created where its files go: the remote path without the remote root
            // prefix.
            File newDirExternal = new File(TNTPluginUtils.getDownloadDir(), rootFilePath.replace("5rftp/" + "FTP/", ""));
            newDirExternal.mkdirs();

            try {
                // The directory's own full path is listed, not the working directory, so nested
                // folders work at any depth.
                Vector filesFound = channelSftp.ls(rootFilePath);

                for(int i = 0; i < filesFound.size(); i++) {
                    Object o = filesFound.elementAt(i);
                    if(o instanceof ChannelSftp.LsEntry) {

                        Log.d(TAG, "LSEntry Found: " + ((ChannelSftp.LsEntry) o).getFilename());

                        // Skip hidden files
                        if(((ChannelSftp.LsEntry) o).getFilename().substring(0, 1).equals(".")) {
                            continue;
                        }

                        if(((ChannelSftp.LsEntry)o).getAttrs().isDir()) {
                            String filename = ((ChannelSftp.LsEntry)o).getFilename();
                            String filepath = rootFilePath + "/" + filename;
                            long size = ((ChannelSftp.LsEntry)o).getAttrs().getSize();

                            Log.d(TAG, "Found Directory: " + filename + " at: " + filepath);

                            RemoteFTPFile remoteFTPFile = new RemoteFTPFile(filepath, filename, true, size);

                            // Recursion builds the child path by appending "/name", which keeps
                            // the same prefix form that the local-path replace expects.
                            downloadFile(remoteFTPFile, filepath);

                        } else {
                            String filename = ((ChannelSftp.LsEntry)o).getFilename();
                            String filepath = rootFilePath + "/" + filename;
                            long size = ((ChannelSftp.LsEntry)o).getAttrs().getSize();

                            Log.d(TAG, "Found File: " + filename + " at: " + filepath);

                            RemoteFTPFile remoteFTPFile = new RemoteFTPFile(filepath, filename, false, size);

                            downloadFile(remoteFTPFile, filepath);
                        }
                    }
                }

            } catch (SftpException e) {
                Log.e(TAG, "Error while downloading: " + e);
            }

        } else {

            // Sends a per-file event before the transfer so listeners can show the name while
            // progress arrives.
            notifyDownloadFile(fileToDownload.getFilename(), 0, 0);

            // A fresh monitor is made per file, so counters start at zero for each transfer.
            SftpProgressMonitor monitor = new SftpProgressMonitor() {

                int percent = -1;
                long count = 0;
                long max = 0;

                @Override
                public void init(int op, String src, String dest, long max) {
                    this.max = max;
                    count = 0;
                    percent = -1;
                }

                @Override
                public boolean count(long count) {
                    this.count += count;

                    // JSch passes the bytes moved since the last call, so they are summed first.
                    // The percent uses the size from the listing, not the monitor's max: with a
                    // size of 2000, 500 bytes so far gives 25.
                    percent = (int) ((this.count) * 100 / fileToDownload.getSize());
                    notifyDownloadingFileProgress(percent);
                    return true;
                }

                @Override
                public void end() {
                    // Listeners always get a final 100 when JSch ends the transfer, even if the
                    // last count call reported less.
                    notifyDownloadingFileProgress(100);
                }
            };

            // Mirror the remote path under the download directory, without the remote root prefix
            File exportFile = new File(TNTPluginUtils.getDownloadDir(), fileToDownload.getFilepath().replace("5rftp/" + "FTP/", ""));
            // Creates any missing local parent folders, because a file may be selected alone
            // without its directory being created first.
            exportFile.getParentFile().mkdirs();

            Log.d(TAG, "Downloading " + fileToDownload.getFilename() + ", To " + exportFile.getParentFile().getAbsolutePath());

            // FileOutputStream truncates an existing local file of the same name.
            // try-with-resources closes the stream on every path, including an SFTP error partway
            // through.
            try (OutputStream outStream = new BufferedOutputStream(new FileOutputStream(exportFile))) {
                channelSftp.get(fileToDownload.getFilepath(), outStream, monitor);
                outStream.flush();
            } catch (FileNotFoundException e) {
                Log.e(TAG, "File Not Found: " + e);
            } catch (IOException e) {
                Log.e(TAG, "IOE: " + e);
            } catch (SftpException e) {
                Log.e(TAG, "SFTP Error: " + e);
            }

        }
    }

    /**
     * Uploads into the current working directory on one new thread. Errors inside uploadFile are
     * logged and not rethrown, so the finished event fires after every item has been tried.
     */
    public void uploadSelectedFiles(ArrayList<File> selectedLocalFiles) {

        Thread uploadThread = new Thread(new Runnable() {
            @Override
            public void run() {

                notifyUploadStarting();

                ArrayList<File> sortedUploadQueue = new ArrayList<>();

                // Sort directories first
                for(File item : selectedLocalFiles) {
                    if(item.isDirectory()) {
                        sortedUploadQueue.add(item);
                    }
                }

                // Sort files second
                for(File item : selectedLocalFiles) {
                    if(item.isFile()) {
                        sortedUploadQueue.add(item);
                    }
                }

                // Top-level items start with an empty relative root, so their remote path is the
                // working directory plus "/" plus their name. An item that is neither a directory
                // nor a file was never queued.
                for(File item : sortedUploadQueue) {
                    Log.d(TAG, "Sorted File: " +  item.getAbsolutePath());
                    uploadFile(item, "");
                }

                notifyUploadFinished();
            }
        });
        uploadThread.start();
    }

    /**
     * rootFilePath is the path relative to currentWorkingDirectory, either empty or starting with
     * "/". Example: uploading local "maps" containing "a.tif" from "5rftp/FTP" creates
     * "5rftp/FTP/maps", then recurses with root "/maps" and writes "5rftp/FTP/maps/a.tif".
     */
    private void uploadFile(File fileToUpload, String rootFilePath) {

        Log.d(TAG, "Upload File: " + fileToUpload.getName() + " : " + fileToUpload.getAbsolutePath() + ", RootFilePath: " + rootFilePath);

        if (fileToUpload.isDirectory()) {

            Vector vector = null;

            try {
                Log.d(TAG, "Current LS Directory: " + currentWorkingDirectory + rootFilePath);

                // An empty root lists the working directory itself; otherwise the relative root is
                // appended to it, because it already starts with "/".
                if(rootFilePath.equals("")) {
                    Log.d(TAG, "First Iteration LS");
                    vector = channelSftp.ls(currentWorkingDirectory);

                } else {
                    Log.d(TAG, "Recursive Iteration LS");
                    vector = channelSftp.ls(currentWorkingDirectory + rootFilePath);

                }

                for (int i = 0; i < vector.size(); i++) {
                    String lsFilenameEntry = ((ChannelSftp.LsEntry) vector.elementAt(i)).getFilename();
                    Log.d(TAG, "LS Upload: " + lsFilenameEntry);
                }
            } catch (SftpException e) {
                Log.e(TAG, "SFTP Error: " + e);
            }

            // A failed listing stops this directory and its whole subtree, so nothing is uploaded
            // into a parent that could not be checked.
            if (vector == null) {
                return;
            }

            // Only directory entries count as a match. A regular remote file with the same name
            // does not set the flag, and the mkdir below is then attempted.
            boolean directoryExists = false;
            for (int i = 0; i < vector.size(); i++) {
                if (((ChannelSftp.LsEntry) vector.elementAt(i)).getAttrs().isDir()) {
                    String lsFilenameEntry = ((ChannelSftp.LsEntry) vector.elementAt(i)).getFilename();
                    Log.d(TAG, "New file: " + fileToUpload.getName() + " existing file: " + lsFilenameEntry);
                    if (fileToUpload.getName().equals(lsFilenameEntry)) {
                        directoryExists = true;
                    }
                }
            }
            Log.d(TAG, "Directory already exists: " + directoryExists);

            // mkdir runs only when no directory of that name exists. A failure is logged and the
            // children are still attempted.
            if (!directoryExists) {
                try {
                    Log.d(TAG, "Directory Does Not Exist, Creating: " + currentWorkingDirectory + rootFilePath + "/" + fileToUpload.getName());
                    channelSftp.mkdir(currentWorkingDirectory + rootFilePath + "/" + fileToUpload.getName());
                } catch (SftpException e) {
                    Log.e(TAG, "SFTP Error: " + e);
                }
            }


            // Children are visited in File.listFiles order, and each one recurses with this
            // directory's name appended to the relative root.
            for (File child : fileToUpload.listFiles()) {
                Log.d(TAG, "Recursively Uploading Files and Directories From Parent Directory: " + fileToUpload.getName() + " : " + child.getName() + " - " + child.getAbsolutePath());

                String rootPathToRecursive = rootFilePath + "/" + fileToUpload.getName();

                uploadFile(child, rootPathToRecursive);
            }
        } else {

            // Sends a per-file event with 0 for the index and total before the transfer starts.
            notifyUploadFile(fileToUpload, 0, 0);

            Log.d(TAG, "Uploading: " + currentWorkingDirectory + rootFilePath + "/" + fileToUpload.getName());

            SftpProgressMonitor monitor = new SftpProgressMonitor() {

                int percent = -1;
                long count = 0;
                long max = 0;

                @Override
                public void init(int op, String src, String dest, long max) {
                    this.max = max;
                    count = 0;
                    percent = -1;
                }

                @Override
                public boolean count(long count) {
                    this.count += count;

                    // Sums JSch's increments against the local file length. For a 4000-byte file,
                    // 1000 bytes so far gives 25.
                    percent = (int) ((this.count) * 100 / fileToUpload.length());

                    notifyUploadFileProgress(percent);
                    return true;
                }

                @Override
                public void end() {
                    notifyUploadFileProgress(100);
                }
            };

            // Declared outside the try so that the finally block can close it on success and on
            // every caught failure.
            InputStream inputStream = null;
            try {
                inputStream = new BufferedInputStream(new FileInputStream(fileToUpload));

                // Upload under a temporary name, then rename into place
                channelSftp.put(inputStream, currentWorkingDirectory + rootFilePath + "/" + fileToUpload.getName() + ".tmp", monitor, ChannelSftp.OVERWRITE);

                // The upload is written to a ".tmp" name and only renamed afterward. The final
                // name therefore appears only after put has returned, and a failed put leaves just
                // the temporary file.
                channelSftp.rename(currentWorkingDirectory + rootFilePath + "/" + fileToUpload.getName() + ".tmp", currentWorkingDirectory + rootFilePath + "/" + fileToUpload.getName());

            } catch (FileNotFoundException e) {
                Log.e(TAG, "File Not Found: " + e);
            } catch (IOException e) {
                Log.e(TAG, "IOE: " + e);
            } catch (SftpException e) {
                Log.e(TAG, "SFTP Error: " + e);
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        Log.e(TAG, "IOException while attempting to close the inputstream" + e);
                    }
                }
            }
        }
    }


    /**
     * Creates one folder directly inside the working directory on a new thread. On success the
     * toast is posted and then the event fires; on failure only an error toast is shown.
     */
    public void createNewDirectory(String directoryName) {

        Thread createDirectoryThread = new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    channelSftp.mkdir(currentWorkingDirectory + "/" + directoryName);
                    // Toasts need the UI thread, and this runs on a worker thread, so they are
                    // posted through mapView.
                    mapView.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mapView.getContext(), "Folder Created On TNT: " + directoryName, Toast.LENGTH_SHORT).show();
                        }
                    });
                    notifyDirectoryCreated();
                } catch (SftpException e) {
                    Log.e(TAG, "Exception while attempting to mkdir " + e);
                    mapView.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mapView.getContext(), "Failed To Create Folder: " + directoryName, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
        createDirectoryThread.start();
    }


    /**
     * Deletes the listed entries one by one. The first SFTP error stops the loop and shows an
     * error toast, while entries already removed stay removed and no done event is sent.
     */
    public void delete(ArrayList<RemoteFTPFile> toDelete) {

        Thread deleteThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    for(RemoteFTPFile remoteFTPFile : toDelete) {

                        Log.d(TAG, "Root File To Delete: " + remoteFTPFile.getFilename());

                        if(remoteFTPFile.isDirectory()) {
                            // Only the bare name is passed, so each entry is resolved inside
                            // currentWorkingDirectory, not at its stored path.
                            deleteRemoteDirectory(remoteFTPFile.getFilename());
                        } else {
                            deleteRemoteFile(remoteFTPFile.getFilename());
                        }
                    }

                    notifyDeleteDone();

                } catch (SftpException e) {
                    Log.e(TAG, "SFTP Exception: " + e);
                    mapView.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mapView.getContext(), "Error Encountered While Deleting", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
        deleteThread.start();
    }

    /**
     * Recursive delete with a path relative to currentWorkingDirectory. Every child is removed
     * first, because rmdir needs an empty directory, and any SFTP error propagates to the caller.
     */
    private void deleteRemoteDirectory(String directoryToDelete) throws SftpException {
        Vector filesInDirectory = channelSftp.ls(currentWorkingDirectory + "/" + directoryToDelete);

        if(filesInDirectory != null) {
            for(int counter = 0; counter < filesInDirectory.size(); counter++) {
                Object o = filesInDirectory.elementAt(counter);
                if(o instanceof ChannelSftp.LsEntry) {

                    // Only "." and ".." are skipped here. Unlike the listing, hidden files are
                    // deleted too, since leaving them would make the final rmdir fail.
                    if(((ChannelSftp.LsEntry) o).getFilename().equals(".") || ((ChannelSftp.LsEntry) o).getFilename().equals("..")) {
                        continue;
                    }

                    // Subdirectories recurse with the relative path extended by "/name", so the
                    // working directory prefix is added only once, inside the callee.
                    if(((ChannelSftp.LsEntry)o).getAttrs().isDir()) {
                        deleteRemoteDirectory(directoryToDelete + "/" + ((ChannelSftp.LsEntry)o).getFilename());

                    } else {
                        deleteRemoteFile(directoryToDelete + "/" + ((ChannelSftp.LsEntry)o).getFilename());
                    }
                }
            }
        }

        Log.d(TAG, "Directory Deleting: " + currentWorkingDirectory + "/" + directoryToDelete);

        channelSftp.rmdir(currentWorkingDirectory + "/" + directoryToDelete);
    }

    /**
     * Removes one file given relative to currentWorkingDirectory, for example "a/b.txt" inside the
     * working directory. Errors are thrown to the caller.
     */
    private void deleteRemoteFile(String fileToDelete) throws SftpException {
        Log.d(TAG, "File Deleting: " + currentWorkingDirectory + "/" + fileToDelete);
        channelSftp.rm(currentWorkingDirectory + "/" + fileToDelete);
    }

    /**
     * Renames an entry inside the working directory on a new thread. Both names are joined to
     * currentWorkingDirectory, and an error shows a toast with no event.
     */
    public void renameRemoteFile(String from, String to)  {

        Thread renameThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "Renaming File: " + from + " to " + to);

                try {
                    channelSftp.rename(currentWorkingDirectory + "/" + from, currentWorkingDirectory + "/" + to);

                    mapView.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mapView.getContext(), "Renamed " + from + " to " + to, Toast.LENGTH_SHORT).show();
                        }
                    });

                    notifyRenameDone();

                } catch (SftpException e) {
                    Log.e(TAG, "Error while renaming file: " + e);
                    mapView.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mapView.getContext(), "Error Encountered While Renaming: " + from + " to " + to, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
        renameThread.start();
    }

    /**
     * Moves each entry from its stored full path into the current working directory under the same
     * name. The first failure stops the loop, leaving earlier moves done, and no done event is
     * sent.
     */
    public void moveRemoteFiles(ArrayList<RemoteFTPFile> toMove) {

        Thread moveThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "Moving File: to " + currentWorkingDirectory);

                try {
                    for(RemoteFTPFile remoteFTPFile : toMove) {
                        channelSftp.rename(remoteFTPFile.getFilepath(), currentWorkingDirectory + "/" + remoteFTPFile.getFilename());
                    }

                    // The toast reads currentWorkingDirectory when it runs on the UI thread, so it
                    // shows the directory current at that moment.
                    mapView.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mapView.getContext(), "Moved files to " + currentWorkingDirectory, Toast.LENGTH_SHORT).show();
                        }
                    });

                    notifyMoveDone();

                } catch (SftpException e) {
                    Log.e(TAG, "Error while moving file: " + e);
                    mapView.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mapView.getContext(), "Error Encountered While Moving to " + currentWorkingDirectory, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
        moveThread.start();

    }

}
