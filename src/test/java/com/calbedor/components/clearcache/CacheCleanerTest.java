/*
 * Builds a small cache tree of files with known sizes under ApplicationStore's cache root and
 * checks CacheCleaner's reported size and what each clear removes. The clears run in sequence on
 * the same files, so every assertion depends on the steps before it.
 */
package com.calbedor.components.clearcache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.calbedor.components.store.ApplicationStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Job 6: the cache lies under the app's folder on external storage; the cleaner reports its size,
 * clears one module's folder, and on its automatic run only what is a week old.
 */
@RunWith(RobolectricTestRunner.class)
public class CacheCleanerTest {

	/**
	 * Writes size zero bytes to a path relative to the cache root, making the parent folders
	 * first.
	 */
	private static File file(String path, int size) throws IOException {
		File f = new File(ApplicationStore.getCacheRootFilePath() + path);
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		out.write(new byte[size]);
		out.close();
		return f;
	}

	@Test
	public void reportsSizeAndClearsByTypeAndAge() throws Exception {
		// The storage state is set before init, whose resulting cache path the next line checks.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ApplicationStore.init("com.calbedor.xizang.voice");
		assertTrue(ApplicationStore.getCacheRootFilePath().endsWith("/Android/data/com.calbedor.xizang.voice/trs/wcmdata/cache/"));
		File news = file("m.media-portal.example/reader/headlines/list.json", 1024);
		File radio = file("m.media-portal.example/radio/hot/documents.json", 2048);
		File oldPic = file("m.media-portal.example/tk/old.json", 512);
		// Backdated eight days, so it is older than a week; the other two files keep the current
		// time.
		oldPic.setLastModified(System.currentTimeMillis() - 8L * 24 * 60 * 60 * 1000);

		CacheCleaner cleaner = new CacheCleaner();
		// 1024 + 2048 + 512 = 3584 bytes, reported as 3.5KB.
		assertEquals("3.5KB", cleaner.getCacheSize());

		// Clearing the news type with the age flag off must remove the headlines file and keep the
		// radio file.
		cleaner.clearCache(CacheCleaner.CLEAR_NEWS, false);
		assertFalse(news.exists());
		assertTrue(radio.exists());

		// With the age flag on only the eight-day-old file goes, leaving 2048 bytes, reported as
		// 2KB.
		cleaner.clearCache(CacheCleaner.CLEAR_ALL, true);
		assertFalse(oldPic.exists());
		assertTrue(radio.exists());
		assertEquals("2KB", cleaner.getCacheSize());

		cleaner.clearCache(CacheCleaner.CLEAR_ALL, false);
		// An empty cache reports an empty string rather than a size.
		assertEquals("", cleaner.getCacheSize());
	}
}
