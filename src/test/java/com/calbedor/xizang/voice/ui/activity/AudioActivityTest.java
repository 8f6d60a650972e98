/*
 * Opens the audio detail page with a list item on a local page server and follows it through
 * loading, playback, seeking, the counters, download, sharing and a second visit. A newly
 * delivered intent with another item must also reload the page. The application's media handle is
 * polled through waitFor until each asynchronous step shows.
 */
package com.calbedor.xizang.voice.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.webkit.WebView;

import com.bumptech.glide.Glide;
import com.calbedor.xizang.voice.MediaHandleAidl;
import com.calbedor.xizang.voice.PagesJobs;
import com.calbedor.xizang.voice.PagesRunner;
import com.calbedor.xizang.voice.R;
import com.calbedor.xizang.voice.VtibetApplication;
import com.calbedor.xizang.voice.download.DownloadDB;
import com.calbedor.xizang.voice.entity.ListItem;
import com.calbedor.xizang.voice.view.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(PagesRunner.class)
public class AudioActivityTest {
    /**
     * One media address, marked playable for the player and used as the key to look up the
     * download record.
     */
    private static final String MEDIA = "http://m.media.example/vtibet/media/morning_news.mp3";

    @Before
    public void setUp() {
        // Each test starts the page server and marks the media playable before any page is opened.
        PagesJobs.startServer();
        PagesJobs.playable(MEDIA);
        // Glide keeps its engine in static fields; each test loads its pictures with a fresh one
        ReflectionHelpers.callStaticMethod(Glide.class, "tearDown");
    }

    /**
     * Passes the item under the extra key "item" and runs the activity through setup.
     */
    private static AudioActivity open(ListItem item) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudioActivity.class).putExtra("item", item);
        return Robolectric.buildActivity(AudioActivity.class, intent).setup().get();
    }

    @Test
    public void audioPageOpensThePassedItemPlaysSeeksAndKeepsItsCounters() throws Exception {
        // The counter and download steps below run with a signed-in user.
        PagesJobs.signIn();
        // the page was last opened for another item; a list passes this one as "item"
        VtibetApplication.app().setAudioItem(PagesJobs.item("4", "other", PagesJobs.BASE + "detail/none.json", "", ""));
        // A type 4 item whose detail JSON is a1.json on the page server.
        ListItem item = PagesJobs.item("4", "a1", PagesJobs.BASE + "detail/a1.json", "", "");
        final AudioActivity activity = open(item);
        final MediaHandleAidl player = VtibetApplication.app().getMediaHandleAidl();
        // The title comes from the loaded detail, so it is waited for rather than read at once.
        PagesJobs.waitFor(() -> PagesJobs.text(activity, R.id.voice_detail_name).equals("Morning News from Lhasa"));
        // The web view shows the article page named by the a1 detail.
        assertEquals(PagesJobs.BASE + "article/a1.html", shadowOf((WebView) activity.findViewById(R.id.voice_detail_webview)).getLastLoadedUrl());
        // The background turns into a bitmap once the picture has loaded.
        PagesJobs.waitFor(() -> activity.findViewById(R.id.audio_layout).getBackground() instanceof BitmapDrawable);

        // the service prepares the media and plays; the bar takes the track's length
        final SeekBar bar = (SeekBar) activity.findViewById(R.id.voice_detail_seekBar);
        // The bar's maximum is the track length in milliseconds: 60000 is one minute.
        PagesJobs.waitFor(() -> bar.getMax() == 60000);
        PagesJobs.waitFor(() -> isPlaying(player));
        // While playing, the play button pauses.
        activity.findViewById(R.id.video_detail_play_btn).performClick();
        PagesJobs.waitFor(() -> !isPlaying(player));
        bar.setProgress(30000);
        // setProgress alone does not end a touch, so the listener's stop callback is called by
        // hand; that is what sends the seek.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        // the service resumes from the new place
        PagesJobs.waitFor(() -> isPlaying(player) && position(player) >= 30000);

        activity.findViewById(R.id.layout_collect).performClick();
        activity.findViewById(R.id.layout_praise).performClick();
        // Favourite and like counts update only after their requests return, so both are waited
        // for.
        PagesJobs.waitFor(() -> PagesJobs.text(activity, R.id.txt_collect).equals("Favourites 1")
                && PagesJobs.text(activity, R.id.txt_praise).equals("Likes 1"));
        activity.findViewById(R.id.layout_download).performClick();
        // The download count rises at once on click, while the download record is written later.
        assertEquals("Downloads 1", PagesJobs.text(activity, R.id.txt_download));
        PagesJobs.waitFor(() -> DownloadDB.getInstance().getDownLoadInfo(MEDIA) != null);

        activity.findViewById(R.id.layout_share).performClick();
        // The shared text carries the article address.
        assertTrue(PagesJobs.shared(activity).contains(PagesJobs.BASE + "article/a1.html"));

        // the stored counters come back on the next visit
        final AudioActivity again = open(item);
        PagesJobs.waitFor(() -> PagesJobs.text(again, R.id.txt_download).equals("Downloads 1"));
        assertEquals("Favourites 1", PagesJobs.text(again, R.id.txt_collect));
        // The favourite icon is shown as selected when the stored favourite count comes back.
        assertTrue(again.findViewById(R.id.image_collect).isSelected());
    }

    @Test
    public void aNewIntentWithAnotherItemReloadsThePageForIt() {
        Intent first = new Intent(RuntimeEnvironment.getApplication(), AudioActivity.class)
                .putExtra("item", PagesJobs.item("4", "other", PagesJobs.BASE + "detail/none.json", "", ""));
        ActivityController<AudioActivity> page = Robolectric.buildActivity(AudioActivity.class, first).setup();
        // the page is on top and a list opens another item in it
        page.newIntent(new Intent(first).putExtra("item", PagesJobs.item("4", "a1", PagesJobs.BASE + "detail/a1.json", "", "")));
        PagesJobs.waitFor(() -> PagesJobs.text(page.get(), R.id.voice_detail_name).equals("Morning News from Lhasa"));
    }

    private static int position(MediaHandleAidl player) {
        try {
            // The handle's calls declare a checked exception, so it is turned into an
            // AssertionError to keep waitFor lambdas simple.
            return player.getCurrentPosition();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static boolean isPlaying(MediaHandleAidl player) {
        try {
            return player.isPlaying();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
