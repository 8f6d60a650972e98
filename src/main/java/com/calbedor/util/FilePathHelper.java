/*
 * Builds on-device storage paths for the app: a project folder under external or internal storage,
 * a data root below it, and local file paths mapped from web page addresses. getFilePathFromUrl
 * calls getRootFilePath, which calls getProjectFilePath.
 */
package com.calbedor.util;

import android.os.Environment;

import com.calbedor.media.SplashActivity;

import java.io.File;

public class FilePathHelper {
	public static String TAG = FilePathHelper.class.getSimpleName();

	public static final String ANDROID_DATA_DIR = "Android/data";
	public static final String FILE_NAME_DATA_ROOT = "trs";
	public static final String FILE_NAME_DATA = "wcmdata";
	public static final String FILE_NAME_TEMP = "temp";

	public static final String FILE_NAME_APP = FILE_NAME_DATA_ROOT
			+ File.separator + FILE_NAME_DATA;

	/**
	 * Taken from the package of the SplashActivity class when this class loads, so moving that
	 * class changes every path built here.
	 */
	public static final String FILE_NAME_PROJECT = SplashActivity.class
			.getPackage().getName();

	public static String m_sRootFilePathDir = null;

	// 缓存类型配置信息
	public static String LIST_TYPE_CONFIG = "list_type_config.xml";

	// 跟帖相关信息
	public static String COMMENT_FILE_DIR = "comments";

	// 更新时间信息
	public final static String UPDATE_TIME_FILE_NAME = "updatetime.properties";

	/**
	 * Uses external storage when it is mounted, otherwise the internal data directory, then
	 * appends the SplashActivity package name. Example: <external>/Android/data/com.calbedor.media.
	 */
	public static String getProjectFilePath() {
		String sRoot = null;
		String sExternalStorageState = Environment.getExternalStorageState();
		if (sExternalStorageState.equals(Environment.MEDIA_MOUNTED)) {
			sRoot = Environment.getExternalStorageDirectory().getAbsolutePath()
					+ File.separator + ANDROID_DATA_DIR;
		} else {
			sRoot = Environment.getDataDirectory().getAbsolutePath()
					+ File.separator + "data";
		}
		return sRoot + File.separator + FILE_NAME_PROJECT;
	}

	public static String getRootFilePath() {

		String sProjectFilePath = getProjectFilePath();
	
		// Each call recomputes the path and overwrites this static field, for example <project
		// path>/trs/wcmdata, so the field holds the result of the latest call.
		m_sRootFilePathDir = sProjectFilePath + File.separator + FILE_NAME_APP;
		return m_sRootFilePathDir;
	}

	/**
	 * 根据页面访问的地址从地址中截取出基于上面
	 * 
	 * @param url
	 */
	public static String getFilePathFromUrl(String url) {
		String wcmaddress = StringHelper
				.setStrEndWith(AppConstants.WCMADDRESS_VALUE, "/");
		int position = url.lastIndexOf(wcmaddress);
		String filePath = url.substring(position + wcmaddress.length());
		return getRootFilePath() + File.separator + filePath;
	}
}
