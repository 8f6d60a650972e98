/*
 * Opens MainActivity through Start against the stub ContentServer and inspects the HomeFragment
 * adapter built from home.json; types lists each row's channel type in order. The first case
 * renders sample rows and taps them to check which activity each type opens. The other cases pull
 * down to reload and check that home.json is fetched once more with the same rows. They also sign
 * in with third-party auth data and check that a type 3 row is inserted at position 3 after a
 * request carrying the session token.
 */
package com.calbedor.xizang.voice.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.LogInCallback;
import com.calbedor.stubs.server.ContentServer;
import com.calbedor.xizang.voice.R;
import com.calbedor.xizang.voice.Start;
import com.calbedor.xizang.voice.VtibetApplication;
import com.calbedor.xizang.voice.entity.DocItem;
import com.calbedor.xizang.voice.entity.ListItem;
import com.calbedor.xizang.voice.entity.MyUser;
import com.calbedor.xizang.voice.ui.activity.AudioActivity;
import com.calbedor.xizang.voice.ui.activity.ContentActivity;
import com.calbedor.xizang.voice.ui.activity.MainActivity;
import com.calbedor.xizang.voice.ui.activity.WebViewActivity;
import com.calbedor.xizang.voice.utils.Constant;
import com.calbedor.xizang.voice.view.RecommendController;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    /**
     * Kept without a scheme because countOf compares it with recorded requests exactly.
     */
    private static final String HOME = "m.media.example/vtibet/home.json";

    private final Application app = RuntimeEnvironment.getApplication();
    private final Start android = new Start();

    @BeforeClass
    public static void realServices() {
        Start.bindRealServices();
    }

    @AfterClass
    public static void shadowServices() {
        Start.bindShadowServices();
    }

    @Before
    public void server() {
        ContentServer.start();
    }

    /**
     * Launches MainActivity, gives it 20 s to load, and looks up the fragment by its tag.
     */
    private HomeFragment openHome() throws Exception {
        android.open(new Intent(app, MainActivity.class));
        android.run(20000);
        return (HomeFragment) ((MainActivity) android.top()).getSupportFragmentManager().findFragmentByTag("HomeFragment");
    }

    /**
     * The channel type of each row, in adapter order.
     */
    private List<Integer> types(HomeFragment home) {
        List<Integer> types = new ArrayList<>();
        for (Object row : home.getAdapter().mListItems) {
            types.add(((DocItem) row).getChannelType());
        }
        return types;
    }

    @Test
    public void drawsEveryRowOfHomeJsonByItsChannelTypeAndRoutesTaps() throws Exception {
        HomeFragment home = openHome();
        ListView list = (ListView) home.getView().findViewById(R.id.listview);
        // Thirteen rows in this order of channel types.
        assertEquals("[1, 2, 7, 21, 22, 23, 8, 10, 5, 9, 3, 11, 24]", types(home).toString());
        // With a null convertView each getView call builds a fresh row; the slider row keeps its
        // RecommendController as the tag.
        View slider = home.getAdapter().getView(0, null, list);
        assertEquals(3, ((RecommendController) slider.getTag()).getView().<android.support.v4.view.ViewPager>findViewById(R.id.pager).getAdapter().getCount());
        RecyclerView channels = (RecyclerView) home.getAdapter().getView(1, null, list).findViewById(R.id.item_channel_list);
        // Row 1 (type 2) lists four channels.
        assertEquals(4, channels.getAdapter().getItemCount());
        // Row 3 is the type 21 row, and its play count reads 120.
        View audio = home.getAdapter().getView(3, null, list);
        assertEquals("Morning News from Lhasa", ((TextView) audio.findViewById(R.id.voice_item_title)).getText().toString());
        assertEquals("120", ((TextView) audio.findViewById(R.id.voice_item_play)).getText().toString());

        audio.performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(AudioActivity.class.getName(), opened.getComponent().getClassName());
        // Tapping it also stores the row as the application's current audio item.
        assertEquals("a1", VtibetApplication.app().getAudioItem().getDocid());
        // Row 9 (type 9) opens WebViewActivity with the row's title.
        home.getAdapter().getView(9, null, list).performClick();
        opened = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Special: Losar", opened.getStringExtra("title"));
        // Row 6 (type 8) opens ContentActivity for channel c100.
        home.getAdapter().getView(6, null, list).performClick();
        opened = shadowOf(app).getNextStartedActivity();
        assertEquals(ContentActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("c100", ((ListItem) opened.getSerializableExtra("item")).getChannelID());
    }

    @Test
    public void pullingDownReloadsTheList() throws Exception {
        HomeFragment home = openHome();
        // The number of home.json loads so far, so the pull is checked to add exactly one.
        int loads = countOf(HOME);
        View pull = home.getView().findViewById(R.id.pulltorefreshview);
        long t = SystemClock.uptimeMillis();
        // from the lowest row in view: the slider at the top keeps a drag to itself while it turns a page
        int from = pull.getHeight() - 20;
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, from, 0));
        // Thirteen moves in 40 px steps, ending 500 px below the start.
        for (int y = from + 20; y <= from + 500; y += 40) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, from + 500, 0));
        // Ten seconds for the reload request and redraw.
        android.run(10000);
        assertEquals(loads + 1, countOf(HOME));
        // The reload yields the same thirteen rows, not appended duplicates.
        assertEquals("[1, 2, 7, 21, 22, 23, 8, 10, 5, 9, 3, 11, 24]", types(home).toString());
    }

    @Test
    public void aSignedInUserGetsTheSubscriptionRowAtPositionThree() throws Exception {
        // A one-slot array so the callback can hand the user back.
        final MyUser[] user = new MyUser[1];
        AVUser.loginWithAuthData(MyUser.class, new AVUser.AVThirdPartyUserAuth("t", "0", "qq", "u1"), new LogInCallback<MyUser>() {
            @Override
            public void done(MyUser u, AVException e) {
                user[0] = u;
            }
        });
        // Polls the main looper until the login callback has delivered the user.
        while (user[0] == null) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Saves the user's session token with Constant before Main opens.
        Constant.setToken(app, user[0].getSessionToken());
        HomeFragment home = openHome();
        // Opening home sent a method=0 request carrying that token.
        assertTrue(ContentServer.requests().contains("service.example/leancloudopenapi.action?method=0&sessionToken=" + user[0].getSessionToken()));
        // An extra type 3 row now sits at index 3, making 14 rows.
        assertEquals("[1, 2, 7, 3, 21, 22, 23, 8, 10, 5, 9, 3, 11, 24]", types(home).toString());
        // The inserted row holds channels, and its second one is checked by title.
        assertEquals("Snow on the Plateau", ((DocItem) home.getAdapter().mListItems.get(3)).getChannels().get(1).getTitle());
    }

    /**
     * Counts requests equal to the given string, so HOME matches only that exact host and path
     * with no query.
     */
    private static int countOf(String request) {
        int n = 0;
        for (String r : ContentServer.requests()) {
            n += r.equals(request) ? 1 : 0;
        }
        return n;
    }
}
