package com.calbedor.wcm;

import java.io.IOException;

/**
 * Loads one WCM url: the cached copy first (isCache true), then the network copy, which replaces
 * the cache. onStart, the results, onError and onEnd all run on the UI thread.
 */
public abstract class LoadWCMJsonTask {

	public abstract void onDataReceived(String result, boolean isCache) throws Exception;

	public abstract void onError(Throwable t);

	protected void onStart() {
	}

	protected void onEnd() {
	}

	/**
	 * Call on the UI thread.
	 */
	public void start(final String url) {
		onStart();
		RemoteDataService.runInBackground(new Runnable() {
			@Override
			public void run() {
				load(url);
			}
		});
	}

	private void load(String url) {
		String cached = RemoteDataService.readCache(url);
		if (cached != null) {
			deliver(cached, true, false);
		}
		try {
			String data = RemoteDataService.fetch(url);
			RemoteDataService.writeCache(url, data);
			deliver(data, false, true);
		} catch (final IOException e) {
			RemoteDataService.runOnUi(new Runnable() {
				@Override
				public void run() {
					onError(e);
					onEnd();
				}
			});
		}
	}

	private void deliver(final String data, final boolean isCache, final boolean last) {
		RemoteDataService.runOnUi(new Runnable() {
			@Override
			public void run() {
				try {
					onDataReceived(data, isCache);
				} catch (Exception e) {
					onError(e);
				}
				if (last) {
					onEnd();
				}
			}
		});
	}
}
