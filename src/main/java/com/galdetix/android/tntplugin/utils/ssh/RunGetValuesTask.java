/*
 * Runs the remote /etc/tnt/getConfigs.sh script for one option, with an optional VLAN argument,
 * over a password-authenticated SSH connection. It hands the first line of the script's output to
 * the listener as a space-split array. The listener gets onCommitValuesStarted first, then either
 * onParseStringArray or onScriptFail with "Failed to Get Values". The finally block closes the
 * connection and reader.
 */
package com.galdetix.android.tntplugin.utils.ssh;

import android.util.Log;

import ch.ethz.ssh2.Connection;
import ch.ethz.ssh2.Session;
import ch.ethz.ssh2.StreamGobbler;

import com.galdetix.android.tntplugin.objects.TNTPluginConstants;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;

/**
 * Executes "/etc/tnt/getConfigs.sh {param}" over SSH
 */
public class RunGetValuesTask {

    private static final String TAG = "RunGetValuesTask";

    /**
     * Same single-quote wrapping as in the commit task: embedded quotes become '\'' so that each
     * argument reaches the script as one word, even if it contains spaces or shell characters.
     */
    private static String shellQuote(String arg) {
        return "'" + String.valueOf(arg).replace("'", "'\\''") + "'";
    }

    public void runGetValues(String ip, String user, String password, ISSHListener listener, String option, String vlanEnable){

        listener.onCommitValuesStarted(option);

        String command = "/etc/tnt/getConfigs.sh " + shellQuote(option);

        if (vlanEnable != null)
            command += " " + shellQuote(vlanEnable);

        Connection conn = null;
        BufferedReader out = null;
        try {
            Log.d(TAG, "starting connection with: " + ip);
            conn = new Connection(ip, Integer.parseInt(TNTPluginConstants.TNT_SFTP_PORT));
            Log.d(TAG, "Connection object created");
            conn.connect();
            conn.authenticateWithPassword(user, password);

            try {
                Session session = conn.openSession();
                InputStream stdout = new StreamGobbler(session.getStdout());
                out = new BufferedReader(new InputStreamReader(stdout));

                Log.d(TAG, "Sending command: " + command);
                session.execCommand(command);

                // Only the first output line is read. If the script prints nothing, readLine
                // returns null and split throws a NullPointerException, which the outer catch
                // reports as a failure.
                String rawResponse = out.readLine();
                // Splitting on a single space means a reply of "10 20  30" gives four entries, one
                // of them empty.
                String[] values = rawResponse.split(" ");

                Log.d(TAG, "get configs script returned status: " + Arrays.toString(values));

                session.close();

                listener.onParseStringArray(option, values);
            } catch (IOException e) {
                //couldn't connect
                Log.e(TAG, "Error get configs: " + e);
                listener.onScriptFail(option, "Failed to Get Values");
            }
        } catch (Exception e){
            Log.e(TAG, "Exception making connection: " + e);
            listener.onScriptFail(option, "Failed to Get Values");
        } finally{
            if (conn != null)
                conn.close();
            if(out != null) {
                try {
                    out.close();
                } catch (IOException e2) {
                    Log.e(TAG, "Exception while trying to close the connection");
                }
            }
        }
    }
}
