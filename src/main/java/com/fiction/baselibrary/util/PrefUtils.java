/*
 * Every read and write goes to the private preferences file named fiction, fetched anew on each
 * call. Writes use apply, so later reads see them at once while saving happens in the background.
 */
package com.fiction.baselibrary.util;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's settings, kept in the device's preferences. */
public class PrefUtils {

    private static SharedPreferences sp() {
        return ContextHolder.getContext().getSharedPreferences("fiction", Context.MODE_PRIVATE);
    }

    public static String getString(String key, String def) {
        return sp().getString(key, def);
    }

    public static void putString(String key, String value) {
        sp().edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean def) {
        return sp().getBoolean(key, def);
    }

    public static void putBoolean(String key, boolean value) {
        sp().edit().putBoolean(key, value).apply();
    }

    public static int getInt(String key, int def) {
        return sp().getInt(key, def);
    }

    public static void putInt(String key, int value) {
        sp().edit().putInt(key, value).apply();
    }

    /** A value of the default's type: a String, Boolean, Integer or Long. */
    @SuppressWarnings("unchecked")
    public static <T> T get(String key, T def) {
        // The stored value is returned only when its class matches the default's. A stored Integer
        // 5 read with default 0L gives 0L, and a null default always comes back null.
        Object value = sp().getAll().get(key);
        return value != null && def != null && value.getClass() == def.getClass() ? (T) value : def;
    }

    public static void put(String key, Object value) {
        SharedPreferences.Editor editor = sp().edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        editor.apply();
    }

    public static long getLong(String key, long def) {
        return sp().getLong(key, def);
    }

    public static void putLong(String key, long value) {
        sp().edit().putLong(key, value).apply();
    }
}
