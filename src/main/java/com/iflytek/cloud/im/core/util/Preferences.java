/*
 * Keeps one process-wide wrapper over the SharedPreferences file named im_preferences: init builds
 * it from a context, getInstance hands it out, and each get or put goes straight to that file.
 */
package com.iflytek.cloud.im.core.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK的本地键值存储，基于名为 "im_preferences" 的 SharedPreferences。
 * init must run before getInstance.
 */
public class Preferences {
    private static final String NAME = "im_preferences";
    /**
     * Volatile, so an instance set by init on one thread is seen by getInstance on another.
     */
    private static volatile Preferences instance;

    private final SharedPreferences preferences;

    private Preferences(Context context) {
        preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * 初始化，可重复调用；使用应用级 context
     */
    public static void init(Context context) {
        // Keeps the application context where there is one, falling back to the given context when
        // it is null.
        Context appContext = context.getApplicationContext();
        // Each call replaces the instance; holders of an earlier one still use the same
        // preferences name.
        instance = new Preferences(appContext != null ? appContext : context);
    }

    /**
     * @throws IllegalStateException 未调用 init 时
     */
    public static Preferences getInstance() {
        // Read once into a local, so the null check and the return see the same value.
        Preferences current = instance;
        if (current == null) {
            throw new IllegalStateException("Preferences.init must be called first");
        }
        return current;
    }

    /**
     * @return 值，不存在时返回 null
     */
    public String getString(String key) {
        return preferences.getString(key, null);
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void putString(String key, String value) {
        // apply makes the new value visible to reads at once but writes the file in the
        // background, so a failed write is not reported here.
        preferences.edit().putString(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }
}
