/*
 * Listens on a UDP multicast group for CoT messages and hands each datagram whose text contains
 * "-tnt" to TNTManager for parsing. init must run first: it stores the preferences the listener
 * reads, acquires a Wi-Fi multicast lock and schedules a handler runnable. That runnable fires 3 s
 * later and then every 10 s, and each time it starts a listener thread if none is running. The
 * isCoTMulticastRunning flag and the socket and group fields are shared by the handler thread,
 * each listener thread and onDestroy, which cancels the checks and closes the current socket.
 */
package com.galdetix.android.tntplugin.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.util.Log;

import com.galdetix.android.maps.MapView;
import com.galdetix.android.tntplugin.objects.TNTPluginConstants;

import java.io.BufferedReader;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketException;
import java.net.SocketTimeoutException;

public class NetworkManager {
    private static final String TAG = "NetworkManager";

    /**
     * Created on the first getInstance call, and every later caller gets the same object.
     */
    private static NetworkManager instance = null;

    // set by init()
    private MapView mapView;
    private Resources resources;
    private Context pluginContext ;
    private SharedPreferences sharedPreferences;
    private WifiManager.MulticastLock multicastLock;
    private boolean monitorCoT = true;
    private InetAddress cotGroup = null;
    private MulticastSocket cotMulticastSocket = null;
    /**
     * A Handler built without a Looper binds to the Looper of the thread that constructs the
     * instance, so the periodic check runs on the thread that first called getInstance.
     */
    private final Handler cotMulticastHandler = new Handler();
    /**
     * Set on the handler thread just before a listener thread starts and cleared by that thread
     * when it ends; the periodic check starts a listener only while this is false.
     */
    private boolean isCoTMulticastRunning = false;

    public static NetworkManager getInstance() {
        if (instance == null) {
            instance = new NetworkManager();
        }

        return instance;
    }

    /**
     * Must be called before the first check fires, because the listener thread reads
     * sharedPreferences set here. The lock is reference counted, so each acquire here needs a
     * matching release in onDestroy.
     */
    public void init(MapView mapView, Context pluginContext, Resources resources, SharedPreferences sharedPreferences) {
        this.mapView = mapView;
        this.resources = resources;
        this.pluginContext = pluginContext;
        this.sharedPreferences  = sharedPreferences;

        WifiManager wifi = (WifiManager) mapView.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Android Wi-Fi may filter out incoming multicast packets unless a multicast lock is held,
        // so without this the listener could receive nothing.
        multicastLock = wifi.createMulticastLock("multicastLock");
        multicastLock.setReferenceCounted(true);
        multicastLock.acquire();

        // start multicast listeners
        startMonitorForCoTMulticast();
    }

    /**
     * Releases the lock once when held, which balances the single acquire made in init.
     */
    public void onDestroy() {
        if (multicastLock != null && multicastLock.isHeld()) {
            multicastLock.release();
        }

        // No further check starts a listener, and closing the socket ends the running one.
        cotMulticastHandler.removeCallbacks(cotMulticastRunnable);
        // Leaving the group and closing the socket makes the listener's blocked receive fail with
        // an IOException, so that thread breaks out of its loop and exits.
        if (cotMulticastSocket != null && cotGroup != null) {
            try {
                cotMulticastSocket.leaveGroup(cotGroup);
            } catch (IOException e) {
                Log.d(TAG, "error leaving cot multicast group: " + e);
            }
            cotMulticastSocket.close();
        }
    }

    /**
     * Each run re-posts itself, so the check repeats every 10 s until onDestroy removes it,
     * restarting the listener after any exit.
     */
    private final Runnable cotMulticastRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isCoTMulticastRunning) {
                startMonitorForCoTMulticastThread();
            }
            cotMulticastHandler.postDelayed(this, 10000);
        }
    };


    private void startMonitorForCoTMulticast() {
        cotMulticastHandler.postDelayed(cotMulticastRunnable, 3000);
    }

    // Monitoring of CoT Multicast
    private void startMonitorForCoTMulticastThread() {
        // The flag is set here on the handler thread, before the new thread even begins, so the
        // next 10 s check cannot start a second listener in the gap.
        isCoTMulticastRunning = true;
        Thread cotMulticastThread = new Thread(new Runnable() {
            public void run() {
                BufferedReader input = null;
                try {
                    // Group and port are read from preferences on every start, so a changed
                    // setting takes effect when the next listener is created; a non-numeric port
                    // throws NumberFormatException, which the outer catch logs, and the next check
                    // retries.
                    String cotMulticastGroupPref = sharedPreferences.getString(TNTPluginConstants.COT_MULTICAST_GROUP, TNTPluginConstants.COT_MULTICAST_GROUP_DEFAULT);
                    String cotMulticastPortPref = sharedPreferences.getString(TNTPluginConstants.COT_MULTICAST_PORT, TNTPluginConstants.COT_MULTICAST_PORT_DEFAULT);
                    int cotMultiCastPort = Integer.parseInt(cotMulticastPortPref);

                    // Create a MulticastSocket on the local port
                    cotMulticastSocket = new MulticastSocket(cotMultiCastPort);

                    try {
                        // The 5 s timeout stops receive from blocking forever when no traffic
                        // arrives.
                        cotMulticastSocket.setSoTimeout(5000);  // Set timeout to 5 seconds
                    } catch (SocketException se) {
                        Log.d(TAG, "Socket configuration error: " + se.getMessage());
                    }
                    Log.d(TAG, "CoT Socket Created: " + cotMulticastSocket);

                    cotGroup = InetAddress.getByName(cotMulticastGroupPref);
                    Log.d(TAG, "CoT Group Created: " + cotMulticastGroupPref);

                    if (cotMulticastSocket == null) {
                        Log.e(TAG, "CoT multicast socket was not created");
                    }
                    cotMulticastSocket.joinGroup(cotGroup);
                    Log.d(TAG, "CoT joined group");

                    while(monitorCoT) {
                        // A 2000-byte buffer means a longer datagram is cut to its first 2000
                        // bytes, and getLength below bounds the text to the bytes actually
                        // received.
                        byte[] buffer = new byte[2000];
                        DatagramPacket receivedMessage = new DatagramPacket(buffer, buffer.length);

                        Log.d(TAG, "waiting");

                        try {
                            cotMulticastSocket.receive(receivedMessage);
                            String ipAddress = receivedMessage.getAddress().toString().replace("/", "");
                            Log.d(TAG, "connection made with " + ipAddress + ":" + receivedMessage.getPort());

                            String text = new String(receivedMessage.getData(), 0, receivedMessage.getLength());

                            // The match is a plain substring test anywhere in the message;
                            // TNTManager parses on its own thread, so this loop goes straight back
                            // to receive.
                            if(text.contains("-tnt")) {
                                Log.d(TAG, "Message: " + text);

                                TNTManager.getInstance().parseTNTCoTMessage(text);
                            } else {
                                Log.d(TAG, "Caught CoT Message, Not -tnt, skipping");
                            }

                        }catch (SocketTimeoutException e) {
                            // The cleanup closes the socket while the loop keeps running, so the
                            // next receive fails with an IOException and the loop breaks; an idle
                            // listener thus ends after about 5 s and the next 10 s check starts a
                            // fresh one.
                            Log.d(TAG, "No packet received within the timeout period");
                            cleanupCotMulticastThread(input);
                        } catch (IOException ioe) {
                            Log.d(TAG, "IO error: " + ioe.getMessage());
                            cleanupCotMulticastThread(input);
                            break;
                        }
                    }

                } catch (Exception e) {
                    // Reached when setup fails, for example a bad port, an unresolvable group
                    // address or a failed join.
                    Log.e(TAG, "Exception with cot multicast socket listener thread: " + e);
                    isCoTMulticastRunning = false;
                } finally {
                    // Closing the socket again here has no effect when the loop already closed it.
                    cleanupCotMulticastThread(input);
                    // Cleared only now that this thread is done with the shared socket field, so
                    // the 10 s check starts the next listener after it, never beside it.
                    isCoTMulticastRunning = false;
                }
            }
        });
        cotMulticastThread.start();
    }

    /**
     * Closes the reader if one exists, then the socket shared across listener threads.
     */
    private void cleanupCotMulticastThread(BufferedReader input) {
        if (input != null) {
            try {
                input.close();
            } catch (IOException e) {
                Log.e(TAG, "Error when trying to close cot monitor thread input reader");
            }
        }
        // Closes whichever socket the shared field currently holds.
        if (cotMulticastSocket != null) {
            cotMulticastSocket.close();
        }
    }

}
