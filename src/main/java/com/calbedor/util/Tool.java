package com.calbedor.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Static helpers shared by the older modules: sizes, times, language and page urls.
 */
public class Tool {

	/**
	 * A byte count as text: "0b", "512b", "1.5KB", "2.25MB", "1.1GB".
	 */
	public static String byteFormat(long bytes) {
		if (bytes < 1024) {
			return bytes + "b";
		}
		String[] units = { "KB", "MB", "GB", "TB" };
		double value = bytes;
		int unit = -1;
		while (value >= 1024 && unit < units.length - 1) {
			value /= 1024;
			unit++;
		}
		return new java.text.DecimalFormat("0.##").format(value) + units[unit];
	}

	public static boolean checkNetWork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static String getCurrentDate() {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
	}

	/**
	 * The time text shown as the last refresh of a list.
	 */
	public static String getCurrentTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date());
	}

	public static int getCurrentMinuteInDay() {
		Calendar cal = Calendar.getInstance();
		return cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);
	}

	/**
	 * "HH:mm" as minutes since midnight.
	 */
	public static int getTotalMinute(String time) {
		String[] parts = time.trim().split(":");
		return Integer.parseInt(parts[0].trim()) * 60 + Integer.parseInt(parts[1].trim());
	}

	/**
	 * Today as an index into a week's schedules: Monday 0 ... Sunday 6.
	 */
	public static int getCurrentWeekDay() {
		int week = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		return (week + 5) % 7;
	}

	/**
	 * "CN" or "BO", the names of AppConstants.LanguageType.
	 */
	public static String getLanguage(Context context) {
		return isChinese(context) ? "CN" : "BO";
	}

	/**
	 * True unless the resources are shown in Tibetan.
	 */
	public static boolean isChinese(Context context) {
		return !"bo".equals(context.getResources().getConfiguration().locale.getLanguage());
	}

	/**
	 * The file's length, or -1 if there is no such file.
	 */
	public static long getLocalFileSize(String path) {
		File file = new File(path);
		return file.exists() ? file.length() : -1;
	}

	/**
	 * The url of page n of a paged WCM list: documents.json gives documents_n.json.
	 */
	public static String getPageUrl(String url, int pageIndex) {
		if (pageIndex <= 0) {
			return url;
		}
		int dot = url.lastIndexOf('.');
		if (dot <= url.lastIndexOf('/')) {
			return url + "_" + pageIndex;
		}
		return url.substring(0, dot) + "_" + pageIndex + url.substring(dot);
	}

	/**
	 * Milliseconds as "mm:ss".
	 */
	public static String translateLongToTime(long ms) {
		long seconds = ms / 1000;
		return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
	}
}
