/*
 * Drives the TNT preference screen. tap() fetches the fragment registered as "TNTPreferences" and
 * shows it in the host activity the first time. It then calls the click listener of the top-level
 * entry whose title matches, and dialog() and press() act on whatever that opens. The first test
 * opens both guides and the About text. The second recreates the activity and uses the screen the
 * framework rebuilt.
 */
package com.galdetix.android.tntplugin;

import static com.galdetix.android.tntplugin.PluginHost.dialog;
import static com.galdetix.android.tntplugin.PluginHost.idle;
import static com.galdetix.android.tntplugin.PluginHost.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.widget.TextView;

import com.galdetix.android.maps.MapActivity;
import com.galdetix.android.tntplugin.plugin.R;
import com.galdetix.app.preferences.ToolsPreferenceFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    /** The host opens the registered tool preference's screen; a tap on an entry runs its listener. */
    static void tap(PluginHost host, String title) {
        PreferenceFragment fragment = ToolsPreferenceFragment.getPreference("TNTPreferences").getFragment();
        // Shows the fragment only when it is not yet added, so repeated taps reuse one screen
        // instead of adding it again.
        if (!fragment.isAdded()) {
            host.activity.showPreferenceFragment(fragment);
            idle();
        }
        tap(fragment, title);
    }

    private static void tap(PreferenceFragment fragment, String title) {
        PreferenceScreen screen = fragment.getPreferenceScreen();
        // Only the screen's direct entries are scanned, and the first entry whose title matches is
        // used.
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            Preference preference = screen.getPreference(i);
            if (title.equals(String.valueOf(preference.getTitle()))) {
                // The listener is called directly rather than through a view click; an entry
                // without a listener would throw NullPointerException.
                preference.getOnPreferenceClickListener().onPreferenceClick(preference);
                idle();
                return;
            }
        }
        // Fails with the missing title, so a renamed entry shows up clearly.
        throw new AssertionError("no preference " + title);
    }

    private static String pdfShown(AlertDialog guide) {
        // The pdfView holds text made of the file name and page count, for example
        // "TNT_ATAK_Plugin_UserGuide_06AUG2024.pdf (1 page)".
        return ((TextView) guide.findViewById(R.id.pdfView)).getText().toString();
    }

    @Test
    public void guidesShowTheirPdfsAndAboutClosesWithClose() {
        PluginHost host = PluginHost.start();
        tap(host, "User Guide");
        AlertDialog user = dialog("User Guide");
        assertEquals("TNT_ATAK_Plugin_UserGuide_06AUG2024.pdf (1 page)", pdfShown(user));
        press(user, DialogInterface.BUTTON_POSITIVE);

        tap(host, "Setup Guide");
        AlertDialog setup = dialog("Setup Guide");
        assertEquals("TNT_SystemSetupGuide_06AUG2024.pdf (1 page)", pdfShown(setup));
        press(setup, DialogInterface.BUTTON_POSITIVE);

        tap(host, "About TNT");
        AlertDialog about = dialog("About");
        // shadowOf gives the message the dialog was built with.
        assertTrue(shadowOf(about).getMessage().toString().contains("manage files on their"));
        press(about, DialogInterface.BUTTON_POSITIVE);
        // The positive button of About dismisses the dialog.
        assertFalse(about.isShowing());
        host.lifecycle.onStop();
    }

    @Test
    public void screenTheSystemRebuildsAfterARotationStillOpensTheBoardConfiguration() {
        // The controller is kept because recreate() is called on it later.
        ActivityController<MapActivity> controller = Robolectric.buildActivity(MapActivity.class).setup();
        PluginHost host = PluginHost.startIn(controller.get());
        tap(host, "About TNT");
        press(dialog("About"), DialogInterface.BUTTON_POSITIVE);

        // The system builds the shown screen again through its no-argument constructor.
        controller.recreate();
        idle();
        // After recreate(), the shown screen is found in android.R.id.content of the new
        // activity's framework fragment manager.
        PreferenceFragment rebuilt = (PreferenceFragment) controller.get().getFragmentManager().findFragmentById(android.R.id.content);
        // The rebuilt screen is a new instance and not the registered fragment. That is why the
        // private tap overload is used on it directly.
        assertNotSame(ToolsPreferenceFragment.getPreference("TNTPreferences").getFragment(), rebuilt);
        tap(rebuilt, "Configure TNT Board");
        assertTrue(dialog("Configure TNT Board").isShowing());
        host.lifecycle.onStop();
    }
}
