package com.iflytek.util.log;

import android.util.Log;

/**
 * Log switch for the utility library. d only prints while debug logging is on; e always prints.
 */
public final class Logging {
    private static volatile boolean debugLogging = false;

    private Logging() {
    }

    public static boolean isDebugLogging() {
        return debugLogging;
    }

    public static void setDebugLogging(boolean value) {
        debugLogging = value;
    }

    public static void d(String tag, String msg) {
        if (debugLogging) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg, Throwable tr) {
        if (debugLogging) {
            Log.d(tag, String.valueOf(msg), tr);
        }
    }

    public static void e(String tag, String msg) {
        // String.valueOf: a null message (e.g. an exception without one) must not throw here.
        Log.e(tag, String.valueOf(msg));
    }
}
