/*
 * Builds a call to the remote /etc/tnt/updateConfigs.sh script from an option name, an optional
 * VLAN argument and a list of values, runs it over a password-authenticated SSH connection, and
 * reports the outcome through the ISSHListener. The listener first gets onCommitValuesStarted,
 * then either onParseStringArray or onScriptFail with "Failed to Commit". Any reply other than
 * "done" causes exactly one resend on the same connection before failure is reported. The finally
 * block closes the connection and reader on every path.
 */
package com.galdetix.android.tntplugin.utils.ssh;

import android.text.TextUtils;
import android.util.Log;

import ch.ethz.ssh2.Connection;
import ch.ethz.ssh2.Session;
import ch.ethz.ssh2.StreamGobbler;

import com.galdetix.android.tntplugin.objects.TNTPluginConstants;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class RunCommitValuesTask {

    private static final String TAG = "RunCommitValuesTask";

    /**
     * Wraps the argument in single quotes and turns each embedded quote into '\'' (close, escaped
     * quote, reopen), so the shell passes it as one literal word; for example it's becomes
     * 'it'\''s'. A null argument becomes 'null' through String.valueOf.
     */
    static String shellQuote(String arg) {
        return "'" + String.valueOf(arg).replace("'", "'\\''") + "'";
    }

    public void runCommitValues(String ip, String user, String password, ISSHListener listener, String option, String[] values, String vlanEnable) {

        listener.onCommitValuesStarted(option);

        String[] quotedValues = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            quotedValues[i] = shellQuote(values[i]);
        }

        // With option wifi and values a and b this yields /etc/tnt/updateConfigs.sh 'wifi' 'a'
        // 'b'; an empty values array leaves only a trailing space after the option.
        String command = "/etc/tnt/updateConfigs.sh " + shellQuote(option) + ' ' + TextUtils.join(" ", quotedValues);

        if (vlanEnable != null) {
            // A non-null vlanEnable goes between the option and the values, for example 'wifi' '1'
            // 'a' 'b'.
            command = "/etc/tnt/updateConfigs.sh " + shellQuote(option) + ' ' + shellQuote(vlanEnable) + ' ' + TextUtils.join(" ", quotedValues);
        }

        Connection conn = null;
        BufferedReader out = null;
        try {
            Log.d(TAG, "starting connection with: " + ip);
            // An unparsable port constant, like a failed connect or login, falls through to the
            // outer catch and is reported as a commit failure.
            conn = new Connection(ip, Integer.parseInt(TNTPluginConstants.TNT_SFTP_PORT));
            Log.d(TAG, "Connection object created");
            conn.connect();
            conn.authenticateWithPassword(user, password);

            try{
                Session session = conn.openSession();

                InputStream stdout = new StreamGobbler(session.getStdout());

                out = new BufferedReader(new InputStreamReader(stdout));

                Log.d(TAG, "Sending command: " + command);
                session.execCommand(command);

                // Newlines are stripped so that a reply of done followed by a line break still
                // passes the equality check below.
                String response = SSHUtils.getOutPut(out).replace("\n","");

                Log.d(TAG, "update configs script returned status: " + response);

                session.close();

                if (!response.equals("done")) {
                    // the script did not report "done", so the command is sent once more
                    try{
                        session = conn.openSession();

                        stdout = new StreamGobbler(session.getStdout());

                        out = new BufferedReader(new InputStreamReader(stdout));

                        Log.d(TAG, "Resending command: " + command);
                        session.execCommand(command);

                        String retryResponse = SSHUtils.getOutPut(out).replace("\n","");

                        Log.d(TAG, "update configs script returned status: " + retryResponse);

                        session.close();
                        if (!retryResponse.equals("done")) {
                            listener.onScriptFail(option, "Failed to Commit");
                            return;
                        }
                    } catch (IOException e){
                        Log.e(TAG, "Error recommit configs: " + e);
                        listener.onScriptFail(option, "Failed to Commit");
                        return;
                    }
                }

                // Only a "done" reply gets here. It hands back the values that were sent, not
                // values read back from the device.
                listener.onParseStringArray(option, values);
            } catch (IOException e){
                Log.e(TAG, "Error commit configs: " + e);
                listener.onScriptFail(option, "Failed to Commit");
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception making connection: " + e);
            listener.onScriptFail(option, "Failed to Commit");
        } finally{
            if(conn != null)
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
