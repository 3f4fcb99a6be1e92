/*
 * Runs the board's scripts over SSH for the configuration screens. Each public call queues a task
 * on one single-thread executor, so the tasks run one at a time in the order they were queued, and
 * their callbacks run on that worker thread. The connection check records the board address that
 * the later address-less calls read at the moment they are made. The parser and the config checker
 * share one TNTConfs, which the full settings check hands to the listener when it ends.
 */
package com.galdetix.android.tntplugin.utils.ssh;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.galdetix.android.tntplugin.objects.ITCPListCallback;
import com.galdetix.android.tntplugin.objects.TNTConfs;
import com.galdetix.android.tntplugin.objects.TNTPluginConstants;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ch.ethz.ssh2.Connection;
import ch.ethz.ssh2.Session;
import ch.ethz.ssh2.StreamGobbler;

/**
 * Talks to the TNT board over SSH. Calls come from the UI thread; the network work runs on one
 * background worker, in call order, and results go to the listeners.
 */
public class SSHUtils {

    private static final String TAG = "SSHUtils";
    private static final String USER = TNTPluginConstants.TNT_USERNAME;
    private static final String PASSWORD = TNTPluginConstants.TNT_PASSWORD;
    private static final int PORT = Integer.parseInt(TNTPluginConstants.TNT_SFTP_PORT);

    /**
     * With one worker, a slow check delays every call queued after it, including reboot and
     * factory defaults.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final ISSHListener listener;
    private final SharedPreferences sharedPreferences;
    /**
     * Created once per SSHUtils and reused by every settings check instead of being rebuilt.
     */
    private final TNTConfs currentTNTConfs = new TNTConfs();
    private final SSHResponseParser responseParser;
    /** The board of the last connection check, used by the calls that take no address. */
    private String boardIpAddress;
    private boolean needToRestartDHCP = false;

    public SSHUtils(ISSHListener listener, SharedPreferences sharedPreferences) {
        this.listener = listener;
        this.sharedPreferences = sharedPreferences;
        this.responseParser = new SSHResponseParser(sharedPreferences, currentTNTConfs);
    }

    /**
     * Every line read to the end, each followed by "\n"; "" when there is none.
     */
    public static String getOutPut(BufferedReader out) throws IOException {
        // readLine drops each line's terminator, so a stream "a\r\nb" comes back as "a\nb\n". The
        // loop ends only at end of stream.
        StringBuilder output = new StringBuilder();
        String line;
        while ((line = out.readLine()) != null) {
            output.append(line).append("\n");
        }
        return output.toString();
    }

    private static Connection connect(String ip) throws IOException {
        Connection conn = new Connection(ip, PORT);
        try {
            conn.connect();
            // authenticateWithPassword signals a rejected login by returning false, so the code
            // turns that into an IOException to use the same failure path.
            if (!conn.authenticateWithPassword(USER, PASSWORD)) {
                throw new IOException("Authentication failed");
            }
        } catch (IOException e) {
            // Closing before rethrowing keeps a connection that failed to connect or to
            // authenticate from staying open. Callers get either an authenticated connection or an
            // exception.
            conn.close();
            throw e;
        }
        return conn;
    }

    /** Runs one command in its own session and returns its output. */
    private static String runCommand(String ip, String command) throws IOException {
        Connection conn = connect(ip);
        try {
            Session session = conn.openSession();
            // Only stdout is read; the result is whatever the command prints there until that
            // stream ends.
            BufferedReader out = new BufferedReader(new InputStreamReader(new StreamGobbler(session.getStdout())));
            Log.d(TAG, "Sending command: " + command);
            session.execCommand(command);
            String output = getOutPut(out);
            session.close();
            return output;
        } finally {
            // The connection is closed in finally, so it is released even when opening the session
            // or reading the output throws.
            conn.close();
        }
    }

    public void sendCheckForTNTConnectionCommand(final String ip) {
        // The address is set on the calling thread before the task is queued, so calls made
        // afterwards use it even if the check has not run yet or later fails.
        boardIpAddress = ip;
        worker.execute(new Runnable() {
            @Override
            public void run() {
                listener.onCheckConnectionStarted();
                try {
                    String response = runCommand(ip, "/etc/tnt/checkConnection.sh");
                    listener.onCheckConnectionFinished(responseParser.parseCheckConnectionResponse(response));
                } catch (IOException e) {
                    Log.e(TAG, "Connection check failed: " + e);
                    listener.onConnectionIssue();
                    // Both paths end with onCheckConnectionFinished; on failure it gets the text
                    // "Not Connected" in place of a parsed result.
                    listener.onCheckConnectionFinished("Not Connected");
                }
            }
        });
    }

    /**
     * The checks run on one connection in the order each needs, then the three panels' values
     * are read.
     */
    public void sendCheckCurrentTNTConfs() {
        // The address is copied when the call is made, so a later connection check does not change
        // where this queued task goes.
        final String ip = boardIpAddress;
        worker.execute(new Runnable() {
            @Override
            public void run() {
                listener.onCheckCurrentTNTConfsStarted();
                SSHConfigChecker checker = new SSHConfigChecker(sharedPreferences, currentTNTConfs, responseParser, listener);
                Connection conn = null;
                try {
                    conn = connect(ip);
                    // The four checks share one connection. The first exception of any kind, not
                    // only an IOException, skips the checks after it.
                    checker.checkAuthDHCP(conn);
                    checker.checkNetmask(conn);
                    checker.checkIpAddress(conn);
                    checker.checkLTEMode(conn);
                } catch (Exception e) {
                    Log.e(TAG, "Checking the board's settings failed: " + e);
                    listener.onConnectionIssue();
                } finally {
                    if (conn != null) conn.close();
                }
                // The three panel reads run even when the checks failed, each through its own
                // RunGetValuesTask. After them, onCheckCurrentTNTConfsFinished gets the shared
                // TNTConfs.
                for (String option : new String[]{"tntConfigs", "saNetwork", "network"}) {
                    new RunGetValuesTask().runGetValues(ip, USER, PASSWORD, listener, option, null);
                }
                listener.onCheckCurrentTNTConfsFinished(currentTNTConfs);
            }
        });
    }

    public void commitValues(final String option, final String[] values, final String vlanEnable) {
        // As in the settings check, the address is copied at call time, and the commit waits
        // behind any task already queued.
        final String ip = boardIpAddress;
        worker.execute(new Runnable() {
            @Override
            public void run() {
                new RunCommitValuesTask().runCommitValues(ip, USER, PASSWORD, listener, option, values, vlanEnable);
            }
        });
    }

    public void sendGetSAInfoCommand(final ISSHListener saListener, final String option, final String ip) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The connection is opened and closed only to test that the board can be
                    // reached. If it can't, the SA listener gets onConnectionIssue and no values
                    // are read.
                    connect(ip).close();
                } catch (IOException e) {
                    Log.e(TAG, "Board not reachable: " + e);
                    saListener.onConnectionIssue();
                    return;
                }
                new RunGetValuesTask().runGetValues(ip, USER, PASSWORD, saListener, option, null);
            }
        });
    }

    public void sendCommitSAInfoCommand(final String ip, final ISSHListener saListener, final String option,
                                        final String[] values) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                new RunCommitValuesTask().runCommitValues(ip, USER, PASSWORD, saListener, option, values, null);
            }
        });
    }

    /**
     * The board answers "Radio Status: <state>,MGRS: <mgrs>,<lat>,<lon>" for the radio at radioIp.
     */
    public void sendCheckRadioCommand(SharedPreferences prefs, final ISSHListener radioListener,
                                      final String radioIp, final String radioType) {
        // The address comes from the "tnt_ip_address" preference at call time, not from
        // boardIpAddress; a missing key yields "".
        final String ip = prefs.getString("tnt_ip_address", "");
        worker.execute(new Runnable() {
            @Override
            public void run() {
                radioListener.onCheckConnectionStarted();
                try {
                    String response = runCommand(ip, "/etc/tnt/checkRadio.sh " + RunCommitValuesTask.shellQuote(radioIp) + " " + RunCommitValuesTask.shellQuote(radioType));
                    // Every newline in the output is removed, so a reply of several lines reaches
                    // the listener as one string.
                    radioListener.onCheckConnectionFinished(response.replace("\n", ""));
                } catch (IOException e) {
                    Log.e(TAG, "Radio check failed: " + e);
                    radioListener.onConnectionIssue();
                }
            }
        });
    }

    public void getTCPIpAddresses(final ITCPListCallback callback, final String ip) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // On failure the code only writes a log line and never calls the callback, so
                    // the caller gets no list.
                    callback.onTCPAddressesFound(responseParser.parseTCPIpAddresses(runCommand(ip, "/etc/tnt/getTcpAddresses.sh")));
                } catch (IOException e) {
                    Log.e(TAG, "Reading the TCP addresses failed: " + e);
                }
            }
        });
    }

    public void setTCPIpAddresses(ArrayList<String> tcpAddresses, final String ip) {
        final ArrayList<String> quoted = new ArrayList<>();
        for (String address : tcpAddresses) {
            quoted.add(RunCommitValuesTask.shellQuote(address));
        }
        runOnBoard(ip, "/etc/tnt/setTcpAddresses.sh " + TextUtils.join(" ", quoted));
    }

    public void sendRebootCommand() {
        // The address is read when this is called, so it is whatever the last connection check
        // recorded.
        runOnBoard(boardIpAddress, "sudo /etc/tnt/reboot.sh");
    }

    public void sendFactoryDefaults() throws IOException {
        runOnBoard(boardIpAddress, "sudo /etc/tnt/factoryDefaults.sh");
    }

    /**
     * Fire and forget: the output is thrown away, and an IOException is only logged on the worker,
     * so neither the caller nor any listener hears of a failure.
     */
    private void runOnBoard(final String ip, final String command) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    runCommand(ip, command);
                } catch (IOException e) {
                    Log.e(TAG, "Command failed: " + command + ": " + e);
                }
            }
        });
    }

    public void setNeedToRestartDHCP(boolean needToRestartDHCP) {
        this.needToRestartDHCP = needToRestartDHCP;
    }
}
