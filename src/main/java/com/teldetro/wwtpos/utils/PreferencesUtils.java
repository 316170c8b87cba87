/*
 * Stores and reads single values by key in the app's private preferences file. Each call looks the
 * file up again by name. Each put opens an editor and writes with commit, which blocks until the
 * value reaches disk and returns whether the write succeeded.
 */
package com.teldetro.wwtpos.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * All values live in one preferences file.
 */
public class PreferencesUtils {

    private static final String PREFERENCE_NAME = "wwtpos";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static boolean putString(Context context, String key, String value) {
        // Keys are shared across types: reading a key stored as a string with getInt, or the other
        // way round, throws ClassCastException.
        return getPreferences(context).edit().putString(key, value).commit();
    }

    /**
     * Returns null when the key is absent.
     */
    public static String getString(Context context, String key) {
        return getPreferences(context).getString(key, null);
    }

    public static boolean putInt(Context context, String key, int value) {
        return getPreferences(context).edit().putInt(key, value).commit();
    }

    /**
     * Returns -1 when the key is absent.
     */
    public static int getInt(Context context, String key) {
        // A stored -1 and a missing key read the same; use the overload with a different default
        // to tell them apart.
        return getInt(context, key, -1);
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return getPreferences(context).getInt(key, defaultValue);
    }

    public static boolean putLong(Context context, String key, long value) {
        return getPreferences(context).edit().putLong(key, value).commit();
    }

    public static boolean putBoolean(Context context, String key, boolean value) {
        return getPreferences(context).edit().putBoolean(key, value).commit();
    }

    /**
     * Returns false when the key is absent.
     */
    public static boolean getBoolean(Context context, String key) {
        return getPreferences(context).getBoolean(key, false);
    }
}
