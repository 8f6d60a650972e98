/*
 * Drives SplashActivity through Start against the stub ContentServer, whose AD route on HOST
 * serves the splash JSON. Each case launches the splash, advances time with run, and checks which
 * activity ends up on top. On first launch that is the guide, and after a tap on the ad it is the
 * ad page. It is MainActivity when there is no network, when the ad reply is not JSON, or when the
 * ad is a new video that Main downloads. Real services are bound for the class and shadow ones
 * restored afterwards, and every case begins with the ad route reset.
 */
package com.calbedor.xizang.voice.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;

import com.calbedor.stubs.server.ContentServer;
import com.calbedor.xizang.voice.R;
import com.calbedor.xizang.voice.Start;
import com.calbedor.xizang.voice.utils.SpUtil;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private static final String HOST = "www.radio-portal.example";
    private static final String AD = "/xydmh/kjtp/index.json";

    private final Context app = RuntimeEnvironment.getApplication();
    private final Start android = new Start();

    @BeforeClass
    public static void realServices() {
        Start.bindRealServices();
    }

    @AfterClass
    public static void shadowServices() {
        Start.bindShadowServices();
        // Leaves the ad path with no test handler for whatever runs after this class.
        ContentServer.route(HOST, AD, null);
    }

    @Before
    public void server() {
        ContentServer.start();
        // A handler set by an earlier case, such as the HTML or video reply, is dropped here so
        // each case starts from the same ad reply.
        ContentServer.route(HOST, AD, null);
    }

    @Test
    public void firstLaunchShowsTheAdImageForSixSecondsThenTheGuide() throws Exception {
        android.open(new Intent(app, SplashActivity.class));
        // At 5.5 s, still short of the six-second ad, the splash must remain on top. Two more
        // seconds pass six, and with no isFirst flag stored this leads to the guide.
        android.run(5500, Long.MAX_VALUE);
        assertTrue(android.top() instanceof SplashActivity);
        // The ad image path on HOST must have been requested by then.
        assertTrue(ContentServer.requests().contains(HOST + "/xydmh/kjtp/splash.png"));
        android.run(2000, Long.MAX_VALUE);
        assertTrue(android.top() instanceof GuideActivity);
    }

    @Test
    public void tappingTheAdOpensTheAdPageOverMain() throws Exception {
        // Marking the app as already launched skips the guide, so Main is what the ad page opens
        // over.
        SpUtil.putBoolean(app, "isFirst", false);
        android.open(new Intent(app, SplashActivity.class));
        android.run(1000, Long.MAX_VALUE);
        SplashActivity splash = (SplashActivity) android.top();
        splash.findViewById(R.id.image_splash).performClick();
        android.run(2000, Long.MAX_VALUE);
        assertEquals(WebViewActivity.class, android.top().getClass());
        assertEquals("http://" + HOST + "/xydmh/kjtp/ad.html", android.top().getIntent().getStringExtra("url"));
        // The splash finishes itself on the tap, so closing the ad page next must uncover
        // MainActivity.
        assertTrue(splash.isFinishing());
        android.top().finish();
        android.run(500, Long.MAX_VALUE);
        assertTrue(android.top() instanceof MainActivity);
    }

    @Test
    public void withoutNetworkItGoesStraightToMain() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network, so the splash should not ask for the ad at all.
        shadowOf(cm).setActiveNetworkInfo(null);
        // Requests made before this launch are counted out, so only this run's requests are
        // checked for the ad path.
        int before = ContentServer.requests().size();
        android.open(new Intent(app, SplashActivity.class));
        android.run(500, Long.MAX_VALUE);
        assertTrue(android.top() instanceof MainActivity);
        assertTrue(ContentServer.requests().subList(before, ContentServer.requests().size()).stream()
                .noneMatch(r -> r.contains("kjtp")));
    }

    @Test
    public void aMalformedAdReplyStillGoesOnToMain() throws Exception {
        // An HTML body where JSON is expected; the splash must still move on.
        ContentServer.route(HOST, AD, request -> "<html>busy</html>".getBytes("UTF-8"));
        SpUtil.putBoolean(app, "isFirst", false);
        android.open(new Intent(app, SplashActivity.class));
        // Eight seconds is past the six-second ad window, so Main must be up whatever the reply
        // did.
        android.run(8000, Long.MAX_VALUE);
        assertTrue(android.top() instanceof MainActivity);
    }

    @Test
    public void aNewVideoAdGoesToMainWhichDownloadsIt() throws Exception {
        String video = "http://m.media.example/vtibet/media/namtso_winter.mp4";
        // A JSON reply with an empty page url and a media field naming an MP4 on the media host.
        ContentServer.route(HOST, AD, request -> ("{\"response\":{\"url\":\"\",\"media\":\"" + video + "\"}}").getBytes("UTF-8"));
        SpUtil.putBoolean(app, "isFirst", false);
        // The stored splash type is set to video beforehand, matching the reply's media ad.
        SpUtil.putString(app, SplashActivity.SPLASH_TYPE, "video");
        android.open(new Intent(app, SplashActivity.class));
        // Ten seconds is long enough for Main to fetch the video.
        android.run(10000);
        assertTrue(android.top() instanceof MainActivity);
        // Main receives the video address in a "data" bundle under videoUrl.
        assertEquals(video, android.top().getIntent().getBundleExtra("data").getString("videoUrl"));
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "splash.mp4");
        // The downloaded splash.mp4 must have the same length as the file the stub server serves
        // from its data folder, and VIDEO_LOADED must then be stored as true.
        assertEquals(new File("stubs/server/data/m.media.example/vtibet/media/namtso_winter.mp4").length(), file.length());
        assertTrue(SpUtil.getBoolean(app, SplashActivity.VIDEO_LOADED, false));
    }
}
