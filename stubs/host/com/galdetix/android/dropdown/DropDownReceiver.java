// Stand-in for the host map application's drop-down receiver: shows a fragment in the map
// activity's drop-down container and routes the host's back button to the shown receiver.
package com.galdetix.android.dropdown;

import android.content.BroadcastReceiver;

import androidx.fragment.app.Fragment;

import com.galdetix.android.maps.MapActivity;
import com.galdetix.android.maps.MapView;

public abstract class DropDownReceiver extends BroadcastReceiver {

    public static final double FULL_WIDTH = 1.0;
    public static final double HALF_WIDTH = 0.5;
    public static final double FULL_HEIGHT = 1.0;
    public static final double HALF_HEIGHT = 0.5;

    private static DropDownReceiver shown;

    private final MapView mapView;
    private Fragment fragment;
    private DropDown.OnStateListener stateListener;
    private String associationKey;
    private boolean retain;

    protected DropDownReceiver(MapView mapView) {
        this.mapView = mapView;
    }

    protected abstract void disposeImpl();

    protected boolean onBackButtonPressed() {
        return false;
    }

    public void setAssociationKey(String key) {
        this.associationKey = key;
    }

    public void setRetain(boolean retain) {
        this.retain = retain;
    }

    /**
     * In this stub the size fractions, ignoreBackButton and switchable are ignored, and the
     * fragment fills the whole container; the host sizes the pane by those fractions.
     */
    public void showDropDown(Fragment fragment, double lw, double lh, double pw, double ph,
                             boolean ignoreBackButton, boolean switchable,
                             DropDown.OnStateListener stateListener) {
        MapActivity activity = (MapActivity) mapView.getContext();
        this.fragment = fragment;
        this.stateListener = stateListener;
        activity.getSupportFragmentManager().beginTransaction()
                .replace(activity.getDropDownContainerId(), fragment).commit();
        shown = this;
        if (stateListener != null) stateListener.onDropDownVisible(true);
    }

    public void closeDropDown() {
        if (fragment != null) {
            MapActivity activity = (MapActivity) mapView.getContext();
            activity.getSupportFragmentManager().beginTransaction().remove(fragment).commit();
            fragment = null;
        }
        if (shown == this) shown = null;
        if (stateListener != null) stateListener.onDropDownClose();
    }

    /** The host's back button: the shown drop-down decides what back does. */
    public static boolean onHostBackButton() {
        return shown != null && shown.onBackButtonPressed();
    }

    void dispose() {
        closeDropDown();
        disposeImpl();
    }
}
