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
import android.widget.TextView;

import com.galdetix.android.tntplugin.objects.RemoteFTPFile;
import com.galdetix.android.tntplugin.plugin.R;
import com.galdetix.android.tntplugin.utils.TNTPluginUtils;

import java.util.ArrayList;

/**
 * Adapter populates selected remote files/folders LISTVIEW
 */
public class SelectedRemoteFilesAdapter extends BaseAdapter {

    private static final String TAG = "SelectedRemoteFilesAdapter";

    private LayoutInflater inflater;//inflates custom views for list elements/items
    private Resources resources;//resource access to plugin
    private Context context;//atak context
    private SharedPreferences sharedPreferences;//atak application preferences
    /**
     * Held by reference, so the caller and this adapter share one list; call notifyDataSetChanged
     * after changing it.
     */
    private ArrayList<RemoteFTPFile> selectedFiles;//ArrayList of selected files/folders to be sent to client

    /**
     * class constructor
     *
     * @param inflater          inflates custom views for list elements/items
     * @param resources         resource access to plugin
     * @param context           atak context
     * @param sharedPreferences atak application preferences
     * @param selectedFiles     arrayList of selected files/folder
     */
    public SelectedRemoteFilesAdapter(LayoutInflater inflater, Context context,
            Resources resources, SharedPreferences sharedPreferences,
            ArrayList<RemoteFTPFile> selectedFiles) {

        this.inflater = inflater;
        this.resources = resources;
        this.context = context;
        this.sharedPreferences = sharedPreferences;
        this.selectedFiles = selectedFiles;
    }

    @Override
    public int getCount() {
        // The count needs selectedFiles to be non-null; the constructor does not check it.
        return selectedFiles.size();
    }

    @Override
    public Object getItem(int position) {
        return selectedFiles.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row has id 0, so rows can be told apart by position only.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled row is reused without clearing; the name, size and icon are all rewritten
        // below on every call.
        if (convertView == null) {
            //inflate custom view for row
            convertView = inflater.inflate(
                    resources.getLayout(R.layout.list_item_selected_file),
                    parent, false);
        }

        final ImageView imageIcon = (ImageView) convertView
                .findViewById(R.id.file_image);//image icon
        TextView filename = (TextView) convertView
                .findViewById(R.id.file_name);//file/dir name textview
        TextView filesize = (TextView) convertView
                .findViewById(R.id.file_size);//file/dir size

        //get file data associated with each list item row
        final RemoteFTPFile remoteFTPFile = selectedFiles.get(position);
        //set file/folder name to TextView
        filename.setText(remoteFTPFile.getFilename());

        // Unlike the local adapter, the size comes from the remote entry itself rather than the
        // file system, and only the file name is shown, not a full path.
        String size = TNTPluginUtils.getSizeString(remoteFTPFile.getSize(),
                false);//create Size String using remote file
        filesize.setText("Size: " + size);//set size to textview

        //set File or Directory image icon depending on whether file is actually a file or directory
        if (remoteFTPFile.isDirectory()) {
            imageIcon.setImageDrawable(context.getResources()
                    .getDrawable(R.drawable.directory_icon_50_36));
            // The tint is reapplied in both branches because a recycled view still carries the
            // previous row's filter.
            imageIcon.setColorFilter(Color.WHITE);
        } else {
            imageIcon.setImageDrawable(context.getResources()
                    .getDrawable(R.drawable.file_icon_50_50));
            imageIcon.setColorFilter(Color.WHITE);
        }

        return convertView;//return the list item view to adapter
    }
}
