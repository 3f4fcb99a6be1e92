package com.galdetix.android.tntplugin.utils;

/**
 * Writes an uncaught exception to the plugin's crash log folder, then hands it on to the default
 * handler that was in place when this one was created.
 */
public class CrashReporterExceptionHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Taken when this object is built, not when the exception comes; a default installed in
     * between is never called.
     */
    private final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // The report is written first, because the previous handler may end the process.
        CrashUtil.saveCrashReport(throwable);
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, throwable);
        }
    }
}
