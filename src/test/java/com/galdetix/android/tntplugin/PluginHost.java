/*
 * Gives each test a started plug-in. It builds a MapActivity with Robolectric, resets the
 * plug-in's singletons, starts TNTPluginLifecycle, and keeps the handles the tests read. Static
 * helpers drive the main looper: idle runs queued work, and waitFor polls a condition for up to 20
 * s while background threads run. dialog and press find and click AlertDialogs through
 * Robolectric's ShadowDialog, and texts gathers the visible text of a view tree.
 */
package com.galdetix.android.tntplugin;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alrovio.plugins.impl.PluginContextProvider;
import com.galdetix.android.maps.MapActivity;
import com.galdetix.android.maps.MapView;
import com.galdetix.android.tntplugin.plugin.TNTPluginLifecycle;
import com.galdetix.android.tntplugin.utils.TNTPluginUtils;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import gov.tak.api.plugin.IServiceController;

/**
 * Does the host's part in tests: opens the stand-in map activity and starts the plug-in's
 * lifecycle with a service controller that serves the plug-in's context.
 */
public class PluginHost {

    /**
     * prefs is the activity's default shared preferences, where the tests read what the plug-in
     * stored (tnt_keys, tnt_ip_address, the port).
     */
    public final MapActivity activity;
    public final MapView mapView;
    public final Context pluginContext;
    public final TNTPluginLifecycle lifecycle;
    public final SharedPreferences prefs;

    private PluginHost(MapActivity activity, Context pluginContext, TNTPluginLifecycle lifecycle) {
        this.activity = activity;
        this.mapView = MapView.getMapView();
        this.pluginContext = pluginContext;
        this.lifecycle = lifecycle;
        this.prefs = PreferenceManager.getDefaultSharedPreferences(activity);
    }

    /**
     * A fresh process: the plug-in's singletons are dropped and its cached folders are built again
     * under this test's storage, as a new start of the host would.
     */
    public static void newProcess() {
        // Sets the static field named instance to null on each listed class. A missing class or
        // field fails the test with AssertionError.
        for (String name : new String[]{"managers.FTPManager", "managers.TNTManager", "managers.NetworkManager",
                "objects.LocationManager", "network.TCPIPAddressManager"}) {
            try {
                Field instance = Class.forName("com.galdetix.android.tntplugin." + name).getDeclaredField("instance");
                instance.setAccessible(true);
                instance.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        // Runs after the reset, so the plug-in's folders are built again for this test's storage.
        TNTPluginUtils.recreateDirectoryStructure();
    }

    public static PluginHost start() {
        MapActivity activity = Robolectric.buildActivity(MapActivity.class).setup().get();
        return startIn(activity);
    }

    public static PluginHost startIn(MapActivity activity) {
        newProcess();
        // The plug-in context is the activity's application context, so the plug-in's resources
        // resolve from the test application.
        final Context pluginContext = activity.getApplicationContext();
        IServiceController controller = new IServiceController() {
            @Override
            public <T> T getService(Class<T> serviceClass) {
                // Whatever class is asked for, returns a PluginContextProvider lambda cast to that
                // class. A request for a type the lambda does not implement throws
                // ClassCastException.
                return serviceClass.cast((PluginContextProvider) () -> pluginContext);
            }
        };
        TNTPluginLifecycle lifecycle = new TNTPluginLifecycle(controller);
        // idle after onStart, so work posted during start has run before the host is returned.
        lifecycle.onStart();
        idle();
        return new PluginHost(activity, pluginContext, lifecycle);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, while background work goes on. */
    public static void waitFor(String what, BooleanSupplier condition) {
        // Deadline of 20 s. Each pass runs the main looper first, so posted UI updates are visible
        // to the condition, then sleeps 20 ms. If the deadline passes, fail() ends the test with a
        // message naming what was awaited.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /**
     * Returns null unless the most recent dialog is an AlertDialog that is still showing.
     */
    public static AlertDialog latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof AlertDialog && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    /** Waits for a showing dialog with this title. */
    public static AlertDialog dialog(String title) {
        // A one-element array lets the lambda hand back its match. When several showing dialogs
        // share the title, the last one in getShownDialogs is kept.
        final AlertDialog[] found = new AlertDialog[1];
        waitFor("dialog " + title, () -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && d instanceof AlertDialog
                        && title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
                    found[0] = (AlertDialog) d;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * Clicks, then idles so the button's handler and anything it posts run before returning.
     */
    public static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    /** All texts shown under a view, in order (an image button by its description). */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A hidden view returns before recursion, so its whole subtree is skipped. A TextView with
        // text adds its text, and otherwise the content description is used. Children are visited
        // in index order.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        } else if (view.getContentDescription() != null) {
            out.add(view.getContentDescription().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
