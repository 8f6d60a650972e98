/*
 * Groups small static helpers: URLs built by prefixing BASE_URL, typed getters and setters over
 * SpUtil's preference file with a default for each key, a network type check and a share chooser.
 * Every stored value goes through SpUtil, so the key names here decide what is read back; renaming
 * one loses the value saved under the old key.
 */
package com.calbedor.xizang.voice.utils;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

/**
 * Server address, stored session values and settings of the app.
 */
public class Constant {

    public static final String BASE_URL = "http://m.media.example/vtibet/";

    private static final String KEY_TOKEN = "token";
    private static final String KEY_LANGUAGE = "language";
    private static final String KEY_ONLY_WIFI = "only_wifi_load";
    private static final String KEY_AUDIO_URL = "audio_url";

    public static String getUrl(String path) {
        // Plain concatenation: BASE_URL ends in "/", so a path should not start with one, or the
        // result has a double slash.
        return BASE_URL + path;
    }

    public static String getToken(Context context) {
        // Gives "" when no token is stored.
        return SpUtil.getString(context, KEY_TOKEN, "");
    }

    public static void setToken(Context context, String token) {
        SpUtil.putString(context, KEY_TOKEN, token);
    }

    /** "bo" or "zh"; Tibetan until the user switches. */
    public static String getLanguage(Context context) {
        return SpUtil.getString(context, KEY_LANGUAGE, "bo");
    }

    public static void setLanguage(Context context, String language) {
        SpUtil.putString(context, KEY_LANGUAGE, language);
    }

    /** 0 no network, 4 Wi-Fi, 1 mobile data. */
    public static int getNetWorkType(Context context) {
        // A null manager is treated like no network.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        // Any connected type other than Wi-Fi counts as 1.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 4 : 1;
    }

    public static boolean getOnlyWifiLoad(Context context) {
        // Defaults to false, so content loads on any network until the user switches the setting.
        return SpUtil.getBoolean(context, KEY_ONLY_WIFI, false);
    }

    public static void setOnlyWifiLoad(Context context, boolean onlyWifi) {
        SpUtil.putBoolean(context, KEY_ONLY_WIFI, onlyWifi);
    }

    public static String getAudioUrl(Context context) {
        return SpUtil.getString(context, KEY_AUDIO_URL, "");
    }

    public static void setAudioUrl(Context context, String url) {
        SpUtil.putString(context, KEY_AUDIO_URL, url);
    }

    /** Offers the item to the apps that can share text. */
    public static void showShare(Context context, String title, String text, String imageUrl, String url) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        StringBuilder body = new StringBuilder();
        // Joins the non-empty parts with newlines: title "A", empty text and url "u" give "A\nu".
        for (String part : new String[]{title, text, url}) {
            if (!TextUtils.isEmpty(part)) {
                body.append(body.length() > 0 ? "\n" : "").append(part);
            }
        }
        send.putExtra(Intent.EXTRA_TEXT, body.toString());
        Intent chooser = Intent.createChooser(send, title);
        // Starting an activity from a non-Activity context needs NEW_TASK, or Android throws.
        if (!(context instanceof android.app.Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}
