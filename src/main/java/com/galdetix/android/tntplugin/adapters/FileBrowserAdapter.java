/*
 * Adapts a list of local files to list rows, each showing name, size, a folder or file icon, and a
 * checkbox. Taps on a row go to the IOnFileBrowserAction callback. Checkbox changes go to the
 * IOnFileChecked listener, and each row's checked state is read from the FileBrowserController.
 * Both the controller and the listener must be registered before rows are bound. updateFiles swaps
 * in a copied list on the map view's thread and refreshes the rows.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdetix.android.maps.MapView;
import com.galdetix.android.tntplugin.objects.FileBrowserController;
import com.galdetix.android.tntplugin.plugin.R;
import com.galdetix.android.tntplugin.ui.dialogs.IOnFileBrowserAction;
import com.galdetix.android.tntplugin.ui.dialogs.IOnFileChecked;
import com.galdetix.android.tntplugin.utils.TNTPluginUtils;

import java.io.File;
import java.util.ArrayList;

public class FileBrowserAdapter extends BaseAdapter {

    private static final String TAG = "FileBrowserAdapter";

    private LayoutInflater inflater;
    private Resources resources;
    private Context context;
    private SharedPreferences sharedPreferences;
    private IOnFileBrowserAction callback;

    /**
     * Only the checkbox of the row bound most recently by getView is kept here, and
     * removeCheckChangedListener acts on that one alone.
     */
    private CheckBox checkBox;

    private IOnFileChecked listener;
    private ArrayList<File> files;
    private FileBrowserController controller;

    /**************************** CONSTRUCTOR *****************************/

    public FileBrowserAdapter(LayoutInflater inflater, Context context,
                              Resources resources, SharedPreferences sharedPreferences,
                              IOnFileBrowserAction callback) {

        this.files = new ArrayList<>();
        this.inflater = inflater;
        this.resources = resources;
        this.context = context;
        this.sharedPreferences = sharedPreferences;
        this.callback = callback;

    }

    /**************************** PUBLIC METHODS *****************************/

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public Object getItem(int i) {
        return files.get(i);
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

            // Passing false attaches the inflated row to the list instead of to the parent right
            // away.
            view = this.inflater.inflate(
                    this.resources.getLayout(R.layout.list_item_remote_file),
                    viewGroup, false);

        } else {

            view = convertView;

        }

        final ImageView imageIcon;
        final TextView filename;
        final TextView filesize;
        final File file;
        RelativeLayout hitbox;

        imageIcon = view.findViewById(R.id.file_image);
        filename = view.findViewById(R.id.file_name);
        filesize = view.findViewById(R.id.file_size);
        hitbox = view.findViewById(R.id.hitbox);

        checkBox = view.findViewById(R.id.file_checkbox);

        file = this.files.get(i);
        filename.setText(file.getName());
        // The size comes from File.length() and is shown without a label.
        filesize.setText(TNTPluginUtils.getSizeString(file.length(), false));

        if (file.isDirectory()) {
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
            public void onClick(View v) {
                // Before a folder is opened, the listener on the last bound checkbox is replaced
                // with a no-op, so check changes caused by navigation are not reported. A plain
                // file is not opened and nothing is listed again, so its tap leaves it in place.
                if (file.isDirectory()) removeCheckChangedListener();
                callback.onFileClicked(file);
            }
        });

        // A no-op listener is attached first. On a recycled row, setChecked below would otherwise
        // trigger the previous file's listener and report a change for the wrong file.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

            }
        });

        // The check state comes from the controller, so a NullPointerException occurs here if
        // registerController was not called.
        if (controller.isFileChecked(file)) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Only user toggles reach the listener, because it is attached after the state is
                // restored.
                listener.onFileChecked(file, b);
            }

        });

        return view;
    }

    /**
     * Swaps in a no-op listener on the stored checkbox only; other visible rows keep their
     * listeners.
     */
    public void removeCheckChangedListener() {
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

            }
        });
    }

    public void registerListener(IOnFileChecked listener) {
        this.listener = listener;
    }

    public void registerController(FileBrowserController controller) {
        this.controller = controller;
    }

    /**
     * Copies the caller's list, so later changes to it do not show here. The copy replaces the
     * shown list together with the refresh, both posted to the map view's thread, so this may be
     * called from another thread.
     */
    public void updateFiles(ArrayList<File> files) {

        // The list is copied element by element on the calling thread.
        final ArrayList<File> newFiles = new ArrayList<>();

        for (File file : files) {
            newFiles.add(file);
        }

        MapView.getMapView().post(new Runnable() {
            @Override
            public void run() {
                FileBrowserAdapter.this.files = newFiles;
                FileBrowserAdapter.this.notifyDataSetChanged();
            }
        });

    }

}
