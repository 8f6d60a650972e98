/*
 * Runs MainActivity through Start with real services against the stub ContentServer and follows a
 * third-party sign-in. The mine tab first shows LoginFragment, the relativelayout_qq row signs the
 * user in, and MineFragment then replaces it with the account name. The test finally taps the
 * collect and download rows and checks the activities they start.
 */
package com.calbedor.xizang.voice.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.avos.avoscloud.AVUser;
import com.calbedor.stubs.server.ContentServer;
import com.calbedor.xizang.voice.R;
import com.calbedor.xizang.voice.Start;
import com.calbedor.xizang.voice.entity.MyUser;
import com.calbedor.xizang.voice.ui.activity.DownloadActivity;
import com.calbedor.xizang.voice.ui.activity.MainActivity;
import com.calbedor.xizang.voice.ui.activity.PackActivity;
import com.calbedor.xizang.voice.utils.Constant;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Start android = new Start();

    /**
     * Real services are bound for this class only, and shadow services are restored after it.
     */
    @BeforeClass
    public static void realServices() {
        Start.bindRealServices();
    }

    @AfterClass
    public static void shadowServices() {
        Start.bindShadowServices();
    }

    @Test
    public void qqSignInShowsMineWithTheAccountAndItsRowsOpenTheirPages() throws Exception {
        ContentServer.start();
        android.open(new Intent(app, MainActivity.class));
        // Twenty seconds lets Main finish loading before the tab is tapped.
        android.run(20000);
        MainActivity main = (MainActivity) android.top();
        // While signed out, the mine tab shows the login page.
        main.findViewById(R.id.bottom_mine_btn).performClick();
        android.run(1000, Long.MAX_VALUE);
        LoginFragment login = (LoginFragment) main.getSupportFragmentManager().findFragmentByTag("LoginFragment");
        assertTrue(login.isVisible());

        login.getView().findViewById(R.id.relativelayout_qq).performClick();
        // Five seconds for the sign-in round trip.
        android.run(5000);
        MyUser user = AVUser.getCurrentUser(MyUser.class);
        assertNotNull(user);
        // The session token is also saved through Constant.
        assertEquals(user.getSessionToken(), Constant.getToken(app));
        MineFragment mine = (MineFragment) main.getSupportFragmentManager().findFragmentByTag("MineFragment");
        assertTrue(mine.isVisible());
        assertFalse(login.isVisible());
        assertEquals("QQ user", ((TextView) mine.getView().findViewById(R.id.user_name_mine)).getText().toString());

        mine.getView().findViewById(R.id.relativelayout_mycollect).performClick();
        Intent collect = shadowOf(app).getNextStartedActivity();
        assertEquals(PackActivity.class.getName(), collect.getComponent().getClassName());
        // The collect row opens PackActivity with type 2008, the same pack type
        // MyCollectSubscribeTest opens as Collect.
        assertEquals("2008", collect.getStringExtra("type"));
        mine.getView().findViewById(R.id.relativelayout_download).performClick();
        assertEquals(DownloadActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
