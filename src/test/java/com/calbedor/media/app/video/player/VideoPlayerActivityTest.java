/*
 * Robolectric tests of VideoPlayerActivity on top of ShadowMediaPlayer. Every data source reports
 * a 60 s duration, and each MediaPlayer the code creates is added to players, so playing() can
 * wait until the newest one has the expected source and is playing. play() closes any screen still
 * open and builds a new one from a VideoPlayerTask extra; close() also runs after each test. The
 * tests cover a series of mas ids played in order with its controls, menu, share, next and error
 * handling, a stream that cannot be opened, and a downloaded video played from its local file.
 */
package com.calbedor.media.app.video.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.calbedor.components.download.DownloadManager;
import com.calbedor.components.download.DownloadService;
import com.calbedor.media.app.tv.Jobs;
import com.calbedor.music.MusicService2;
import com.calbedor.stubs.server.ContentServer;
import com.calbedor.xizang.voice.Config;
import com.calbedor.xizang.voice.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {

	/**
	 * Holds every player made during a test, in creation order, across play() calls.
	 */
	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
	/**
	 * Controller of the open player screen, or null when none is open.
	 */
	private ActivityController<VideoPlayerActivity> screen;
	private Application app;

	@Before
	public void setUp() {
		Jobs.startServer();
		app = RuntimeEnvironment.getApplication();
		// every stream the player is given is a 60 s video here
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		// The create listener fills players, and last() reads from it.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		Jobs.loadConfig();
	}

	/** The player screen is left as when the user goes back, which also ends its progress polling. */
	@After
	public void close() {
		if (screen != null) {
			// Runs the lifecycle in order down to destroy. Setting the field to null makes a
			// second close do nothing.
			screen.pause().stop().destroy();
			screen = null;
		}
	}

	private VideoPlayerActivity play(VideoPlayerTask task) {
		// Closes the previous screen first, so at most one player screen is alive.
		close();
		screen = Robolectric.buildActivity(VideoPlayerActivity.class,
				new Intent(app, VideoPlayerActivity.class).putExtra(VideoPlayerActivity.EXTRA_PLAY_TASK, task)).setup();
		return screen.get();
	}

	private ShadowMediaPlayer playing(String url) {
		// Builds the DataSource the same way the shadow stores it, so equals matches only that
		// URL. The wait needs a player, the right source and playback running.
		final DataSource source = DataSource.toDataSource(app, Uri.parse(url));
		Jobs.waitFor(() -> !players.isEmpty() && source.equals(shadowOf(last()).getDataSource()) && last().isPlaying());
		return shadowOf(last());
	}

	private MediaPlayer last() {
		// Throws when no player exists; playing() checks that the list is not empty before calling
		// it.
		return players.get(players.size() - 1);
	}

	@Test
	public void seriesPlaysTheStreamsTheMasServiceNamesAndFollowsTheControls() {
		VideoPlayerTask task = new VideoPlayerTask("Lhasa Story", 0, 1, Arrays.asList(9101, 9102, 9103), 7002);
		task.setShareInfo("Lhasa Story", "Watch Lhasa Story", Jobs.HOST + "share/tv/lhasa_story.html", null);
		VideoPlayerActivity act = play(task);
		// The first mas id, 9101, should play from its _m.mp4 stream.
		ShadowMediaPlayer first = playing(Jobs.HOST + "video/streams/9101_m.mp4");
		assertEquals(View.INVISIBLE, act.findViewById(R.id.cover).getVisibility());
		// The prePlay request for the first id must have gone to the server's MAS address.
		assertTrue(ContentServer.requests().stream().anyMatch(r -> r.startsWith("m.media-portal.example/mas/openapi/pages.do?method=prePlay&appKey=xizangvoice&json=") && r.contains("9101")));
		assertEquals("Lhasa Story Episode 1", ((TextView) act.findViewById(R.id.title)).getText().toString());
		// Playback sends a MusicService2 stop broadcast.
		assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> MusicService2.ACTION_STOP.equals(i.getAction())));

		ImageButton playPause = (ImageButton) act.findViewById(R.id.btn_play_pause);
		playPause.performClick();
		assertFalse(last().isPlaying());
		// The play/pause button's icon is checked by the resource it was created from.
		assertEquals(R.drawable.ic_video_player_play, shadowOf(playPause.getDrawable()).getCreatedFromResId());
		playPause.performClick();
		assertTrue(last().isPlaying());

		// the volume keys move the volume bar, and the bar the player's volume (60 % at first)
		assertEquals(0.6f, first.getLeftVolume(), 0.001f);
		// One volume-down key step moves the left volume from 0.6 to 0.5; the 0.001 tolerance
		// absorbs float error.
		act.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertEquals(0.5f, first.getLeftVolume(), 0.001f);

		// the menu holds scale, download and share
		act.findViewById(R.id.btn_menu).performClick();
		assertEquals(View.VISIBLE, act.findViewById(R.id.left_menu).getVisibility());
		act.findViewById(R.id.btn_share).performClick();
		// The started activity carries the share intent in EXTRA_INTENT, and its text is the share
		// description, a space and the share URL.
		Intent share = shadowOf(act).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Watch Lhasa Story " + Jobs.HOST + "share/tv/lhasa_story.html", share.getStringExtra(Intent.EXTRA_TEXT));

		act.findViewById(R.id.btn_next).performClick();
		ShadowMediaPlayer second = playing(Jobs.HOST + "video/streams/9102_m.mp4");
		assertEquals("Lhasa Story Episode 2", ((TextView) act.findViewById(R.id.title)).getText().toString());

		// a playback error is reported, and the series goes on with the next episode
		second.invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
		// After the error, the third stream, 9103, must start playing.
		playing(Jobs.HOST + "video/streams/9103_m.mp4");
	}

	@Test
	public void aStreamThePlayerCannotOpenShowsThePlayError() {
		String url = Jobs.HOST + "video/streams/9301_m.mp4";
		// addException makes setDataSource throw for that source, so the player never gets as far
		// as preparing.
		ShadowMediaPlayer.addException(DataSource.toDataSource(app, Uri.parse(url)), new java.io.IOException("unreachable"));
		VideoPlayerActivity act = play(new VideoPlayerTask("Yak Herders", 1, url));
		// Waits for the cover text to show, then checks the cover and the play error message.
		Jobs.waitFor(() -> act.findViewById(R.id.cover_text).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, act.findViewById(R.id.cover).getVisibility());
		assertEquals(app.getString(R.string.video_player_play_error), ((TextView) act.findViewById(R.id.cover_text)).getText().toString());
	}

	@Test
	public void aDownloadedVideoPlaysFromDiskAndAPathPlaysDirectly() {
		String stream = Jobs.HOST + "video/streams/9201_m.mp4";
		VideoPlayerTask task = new VideoPlayerTask("Yak Herders", 0, 9201, 7005);
		VideoPlayerActivity act = play(task);
		playing(stream);
		act.findViewById(R.id.btn_download).performClick();
		// Takes the first DownloadService start, which should carry the stream URL in its download
		// bundle.
		Intent download = Jobs.startedServices(DownloadService.class).get(0);
		assertEquals(stream, download.getBundleExtra("download_bundle").getString("downloadUrl"));

		// the test machine is on a mobile network, where downloads need the user's leave
		Config.setDownloadOnMobileNetwork(app, true);
		// Runs the download service by hand with start id 1, since nothing here starts the intent
		// on its own.
		Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);
		final DownloadManager downloads = new DownloadManager(app);
		// Waits until the manager records a local path for the stream, then closes it.
		Jobs.waitFor(() -> downloads.getDownloadLocalPath(stream) != null);
		String file = downloads.getDownloadLocalPath(stream);
		downloads.close();

		// The same task played again must use the downloaded file, not the stream.
		play(task);
		playing(file);

		// A task built with type 1 and the file path plays that path as given.
		play(new VideoPlayerTask("Yak Herders", 1, file));
		playing(file);
	}
}
