/*
 * Drives the TNT setup form against the board at 127.0.0.1. openSetup() opens the pane, waits
 * until the listing enables the config button, presses it, and waits for the form. The tests then
 * place the TNT by a map tap, by typed MGRS, or from a radio, and each commit is checked by
 * polling the board's etc/tnt/state/tntSA file. Board work runs asynchronously, so every step that
 * depends on it uses waitFor rather than a single idle().
 */
package com.galdetix.android.tntplugin;

import static com.galdetix.android.tntplugin.PluginHost.idle;
import static com.galdetix.android.tntplugin.PluginHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.galdetix.android.maps.MapEvent;
import com.galdetix.android.tntplugin.plugin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SetupScreenTest extends BoardTestBase {

    private View view(int id) {
        return host.activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * A missing or unreadable state file reads as "", so a wait that compares against it just
     * keeps polling.
     */
    private String boardSA() {
        try {
            return Files.readString(board.getSandbox().resolve("etc/tnt/state/tntSA")).trim();
        } catch (java.io.IOException e) {
            return "";
        }
    }

    /** Opens the pane for the board, then its setup screen, and waits for the board's SA values. */
    private void openSetup() {
        openPaneFor("127.0.0.1");
        waitFor("listing", () -> view(R.id.configButton) != null && view(R.id.configButton).isEnabled());
        view(R.id.configButton).performClick();
        idle();
        waitFor("setup form", () -> view(R.id.scrollViewContainer) != null
                && view(R.id.scrollViewContainer).getVisibility() == View.VISIBLE);
    }

    private void click(int id) {
        view(id).performClick();
        idle();
    }

    private void waitForPane() {
        // The pane is back once the form's container is gone and the Select TNT button exists
        // again.
        waitFor("pane", () -> view(R.id.scrollViewContainer) == null && view(R.id.selectTNTButton) != null);
    }

    @Test
    public void userModeMapTapPlacesTheTntAndCommitSendsItsPosition() throws Exception {
        openSetup();
        assertTrue(text(R.id.saMGRSValue).startsWith("MGRS: 18S"));
        // User mode is checked by default, and it shows the coordinate inputs.
        assertTrue(((RadioButton) view(R.id.userMode)).isChecked());
        assertEquals(View.VISIBLE, view(R.id.coord_container).getVisibility());

        click(R.id.manually_place_tnt_btn);
        // A map click at screen point (40, 30) places the TNT while manual placement is on.
        host.mapView.getMapEventDispatcher().dispatch(new MapEvent(MapEvent.MAP_CLICK, null, new PointF(40, 30)));
        // Placement is complete once longitude is filled, the MGRS field holds 18 characters and
        // commit is enabled.
        waitFor("placed", () -> text(R.id.lonET).length() > 0 && text(R.id.mgrsET).length() == 18 && view(R.id.commitTNT).isEnabled());
        String lat = text(R.id.latET);
        String lon = text(R.id.lonET);
        // The placed marker is found in the map by the UID stored under "tnt_id".
        assertTrue(host.mapView.getRootGroup().deepFindUID(host.prefs.getString("tnt_id", null)) != null);

        click(R.id.commitTNT);
        // The board stores the committed line as "<lat> <lon> user none 5 0", using the exact
        // strings from the form.
        waitFor("committed", () -> boardSA().equals(lat + " " + lon + " user none 5 0"));
        waitForPane();
        // After commit, the placed marker is removed from the map.
        assertEquals(null, host.mapView.getRootGroup().deepFindUID(host.prefs.getString("tnt_id", null)));
    }

    @Test
    public void typedMgrsFillsLatLonPanMovesTheMapAndAnInvalidLatitudeSendsNothing() throws Exception {
        openSetup();
        ((EditText) view(R.id.mgrsET)).setText("18SUJ2347806483");
        waitFor("lat/lon from MGRS", () -> text(R.id.lonET).length() > 0 && text(R.id.latET).length() > 0);
        // The MGRS "18SUJ2347806483" converts to about 38.8895, -77.0353, checked to within 0.001.
        assertEquals(38.8895, Double.parseDouble(text(R.id.latET)), 0.001);
        assertEquals(-77.0353, Double.parseDouble(text(R.id.lonET)), 0.001);
        click(R.id.pan_btn);
        assertEquals(38.8895, host.mapView.getRenderer3().getCenter().getLatitude(), 0.001);

        // The board's state is saved before the invalid commit, so the test can show that nothing
        // was sent.
        String before = boardSA();
        ((EditText) view(R.id.latET)).setText("95");
        ((EditText) view(R.id.lonET)).setText("10");
        idle();
        click(R.id.commitTNT);
        // Latitude 95 is outside -90..90, so commit stops with a toast.
        assertEquals("Please enter a valid location", ShadowToast.getTextOfLatestToast());
        // Allows 300 ms for any stray send to reach the board before comparing its state.
        Thread.sleep(300);
        assertEquals(before, boardSA());
    }

    @Test
    public void radioModeChecksTheRadioAndCommitsItsPosition() throws Exception {
        openSetup();
        ((RadioButton) view(R.id.twMode)).setChecked(true);
        idle();
        assertEquals(View.VISIBLE, view(R.id.radioContainer).getVisibility());
        ((EditText) view(R.id.radioIPValue)).setText("127.0.0.300");
        click(R.id.checkRadioBtn);
        assertEquals("Enter a valid IP for the Radio", ShadowToast.getTextOfLatestToast());

        ((EditText) view(R.id.radioIPValue)).setText("127.0.0.5");
        click(R.id.checkRadioBtn);
        waitFor("radio fix", () -> text(R.id.saMGRSValue).equals("MGRS: 18SUJ2347806483") && view(R.id.commitTNT).isEnabled());
        assertEquals("Radio Status: ACTIVE", text(R.id.radioInfoValue));
        click(R.id.commitTNT);
        // In radio mode the line carries "tw", the radio's IP, and the radio's position to eight
        // decimal places.
        waitFor("committed", () -> boardSA().equals("38.88950000 -77.03530000 tw 127.0.0.5 5 0"));
        waitForPane();
    }

    @Test
    public void unreachableBoardSaysSoAndGoesBackToThePane() throws Exception {
        openPaneFor("127.0.0.1");
        waitFor("listing", () -> view(R.id.configButton).isEnabled());
        // The board is closed after the listing but before setup is opened, so the setup
        // connection fails.
        board.close();
        click(R.id.configButton);
        waitFor("toast", () -> "Could Not Connect to Board.".equals(ShadowToast.getTextOfLatestToast()));
        waitForPane();
        // After the failure, the pane with its Select TNT button is shown again.
        assertFalse(view(R.id.selectTNTButton) == null);
    }
}
