/*
 * Caches a proxied stream to a file under the root directory as an HttpGetProxy.Listener.
 * onConnect decides whether to cache and opens a .temp file, onReceive appends body bytes to it,
 * and onDisconnect closes it and renames it to the cache file only when the byte count equals the
 * Content-Length, otherwise deleting. The fields hold per-connection state, so the calls are
 * expected in onConnect, onReceive, onDisconnect order for one connection at a time.
 */
package com.calbedor.media.app.music.mediaplayer;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class WriteLocalFileListener implements HttpGetProxy.Listener {
	public static final String TAG = "WriteLocalFileListener";
	
	//缓存文件
	private File cacheFile;
	
	//是否立即缓存
	private boolean doCache;
	
	//当前文件临时储存的位置
	private File tempFile;
	
	//文件输出流
	private FileOutputStream cacheFOS;
	
	//接收到的数据长度
	private int receiveLen;
	
	//内容 总 长度
	private int contentlen;
	
	//文件保存根路径
	private String root;

	public WriteLocalFileListener(String rootDir) {
		Log.i(TAG, "root url: " + rootDir);
		this.root = rootDir;
	}

	@Override
	public void onConnect(String url, boolean isSeek, int contentlen) {
		Log.i(TAG, String.format("connected url: %s isSeek: %s conttentLen: %s",
				url, isSeek, contentlen));

		cacheFile = getCacheFile(url);
		//doCache：不是seek， contentlen>0， 缓存文件不存在，还有sd卡就自动缓存
		doCache = !isSeek && contentlen > 0
				&& (!cacheFile.exists() || cacheFile.length() <= 0)
				&& Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);

		Log.i(TAG, "localPath: " + cacheFile.getAbsolutePath());
		Log.i(TAG, "doCache: " + doCache);
		
		// receiveLen restarts at 0 for every connection, while contentlen is only updated when
		// caching, so onDisconnect compares against it only under doCache.
		receiveLen = 0;
		//这里检测是否要创建缓存
		if (doCache) {
			tempFile = getCacheTempFile(url);

			Log.i(TAG, "temp file: " + tempFile.getAbsolutePath());
			if (!tempFile.getParentFile().exists()) {
				//创建路径
				Log.i(TAG, "make temp file parent folder");
				tempFile.getParentFile().mkdirs();
			}

			this.contentlen = contentlen;

			try {
				if (tempFile.exists()) {
					Log.i(TAG, "temp file exist, remove");
					tempFile.delete();
				}
				tempFile.createNewFile();
				//当程序正常结束，文件才会被删除
				tempFile.deleteOnExit();
				//创建文件输出流
				cacheFOS = new FileOutputStream(tempFile);
			} catch (FileNotFoundException e) {
				Log.w(TAG, "can not open file output stream " + e);
				e.printStackTrace();
				doCache = false;
			} catch (IOException e) {
				e.printStackTrace();
				doCache = false;
			}
		}
	}

	/**
	 * 接受并且把音乐文件转化成本地文件
	 */
	@Override
	public void onReceive(byte[] buf, int offset, int datalen) {
		if (doCache) {
			try {
				cacheFOS.write(buf, offset, datalen);
				receiveLen += datalen;
			} catch (IOException e) {
				// After a failed write, the stream is closed, caching stops for this connection and
				// any saved cache file for this URL is removed.
				deleteCacheFile();
				doCache = false;
				Log.w(TAG, "write local file throws exception, cancel cache "
						+ e);
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onDisconnect() {
		Log.i(TAG, "disconnected receiveLen: " + receiveLen);
		// Closing before the rename puts all written bytes in the temp file. With Content-Length
		// 5000, receiving 5000 bytes saves the file; receiving 4096 means the connection broke
		// early, and the cache file for the URL is deleted.
		closeCacheFile();
		//文件是否接受完整
		if (doCache && receiveLen == contentlen) {
			//是就保存起来
			Log.i(TAG, "data complete, save file");
			saveCacheFile();
		} else if (doCache) {
			//否就删除 --》数据没有接受完整 就中途切断了链接
			Log.i(TAG, "data not complete, delete file");
			deleteCacheFile();
		}
	}

	private void closeCacheFile() {
		if (cacheFOS != null) {
			try {
				cacheFOS.close();
				cacheFOS = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void saveCacheFile() {
		if (!cacheFile.getParentFile().exists()) {
			Log.i(TAG, "create cache file parent");
			cacheFile.getParentFile().mkdirs();
		}

		if (cacheFile.exists()) {
			Log.i(TAG, "create file exist, delete");
			cacheFile.delete();
		}
		Log.i(TAG, String.format("rename temp file: %s to cache file: %s",
				tempFile.getAbsoluteFile(), cacheFile.getAbsoluteFile()));
		//把临时文件转换成本地文件
		boolean renameResult = tempFile.renameTo(cacheFile);
		Log.i(TAG, "rename success: " + renameResult);
	}

	private void deleteCacheFile() {
		closeCacheFile();
		if (cacheFile != null && cacheFile.exists()) {
			cacheFile.delete();
		}
	}

	/**
	 * 解析 URL 与 sd卡的对应关系
	 * @param url
	 * @return
	 */
	public File getCacheFile(String url) {
		String s = toRelativePath(url);
		return new File(root, s);
	}

	public File getCacheTempFile(String url) {
		String s = toRelativePath(url);
		return new File(root, s + ".temp");
	}

	/**
	 * Strips an http or https scheme and drops . and .. segments, while the -1 limit keeps empty
	 * segments. A URL with host h and path /x/../y.mp3 gives h/x/y.mp3; a port or query text stays
	 * part of the name.
	 */
	private static String toRelativePath(String url) {
		String s = url.replaceFirst("^http[s]?://", "");
		StringBuilder sb = new StringBuilder();
		for (String part : s.split("/", -1)) {
			if (part.equals(".") || part.equals("..")) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append('/');
			}
			sb.append(part);
		}
		return sb.toString();
	}
}
