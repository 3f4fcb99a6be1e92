package com.galdetix.android.tntplugin.plugin;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("true");
    public static final String APPLICATION_ID = "com.galdetix.android.tntplugin.plugin";
    public static final String BUILD_TYPE = "debug";
    public static final String FLAVOR = "civ";
    public static final int VERSION_CODE = 1722972005;
    public static final String VERSION_NAME = "1.0 (5097de27) - [5.1.0]";
    public static final String ATAK_PACKAGE_NAME = "com.galdetix.app.civ";
}
