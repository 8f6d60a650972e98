/*
 * Reads and writes user settings in a private SharedPreferences file named after the app's
 * package. The settings are: downloading over mobile data, auto-downloading on Wi-Fi, and a
 * per-action flag saying whether to show a dialog. Both download flags default to false and the
 * dialog flag defaults to true. Changing the mobile-data flag also sends a broadcast so other
 * components can react.
 */
package com.calbedor.xizang.voice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class Config {
	
	public static final String ACTION_DOWNLOAD_ON_MOBILE_NETWORK_CONFIG_CHANGED = "com.calbedor.xizang.voice.download_on_mobile_network_config_changed";
	
	public static final String KEY_DOWNLOAD_ON_MOBILE_NETWORK = "download_on_mobile_network";
	public static final String KEY_AUTO_DOWNLOAD_ON_WIFI = "auto_download_on_wifi";
	public static final String KEY_DISPLAY_DIALOG = "display_dialog";

	public static boolean getDownloadOnMobileNetwork(Context context) {
		return getSp(context).getBoolean(KEY_DOWNLOAD_ON_MOBILE_NETWORK, false);
	}

	public static void setDownloadOnMobileNetwork(Context context, boolean on) {
		SharedPreferences.Editor editor = getSp(context).edit();
		editor.putBoolean(KEY_DOWNLOAD_ON_MOBILE_NETWORK, on);
		// commit writes synchronously before the broadcast goes out, so a receiver that reads the
		// flag sees the new value.
		editor.commit();
		context.sendBroadcast(new Intent(ACTION_DOWNLOAD_ON_MOBILE_NETWORK_CONFIG_CHANGED));
	}

	public static boolean getAutoDownloadOnWifi(Context context) {
		return getSp(context).getBoolean(KEY_AUTO_DOWNLOAD_ON_WIFI, false);
	}

	public static void setAutoDownloadOnWifi(Context context, boolean on) {
		SharedPreferences.Editor editor = getSp(context).edit();
		editor.putBoolean(KEY_AUTO_DOWNLOAD_ON_WIFI, on);
		editor.commit();
	}

	public static void setDisplayDialog(Context context, String action, boolean on) {
		SharedPreferences.Editor editor = getSp(context).edit();
		// The key is the prefix plus the action, for example action "delete" gives
		// "display_dialogdelete". Each action therefore has its own flag.
		editor.putBoolean(KEY_DISPLAY_DIALOG + action, on);
		editor.commit();
	}

	public static boolean getDisplayDialog(Context context, String action) {
		return getSp(context).getBoolean(KEY_DISPLAY_DIALOG + action, true);
	}

	private static SharedPreferences getSp(Context context) {
		return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
	}
}
