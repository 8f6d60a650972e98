package com.calbedor.util.picutil;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * A folder of cached downloads, one file per key (the key URL-encoded into the file name).
 */
public class DiskLruCache {

	private static final String CACHE_FILENAME_PREFIX = "cache_";

	private final File mCacheDir;

	private DiskLruCache(File cacheDir) {
		mCacheDir = cacheDir;
	}

	/**
	 * The folder uniqueName in the external cache when external storage is mounted, in the
	 * internal cache otherwise.
	 */
	public static File getDiskCacheDir(Context context, String uniqueName) {
		File base = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				&& context.getExternalCacheDir() != null ? context.getExternalCacheDir()
				: context.getCacheDir();
		return new File(base, uniqueName);
	}

	/**
	 * The cache in cacheDir (made if missing), or null when the folder can't be written or has
	 * less than maxBytes free.
	 */
	public static DiskLruCache openCache(Context context, File cacheDir, long maxBytes) {
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		if (cacheDir.isDirectory() && cacheDir.canWrite() && cacheDir.getUsableSpace() > maxBytes) {
			return new DiskLruCache(cacheDir);
		}
		return null;
	}

	/** The path of the file that holds key. */
	public String createFilePath(String key) {
		try {
			return mCacheDir.getAbsolutePath() + File.separator + CACHE_FILENAME_PREFIX
					+ URLEncoder.encode(key, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}

	/** Whether key's file is in the cache. */
	public boolean containsKey(String key) {
		String path = createFilePath(key);
		return path != null && new File(path).exists();
	}
}
