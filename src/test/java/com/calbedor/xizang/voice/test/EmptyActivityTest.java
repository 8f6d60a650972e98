/*
 * Opens the older base screen and checks two things. First, a connectivity broadcast reaches
 * listeners on the shared ConnectionChangeReceiver singleton. Second, each of the screen's seven
 * buttons starts one of the older top screens. The network is faked through Robolectric's
 * connectivity shadow, and the broadcast is delivered by idling the main looper.
 */
package com.calbedor.xizang.voice.test;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.ViewGroup;

import com.calbedor.xizang.voice.ConnectionChangeReceiver;
import com.calbedor.xizang.voice.XvDlSearchSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EmptyActivityTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = XvDlSearchSupport.start();
    }

    @Test
    public void reportsNetworkChangesAndOpensTheOlderTopScreens() {
        // setup drives create, start and resume, so the receiver is registered before the
        // broadcast below.
        EmptyActivity activity = Robolectric.buildActivity(EmptyActivity.class).setup().get();

        // The older base activity registered the receiver; a change reaches its listeners.
        final List<Integer> reported = new ArrayList<>();
        // Records the active network type each time the receiver reports a change.
        ConnectionChangeReceiver.OnNetworkStateChangeListener listener = new ConnectionChangeReceiver.OnNetworkStateChangeListener() {
            @Override
            public void onStateChanged(ConnectionChangeReceiver receiver) {
                reported.add(receiver.getActiveNetworkType());
            }
        };
        ConnectionChangeReceiver.getInstance().addOnNetworkStateChangeListener(listener);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A mobile network, subtype 0, available and connected; it is set both as the active
        // network and as the mobile entry, so the receiver can read either.
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(mobile);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        // Without idling the looper, the broadcast would not be delivered before the assertions.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // The receiver is a singleton shared across tests, so the listener is removed before
        // asserting; a failed assertion then cannot leave it attached for later tests.
        ConnectionChangeReceiver.getInstance().removeNetworkStateChangeListener(listener);
        // One broadcast must give exactly one report, carrying the mobile type.
        assertEquals(1, reported.size());
        assertEquals(ConnectivityManager.TYPE_MOBILE, (int) reported.get(0));
        assertEquals(NetworkInfo.State.CONNECTED, ConnectionChangeReceiver.getInstance().getMobileState());

        // Seven buttons, each opening one of the older top screens.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(7, buttons.getChildCount());
        List<String> opened = new ArrayList<>();
        // Each click starts one activity, so the next started intent belongs to that button and
        // the list keeps the button order.
        for (int i = 0; i < buttons.getChildCount(); i++) {
            buttons.getChildAt(i).performClick();
            opened.add(shadowOf(app).getNextStartedActivity().getComponent().getShortClassName());
        }
        assertEquals("[com.calbedor.media.app.news.ReaderMainActivity, com.calbedor.media.app.radio.RadioMainActivity, "
                + "com.calbedor.media.app.tv.TvMainActivity, com.calbedor.media.app.music.MusicMainActivity, "
                + "com.calbedor.media.app.video.VideoMainActivity, com.calbedor.media.app.pic.activity.PicMainActivity, "
                + "com.calbedor.media.app.mainactivity.MainActivity]", opened.toString());
    }
}
