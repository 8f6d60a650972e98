package com.calbedor.components.push_info.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.calbedor.media.ApplicationConfig;

/**
 * Reads a value of the server config (e.g. "notifyurl", "notifylpturl"). ApplicationConfig holds it
 * once the splash screen has loaded it; a push service restarted in a fresh process reads the copy
 * ApplicationConfig stored in its preferences, under the upper-cased name.
 */
public class ServerConfigInfoHelper {

	public static String getConfigInfo(Context context, String key) {
		String value = ApplicationConfig.getInstance().getConfigValue(key);
		if (value == null) {
			SharedPreferences sp = context.getSharedPreferences("application_config", Context.MODE_PRIVATE);
			value = sp.getString(key.toUpperCase(), null);
		}
		return value;
	}
}
