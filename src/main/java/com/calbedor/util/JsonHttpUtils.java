/*
 * Wraps the shared JsonHttpClient so that a GET is attempted only when the device reports an
 * active connection, and logs each URL and its result.
 */
package com.calbedor.util;

import android.text.TextUtils;
import android.util.Log;

/***
 * 网络请求数据操作类
 */
public class JsonHttpUtils {
	private static JsonHttpClient myHttpClient;
	private static final String TAG = "moon";

	static {
		myHttpClient = JsonHttpClient.getInstance();
	}

	/***
	 * 获取url 内容，无网络时返回null
	 */
	public static String getJson(String str) {
		// When offline, result stays null, which is the same value a failed request produces.
		boolean isNetState = NetTool.isConntected(Utils.Context);
		String result = null;
		if (isNetState == true) {
			StringBuffer httpUrl = new StringBuffer(str);
			result = sentGetQuest(httpUrl.toString());
		}
		return result;
	}

	/***
	 * 发送get网络请求
	 * 
	 * @param httpUrl
	 * @return
	 */
	private static String sentGetQuest(String httpUrl) {
		String result = null;
		// An empty or null URL returns null before any logging or network access.
		if (TextUtils.isEmpty(httpUrl)) {
			return null;
		}
		Log.i(TAG, "get------url=" + httpUrl);
		result = myHttpClient.sendGetRequest(httpUrl);
		Log.i(TAG, "result=" + result);
		return result;
	}

}
