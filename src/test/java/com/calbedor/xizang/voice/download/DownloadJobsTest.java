/*
 * Drives the app's download flow against the local content server: detail pages start audio and
 * video downloads, the downloads page pauses and continues from the stored size or deletes rows in
 * edit mode, and a mobile network with the Wi-Fi-only setting asks before letting downloads run.
 * Before each test the support class resets the app's singletons and binds the real services.
 * Progress is read from DownloadDB rows and DownloadTask's running set, polled with await while
 * the main looper runs. Two tests hold the server's log lock so a download stays in flight while
 * they act on it.
 */
package com.calbedor.xizang.voice.download;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calbedor.stubs.server.ContentServer;
import com.calbedor.xizang.voice.DownloadInfo;
import com.calbedor.xizang.voice.R;
import com.calbedor.xizang.voice.XvDlSearchSupport;
import com.calbedor.xizang.voice.entity.ListItem;
import com.calbedor.xizang.voice.ui.activity.AudioActivity;
import com.calbedor.xizang.voice.ui.activity.ContentActivity;
import com.calbedor.xizang.voice.ui.activity.DownloadActivity;
import com.calbedor.xizang.voice.utils.Constant;
import com.calbedor.xizang.voice.utils.NotificationUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.calbedor.xizang.voice.XvDlSearchSupport.await;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadJobsTest {
    /**
     * The host the content server answers for; serverFile maps a URL under it back to the server's
     * file, whose length is the expected download size.
     */
    private static final String HOST = "m.media.example";
    private static final String AUDIO = "http://" + HOST + "/vtibet/media/morning_news.mp3";
    private static final String VIDEO = "http://" + HOST + "/vtibet/media/namtso_winter.mp4";
    private static final String IMAGE = "http://" + HOST + "/vtibet/img/item.png";

    private Application app;

    @Before
    public void setUp() throws Exception {
        // Resets the download singletons and database helper and binds the real services, so no
        // stored rows or running tasks carry over between tests.
        app = XvDlSearchSupport.start();
    }

    @Test
    public void audioAndVideoPagesDownloadTheirMedia() throws Exception {
        // Type "4" opens the audio detail page; listItem points its docurl at the item's detail
        // JSON on the server.
        AudioActivity audio = Robolectric.buildActivity(AudioActivity.class,
                new Intent(app, AudioActivity.class).putExtra("item", listItem("4", "a1"))).setup().get();
        TextView audioCount = (TextView) audio.findViewById(R.id.txt_download);
        TextView audioName = (TextView) audio.findViewById(R.id.voice_detail_name);
        // The download click only comes after the page shows both the download count and the title
        // loaded from the detail JSON.
        await(() -> audioCount.getText().length() > 0 && audioName.getText().length() > 0);
        audio.findViewById(R.id.layout_download).performClick();

        ContentActivity video = Robolectric.buildActivity(ContentActivity.class,
                new Intent(app, ContentActivity.class).putExtra("item", listItem("5", "v1"))).setup().get();
        await(() -> ((TextView) video.findViewById(R.id.txt_download)).getText().length() > 0
                && ((TextView) video.findViewById(R.id.video_title)).getText().length() > 0);
        video.findViewById(R.id.layout_download).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification 1000 is expected while downloads run; 1001 is the finished notice checked
        // at the end.
        assertNotNull(shadowOf(nm).getNotification(1000));
        await(() -> finished(AUDIO) && finished(VIDEO));
        for (String url : new String[]{AUDIO, VIDEO}) {
            DownloadInfo info = DownloadDB.getInstance().getDownLoadInfo(url);
            File file = new File(info.getFilePath());
            // Downloaded files are expected in a directory named download, each as long as the
            // server's file.
            assertEquals("download", file.getParentFile().getName());
            assertEquals(serverFile(url).length(), file.length());
            assertEquals(file.length(), info.getTotalSize());
        }
        // The video row is stored with type 1 and the audio row with any other type.
        assertEquals(1, DownloadDB.getInstance().getDownLoadInfo(VIDEO).getType());
        assertFalse(DownloadDB.getInstance().getDownLoadInfo(AUDIO).getType() == 1);
        assertEquals("下载完成", shadowOf(shadowOf(nm).getNotification(1001)).getContentText());
    }

    @Test
    public void theFinishedNoticeCanBeSweptAway() {
        NotificationUtil.getInstance().onDownloadSuccess("Morning news");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification done = shadowOf(nm).getNotification(1001);
        assertEquals("下载完成", shadowOf(done).getContentText());
        // With FLAG_ONGOING_EVENT clear, the finished notice can be dismissed by the user.
        assertEquals(0, done.flags & Notification.FLAG_ONGOING_EVENT);
    }

    @Test
    public void downloadsPagePausesContinuesFromStoredSizeAndReopens() throws Exception {
        // A stored, half-fetched audio download: its first bytes differ from the server's, so a
        // continue that starts again from 0 would overwrite them.
        File part = DownloadService.getFile(AUDIO);
        // A thousand zero bytes stand in for the fetched part; got[999] staying 0 later proves the
        // continue did not rewrite them.
        Files.write(part.toPath(), new byte[1000]);
        DownloadInfo stored = info(AUDIO, "Morning news", 2, item("4", "Morning news"));
        stored.setFilePath(part.getPath());
        stored.setCurrentSize(1000);
        // A known total makes the row show its size as current/total, which contains a slash until
        // the download completes.
        stored.setTotalSize(serverFile(AUDIO).length());
        DownloadDB.getInstance().save(stored);

        ActivityController<DownloadActivity> controller = Robolectric.buildActivity(DownloadActivity.class).setup();
        ListView list = (ListView) controller.get().findViewById(R.id.listview);
        shadowOf(list).populateItems();
        View row = list.getChildAt(0);
        assertEquals("Morning news", ((TextView) row.findViewById(R.id.download_name_tv)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.download_size_tv)).getText().toString().contains("/"));

        View operator = row.findViewById(R.id.download_operator_image);
        shadowOf(Looper.getMainLooper()).idle();   // the download service is bound
        // While the lock is held the server cannot answer, so the task is still running when the
        // pause click arrives.
        synchronized (serverLog()) {   // the server answers once this block ends
            operator.performClick();   // continue
            assertTrue(DownloadTask.getInstance().isDownloading(AUDIO));
            operator.performClick();   // pause
        }
        // Pausing ends the task asynchronously, so the test waits until it leaves the running set
        // before reading the stored size.
        await(() -> !DownloadTask.getInstance().isDownloading(AUDIO));
        long paused = DownloadDB.getInstance().getDownLoadInfo(AUDIO).getCurrentSize();
        // At least the stored 1000 and below the total: the continue resumed from the stored size
        // and the pause stopped it short of the end.
        assertTrue(paused >= 1000 && paused < stored.getTotalSize());

        operator.performClick();   // continue again
        // the row shows the whole size once the service's last progress reached the page
        await(() -> finished(AUDIO) && ((TextView) list.getChildAt(0).findViewById(R.id.download_size_tv)).getText().toString().indexOf('/') < 0);
        File file = new File(DownloadDB.getInstance().getDownLoadInfo(AUDIO).getFilePath());
        byte[] got = Files.readAllBytes(file.toPath());
        assertEquals(serverFile(AUDIO).length(), got.length);
        assertEquals(0, got[999]);
        // Byte 1000 matching the server's byte at that offset shows the resume asked for the file
        // from the stored size onward.
        assertEquals('a', got[1000]);

        row = list.getChildAt(0);
        // On a finished row the same operator button plays the file, opening AudioActivity.
        row.findViewById(R.id.download_operator_image).performClick();   // play
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(AudioActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void editModeDeletesSelectedRows() throws Exception {
        DownloadDB.getInstance().save(info(AUDIO, "Morning news", 2, item("4", "Morning news")));
        DownloadDB.getInstance().save(info(VIDEO, "Namtso in winter", 1, item("5", "Namtso in winter")));
        DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.listview);
        shadowOf(list).populateItems();
        assertEquals(2, list.getAdapter().getCount());

        // This button switches the list into edit mode, where each row shows a checkbox; btn_clean
        // then deletes the checked rows.
        activity.findViewById(R.id.btn_clean_text).performClick();
        shadowOf(list).populateItems();
        // Row 1 is the video, since after its deletion the audio row is expected alone at index 0.
        View checkbox = list.getChildAt(1).findViewById(R.id.download_checkbox);
        assertEquals(View.VISIBLE, checkbox.getVisibility());
        checkbox.performClick();
        activity.findViewById(R.id.btn_clean).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(list).populateItems();

        assertNull(DownloadDB.getInstance().getDownLoadInfo(VIDEO));
        assertNotNull(DownloadDB.getInstance().getDownLoadInfo(AUDIO));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(AUDIO, ((DownloadInfo) list.getAdapter().getItem(0)).getFileUrl());
    }

    @Test
    public void mobileNetworkWithOnlyWifiAsksAndNoStopsDownloads() throws Exception {
        // Wi-Fi-only is switched on while the active network is mobile, the case in which the app
        // asks before downloading.
        Constant.setOnlyWifiLoad(app, true);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        DownloadManager.getInstance();
        // Getting the manager binds the download service; idling the looper lets that bind
        // complete before a download starts.
        shadowOf(Looper.getMainLooper()).idle();   // the download service is bound
        synchronized (serverLog()) {   // the server answers once this block ends
            DownloadManager.getInstance().start(VIDEO, IMAGE, "Namtso in winter", item("5", "Namtso in winter"), 1);
            assertTrue(DownloadTask.getInstance().isDownloading(VIDEO));
            // A network state broadcast makes the app check the network again, which with these
            // settings shows the confirm dialog.
            app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
            shadowOf(Looper.getMainLooper()).idle();
            android.app.Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            dialog.findViewById(R.id.alert_btn_no).performClick();
        }
        // Answering no cancels every task and keeps the Wi-Fi-only setting on.
        assertEquals(0, DownloadTask.getInstance().getTaskSize());
        assertTrue(Constant.getOnlyWifiLoad(app));
        // Lets the cancelled download's thread write its last state before the row is read.
        Thread.sleep(300);
        DownloadInfo info = DownloadDB.getInstance().getDownLoadInfo(VIDEO);
        // The total may still be 0 if the server never answered before the cancel; either way the
        // file must be incomplete.
        assertTrue(info.getTotalSize() == 0 || info.getCurrentSize() < info.getTotalSize());
    }

    private static boolean finished(String url) {
        DownloadInfo info = DownloadDB.getInstance().getDownLoadInfo(url);
        // Requires a known total, a matching current size and no running task, so a row still
        // being written does not count as finished.
        return info != null && info.getTotalSize() > 0 && info.getCurrentSize() == info.getTotalSize()
                && !DownloadTask.getInstance().isDownloading(url);
    }

    /** The content server logs each request under this lock before it answers. */
    private static Object serverLog() {
        // The content server shares its log lock as a system property, so the test and the server
        // synchronize on the same object.
        return System.getProperties().get("content.server.log");
    }

    private static File serverFile(String url) {
        // Strips the scheme and host, leaving the path the content server files its content under.
        return ContentServer.file(HOST, url.substring(("http://" + HOST).length()));
    }

    /**
     * Builds a stored row whose file name and path are the ones DownloadService computes for the
     * URL, so the page and service find the same file.
     */
    private static DownloadInfo info(String url, String title, int type, String data) {
        DownloadInfo info = new DownloadInfo();
        info.setFileUrl(url);
        info.setTitle(title);
        info.setImage(IMAGE);
        info.setType(type);
        info.setData(data);
        info.setFileName(DownloadService.getFileName(url));
        info.setFilePath(DownloadService.getFile(url).getPath());
        return info;
    }

    private static ListItem listItem(String type, String id) {
        ListItem item = new ListItem();
        item.setType(type);
        item.setDocid(id);
        item.setDocurl("http://" + HOST + "/vtibet/xvpages/detail/" + id + ".json");
        return item;
    }

    private static String item(String type, String title) {
        // The JSON kept in a row's data field, carrying the item's type and title.
        return "{\"type\":\"" + type + "\",\"title\":\"" + title + "\",\"docid\":\"1\"}";
    }
}
