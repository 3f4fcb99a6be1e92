/*
 * Builds the plugin's preference screen in code: a general category with user guide, setup guide
 * and about entries, and a board configuration category with one entry. Each entry's click
 * listener hands off to a dialog utility and returns true. The plugin context, map view and shared
 * preferences live in static fields, so both constructors and every instance share them. The
 * one-argument constructor and initialize must each have run before an instance reaches onCreate,
 * or those fields are null when used.
 */
package com.galdetix.android.tntplugin.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.galdetix.android.maps.MapView;
import com.galdetix.android.preference.PluginPreferenceFragment;
import com.galdetix.android.tntplugin.plugin.R;
import com.galdetix.android.tntplugin.ui.dialogs.ConfirmShowBoardConfigurationDialog;
import com.galdetix.android.tntplugin.ui.dialogs.ShowSetupGuideDialogUtil;
import com.galdetix.android.tntplugin.ui.dialogs.ShowUserGuideDialogUtil;
import com.galdetix.android.tntplugin.utils.TNTPluginDialogUtils;

public class TNTPluginPreferenceFragment extends PluginPreferenceFragment {

    /* Used to link the preference to this preference fragment. */
    public static final String ASSOCIATION_STRING = "TNTPreferences";
    private static final String TAG = "TNTPreferenceFragment";

    /**
     * Set only by the one-argument constructor and read by the no-argument one. onCreate builds
     * the screen and every Preference entry on this context, so it must be set before onCreate.
     */
    private static Context staticPluginContext;

    /* This just listens for when there is a change in shared preferences */
    private final SharedPreferences.OnSharedPreferenceChangeListener prefChangeListener =
            new SharedPreferences.OnSharedPreferenceChangeListener() {
                public void onSharedPreferenceChanged(SharedPreferences sp, String key) {

                }
            };

    /* Static, like staticPluginContext, so an instance the system recreates through the
     * no-argument constructor has them too. */
    private static MapView mapView;
    private Preference boardConfiguration;
    private Preference userGuidePreference, setupGuidePreference, aboutPreference;
    private static SharedPreferences sharedPreferences;

    /**
     * Reads staticPluginContext at construction, so it gets whatever plugin context the
     * one-argument constructor stored last, or null if none has run.
     */
    public TNTPluginPreferenceFragment() {
        super(staticPluginContext, R.xml.preferences);
    }


    /*
     * Stores the plugin context statically so the empty constructor can use it
     */
    public TNTPluginPreferenceFragment(Context pluginContext) {
        super(pluginContext, R.xml.preferences);
        staticPluginContext = pluginContext;
    }

    /**
     * Must run once before onCreate, which registers a listener on sharedPreferences. Until then
     * mapView and sharedPreferences are null.
     */
    public void initialize(MapView mapView, SharedPreferences sharedPreferences)
    {
        // Assigned through the class name because both targets are static; a later call replaces
        // the values for every instance at once.
        TNTPluginPreferenceFragment.mapView = mapView;
        TNTPluginPreferenceFragment.sharedPreferences = sharedPreferences;
    }

    /**
     * Gets the subtitle of the preference fragment. This will appear below the title.
     *
     * @return subtitle.
     */
    public String getSubTitle() {
        // Passes the tool-level and plugin-level labels to the two-argument getSubTitle, which
        // decides how they are combined.
        return getSubTitle("Tool Preferences", "TNT Preferences");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // SharedPreferences holds registered listeners weakly, so the field reference is what
        // keeps prefChangeListener registered.
        sharedPreferences.registerOnSharedPreferenceChangeListener(prefChangeListener);

        PreferenceManager manager = getPreferenceManager();
        /* Creates a preference screen to store all of our preferences */
        PreferenceScreen screen = manager.createPreferenceScreen(staticPluginContext);
        // Replaces the fragment's current screen with this one; preferences show in the order they
        // are added below.
        setPreferenceScreen(screen);

        PreferenceCategory category = new PreferenceCategory(staticPluginContext);
        category.setTitle("General Plugin Settings");
        screen.addPreference(category);

        userGuidePreference = new Preference(staticPluginContext);
        userGuidePreference.setTitle("User Guide");
        // The key only identifies the entry; all of its behavior is in the click listener.
        userGuidePreference.setKey("guide");

        userGuidePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                ShowUserGuideDialogUtil.showPDF(staticPluginContext, getActivity());
                // Returning true marks the click handled, so the Preference does not go on to
                // launch any intent attached to it.
                return true;
            }
        });
        screen.addPreference(userGuidePreference);

        setupGuidePreference = new Preference(staticPluginContext);
        setupGuidePreference.setTitle("Setup Guide");
        setupGuidePreference.setKey("setup_guide");

        setupGuidePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                ShowSetupGuideDialogUtil.showSetupPDF(staticPluginContext, getActivity());
                return true;
            }
        });
        screen.addPreference(setupGuidePreference);

        aboutPreference = new Preference(staticPluginContext);
        aboutPreference.setTitle("About TNT");
        aboutPreference.setKey("about");
        aboutPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                TNTPluginDialogUtils.showAboutDialog(getActivity(), getResources());
                return true;
            }
        });
        screen.addPreference(aboutPreference);

        category = new PreferenceCategory(pluginContext);
        category.setTitle("TNT Board Configuration Settings");
        screen.addPreference(category);

        boardConfiguration = new Preference(staticPluginContext);
        boardConfiguration.setTitle("Configure TNT Board");
        boardConfiguration.setKey("configure");

        boardConfiguration.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Reads mapView and sharedPreferences from the static fields at click time, so
                // values set by a later initialize call are the ones used.
                ConfirmShowBoardConfigurationDialog.showConfirmBoardConfigurationDialog(
                        pluginContext, getActivity(), mapView, getResources(), sharedPreferences);
                return true;
            }
        });

        screen.addPreference(boardConfiguration);
    }

}
