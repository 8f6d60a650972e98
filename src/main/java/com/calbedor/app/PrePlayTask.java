/*
 * Fetches playback information for one media item on a background thread and hands it back through
 * overridable hooks. doInBackground builds a prePlay GET request from config values and
 * URL-encoded JSON parameters, sends it with a custom User-Agent, reads the whole body and parses
 * it into a MasVideoInfo. Any exception is kept in a field, so onPostExecute can call onEnd and
 * then either onSuccess or onError. Subclasses override onStart, onSuccess, onError and onEnd,
 * which are empty here.
 */
package com.calbedor.app;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.calbedor.media.ApplicationConfig;
import com.calbedor.media.app.video.player.MasVideoInfo;
import com.calbedor.util.TRSJSONObject;
import com.calbedor.xizang.voice.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

public class PrePlayTask extends AsyncTask<String, String, MasVideoInfo> {

	private Context context;
	private String masId;
	private String docId;
	private boolean isLive;

	private boolean readCache = true;
	/**
	 * Last failure from doInBackground. It is set only there and read by onPostExecute, so it
	 * stays null when parsing returns null without throwing.
	 */
	private Throwable t;

	public PrePlayTask(Context context, String masId, String docId,
			boolean isLive) {
		super();
		this.context = context;
		this.masId = masId;
		this.docId = docId;
		this.isLive = isLive;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		onStart();
	}

	@Override
	protected MasVideoInfo doInBackground(String... params) {
		MasVideoInfo info = null;
		String masUrl = ApplicationConfig.getInstance().getConfigValue(
				"masurl");
		String masappkey = ApplicationConfig.getInstance().getConfigValue(
				"masappkey");
		String reqParams = getReqParams();
		// If getReqParams failed and returned null, the json parameter becomes the text null.
		String url = String.format(
				"%1$s/openapi/pages.do?method=prePlay&appKey=%2$s&json=%3$s",
				masUrl, masappkey, reqParams);
		HttpURLConnection conn = null;
		try {
			URL httpcon = new URL(url);
			conn = (HttpURLConnection) httpcon
					.openConnection();
			conn.setRequestMethod("GET");
			conn.addRequestProperty("User-Agent", getUserAgentInfo());
			conn.connect();
			int responseCode = conn.getResponseCode();
			// Only 2xx codes pass, that is 200 through 299, since HTTP_MULT_CHOICE is 300.
			if (responseCode < HttpURLConnection.HTTP_OK
					|| HttpURLConnection.HTTP_MULT_CHOICE <= responseCode) {
				throw new IOException("Http resonse: " + responseCode);
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			try {
				byte[] buf = new byte[10 * 1024];
				int readlen = 0;
				// Copies in 10 KB chunks until read returns -1 at the end of the stream.
				while ((readlen = is.read(buf)) >= 0) {
					baos.write(buf, 0, readlen);
				}
				baos.close();
			} finally {
				is.close();
			}
			String result = baos.toString("utf-8");
			info = MasVideoInfo.parse(new TRSJSONObject(result));
		} catch (Exception e) {
			t = e;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return info;
	}

	/**
	 * Builds the request JSON and URL-encodes it as UTF-8 so it can sit in a query string. Returns
	 * null if building or encoding throws. The screen size is a fixed 480*800 string, not read
	 * from the device.
	 */
	public String getReqParams() {
		String r = null;
		try {
			JSONObject reqParams = new TRSJSONObject();
			reqParams.put("masId", masId);
			reqParams.put("isLive", isLive);
			reqParams.put("docId", docId);
			reqParams.put("player", "ANDROID");
			reqParams.put("screen", String.format("%s*%s", 480, 800));
			r = URLEncoder.encode(reqParams.toString(), "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return r;
	}

	/**
	 * Joins three parts as name/versionName.versionCode; manufacturer model; Android release. For
	 * example, versionName 2.1 and code 15 make the first part end in /2.1.15.
	 */
	private String getUserAgentInfo() {
		return String.format("%s; %s; %s", getAppInfo(), getDeviceInfo(),
				getOSInfo());
	}

	private String getAppInfo() {
		String versionName = "";
		int versionCode = 0;
		// If the package lookup fails, the version falls back to an empty name and code 0, giving
		// name/.0.
		PackageManager packageManager = this.context.getPackageManager();
		try {
			PackageInfo packInfo = packageManager.getPackageInfo(
					this.context.getPackageName(), 0);
			versionName = packInfo.versionName;
			versionCode = packInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String appEnName = this.context.getString(R.string.app_en_name);
		return String.format("%s/%s.%s", appEnName, versionName, versionCode);
	}

	private String getDeviceInfo() {
		return String.format("%s %s", android.os.Build.MANUFACTURER,
				android.os.Build.MODEL);
	}

	private String getOSInfo() {
		return String.format("Android %s", android.os.Build.VERSION.RELEASE);
	}

	@Override
	protected void onPostExecute(MasVideoInfo result) {
		super.onPostExecute(result);
		onEnd();
		// onEnd runs before either outcome hook, so cleanup placed in onEnd also happens on
		// failure.
		if (result != null) {
			onSuccess(result);
		} else {
			onError(t);
		}
	}

	@Override
	protected void onCancelled() {
		// A cancelled AsyncTask gets onCancelled instead of onPostExecute. So onEnd is called
		// here, and neither onSuccess nor onError runs.
		super.onCancelled();
		onEnd();
	}

	public void onStart() {
	}

	public void onSuccess(MasVideoInfo result) {
	}

	public void onError(Throwable t) {
	}

	public void onEnd() {
	}

	public void setReadCache(boolean readCache) {
		this.readCache = readCache;
	}

	public void onCacheDataRead(String cache) {
	}
}
