/*
 * Opens the main screen through the Start driver against the content server, with real services
 * bound for the whole class. It checks the start-up state: the home tab, the current audio item,
 * the push notification builder and the update offer. It also covers the bottom bar, the language
 * switch, the search button and the double-back exit. Each test reopens the main screen, runs the
 * driver for up to 20000 ms and takes the top activity.
 */
package com.calbedor.xizang.voice.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.calbedor.media.XizangVoiceApplication;
import com.calbedor.stubs.server.ContentServer;
import com.calbedor.xizang.voice.R;
import com.calbedor.xizang.voice.Start;
import com.calbedor.xizang.voice.VtibetApplication;
import com.calbedor.xizang.voice.ui.fragment.HomeFragment;
import com.calbedor.xizang.voice.ui.fragment.LoginFragment;
import com.calbedor.xizang.voice.utils.Constant;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The field name android is kept as written; it holds the Start driver shared by all steps of
     * one test.
     */
    private final Start android = new Start();
    private MainActivity main;

    @BeforeClass
    public static void realServices() {
        Start.bindRealServices();
    }

    @AfterClass
    public static void shadowServices() {
        Start.bindShadowServices();
    }

    @Before
    public void openMain() throws Exception {
        ContentServer.start();
        android.open(new Intent(app, MainActivity.class));
        android.run(20000);
        main = (MainActivity) android.top();
    }

    private Fragment shownTab() {
        // getFragments may hold null entries, which are skipped; the first visible fragment is the
        // shown tab, and null means none.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f != null && f.isVisible()) {
                return f;
            }
        }
        return null;
    }

    @Test
    public void startsWithHomeTheAudioItemThePushBuilderAndTheUpdateOffer() {
        assertTrue(shownTab() instanceof HomeFragment);
        assertEquals("Morning News from Lhasa", VtibetApplication.app().getAudioItem().getTitle());
        // Builder 1 must use the app logo and auto-cancel its notifications.
        assertEquals(R.mipmap.ic_logo, JPushInterface.getPushNotificationBuilder(1).statusBarDrawable);
        assertEquals(Notification.FLAG_AUTO_CANCEL, JPushInterface.getPushNotificationBuilder(1).notificationFlags);
        // Start-up asks the update index, and the dialog it shows mentions version 1.1.
        assertTrue(ContentServer.requests().contains("www.app-update.example/xydmh/gybz/gxdz/index.json"));
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(update.isShowing());
        assertTrue(Start.texts(update.getWindow().getDecorView(), new java.util.ArrayList<String>()).toString().contains("1.1"));
    }

    @Test
    public void theBottomBarSwitchesTabsAndThePlayButtonOpensTheAudioPage() {
        main.findViewById(R.id.bottom_mine_btn).performClick();
        // The tab switch runs through the main looper, so it is idled before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shownTab() instanceof LoginFragment);
        assertTrue(main.findViewById(R.id.bottom_mine_btn).isSelected());
        main.findViewById(R.id.bottom_home_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shownTab() instanceof HomeFragment);
        main.findViewById(R.id.bottom_play_btn).performClick();
        assertEquals(AudioActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theLanguageButtonBringsTheScreenBackInChinese() throws Exception {
        // The screen starts in Tibetan ("bo").
        assertEquals("bo", Constant.getLanguage(app));
        main.findViewById(R.id.topbar_left_iv).performClick();
        android.run(10000);
        // The switch recreates the screen, so the top activity is a new instance.
        MainActivity again = (MainActivity) android.top();
        assertNotSame(main, again);
        assertEquals(1, VtibetApplication.zh_CN);
        assertEquals(XizangVoiceApplication.LangType.SimplifiedChinese, VtibetApplication.app().getCachedLangType());
        assertEquals("首页", ((TextView) again.findViewById(R.id.bottom_home_btn)).getText().toString());
        // A second press returns to Tibetan, with the home label in Tibetan script.
        again.findViewById(R.id.topbar_left_iv).performClick();
        android.run(10000);
        assertEquals("bo", Constant.getLanguage(app));
        assertEquals("མདུན་ངོས།", ((TextView) android.top().findViewById(R.id.bottom_home_btn)).getText().toString());
    }

    @Test
    public void theSearchButtonOpensTheSearchPage() {
        main.findViewById(R.id.topbar_right_iv).performClick();
        Intent search = shadowOf(app).getNextStartedActivity();
        assertEquals(PackActivity.class.getName(), search.getComponent().getClassName());
        // The search page is opened with type "2005".
        assertEquals("2005", search.getStringExtra("type"));
    }

    @Test
    public void twoBacksWithin1500msExitButSlowerOnesDoNot() throws Exception {
        main.onBackPressed();
        // 1600 ms is past the 1500 ms window, so the next back press only counts as a new first
        // one.
        Thread.sleep(1600);
        main.onBackPressed();
        assertFalse(main.isFinishing());
        // 500 ms later falls inside the window, so this third press finishes the screen.
        Thread.sleep(500);
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
