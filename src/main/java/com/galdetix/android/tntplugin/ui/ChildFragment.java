/*
 * Shows a remote file browser whose state is driven by FTP events from the FTPManager singleton.
 * initialize must run before the view is created, because onCreateView inflates with the plugin
 * inflater and attemptConnection reads the preferences. onCreateView builds a fully disabled
 * screen, registers this fragment as the FTP listener and starts a connection. From then on, the
 * connection, listing, transfer and file-operation callbacks switch widgets on and off, and every
 * change that alters the remote directory requests a fresh listing. Teardown happens in
 * customOnDestroy, which the owner must call, because onDestroy only logs.
 */
package com.galdetix.android.tntplugin.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galdetix.android.maps.MapView;
import com.galdetix.android.tntplugin.adapters.RemoteFilesAdapter;
import com.galdetix.android.tntplugin.managers.FTPManager;
import com.galdetix.android.tntplugin.managers.IOnFTPOperation;
import com.galdetix.android.tntplugin.objects.RemoteFTPFile;
import com.galdetix.android.tntplugin.plugin.R;
import com.galdetix.android.tntplugin.ui.dialogs.ConfirmDeleteDialogUtil;
import com.galdetix.android.tntplugin.ui.dialogs.ConfirmDownloadDialogUtil;
import com.galdetix.android.tntplugin.ui.dialogs.ConfirmMoveDialogUtil;
import com.galdetix.android.tntplugin.ui.dialogs.ConfirmRenameDialogUtil;
import com.galdetix.android.tntplugin.ui.dialogs.CreateNewDirectoryDialogUtil;
import com.galdetix.android.tntplugin.ui.dialogs.IFileBrowserDialog;
import com.galdetix.android.tntplugin.ui.dialogs.TNTsDialogUtil;
import com.galdetix.android.tntplugin.ui.dialogs.UploadFileBrowserDialogUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * This one object listens for button clicks, FTP events, file browser dialog results and adapter
 * check changes, so all UI state changes go through its methods.
 */
public class ChildFragment extends Fragment implements View.OnClickListener, IOnFTPOperation, IFileBrowserDialog,
        IOnRemoteFileBrowserAction {
    private static final String TAG = "ChildFragment";

    /**
     * Root of the layout inflated in onCreateView; each widget field below is looked up from it.
     */
    private View view;

    private ListView ftpFilesLV;
    private ProgressBar ftpFilesProgress;

    private TextView currentFileNameTV;
    private ProgressBar filePercentProgressBar;
    private TextView percentCompleteTV;

    /**
     * Prompt shown before any listing exists; it is hidden once a connection or listing arrives.
     */
    private TextView selectLabel;

    /**
     * Coloured strip: yellow while connecting or querying, green when connected or listed, red
     * after a failed connection or a disconnection.
     */
    private View connectionStatus;
    /**
     * Shows the path passed to the most recent onQueryWorkingDirectoryFinished.
     */
    private TextView currentlyBrowsingDirectory;

    private Button tntsButton;
    private ImageButton upDirectoryButton;

    /**
     * The main and more containers are swapped by more() and less(), so only one row of buttons is
     * visible at a time.
     */
    private LinearLayout mainButtonContainer;
    private ImageButton uploadButton;
    private ImageButton downloadButton;
    private ImageButton configButton;
    private ImageButton moreButton;

    private LinearLayout moreButtonContainer;
    private ImageButton lessButton;
    private ImageButton addDirectoryButton;
    private ImageButton deleteButton;
    private ImageButton renameButton;
    private ImageButton moveButton;

    /**
     * Stays null until the first listing finishes and is replaced with a new instance after every
     * listing, so checked files never carry over between listings.
     */
    private RemoteFilesAdapter remoteFilesAdapter;

    private Context pluginContext;
    private Resources resources;
    private MapView mapView;
    private SharedPreferences sharedPreferences;
    /**
     * onCreateView inflates with this instead of its own inflater argument, so initialize must
     * have run first or that call fails on null.
     */
    private LayoutInflater pluginInflater = null;
    /**
     * Owner's callback; TNT changes from the TNTs dialog are forwarded to it, and it is told
     * before the setup screen is shown.
     */
    private IOnTNTChanged tntChangedCallback;

    /**
     * Stores the collaborators that every other method uses and registers the preference listener,
     * which customOnDestroy later removes. sharedPreferences must be non-null here, because it is
     * dereferenced at once.
     */
    public void initialize(final Context pluginContext, final MapView mapView, final LayoutInflater pluginInflater,
            final Resources resources, final SharedPreferences sharedPreferences, final IOnTNTChanged tntChangedCallback) {
        this.pluginContext = pluginContext;
        this.resources = resources;
        this.mapView = mapView;
        this.pluginInflater = pluginInflater;
        this.sharedPreferences = sharedPreferences;
        this.tntChangedCallback = tntChangedCallback;
        this.sharedPreferences.registerOnSharedPreferenceChangeListener(sharedPreferenceChangeListener);
    }

    /**
     * Wraps the owner callback so the dialog's onTNTChanged is passed on, while any onConfigMenu
     * the dialog sends is dropped.
     */
    private void displayTnts() {
        final IOnTNTChanged callback = new IOnTNTChanged() {
            @Override
            public void onTNTChanged() {
                tntChangedCallback.onTNTChanged();
            }

            @Override
            public void onConfigMenu() {

            }
        };

        TNTsDialogUtil.showTNTs(mapView, pluginContext, resources, sharedPreferences, callback);
    }

    /**
     * The up button is re-enabled only when a listing finishes or a download ends, so repeated
     * taps during a query are blocked.
     */
    private void upDirectory() {
        FTPManager.getInstance().requestChangeRemoteDirectoryUp();
    }

    /**
     * This fragment is passed as the dialog's listener, but its selection callbacks further down
     * do nothing with what they receive.
     */
    private void upload() {
        UploadFileBrowserDialogUtil.showFileBrowserDialog(mapView, pluginContext, resources,
                sharedPreferences, this, true, true,
                true, true, null);
    }

    /**
     * Returns silently before the first listing. Otherwise it keeps only checked files: with three
     * listed files of which only the second is checked, a one-element list goes to the confirm
     * dialog. With nothing checked it shows a toast and no dialog.
     */
    private void download() {
        if (remoteFilesAdapter == null) {
            return;
        }

        final ArrayList<RemoteFTPFile> selectedFiles = new ArrayList<>();

        final ArrayList<RemoteFTPFile> files = remoteFilesAdapter.getRemoteFTPFiles();
        for (final RemoteFTPFile file : files) {
            if (file.isSelected()) {
                selectedFiles.add(file);
            }
        }

        if (selectedFiles.size() == 0) {
            // Toasts are posted through the map view, like every other UI change in this class.
            mapView.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mapView.getContext(), "Please Select Files To Download", Toast.LENGTH_SHORT)
                            .show();
                }
            });
            return;
        }

        ConfirmDownloadDialogUtil.showConfirmDownloadDialog(mapView, pluginContext, resources, sharedPreferences,
                selectedFiles);
    }

    /**
     * Notifies the owner first, then puts a fresh setup fragment into parentFragmentContainer in
     * place of the current one. The transaction is not added to the back stack.
     */
    private void config() {
        tntChangedCallback.onConfigMenu();
        final TNTSetupFragment tntSetupFragment = new TNTSetupFragment();
        tntSetupFragment.initialize(pluginContext, mapView, pluginInflater, resources, sharedPreferences);

        FragmentManager manager = getFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.parentFragmentContainer, tntSetupFragment);
        transaction.commit();
    }

    /**
     * Passes the whole adapter, as rename and move do, rather than a list of selected files.
     */
    private void addDirectory() {
        CreateNewDirectoryDialogUtil.showCreateNewDirectoryDialog(mapView, pluginContext, resources, sharedPreferences,
                remoteFilesAdapter);
    }

    /**
     * The delete, rename and move buttons are enabled only by onFileCheckChanged when the adapter
     * exists and reports selections, which keeps remoteFilesAdapter non-null on this path.
     */
    private void delete() {
        ConfirmDeleteDialogUtil.showConfirmDeleteDialog(mapView, pluginContext, resources, sharedPreferences,
                remoteFilesAdapter.getSelectedFiles());
    }

    /**
     * Two or more checked files give a toast and stop; otherwise the rename dialog receives the
     * adapter.
     */
    private void rename() {
        if (remoteFilesAdapter.getSelectedFiles().size() > 1) {
            mapView.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mapView.getContext(), "Can Only Rename One File At A Time", Toast.LENGTH_SHORT)
                            .show();
                }
            });

            return;
        }

        ConfirmRenameDialogUtil.showConfirmRenameDialog(mapView, pluginContext, resources, sharedPreferences,
                remoteFilesAdapter);
    }

    /**
     * Opens the move dialog through its method named showConfirmRenameDialog, handing it the
     * adapter.
     */
    private void move() {
        ConfirmMoveDialogUtil.showConfirmRenameDialog(mapView, pluginContext, resources, sharedPreferences,
                remoteFilesAdapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Order: stop preference callbacks, stop FTP callbacks to this fragment, then close the
     * connection held by the shared manager.
     */
    public void customOnDestroy() {
        sharedPreferences.unregisterOnSharedPreferenceChangeListener(sharedPreferenceChangeListener);
        FTPManager.getInstance().unregisterOnFTPOperationListener(this);
        FTPManager.getInstance().closeConnection();
    }

    /**
     * No cleanup happens here; without a call to customOnDestroy the listeners stay registered and
     * the connection stays open.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.d(TAG, "onDestroy");
    }

    @Override
    public void onStart() {
        super.onStart();

        Log.d(TAG, "onstart");
    }

    @Override
    public void onStop() {
        super.onStop();

        Log.d(TAG, "onstop");
    }

    @Override
    public void onPause() {
        super.onPause();

        Log.d(TAG, "onpause");
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.d(TAG, "onresume");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "creating views");
        // Clears whatever the container already holds before the new layout is built.
        if (container != null) {
            container.removeAllViews();
        }

        // Inflated with no parent, so the returned view is not yet attached anywhere.
        view = pluginInflater.inflate(R.layout.fragment_child_view, null);
        ftpFilesLV = view.findViewById(R.id.ftpFiles);
        ftpFilesProgress = view.findViewById(R.id.ftpFilesProgress);
        selectLabel = view.findViewById(R.id.selectLabel);
        connectionStatus = view.findViewById(R.id.connectionStatus);
        currentlyBrowsingDirectory = view.findViewById(R.id.currentBrowsingDirectory);
        upDirectoryButton = view.findViewById(R.id.upDirectoryBtn);

        mainButtonContainer = view.findViewById(R.id.buttonContainer);
        tntsButton = view.findViewById(R.id.selectTNTButton);
        uploadButton = view.findViewById(R.id.uploadButton);
        downloadButton = view.findViewById(R.id.downloadButton);
        configButton = view.findViewById(R.id.configButton);
        moreButton = view.findViewById(R.id.moreButton);

        moreButtonContainer = view.findViewById(R.id.buttonContainer2);
        lessButton = view.findViewById(R.id.lessButton);
        addDirectoryButton = view.findViewById(R.id.newDirectory);
        deleteButton = view.findViewById(R.id.delete);
        renameButton = view.findViewById(R.id.rename);
        moveButton = view.findViewById(R.id.move);

        currentFileNameTV = view.findViewById(R.id.currentFileName);
        filePercentProgressBar = view.findViewById(R.id.filePercentProgressBar);
        percentCompleteTV = view.findViewById(R.id.percent_complete);

        tntsButton.setOnClickListener(this);
        upDirectoryButton.setOnClickListener(this);

        uploadButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        configButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);

        lessButton.setOnClickListener(this);
        addDirectoryButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        renameButton.setOnClickListener(this);
        moveButton.setOnClickListener(this);

        // Initial state: list and spinner hidden, prompt shown, every action disabled. The
        // disabling is posted, so it takes effect on a later UI pass.
        upDirectoryButton.setEnabled(false);

        ftpFilesLV.setVisibility(View.GONE);
        ftpFilesProgress.setVisibility(View.GONE);
        selectLabel.setVisibility(View.VISIBLE);

        enableFTPActions(false);
        enableMoreActions(false);
        enableFileProgress(false);

        // Runs last, after every widget is found and every listener is set, so FTP callbacks never
        // see unset fields.
        attemptConnection();

        Log.d(TAG, "View Created");
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Dispatches on the clicked view's id; any id not listed, including configButton's siblings
     * that have no case, falls through to default and does nothing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.selectTNTButton:
                displayTnts();
                break;

            case R.id.upDirectoryBtn:
                upDirectory();
                break;

            case R.id.uploadButton:
                upload();
                break;

            case R.id.downloadButton:
                download();
                break;

            case R.id.configButton:
                config();
                break;

            case R.id.moreButton:
                more();
                break;

            case R.id.lessButton:
                less();
                break;

            case R.id.newDirectory:
                addDirectory();
                break;

            case R.id.delete:
                delete();
                break;

            case R.id.rename:
                rename();
                break;

            case R.id.move:
                move();
                break;

            default:
                break;
        }
    }

    /**
     * Registers as the listener before connecting, so the connection-start callback can reach this
     * fragment. A connection is attempted only when a non-empty tnt_ip_address preference is
     * stored; if not, the screen stays on the prompt with every action disabled.
     */
    private void attemptConnection() {
        FTPManager.getInstance().registerOnFTPOperationListener(this);

        final String ipAddress = sharedPreferences.getString("tnt_ip_address", "");
        if (!ipAddress.equals("")) {
            FTPManager.getInstance().establishSFTPConnection();
        }
    }

    /**
     * Toggles upload, download, add-directory and config together, so the setup screen cannot be
     * opened while a query or transfer has them disabled.
     */
    private void enableFTPActions(final boolean enable) {
        mapView.post(new Runnable() {
            @Override
            public void run() {
                if (enable) {
                    uploadButton.setEnabled(true);
                    downloadButton.setEnabled(true);
                    addDirectoryButton.setEnabled(true);
                    configButton.setEnabled(true);
                } else {
                    uploadButton.setEnabled(false);
                    downloadButton.setEnabled(false);
                    addDirectoryButton.setEnabled(false);
                    configButton.setEnabled(false);
                }
            }
        });
    }

    /**
     * Enabling hides the list and locks the TNT and up buttons. Disabling only hides the progress
     * widgets, so callers must restore the list and buttons themselves, either directly or through
     * the next finished listing.
     */
    private void enableFileProgress(final boolean enable) {
        mapView.post(new Runnable() {
            @Override
            public void run() {
                if (enable) {
                    currentFileNameTV.setVisibility(View.VISIBLE);
                    filePercentProgressBar.setVisibility(View.VISIBLE);
                    percentCompleteTV.setVisibility(View.VISIBLE);

                    ftpFilesLV.setVisibility(View.GONE);
                    tntsButton.setEnabled(false);
                    upDirectoryButton.setEnabled(false);
                } else {
                    currentFileNameTV.setVisibility(View.GONE);
                    filePercentProgressBar.setVisibility(View.GONE);
                    percentCompleteTV.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Covers the buttons that act on checked files: delete, rename and move.
     */
    private void enableMoreActions(final boolean enable) {
        mapView.post(new Runnable() {
            @Override
            public void run() {
                if (enable) {
                    deleteButton.setEnabled(true);
                    renameButton.setEnabled(true);
                    moveButton.setEnabled(true);
                } else {
                    deleteButton.setEnabled(false);
                    renameButton.setEnabled(false);
                    moveButton.setEnabled(false);
                }
            }
        });
    }

    /**
     * Switches to the secondary button row; less() reverses it.
     */
    private void more() {
        mapView.post(new Runnable() {
            @Override
            public void run() {
                mainButtonContainer.setVisibility(View.GONE);
                moreButtonContainer.setVisibility(View.VISIBLE);
            }
        });
    }

    private void less() {
        mapView.post(new Runnable() {
            @Override
            public void run() {
                mainButtonContainer.setVisibility(View.VISIBLE);
                moreButtonContainer.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Yellow marks a connection in progress.
     */
    @Override
    public void onSFTPConnectionStarted() {
        Log.d(TAG, "onSFTPConnectionStarted");
        mapView.post(new Runnable() {
            @Override
            public void run() {
                connectionStatus.setBackgroundColor(Color.YELLOW);
            }
        });
    }

    /**
     * Shows the spinner and turns the strip green, then requests a listing of the working
     * directory right away.
     */
    @Override
    public void onSFTPConnection() {
        Log.d(TAG, "onSFTPConnection");
        mapView.post(new Runnable() {
            @Override
            public void run() {
                ftpFilesProgress.setVisibility(View.VISIBLE);
                selectLabel.setVisibility(View.GONE);
                connectionStatus.setBackgroundColor(Color.GREEN);
            }
        });

        Log.d(TAG, "We are connected");
        FTPManager.getInstance().queryWorkingDirectoryForFiles();
    }

    @Override
    public void onSFTPFailedToConnect() {
        Log.d(TAG, "onSFTPFailedToConnect");
        mapView.post(new Runnable() {
            @Override
            public void run() {
                connectionStatus.setBackgroundColor(Color.RED);
            }
        });
    }

    /**
     * enableFTPActions and enableMoreActions post again from inside this posted runnable, so those
     * buttons change on the pass after the strip and the up button.
     */
    @Override
    public void onSFTPDisconnection() {
        Log.d(TAG, "onSFTPDisconnection");
        mapView.post(new Runnable() {
            @Override
            public void run() {
                connectionStatus.setBackgroundColor(Color.RED);
                upDirectoryButton.setEnabled(false);

                enableFTPActions(false);
                enableMoreActions(false);
            }
        });
    }

    /**
     * Locks every action and the navigation buttons for the whole query; only the finished
     * callback re-enables the up and TNT buttons.
     */
    @Override
    public void onQueryWorkingDirectoryStarted() {
        Log.d(TAG, "onQueryWorkingDirectoryStarted");
        enableFTPActions(false);
        enableMoreActions(false);
        mapView.post(new Runnable() {
            @Override
            public void run() {
                connectionStatus.setBackgroundColor(Color.YELLOW);
                upDirectoryButton.setEnabled(false);
                tntsButton.setEnabled(false);
            }
        });
    }

    /**
     * The adapter is assigned on the calling thread before the runnable is posted, so
     * onFileCheckChanged at the end already sees the new adapter. The posted code binds it to the
     * list and shows the reported path.
     */
    @Override
    public void onQueryWorkingDirectoryFinished(final ArrayList<RemoteFTPFile> files, final String filepath) {
        Log.d(TAG, "onQueryworkingDirectoryFinished");

        remoteFilesAdapter = new RemoteFilesAdapter(LayoutInflater.from(pluginContext), pluginContext, resources,
                sharedPreferences, files, this);
        mapView.post(new Runnable() {
            @Override
            public void run() {
                ftpFilesProgress.setVisibility(View.GONE);
                selectLabel.setVisibility(View.GONE);
                ftpFilesLV.setVisibility(View.VISIBLE);
                ftpFilesLV.setAdapter(remoteFilesAdapter);
                connectionStatus.setBackgroundColor(Color.GREEN);
                currentlyBrowsingDirectory.setText(filepath);

                upDirectoryButton.setEnabled(true);
                tntsButton.setEnabled(true);
            }
        });

        enableFTPActions(true);

        // Recomputes delete, rename and move from the new adapter's selection state instead of
        // leaving them disabled from the query start.
        onFileCheckChanged();
    }

    @Override
    public void onDownloadStarted() {
        Log.d(TAG, "onDownloadStarted");
        enableFTPActions(false);
        enableMoreActions(false);
        // Same locking as onUploadStarted: every action is off and the progress widgets replace
        // the list.
        enableFileProgress(true);
    }

    @Override
    public void onDownloadingFile(final String filename, final int currentFile, final int totalFiles) {
        Log.d(TAG, "onDownloadingFile");
        mapView.post(new Runnable() {
            @Override
            public void run() {
                currentFileNameTV.setText("Downloading: " + filename);
            }
        });
    }

    /**
     * The value is shown as given: 42 sets the bar to 42 and the label to "42 %".
     */
    @Override
    public void onDownloadingFileProgress(final int percentage) {
        mapView.post(new Runnable() {
            @Override
            public void run() {
                filePercentProgressBar.setProgress(percentage);
                percentCompleteTV.setText(percentage + " %");
            }
        });
    }

    /**
     * Restores the list, actions and navigation in place. No new listing is requested, so the
     * existing adapter and its checked files remain.
     */
    @Override
    public void onDownloadingDone() {
        Log.d(TAG, "onDownloadingDone");
        enableFileProgress(false);
        enableFTPActions(true);
        onFileCheckChanged();

        mapView.post(new Runnable() {
            @Override
            public void run() {
                ftpFilesLV.setVisibility(View.VISIBLE);
                tntsButton.setEnabled(true);
                upDirectoryButton.setEnabled(true);
            }
        });
    }

    @Override
    public void onUploadStarted() {
        Log.d(TAG, "onUploadStarted");
        enableFTPActions(false);
        enableMoreActions(false);
        enableFileProgress(true);
    }

    @Override
    public void onUploadingFile(final File file, final int currentFile, final int totalFiles) {
        Log.d(TAG, "onUploadingFile");
        mapView.post(new Runnable() {
            @Override
            public void run() {
                currentFileNameTV.setText("Uploading: " + file.getName());
            }
        });
    }

    @Override
    public void onUploadingFileProgress(final int percentage) {
        mapView.post(new Runnable() {
            @Override
            public void run() {
                filePercentProgressBar.setProgress(percentage);
                percentCompleteTV.setText(percentage + " %");
            }
        });
    }

    /**
     * The spinner shows and a new listing is requested; the list and the up and TNT buttons come
     * back only when that listing finishes.
     */
    @Override
    public void onUploadingDone() {
        Log.d(TAG, "onUploadingDone");

        mapView.post(new Runnable() {
            @Override
            public void run() {
                ftpFilesProgress.setVisibility(View.VISIBLE);
                selectLabel.setVisibility(View.GONE);
                connectionStatus.setBackgroundColor(Color.GREEN);
            }
        });

        enableFileProgress(false);
        FTPManager.getInstance().queryWorkingDirectoryForFiles();
    }

    /**
     * Each completed directory creation, delete, rename or move requests a new listing, which
     * replaces the adapter and clears all checks.
     */
    @Override
    public void onDirectoryCreated() {
        FTPManager.getInstance().queryWorkingDirectoryForFiles();
    }

    @Override
    public void onDeleteDone() {
        FTPManager.getInstance().queryWorkingDirectoryForFiles();
    }

    @Override
    public void onRenameDone() {
        FTPManager.getInstance().queryWorkingDirectoryForFiles();
    }

    @Override
    public void onMoveDone() {
        FTPManager.getInstance().queryWorkingDirectoryForFiles();
    }

    /**************************************************************************************************
     * File Browser Dialog Callback for Uploading Files
     */
    @Override
    public void fileSelected(File file) {
        // Do Nothing
    }

    /**
     * Like fileSelected, these receive the upload dialog's results and ignore them.
     */
    @Override
    public void directoriesSelected(ArrayList<File> directories) {
        // Do Nothing
    }

    @Override
    public void filesSelected(ArrayList<File> files) {
        // Do Nothing
    }

    @Override
    public void directory(File directory) {
        // Do Nothing
    }

    /**
     * Called by the adapter when checks change, and here after a listing or download. While no
     * adapter exists it leaves the buttons unchanged.
     */
    @Override
    public void onFileCheckChanged() {
        if (remoteFilesAdapter != null) {
            if (remoteFilesAdapter.areSelected()) {
                enableMoreActions(true);
            } else {
                enableMoreActions(false);
            }
        }
    }

    /**************************************************************************************************
     * Shared Preference Changes
     */

    private SharedPreferences.OnSharedPreferenceChangeListener sharedPreferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        // Ignores every change. The listener is held in a field because SharedPreferences keeps
        // registered listeners only through weak references.
        @Override
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        }
    };
}
