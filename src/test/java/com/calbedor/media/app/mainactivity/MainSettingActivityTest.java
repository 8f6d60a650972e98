/*
 * Toggles the settings switches and checks what each stores. The push switch writes to the
 * push_info preferences, while the mobile-download and Wi-Fi switches are read back through
 * Config. The first activity is then destroyed and a new one built, to show that the switches
 * restore their stored state. Last, turning on the Tibetan interface sets the app's cached
 * language, starts the splash and finishes settings.
 */
package com.calbedor.media.app.mainactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;

import com.calbedor.media.SplashActivity;
import com.calbedor.media.XizangVoiceApplication;
import com.calbedor.xizang.voice.Config;
import com.calbedor.xizang.voice.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainSettingActivityTest {

	@Test
	public void switchesStoreTheirValues() {
		ActivityController<MainSettingActivity> controller = Robolectric.buildActivity(MainSettingActivity.class).setup();
		MainSettingActivity settings = controller.get();

		CheckBox push = (CheckBox) settings.findViewById(R.id.check_push_info);
		// Push starts out on when nothing has been stored.
		assertTrue(push.isChecked());
		push.performClick();
		// The read defaults to true, so false proves the click stored the new value.
		assertFalse(settings.getSharedPreferences("push_info", 0).getBoolean("isOpen", true));

		CheckBox mobile = (CheckBox) settings.findViewById(R.id.check_23g_info);
		mobile.performClick();
		assertFalse(Config.getDownloadOnMobileNetwork(settings));
		// After the first click the mobile switch stays clickable, so a second click can turn the
		// setting back on.
		assertTrue(mobile.isClickable());
		mobile.performClick();
		assertTrue(Config.getDownloadOnMobileNetwork(settings));
		assertTrue(settings.getSharedPreferences("23GInfo", 0).getBoolean("isOpen", false));

		CheckBox wifi = (CheckBox) settings.findViewById(R.id.check_wifi_info);
		wifi.performClick();
		assertTrue(Config.getAutoDownloadOnWifi(settings));
		// The first activity goes through its full shutdown, so the next one can only get its
		// values from storage.
		controller.pause().stop().destroy();

		// shown again as stored
		settings = Robolectric.buildActivity(MainSettingActivity.class).setup().get();
		assertFalse(((CheckBox) settings.findViewById(R.id.check_push_info)).isChecked());
		assertTrue(((CheckBox) settings.findViewById(R.id.check_wifi_info)).isChecked());

		// the Tibetan interface restarts into the older splash
		((CheckBox) settings.findViewById(R.id.check_use_bo)).performClick();
		// Runs whatever the language switch posted to the main thread before the language and
		// restart are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(XizangVoiceApplication.LangType.Tibet,
				XizangVoiceApplication.getInstance().getCachedLangType());
		Intent restart = shadowOf(settings.getApplication()).getNextStartedActivity();
		assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
		assertTrue(settings.isFinishing());
	}
}
