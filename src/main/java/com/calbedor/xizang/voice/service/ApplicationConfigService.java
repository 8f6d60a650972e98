/*
 * Fetches a config entry by adding the caller's path to a base URL and sending a GET through the
 * client from JsonHttpClient.getInstance(). Returns null when the base or the full URL is empty.
 */
package com.calbedor.xizang.voice.service;

import android.text.TextUtils;

import com.calbedor.util.JsonHttpClient;

public class ApplicationConfigService {

	private static final String appConfigUrl = "";
	private static JsonHttpClient myHttpClient = JsonHttpClient.getInstance();
	private boolean stopThread = false;

	public static String requestInitConfigParm(String appUrl) {
		if (TextUtils.isEmpty(appConfigUrl)) {
			return null;
		}
		// The parts are joined with one slash, so a path of "news/list" becomes base +
		// "/news/list".
		return sentGetQuest(appConfigUrl + "/" + appUrl);
	}

	private static String sentGetQuest(String url) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		return myHttpClient.sendGetRequest(url);
	}

	public class DownloadConfigThread extends Thread {

		public DownloadConfigThread() {
			stopThread = true;
		}

		@Override
		public void run() {
			while (stopThread) {
			}
		}

		private void stopThread() {
			stopThread = false;
		}

	}
}
