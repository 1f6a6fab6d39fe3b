/*
 * Stores and reads string and boolean values in one private SharedPreferences file, which is
 * looked up by name on each call.
 */
package com.meta.android.mpg.mix.device;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own preferences file.
 */
public class SpUtils {
    private static final String NAME = "mpg_sdk_prefs";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, String value) {
        // apply writes to disk in the background, while get sees the new value at once.
        prefs(context).edit().putString(key, value).apply();
    }

    public static String get(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void put(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static boolean get(Context context, String key, boolean defValue) {
        // A key that was stored as a string makes this boolean getter throw ClassCastException.
        return prefs(context).getBoolean(key, defValue);
    }
}
