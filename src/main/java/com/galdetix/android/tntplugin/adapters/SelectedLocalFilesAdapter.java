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

import com.galdetix.android.tntplugin.plugin.R;
import com.galdetix.android.tntplugin.utils.TNTPluginUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Adapter populates select local files/folders LISTVIEW
 */
public class SelectedLocalFilesAdapter extends BaseAdapter {

    private static final String TAG = "SelectedLocalFilesAdapter";

    private LayoutInflater inflater;//inflates custom views for list elements/items
    private Resources resources;//resource access to plugin
    private Context context;//atak context
    private SharedPreferences sharedPreferences;//atak application preferences
    /**
     * The list is the caller's own, not a copy, so changes the caller makes show up here once
     * notifyDataSetChanged is called on this adapter.
     */
    private ArrayList<File> selectedFiles;//ArrayList of selected files/folders

    /**
     * class constructor
     *
     * @param inflater          inflates custom views for list elements/items
     * @param resources         resource access to plugin
     * @param context           atak context
     * @param sharedPreferences atak application preferences
     * @param selectedFiles     arrayList of selected files/folder
     */
    public SelectedLocalFilesAdapter(LayoutInflater inflater, Context context,
            Resources resources, SharedPreferences sharedPreferences,
            ArrayList<File> selectedFiles) {

        this.inflater = inflater;
        this.resources = resources;
        this.context = context;
        this.sharedPreferences = sharedPreferences;
        this.selectedFiles = selectedFiles;
    }

    @Override
    public int getCount() {
        return selectedFiles.size();
    }

    @Override
    public Object getItem(int position) {
        return selectedFiles.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row has id 0, so ids cannot tell rows apart; identify rows by position or getItem
        // instead.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled row keeps its old contents; the name, size and icon below are all set on
        // every call, so nothing from a previous row remains.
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
        final File localFile = selectedFiles.get(position);
        //set file/folder name to TextView
        filename.setText(localFile.getAbsolutePath());

        //create Size String using local file
        String size = TNTPluginUtils.getSizeString(localFile.length(), false);
        // For a directory File.length() is not the total size of its contents, and a missing file
        // gives 0, so folder rows do not show the size of what they hold.
        filesize.setText("Size: " + size);//set size to textview

        //set File or Directory image icon depending on whether file is actually a file or directory
        if (localFile.isDirectory()) {
            imageIcon.setImageDrawable(context.getResources()
                    .getDrawable(R.drawable.directory_icon_50_36));
            // The white filter is set in both branches so the tint never depends on which row used
            // this view before.
            imageIcon.setColorFilter(Color.WHITE);
        } else {
            imageIcon.setImageDrawable(context.getResources()
                    .getDrawable(R.drawable.file_icon_50_50));
            imageIcon.setColorFilter(Color.WHITE);
        }

        return convertView;//return the list item view to adapter
    }
}
