package com.galdetix.android.tntplugin.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdetix.android.maps.MapView;
import com.galdetix.android.tntplugin.objects.TNTMetaData;
import com.galdetix.android.tntplugin.plugin.R;
import com.galdetix.android.tntplugin.ui.IOnTNTChanged;
import com.galdetix.android.tntplugin.ui.dialogs.TNTsDialogUtil;

import java.util.ArrayList;

/***
 * Manages all TNTs and feeds result to TABLEVIEW
 */
public class TNTAdapter extends BaseAdapter {

    private static final String TAG = "TNTAdapter";

    private LayoutInflater inflater;//inflater for views to be used by adapter
    private MapView mapView;//mapView
    private Context context;//ATAK or plugin context depending on where the adapter is being invoked
    /**
     * Set only by the second constructor; the first leaves it null, and only the settings delete
     * dialog reads it.
     */
    private Context prefContext;//plugin preference context
    private Resources resources;//access resources in plugin
    private SharedPreferences sharedPreferences;//access ATAK default preferences
    private IOnTNTChanged callback;//callback to inform TNT fragment that the selected TNT has changed
    private ArrayList<TNTMetaData> tnts;//create a List of TNTMetaData objects to populate the listview or tableview
    /**
     * True picks the settings delete dialog, which needs prefContext; false picks the plain one.
     */
    private boolean isFromSettings;

    /**
     * Class Constructor
     *
     * @param inflater          view inflater
     * @param context           aTAK or plugin context
     * @param mapView           aTAK Map View
     * @param resources         resources in plugin
     * @param sharedPreferences access ATAK default preferences
     * @param callback          interface callback
     * @param tnts              list to rdy TNTs
     */
    public TNTAdapter(LayoutInflater inflater, Context context,
            MapView mapView, Resources resources,
            SharedPreferences sharedPreferences, IOnTNTChanged callback,
            ArrayList<TNTMetaData> tnts, boolean isFromSettings) {
        this.inflater = inflater;
        this.mapView = mapView;
        this.resources = resources;
        this.context = context;
        this.sharedPreferences = sharedPreferences;
        this.callback = callback;
        this.tnts = tnts;
        this.isFromSettings = isFromSettings;
    }

    /**
     * Class Constructor
     *
     * @param inflater          view inflater
     * @param context           aTAK or plugin context
     * @param prefContext       ATAK plugin context
     * @param mapView           aTAK Map View
     * @param resources         resources in plugin
     * @param sharedPreferences access ATAK default preferences
     * @param callback          interface callback
     * @param tnts              list to rdy TNTs
     */
    public TNTAdapter(LayoutInflater inflater, Context context,
            Context prefContext,
            MapView mapView, Resources resources,
            SharedPreferences sharedPreferences, IOnTNTChanged callback,
            ArrayList<TNTMetaData> tnts, boolean isFromSettings) {
        this.inflater = inflater;
        this.context = context;
        this.prefContext = prefContext;
        this.mapView = mapView;
        this.resources = resources;
        this.sharedPreferences = sharedPreferences;
        this.callback = callback;
        this.tnts = tnts;
        this.isFromSettings = isFromSettings;
    }

    @Override
    public int getCount() {
        return tnts.size();
    }

    @Override
    public Object getItem(int position) {
        return tnts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so rows are identified by position.
        return 0;
    }

    /**
     * this method performs 3 simple tasks:
     * 1) inflates list element view
     * 2) assigns views associated with tnt to list item views
     * 3) assigns event listeners to views within list element
     *
     * @param position    current position in list adapter
     * @param convertView view to rdy custom list element
     * @param parent      viewGroup (LISTVIEW or ListFragment)
     * @return the populated list element view
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Only the delete button is cached in the holder; the other row views are looked up on
        // every call.
        ViewHolder viewHolder = null;

        //check convert view to see if it is null, if so inflate it
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_tnt, parent,
                    false);//inflate view from XML

            //create new instance of ViewHolder object and intialize variables
            viewHolder = new ViewHolder();
            //Button for deleting TNT
            viewHolder.imageButton = (ImageButton) convertView
                    .findViewById(R.id.trashBtn);
            //set view holder to tag in convertview
            convertView.setTag(viewHolder);
        } else {
            //convert view is already inflated and intialized so just get the tag associated to it
            viewHolder = (ViewHolder) convertView.getTag();
        }

        //Initialize values in list view items
        TextView tntCallsignTV = (TextView) convertView
                .findViewById(R.id.tntCallsignTV);//user callsign text view
        TextView tntAddressTV = (TextView) convertView
                .findViewById(R.id.tntAddressTV);//user address textview
        View staleIndicator = convertView
                .findViewById(R.id.staleIndicator);//represents stale status of TNT
        LinearLayout container = (LinearLayout) convertView
                .findViewById(R.id.feedContainer);//feed container
        ImageView handjam = (ImageView) convertView
                .findViewById(R.id.handjam);//handjam warning icon view

        //set the delete button icon
        viewHolder.imageButton
                .setImageResource(R.drawable.trash_can_red_48_48);

        //create final reference to TNTMetaData object for this row
        final TNTMetaData tnt = tnts.get(position);

        //assign text to textViews on UI
        tntCallsignTV.setText("TNT Callsign: " + tnt.getCallsign());

        // Must not be null, because equals is called on it below.
        String address = tnt.getIpAddress();
        tntAddressTV.setText("TNT Address: " + address);

        //if the current TNT item in the list is currently the target TNT then set its background color to dark blue,
        // other wise make it clear
        String prefTntUrl = sharedPreferences.getString("tnt_ip_address", "");//get preference for current available TNT
        // Logs the stored target address once for every row drawn.
        Log.d(TAG, "URL: " + prefTntUrl);
        // A row is highlighted when its address equals the stored "tnt_ip_address". The row click
        // listener below commits that key and "tnt_name" synchronously before calling
        // onTNTChanged, so the callback reads the new target. With no stored key, the comparison
        // uses the empty default.
        if (address.equals(prefTntUrl)) {
            // Both branches set the background because a recycled view keeps the last row's color.
            container.setBackgroundColor(Color.parseColor("#000080"));//set background color to dark blue
        } else {
            //set background color to clear
            container.setBackgroundColor(Color.TRANSPARENT);
        }

        //Assign onClick Listener to TableRow on UI
        convertView.setOnClickListener(new View.OnClickListener() {

            /**
             * Stores the clicked TNT as the target TNT in the preferences
             * and notifies the onTNTChanged callback.
             * @param v clicked row view
             */
            @Override
            public void onClick(View v) {

                //Update sharedPreferences associated with target TNT here
                sharedPreferences.edit()
                        .putString("tnt_ip_address", tnt.getIpAddress())
                        .putString("tnt_name", tnt.getCallsign()).commit();

                //update current TNT here
                callback.onTNTChanged();
            }
        });
        //Assign onClick Listener to deleteTNTBtn within TableRow
        viewHolder.imageButton
                .setOnClickListener(new View.OnClickListener() {

                    /**
                     * Shows the dialog to delete the TNT of this row.
                     * @param v clicked delete button
                     */
                    @Override
                    public void onClick(View v) {
                        // remove the tnt from the list
                        if (isFromSettings) {
                            // prefContext is null here if the first constructor was used.
                            TNTsDialogUtil
                                    .showDeleteTNTConfig(prefContext, mapView,
                                            resources, tnt);
                        } else {
                            // Outside settings no context is passed; the dialog gets only the map
                            // view, resources and this row's TNT.
                            TNTsDialogUtil.showDeleteTNT(mapView, resources,
                                    tnt);
                        }
                    }
                });

        //set staleIndicator color
        if (tnt.isStale()) {
            // Grey marks a stale TNT and green a current one; it is set on every bind because
            // views are recycled.
            staleIndicator
                    .setBackgroundColor(resources.getColor(R.color.background_dark_grey));

        } else {
            staleIndicator
                    .setBackgroundColor(resources.getColor(R.color.green));
        }

        //set Handjam present icon
        if (tnt.isHandJam()) {
            handjam.setVisibility(View.VISIBLE);//set warning icon visible
        } else {
            // INVISIBLE keeps the icon's space in the layout, so the row does not reflow when the
            // flag changes.
            handjam.setVisibility(View.INVISIBLE);//set warning icon invisible
        }

        return convertView;
    }

    /**
     * Class to hold views within list item view container
     */
    static class ViewHolder {
        /**
         * Views are reused, so the delete listener is replaced on every bind to point at the
         * current row's TNT.
         */
        ImageButton imageButton;
    }

}
