/*
 * Builds RadioMainActivity with the PlatformTabHost shadows and checks the five tab titles in
 * order. It checks that the first tab's fragment is a RadioLiveFragment and that switching to tab
 * 4 attaches the presenters fragment. Each side menu item is then clicked and the started activity
 * and its extras are checked one by one. Clear cache is checked through its toast. Finally, a
 * separately built RadioSettingActivity is closed with its back button.
 */
package com.calbedor.media.app.radio;

import static com.calbedor.music.MusicTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.widget.TextView;

import com.calbedor.components.collection.CollectionActivity;
import com.calbedor.components.download.DownloadActivity;
import com.calbedor.media.XizangVoiceApplication;
import com.calbedor.media.app.tv.PlatformTabHost;
import com.calbedor.media.app.radio.fragment.RadioLiveFragment;
import com.calbedor.media.search.SearchActivity;
import com.calbedor.music.MusicTestSupport;
import com.calbedor.util.AppConstants;
import com.calbedor.xizang.voice.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The radio home: five tabs and the side menu. */
@RunWith(RobolectricTestRunner.class)
@Config(application = XizangVoiceApplication.class, shadows = {PlatformTabHost.class, PlatformTabHost.Spec.class})
public class RadioMainActivityTest {
    private Application app;

    @Before
    public void setUp() {
        MusicTestSupport.setUp();
        app = RuntimeEnvironment.getApplication();
    }

    // getNextStartedActivity removes the intent it returns, so each call reads the start caused by
    // the click just before it.
    private String started() {
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void fiveTabsAndTheSideMenu() throws Exception {
        RadioMainActivity activity = Robolectric.buildActivity(RadioMainActivity.class).setup().get();
        FragmentTabHost tabs = (FragmentTabHost) activity.findViewById(android.R.id.tabhost);
        assertEquals(5, tabs.getTabWidget().getTabCount());
        String[] titles = {"Live", "On demand", "Recommended", "Hot", "Presenters"};
        for (int i = 0; i < 5; i++) {
            // Tab indicators are in the TabWidget only because of the PlatformTabHost shadows
            // configured on the class. Without them, getChildTabViewAt returns null.
            TextView title = (TextView) tabs.getTabWidget().getChildTabViewAt(i).findViewById(R.id.navigation_title);
            assertEquals(titles[i], title.getText().toString());
        }
        // The live tab is current after setup, so its fragment is looked up without a wait.
        Fragment live = activity.getSupportFragmentManager().findFragmentByTag("radio_live");
        assertTrue(live instanceof RadioLiveFragment);
        tabs.setCurrentTab(4);
        // The presenters fragment is attached later, so this one needs a wait.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("radio_people") != null);

        activity.findViewById(R.id.radio_menu_setting_layout).performClick();
        assertEquals(RadioSettingActivity.class.getName(), started());
        activity.findViewById(R.id.radio_menu_search_layout).performClick();
        Intent search = shadowOf(app).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        // The search type is passed as the enum's ordinal, so a missing extra gives the -1 default
        // and fails.
        assertEquals(SearchActivity.Type.Radio.ordinal(), search.getIntExtra("type", -1));
        activity.findViewById(R.id.radio_menu_collection_layout).performClick();
        Intent collection = shadowOf(app).getNextStartedActivity();
        assertEquals(CollectionActivity.class.getName(), collection.getComponent().getClassName());
        // The module type travels as a serializable enum value.
        assertEquals(AppConstants.ModuleType.RADIO, collection.getSerializableExtra("collection_module_type"));
        activity.findViewById(R.id.radio_menu_download_layout).performClick();
        Intent downloads = shadowOf(app).getNextStartedActivity();
        assertEquals(DownloadActivity.class.getName(), downloads.getComponent().getClassName());
        // The default of 0 means a missing extra fails this check.
        assertEquals(4, downloads.getIntExtra("download_type", 0));
        activity.findViewById(R.id.radio_menu_clearcache_layout).performClick();
        assertEquals(app.getString(R.string.cache_clear_success), ShadowToast.getTextOfLatestToast());

        // The settings screen is built on its own, and its back button must finish it.
        RadioSettingActivity settings = Robolectric.buildActivity(RadioSettingActivity.class).setup().get();
        settings.findViewById(R.id.back_btn).performClick();
        assertTrue(settings.isFinishing());
    }
}
