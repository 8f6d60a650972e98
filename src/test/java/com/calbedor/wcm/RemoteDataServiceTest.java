package com.calbedor.wcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.calbedor.stubs.server.ContentServer;
import com.calbedor.wcm.callback.IDataAsynCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The cache rules the list screens rest on: a cached copy first, onDataChanged when the server
 * differs (without touching the cache), isChanged against the cached copy, readable errors.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RemoteDataServiceTest {

	private static final String URL = "http://m.media-portal.example/config/app_config.json";

	/** What a callback saw, in order, as "load:<changed>:<text>", "changed" or "error:<msg>". */
	private final List<String> events = new ArrayList<String>();

	private final IDataAsynCallback recorder = new IDataAsynCallback() {
		@Override
		public void onDataChanged() {
			assertTrue(Looper.myLooper() == Looper.getMainLooper());
			events.add("changed");
		}

		@Override
		public void onDataLoad(final String result, final boolean changed) {
			assertTrue(Looper.myLooper() == Looper.getMainLooper());
			// recorded by a message sent from here, as the list screens handle their data
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					events.add("load:" + changed + ":" + result.trim().substring(0, 1));
				}
			});
		}

		@Override
		public void onError(String result) {
			events.add("error:" + result);
		}
	};

	@Before
	public void setUp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ContentServer.start();
		RemoteDataService.cacheFile(URL).delete();
	}

	private void waitForEvents(int count) throws InterruptedException {
		for (int i = 0; i < 200 && events.size() < count; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void cachedCopyFirstThenChangeThenRefresh() throws Exception {
		RemoteDataService.writeCache(URL, "[old copy]");
		RemoteDataService service = new RemoteDataService();

		service.loadLocalJSON(URL, recorder);
		Thread.sleep(300); // the network answer is in before the UI thread runs
		waitForEvents(2);
		assertEquals("load:false:[", events.get(0));
		assertEquals("changed", events.get(1));
		assertEquals("[old copy]", RemoteDataService.readCache(URL));

		// the refresh that onDataChanged leads to sees the new data as changed
		service.loadJSON(URL, recorder);
		waitForEvents(3);
		assertEquals("load:true:{", events.get(2));

		service.loadJSON(URL, recorder);
		waitForEvents(4);
		assertEquals("load:false:{", events.get(3));

		// now cached and equal: no change reported
		service.loadLocalJSON(URL, recorder);
		waitForEvents(5);
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(5, events.size());
		assertEquals("load:false:{", events.get(4));
	}

	@Test
	public void noCacheFetchesAndFailureIsReadable() throws Exception {
		RemoteDataService service = new RemoteDataService();
		service.loadLocalJSON(URL, recorder);
		waitForEvents(1);
		assertEquals("load:true:{", events.get(0));

		String missing = "http://m.media-portal.example/no/such/file.json";
		service.loadJSON(missing, recorder);
		waitForEvents(2);
		assertEquals("error:Network error: HTTP 404", events.get(1));
		assertNull(RemoteDataService.readCache(missing));
		assertFalse(RemoteDataService.cacheFile(missing).exists());
	}
}
