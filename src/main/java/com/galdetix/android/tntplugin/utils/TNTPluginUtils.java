/*
 * Static helpers for a plugin: they manage a folder tree under external storage, validate and
 * convert IPv4, port, CIDR and coordinate strings, register network inputs, log board changes,
 * keep a TCP address list, and measure and format file sizes. The four cached directory fields are
 * filled when the class loads and are shared by every method that builds a path. setTCPIpAddresses
 * and getTCPIpAddresses share ipAddresses.txt and both switch the "tnt_network_publish" preference
 * to "Mutex" around their file access, then put the earlier value back. ensureDefaultFiles creates
 * that file, so readers find an empty list instead of a missing file.
 */
package com.galdetix.android.tntplugin.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.galdetix.android.tntplugin.network.TCPIPAddressManager;
import com.galdetix.android.tntplugin.objects.ITCPListCallback;
import com.galdetix.comms.CommsMapComponent;
import com.galdetix.comms.CotService;
import com.galdetix.coremap.maps.coords.Ellipsoid;
import com.galdetix.coremap.maps.coords.GeoPoint;
import com.galdetix.coremap.maps.coords.MGRSPoint;
import com.galdetix.coremap.maps.coords.UTMPoint;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TNTPluginUtils {
    private static final String TAG = "TNTPluginUtils";

    /**
     * These run at class load, before the block that sets the time zone. crashDir is filled first,
     * while tntDir is still null; getCrashDir reads tntDir only when crashDir is already set, so
     * the null test on crashDir keeps it from reading a null tntDir.
     */
    private static File crashDir = TNTPluginUtils.getCrashDir();
    private static File tntDir = TNTPluginUtils.getTntDir();
    private static File downloadDir = TNTPluginUtils.getDownloadDir();
    private static File pdfFilesDir = TNTPluginUtils.getPDFDir();

    /**
     * The 'Z' is a quoted literal, not a zone pattern, so the text only means UTC because the
     * static block below sets UTC on this formatter. Each output has the form year-month-day, a
     * 'T', hours:minutes:seconds, three millisecond digits and a trailing Z.
     */
    private static final SimpleDateFormat cotDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
    private static final TimeZone timeZone = TimeZone.getTimeZone("UTC");
    static {
        // Runs after the field initializers above it, so both the formatter and timeZone exist
        // here.
        TNTPluginUtils.cotDateFormat.setTimeZone(TNTPluginUtils.timeZone);
    }

    /**
     * Drops every cached path so each getter must rebuild its path and call mkdirs again. This is
     * for when folders may have been removed or storage has changed.
     */
    public static void recreateDirectoryStructure() {
        crashDir = null;
        tntDir = null;
        downloadDir = null;
        pdfFilesDir = null;

        // The root is rebuilt first, so tntDir is set again before the other getters check
        // tntDir.exists().
        TNTPluginUtils.getTntDir();
        TNTPluginUtils.getCrashDir();
        TNTPluginUtils.getDownloadDir();
        TNTPluginUtils.getPDFDir();
    }

    /**
     * Unlike recreateDirectoryStructure, this keeps the cached paths. A getter rebuilds only when
     * its field is null or the TNT root folder is gone.
     */
    public static void ensureDirectoryStructure() {
        TNTPluginUtils.getTntDir();
        TNTPluginUtils.getCrashDir();
        TNTPluginUtils.getDownloadDir();
        TNTPluginUtils.getPDFDir();
    }

    /**
     * Copies two bundled PDF assets into the PdfFiles folder, skipping any that is already there,
     * then makes sure ipAddresses.txt exists. Every failure is logged and none is thrown, so
     * startup goes on without the file.
     */
    public static void ensureDefaultFiles(Resources resources) {
        // copy pdf user guide into the PdfFiles directory if it does not exist
        File pdfFile = new File(TNTPluginUtils.getPDFDir(), "TNT_ATAK_Plugin_UserGuide_06AUG2024.pdf");
        // Only a missing file triggers a copy. An existing file is never compared with the asset
        // or replaced.
        if (!pdfFile.exists()) {
            InputStream in = null;
            OutputStream out = null;
            AssetManager assetManager = resources.getAssets();
            try {
                in = assetManager.open("TNT_ATAK_Plugin_UserGuide_06AUG2024.pdf");
                pdfFile = new File(TNTPluginUtils.getPDFDir(), "TNT_ATAK_Plugin_UserGuide_06AUG2024.pdf");
                out = new FileOutputStream(pdfFile);

                // The copy runs in 1024-byte chunks, and only the byte count that read returns is
                // written, so the last short chunk adds no stray bytes.
                byte[] buffer = new byte[1024];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } catch (FileNotFoundException e) {
                Log.e(TAG, "File Not Found Exception: " + e);
            } catch (IOException e) {
                Log.e(TAG, "Exception copying assets: " + e);
                // A partial copy would pass the exists check at every later start.
                pdfFile.delete();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        Log.e(TAG, "Exception closing input stream: " + e);
                    }
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        Log.e(TAG, "Exception closing output stream: " + e);
                    }
                }
            }

        }

        // Same copy routine as the user guide above, applied to the setup guide asset.
        File pdfSetupFile = new File(TNTPluginUtils.getPDFDir(), "TNT_SystemSetupGuide_06AUG2024.pdf");
        if (!pdfSetupFile.exists()) {
            InputStream in = null;
            OutputStream out = null;
            AssetManager assetManager = resources.getAssets();
            try {
                in = assetManager.open("TNT_SystemSetupGuide_06AUG2024.pdf");
                pdfSetupFile = new File(TNTPluginUtils.getPDFDir(), "TNT_SystemSetupGuide_06AUG2024.pdf");
                out = new FileOutputStream(pdfSetupFile);

                byte[] buffer = new byte[1024];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } catch (FileNotFoundException e) {
                Log.e(TAG, "File Not Found Exception: " + e);
            } catch (IOException e) {
                Log.e(TAG, "Exception copying assets: " + e);
                // A partial copy would pass the exists check at every later start.
                pdfSetupFile.delete();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        Log.e(TAG, "Exception closing input stream: " + e);
                    }
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        Log.e(TAG, "Exception closing output stream: " + e);
                    }
                }
            }

        }

        // createNewFile leaves an existing file and its contents alone. It only adds an empty
        // ipAddresses.txt when none exists, so a saved address list survives restarts.
        File ipAddressFile = new File(TNTPluginUtils.getTntDir(), "ipAddresses.txt");
        try {
            ipAddressFile.createNewFile();
        } catch (IOException e) {
            Log.e(TAG, "Error creating ipAddresses.txt: " + e);
        }

    }

    /**
     * Returns <external storage>/atak/tools/TNT/PdfFiles and creates it when needed. The result of
     * mkdirs is ignored, so a folder that could not be created still comes back as a File.
     */
    public static File getPDFDir() {
        // The path is rebuilt when the cache is empty or when the TNT root, not this folder, no
        // longer exists. A missing root therefore makes this subfolder be recreated on the next
        // call.
        if(pdfFilesDir == null  || !tntDir.exists()) {
            final String root = Environment.getExternalStorageDirectory().getAbsolutePath();

            final StringBuilder s = new StringBuilder(root);
            s.append(File.separator)
                    .append("atak")
                    .append(File.separator)
                    .append("tools")
                    .append(File.separator)
                    .append("TNT")
                    .append(File.separator)
                    .append("PdfFiles");

            pdfFilesDir = new File(s.toString());

            Log.d(TAG, "creating PDF directory");
            pdfFilesDir.mkdirs();
        }
        return pdfFilesDir;
    }

    /**
     * Same scheme as getPDFDir, for <external storage>/atak/tools/TNT/Downloads.
     */
    public static File getDownloadDir() {
        if(downloadDir == null  || !tntDir.exists()) {
            final String root = Environment.getExternalStorageDirectory().getAbsolutePath();

            final StringBuilder s = new StringBuilder(root);
            s.append(File.separator)
                    .append("atak")
                    .append(File.separator)
                    .append("tools")
                    .append(File.separator)
                    .append("TNT")
                    .append(File.separator)
                    .append("Downloads");

            downloadDir = new File(s.toString());

            Log.d(TAG, "creating directory");
            downloadDir.mkdirs();
        }
        return downloadDir;
    }

    // creates and returns the Crash Log directory from the atak directory
    public static File getCrashDir() {
        // The folder name contains a space: <external storage>/atak/tools/TNT/Crash Logs.
        // Rebuilding depends on the TNT root existing, as in the other subfolder getters.
        if (crashDir == null || !tntDir.exists()) {
            final String root = Environment.getExternalStorageDirectory().getAbsolutePath();

            final StringBuilder s = new StringBuilder(root);
            s.append(File.separator)
                    .append("atak")
                    .append(File.separator)
                    .append("tools")
                    .append(File.separator)
                    .append("TNT")
                    .append(File.separator)
                    .append("Crash Logs");

            crashDir = new File(s.toString());

            Log.d(TAG, "creating directory");

            crashDir.mkdirs();
        }
        return crashDir;
    }

    // creates and returns the TNT directory from the atak directory
    public static File getTntDir() {
        // Every other folder path is nested under this one, and this getter is the only one that
        // checks its own folder for existence.
        if (tntDir == null || !tntDir.exists()) {
            final String root = Environment.getExternalStorageDirectory().getAbsolutePath();

            final StringBuilder s = new StringBuilder(root);
            s.append(File.separator)
                    .append("atak")
                    .append(File.separator)
                    .append("tools")
                    .append(File.separator)
                    .append("TNT");

            tntDir = new File(s.toString());

            Log.d(TAG, "creating directory");

            tntDir.mkdirs();
        }
        return tntDir;
    }

    public static boolean isValidIpAddress (String ipAddress) {
        final String regex = "^([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])$";

        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(ipAddress);
        if(matcher.find()) {
            return true;
        }
        return false;
    }

    /**
     * Accepts decimal strings from 0 to 65535. "65535" matches the 6553[0-5] branch, "65536"
     * matches no branch, and signs, spaces and empty strings fail.
     */
    public static boolean isValidPort(String port) {
        // The short branch allows up to four digits with leading zeros, so "0080" is accepted.
        // Each later branch narrows five-digit values step by step toward the 65535 limit.
        final Pattern pattern = Pattern.compile(
                "^([0-9]{1,4}|[1-5][0-9]{4}|6[0-4][0-9]{3}|65[0-4][0-9]{2}|"
                        + "655[0-2][0-9]|6553[0-5])$");
        Matcher matcher = pattern.matcher(port);
        if(matcher.find()) {
            return true;
        }
        return false;
    }

    public static boolean isValidMulticastIpAddress (String groupAddress) {
        final String regex = "^(2(?:2[4-9]|3\\d))" + // 224-239
                "(?:\\.(?:25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]\\d?|0)){3}$"; // no leading 0

        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(groupAddress);
        if(matcher.find()) {
            return true;
        }
        return false;
    }

    /**
     * Formats epoch milliseconds with the shared UTC formatter. If formatting throws
     * IllegalArgumentException, the method logs it and returns a fixed placeholder timestamp
     * instead of failing.
     */
    public static String formatTime (long time) {
        Date date = new Date(time);
        String timeString = "2022-02-07T22:16:00.00Z";
        try {
            timeString = TNTPluginUtils.cotDateFormat.format(date);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "error formatting time");
        }
        return timeString;
    }

    /**
     * Simply another name for getSubnetAddress.
     */
    public static String getNetworkAddress (String[] ipAddress, String[] netmask) {
        return TNTPluginUtils.getSubnetAddress(ipAddress, netmask);
    }

    /**
     * Each array must hold at least four numeric strings. Fewer entries throw
     * ArrayIndexOutOfBoundsException, and non-numbers throw NumberFormatException.
     */
    public static String getSubnetAddress (String[] ipAddress, String[] netmask) {
        StringBuilder networkAddress = new StringBuilder();
        String firstOctet, secondOctet, thirdOctet, fourthOctet;
        firstOctet = String.valueOf(Integer.parseInt(ipAddress[0]) & Integer.parseInt(netmask[0]));
        secondOctet = String.valueOf(Integer.parseInt(ipAddress[1]) & Integer.parseInt(netmask[1]));
        thirdOctet = String.valueOf(Integer.parseInt(ipAddress[2]) & Integer.parseInt(netmask[2]));
        fourthOctet = String.valueOf(Integer.parseInt(ipAddress[3]) & Integer.parseInt(netmask[3]));
        networkAddress.append(firstOctet).append(".").append(secondOctet).append(".").append(thirdOctet).append(".").append(fourthOctet);

        return networkAddress.toString();
    }

    /**
     * Only the second and third octets are calculated. The first is copied from the IP and the
     * fourth is always "255", and the netmask's first and fourth octets are never read.
     */
    public static String getBroadcastAddress (String[] ipAddress, String[] netmask) {
        StringBuilder broadcastAddress = new StringBuilder();
        String firstOctet, secondOctet, thirdOctet, fourthOctet;
        firstOctet = ipAddress[0];
        secondOctet = String.valueOf(Integer.parseInt(ipAddress[1]) | ((~Integer.parseInt(netmask[1])) & 255));
        thirdOctet = String.valueOf(Integer.parseInt(ipAddress[2]) | ((~Integer.parseInt(netmask[2])) & 255));
        fourthOctet = "255";
        broadcastAddress.append(firstOctet).append(".").append(secondOctet).append(".").append(thirdOctet).append(".").append(fourthOctet);

        return broadcastAddress.toString();
    }

    public static String[] getDHCPRange (String ipAddress) {
        String[] ipAddressArray = ipAddress.split("\\.");
        StringBuilder subnet = new StringBuilder();
        subnet.append(ipAddressArray[0]).append(".").append(ipAddressArray[1]).append(".").append(ipAddressArray[2]);
        // Input with fewer than three dot-separated parts has already thrown
        // ArrayIndexOutOfBoundsException before this line.
        String[] returnAddresses = {subnet.toString()+".50", subnet.toString()+".75"};
        return returnAddresses;
    }

    /**
     * Both limits are inclusive, so "-90" and "90" pass and "90.1" fails. Text that is not a
     * number throws NumberFormatException instead of returning false.
     */
    public static boolean isValidLatitude (String latitude) {
        double latitudeDouble = Double.parseDouble(latitude);
        return !(latitudeDouble < -90) && !(latitudeDouble > 90);
    }

    public static boolean isValidLongitude (String longitude) {
        double longitudeDouble = Double.parseDouble(longitude);
        return !(longitudeDouble < -180) && !(longitudeDouble > 180);
    }

    /**
     * Builds the MGRS text from decimal degrees and splits it into pieces at character positions
     * 0-2, 3-4, 5-9 and 10-14, with spaces between them.
     */
    public static String getMGRS (String latitude, String longitude) {
        MGRSPoint mgrsPoint = new MGRSPoint(Double.parseDouble(latitude), Double.parseDouble(longitude));
        String mgrsString = mgrsPoint.toString();
        // The fixed cut points need at least 15 characters of MGRS text. A shorter string throws
        // StringIndexOutOfBoundsException.
        String zoneAndBand = mgrsString.substring(0,3);
        String square = mgrsString.substring(3,5);
        String easting = mgrsString.substring(5,10);
        String northing = mgrsString.substring(10,15);
        String output = zoneAndBand + " " + square + " " + easting + " " + northing;
        // returns a string of the following format:
        //      "--- -- ----- -----"
        return output;
    }

    /**
     * Expects the compact MGRS form with no spaces. The spaced text from getMGRS would shift every
     * piece after the first, for example putting a space into the square.
     */
    public static double[] getLatLonFromMGRS (String mgrs) {
        double[] latLon;

        String zoneAndBand = mgrs.substring(0,3);
        String square = mgrs.substring(3,5);
        String easting = mgrs.substring(5,10);
        String northing = mgrs.substring(10,15);
        // The pieces are decoded on WGS 84, converted to UTM and then to a GeoPoint. The result
        // array holds {latitude, longitude} in that order.
        MGRSPoint mgrsPoint = MGRSPoint.decode(zoneAndBand, square, easting, northing, Ellipsoid.WGS_84, null);
        UTMPoint utmPoint = mgrsPoint.toUTMPoint(null);
        GeoPoint geoPoint = utmPoint.toGeoPoint();

        latLon = new double[]{geoPoint.getLatitude(), geoPoint.getLongitude()};

        return latLon;
    }

    /**
     * Registers a new input under the url key. The Bundle carries the connect string, the
     * description and an enabled flag that is always true.
     */
    public static void addInputMethod(Context context, String url, String description) {
        final CotService cotService = new CotService(context);
        final Bundle data = new Bundle();
        data.putString("connectString", url);
        data.putString("description", description);
        data.putBoolean("enabled", true);
        cotService.addInput(url, data);
    }

    /**
     * Edits by replacing: the old input is removed first, then the new one is added the same way
     * as in addInputMethod. This works even when the url changes.
     */
    public static void editInputMethod(Context context, String oldUrl, String newUrl, String description) {
        // The removal goes through the CommsMapComponent singleton, while the add goes through a
        // new CotService built from the context.
        CommsMapComponent.getInstance().removeInput(oldUrl);
        final CotService cotService = new CotService(context);
        final Bundle data = new Bundle();
        data.putString("connectString", newUrl);
        data.putString("description", description);
        data.putBoolean("enabled", true);
        cotService.addInput(newUrl, data);
    }

    /**
     * Returns eight digits, year then month then day, for use as the first field of each board
     * change log line.
     */
    public static String getDate() {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        Date currentLocalTime = cal.getTime();
        DateFormat date = new SimpleDateFormat("yyyyMMdd");
        String dateString = date.format(currentLocalTime);
        return dateString;
    }

    /**
     * Returns a 24-hour hours:minutes:seconds string, used as the second field of each log line.
     */
    public static String getTime() {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        Date currentLocalTime = cal.getTime();
        DateFormat date = new SimpleDateFormat("HH:mm:ss");
        String timeString = date.format(currentLocalTime);
        return timeString;
    }

    /**
     * Adds one line to board_changes_log.txt in the TNT folder: date, time, "Netmask IP Address -
     * " and the value. Write errors are logged, not thrown.
     */
    public static void writeNetmaskToLog(String netmask) {
        final File netMaskFile = new File(TNTPluginUtils.getTntDir(), "board_changes_log.txt");
        FileWriter fw = null;
        try {
            // The true flag opens the file in append mode, so earlier entries from this method and
            // writeIPAddressToLog are kept in the one shared log.
            fw = new FileWriter(netMaskFile, true);

            fw.append(TNTPluginUtils.getDate()).append(" ").append(TNTPluginUtils.getTime()).append(" ").append("Netmask IP Address - ").append(netmask).append("\n");
        } catch (IOException e) {
            Log.e(TAG, "Error while saving netmask to log: " + e);
        } finally {
            if (fw != null) {
                try {
                    fw.flush();
                    fw.close();
                } catch (IOException e) {
                    Log.e(TAG, "Error while trying to close the file: " + e);
                }
            }
        }
    }

    /**
     * Same logging routine as writeNetmaskToLog, writing to the same file, with the label "IP
     * Address - ".
     */
    public static void writeIPAddressToLog (String ipAddress) {
        final File ipAddressFile = new File(TNTPluginUtils.getTntDir(), "board_changes_log.txt");
        FileWriter fw = null;
        try {
            fw = new FileWriter(ipAddressFile, true);

            fw.append(TNTPluginUtils.getDate()).append(" ").append(TNTPluginUtils.getTime()).append(" ").append("IP Address - ").append(ipAddress).append("\n");
        } catch (IOException e) {
            Log.e(TAG, "Error while saving ipaddress to log: " + e);
        } finally {
            if (fw != null) {
                try {
                    fw.flush();
                    fw.close();
                } catch (IOException e) {
                    Log.e(TAG, "Error while trying to close the file: " + e);
                }
            }
        }
    }

    public static String netmaskToCIDR(String netmask) {
        String cidr = "";
        switch (netmask) {
            case "255.0.0.0":
                cidr = "8";
                break;
            case "255.128.0.0":
                cidr = "9";
                break;
            case "255.192.0.0":
                cidr = "10";
                break;
            case "255.224.0.0":
                cidr = "11";
                break;
            case "255.240.0.0":
                cidr = "12";
                break;
            case "255.248.0.0":
                cidr = "13";
                break;
            case "255.252.0.0":
                cidr = "14";
                break;
            case "255.254.0.0":
                cidr = "15";
                break;
            case "255.255.0.0":
                cidr = "16";
                break;
            case "255.255.128.0":
                cidr = "17";
                break;
            case "255.255.192.0":
                cidr = "18";
                break;
            case "255.255.224.0":
                cidr = "19";
                break;
            case "255.255.240.0":
                cidr = "20";
                break;
            case "255.255.248.0":
                cidr = "21";
                break;
            case "255.255.252.0":
                cidr = "22";
                break;
            case "255.255.254.0":
                cidr = "23";
                break;
            case "255.255.255.0":
                cidr = "24";
                break;
        }

        // The result is an empty string when no case matched, so callers must check for it. There
        // is no exception.
        return cidr;
    }

    public static String cidr2netmask(String cidr) {
        String netmask = "";
        switch (cidr) {
            case "8":
                netmask = "255.0.0.0";
                break;
            case "9":
                netmask = "255.128.0.0";
                break;
            case "10":
                netmask = "255.192.0.0";
                break;
            case "11":
                netmask = "255.224.0.0";
                break;
            case "12":
                netmask = "255.240.0.0";
                break;
            case "13":
                netmask = "255.248.0.0";
                break;
            case "14":
                netmask = "255.252.0.0";
                break;
            case "15":
                netmask = "255.254.0.0";
                break;
            case "16":
                netmask = "255.255.0.0";
                break;
            case "17":
                netmask = "255.255.128.0";
                break;
            case "18":
                netmask = "255.255.192.0";
                break;
            case "19":
                netmask = "255.255.224.0";
                break;
            case "20":
                netmask = "255.255.240.0";
                break;
            case "21":
                netmask = "255.255.248.0";
                break;
            case "22":
                netmask = "255.255.252.0";
                break;
            case "23":
                netmask = "255.255.254.0";
                break;
            case "24":
                netmask = "255.255.255.0";
                break;
        }

        return netmask;
    }

    /**
     * Accepts 8 to 24, the exact range the two lookup tables cover. Text that is not an integer
     * throws NumberFormatException.
     */
    public static boolean isValidCIDR(String cidr) {
        int cidrInt = Integer.parseInt(cidr);
        return cidrInt > 7 && cidrInt < 25;
    }

    /**
     * Overwrites ipAddresses.txt with one address per line, in list order and without checking the
     * addresses. It then asks TCPIPAddressManager to reload before putting back the publish
     * setting.
     */
    public static void setTCPIpAddresses(ArrayList<String> tcpAddresses, SharedPreferences sharedPreferences) {

        // Defaults to "UDP" when the key is missing, and that default is written back at the end
        // as well.
        final String prevNetworkSetting = sharedPreferences.getString("tnt_network_publish", "UDP");
        // commit() stores the value synchronously, unlike apply(), so "Mutex" is already saved
        // before the file is touched.
        sharedPreferences.edit().putString("tnt_network_publish", "Mutex").commit();

        File ipAddressFile = new File(TNTPluginUtils.getTntDir(), "ipAddresses.txt");
        // Opening without the append flag truncates the file, so an empty list leaves an empty
        // file.
        try (FileWriter fw = new FileWriter(ipAddressFile)) {

            StringBuilder newfile = new StringBuilder();
            for(String address : tcpAddresses) {
                newfile.append(address).append("\n");
            }

            fw.write(newfile.toString());
            fw.flush();
            fw.close();

        } catch (IOException e) {
            Log.e(TAG, "Error while writing ipadddress.txt: " + e);
        }

        // The manager refreshes while the setting still reads "Mutex"; the earlier value is
        // restored only after update returns.
        TCPIPAddressManager.getInstance().update(sharedPreferences);
        // This restore runs only if nothing unchecked was thrown above; a caught IOException still
        // reaches it.
        sharedPreferences.edit().putString("tnt_network_publish", prevNetworkSetting).commit();
    }

    /**
     * Reads ipAddresses.txt while the publish setting is switched to "Mutex", restores the
     * setting, then passes the addresses to the callback on the caller's thread.
     */
    public static void getTCPIpAddresses (ITCPListCallback addressHolder, SharedPreferences sharedPreferences) {
        ArrayList<String> ipAddresses = new ArrayList<>();
        final String prevNetworkSetting = sharedPreferences.getString("tnt_network_publish", "UDP");

        sharedPreferences.edit().putString("tnt_network_publish", "Mutex").commit();

        File ipAddressFile = new File(TNTPluginUtils.getTntDir(), "ipAddresses.txt");
        try (BufferedReader bufferedReader = new BufferedReader(new FileReader(ipAddressFile))) {
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                // Lines that fail the IPv4 check, including blank lines and lines with a port, are
                // skipped without a message.
                if(TNTPluginUtils.isValidIpAddress(line)) {
                    ipAddresses.add(line);
                }
            }
            bufferedReader.close();
        } catch (FileNotFoundException e) {
            Log.e(TAG, "File Not Found: " + e);
        } catch (IOException e) {
            Log.e(TAG, "Error Opening A File: " + e);
        }

        // The setting is restored before the callback runs, so the callback sees the earlier
        // value. A missing file still reaches this point with an empty list.
        sharedPreferences.edit().putString("tnt_network_publish", prevNetworkSetting).commit();
        // The callback is always called exactly once, even when the list is empty.
        addressHolder.onTCPAddressesFound(ipAddresses);
    }

    /**
     * Returns {total bytes, file count} as strings, and each recursive step parses them back into
     * numbers. Directories themselves add nothing to either number.
     */
    public static String[] findTotalSizeAndNumberFiles(File file) {

        long totalSize = 0;
        int numFiles = 0;

        // A path that is neither a file nor a directory, such as one that does not exist, gives
        // {"0", "0"}.
        if (file.isFile()) {
            totalSize += file.length();
            numFiles++;
        } else if (file.isDirectory()) {
            // listFiles returns null when the directory cannot be read, and that directory then
            // counts as empty.
            File[] files = file.listFiles();
            if(files != null) {
                for (File item : files) {
                    String[] values = findTotalSizeAndNumberFiles(item);
                    totalSize += Long.parseLong(values[0]);
                    numFiles += Integer.parseInt(values[1]);
                }
            }
        }

        // Byte totals can go past the int range, so they are kept as a long.
        String[] values = {Long.toString(totalSize), Integer.toString(numFiles)};

        return values;
    }

    // recursive function that will check every subdirectory of a given file
    public static long findTotalSize(File file) {

        // Adds up file lengths through every subdirectory. A missing path or an unreadable
        // directory adds 0.
        long totalSize = 0;

        if (file.isFile()) {
            totalSize += file.length();
        } else if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File item : files) {
                    totalSize += findTotalSize(item);
                }
            }
        }

        return totalSize;
    }

    // recursive function that will check every subdirectory of a given file
    public static int countNumberFiles (File file) {

        // Unlike findTotalSizeAndNumberFiles, any argument that is not a directory counts as 1,
        // even a path that does not exist. An empty directory counts as 0.
        int count = 0;

        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File item : files) {
                    if (item.isDirectory()) {
                        count += countNumberFiles(item);
                    } else {
                        count++;
                    }
                }
            }
        } else {
            count++;
        }

        return count;
    }

    /**
     * The exponent is the floor of the logarithm in the chosen base, and it picks the unit prefix.
     * With si false, 1536 bytes gives exp 1, 'K' and "1.5 KB"; with si true, 1500 gives "1.5 kB";
     * values under the unit print as plain bytes, such as "999 B". The decimal separator follows
     * the default locale.
     */
    public static String getSizeString(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) return bytes + " B";
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = Character.toString((si ? "kMGTPE" : "KMGTPE").charAt(exp-1));
        return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }

}
