/*
 * Reads, writes and clears string values in one private SharedPreferences file named by
 * sharePreferenceName.
 */
package com.calbedor.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePreferenceTools {
	
	public final static String sharePreferenceName = "com.calbedor.sharePreference";
	
	/**
	 * 存储字符串
	 * @param context
	 * @param key
	 */
	public static void doStore(Context context, String key, String value){
		SharedPreferences share = context.getSharedPreferences(sharePreferenceName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = share.edit();
		editor.putString(key, value);
		// commit writes synchronously, so the value is stored before this method returns; context
		// must not be null here or in doClear.
		editor.commit();
	}
	
	public static String doGet(Context context, String key){
		if(null != context){
			SharedPreferences share = context.getSharedPreferences(sharePreferenceName,
					Context.MODE_PRIVATE);
			// A missing key yields an empty string, whereas a null context yields null.
			return share.getString(key, "");
		}
		return null;
	}
	
	public static void doClear(Context context){
		SharedPreferences share = context.getSharedPreferences(sharePreferenceName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = share.edit();
		edit.clear();
		edit.commit();
	}
}
