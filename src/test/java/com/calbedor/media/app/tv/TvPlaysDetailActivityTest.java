/*
 * Opens TvPlaysDetailActivity on detail JSON served by the stub server and waits until its content
 * view is visible. For a series, it checks the episode grid, player intents carrying a
 * VideoPlayerTask, the share text, and a choice dialog whose ticked rows each start
 * DownloadService. For a single video, there is no grid, the picture plays, and download starts
 * DownloadService with no dialog. A third test checks that touches ending in ACTION_CANCEL start
 * neither an activity nor a download.
 */
package com.calbedor.media.app.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.calbedor.components.download.DownloadService;
import com.calbedor.media.app.video.player.VideoPlayerActivity;
import com.calbedor.media.app.video.player.VideoPlayerTask;
import com.calbedor.xizang.voice.R;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TvPlaysDetailActivityTest {

	@Before
	public void setUp() {
		Jobs.startServer();
	}

	/**
	 * Builds the address from the key: "lhasa_story" gives HOST + "tv/detail/lhasa_story.json".
	 * Content becomes visible once the load has been shown, so the wait marks the page as ready.
	 */
	private TvPlaysDetailActivity open(String key) {
		Intent intent = new Intent().putExtra("url", Jobs.HOST + "tv/detail/" + key + ".json");
		TvPlaysDetailActivity act = Robolectric.buildActivity(TvPlaysDetailActivity.class, intent).setup().get();
		Jobs.waitFor(() -> act.findViewById(R.id.tv_detail_content).getVisibility() == View.VISIBLE);
		return act;
	}

	/**
	 * Sends a down at time 0 and an up at time 10 ms, both at (1, 1), as a raw touch pair instead
	 * of performClick.
	 */
	private static void tap(View v) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/**
	 * Fails unless the intent targets VideoPlayerActivity, then returns the task it carries.
	 */
	private static VideoPlayerTask task(Intent intent) {
		assertEquals(VideoPlayerActivity.class.getName(), Jobs.target(intent));
		return (VideoPlayerTask) intent.getSerializableExtra(VideoPlayerActivity.EXTRA_PLAY_TASK);
	}

	@Test
	public void seriesShowsItsEpisodesPlaysSharesThemAndDownloadsTheTickedOnes() {
		// loadConfig waits until "masurl" is set, so the config is in place before the activity is
		// built.
		Jobs.loadConfig();
		TvPlaysDetailActivity act = open("lhasa_story");
		assertEquals("Lhasa Story", ((TextView) act.findViewById(R.id.title)).getText().toString());
		assertEquals("A family drama set in old Lhasa, told over three episodes.",
				((TextView) act.findViewById(R.id.plays_detail_des)).getText().toString());
		GridView episodes = (GridView) act.findViewById(R.id.plays_episode);
		assertEquals(3, episodes.getCount());
		assertEquals("Ep. 2", ((TextView) episodes.getAdapter().getView(1, null, episodes)).getText().toString());

		// Clicking episode 1 gives a task at index 1 that still lists all three ids, so the player
		// gets the whole series.
		episodes.performItemClick(null, 1, 1);
		VideoPlayerTask second = task(shadowOf(act).getNextStartedActivity());
		assertEquals(1, second.getVideoIndex());
		assertEquals(Arrays.asList(9101, 9102, 9103), second.getMasid());

		tap(act.findViewById(R.id.play_layout));
		// The play button starts from the first episode.
		assertEquals(0, task(shadowOf(act).getNextStartedActivity()).getVideoIndex());

		tap(act.findViewById(R.id.share_layout));
		// The started activity is a chooser, and the text to send is inside the intent stored
		// under EXTRA_INTENT.
		Intent share = shadowOf(act).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Watch Lhasa Story on Xizang Voice " + Jobs.HOST + "share/tv/lhasa_story.html",
				share.getStringExtra(Intent.EXTRA_TEXT));

		tap(act.findViewById(R.id.download_layout));
		Jobs.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListView items = dialog.getListView();
		assertEquals(3, items.getCount());
		// Ticks rows 0 and 2, leaving row 1 out, so only the first and third episodes should
		// download.
		items.performItemClick(items.getChildAt(0), 0, 0);
		items.performItemClick(items.getChildAt(2), 2, 2);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// One looper step lets the confirm run before the started services are collected.
		Jobs.waitFor(() -> true);
		// startedServices drains the whole queue of started services and keeps DownloadService
		// starts in the order they were made, so index 0 is the first episode and index 1 the
		// third.
		List<Intent> downloads = Jobs.startedServices(DownloadService.class);
		assertEquals(2, downloads.size());
		Bundle first = downloads.get(0).getBundleExtra("download_bundle");
		Bundle third = downloads.get(1).getBundleExtra("download_bundle");
		// Stream addresses are built from the episode ids, such as 9101 giving
		// video/streams/9101_m.mp4.
		assertEquals(Jobs.HOST + "video/streams/9101_m.mp4", first.getString("downloadUrl"));
		assertEquals(Jobs.HOST + "video/streams/9103_m.mp4", third.getString("downloadUrl"));
		assertEquals(1, third.getInt("category"));
	}

	@Test
	public void singleVideoPlaysAndDownloadsAtOnce() {
		TvPlaysDetailActivity act = open("yak_herders");
		// A single video has no episode grid.
		assertEquals(View.GONE, act.findViewById(R.id.plays_episode).getVisibility());
		act.findViewById(R.id.plays_detail_pic).performClick();
		VideoPlayerTask task = task(shadowOf(act).getNextStartedActivity());
		assertEquals(Arrays.asList(9201), task.getMasid());

		tap(act.findViewById(R.id.download_layout));
		// get(0) throws if the download did not start at once.
		Intent service = Jobs.startedServices(DownloadService.class).get(0);
		assertEquals(Jobs.HOST + "video/streams/9201_m.mp4", service.getBundleExtra("download_bundle").getString("downloadUrl"));
	}

	/** A touch that is cancelled (e.g. taken over by a scroll) is no tap: nothing plays, downloads or shares. */
	@Test
	public void cancelledTouchesStartNothing() {
		Jobs.loadConfig();
		TvPlaysDetailActivity act = open("yak_herders");
		// Drains service starts made so far, including the app's own, so the later count covers
		// only the touches.
		Jobs.startedServices(DownloadService.class);
		// Each control gets a down followed by a cancel, with no up.
		for (int id : new int[] {R.id.play_layout, R.id.download_layout, R.id.share_layout}) {
			View v = act.findViewById(id);
			v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
			v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_CANCEL, 1, 1, 0));
		}
		Jobs.waitFor(() -> true);
		assertEquals(0, Jobs.startedServices(DownloadService.class).size());
		// A null result means no activity was started.
		assertNull(shadowOf(act).getNextStartedActivity());
	}
}
