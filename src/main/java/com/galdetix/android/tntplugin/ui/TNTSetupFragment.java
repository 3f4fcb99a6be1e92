/*
 * Lets the user set where a remote board takes its position from and which position it reports,
 * with values read from and sent to the board over SSH through SSHUtils. When the view is built it
 * asks the board for its current values. onParseStringArray then checks a mode button, fills the
 * radio IP and saves the values to preferences. In "tw" mode a radio is queried through
 * checkRadioListener, and its GPS fix, if any, fills the marker and the fields. In "user" mode the
 * position comes from a map tap, the device fix or typed lat/lon/MGRS. Commit validates the
 * values, sends them back in the board's own field order, pans the camera and returns to
 * ParentFragment. initialize must run before the view is built.
 */
package com.galdetix.android.tntplugin.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galdetix.android.maps.MapEvent;
import com.galdetix.android.maps.MapEventDispatcher;
import com.galdetix.android.maps.MapItem;
import com.galdetix.android.maps.MapView;
import com.galdetix.android.maps.Marker;
import com.galdetix.android.tntplugin.objects.IOnLocationUpdated;
import com.galdetix.android.tntplugin.objects.LocationManager;
import com.galdetix.android.tntplugin.objects.TNTConfs;
import com.galdetix.android.tntplugin.plugin.R;
import com.galdetix.android.tntplugin.utils.TNTPluginUtils;
import com.galdetix.android.tntplugin.utils.ssh.ISSHListener;
import com.galdetix.android.tntplugin.utils.ssh.SSHUtils;
import com.galdetix.android.user.PlacePointTool;
import com.galdetix.coremap.maps.assets.Icon;
import com.galdetix.coremap.maps.coords.GeoPoint;
import com.galdetix.coremap.maps.coords.MGRSPoint;
import com.galdetix.map.CameraController;

import java.text.DecimalFormat;
import java.util.Arrays;

/**
 * Serves as the click listener for its buttons, as the SSH listener for board reads and commits,
 * and as the receiver of device location updates registered in onCreateView. Radio checks report
 * to a separate listener object instead, so their results do not reach this class's own
 * ISSHListener methods.
 */
public class TNTSetupFragment extends Fragment implements View.OnClickListener, ISSHListener, IOnLocationUpdated{
    private static final String TAG = "TNTSetupFragment";
    private Context pluginContext;
    private Resources resources;
    private MapView mapView;
    private SharedPreferences sharedPreferences;
    private LayoutInflater pluginInflater;
    /**
     * Static, set to this object's class in initialize and handed to persist in createTNT as the
     * source of the marker change.
     */
    static Class classObj;

    /**
     * UID of the position marker, read from the "tnt_id" preference in initialize; static, so
     * every instance of this screen shares the last value read.
     */
    private static String tntID;
    /**
     * Static and shared by every instance. Here only its location mode is used: the mode radio
     * group writes it, and commit reads it to choose the validation rules and the mode it sends.
     */
    private static final TNTConfs currentTNTPrefs = new TNTConfs();
    /**
     * Passed as the gsd argument to the camera zoom after a commit or a pan request.
     */
    private static final Double GSD_ZOOM_LEVEL = 0.1;

    private LinearLayout radioContainer;
    private LinearLayout mgrsContainer;
    private LinearLayout buttonContainer;
    private LinearLayout positionContainer;
    private LinearLayout finalLatContainer;
    private LinearLayout finalLonContainer;
    private LinearLayout convertMGRSContainer;
    private LinearLayout coordContainer;

    private EditText radioIPET;
    private EditText latValue;
    private EditText lonValue;
    private Button commitTNTBtn;
    private EditText mgrsValue;
    private Button placeTNTBtn;
    private RadioButton twBtn;
    private Button autoPlaceTNTBtn;
    private Button panToLocationBtn;
    private TextView mgrsTV;
    private TextView latTV;
    private TextView lonTV;
    private TextView hasGPStv;

    private TextView radioInfoValue;
    private TextView saMGRSValue;

    /**
     * The values that make up a commit. Mode, radio IP and update rate come from the board's last
     * reply, and newUpdateRate is sent back unchanged because nothing on this screen edits it.
     * newLat and newLon come from a radio fix or, on a manual commit, from the marker.
     */
    private String newLat;
    private String newLon;
    private String newUpdateRate;
    private String newRadioIP;
    private String newLocationMode;

    private RadioGroup locationModeGroup;
    private RadioButton userBtn;
    /**
     * Set by each radio check result; true means the reply carried coordinates at indices 2 and 3.
     */
    private boolean radioHasGPS = false;

    private Button checkRadioBtn;
    /**
     * Radio type passed with every radio check; nothing here changes it.
     */
    private String radioType = "tw";
    /**
     * Receives radio check results. It is passed to sendCheckRadioCommand instead of this, so a
     * radio check updates the status and MGRS views without running the fragment's own callbacks,
     * which close the screen on a connection issue.
     */
    private ISSHListener checkRadioListener;
    private SSHUtils sshUtil;
    /**
     * True from the manual placement button until the next commit attempt, and it makes commit
     * read the position from the marker instead of the text fields. It is cleared after a send or
     * an invalid location. It is kept when commit stops for a missing marker or a bad radio IP.
     */
    private boolean isManual = false;
    /**
     * Last device position from onLocationUpdated; the auto placement button copies these into the
     * coordinate fields, and they stay null until the first update arrives.
     */
    private String selfLat;
    private String selfLon;
    /**
     * Eight decimal places for lat/lon derived from MGRS, e.g. 12.3456789012 becomes
     * "12.34567890".
     */
    private DecimalFormat df = new DecimalFormat("0.00000000");
    /**
     * Last position used for the marker: a radio fix, a map tap, or the marker itself read back at
     * commit.
     */
    private GeoPoint point;
    private ProgressBar radioInfoPB;
    private ProgressBar saMGRSPB;
    private ProgressBar tntSetupPB;
    private ScrollView tntSetupScrollView;

    public TNTSetupFragment() {
    }

    /**
     * Basic initialize method that stores the plugin context, map view and preferences
     */
    public void initialize(Context pluginContext, MapView mapView, LayoutInflater pluginInflater, Resources resources, SharedPreferences sharedPreferences){
        this.pluginContext = pluginContext;
        this.resources = resources;
        this.mapView = mapView;
        this.pluginInflater = pluginInflater;
        this.sharedPreferences = sharedPreferences;
        // The helper is given this fragment as its listener; later calls pass either this or
        // checkRadioListener to choose which object hears each result.
        sshUtil = new SSHUtils(this, sharedPreferences);
        // Read once here; handleTNTEvent rereads the same preference into a local variable of the
        // same name.
        tntID = sharedPreferences.getString("tnt_id", null);
        // Only the three connection callbacks do work in this listener; the rest are left empty.
        checkRadioListener = new ISSHListener() {
            @Override
            public void onCheckConnectionStarted() {
                Log.d(TAG, "onCheckConnectionStarted: ");
                // Each update is posted to the map view so it runs on the UI thread, whichever
                // thread delivered the callback.
                mapView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Both result views are swapped for spinners until the check finishes or
                        // fails.
                        radioInfoValue.setVisibility(View.GONE);
                        radioInfoPB.setVisibility(View.VISIBLE);
                        saMGRSValue.setVisibility(View.GONE);
                        saMGRSPB.setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            public void onCheckConnectionFinished(String response) {
                Log.d(TAG, "onCheckConnectionFinished: ");
                Log.d(TAG, "response : " + response);
                // The reply is comma-separated: index 0 is the status text, 1 the MGRS text, and
                // with a fix 2 and 3 are latitude and longitude. For example, a four-field reply
                // ending in "34.1,-117.2" gives newLat "34.1" and newLon "-117.2".
                final String[] responseArray = response.split(",");
                mapView.post(new Runnable() {
                    @Override
                    public void run() {
                        radioInfoValue.setText(responseArray[0]);
                        // The status is matched exactly; any other first field is treated as an
                        // active radio, and index 1 is then read.
                        if(responseArray[0].equals("Radio Status: INACTIVE")) {
                            radioInfoValue.setTextColor(Color.RED);
                            saMGRSValue.setText("MGRS: No Radio Source");
                            saMGRSValue.setVisibility(View.VISIBLE);
                            saMGRSPB.setVisibility(View.GONE);
                            radioHasGPS = false;
                        }
                        else{
                            radioInfoValue.setTextColor(Color.GREEN);
                            radioInfoValue.setVisibility(View.VISIBLE);
                            radioInfoPB.setVisibility(View.GONE);
                            saMGRSValue.setText(responseArray[1]);
                            // This is also an exact text match. Any other MGRS text counts as a
                            // fix, and indices 2 and 3 are taken as coordinates.
                            if(responseArray[1].equals("MGRS: No GPS Source")){
                                saMGRSValue.setTextColor(Color.RED);
                                radioHasGPS = false;
                            }
                            else{
                                Log.d(TAG, "response array : " + Arrays.toString(responseArray));
                                saMGRSValue.setTextColor(Color.GREEN);
                                newLat = responseArray[2];
                                newLon = responseArray[3];
                                radioHasGPS = true;
                            }
                        }
                        // With a fix, the marker is created or moved to the radio's position and
                        // commit is enabled. Without one, the manual placement button that was
                        // hidden when the check started is shown again as the fallback.
                        if(radioHasGPS){
                            point = new GeoPoint(Double.parseDouble(newLat), Double.parseDouble(newLon));
                            createTNT(mapView, pluginContext, sharedPreferences, point);
                            // Commit reads the lat/lon fields, so the radio's position goes there.
                            setLatLonValues(newLat, newLon);
                            commitTNTBtn.setEnabled(true);
                        }
                        else{
                            placeTNTBtn.setVisibility(View.VISIBLE);
                        }
                        // Runs after both branches so the spinners are cleared whatever the status
                        // was, including the inactive branch, which does not hide the status
                        // spinner itself.
                        saMGRSValue.setVisibility(View.VISIBLE);
                        saMGRSPB.setVisibility(View.GONE);
                        radioInfoValue.setVisibility(View.VISIBLE);
                        radioInfoPB.setVisibility(View.GONE);
                    }
                });

            }

            @Override
            public void onConnectionIssue() {
                Log.d(TAG, "onConnectionIssue: ");
                mapView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Unlike the fragment's own onConnectionIssue, a failed radio check keeps
                        // the screen open and brings back manual placement.
                        radioInfoValue.setText("Failed to Connect to Board");
                        radioInfoValue.setTextColor(Color.RED);
                        radioInfoValue.setVisibility(View.VISIBLE);
                        radioInfoPB.setVisibility(View.GONE);
                        saMGRSValue.setVisibility(View.VISIBLE);
                        saMGRSPB.setVisibility(View.GONE);
                        placeTNTBtn.setVisibility(View.VISIBLE);
                    }
                });

            }

            @Override
            public void onCheckCurrentTNTConfsStarted() {

            }

            @Override
            public void onCheckCurrentTNTConfsFinished(TNTConfs response) {

            }

            @Override
            public void onGetAuthoritativeDHCPValue(String response) {

            }

            @Override
            public void onGetNetmaskValue(String response) {

            }

            @Override
            public void onGetNetworkIpValue(String response) {

            }

            @Override
            public void onGetLTEValue(boolean lte) {

            }

            @Override
            public void onChangeAuthoritativeDHCPStarted() {

            }

            @Override
            public void onChangeAuthoritativeDHCPFinished(String response) {

            }

            @Override
            public void onChangeNetmaskStarted() {

            }

            @Override
            public void onChangeNetmaskFinished(String response) {

            }

            @Override
            public void onChangeNetworkIpAddressStarted() {

            }

            @Override
            public void onChangeNetworkIpAddressFinished(String response) {

            }

            @Override
            public void onChangeLTEStarted() {

            }

            @Override
            public void onChangeLTEFinished(boolean response) {

            }

            @Override
            public void onCommitValuesStarted(String type) {

            }

            @Override
            public void onParseStringArray(String type, String[] response) {

            }

            @Override
            public void onScriptFail(String script, String errorMsg) {

            }

        };
        // Records this object's runtime class in the static field that createTNT passes to
        // persist.
        classObj = getClass();
    }

    /**
     * Method called to Create the initial TNT Location Marker
     */
    private void createTNT(MapView mapView, Context pluginContext, SharedPreferences sharedPreferences, GeoPoint point){
        // An existing item with the stored UID is reused and moved to the point, and only a missing
        // one is created. The casts below assume whatever is found under this UID is a Marker.
        MapItem mi = mapView.getMapItem(tntID);

        // With no item under that UID yet, a new marker is built at the point with the stored UID,
        // so later deepFindUID lookups find it.
        if(mi == null){

            PlacePointTool.MarkerCreator markerCreator = new PlacePointTool.MarkerCreator(point);
            markerCreator.showCotDetails(false);
            markerCreator.setArchive(true);
            markerCreator.setType("a-f-G");
            markerCreator.setCallsign("TNT Location");
            markerCreator.setNeverPersist(false);
            // The UID ties the marker to the "tnt_id" preference, which handleTNTEvent, commit and
            // back use to find or remove it.
            markerCreator.setUid(tntID);
            mi = markerCreator.placePoint();

            // The title and plugin icon are applied only when placePoint returns a Marker; the
            // icon URI is built from the plugin package name and the drawable resource id.
            if (mi instanceof Marker){
                mi.setTitle("TNT");
                //Send the marker the proper icon
                Icon.Builder iBuilder = new Icon.Builder().setImageUri(
                        Icon.STATE_DEFAULT, "android.resource://" +
                                pluginContext.getPackageName() + "/" + R.drawable.tnt_icon_40_40);

                ((Marker) mi).setIcon(iBuilder.build());
            }

        }
        else{
            ((Marker) mi).setPoint(point);
        }
        // Both paths end here, so persist runs for a new marker and for a moved one, sending the
        // change through the map's event dispatcher with classObj as the source.
        Marker tnt = (Marker) mi;
        tnt.persist(mapView.getMapEventDispatcher(), null, classObj);
        Log.d(TAG, "created");

    }

    /**
     * Method called when an event is detected for map interactions
     */
    private void handleTNTEvent(MapEvent mapEvent){
        //simplify the event into one point for easy access
        String tntID = sharedPreferences.getString("tnt_id", null);
        // The lookup searches the whole root group, so a marker with the stored UID anywhere in
        // the map's group tree is reused.
        MapItem tntMapItem = mapView.getRootGroup().deepFindUID(tntID);
        // The tap's screen coordinates are truncated to whole pixels, and inverseWithElevation
        // turns them into a geo point with elevation.
        int x = (int) mapEvent.getPointF().x;
        int y = (int) mapEvent.getPointF().y;
        point = mapView.inverseWithElevation(x, y).get();
        // An existing marker is moved and refreshed; otherwise createTNT builds one. Either way
        // the lat/lon fields below then show the tapped point.
        if(tntMapItem != null){
            ((Marker) tntMapItem).setPoint(point);
            tntMapItem.refresh(mapView.getMapEventDispatcher(), null, this.getClass());
        }
        else{
            createTNT(mapView, pluginContext, sharedPreferences, point);
        }
        String currentLat = String.valueOf(point.getLatitude());
        String currentLon = String.valueOf(point.getLongitude());
        setLatLonValues(currentLat, currentLon);

        // After a tap the coordinate fields and auto placement are locked, so the values shown
        // match what a manual commit reads from the marker.
        mapView.post(new Runnable() {
            @Override
            public void run() {
                mgrsValue.setClickable(false);
                mgrsValue.setFocusable(false);
                mgrsValue.setFocusableInTouchMode(false);
                latValue.setClickable(false);
                latValue.setFocusable(false);
                latValue.setFocusableInTouchMode(false);
                lonValue.setClickable(false);
                lonValue.setFocusable(false);
                lonValue.setFocusableInTouchMode(false);
                autoPlaceTNTBtn.setEnabled(false);
            }
        });

        // Clears the selected state set on the button in placeTNT.
        placeTNTBtn.setSelected(false);
    }



    /**
     * Method called to Place a TNT Location Marker
     */
    private void placeTNT() {
        Log.d(TAG, "placing TNT");
        placeTNTBtn.setSelected(true);
        mapView.getMapEventDispatcher().pushListeners(); // Save user interaction listeners.
        mapView.getMapEventDispatcher().clearUserInteractionListeners(false); // false so that internal subsystems don't get cleared.
        // Added after the saved listeners were cleared, so the next map or item click, confirmed
        // click or press goes here. Other event types are ignored, and the listener keeps waiting.
        mapView.getMapEventDispatcher().addMapEventListener(new MapEventDispatcher.MapEventDispatchListener() {
            @Override
            public void onMapEvent(MapEvent mapEvent) {
                if (mapEvent.getType().equals(MapEvent.ITEM_CLICK) || mapEvent.getType().equals(MapEvent.ITEM_CONFIRMED_CLICK) || mapEvent.getType().equals(MapEvent.ITEM_PRESS)
                        || mapEvent.getType().equals(MapEvent.MAP_CLICK) || mapEvent.getType().equals(MapEvent.MAP_CONFIRMED_CLICK) || mapEvent.getType().equals(MapEvent.MAP_PRESS)) {
                    Log.d(TAG, "Map Interaction Detected");
                    handleTNTEvent(mapEvent);
                    // Restores the listener set saved by pushListeners before this listener was
                    // added, so one tap places the marker. back() pops again when the screen
                    // closes.
                    mapView.getMapEventDispatcher().popListeners();
                }
            }
        });


    }

    /**
     * Method called to commit the positioning of the TNT Location
     */
    private void commitTNTSAPosition(){

        // The marker is looked up by its stored UID and is removed after a successful send.
        MapItem tnt = mapView.getRootGroup().deepFindUID(tntID);
        Log.d(TAG, "commitTNTSAPosition: TNT = " + tnt);
        Log.d(TAG, "commitTNTSAPosition: TNTID = " + tntID);
        String tntUrl = sharedPreferences.getString("tnt_ip_address", null);
        // A manual commit needs a marker; if there is none, the user is told to place it and
        // nothing is sent.
        if(isManual){
            if(tnt == null){
                mapView.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mapView.getContext(), "Place your TNT first", Toast.LENGTH_SHORT).show();
                    }
                });

                return;
            }else if(tnt instanceof Marker){
                point = ((Marker) tnt).getPoint();
                Log.d(TAG, "commitTNTSAPosition: point = " + point);
                newLon = String.valueOf(point.getLongitude());
                newLat = String.valueOf(point.getLatitude());
            }else{
                Log.d(TAG, "TNT Does not exist");
                newLon = sharedPreferences.getString("tnt_board_longitude", null);
                newLat = sharedPreferences.getString("tnt_board_latitude", null);
            }
        }
        // The mode comes from the shared prefs object, set whenever a mode button is checked,
        // including the check made from the board's own reply.
        newLocationMode = currentTNTPrefs.getLocationMode();
        newRadioIP = radioIPET.getText().toString();
        // Any mode other than "user" needs a well-formed radio IP before anything is sent.
        if(!currentTNTPrefs.getLocationMode().equals("user")){
            if (newRadioIP.equals("") || !TNTPluginUtils.isValidIpAddress(newRadioIP)) {
                mapView.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mapView.getContext(), "Enter a valid Radio IP", Toast.LENGTH_SHORT).show();
                    }
                });

                return;
            }
        }
        // In "user" mode an empty IP is sent as "none", the same value onParseStringArray skips
        // when filling the field.
        if(newRadioIP.equals("")){
            newRadioIP = "none";
        }
        // Manual commits send the marker position; otherwise the text fields are used, which hold
        // the radio fix, the device fix or typed values. The array order is latitude, longitude,
        // mode, radio IP, update rate, matching indices 0 to 4 of the board reply.
        if(isManual && (TNTPluginUtils.isValidLatitude(newLat) && TNTPluginUtils.isValidLongitude(newLon))) {
            String[] tntValues = new String[]{newLat, newLon, newLocationMode, newRadioIP, newUpdateRate};
            sshUtil.sendCommitSAInfoCommand(tntUrl, this, "tntSA", tntValues);
            panZoomCommit(newLat, newLon,GSD_ZOOM_LEVEL);
        }else if(isManual){
            mapView.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mapView.getContext(), "Please enter a valid location", Toast.LENGTH_SHORT).show();
                }
            });
            isManual = false;
            return;
        }else{
            // On the non-manual path, fields such as "34.1" and "-117.2" are sent exactly as typed
            // and used for the camera pan.
            String currentLat = latValue.getText().toString();
            String currentLon = lonValue.getText().toString();
            if (!TNTPluginUtils.isValidLatitude(currentLat) || !TNTPluginUtils.isValidLongitude(currentLon)) {
                mapView.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mapView.getContext(), "Please enter a valid location", Toast.LENGTH_SHORT).show();
                    }
                });
                isManual = false;
                return;
            }
            String[] tntValues = new String[]{currentLat, currentLon, newLocationMode, newRadioIP, newUpdateRate};
            sshUtil.sendCommitSAInfoCommand(tntUrl, this, "tntSA", tntValues);
            panZoomCommit(currentLat, currentLon,GSD_ZOOM_LEVEL);
        }
        // The marker is removed only once the location is valid, so a refused commit keeps it.
        if(tnt != null){
            tnt.removeFromGroup();
        }
        // back() also pops listeners, removes any marker still present and replaces this screen.
        isManual = false;
        back();
    }

    /**
     * Pans and then zooms the camera, both animated, to a point given as strings; both callers
     * check the strings with the TNTPluginUtils validators first.
     */
    private void panZoomCommit(String lat, String lon, Double gsd) {
        mapView.post(new Runnable() {
            @Override
            public void run() {
                CameraController.Programmatic.panTo(
                        mapView.getRenderer3(),
                        new GeoPoint(Double.parseDouble(lat), Double.parseDouble(lon)), true);
                CameraController.Programmatic.zoomTo(mapView.getRenderer3(), gsd, true);
            }
        });
    }

    /**
     * Pans to the coordinate fields when both are filled and valid; an empty field and an invalid
     * value produce the same toast.
     */
    private void panZoomUpdate(Double gsd) {
        String lat = latValue.getText().toString();
        String lon = lonValue.getText().toString();
        if(!lat.isEmpty() && !lon.isEmpty()) {
            if(TNTPluginUtils.isValidLatitude(lat) && TNTPluginUtils.isValidLongitude(lon)) {
                mapView.post(new Runnable() {
                    @Override
                    public void run() {
                        CameraController.Programmatic.panTo(
                                mapView.getRenderer3(),
                                new GeoPoint(Double.parseDouble(lat), Double.parseDouble(lon)), true);
                        CameraController.Programmatic.zoomTo(mapView.getRenderer3(), gsd, true);
                    }
                });
            }
            else{
                mapView.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mapView.getContext(), "Please enter a valid location",
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
        else{
            mapView.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mapView.getContext(), "Please enter a valid location",
                            Toast.LENGTH_SHORT).show();
                }
            });
        }
    }


    /**
     * Method that allows user to return to the base ParentFragment
     */
    private void back() {
        // Builds a fresh ParentFragment with the same dependencies and swaps it into the
        // container. Listeners are popped and the marker removed first, so neither outlives this
        // screen.
        ParentFragment parentFragment = new ParentFragment();
        parentFragment.initialize(pluginContext, mapView, pluginInflater, resources, sharedPreferences);
        mapView.getMapEventDispatcher().popListeners();
        MapItem tnt = mapView.getRootGroup().deepFindUID(tntID);
        if(tnt != null){
            tnt.removeFromGroup();
        }
        FragmentManager menuManager = getFragmentManager();
        FragmentTransaction menuTransaction = menuManager.beginTransaction();
        menuTransaction.replace(R.id.tntSetupFragmentContainer, parentFragment);
        menuTransaction.commit();
    }

    /**
     * Posted to the UI thread. Latitude is set first, so the longitude watcher fired by the second
     * setText sees both fields and updates MGRS and the commit button.
     */
    private void setLatLonValues(String lat, String lon){
        mapView.post(new Runnable() {
            @Override
            public void run() {
                latValue.setText(lat);
                lonValue.setText(lon);
            }
        });
    }

    /**
     * One handler serves all six buttons, dispatched by view id.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.manually_place_tnt_btn:
                // Set before placement so the next commit reads the marker, not the fields.
                isManual = true;
                placeTNT();
                break;
            case R.id.auto_place_tnt_btn:
                // Uses the device's last fix. Filling the fields fires the longitude watcher, and
                // commit is also enabled right away.
                isManual = false;
                setLatLonValues(selfLat, selfLon);
                commitTNTBtn.setEnabled(true);
                break;
            case R.id.pan_btn:
                panZoomUpdate(GSD_ZOOM_LEVEL);
                break;
            case R.id.back:
                back();
                break;
            case R.id.checkRadioBtn:
                // The IP is checked before any SSH call; an empty or malformed value only shows a
                // toast.
                String checkRadioIP = radioIPET.getText().toString();

                if (checkRadioIP.equals("") || !TNTPluginUtils.isValidIpAddress(checkRadioIP)) {
                    mapView.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mapView.getContext(), "Enter a valid IP for the Radio", Toast.LENGTH_SHORT).show();
                        }
                    });

                    break;
                }

                // Hidden while the check runs; checkRadioListener shows it again unless the radio
                // reports a fix.
                placeTNTBtn.setVisibility(View.GONE);
                sshUtil.sendCheckRadioCommand(this.sharedPreferences, this.checkRadioListener, checkRadioIP, radioType);

                break;
            case R.id.commitTNT:
                commitTNTSAPosition();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Builds the view, wires the listeners and asks the board for its current values; the mode
     * buttons later checked from that reply decide which sections show.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Clears any views left in the container before this layout is returned.
        if (container != null){
            container.removeAllViews();
        }
        // From here on, onLocationUpdated receives device fixes.
        LocationManager.getInstance().registerLocationCallback(this);
        // Inflated with the plugin's inflater and no parent.
        View v = pluginInflater.inflate(R.layout.fragement_tnt_setup_view, null);

        tntSetupPB = v.findViewById(R.id.tntSetupProgressBar);
        tntSetupScrollView = v.findViewById(R.id.scrollViewContainer);
        locationModeGroup = v.findViewById(R.id.locationMode_options);
        userBtn = v.findViewById(R.id.userMode);
        twBtn = v.findViewById(R.id.twMode);
        radioContainer = v.findViewById(R.id.radioContainer);
        radioInfoValue = v.findViewById(R.id.radioInfoValue);
        radioInfoPB = v.findViewById(R.id.radioInfoProgressBar);
        radioIPET = v.findViewById(R.id.radioIPValue);
        checkRadioBtn = v.findViewById(R.id.checkRadioBtn);
        saMGRSValue = v.findViewById(R.id.saMGRSValue);
        saMGRSPB = v.findViewById(R.id.saMGRSProgressBar);
        mgrsContainer = v.findViewById(R.id.mgrsContainer);
        hasGPStv = v.findViewById(R.id.has_gps_tv);
        mgrsTV = v.findViewById(R.id.eud_mgrsTV);
        latTV = v.findViewById(R.id.eud_lat_tv);
        lonTV = v.findViewById(R.id.eud_lon_tv);
        positionContainer = v.findViewById(R.id.lat_lon_container);
        finalLatContainer = v.findViewById(R.id.final_lat_conatiner);
        finalLonContainer = v.findViewById(R.id.final_lon_conatiner);
        convertMGRSContainer = v.findViewById(R.id.mgrs_conatiner);
        buttonContainer = v.findViewById(R.id.btn_container);
        coordContainer = v.findViewById(R.id.coord_container);
        autoPlaceTNTBtn = v.findViewById(R.id.auto_place_tnt_btn);
        panToLocationBtn = v.findViewById(R.id.pan_btn);
        latValue = v.findViewById(R.id.latET);
        lonValue = v.findViewById(R.id.lonET);
        mgrsValue = v.findViewById(R.id.mgrsET);
        Button backBtn = v.findViewById(R.id.back);
        placeTNTBtn = v.findViewById(R.id.manually_place_tnt_btn);
        commitTNTBtn = v.findViewById(R.id.commitTNT);

        checkRadioBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        placeTNTBtn.setOnClickListener(this);
        commitTNTBtn.setOnClickListener(this);
        autoPlaceTNTBtn.setOnClickListener(this);
        panToLocationBtn.setOnClickListener(this);

        // The latitude watcher does nothing, so MGRS and the commit button react only when
        // longitude changes; setLatLonValues relies on this order.
        latValue.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        lonValue.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Reads both fields now and applies the result in a posted runnable.
                String lat = latValue.getText().toString();
                String lon = lonValue.getText().toString();
                mapView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Commit is enabled once both fields have text, even text that is not yet
                        // valid, because commit validates again before sending. Emptying either
                        // field disables it.
                        if(!lat.isEmpty() && !lon.isEmpty()){
                            // A lone "." or "-" is skipped as a half-typed number, e.g. latitude
                            // "-" while typing "-34".
                            if((!(lat.length() == 1 && (lat.contains(".") || lat.contains("-")))
                                    && !(lon.length() == 1 && (lon.contains(".") || lon.contains("-")))))
                            {
                                if (TNTPluginUtils.isValidLatitude(lat) && TNTPluginUtils.isValidLongitude(lon)) {
                                    String mgrs = TNTPluginUtils.getMGRS(lat, lon);
                                    mgrsValue.setText(mgrs);
                                }
                            }
                            commitTNTBtn.setEnabled(true);
                        }else{
                            commitTNTBtn.setEnabled(false);
                        }
                    }
                });
            }
        });

        mgrsValue.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }


            @Override
            public void afterTextChanged(final Editable editable) {
                // Remove current text changed listener so we can alter the text
                // and trigger the listener again giving us a pointer position
                // incorrect by one pos

                String input = editable.toString().replaceAll("[^a-zA-Z0-9]", "").toUpperCase();
                // The input has already been reduced to upper-case letters and digits, so "11s ms
                // 12345 67890" and "11SMS1234567890" both give the same 15 characters.
                mgrsValue.removeTextChangedListener(this);

                // Unformatted 15 character MGRS gets spaces inserted
                if(input.length() == 15) {
                    // A bare 15-character grid is split 3/2/5/5, e.g. "11SMS1234567890" becomes
                    // "11S MS 12345 67890", which is 18 characters.
                    final StringBuilder formattedSB = new StringBuilder();
                    formattedSB.append(input.substring(0,3));
                    formattedSB.append(' ');
                    formattedSB.append(input.substring(3,5));
                    formattedSB.append(' ');
                    formattedSB.append(input.substring(5,10));
                    formattedSB.append(' ');
                    formattedSB.append(input.substring(10, 15));

                    mapView.post(new Runnable() {
                        @Override
                        public void run() {
                            // The replace runs after the watcher is re-added, so it fires this
                            // watcher again. That second pass finds the text already formatted and
                            // stops at this check.
                            if(!formattedSB.toString().equals(mgrsValue.getText().toString())) {
                                // Set the formatted string
                                editable.replace(0, editable.length(), formattedSB.toString());

                                // Set cursor position
                                mgrsValue.setSelection(formattedSB.length());

                                // Get Lat Lon values
                                double[] latlon = TNTPluginUtils.getLatLonFromMGRS(input);
                                // Converted coordinates fill only empty fields, each to eight
                                // decimals, so values already typed are kept.
                                if(latValue.getText().toString().isEmpty()) {
                                    latValue.setText(df.format(latlon[0]));
                                }
                                if(lonValue.getText().toString().isEmpty()) {
                                    lonValue.setText(df.format(latlon[1]));
                                }
                            }
                        }
                    });
                }
                // Formatted text shortened to 17 characters gets its spaces removed
                else if (mgrsValue.getText().toString().length() == 17) {
                    // Reached at 17 characters, e.g. one character deleted from an 18-character
                    // formatted grid. The text is compacted and the fields cleared; spaces are
                    // already gone from input, so the extra replaceAll changes nothing.
                    final String unformattedMGRS = input.replaceAll("\\s","");
                    mapView.post(new Runnable() {
                        @Override
                        public void run() {
                            editable.replace(0, editable.length(), unformattedMGRS);
                            latValue.setText("");
                            lonValue.setText("");
                        }
                    });
                }
                else if(mgrsValue.getText().toString().length() != 18){
                    mapView.post(new Runnable() {
                        @Override
                        public void run() {
                            latValue.setText("");
                            lonValue.setText("");
                        }
                    });
                }
                // Re-added so that later edits are handled again.
                mgrsValue.addTextChangedListener(this);
            }
        });



        // The selected board's address; without one the screen closes at once after a toast.
        String tntUrl = sharedPreferences.getString("tnt_ip_address", null);
        if(tntUrl == null) {
            mapView.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mapView.getContext(), "No TNT is Selected", Toast.LENGTH_SHORT).show();
                }
            });
            back();
        }else{
            // The reply comes back through onParseStringArray with the "tntSA" tag.
            sshUtil.sendGetSAInfoCommand(this, "tntSA", tntUrl);
        }


        // Checking a mode, by hand or from the board's reply, records it in currentTNTPrefs and
        // toggles sections. "tw" shows the radio fields and hides manual placement and coordinate
        // entry; "user" does the reverse.
        this.locationModeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                switch (checkedId){
                    case R.id.twMode:
                        currentTNTPrefs.setLocationMode("tw");
                        radioContainer.setVisibility(View.VISIBLE);
                        checkRadioBtn.setVisibility(View.VISIBLE);
                        mgrsContainer.setVisibility(View.VISIBLE);
                        placeTNTBtn.setVisibility(View.GONE);
                        positionContainer.setVisibility(View.GONE);
                        buttonContainer.setVisibility(View.GONE);
                        finalLatContainer.setVisibility(View.GONE);
                        finalLonContainer.setVisibility(View.GONE);
                        convertMGRSContainer.setVisibility(View.GONE);
                        panToLocationBtn.setVisibility(View.GONE);
                        coordContainer.setVisibility(View.GONE);
                        break;
                    case R.id.userMode:
                        currentTNTPrefs.setLocationMode("user");
                        radioContainer.setVisibility(View.GONE);
                        checkRadioBtn.setVisibility(View.GONE);
                        mgrsContainer.setVisibility(View.GONE);
                        placeTNTBtn.setVisibility(View.VISIBLE);
                        positionContainer.setVisibility(View.VISIBLE);
                        buttonContainer.setVisibility(View.VISIBLE);
                        finalLatContainer.setVisibility(View.VISIBLE);
                        finalLonContainer.setVisibility(View.VISIBLE);
                        convertMGRSContainer.setVisibility(View.VISIBLE);
                        panToLocationBtn.setVisibility(View.VISIBLE);
                        coordContainer.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });


        return v;
    }

    @Override
    public void onCheckConnectionStarted() {

    }

    @Override
    public void onCheckConnectionFinished(String response) {

    }

    /**
     * A failed board read or commit closes the screen after a toast, unlike a failed radio check.
     */
    @Override
    public void onConnectionIssue() {
        mapView.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mapView.getContext(), "Could Not Connect to Board.",
                        Toast.LENGTH_SHORT).show();
            }
        });
        back();
    }

    @Override
    public void onCheckCurrentTNTConfsStarted() {

    }

    @Override
    public void onCheckCurrentTNTConfsFinished(TNTConfs response) {

    }

    @Override
    public void onGetAuthoritativeDHCPValue(String response) {

    }

    @Override
    public void onGetNetmaskValue(String response) {

    }

    @Override
    public void onGetNetworkIpValue(String response) {

    }

    @Override
    public void onGetLTEValue(boolean lte) {

    }

    @Override
    public void onChangeAuthoritativeDHCPStarted() {

    }

    @Override
    public void onChangeAuthoritativeDHCPFinished(String response) {

    }

    @Override
    public void onChangeNetmaskStarted() {

    }

    @Override
    public void onChangeNetmaskFinished(String response) {

    }

    @Override
    public void onChangeNetworkIpAddressStarted() {

    }

    @Override
    public void onChangeNetworkIpAddressFinished(String response) {

    }

    @Override
    public void onChangeLTEStarted() {

    }

    @Override
    public void onChangeLTEFinished(boolean response) {

    }

    /**
     * Hides the form behind a progress bar while the commit runs.
     */
    @Override
    public void onCommitValuesStarted(String type) {
        mapView.post(new Runnable() {
            @Override
            public void run() {
                tntSetupScrollView.setVisibility(View.GONE);
                tntSetupPB.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onParseStringArray(String type, String[] response) {
        Log.d(TAG, "option: " + type);
        Log.d(TAG, "args: " + Arrays.toString(response));
        Log.d(TAG, "args.length = " + response.length);
        // Only replies tagged "tntSA" are handled.
        if(type.equals("tntSA")){
            // A six-field reply has latitude, longitude, mode, radio IP and update rate at indices
            // 0 to 4. The first two are shown as MGRS; if they do not parse, only a log line is
            // written and the MGRS view keeps its text.
            if(response.length == 6){
                try {
                    MGRSPoint mgrsPoint =  new MGRSPoint(Double.parseDouble(response[0]), Double.parseDouble(response[1]));
                    final String mgrs = "MGRS: " + mgrsPoint.toString();
                    mapView.post(new Runnable() {
                        @Override
                        public void run() {
                            saMGRSValue.setText(mgrs);
                        }
                    });
                }catch (NumberFormatException nfe){
                    Log.d(TAG, "Lat Lon is not double");
                }

                // Checking a mode button fires the mode listener, so the board's mode sets
                // currentTNTPrefs and the visible sections. The form replaces the progress bar in
                // this branch.
                mapView.post(new Runnable() {
                    @Override
                    public void run() {
                        if(response[2].equals("user")){
                            userBtn.setChecked(true);
                        }else if(response[2].equals("tw")){
                            twBtn.setChecked(true);
                        }
                        // "none" stands for no radio IP, so the field is left as it is.
                        if(!response[3].equals("none")){
                            radioIPET.setText(response[3]);
                        }
                        tntSetupScrollView.setVisibility(View.VISIBLE);
                        tntSetupPB.setVisibility(View.GONE);

                    }
                });

            }
            // Stored in fields for the next commit and in preferences; commit() writes
            // synchronously before returning.
            newLocationMode = response[2];
            newRadioIP = response[3];
            newUpdateRate = response[4];
            sharedPreferences.edit().putString("tnt_location_mode", response[2])
                    .putString("tnt_radio_ip", response[3])
                    .putString("tnt_gps_update_rate", response[4])
                    .commit();

            // Board coordinates are kept when the mode is "user" or the reply had six fields;
            // commit falls back to them when the UID points to something other than a Marker.
            if(((response[2].equals("user") )|| (response.length == 6))){
                sharedPreferences.edit().putString("tnt_board_latitude", response[0])
                        .putString("tnt_board_longitude", response[1])
                        .commit();
            }
        }

    }

    @Override
    public void onScriptFail(String script, String errorMsg) {

    }

    @Override
    public void onLocationUpdated(String lat, String lon) {
        // The device fix is stored first for auto placement, then the readout is updated.
        selfLat = lat;
        selfLon = lon;
        // Both values exactly "0.00000000" are treated as no fix. They are still stored above, so
        // auto placement would copy them into the fields.
        if(lat.equals("0.00000000") && selfLon.equals("0.00000000")) {
            mapView.post(new Runnable() {
                @Override
                public void run() {
                    hasGPStv.setTextColor(Color.parseColor("#FF0000"));
                    hasGPStv.setText("NO GPS");
                }
            });

        }
        else{
            mapView.post(new Runnable() {
                @Override
                public void run() {
                    // A real fix clears the warning and shows latitude, longitude and the derived
                    // MGRS.
                    hasGPStv.setText("");
                    latTV.setText("Latitude: " + selfLat);
                    lonTV.setText("Longitude: " + selfLon);
                    String mgrs = TNTPluginUtils.getMGRS(selfLat, selfLon);
                    mgrsTV.setText("MGRS: " + mgrs);
                }
            });

        }
    }
}
