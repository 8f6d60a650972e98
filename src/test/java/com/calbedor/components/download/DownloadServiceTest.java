/*
 * Runs DownloadService against a local content server under Robolectric and compares the bytes
 * written below external storage with the served file. The download work finishes off the test
 * thread, so the tests poll the stored row, idling the main looper each time, until its current
 * size equals its total size. Two resume tests plant a partial file and a matching row first, one
 * served by the content server and one by a server that always sends the whole body. The
 * mobile-data test changes the network through the app's connectivity receiver and then the
 * download-on-mobile setting.
 */
package com.calbedor.components.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calbedor.media.app.music.MusicPlayerActivity;
import com.calbedor.music.MusicService2;
import com.calbedor.music.types.AudioItem2;
import com.calbedor.stubs.server.ContentServer;
import com.calbedor.util.AppConstants;
import com.calbedor.xizang.voice.Config;
import com.calbedor.xizang.voice.ConnectionChangeReceiver;
import com.calbedor.xizang.voice.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Job 2: a download started from a module screen lands in its category's folder with its row and
 * notification, the downloads page lists it by category and plays it; a stopped download resumes
 * from its last byte; on mobile data downloads stop unless the setting allows them.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

	private static final String URL = "http://m.media-portal.example/download/highlands.mp3";
	private Application app;
	/**
	 * The served file's bytes; every download test compares the file on disk with them.
	 */
	private byte[] source;

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ContentServer.start();
		app = RuntimeEnvironment.getApplication();
		source = Files.readAllBytes(ContentServer.file("m.media-portal.example", "download/highlands.mp3").toPath());
		// Each test starts on Wi-Fi, so only the mobile-data test meets the mobile path.
		network(ConnectivityManager.TYPE_WIFI);
	}

	/** The connection the app sees, told to its receiver as the system would. */
	private void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
				NetworkInfo.State.CONNECTED));
		// Called directly on the receiver's single instance with the connectivity action, so the
		// app reacts to the new type at once.
		ConnectionChangeReceiver.getInstance().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	private Intent request() {
		return request(URL);
	}

	private Intent request(String url) {
		// All request values travel in one bundle under download_bundle; the music category is
		// expected to place the file in the Music download folder.
		Bundle bundle = new Bundle();
		bundle.putString("downloadUrl", url);
		bundle.putInt("category", DownloadEntity.CATEGORY_MUSIC);
		bundle.putString("title", "Song of the highlands");
		bundle.putString("secondTitle", "Folk songs");
		Intent intent = new Intent(app, DownloadService.class);
		intent.putExtra("download_bundle", bundle);
		return intent;
	}

	private DownloadEntity waitForEnd(DownloadDao dao) throws InterruptedException {
		return waitForEnd(dao, URL);
	}

	private DownloadEntity waitForEnd(DownloadDao dao, String url) throws InterruptedException {
		DownloadEntity row = null;
		// Up to 200 rounds of 50ms, about ten seconds. Each round idles the main looper first so
		// posted work runs. The last row read is returned even when unfinished, so a slow or
		// broken download shows up as a failed assertion.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			row = dao.getEntity(url);
			// A total size of zero means the length is not known yet, so it does not count as
			// done.
			if (row != null && row.getTotalSize() > 0 && row.getCurrentSize() == row.getTotalSize()) {
				break;
			}
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
		return row;
	}

	@Test
	public void downloadsIntoTheCategoryFolderListsAndPlays() throws Exception {
		// startCommand with start id 1 delivers the request intent as a startService call would.
		ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class, request()).create().startCommand(0, 1);
		DownloadEntity row = waitForEnd(new DownloadDao(app));

		// Expected place: the Music folder under xizang/Download on external storage, named after
		// the url's last segment.
		File file = new File(Environment.getExternalStorageDirectory(), "xizang/Download/Music/highlands.mp3");
		assertEquals(file.getPath(), row.getFilePath());
		assertArrayEquals(source, Files.readAllBytes(file.toPath()));
		// The bundle sets no language, so CN is the value the row must get without one.
		assertEquals(AppConstants.LanguageType.CN, row.getLanguage());
		// Done, so the service lets its notification go (its thread tells it just after the row's last update).
		for (int i = 0; i < 100 && shadowOf(service.get()).getLastForegroundNotification() != null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNull(shadowOf(service.get()).getLastForegroundNotification());

		Intent page = new Intent(app, DownloadActivity.class).putExtra("download_type", DownloadEntity.CATEGORY_MUSIC);
		// Routes bindService for DownloadService to this running service's binder, so the page
		// talks to the instance that did the download.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class), service.get().onBind(null));
		DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class, page).setup().get();
		// Idled so the bind connection and the page's first load are delivered before the list is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) activity.findViewById(R.id.download_list);
		shadowOf(list).populateItems();
		assertEquals(1, list.getChildCount());
		View item = list.getChildAt(0);
		assertEquals("Song of the highlands", ((TextView) item.findViewById(R.id.title_tv)).getText().toString());
		// A finished download must show its play button.
		assertEquals(View.VISIBLE, item.findViewById(R.id.start_play_btn).getVisibility());

		item.findViewById(R.id.start_play_btn).performClick();
		Intent play = shadowOf(app).getNextStartedService();
		// Other service starts may come first, so the queue is read until MusicService2's play
		// action appears.
		while (play != null && !MusicService2.ACTION_PLAY.equals(play.getAction())) {
			play = shadowOf(app).getNextStartedService();
		}
		// The item handed to the player must point at the downloaded file on disk.
		assertEquals(file.getPath(), ((AudioItem2) play.getSerializableExtra(MusicService2.EXTRA_MUSIC_ITEM)).getSongPath());
		// Playing also opens the player screen.
		assertEquals(MusicPlayerActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	/** A download stopped after 20480 bytes: that part of the file on disk and its row in the store. */
	private DownloadDao stoppedAfter20480Bytes(File file, String url) throws Exception {
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		// The first 20480 bytes of the real file, so a correct resume that adds the rest gives a
		// file equal to source.
		out.write(source, 0, 20480);
		out.close();
		DownloadDao dao = new DownloadDao(app);
		// The row records 20480 bytes done out of the full length, the state the service is
		// expected to resume from.
		dao.insertEntity(new DownloadEntity(file.getPath(), url, "Song of the highlands", "Folk songs", 20480, source.length,
				DownloadEntity.CATEGORY_MUSIC, AppConstants.LanguageType.CN, null));
		return dao;
	}

	@Test
	public void aStoppedDownloadResumesFromItsLastByte() throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), "xizang/Download/Music/highlands.mp3");
		DownloadDao dao = stoppedAfter20480Bytes(file, URL);

		Robolectric.buildService(DownloadService.class, request()).create().startCommand(0, 1);
		// Passing needs the finished file to equal source; adding the whole body after the 20480
		// bytes already on disk would not.
		waitForEnd(dao);

		assertArrayEquals(source, Files.readAllBytes(file.toPath()));
	}

	@Test
	public void aResumeFromAServerThatIgnoresTheRangeWritesTheFileFromItsStart() throws Exception {
		// A server that always answers 200 with the whole body.
		String address = System.getProperty("server.address", "127.0.0.1");
		// Port 0 lets the system pick a free port, read back below for the url; a system property
		// can override the address.
		HttpServer whole = HttpServer.create(new InetSocketAddress(address, 0), 0);
		whole.createContext("/", ex -> {
			// Answers 200 with the full length whatever Range header is sent, so the file only
			// comes out equal to source if the service writes it from byte 0 instead of appending.
			ex.sendResponseHeaders(200, source.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(source);
			}
		});
		whole.start();
		try {
			String url = "http://" + address + ":" + whole.getAddress().getPort() + "/download/whole.mp3";
			File file = new File(Environment.getExternalStorageDirectory(), "xizang/Download/Music/whole.mp3");
			// The same partial file and row, but under this server's url.
			DownloadDao dao = stoppedAfter20480Bytes(file, url);

			Robolectric.buildService(DownloadService.class, request(url)).create().startCommand(0, 1);
			waitForEnd(dao, url);

			assertArrayEquals(source, Files.readAllBytes(file.toPath()));
		} finally {
			// Stopped in finally so a failed assertion does not leave the server running.
			whole.stop(0);
		}
	}

	@Test
	public void deleteBeforeTheServiceIsBoundDoesNotCrash() {
		// The service cannot be bound, so the page has no connection when delete is pressed.
		shadowOf(app).declareComponentUnbindable(new ComponentName(app, DownloadService.class));
		DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class, new Intent(app, DownloadActivity.class)).setup().get();
		activity.findViewById(R.id.download_delete).performClick();
		// Passing means the click neither threw nor closed the page.
		assertFalse(activity.isFinishing());
	}

	@Test
	public void onMobileDataDownloadsStopUnlessAllowed() throws Exception {
		// Switches to mobile data before the service is started.
		network(ConnectivityManager.TYPE_MOBILE);

		DownloadService service = Robolectric.buildService(DownloadService.class, request()).create().startCommand(0, 1).get();
		// Gives the service time to act; the download must not be running afterwards.
		Thread.sleep(300);
		assertFalse(service.isDownloading(URL));
		// While held back, the service still shows a foreground notification titled Downloads.
		assertEquals("Downloads", shadowOf(shadowOf(service).getLastForegroundNotification()).getContentTitle());
		// No file may be created while the download is held back.
		assertFalse(new File(Environment.getExternalStorageDirectory(), "xizang/Download/Music/highlands.mp3").exists());

		Config.setDownloadOnMobileNetwork(app, true);
		// With mobile downloads allowed, a second start command with a new start id must finish
		// the download.
		service.onStartCommand(request(), 0, 2);
		waitForEnd(new DownloadDao(app));
		assertArrayEquals(source, Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "xizang/Download/Music/highlands.mp3").toPath()));
	}
}
