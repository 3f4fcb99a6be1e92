/*
 * Adapts a caller-supplied RemoteFTPFile list for choosing a move destination. It uses the
 * list_item_remote_move_file layout and has no checkboxes or callback. Rows show name, "Size:"
 * text and a folder or file icon. Tapping a directory row asks the FTPManager to change the remote
 * directory to that entry's path. The selection queries read flags this adapter never sets; they
 * change only through whatever else holds the same file objects.
 */
package com.galdetix.android.tntplugin.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdetix.android.tntplugin.managers.FTPManager;
import com.galdetix.android.tntplugin.objects.RemoteFTPFile;
import com.galdetix.android.tntplugin.plugin.R;
import com.galdetix.android.tntplugin.utils.TNTPluginUtils;

import java.util.ArrayList;

public class RemoteMoveFilesAdapter extends BaseAdapter {

    private static final String TAG = "RemoteMoveFilesAdapter";

    private LayoutInflater inflater;
    private Resources resources;
    private Context context;
    private SharedPreferences sharedPreferences;
    private ArrayList<RemoteFTPFile> remoteFTPFiles;

    /**************************** CONSTRUCTOR *****************************/

    public RemoteMoveFilesAdapter(LayoutInflater inflater, Context context, Resources resources, SharedPreferences sharedPreferences,
                              ArrayList<RemoteFTPFile> remoteFTPFiles) {

        this.inflater = inflater;
        this.resources = resources;
        this.context = context;
        this.sharedPreferences = sharedPreferences;
        // The list is kept as given, not copied, and getRemoteFTPFiles returns this same list.
        this.remoteFTPFiles = remoteFTPFiles;

    }

    /**************************** PUBLIC METHODS *****************************/

    public ArrayList<RemoteFTPFile> getRemoteFTPFiles() {
        return this.remoteFTPFiles;
    }

    /**
     * Returns true if any entry is selected, and false for an empty list.
     */
    public boolean areSelected() {

        boolean isSelected = false;

        for (RemoteFTPFile remoteFTPFile : remoteFTPFiles) {
            if (remoteFTPFile.isSelected()) isSelected = true;
        }

        return isSelected;
    }

    /**
     * Only directories are matched, by exact, case-sensitive name.
     */
    public boolean directoryNameExists(String filename) {
        boolean doesExist = false;

        for (RemoteFTPFile remoteFTPFile : remoteFTPFiles) {
            if (remoteFTPFile.isDirectory() && remoteFTPFile.getFilename().equals(filename)) doesExist = true;
        }

        return doesExist;
    }

    /**
     * Files and directories both match.
     */
    public boolean directoryOrFileNameExists(String filename) {
        boolean doesExist = false;

        for (RemoteFTPFile remoteFTPFile : remoteFTPFiles) {
            if (remoteFTPFile.getFilename().equals(filename)) doesExist = true;
        }

        return doesExist;
    }

    /**
     * Returns a new list of the selected entries, in list order.
     */
    public ArrayList<RemoteFTPFile> getSelectedFiles() {
        ArrayList<RemoteFTPFile> files = new ArrayList<>();

        for (RemoteFTPFile remoteFTPFile: remoteFTPFiles) {
            if (remoteFTPFile.isSelected()) {
                files.add(remoteFTPFile);
            }
        }

        return files;
    }

    @Override
    public int getCount() {
        return this.remoteFTPFiles.size();
    }

    @Override
    public Object getItem(int i) {
        return this.remoteFTPFiles.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {

        View view;

        // Inflate a new view if parameter is null
        if (convertView == null) {

            // The layout is list_item_remote_move_file, not list_item_remote_file as the other
            // adapters use.
            view = this.inflater.inflate(
                    this.resources.getLayout(R.layout.list_item_remote_move_file),
                    viewGroup, false);

        } else {

            view = convertView;

        }

        final ImageView imageIcon;
        final TextView filename;
        final TextView filesize;
        final RemoteFTPFile remoteFTPFile;
        RelativeLayout hitbox;

        imageIcon = view.findViewById(R.id.file_image);
        filename = view.findViewById(R.id.file_name);
        filesize = view.findViewById(R.id.file_size);
        hitbox = view.findViewById(R.id.hitbox);

        remoteFTPFile = this.remoteFTPFiles.get(i);
        filename.setText(remoteFTPFile.getFilename());
        String size = TNTPluginUtils.getSizeString(remoteFTPFile.getSize(), false);
        // The formatted size is shown with a "Size: " prefix.
        filesize.setText("Size: " + size);

        if (remoteFTPFile.isDirectory()) {
            imageIcon.setImageDrawable(context.getResources()
                    .getDrawable(R.drawable.directory_icon_50_36));
            imageIcon.setColorFilter(Color.WHITE);
        } else {
            imageIcon.setImageDrawable(context.getResources()
                    .getDrawable(R.drawable.file_icon_50_50));
            imageIcon.setColorFilter(Color.WHITE);
        }

        hitbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only directory rows respond; a tap on a file leaves the view unchanged.
                if (remoteFTPFile.isDirectory()) {

                    FTPManager.getInstance().requestChangeRemoteDirectoryUp(
                            remoteFTPFile.getFilepath());

                }

            }
        });


        return view;
    }

}
