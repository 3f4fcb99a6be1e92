/*
 * Checks what starting the plug-in in a map activity leaves behind. That means the TNT folders and
 * bundled guides, the "TNTPreferences" tool preference, a handler for "__tnt" CoT details, a
 * toolbar tool that opens and closes the pane, and the TNTs reloaded from default shared
 * preferences. The second test puts its own default uncaught-exception handler in place before
 * start. It then checks that a crash on another thread gives exactly one report in the crash
 * folder and still reaches that earlier handler. Each test ends with host.lifecycle.onStop().
 */
package com.galdetix.android.tntplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;

import com.galdetix.android.cot.detail.CotDetailManager;
import com.galdetix.android.ipc.AtakBroadcast;
import com.galdetix.android.maps.MapActivity;
import com.galdetix.android.maps.Marker;
import com.galdetix.android.tntplugin.managers.TNTManager;
import com.galdetix.android.tntplugin.ui.ParentFragment;
import com.galdetix.android.tntplugin.ui.TNTPluginPreferenceFragment;
import com.galdetix.android.tntplugin.utils.TNTPluginUtils;
import com.galdetix.app.preferences.ToolsPreferenceFragment;
import com.galdetix.coremap.cot.event.CotDetail;
import com.galdetix.coremap.cot.event.CotEvent;
import com.galdetix.coremap.maps.coords.GeoPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class PluginStartTest {

    @Test
    public void startSetsUpFoldersReceiverToolPreferenceHandlerAndStoredTnts() throws Exception {
        // The activity is fully set up first, because its context is needed to reach the default
        // shared preferences that are seeded next.
        MapActivity activity = Robolectric.buildActivity(MapActivity.class).setup().get();
        // A TNT stored by an earlier run of the plug-in.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString("tnt_keys", "[\"alpha-tnt\"]")
                .putString("alpha-tnt", "{\"tntUID\":\"alpha-tnt\",\"callsign\":\"Alpha\",\"ipAddress\":\"127.0.0.9\"}")
                .commit();

        // The seeded keys must already be written, which commit() does synchronously, so that the
        // stored TNT is read while the plug-in starts.
        PluginHost host = PluginHost.startIn(activity);

        File tntDir = TNTPluginUtils.getTntDir();
        // Start must create each of the three subfolders as a directory.
        for (String dir : new String[]{"Crash Logs", "Downloads", "PdfFiles"}) {
            assertTrue(dir, new File(tntDir, dir).isDirectory());
        }
        assertTrue(new File(tntDir, "ipAddresses.txt").isFile());
        // ISO-8859-1 maps every byte to one character, so reading binary PDF bytes cannot fail
        // decoding as UTF-8 could; "%PDF" is the standard PDF header.
        assertTrue(Files.readString(new File(tntDir, "PdfFiles/TNT_SystemSetupGuide_06AUG2024.pdf").toPath(),
                java.nio.charset.StandardCharsets.ISO_8859_1).startsWith("%PDF"));
        // The user guide is only checked to be non-empty.
        assertTrue(new File(tntDir, "PdfFiles/TNT_ATAK_Plugin_UserGuide_06AUG2024.pdf").length() > 0);

        // The preference is looked up by the key "TNTPreferences" that start registers it under.
        ToolsPreferenceFragment.ToolPreference preference = ToolsPreferenceFragment.getPreference("TNTPreferences");
        assertEquals("TNT Preferences", preference.getTitle());
        assertTrue(preference.getFragment() instanceof TNTPluginPreferenceFragment);

        // The __tnt handler is registered: a CoT detail reaches a TNT marker's meta.
        CotDetail detail = new CotDetail("detail");
        // A "__tnt" element with an "ip" attribute under the "detail" root; the handler copies
        // that attribute into the marker's "ipaddress" meta.
        CotDetail tnt = new CotDetail("__tnt");
        tnt.setAttribute("ip", "127.0.0.9");
        detail.addChild(tnt);
        Marker marker = new Marker("alpha-tnt", new GeoPoint(1, 2));
        CotDetailManager.getInstance().toMarkerMetadata(marker, new CotEvent("alpha-tnt", detail));
        assertEquals("127.0.0.9", marker.getMetaString("ipaddress", null));

        // Exactly the one seeded TNT is loaded. It is reported stale, since nothing has been heard
        // from it in this run.
        assertEquals(1, TNTManager.getInstance().getCurrentTNTs().size());
        assertEquals("Alpha", TNTManager.getInstance().getCurrentTNTs().get(0).getCallsign());
        assertTrue(TNTManager.getInstance().getCurrentTNTs().get(0).isStale());

        // Pressing the tool opens the pane; CLOSE_PLUGIN closes it.
        Button tool = null;
        // The toolbar is taken to be the first child of the first child of the content view.
        View toolbar = ((android.view.ViewGroup) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        for (int i = 0; i < ((android.view.ViewGroup) toolbar).getChildCount(); i++) {
            // Every toolbar child is cast to Button, so a child of any other view type would throw
            // ClassCastException here.
            Button b = (Button) ((android.view.ViewGroup) toolbar).getChildAt(i);
            // If several buttons read "TNT", the last one wins.
            if (b.getText().toString().equals("TNT")) tool = b;
        }
        assertNotNull(tool);
        tool.performClick();
        // Posted work is run before the drop-down container is checked for the ParentFragment.
        PluginHost.idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(activity.getDropDownContainerId()) instanceof ParentFragment);
        AtakBroadcast.getInstance().sendBroadcast(new Intent(TNTPluginDropDownReceiver.CLOSE_PLUGIN));
        PluginHost.idle();
        // Nothing of the pane stays behind: its inner fragments went with it.
        assertTrue(activity.getSupportFragmentManager().getFragments().isEmpty());
        host.lifecycle.onStop();
    }

    @Test
    public void uncaughtExceptionIsWrittenToCrashLogsAndHandedOn() throws Exception {
        // Records what reaches the previous default handler, so the test can see that the crash
        // was passed on.
        AtomicReference<Throwable> previous = new AtomicReference<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> previous.set(e));
        try {
            // The plug-in starts after the test's handler is installed, so that is the handler the
            // plug-in finds and must pass crashes to.
            PluginHost host = PluginHost.start();
            Thread thread = new Thread(() -> {
                throw new IllegalStateException("board went away");
            });
            thread.start();
            // An uncaught exception's handler runs on the dying thread before it ends, so after
            // join() the report has been written.
            thread.join();

            File[] reports = TNTPluginUtils.getCrashDir().listFiles();
            // Exactly one report is expected, so the crash folder must start empty; listFiles()
            // returns null if the folder does not exist.
            assertEquals(1, reports.length);
            assertTrue(reports[0].getName().endsWith("_crash.txt"));
            String report = Files.readString(reports[0].toPath());
            assertTrue(report.contains("IllegalStateException: board went away"));
            // The stack trace names this test class, because the throwing lambda is defined in it.
            assertTrue(report.contains("PluginStartTest"));
            assertSame(IllegalStateException.class, previous.get().getClass());
            host.lifecycle.onStop();
        } finally {
            // Restores the JVM-wide handler so that later tests do not inherit the test's lambda.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
