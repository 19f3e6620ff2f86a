/*
 * All reads and writes go through one private preferences file named "config". It is fetched on
 * every call, and the platform caches it by name. Writes use apply, which updates memory at once
 * and saves to disk in the background, so a read right after a put sees the new value. Missing
 * keys give "", 0 or the caller's default.
 */
package com.symezo.subjectone.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small wrapper around the app's single SharedPreferences file.
 */
public class SpUtils {

    private static final String FILE_NAME = "config";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /** Returns the stored string, or "" when missing. */
    public static String getString(Context context, String key) {
        return sp(context).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        sp(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return sp(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        sp(context).edit().putBoolean(key, value).apply();
    }

    /** Returns the stored int, or 0 when missing. */
    public static int getInt(Context context, String key) {
        return getInt(context, key, 0);
    }

    public static int getInt(Context context, String key, int defValue) {
        return sp(context).getInt(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        sp(context).edit().putInt(key, value).apply();
    }
}
