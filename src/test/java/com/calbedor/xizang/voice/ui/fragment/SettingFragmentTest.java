/*
 * Checks two parts of the settings page: the Wi-Fi-only switch and the manual update check. Each
 * click on the switch must change the stored preference that Constant reads. Pressing the update
 * button starts a service. The test finds that service's intent, runs the service by hand, and
 * waits for the update dialog. It also checks that the version file was fetched.
 */
package com.calbedor.xizang.voice.ui.fragment;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;

import com.calbedor.stubs.server.ContentServer;
import com.calbedor.xizang.voice.R;
import com.calbedor.xizang.voice.XvDlSearchSupport;
import com.calbedor.xizang.voice.service.UpdateService;
import com.calbedor.xizang.voice.utils.Constant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.calbedor.xizang.voice.XvDlSearchSupport.await;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = XvDlSearchSupport.start();
    }

    @Test
    public void onlyWifiSwitchAndManualUpdateCheck() throws Exception {
        SettingFragment page = (SettingFragment) XvDlSearchSupport.openPack("2004", "Settings");
        CheckBox onlyWifi = (CheckBox) page.getView().findViewById(R.id.check_wifi_info);
        // The preference starts off, so the first click turns it on and the second turns it off
        // again.
        assertFalse(onlyWifi.isChecked());
        onlyWifi.performClick();
        assertTrue(Constant.getOnlyWifiLoad(app));
        onlyWifi.performClick();
        assertFalse(Constant.getOnlyWifiLoad(app));

        page.getView().findViewById(R.id.button).performClick();
        Intent check = shadowOf(app).getNextStartedService();
        // Other services started earlier are also in the queue, so intents are skipped until the
        // one for UpdateService comes up.
        while (!UpdateService.class.getName().equals(check.getComponent().getClassName())) {
            check = shadowOf(app).getNextStartedService();   // the services bound before it
        }
        // Robolectric does not run started services by itself, so the service is built from the
        // captured intent and given one start command, with flags 0 and start id 1.
        Robolectric.buildService(UpdateService.class, check).create().startCommand(0, 1);
        // The server offers version 2 to this version 1, so the check asks to update.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // Confirms that the dialog follows a fetch of the update index file from the server.
        assertTrue(ContentServer.requests().contains("www.app-update.example/xydmh/gybz/gxdz/index.json"));
    }
}
