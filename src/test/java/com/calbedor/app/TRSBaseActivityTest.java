/*
 * Checks that the mobile-data warning dialog is shown once and not again when a second screen
 * opens, across a MainSettingActivity screen and a screen built on TRSBaseFragmentActivity. The
 * network type is set through the ConnectivityManager shadow, and the application's warning flag
 * is cleared first so the outcome does not depend on earlier tests.
 */
package com.calbedor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.calbedor.media.XizangVoiceApplication;
import com.calbedor.media.app.mainactivity.MainSettingActivity;
import com.calbedor.xizang.voice.R;
import com.calbedor.xizang.voice.notifydialog.CancelableDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class TRSBaseActivityTest {

	/** The smallest screen on the fragment base. */
	public static class PlainFragmentActivity extends TRSBaseFragmentActivity {
	}

	/**
	 * Makes a connected network of the given ConnectivityManager type the active one.
	 */
	private static void useNetwork(int type) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				type, 0, true, NetworkInfo.State.CONNECTED));
	}

	@Test
	public void mobileDataWarnsOnceAcrossBothBases() {
		useNetwork(ConnectivityManager.TYPE_WIFI);
		XizangVoiceApplication.getInstance().setHasDisplayNetWarning(false);
		// On Wi-Fi no dialog may appear, so the warning is not used up before mobile data is
		// turned on.
		Robolectric.buildActivity(MainSettingActivity.class).setup().pause().stop();
		assertNull(ShadowDialog.getLatestDialog());

		useNetwork(ConnectivityManager.TYPE_MOBILE);
		// The first screen opened on mobile data must raise the warning dialog.
		ActivityController<PlainFragmentActivity> first = Robolectric.buildActivity(PlainFragmentActivity.class).setup();
		Dialog warning = ShadowDialog.getLatestDialog();
		assertTrue(warning instanceof CancelableDialog);
		assertTrue(warning.isShowing());
		// The message view is found in the dialog's own layout and compared with the net_alert
		// string.
		TextView message = (TextView) warning.findViewById(R.id.message);
		assertEquals(first.get().getString(R.string.net_alert), message.getText().toString());
		first.pause().stop();

		// A second screen on mobile data must not make a new dialog: the latest dialog is still
		// the same object as before.
		Robolectric.buildActivity(MainSettingActivity.class).setup().pause().stop();
		assertSame(warning, ShadowDialog.getLatestDialog());
	}
}
