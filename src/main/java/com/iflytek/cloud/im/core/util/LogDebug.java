/*
 * Wraps android.util.Log so that d, i, w and inter_d print only while a process-wide flag is on,
 * and e always prints.
 */
package com.iflytek.cloud.im.core.util;

import android.util.Log;

/**
 * SDK日志。d/i/w/inter_d 只在打开调试时输出，e 总是输出。
 */
public class LogDebug {
    /**
     * Volatile, so a change made on one thread is seen by logging calls on other threads. It
     * starts off, so nothing but errors prints until it is switched on.
     */
    private static volatile boolean debugLogging = false;

    /**
     * 打开或关闭调试日志
     */
    public static void setDebugLogging(boolean enable) {
        debugLogging = enable;
    }

    public static void d(String tag, String msg) {
        if (debugLogging) {
            Log.d(tag, msg);
        }
    }

    public static void d(String tag, String msg, Throwable tr) {
        if (debugLogging) {
            Log.d(tag, msg, tr);
        }
    }

    public static void i(String tag, String msg) {
        if (debugLogging) {
            Log.i(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (debugLogging) {
            Log.w(tag, msg);
        }
    }

    /**
     * SDK内部调试日志，与 d 相同
     */
    public static void inter_d(String tag, String msg) {
        if (debugLogging) {
            Log.d(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
