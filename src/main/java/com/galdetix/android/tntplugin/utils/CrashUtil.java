/*
 * Turns a Throwable into its printed stack trace and writes that text to a new file named by the
 * current local time in the plugin's crash directory. saveCrashReport drives the three steps. A
 * write failure is only printed, so a caller reporting a crash never gets a second exception from
 * it.
 */
package com.galdetix.android.tntplugin.utils;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CrashUtil {

    private static final String TAG = "CrashUtil";

    private CrashUtil() {}

    /**
     * The pattern has no colons or spaces, so the result works as a file name. It only resolves to
     * one second, and FileWriter without append replaces a report already written in that same
     * second.
     */
    private static String getCrashLogTime() {
        SimpleDateFormat dateFormat = new SimpleDateFormat
                ("yyyy-MM-dd_HH-mm-ss", Locale.getDefault());
        return dateFormat.format(new Date());
    }

    public static void saveCrashReport(Throwable e) {
        String filename = getCrashLogTime() + "_crash.txt";
        String crashLog = getStackTrace(e);
        writeToFile(TNTPluginUtils.getCrashDir(), filename, crashLog);
    }

    private static void writeToFile(File crashReportDir, String fileName, String currentCrashLog) {
        try (BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(crashReportDir +
                File.separator + fileName))) {
            bufferedWriter.write(currentCrashLog);
            bufferedWriter.flush();
            bufferedWriter.close();
            Log.d(TAG, "crash report saved in : " + crashReportDir);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String getStackTrace(Throwable e) {
        Writer errors = new StringWriter();
        PrintWriter pw = new PrintWriter(errors);
        // printStackTrace on a PrintWriter writes the causes and suppressed exceptions as well,
        // giving the full trace text rather than just the message.
        e.printStackTrace(pw);
        String crashLog = errors.toString();
        pw.close();
        return crashLog;
    }
}
