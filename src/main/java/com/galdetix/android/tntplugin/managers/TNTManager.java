/*
 * Keeps an in-memory list of TNT entries built from CoT XML messages, stores each entry in
 * SharedPreferences as Gson JSON under its uid, and keeps the set of stored uids as JSON under
 * "tnt_keys". parseTNTCoTMessage parses each message on its own thread and passes the event,
 * point, contact and __tnt attributes to addOrUpdateMetaData. That method updates the entry with
 * the same uid or appends, persists and announces a new one. A handler check every 10 s marks
 * entries stale once their receive time is more than 5 minutes old. Two copy-on-write sets of
 * callbacks hear about these changes, and init must run first because most methods read
 * sharedPreferences.
 */
package com.galdetix.android.tntplugin.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Handler;
import android.util.Log;

import com.galdetix.android.maps.MapView;
import com.galdetix.android.tntplugin.objects.TNTMetaData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class TNTManager {
    private static final String TAG = "TNTManager";

    /**
     * Created on the first getInstance call, and every caller shares it.
     */
    private static TNTManager instance = null;
    private static final String TNT_KEYS = "tnt_keys";
    // preference keys the plugin uses for its own settings
    private static final Set<String> SETTING_KEYS = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            TNT_KEYS, "tnt_ip_address", "cot_multicast_group", "cot_multicast_port")));
    // set by init()
    private MapView mapView;
    private Resources resources;
    private Context pluginContext ;
    private SharedPreferences sharedPreferences;
    /**
     * Bound to the Looper of the thread that constructs the instance, so checkStale runs on that
     * thread.
     */
    private final Handler staleHandler = new Handler();

    /**
     * Written by parsing threads and iterated by the stale check on the handler thread, so the
     * manager's methods that change or walk it are synchronized.
     */
    private ArrayList<TNTMetaData> tnts = new ArrayList<>();
    // Copy-on-write, so a listener may register or unregister while a parsing thread notifies.
    private CopyOnWriteArrayList<IOnTNTMetaDataChanged> listeners = new CopyOnWriteArrayList<>();
    /**
     * Observers get a no-argument call when an entry is added or removed, while listeners get
     * per-uid add, update and stale events.
     */
    private CopyOnWriteArrayList<IOnFeedDataSetChanged> observers = new CopyOnWriteArrayList<>();

    public static TNTManager getInstance() {
        if (instance == null) {
            instance = new TNTManager();
        }
        return instance;
    }

    public void init(MapView mapView, Context pluginContext, Resources resources, SharedPreferences sharedPreferences) {
        this.mapView = mapView;
        this.resources = resources;
        this.pluginContext = pluginContext;
        this.sharedPreferences  = sharedPreferences;
        startStaleChecking();
    }

    public void onDestroy() {
        stopStaleChecking();
    }

    /**
     * Returns the manager's own list rather than a copy, so a caller sees later additions and
     * removals, and anything it changes through it skips persistence and notifications.
     */
    public ArrayList<TNTMetaData> getCurrentTNTs() {
        return tnts;
    }

    /**
     * Returns the first entry in list order whose IP equals the saved "tnt_ip_address" preference,
     * or null when none matches.
     */
    public synchronized TNTMetaData getCurrentlySelectedTNT() {
        String ipAddress = sharedPreferences.getString("tnt_ip_address", "");

        for(TNTMetaData tnt : tnts ) {
            if(tnt.getIpAddress().equals(ipAddress)) {
                return tnt;
            }
        }

        return null;
    }

    /**
     * Unlike addOrUpdateMetaData, this appends without looking for an entry with the same uid. The
     * list add and both notifications happen even when addTNTToPreferences refuses to store the
     * uid.
     */
    public synchronized void addHandJam(TNTMetaData newTnt) {
        //TODO: rethink hand jam tnt uid, maybe tnt should have a seperate property called "key"
        // or datamanager needs to know what is hand jammed or not
        tnts.add(newTnt);
        addTNTToPreferences(newTnt);
        notifyTNTAdded(newTnt.getTntUID());
        notifyTNTFeedDataChanged();
    }

    public void parseTNTCoTMessage(String cotMessage) {
        // Each message gets its own thread, so the network listener is never blocked by parsing;
        // any parse or lookup failure is logged and the message dropped.
        Thread parsingThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
                    DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
                    // never fetch external entities from received messages
                    documentBuilder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
                    Document tnt = documentBuilder.parse(new InputSource(new StringReader(cotMessage)));
                    tnt.getDocumentElement().normalize();
                    // event
                    String tntUid = "";
                    String tntType = "";
                    String tntTime = "";
                    String tntStart = "";
                    String tntStale = "";
                    NodeList eventNodeList = tnt.getElementsByTagName("event");
                    Node eventNode = null;
                    // getElementsByTagName already returns only elements with this name, in
                    // document order, so the loop keeps the last one; with two event elements the
                    // second one's attributes are used. The point, contact and __tnt loops below
                    // work the same way.
                    for (int i = 0; i < eventNodeList.getLength(); i++) {
                        Node node = eventNodeList.item(i);
                        String name = node.getNodeName();
                        if (name.equals("event")) {
                            eventNode = eventNodeList.item(i);
                        }
                    }
                    // A message missing any of event, point, contact or __tnt is dropped here or
                    // at the matching checks below, without any entry being created.
                    if (eventNode == null) {
                        return;
                    }
                    //Get All Values
                    tntUid = ((Element) eventNode).getAttribute("uid");
                    tntType = ((Element) eventNode).getAttribute("type");
                    tntTime = ((Element) eventNode).getAttribute("time");
                    tntStart = ((Element) eventNode).getAttribute("start");
                    tntStale = ((Element) eventNode).getAttribute("stale");
                    Log.d(TAG, "Parsed Event Tag Values: " + tntUid + ", " + tntType + ", " + tntTime + ", " + tntStart + ", " + tntStale);

                    // point
                    String pointLat = "";
                    String pointLon = "";
                    String pointHae = "";
                    String pointCe = "";
                    String pointLe = "";
                    NodeList pointNodeList = tnt.getElementsByTagName("point");
                    Node pointNode = null;
                    for (int i = 0; i < pointNodeList.getLength(); i++) {
                        Node node = pointNodeList.item(i);
                        String name = node.getNodeName();
                        if (name.equals("point")) {
                            pointNode = pointNodeList.item(i);
                        }
                    }
                    if (pointNode == null) {
                        return;
                    }
                    //Get All Values
                    pointLat = ((Element) pointNode).getAttribute("lat");
                    pointLon = ((Element) pointNode).getAttribute("lon");
                    pointHae = ((Element) pointNode).getAttribute("hae");
                    pointCe = ((Element) pointNode).getAttribute("ce");
                    pointLe = ((Element) pointNode).getAttribute("le");
                    Log.d(TAG, "Parsed Point Tag Values: " + pointLat + ", " + pointLon + ", " + pointHae + ", " + pointCe + ", " + pointLe);


                    // contact
                    String contactCallsign = "";
                    NodeList contactNodeList = tnt.getElementsByTagName("contact");
                    Node contactNode = null;
                    for (int i = 0; i < contactNodeList.getLength(); i++) {
                        Node node = contactNodeList.item(i);
                        String name = node.getNodeName();
                        if (name.equals("contact")) {
                            contactNode = contactNodeList.item(i);
                        }
                    }
                    if (contactNode == null) {
                        return;
                    }
                    //Get All Values
                    contactCallsign = ((Element) contactNode).getAttribute("callsign");
                    Log.d(TAG, "Callsign: " + contactCallsign);

                    // __tnt
                    String metadata = "";
                    NodeList tntNodeList = tnt.getElementsByTagName("__tnt");
                    Node tntEntryNode = null;
                    for (int i = 0; i < tntNodeList.getLength(); i++) {
                        Node node = tntNodeList.item(i);
                        String name = node.getNodeName();
                        if (name.equals("__tnt")) {
                            tntEntryNode = tntNodeList.item(i);
                        }
                    }
                    if (tntEntryNode == null) {
                        return;
                    }
                    //Get All Values
                    metadata = ((Element) tntEntryNode).getAttribute("ip");
                    Log.d(TAG, "MetaData: " + metadata);

                    createTNTMetaData(tntUid,
                            tntType,
                            tntTime,
                            tntStart,
                            tntStale,
                            pointLat,
                            pointLon,
                            pointHae,
                            pointCe,
                            pointLe,
                            contactCallsign,
                            metadata);

                } catch (Exception e) {
                    Log.e(TAG, "XML Parsing Exception: " + e);
                }
            }

        });
        parsingThread.start();
    }

    /**
     * Stamps the entry with the local receive time, which checkStale compares against; the
     * message's own time and stale attributes play no part in that check.
     */
    private void createTNTMetaData(String tntUID,
                                   String tntType,
                                   String tntTime,
                                   String tntStart,
                                   String tntStale,
                                   String pointLat,
                                   String pointLon,
                                   String pointHae,
                                   String pointCe,
                                   String pointLe,
                                   String callsign,
                                   String metadata){

        TNTMetaData tntMetaData = new TNTMetaData(tntUID,
                tntType,
                tntTime,
                tntStart,
                tntStale,
                pointLat,
                pointLon,
                pointHae,
                pointCe,
                pointLe,
                callsign,
                metadata,
                System.currentTimeMillis());

        addOrUpdateMetaData(tntMetaData);
    }

    /**
     * Synchronized so that parsing threads and the stale check never walk or change the list at
     * once. The first entry with a matching uid is updated in place, so anyone holding that object
     * sees the new values. Otherwise the new entry is appended and persisted, then listeners hear
     * onTNTAdded before observers hear of the change. An update raises only onTNTUpdated. All
     * callbacks run on the parsing thread while this lock is held.
     */
    private synchronized void addOrUpdateMetaData(TNTMetaData tntMetaData) {
        boolean addTNT = true;
        for(TNTMetaData tnt : tnts) {
            if(tnt.getTntUID().equals(tntMetaData.getTntUID())) {
                Log.d(TAG, "TNT Does Exist, Updating");
                addTNT = false;
                updateTnt(tnt, tntMetaData);
                break;
            }
        }
        if(addTNT) {
            Log.d(TAG, "TNT Does Not Exist, Adding");
            tnts.add(tntMetaData);
            addTNTToPreferences(tntMetaData);
            notifyTNTAdded(tntMetaData.getTntUID());
            notifyTNTFeedDataChanged();
        }
    }

    /**
     * Returns a mutable set the caller may add to, and returns a new empty set when the key is
     * absent or its JSON is "null".
     */
    private Set<String> readTNTKeys(Gson gson) {
        String jsonKey = sharedPreferences.getString(TNT_KEYS, null);
        if (jsonKey != null) {
            Set<String> keys = gson.fromJson(jsonKey, new TypeToken<Set<String>>(){}.getType());
            if (keys != null) {
                return keys;
            }
        }
        return new HashSet<>();
    }

    /**
     * Refuses a null uid, a uid in SETTING_KEYS, or a uid that already exists as a preference
     * without being in the uid set. For example, "cot_multicast_port" is refused, while a uid
     * already listed in tnt_keys just has its record overwritten.
     */
    private void addTNTToPreferences(TNTMetaData tnt) {
        // adding tnt
        SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
        Gson gson = new Gson();

        // adding tnt key to tnt keys
        Set<String> listOfKeys = readTNTKeys(gson);
        String uid = tnt.getTntUID();
        if (uid == null || SETTING_KEYS.contains(uid)
                || (!listOfKeys.contains(uid) && sharedPreferences.contains(uid))) {
            Log.w(TAG, "TNT uid collides with an existing preference, not storing: " + uid);
            return;
        }

        String json = gson.toJson(tnt);
        prefsEditor.putString(tnt.getTntUID(), json);
        // commit writes synchronously, so the record is on disk before the uid set is updated
        // below.
        prefsEditor.commit();

        Log.d(TAG, "added TNT to sharedPreferences: " + tnt.getIpAddress());

        // Set.add returns false for a uid already listed, so the uid set is rewritten only for a
        // new uid.
        if(listOfKeys.add(uid)) {
            String updatedJsonKeys = gson.toJson(listOfKeys);
            prefsEditor.putString(TNT_KEYS, updatedJsonKeys);
        }
        prefsEditor.commit();
    }


    /**
     * The stored JSON is rewritten only when the uid is listed in tnt_keys, so a uid that
     * addTNTToPreferences refused is not written here either. The stored copy is read back, given
     * the new values and saved again, while the in-memory object is updated separately before
     * listeners are told.
     */
    private void updateTnt(TNTMetaData tntToUpdate, TNTMetaData newTNTMetaDataValues) {
        // reading from store
        SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
        Gson gson = new Gson();
        String jsonTNT = readTNTKeys(gson).contains(tntToUpdate.getTntUID())
                ? sharedPreferences.getString(tntToUpdate.getTntUID(), null)
                : null;
        if(jsonTNT != null) {
            TNTMetaData tempTNT = gson.fromJson(jsonTNT, TNTMetaData.class);
            tempTNT.updateValues(newTNTMetaDataValues);
            String updatedTNT = gson.toJson(tempTNT);
            prefsEditor.putString(tempTNT.getTntUID(), updatedTNT);
            prefsEditor.commit();
        }
        tntToUpdate.updateValues(newTNTMetaDataValues);
        notifyTNTUpdated(tntToUpdate.getTntUID());
    }

    /**
     * Each stored entry comes back marked stale because it was not just received, and none of
     * these additions fire callbacks. The contains test uses TNTMetaData's equals to skip entries
     * already in the list.
     */
    public synchronized void loadStoredTNTs() {
        Gson gson = new Gson();
        String jsonKeys = sharedPreferences.getString(TNT_KEYS, null);
        if(jsonKeys != null) {
            Set<String> keys = gson.fromJson(jsonKeys, new TypeToken<Set<String>>(){}.getType());
            for(String key : keys) {
                Log.d(TAG, "tnt_key = " + key);
                String jsonObject = sharedPreferences.getString(key, null);
                TNTMetaData gsonTNT = gson.fromJson(jsonObject, TNTMetaData.class);
                Log.d(TAG, "adding stored TNT: " + gsonTNT.getIpAddress());
                gsonTNT.setStale(true);
                if(!tnts.contains(gsonTNT)) {
                    tnts.add(gsonTNT);
                }
            }
        }
    }

    /**
     * Only the first entry with a matching uid is removed, and observers are notified only when
     * something was removed, while listeners are not told. The stored record and its place in the
     * uid set are removed only when the uid is listed, and otherwise preferences are left
     * untouched.
     */
    public synchronized void deleteTNTByUID(String tntUIDToBeDeleted) {
        for(TNTMetaData tnt : tnts) {
            if(tnt.getTntUID().equals(tntUIDToBeDeleted)) {
                Log.d(TAG, "removing TNT:  " + tnt.getIpAddress());
                // Removing inside a for-each loop is allowed here only because the loop breaks
                // straight after, before the iterator is used again.
                tnts.remove(tnt);
                notifyTNTFeedDataChanged();
                break;
            }
        }

        Gson gson = new Gson();
        SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
        String jsonKeys = sharedPreferences.getString(TNT_KEYS, null);

        if(jsonKeys != null) {
            Set<String> keys = gson.fromJson(jsonKeys, new TypeToken<Set<String>>(){}.getType());
            if(keys.contains(tntUIDToBeDeleted)) {
                keys.remove(tntUIDToBeDeleted);
                String updatedJsonKeys = gson.toJson(keys);
                prefsEditor.putString(TNT_KEYS, updatedJsonKeys);
                prefsEditor.remove(tntUIDToBeDeleted);
                prefsEditor.commit();
            }
        }
    }

    // Periodic Stale Check
    private final Runnable staleRunnable = new Runnable() {
        @Override
        public void run() {
            checkStale();
            staleHandler.postDelayed(this, 10000);
        }
    };

    /**
     * The threshold is 5 * 60 * 1000 = 300000 ms, so an entry received at time t is fresh at t +
     * 299999 and stale at t + 300001. Every run recomputes the flag from the receive time alone,
     * overriding the flag loadStoredTNTs set. onTNTStaled fires again for each stale entry on
     * every run, so a listener hears about the same entry every 10 s.
     */
    private synchronized void checkStale() {
        Log.d(TAG, "Checking For Stale");
        long currentTime = System.currentTimeMillis();
        for (TNTMetaData tnt : tnts) {
            if (currentTime > (tnt.getTNTReceivedTime() + (5 * 60 * 1000))) {
                Log.d(TAG, "TNT Staled");
                tnt.setStale(true);
                notifyTNTStaled(tnt.getTntUID());
            } else {
                tnt.setStale(false);
            }

        }
    }

    // observers
    public void registerFeedDataSetChangedListener(IOnFeedDataSetChanged callback) {
        // Nulls are ignored, and adding the same callback twice makes it fire twice, because
        // CopyOnWriteArrayList allows duplicates; each unregister call removes one occurrence.
        if (callback != null) {
            observers.add(callback);
        }
    }

    public void unregisterFeedDataSetChangedListener(IOnFeedDataSetChanged callback) {
        if (callback != null) {
            observers.remove(callback);
        }
    }

    private void notifyTNTFeedDataChanged() {
        for (IOnFeedDataSetChanged callback : observers) {
            if (callback != null) {
                callback.onFeedDataSetChanged();
            }
        }
    }

    // listeners
    public void registerTNTMetaDataChangedListener(IOnTNTMetaDataChanged callback) {
        if (callback != null) {
            listeners.add(callback);
        }
    }

    public void unregisterTNTMetaDataChangedListener(IOnTNTMetaDataChanged callback) {
        if (callback != null) {
            listeners.remove(callback);
        }
    }

    /**
     * Callbacks run on whichever thread triggered the change, the parsing thread or the caller of
     * addHandJam, so a listener touching UI must switch threads itself.
     */
    private void notifyTNTAdded(String uid) {
        for (IOnTNTMetaDataChanged callback : listeners) {
            if (callback != null) {
                callback.onTNTAdded(uid);
            }
        }
    }

    private void notifyTNTUpdated(String uid) {
        for (IOnTNTMetaDataChanged callback : listeners) {
            if (callback != null) {
                callback.onTNTUpdated(uid);
            }
        }
    }

    private void notifyTNTStaled(String uid) {
        for (IOnTNTMetaDataChanged callback : listeners) {
            if (callback != null) {
                callback.onTNTStaled(uid);
            }
        }
    }

    // for starting/stopping staleness thread
    private void startStaleChecking() {
        // The first check runs 10 s after init rather than at once.
        staleHandler.postDelayed(staleRunnable, 10000);
    }

    private void stopStaleChecking() {
        // Removes only the pending run; a check already in progress still finishes.
        staleHandler.removeCallbacks(staleRunnable);
    }

}
