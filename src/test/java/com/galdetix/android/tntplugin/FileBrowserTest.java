package com.galdetix.android.tntplugin;

import static com.galdetix.android.tntplugin.PluginHost.dialog;
import static com.galdetix.android.tntplugin.PluginHost.idle;
import static com.galdetix.android.tntplugin.PluginHost.press;
import static com.galdetix.android.tntplugin.PluginHost.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galdetix.android.tntplugin.adapters.RemoteFilesAdapter;
import com.galdetix.android.tntplugin.managers.FTPManager;
import com.galdetix.android.tntplugin.objects.RemoteFTPFile;
import com.galdetix.android.tntplugin.plugin.R;
import com.galdetix.android.tntplugin.ui.IOnRemoteFileBrowserAction;
import com.galdetix.android.tntplugin.utils.TNTPluginUtils;
import com.jcraft.jsch.ChannelSftp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FileBrowserTest extends BoardTestBase {

    /**
     * Tree under ftpRoot: a folder maps with a nested sub, two top-level files, and a dot file the
     * listing must hide. The root listing is therefore maps, notes.txt and report.txt.
     */
    private void boardFiles() throws Exception {
        Files.createDirectories(ftpRoot.resolve("maps/sub"));
        Files.writeString(ftpRoot.resolve("maps/a.txt"), "alpha");
        Files.writeString(ftpRoot.resolve("maps/sub/b.txt"), "bravo");
        Files.writeString(ftpRoot.resolve("report.txt"), "report body");
        Files.writeString(ftpRoot.resolve("notes.txt"), "notes");
        Files.writeString(ftpRoot.resolve(".hidden"), "x");
    }

    private View view(int id) {
        return host.activity.findViewById(id);
    }

    private String browsing() {
        return ((TextView) view(R.id.currentBrowsingDirectory)).getText().toString();
    }

    private int statusColor() {
        return ((ColorDrawable) view(R.id.connectionStatus).getBackground()).getColor();
    }

    private ListAdapter listing() {
        return ((ListView) view(R.id.ftpFiles)).getAdapter();
    }

    /** Opens the pane for the board and waits for the first listing. */
    private void browse() throws Exception {
        boardFiles();
        openPaneFor("127.0.0.1");
        // Done once an adapter exists and the upload button is enabled again.
        waitFor("listing", () -> listing() != null && view(R.id.uploadButton).isEnabled());
    }

    /**
     * Compares the whole path text, so "5rftp/FTP/maps" does not satisfy a wait for "5rftp/FTP".
     */
    private void waitForListing(String path) {
        waitFor("listing of " + path, () -> path.equals(browsing()) && view(R.id.uploadButton).isEnabled());
    }

    private String[] names() {
        String[] names = new String[listing().getCount()];
        for (int i = 0; i < names.length; i++) names[i] = ((RemoteFTPFile) listing().getItem(i)).getFilename();
        return names;
    }

    /**
     * Builds a new view for the matching item rather than reading an on-screen child. Throws when
     * no file has that name.
     */
    private View row(String name) {
        ListView list = (ListView) view(R.id.ftpFiles);
        for (int i = 0; i < listing().getCount(); i++) {
            if (((RemoteFTPFile) listing().getItem(i)).getFilename().equals(name)) return listing().getView(i, null, list);
        }
        throw new AssertionError("no row " + name);
    }

    /**
     * Ticks each named row's checkbox, then idles so work posted by the change runs.
     */
    private void check(String... names) {
        for (String name : names) ((CheckBox) row(name).findViewById(R.id.file_checkbox)).setChecked(true);
        idle();
    }

    private void click(int id) {
        view(id).performClick();
        idle();
    }

    private static void type(AlertDialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    @Test
    public void closeButtonAndBackAskThenCloseThePaneAndTheSftpSession() throws Exception {
        browse();
        // The first close is declined, so the fragment stays. Back then raises the same dialog,
        // and accepting it removes the fragment and disconnects FTPManager's private channelSftp.
        click(R.id.close);
        press(dialog("Close"), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(host.activity.getSupportFragmentManager().findFragmentById(host.activity.getDropDownContainerId()) != null);

        host.activity.onBackPressed();
        idle();
        press(dialog("Close"), DialogInterface.BUTTON_POSITIVE);
        idle();
        assertNull(host.activity.getSupportFragmentManager().findFragmentById(host.activity.getDropDownContainerId()));
        Field channel = FTPManager.class.getDeclaredField("channelSftp");
        channel.setAccessible(true);
        assertFalse(((ChannelSftp) channel.get(FTPManager.getInstance())).isConnected());
    }

    @Test
    public void browsingListsFoldersFirstHidesDotFilesAndNeverGoesAboveTheRoot() throws Exception {
        browse();
        // Green (0xFF00FF00) while connected. After closeConnection at the end, the status must
        // turn red (0xFFFF0000).
        assertEquals(0xFF00FF00, statusColor());
        assertEquals("5rftp/FTP", browsing());
        // The sorted copy makes this check independent of order, while names()[0] separately
        // checks that the folder is listed first. .hidden never appears.
        assertArrayEquals(new String[]{"maps", "notes.txt", "report.txt"}, sortedTail(names()));
        assertEquals("maps", names()[0]);

        row("maps").findViewById(R.id.hitbox).performClick();
        waitForListing("5rftp/FTP/maps");
        assertEquals("sub", names()[0]);

        // The first up returns to the root. A second up at the root still produces a new adapter,
        // but the path stays "5rftp/FTP".
        click(R.id.upDirectoryBtn);
        waitForListing("5rftp/FTP");
        ListAdapter atRoot = listing();
        click(R.id.upDirectoryBtn);
        waitFor("a new listing at the root", () -> listing() != atRoot && view(R.id.uploadButton).isEnabled());
        assertEquals("5rftp/FTP", browsing());
        assertEquals("maps", names()[0]);

        FTPManager.getInstance().closeConnection();
        idle();
        assertEquals(0xFFFF0000, statusColor());
    }

    /**
     * Returns a sorted copy, leaving the input array in listing order.
     */
    private static String[] sortedTail(String[] names) {
        String[] copy = names.clone();
        Arrays.sort(copy);
        return copy;
    }

    @Test
    public void downloadsCheckedFileAndFolderIntoDownloads() throws Exception {
        browse();
        // With nothing checked, download only shows a toast.
        click(R.id.downloadButton);
        assertEquals("Please Select Files To Download", ShadowToast.getTextOfLatestToast());

        // A checked folder is fetched whole. Paths are kept relative to the browsed folder under
        // getDownloadDir, for example maps/sub/b.txt, with no 5rftp prefix.
        check("maps", "report.txt");
        click(R.id.downloadButton);
        press(dialog("Download These Files?"), DialogInterface.BUTTON_POSITIVE);
        File downloads = TNTPluginUtils.getDownloadDir();
        waitFor("download", () -> new File(downloads, "maps/sub/b.txt").isFile() && new File(downloads, "report.txt").isFile()
                && view(R.id.uploadButton).isEnabled());
        assertEquals("alpha", Files.readString(new File(downloads, "maps/a.txt").toPath()));
        assertEquals("report body", Files.readString(new File(downloads, "report.txt").toPath()));
        assertFalse(new File(downloads, "5rftp").exists());
    }

    /** The row that the local browser's list has laid out for this file, as it is on screen. */
    private static View shownRow(ListView list, String name) {
        for (int j = 0; j < list.getChildCount(); j++) {
            if (((File) list.getItemAtPosition(list.getFirstVisiblePosition() + j)).getName().equals(name)) return list.getChildAt(j);
        }
        throw new AssertionError("no row shown for " + name);
    }

    @Test
    public void uploadsLocalFileAndFolderChosenInTheLocalBrowser() throws Exception {
        // Local tree in external storage: outbox/d.txt and outbox/survey/c.txt, with an empty
        // inbox beside outbox.
        File local = new File(Environment.getExternalStorageDirectory(), "outbox");
        File folder = new File(local, "survey");
        folder.mkdirs();
        Files.writeString(new File(folder, "c.txt").toPath(), "charlie");
        Files.writeString(new File(local, "d.txt").toPath(), "delta");
        new File(Environment.getExternalStorageDirectory(), "inbox").mkdirs();
        browse();
        // Uploads go to the remote folder being browsed, so the test enters maps first. The files
        // then land at maps/d.txt and maps/survey/c.txt.
        row("maps").findViewById(R.id.hitbox).performClick();
        waitForListing("5rftp/FTP/maps");

        click(R.id.uploadButton);
        AlertDialog browser = dialog("File Browser");
        ListView files = browser.findViewById(R.id.files);
        TextView path = browser.findViewById(R.id.file_path);
        // Waits until the local browser shows at least one row and its search field is enabled.
        waitFor("local listing", () -> files.getChildCount() >= 1 && browser.findViewById(R.id.file_search).isEnabled());
        shownRow(files, "outbox").findViewById(R.id.hitbox).performClick();
        // A frame drawn while the folder loads lays out the rows the list was told of.
        Thread.sleep(300);
        // Calling layout with bounds one pixel larger makes the list lay out its children again,
        // so rows of the loaded folder become children that shownRow can find.
        files.layout(0, 0, files.getWidth() + 1, files.getHeight() + 1);
        // outbox holds d.txt and survey, hence exactly two children.
        waitFor("outbox listing", () -> local.getAbsolutePath().equals(path.getText().toString()) && files.getChildCount() == 2);
        // Tapping a plain file does not open it as a folder, and every row keeps its tick.
        shownRow(files, "d.txt").findViewById(R.id.hitbox).performClick();
        Thread.sleep(200);
        idle();
        assertEquals(local.getAbsolutePath(), path.getText().toString());
        for (String name : new String[]{"d.txt", "survey"}) {
            ((CheckBox) shownRow(files, name).findViewById(R.id.file_checkbox)).setChecked(true);
        }
        // Accepting the browser asks for upload confirmation. Once confirmed, the browser must be
        // closed.
        press(browser, DialogInterface.BUTTON_POSITIVE);
        press(dialog("Upload These Files?"), DialogInterface.BUTTON_POSITIVE);
        // Waits for both files on disk and for the refreshed remote listing to show d.txt.
        waitFor("upload", () -> Files.isRegularFile(ftpRoot.resolve("maps/survey/c.txt")) && Files.isRegularFile(ftpRoot.resolve("maps/d.txt"))
                && Arrays.asList(names()).contains("d.txt"));
        assertEquals("charlie", Files.readString(ftpRoot.resolve("maps/survey/c.txt")));
        assertFalse(browser.isShowing());
    }

    @Test
    public void newFolderIsCreatedAndEmptyOrExistingNamesAreRefused() throws Exception {
        browse();
        // New folder is reached through the more menu. An empty name and the existing "maps" are
        // refused with toasts before "photos" is accepted.
        click(R.id.moreButton);
        click(R.id.newDirectory);
        AlertDialog ask = dialog("New Folder Name?");
        press(ask, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Enter the name of the new folder", ShadowToast.getTextOfLatestToast());
        type(ask, R.id.directoryNameET, "maps");
        press(ask, DialogInterface.BUTTON_POSITIVE);
        assertEquals("There is already a folder with that name", ShadowToast.getTextOfLatestToast());
        type(ask, R.id.directoryNameET, "photos");
        press(ask, DialogInterface.BUTTON_POSITIVE);
        waitFor("new folder", () -> Arrays.asList(names()).contains("photos"));
        assertTrue(Files.isDirectory(ftpRoot.resolve("photos")));
    }

    @Test
    public void deleteRemovesCheckedFileAndNonEmptyFolder() throws Exception {
        browse();
        // maps is not empty, yet it goes along with notes.txt. The listing must then be exactly
        // report.txt, since .hidden stays hidden.
        check("maps", "notes.txt");
        click(R.id.moreButton);
        click(R.id.delete);
        press(dialog("Delete These Files?"), DialogInterface.BUTTON_POSITIVE);
        waitFor("delete", () -> Arrays.equals(new String[]{"report.txt"}, names()));
        assertFalse(Files.exists(ftpRoot.resolve("maps")));
        assertFalse(Files.exists(ftpRoot.resolve("notes.txt")));
    }

    @Test
    public void renameKeepsTheExtensionAndRefusesEmptyExistingAndSeveralFiles() throws Exception {
        browse();
        // With two files checked, rename is refused. Unchecking notes.txt leaves one.
        check("report.txt", "notes.txt");
        click(R.id.moreButton);
        click(R.id.rename);
        assertEquals("Can Only Rename One File At A Time", ShadowToast.getTextOfLatestToast());

        ((CheckBox) row("notes.txt").findViewById(R.id.file_checkbox)).setChecked(false);
        idle();
        click(R.id.rename);
        press(dialog("Rename This File?"), DialogInterface.BUTTON_POSITIVE);
        AlertDialog ask = dialog("New File Name?");
        press(ask, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Enter the new name", ShadowToast.getTextOfLatestToast());
        // The extension is kept, so "notes" becomes notes.txt and collides. "final" then becomes
        // final.txt with report.txt's content.
        type(ask, R.id.newNameET, "notes");
        press(ask, DialogInterface.BUTTON_POSITIVE);
        assertEquals("There is already a folder or file with that name", ShadowToast.getTextOfLatestToast());
        type(ask, R.id.newNameET, "final");
        press(ask, DialogInterface.BUTTON_POSITIVE);
        waitFor("rename", () -> Arrays.asList(names()).contains("final.txt"));
        assertEquals("report body", Files.readString(ftpRoot.resolve("final.txt")));
        assertFalse(Files.exists(ftpRoot.resolve("report.txt")));
    }

    @Test
    public void moveTakesCheckedFilesIntoTheFolderChosenWithHere() throws Exception {
        browse();
        // In the move picker, folders come first, so row 0 at the root is maps. Tapping its hitbox
        // enters maps, and the positive button moves the checked files into the folder shown.
        check("report.txt", "notes.txt");
        click(R.id.moreButton);
        click(R.id.move);
        press(dialog("Move These Files?"), DialogInterface.BUTTON_POSITIVE);
        AlertDialog picker = dialog("Where To Move Files");
        ListView folders = picker.findViewById(R.id.files);
        waitFor("folder listing", () -> folders.getAdapter() != null && picker.findViewById(R.id.file_back).isEnabled());
        folders.getAdapter().getView(0, null, folders).findViewById(R.id.hitbox).performClick();
        waitFor("maps listing", () -> "5rftp/FTP/maps".equals(((TextView) picker.findViewById(R.id.file_path)).getText().toString())
                && picker.findViewById(R.id.file_back).isEnabled());
        press(picker, DialogInterface.BUTTON_POSITIVE);
        waitFor("move", () -> Files.exists(ftpRoot.resolve("maps/report.txt")) && Files.exists(ftpRoot.resolve("maps/notes.txt")));
        assertFalse(Files.exists(ftpRoot.resolve("report.txt")));
    }

    @Test
    public void recycledRowKeepsEachFilesOwnCheck() {
        // Two items, only the first selected. The row view built for item 0 is then reused for
        // item 1.
        RemoteFTPFile first = new RemoteFTPFile("5rftp/FTP/a", "a", false, 1);
        RemoteFTPFile second = new RemoteFTPFile("5rftp/FTP/b", "b", false, 1);
        first.setSelected(true);
        IOnRemoteFileBrowserAction noAction = () -> { };
        RemoteFilesAdapter adapter = new RemoteFilesAdapter(android.view.LayoutInflater.from(host.pluginContext), host.pluginContext,
                host.pluginContext.getResources(), host.prefs, new ArrayList<>(Arrays.asList(first, second)), noAction);
        // Rebinding the recycled row to second must not carry first's tick over or clear first.
        // Ticking the row afterwards marks only second, the item now bound.
        View row = adapter.getView(0, null, null);
        adapter.getView(1, row, null);
        assertTrue(first.isSelected());
        assertFalse(second.isSelected());
        ((CheckBox) row.findViewById(R.id.file_checkbox)).setChecked(true);
        assertTrue(second.isSelected());
        assertTrue(first.isSelected());
    }
}
