package com.galdetix.android.tntplugin;

import android.content.Intent;

import com.galdetix.android.ipc.AtakBroadcast;
import com.jcraft.jsch.JSch;

import org.junit.After;
import org.junit.Before;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import tntboard.TntBoardStandIn;

/**
 * Starts the TNT board stand-in and the plug-in. The stand-in cannot hold the real board's
 * private host key that FTPManager pins, so JSch's host key check is turned off here, in the
 * tests' own code.
 */
public abstract class BoardTestBase {

    protected TntBoardStandIn board;
    protected Path ftpRoot;
    protected PluginHost host;

    @Before
    public void startBoardAndPlugin() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        JSch.setConfig("StrictHostKeyChecking", "no");
        // createTempDirectory needs its parent to exist, so target is made first; each test then
        // gets a fresh board sandbox under it.
        Files.createDirectories(Paths.get("target"));
        board = TntBoardStandIn.start(Files.createTempDirectory(Paths.get("target").toAbsolutePath(), "board"));
        ftpRoot = board.getSandbox().resolve("5rftp/FTP");
        host = PluginHost.start();
    }

    @After
    public void stopBoardAndPlugin() throws Exception {
        // The plug-in is stopped and its queued main-looper work is run before the board closes,
        // so its teardown still finds the board answering.
        host.lifecycle.onStop();
        PluginHost.idle();
        board.close();
    }

    /** Opens the pane for the board, as a TNT marker's menu does. */
    protected void openPaneFor(String ipAddress) {
        AtakBroadcast.getInstance().sendBroadcast(new Intent(TNTPluginDropDownReceiver.SHOW_PLUGIN)
                .putExtra("ipaddress", ipAddress));
        PluginHost.idle();
    }
}
