package com.galdetix.android.tntplugin.plugin;

import android.content.Context;

/**
 * Keeps the plugin's own native library folder, taken from the plugin context once, so that the
 * plugin's native libraries load from there and not from the host's folder.
 */
public class PluginNativeLoader {

    private static String nativeLibraryDir;

    /**
     * Only the first call sets the folder; later calls, even with another context, leave it
     * unchanged.
     */
    public static synchronized void init(Context context) {
        if (nativeLibraryDir == null) {
            nativeLibraryDir = context.getApplicationInfo().nativeLibraryDir;
        }
    }
}
