/*
 * Hosts the plugin's main panel: a close button above a container into which a ChildFragment is
 * swapped. initialize must supply the context, map view, inflater, resources and preferences
 * first, because onCreateView inflates with the stored inflater and builds the first child from
 * those fields. Each child gets this fragment as its IOnTNTChanged callback, and each onTNTChanged
 * destroys the current child before committing a new one. Closing always goes through a
 * confirmation dialog, whose Yes tears down the child, broadcasts a close intent and closes the
 * FTPManager connection.
 */
package com.galdetix.android.tntplugin.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galdetix.android.ipc.AtakBroadcast;
import com.galdetix.android.maps.MapView;
import com.galdetix.android.tntplugin.managers.FTPManager;
import com.galdetix.android.tntplugin.plugin.R;

public class ParentFragment extends Fragment implements View.OnClickListener, IOnTNTChanged {
    private static final String TAG = "ParentFragment";

    /* Used to build the view */
    private Context pluginContext;
    /**
     * Set by initialize. onCreateView inflates with this inflater rather than the one it is
     * passed, so it throws on a null inflater if initialize has not run.
     */
    private LayoutInflater pluginInflater = null;
    private Resources resources;
    private View view;
    private MapView mapView;

    /**
     * Last child created. It is null until onCreateView first runs, then replaced but never
     * cleared, so onDestroy, onConfigMenu and onTNTChanged all act on whichever child was shown
     * last.
     */
    private ChildFragment childFragment = null;
    private SharedPreferences sharedPreferences;


    /**
     * Call before the view is created: onCreateView, showChildFragment and showCloseDialog read
     * these fields with no null checks, and every new child is initialized from them.
     */
    public void initialize(Context pluginContext, MapView mapView,
                           LayoutInflater pluginInflater, Resources resources, SharedPreferences sharedPreferences)
    {
        this.pluginContext = pluginContext;
        this.resources = resources;
        this.mapView = mapView;
        this.pluginInflater = pluginInflater;
        this.sharedPreferences = sharedPreferences;
    }

    /**
     * Destroys the child through onConfigMenu before sending the CLOSE_PLUGIN broadcast, so its
     * teardown has already run when anything reacts to the intent.
     */
    private void close() {
        onConfigMenu();
        Intent i = new Intent("com.galdetix.android.tntplugin.CLOSE_PLUGIN");
        AtakBroadcast.getInstance().sendBroadcast(i);
    }

    /**
     * Commits a replace into mainMenuFragmentContainer on the child fragment manager, which
     * removes whatever child sat there. Commit is asynchronous, so the new child is not yet
     * attached when this returns.
     */
    private void showChildFragment() {
        childFragment = new ChildFragment();
        childFragment.initialize(pluginContext, mapView, pluginInflater, resources, sharedPreferences, this);
        FragmentManager manager = getChildFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.mainMenuFragmentContainer, childFragment);
        transaction.commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
        if (childFragment != null)
            childFragment.customOnDestroy();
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "creating view");
        if (container != null)
            container.removeAllViews();

        view = pluginInflater.inflate(R.layout.fragment_parent_view, null);
        ImageButton closeBtn = view.findViewById(R.id.close);
        closeBtn.setOnClickListener(this);
        // Runs on every view creation, so recreating the view also tears down and replaces the
        // child fragment.
        onTNTChanged();
        Log.d(TAG, "View Created");
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                showCloseDialog();
                break;
            default:

                break;

        }
    }

    /**
     * Sends back presses to the same confirmation as the close button instead of closing at once.
     */
    public void handleBackPressed() {
        showCloseDialog();
    }

    @Override
    public void onConfigMenu() {
        if (childFragment != null)
            childFragment.customOnDestroy();
    }

    @Override
    public void onTNTChanged() {
        if (childFragment != null)
            childFragment.customOnDestroy();
        showChildFragment();
    }

    /**
     * setCancelable(false) blocks back and outside taps, so only No or Yes ends the dialog. It is
     * built on the map view's context, not the plugin context.
     */
    private void showCloseDialog() {
        final AlertDialog alertDialog = new AlertDialog.Builder(mapView.getContext()).create();
        BitmapDrawable drawable = new BitmapDrawable(BitmapFactory.decodeResource(resources, R.drawable.tnt_icon_40_40));

        /* Setting Dialog Title */
        alertDialog.setTitle("Close");

        /* Setting Dialog Message */
        alertDialog.setMessage("Are you sure you want to close the plugin?");
        alertDialog.setIcon(drawable);
        alertDialog.setCancelable(false);
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                close();
                FTPManager.getInstance().closeConnection();
            }
        });

        alertDialog.show();
    }
}
