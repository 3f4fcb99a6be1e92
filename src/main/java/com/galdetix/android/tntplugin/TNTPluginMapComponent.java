/*
 * Builds the plugin when the map starts and takes it down when the map ends. onCreate applies the
 * theme and registers the drop-down receiver for its two actions. It then makes sure the plugin's
 * directories and default files exist, initialises the address, FTP, TNT, network and location
 * singletons, and loads stored TNTs. It also clears the stored IP address, creates a persistent
 * tnt_id, registers the tool preference, and adds the "__tnt" detail handler and a map listener.
 * The listener restyles any added or imported item whose UID ends in "-tnt". onDestroyImpl undoes
 * the manager, filter and preference setup.
 */
package com.galdetix.android.tntplugin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.galdetix.android.cot.detail.CotDetailManager;
import com.galdetix.android.dropdown.DropDownMapComponent;
import com.galdetix.android.ipc.AtakBroadcast;
import com.galdetix.android.maps.MapEvent;
import com.galdetix.android.maps.MapEventDispatcher;
import com.galdetix.android.maps.MapItem;
import com.galdetix.android.maps.MapView;
import com.galdetix.android.maps.Marker;
import com.galdetix.android.menu.PluginMenuParser;
import com.galdetix.android.tntplugin.managers.FTPManager;
import com.galdetix.android.tntplugin.managers.NetworkManager;
import com.galdetix.android.tntplugin.managers.TNTManager;
import com.galdetix.android.tntplugin.network.TCPIPAddressManager;
import com.galdetix.android.tntplugin.network.TNTDetailHandler;
import com.galdetix.android.tntplugin.objects.LocationManager;
import com.galdetix.android.tntplugin.plugin.R;
import com.galdetix.android.tntplugin.ui.TNTPluginPreferenceFragment;
import com.galdetix.android.tntplugin.utils.CrashReporterExceptionHandler;
import com.galdetix.android.tntplugin.utils.TNTPluginUtils;
import com.galdetix.app.preferences.ToolsPreferenceFragment;
import com.galdetix.coremap.log.Log;
import com.galdetix.coremap.maps.assets.Icon;

import java.util.UUID;

public class TNTPluginMapComponent extends DropDownMapComponent {

    public static final String TAG = "TNTPluginMapComponent";

    public Context pluginContext;
    public MapView mapView;
    private TNTPluginDropDownReceiver ddr;
    private TNTPluginPreferenceFragment preferenceFragment;
    private SharedPreferences sharedPreferences;

    private TNTDetailHandler tntDetailHandler;

    @Override
    public void onCreate(final Context context, Intent intent,
            final MapView view) {

        // The theme is set on the plugin context before super.onCreate runs and before the
        // receiver below inflates its views with that context.
        context.setTheme(R.style.ATAKPluginTheme);
        super.onCreate(context, intent, view);

        this.pluginContext = context;
        this.mapView = view;

        // These default preferences from the map's context are the store that the receiver and
        // every manager below receive.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mapView.getContext());

        ddr = new TNTPluginDropDownReceiver(
             view, context);

        Log.d(TAG, "registering the plugin filter");
        AtakBroadcast.DocumentedIntentFilter ddFilter = new AtakBroadcast.DocumentedIntentFilter();
        ddFilter.addAction(TNTPluginDropDownReceiver.SHOW_PLUGIN);
        ddFilter.addAction(TNTPluginDropDownReceiver.CLOSE_PLUGIN);
        // The receiver gets only SHOW_PLUGIN and CLOSE_PLUGIN.
        registerDropDownReceiver(ddr, ddFilter);

        // Directories and default files are created before any manager is initialised.
        TNTPluginUtils.ensureDirectoryStructure();
        TNTPluginUtils.ensureDefaultFiles(pluginContext.getResources());

        TCPIPAddressManager.getInstance().init(sharedPreferences);

        // Adds a exception handler that is run when the app crashes.
        setupCrashReporting();

        FTPManager.getInstance().init(mapView, pluginContext, pluginContext.getResources(), sharedPreferences);

        TNTManager.getInstance().init(mapView, pluginContext, pluginContext.getResources(), sharedPreferences);

        NetworkManager.getInstance().init(mapView, pluginContext, pluginContext.getResources(), sharedPreferences);

        // Ensure location manager is running
        LocationManager.getInstance().init(pluginContext.getResources(), pluginContext, mapView);

        // Stored TNTs are loaded only after TNTManager.init has run above.
        TNTManager.getInstance().loadStoredTNTs();

        // Each start resets the stored IP address to an empty string. It is filled in again only
        // when a SHOW_PLUGIN intent carries an "ipaddress" extra.
        sharedPreferences.edit().putString("tnt_ip_address", "").commit();

        // Setup the preference fragment
        this.preferenceFragment = new TNTPluginPreferenceFragment(context);
        this.preferenceFragment.initialize(mapView, sharedPreferences);

        // tnt_id is generated only when absent, so the random UUID persists across restarts and an
        // existing id is never replaced.
        String tntID = sharedPreferences.getString("tnt_id", null);
        if (tntID == null) {
            sharedPreferences.edit().putString("tnt_id", UUID.randomUUID().toString()).commit();
        }

        // The key "TNTPreferences" must match the one passed to unregister in onDestroyImpl.
        ToolsPreferenceFragment.register(
                new ToolsPreferenceFragment.ToolPreference("TNT Preferences",
                        "Modify The App Settings For TNT Plugin",
                        "TNTPreferences",
                        context.getResources().getDrawable(R.drawable.tnt_icon_80_80),
                        preferenceFragment) {});

        // Runs last, so the map listener only starts once the managers are set up.
        addCoTFilters();

    }

    private void addCoTFilters() {

        tntDetailHandler = new TNTDetailHandler();
        // Detail handling is keyed by the "__tnt" element name. The handler is kept in a field so
        // removeCoTFilters can unregister the same instance.
        CotDetailManager.getInstance().registerHandler("__tnt", tntDetailHandler);

        mapView.getMapEventDispatcher().addMapEventListener(mapEventDispatchListener);
    }

    private void removeCoTFilters() {

        // The null check lets teardown run even if onCreate never reached addCoTFilters.
        if (tntDetailHandler != null)
            CotDetailManager.getInstance().unregisterHandler(tntDetailHandler);

        mapView.getMapEventDispatcher().removeMapEventListener(mapEventDispatchListener);
    }

    @Override
    protected void onDestroyImpl(Context context, MapView view) {
        // super.onDestroyImpl runs before the plugin's own teardown.
        super.onDestroyImpl(context, view);
        Log.d(TAG, "Destroy Call");
        // Managers are torn down in the reverse order of their init. After that, the detail
        // handler, the map listener and the tool preference are removed.
        NetworkManager.getInstance().onDestroy();
        TNTManager.getInstance().onDestroy();
        FTPManager.getInstance().onDestroy();
        removeCoTFilters();
        ToolsPreferenceFragment.unregister("TNTPreferences");
    }

    /**************************** PRIVATE METHODS *****************************/

    private void setupCrashReporting() {
        Thread.UncaughtExceptionHandler currentHandler = Thread.getDefaultUncaughtExceptionHandler();
        // A handler is installed only if the current default is not already a
        // CrashReporterExceptionHandler, so repeated onCreate calls do not stack new ones.
        if (!(currentHandler instanceof CrashReporterExceptionHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashReporterExceptionHandler());
        }
    }

    /**
     * The listener is held in one field, so the instance passed to addMapEventListener is the same
     * one removeMapEventListener receives.
     */
    private MapEventDispatcher.MapEventDispatchListener mapEventDispatchListener = new MapEventDispatcher.MapEventDispatchListener() {
        @Override
        public void onMapEvent(MapEvent mapEvent) {

            // Only ITEM_ADDED and ITEM_IMPORTED events are handled; every other type passes
            // through untouched.
            if (mapEvent.getType().equals(MapEvent.ITEM_ADDED) ||
                    mapEvent.getType().equals(MapEvent.ITEM_IMPORTED)) {

                MapItem item = mapEvent.getItem();

                if (item == null) {
                    Log.d(TAG, "MapItem is null in the mapeventdispatchlistener");
                    return;
                }

                // An item counts as a TNT marker only by its UID suffix. For example, "abc-tnt"
                // matches, but "abc-tnt-1" does not.
                if (item.getUID().endsWith("-tnt")) {
                    Log.d(TAG, "We found a TNT Marker!");

                    // The menu is parsed from tnt_menu.xml each time a TNT item appears.
                    item.setMetaString("menu", getTNTMenu());

                    // Marker icon taken from the plugin's drawable resources by id
                    Icon.Builder iBuilder = new Icon.Builder()
                            .setImageUri(Icon.STATE_DEFAULT,
                                    "android.resource://" + pluginContext.getPackageName()
                                            + "/" + R.drawable.tnt_icon_40_40
                            );

                    ((Marker) item).setIcon(iBuilder.build());
                    ((Marker) item).setMetaBoolean("adapt_marker_icon", false);
                    // refresh pushes the new menu and icon through the dispatcher so the map shows
                    // them.
                    item.refresh(mapView.getMapEventDispatcher(), null, this.getClass());
                }
            }

        }
    };

    private String getTNTMenu() {
        return PluginMenuParser.getMenu(pluginContext, "tnt_menu.xml");
    }

}
