/*
 * Returns a local file for an image URL, downloading it into a disk cache directory only when the
 * cache does not already contain that URL. Otherwise it returns the existing cache file without
 * any network access.
 */
package com.calbedor.util;

import android.content.Context;
import android.util.Log;

import com.calbedor.util.picutil.DiskLruCache;
import com.calbedor.util.picutil.Pic_Utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PicDownFun {
	/**
	 * 下载图片返回File并缓存到本地
	 * @param context
	 * @param urlString
	 * @return 缓存文件，下载失败返回null
	 */
	public File downloadBitmap(Context context, String urlString) {
		final File cacheDir = DiskLruCache.getDiskCacheDir(context, "http");

		final DiskLruCache cache = DiskLruCache.openCache(context, cacheDir,
				10485760L);

		// 创建新的File
		File file = new File(cache.createFilePath(urlString));

		if (!cache.containsKey(urlString)) {
			Pic_Utils.disableConnectionReuseIfNecessary();
			HttpURLConnection urlConnection = null;
			BufferedOutputStream out = null;
			try {
				// 构造URL
				URL url = new URL(urlString);
				// 打开连接
				urlConnection = (HttpURLConnection) url.openConnection();
				// Bytes are copied one at a time, but both streams buffer 8192 bytes, so the
				// underlying reads and writes happen in larger blocks.
				final InputStream in = new BufferedInputStream(
						urlConnection.getInputStream(),
						8192);
				out = new BufferedOutputStream(new FileOutputStream(file),
						8192);
				int b;
				while ((b = in.read()) != -1) {
					out.write(b);
				}
				// The finally block runs before this return completes, so the output is flushed
				// and closed by the time the caller gets the file.
				return file;
			} catch (final IOException e) {
				Log.e("...", "Error in downloadBitmap - " + e);
				// A truncated file would count as cached from now on.
				file.delete();
			} finally {
				if (urlConnection != null) {
					urlConnection.disconnect();
				}
				try {
					if (out != null) {
						out.close();
					}
				} catch (final IOException e) {
					Log.e("...", "Error in downloadBitmap - " + e);
				}
			}
			// Reached only after an IOException, once the partial file has been deleted.
			return null;
		}
		return file;
	}
}
