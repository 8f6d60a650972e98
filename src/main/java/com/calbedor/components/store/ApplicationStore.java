/*
 * Builds and caches the file-system directories where downloaded data is stored, plus helpers that
 * map a URL to a file path under them. init sets the package name that goes into every path, so it
 * has to run before the first getter call. Each root path is computed once and then kept in a
 * static field.
 */
package com.calbedor.components.store;

import android.os.Environment;

import com.calbedor.util.StringHelper;

import java.io.File;

public class ApplicationStore {
	private static final String CACHE_DIR = "cache";
	private static final String PERSISTENT_DIR = "persistent";
	private static final String SD_ANDROID_DATA_DIR = "Android/data";
	private static final String INTERNAL_DATA_DIR = "data";
	private static final String WCM_DATA_DIR = "trs/wcmdata";
	private static String m_sCacheRootFilePath = null;
	private static String m_sPersistentRootFilePath = null;
	private static String m_sPackage = "com.calbedor.xizang.voice";

	public static void init(String sPackageName) {
		m_sPackage = sPackageName;
	}

	/**
	 * The base is external storage's Android/data when the medium is mounted, otherwise the device
	 * data directory's data folder. The package name and a trailing separator are then appended.
	 */
	private static String getProjectFilePath() {
		String sRoot;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			sRoot = StringHelper.setStrEndWith(Environment
					.getExternalStorageDirectory().getAbsolutePath(),
							File.separator)
						+ SD_ANDROID_DATA_DIR;
		} else {
			sRoot = StringHelper.setStrEndWith(Environment
					.getDataDirectory().getAbsolutePath(), File.separator)
						+ INTERNAL_DATA_DIR;
		}
		return sRoot + File.separator + m_sPackage + File.separator;
	}

	private static String getRootFilePath() {
		String sProjectFilePath = getProjectFilePath();
		return sProjectFilePath + WCM_DATA_DIR + File.separator;
	}

	/**
	 * Once computed, the path is cached for the life of the process. A later init or storage
	 * change does not alter it.
	 */
	public static String getCacheRootFilePath() {
		if (m_sCacheRootFilePath == null) {
			m_sCacheRootFilePath = getRootFilePath() + CACHE_DIR
					+ File.separator;
		}
		return m_sCacheRootFilePath;
	}

	public static String getPersisentRootFilePath() {
		if (m_sPersistentRootFilePath == null) {
			m_sPersistentRootFilePath = getRootFilePath() + PERSISTENT_DIR
					+ File.separator;
		}
		return m_sPersistentRootFilePath;
	}

	public static String getCacheFilePathFromURL(String sURL) {
		String s = sURL.replaceFirst("^http[s]?://", "");
		return getCacheRootFilePath() + s;
	}

	public static String getPesisitentFilePathFromURL(String sURL) {
		String s = sURL.replaceFirst("^http[s]?://[^/]+/", "");
		return getPersisentRootFilePath() + s;
	}
}
