/*
 * Exercises TNT discovery and the TNT list under Robolectric, with each test starting its own
 * PluginHost. CoT datagrams sent over loopback UDP to the port stored in preferences add, update
 * and stale TNTs in TNTManager. The TNTs are also written to preferences, so a later PluginHost
 * start finds them again. The list dialog opened from the pane shows rows, takes hand-jammed TNTs,
 * asks before deleting, and stores the address of a selected TNT. A map marker with a TNT uid gets
 * the plug-in's icon and a menu whose entry opens the pane. Parsing and connecting run off the
 * main thread, so checks poll with waitFor, which runs the main looper between tries.
 */
package com.galdetix.android.tntplugin;

import static com.galdetix.android.tntplugin.PluginHost.dialog;
import static com.galdetix.android.tntplugin.PluginHost.idle;
import static com.galdetix.android.tntplugin.PluginHost.press;
import static com.galdetix.android.tntplugin.PluginHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galdetix.android.cot.detail.CotDetailManager;
import com.galdetix.android.ipc.AtakBroadcast;
import com.galdetix.android.maps.MapEvent;
import com.galdetix.android.maps.Marker;
import com.galdetix.android.tntplugin.managers.IOnTNTMetaDataChanged;
import com.galdetix.android.tntplugin.managers.NetworkManager;
import com.galdetix.android.tntplugin.managers.TNTManager;
import com.galdetix.android.tntplugin.objects.TNTMetaData;
import com.galdetix.android.tntplugin.plugin.R;
import com.galdetix.coremap.cot.event.CotDetail;
import com.galdetix.coremap.cot.event.CotEvent;
import com.galdetix.coremap.maps.coords.GeoPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.Element;

import java.io.ByteArrayInputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

@RunWith(RobolectricTestRunner.class)
public class DiscoveryTest {

    /**
     * Builds a minimal CoT event with a fixed point and a contact callsign. tntDetail is spliced
     * into detail as given, so passing "" gives an event with no __tnt child.
     */
    private static String cot(String uid, String callsign, String tntDetail) {
        return "<event version=\"2.0\" uid=\"" + uid + "\" type=\"a-f-G\" time=\"t\" start=\"t\" stale=\"t\">"
                + "<point lat=\"38.1\" lon=\"-77.2\" hae=\"0\" ce=\"9\" le=\"9\"/>"
                + "<detail><contact callsign=\"" + callsign + "\"/>" + tntDetail + "</detail></event>";
    }

    /**
     * Sends one UTF-8 datagram to the loopback address from a new socket, which try-with-resources
     * then closes.
     */
    private static void send(int port, String message) throws Exception {
        try (DatagramSocket socket = new DatagramSocket()) {
            byte[] data = message.getBytes(StandardCharsets.UTF_8);
            socket.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), port));
        }
    }

    /**
     * Walks a copy of the current list, because background parsing may add entries while the loop
     * runs. Returns null when no uid matches.
     */
    private static TNTMetaData find(String uid) {
        for (TNTMetaData tnt : new ArrayList<>(TNTManager.getInstance().getCurrentTNTs())) {
            if (tnt.getTntUID().equals(uid)) return tnt;
        }
        return null;
    }

    @Test
    public void cotDatagramsAddUpdateAndStaleTntsWhichComeBackAfterARestart() throws Exception {
        // Binds port 0 so the system picks a free port, then releases it so the plug-in can bind
        // that port.
        int port;
        try (DatagramSocket free = new DatagramSocket(0)) {
            port = free.getLocalPort();
        }
        PluginHost host = PluginHost.start();
        // commit() writes the port at once, so it is in place before the listener starts reading
        // the setting.
        host.prefs.edit().putString("cot_multicast_port", String.valueOf(port)).commit();
        // A one-element array, so the lambda below can increment a captured counter.
        int[] feedChanges = {0};
        List<String> staled = new ArrayList<>();
        TNTManager.getInstance().registerFeedDataSetChangedListener(() -> feedChanges[0]++);
        TNTManager.getInstance().registerTNTMetaDataChangedListener(new IOnTNTMetaDataChanged() {
            public void onTNTAdded(String uid) { }
            public void onTNTUpdated(String uid) { }
            public void onTNTStaled(String uid) {
                staled.add(uid);
            }
        });
        // Moves the main looper's clock 3 s forward so the delayed listener start runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        // The listener starts 3 s after the start; a datagram without __tnt is dropped.
        String first = cot("alpha-tnt", "Alpha", "<__tnt ip=\"127.0.0.9\"/>");
        // Datagrams sent before the socket is bound are lost. So both events are resent every 100
        // ms, for up to 10 s, until alpha-tnt appears. Because the plain event is resent every
        // round, its absence later shows it is dropped, not just missed.
        long end = System.currentTimeMillis() + 10000;
        while (find("alpha-tnt") == null && System.currentTimeMillis() < end) {
            send(port, cot("plain-tnt", "Plain", ""));
            send(port, first);
            Thread.sleep(100);
        }
        // feedChanges must be exactly 1: although alpha-tnt may have been resent several times,
        // adding it fires the feed listener once.
        waitFor("first TNT", () -> find("alpha-tnt") != null && feedChanges[0] == 1);
        assertEquals("127.0.0.9", find("alpha-tnt").getIpAddress());
        assertEquals(null, find("plain-tnt"));
        // Persistence uses two entries: the uid goes into tnt_keys, and an entry keyed by the uid
        // holds the address.
        assertTrue(host.prefs.getString("tnt_keys", "").contains("alpha-tnt"));
        assertTrue(host.prefs.getString("alpha-tnt", "").contains("127.0.0.9"));

        // The same uid with a new callsign and address updates in place. The list stays at one
        // entry, no feed change fires, and the stored entry is rewritten with 127.0.0.10.
        send(port, cot("alpha-tnt", "Alpha Two", "<__tnt ip=\"127.0.0.10\"/>"));
        waitFor("update", () -> "Alpha Two".equals(find("alpha-tnt").getCallsign()));
        assertEquals(1, TNTManager.getInstance().getCurrentTNTs().size());
        assertEquals(1, feedChanges[0]);
        assertTrue(host.prefs.getString("alpha-tnt", "").contains("127.0.0.10"));

        // A burst of new TNTs, parsed side by side: each one is kept, in the list and in tnt_keys.
        for (int i = 0; i < 20; i++) send(port, cot("burst" + i + "-tnt", "B" + i, "<__tnt ip=\"127.0.1." + i + "\"/>"));
        // 1 + 20 = 21 entries. The sleep and the second count check that no late duplicate arrives
        // from parsing side by side.
        waitFor("burst", () -> TNTManager.getInstance().getCurrentTNTs().size() == 21);
        Thread.sleep(300);
        assertEquals(21, TNTManager.getInstance().getCurrentTNTs().size());
        for (int i = 0; i < 20; i++) assertTrue(host.prefs.getString("tnt_keys", "").contains("burst" + i + "-tnt"));

        // One heard six minutes ago is stale after the 10 s check; the fresh one is not.
        TNTManager.getInstance().addHandJam(new TNTMetaData("Old", "127.0.0.11", System.currentTimeMillis() - 6 * 60 * 1000));
        TNTMetaData old = TNTManager.getInstance().getCurrentTNTs().get(21);
        // While a listener runs, the 10 s check starts no second one.
        java.lang.reflect.Field socket = NetworkManager.class.getDeclaredField("cotMulticastSocket");
        socket.setAccessible(true);
        Object listening = socket.get(NetworkManager.getInstance());
        // Advancing 10 s runs the periodic check. The socket is still the same object, and only
        // old's uid is reported stale, so alpha-tnt, heard seconds ago, is not.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Thread.sleep(200);
        assertTrue(listening == socket.get(NetworkManager.getInstance()));
        assertTrue(old.isStale());
        assertFalse(find("alpha-tnt").isStale());
        assertEquals(List.of(old.getTntUID()), staled);

        // Stopping closes the listener, and no later check starts another.
        NetworkManager stopped = NetworkManager.getInstance();
        host.lifecycle.onStop();
        // 13 s spans more than one 10 s check after onStop, so a check could have reopened the
        // listener. The stopped manager's socket must be closed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(13));
        Thread.sleep(300);
        assertTrue(((DatagramSocket) socket.get(stopped)).isClosed());
        // A new start drops every singleton, so these TNTs, including the updated callsign and the
        // stale hand jam, are read back from preferences.
        PluginHost.start();
        assertNotNull(find("alpha-tnt"));
        assertEquals("Alpha Two", find("alpha-tnt").getCallsign());
        assertNotNull(find(old.getTntUID()));
    }

    /**
     * Opens the pane with no ipaddress extra, taps the select button and waits for the list
     * dialog.
     */
    private AlertDialog openTntList(PluginHost host) {
        AtakBroadcast.getInstance().sendBroadcast(new Intent(TNTPluginDropDownReceiver.SHOW_PLUGIN));
        idle();
        host.activity.findViewById(R.id.selectTNTButton).performClick();
        return dialog("TNTs On Network");
    }

    /**
     * Builds each row afresh from the adapter and matches on the displayed text with its "TNT
     * Callsign: " prefix. Returns null when no row matches.
     */
    private static View row(AlertDialog list, String callsign) {
        ListView rows = list.findViewById(R.id.tntsLV);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            if (((TextView) row.findViewById(R.id.tntCallsignTV)).getText().toString().equals("TNT Callsign: " + callsign)) return row;
        }
        return null;
    }

    @Test
    public void tntListSelectsHandJamsAndDeletesTnts() throws Exception {
        PluginHost host = PluginHost.start();
        // Bravo is added as a hand jam, so its row shows the handjam view as VISIBLE.
        TNTManager.getInstance().addHandJam(new TNTMetaData("Bravo", "127.0.0.12", System.currentTimeMillis()));
        final AlertDialog first = openTntList(host);
        AlertDialog list = first;
        View bravo = row(list, "Bravo");
        assertEquals("TNT Address: 127.0.0.12", ((TextView) bravo.findViewById(R.id.tntAddressTV)).getText().toString());
        assertEquals(View.VISIBLE, bravo.findViewById(R.id.handjam).getVisibility());

        // Hand jam: an empty name and an invalid address are refused, then one is added.
        press(list, DialogInterface.BUTTON_NEGATIVE);
        AlertDialog handJam = dialog("Hand Jam TNT Setup");
        press(handJam, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Enter the name of the TNT.", ShadowToast.getTextOfLatestToast());
        ((EditText) handJam.findViewById(R.id.tntNameET)).setText("Charlie");
        ((EditText) handJam.findViewById(R.id.url)).setText("127.0.0.300");
        press(handJam, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Enter a valid IP Address.", ShadowToast.getTextOfLatestToast());
        ((EditText) handJam.findViewById(R.id.url)).setText("127.0.0.13");
        press(handJam, DialogInterface.BUTTON_POSITIVE);
        // Adding the hand jam closes the first list and shows a new one, so list is reassigned to
        // the newer dialog.
        waitFor("new list", () -> !first.isShowing());
        list = dialog("TNTs On Network");
        assertNotNull(row(list, "Charlie"));
        // Charlie follows Bravo at index 1. Its generated uid must be recorded in tnt_keys.
        assertTrue(host.prefs.getString("tnt_keys", "").contains(TNTManager.getInstance().getCurrentTNTs().get(1).getTntUID()));

        // Delete asks first.
        row(list, "Charlie").findViewById(R.id.trashBtn).performClick();
        // After this dialog's negative button, the count drops from two to one, so this button is
        // the one that carries out the delete.
        press(dialog("Delete TNTs On Network"), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, TNTManager.getInstance().getCurrentTNTs().size());

        // Selecting a TNT stores it and rebuilds the pane, which connects to it.
        row(list, "Bravo").performClick();
        idle();
        assertEquals("127.0.0.12", host.prefs.getString("tnt_ip_address", ""));
        assertFalse(list.isShowing());
        waitFor("failed connection to the selected TNT", () -> ((android.graphics.drawable.ColorDrawable)
                host.activity.findViewById(R.id.connectionStatus).getBackground()).getColor() == 0xFFFF0000);
        // Both lists, closed by the hand jam and by the selection, let go of their feed listeners.
        java.lang.reflect.Field observers = TNTManager.class.getDeclaredField("observers");
        observers.setAccessible(true);
        assertEquals(0, ((List<?>) observers.get(TNTManager.getInstance())).size());
        host.lifecycle.onStop();
    }

    @Test
    public void tntMarkersGetMenuIconAndIpAddressAndTheMenuOpensThePane() throws Exception {
        PluginHost host = PluginHost.start();
        // delta-tnt is added to the root group and dispatched as ITEM_ADDED. echo is only
        // dispatched as ITEM_IMPORTED. Only delta-tnt is expected to gain a menu.
        Marker marker = new Marker("delta-tnt", new GeoPoint(38, -77));
        host.mapView.getRootGroup().addItem(marker);
        host.mapView.getMapEventDispatcher().dispatch(new MapEvent(MapEvent.ITEM_ADDED, marker, null));
        Marker other = new Marker("echo", new GeoPoint(38, -77));
        host.mapView.getMapEventDispatcher().dispatch(new MapEvent(MapEvent.ITEM_IMPORTED, other, null));
        assertEquals(null, other.getMetaString("menu", null));

        // The icon's image URI ends in a numeric resource id. Resolving that id's entry name
        // checks that the plug-in's tnt_icon_40_40 was used.
        String uri = marker.getIcon().getImageUri(0);
        int id = Integer.parseInt(uri.substring(uri.lastIndexOf('/') + 1));
        assertEquals("tnt_icon_40_40", host.pluginContext.getResources().getResourceEntryName(id));
        // The default passed here is true, so reading false shows the plug-in set
        // adapt_marker_icon itself.
        assertFalse(marker.getMetaBoolean("adapt_marker_icon", true));

        // The __tnt detail's ip reaches the marker's meta, and goes back out.
        CotDetail detail = new CotDetail("detail");
        CotDetail tnt = new CotDetail("__tnt");
        tnt.setAttribute("ip", "127.0.0.14");
        detail.addChild(tnt);
        CotDetailManager.getInstance().toMarkerMetadata(marker, new CotEvent("delta-tnt", detail));
        assertEquals("127.0.0.14", marker.getMetaString("ipaddress", null));
        CotDetail out = new CotDetail("detail");
        CotDetailManager.getInstance().toCotDetail(marker, out);
        assertEquals("127.0.0.14", out.getChildren().get(0).getAttribute("ip"));

        // The host runs the menu's entry: its action with the extra taken from the marker's meta.
        Element button = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(marker.getMetaString("menu", "").getBytes(StandardCharsets.UTF_8)))
                .getElementsByTagName("button").item(0);
        Element extra = (Element) button.getElementsByTagName("extra").item(0);
        AtakBroadcast.getInstance().sendBroadcast(new Intent(button.getAttribute("action"))
                .putExtra(extra.getAttribute("key"), marker.getMetaString(extra.getAttribute("meta"), null)));
        idle();
        // The menu entry stores the marker's address and places a fragment in the drop-down
        // container.
        assertEquals("127.0.0.14", host.prefs.getString("tnt_ip_address", ""));
        assertNotNull(host.activity.getSupportFragmentManager().findFragmentById(host.activity.getDropDownContainerId()));
        host.lifecycle.onStop();
    }
}
