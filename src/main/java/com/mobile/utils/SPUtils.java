package com.mobile.utils;

import android.content.SharedPreferences;

import core.AppContextHolder;

/**
 * The app's settings: one SharedPreferences file, read and written by key.
 */
public class SPUtils {

    private static SharedPreferences prefs() {
        return AppContextHolder.getInstance().getPreferences();
    }

    public static void put(String key, boolean value) {
        // commit writes to disk synchronously on the calling thread. Each put is its own commit,
        // so several keys cost several writes and are not stored together atomically.
        prefs().edit().putBoolean(key, value).commit();
    }

    public static void put(String key, int value) {
        prefs().edit().putInt(key, value).commit();
    }

    public static void put(String key, long value) {
        prefs().edit().putLong(key, value).commit();
    }

    public static void put(String key, float value) {
        prefs().edit().putFloat(key, value).commit();
    }

    public static void put(String key, String value) {
        prefs().edit().putString(key, value).commit();
    }

    public static boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        // A key stored under another type throws ClassCastException instead of returning the
        // default.
        return prefs().getBoolean(key, defValue);
    }

    public static int getInt(String key) {
        return getInt(key, 0);
    }

    public static int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public static long getLong(String key) {
        return getLong(key, 0L);
    }

    public static long getLong(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    public static float getFloat(String key, float defValue) {
        return prefs().getFloat(key, defValue);
    }

    public static String getString(String key) {
        // Strings default to null, unlike the numeric getters, which default to 0.
        return getString(key, null);
    }

    public static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    /**
     * Removes the key, so its getters answer their defaults again.
     */
    public static void clear(String key) {
        // Also a synchronous commit.
        prefs().edit().remove(key).commit();
    }
}
