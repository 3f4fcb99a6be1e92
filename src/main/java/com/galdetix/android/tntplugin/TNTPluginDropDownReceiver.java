/*
 * Shows and closes the plugin's drop-down panel in response to broadcast actions. The constructor
 * builds one ParentFragment, which is reused for every show. A SHOW_PLUGIN intent may carry an IP
 * address, which is stored in the shared preferences first. A CLOSE_PLUGIN intent pops the map
 * dispatcher's listeners and then closes the panel. Back presses go to the fragment.
 */
package com.galdetix.android.tntplugin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;

import com.galdetix.android.dropdown.DropDown;
import com.galdetix.android.dropdown.DropDownReceiver;
import com.galdetix.android.maps.MapView;
import com.galdetix.android.tntplugin.ui.ParentFragment;
import com.galdetix.coremap.log.Log;

public class TNTPluginDropDownReceiver extends DropDownReceiver implements DropDown.OnStateListener {

    public static final String TAG = "TNTDropDownReceiver";

    /**
     * These action strings are the only ones the map component registers for this receiver, so no
     * other action reaches onReceive.
     */
    public static final String SHOW_PLUGIN = "com.galdetix.android.tntplugin.SHOW_PLUGIN";
    public static final String CLOSE_PLUGIN = "com.galdetix.android.tntplugin.CLOSE_PLUGIN";

    private final MapView mapView;
    private final Context pluginContext;

    private SharedPreferences sharedPreferences;
    private ParentFragment parentFragment;

    /**************************** CONSTRUCTOR *****************************/

    public TNTPluginDropDownReceiver(final MapView mapView,
                                     final Context context) {

        super(mapView);
        this.pluginContext = context;
        this.mapView = mapView;

        // These are the same default preferences the map component opens, so "tnt_ip_address"
        // written here is the key it clears at start-up.
        this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mapView.getContext());

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // The fragment is created and initialised once, in the constructor; every SHOW_PLUGIN
        // displays this same instance.
        this.parentFragment = new ParentFragment();
        this.parentFragment.initialize(context, mapView, inflater, context.getResources(),
                sharedPreferences);

    }

    /**************************** PUBLIC METHODS *****************************/

    public void disposeImpl() {

    }

    @Override
    public void onReceive(Context context, Intent intent) {


        final String action = intent.getAction();
        // An intent with no action is ignored.
        if (action == null) return;

        if (action.equals(TNTPluginDropDownReceiver.SHOW_PLUGIN)) {

            // The "ipaddress" extra is optional. The stored address is overwritten only when the
            // extra is present; otherwise the earlier value stays. commit() writes synchronously,
            // so the fragment sees the new value once it is shown.
            String ipAddress = intent.getStringExtra("ipaddress");
            if (ipAddress != null) {
                this.sharedPreferences.edit().putString("tnt_ip_address", ipAddress).commit();
            }

            Log.d(TAG, "showing TNT plugin drop down");
            // The association key matches the "TNTPreferences" key of the tool preference
            // registered by the map component.
            setAssociationKey("TNTPreferences");
            showDropDown(parentFragment, HALF_WIDTH, FULL_HEIGHT, FULL_WIDTH,
                    HALF_HEIGHT, false, false, this);

            this.setRetain(false);

        } else if (action.equals(TNTPluginDropDownReceiver.CLOSE_PLUGIN)) {
            // The dispatcher's listeners are popped before the panel closes, so this runs once per
            // CLOSE_PLUGIN.
            mapView.getMapEventDispatcher().popListeners();

            closeDropDown();
        }

    }

    @Override
    public void onDropDownSelectionRemoved() {

    }

    @Override
    public void onDropDownVisible(boolean v) {

    }

    @Override
    public void onDropDownSizeChanged(double width, double height) {

    }

    @Override
    public void onDropDownClose() {

    }

    @Override
    protected boolean onBackButtonPressed() {
        // Returning true marks the back press as handled here, after the fragment has processed
        // it.
        this.parentFragment.handleBackPressed();
        return true;
    }

}
