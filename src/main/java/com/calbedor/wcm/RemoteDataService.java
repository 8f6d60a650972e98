package com.calbedor.wcm;

import android.os.Handler;
import android.os.Looper;

import com.calbedor.components.store.ApplicationStore;
import com.calbedor.wcm.callback.IDataAsynCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads WCM data over HTTP on worker threads and keeps a copy of each answer under
 * ApplicationStore's cache root; callbacks run on the UI thread.
 */
public class RemoteDataService {

	private static final int TIMEOUT = 15000;
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(4);
	private static final Handler UI = new Handler(Looper.getMainLooper());

	/**
	 * Fetches the url, stores it in the cache and reports whether it differs from the copy cached
	 * before.
	 */
	public void loadJSON(final String url, final IDataAsynCallback callback) {
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				fetchAndDeliver(url, callback, readCache(url), true);
			}
		});
	}

	/**
	 * Delivers the cached copy at once (not changed); once that has run on the UI thread it checks
	 * the network and reports onDataChanged if the answer differs; the cache is left for the
	 * following loadJSON. With no cached copy it fetches like loadJSON.
	 */
	public void loadLocalJSON(final String url, final IDataAsynCallback callback) {
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				final String cached = readCache(url);
				if (cached == null) {
					fetchAndDeliver(url, callback, null, true);
					return;
				}
				final Runnable check = new Runnable() {
					@Override
					public void run() {
						try {
							String data = fetch(url);
							if (!cached.equals(data)) {
								UI.post(new Runnable() {
									@Override
									public void run() {
										callback.onDataChanged();
									}
								});
							}
						} catch (IOException e) {
							// the cached copy stands
						}
					}
				};
				UI.post(new Runnable() {
					@Override
					public void run() {
						callback.onDataLoad(cached, false);
						EXECUTOR.execute(check);
					}
				});
			}
		});
	}

	/**
	 * Always fetches and always delivers, with no cache comparison.
	 */
	public void alwaysLoadJSON(final String url, final IDataAsynCallback callback) {
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				fetchAndDeliver(url, callback, null, false);
			}
		});
	}

	/**
	 * Loads a text resource (such as a lyric file): the cached copy if there is one, else the
	 * network copy, which is then cached.
	 */
	public void loadResource(final String url, final IDataAsynCallback callback) {
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				String cached = readCache(url);
				if (cached != null) {
					postData(callback, cached, false);
					return;
				}
				fetchAndDeliver(url, callback, null, true);
			}
		});
	}

	/**
	 * Fetches the url on the calling (worker) thread and delivers it, changed unless it equals
	 * the cached copy given; store keeps the answer in the cache.
	 */
	private static void fetchAndDeliver(String url, IDataAsynCallback callback, String cached, boolean store) {
		String data;
		try {
			data = fetch(url);
		} catch (IOException e) {
			postError(callback, e);
			return;
		}
		if (store) {
			writeCache(url, data);
		}
		postData(callback, data, cached == null || !cached.equals(data));
	}

	/**
	 * Downloads the url into localPath on the calling thread.
	 */
	public void loadImageFromUrl(String localPath, String url) throws IOException {
		File file = new File(localPath);
		File dir = file.getParentFile();
		if (dir != null && !dir.exists() && !dir.mkdirs()) {
			throw new IOException("cannot create " + dir);
		}
		HttpURLConnection conn = open(url);
		try {
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			boolean done = false;
			try {
				copy(in, out);
				done = true;
			} finally {
				try {
					out.close();
				} finally {
					if (!done) {
						file.delete();
					}
					in.close();
				}
			}
		} finally {
			conn.disconnect();
		}
	}

	// ---------------------------------------------------------------------------------------

	static String fetch(String url) throws IOException {
		HttpURLConnection conn = open(url);
		try {
			InputStream in = conn.getInputStream();
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				copy(in, out);
				return out.toString("UTF-8");
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		conn.setInstanceFollowRedirects(true);
		int code = conn.getResponseCode();
		if (code != HttpURLConnection.HTTP_OK) {
			conn.disconnect();
			throw new IOException("HTTP " + code);
		}
		return conn;
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
	}

	/**
	 * The cache file of a url: the url without its scheme under the cache root, with the
	 * characters a file name cannot hold replaced.
	 */
	static File cacheFile(String url) {
		String path = ApplicationStore.getCacheFilePathFromURL(url);
		String root = ApplicationStore.getCacheRootFilePath();
		String rest = path.substring(root.length()).replaceAll("[?&=:*\"<>|\\\\]", "_");
		if (rest.endsWith("/") || rest.length() == 0) {
			rest += "index";
		}
		return new File(root + rest);
	}

	static String readCache(String url) {
		File file = cacheFile(url);
		if (!file.isFile()) {
			return null;
		}
		try {
			InputStream in = new java.io.FileInputStream(file);
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				copy(in, out);
				return out.toString("UTF-8");
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
	}

	static void writeCache(String url, String data) {
		File file = cacheFile(url);
		File dir = file.getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				out.write(data.getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (IOException e) {
			// the data is still delivered, only not kept
		}
	}

	static void runOnUi(Runnable r) {
		UI.post(r);
	}

	static void runInBackground(Runnable r) {
		EXECUTOR.execute(r);
	}

	private static void postData(final IDataAsynCallback callback, final String data,
			final boolean changed) {
		UI.post(new Runnable() {
			@Override
			public void run() {
				callback.onDataLoad(data, changed);
			}
		});
	}

	private static void postError(final IDataAsynCallback callback, IOException e) {
		final String msg = "Network error: " + e.getMessage();
		UI.post(new Runnable() {
			@Override
			public void run() {
				callback.onError(msg);
			}
		});
	}
}
