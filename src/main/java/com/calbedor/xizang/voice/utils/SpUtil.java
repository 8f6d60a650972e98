/*
 * Reads and writes one private preferences file through static typed helpers. Each call looks the
 * file up by NAME from the context it is given.
 */
package com.calbedor.xizang.voice.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings file.
 */
public class SpUtil {

    /**
     * The file name; changing it points at another file and leaves the saved settings behind.
     */
    private static final String NAME = "vtibet";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return sp(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        // apply() changes the in-memory copy at once and writes to disk in the background, so a
        // following get already sees the value.
        sp(context).edit().putBoolean(key, value).apply();
    }

    public static String getString(Context context, String key, String defValue) {
        return sp(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        sp(context).edit().putString(key, value).apply();
    }
}
