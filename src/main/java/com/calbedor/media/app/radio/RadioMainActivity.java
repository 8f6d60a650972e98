/*
 * Hosts the radio section: a side-menu activity whose top strip of five tabs, each bound to its
 * own fragment class, switches the content area, while the back button and logo both close the
 * screen. initTab builds the tabs in a FragmentTabHost, and colorTab and uncolorTab mark and clear
 * the highlighted tab, both driven from onTabChanged. currentTabIndex is the shared state: it is
 * saved in onSaveInstanceState and read back in onCreate before initTab runs, so the chosen tab
 * and its highlight survive recreation. Side-menu rows open settings, search, collection and
 * download screens or clear the cache.
 */
package com.calbedor.media.app.radio;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.calbedor.components.clearcache.CacheCleaner;
import com.calbedor.components.collection.CollectionActivity;
import com.calbedor.components.download.DownloadActivity;
import com.calbedor.components.sidemenuactivity.SideMenuFragmentActivity;
import com.calbedor.media.app.mainactivity.MainActivity;
import com.calbedor.media.app.radio.fragment.RadioDemandFragment;
import com.calbedor.media.app.radio.fragment.RadioHotFragment;
import com.calbedor.media.app.radio.fragment.RadioLiveFragment;
import com.calbedor.media.app.radio.fragment.RadioPeopleFragment;
import com.calbedor.media.app.radio.fragment.RadioRecommandFragment;
import com.calbedor.media.search.SearchActivity;
import com.calbedor.util.AppConstants;
import com.calbedor.util.Tool;
import com.calbedor.xizang.voice.R;
import com.calbedor.xizang.voice.view.BoToast;

public class RadioMainActivity extends SideMenuFragmentActivity implements TabHost.OnTabChangeListener {

    /**
     * Log tag, used when the collection row is clicked.
     */
    private final String TAG = getClass().getSimpleName();
    private FragmentTabHost mTabHost;
    /**
     * Index of the highlighted tab: zero on first launch, restored from the saved bundle, and kept
     * in step with the tab host by onTabChanged.
     */
    private int currentTabIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.radio_main_activity);
        setMenuView(R.layout.radio_sidemenu);
        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ImageView menu = (ImageView) findViewById(R.id.radio_main_menu);
        // Hands the menu icon to the side-menu base class.
        setMenuClickView(menu);
        ImageView backBtn = (ImageView) findViewById(R.id.radio_back_main_btn);
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        View logo = findViewById(R.id.tv_main_logo);
        logo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Restoring must come before initTab, which selects and colors the tab at currentTabIndex;
        // the key matches the one written in onSaveInstanceState.
        if (savedInstanceState != null) {
            currentTabIndex = savedInstanceState.getInt("currentTabIndex");
        }
        initTab();
    }

    private void initTab() {
        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // Tabs can only be added after setup; each tab's fragment is created from its class and
        // placed into the realcontent container when that tab is shown.
        mTabHost.setup(getApplicationContext(), getSupportFragmentManager(), R.id.realcontent);
        // Horizontal title padding of 15 density units, e.g. density 2.0 gives 30 px on each side.
        int paddingLR = (int) (15 * MainActivity.density);
        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());

        // Each tab inflates its own copy of the item layout, since a view can have only one
        // parent; its title text becomes the tab indicator.
        View liveLayout = inflater.inflate(R.layout.top_navigation_item, null);
        TextView liveTitle = (TextView) liveLayout.findViewById(R.id.navigation_title);
        liveTitle.setText(R.string.radio_live);
        liveTitle.setPadding(paddingLR, 0, paddingLR, 0);
        mTabHost.addTab(mTabHost.newTabSpec("radio_live").setIndicator(liveLayout), RadioLiveFragment.class, null);

        View demand = inflater.inflate(R.layout.top_navigation_item, null);
        TextView demandTitle = (TextView) demand.findViewById(R.id.navigation_title);
        demandTitle.setText(R.string.radio_demand);
        demandTitle.setPadding(paddingLR, 0, paddingLR, 0);
        mTabHost.addTab(mTabHost.newTabSpec("radio_demand").setIndicator(demand), RadioDemandFragment.class, null);

        View commendLayout = inflater.inflate(R.layout.top_navigation_item, null);
        TextView commendTitle = (TextView) commendLayout.findViewById(R.id.navigation_title);
        commendTitle.setText(R.string.radio_recommand);
        commendTitle.setPadding(paddingLR, 0, paddingLR, 0);
        mTabHost.addTab(mTabHost.newTabSpec("radio_recommand").setIndicator(commendLayout),
                RadioRecommandFragment.class, null);

        View hotLayout = inflater.inflate(R.layout.top_navigation_item, null);
        TextView hotTitle = (TextView) hotLayout.findViewById(R.id.navigation_title);
        hotTitle.setText(R.string.radio_hot);
        hotTitle.setPadding(paddingLR, 0, paddingLR, 0);
        mTabHost.addTab(mTabHost.newTabSpec("radio_hot").setIndicator(hotLayout), RadioHotFragment.class, null);

        View peopleLayout = inflater.inflate(R.layout.top_navigation_item, null);
        TextView peopleTitle = (TextView) peopleLayout.findViewById(R.id.navigation_title);
        peopleTitle.setText(R.string.radio_people);
        mTabHost.addTab(mTabHost.newTabSpec("radio_people").setIndicator(peopleLayout), RadioPeopleFragment.class,
                null);

        // The listener is attached before setCurrentTab, so a restored non-zero index fires
        // onTabChanged, which clears and then colors the restored tab.
        mTabHost.setOnTabChangedListener(this);
        mTabHost.setCurrentTab(currentTabIndex);
        // Needed when currentTabIndex is 0: that tab is already current after the first addTab, so
        // setCurrentTab fires no change and nothing else would color it.
        colorTab(currentTabIndex);
        // Strip height of 48 density units, e.g. 96 px at density 2.0.
        int height = (int) (48 * MainActivity.density);
        // Outside a Chinese locale the tab widget is wrapped in a HorizontalScrollView so the tabs
        // can scroll sideways; otherwise the strip stays fixed at full width.
        if (!Tool.isChinese(this)) {
            LinearLayout parent = (LinearLayout) mTabHost.getTabWidget().getParent();
            HorizontalScrollView scroll = new HorizontalScrollView(this);
            scroll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
            scroll.setBackgroundResource(R.drawable.navigation_bg);
            // The scroll view takes the widget's place at index 0 first; the widget must be
            // removed from its parent before scroll.addView, since a view with a parent cannot be
            // added elsewhere.
            parent.addView(scroll, 0);
            parent.removeView(mTabHost.getTabWidget());
            scroll.addView(mTabHost.getTabWidget());
            scroll.setHorizontalScrollBarEnabled(false);
        } else {
            mTabHost.getTabWidget().setBackgroundResource(R.drawable.navigation_bg);
            mTabHost.getTabWidget().setLayoutParams(
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
        }
    }

    /**
     * Highlights the tab at tabIndex with the selected title color and shows its underline;
     * tabIndex must name an existing tab, 0 to 4.
     */
    private void colorTab(int tabIndex) {
        View selectedTab = mTabHost.getTabWidget().getChildTabViewAt(tabIndex);
        TextView title = (TextView) selectedTab.findViewById(R.id.navigation_title);
        ImageView line = (ImageView) selectedTab.findViewById(R.id.navigation_line);
        title.setTextColor(getResources().getColor(R.color.channel_nv_title_select));
        line.setVisibility(View.VISIBLE);
    }

    /**
     * Undoes colorTab, but on the tab at the currentTabIndex field rather than tabIndex:
     * unselected title color, underline removed from layout.
     */
    private void uncolorTab(int tabIndex) {
        View selectedTab = mTabHost.getTabWidget().getChildTabViewAt(currentTabIndex);
        TextView title = (TextView) selectedTab.findViewById(R.id.navigation_title);
        ImageView line = (ImageView) selectedTab.findViewById(R.id.navigation_line);
        title.setTextColor(getResources().getColor(R.color.channel_nv_title_unselect));
        line.setVisibility(View.GONE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the highlighted tab so onCreate can restore it under the same key.
        outState.putInt("currentTabIndex", currentTabIndex);
    }

    @Override
    protected void setMenuItemClickListener() {

        View setting = (View) findViewById(R.id.radio_menu_setting_layout);
        View clearcache = (View) findViewById(R.id.radio_menu_clearcache_layout);
        View search = (View) findViewById(R.id.radio_menu_search_layout);
        View collection = (View) findViewById(R.id.radio_menu_collection_layout);
        View download = (View) findViewById(R.id.radio_menu_download_layout);

        // One listener serves all five menu rows and tells them apart by view id.
        MenuOnClickListener l = new MenuOnClickListener();
        setting.setOnClickListener(l);
        clearcache.setOnClickListener(l);
        search.setOnClickListener(l);
        collection.setOnClickListener(l);
        download.setOnClickListener(l);

    }

    /**
     * Opens the screen matching the clicked menu row, or clears the cache and shows a toast.
     */
    class MenuOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.radio_menu_setting_layout) {
                Intent intent = new Intent();
                intent.setClass(RadioMainActivity.this, RadioSettingActivity.class);
                startActivity(intent);
            } else if (id == R.id.radio_menu_clearcache_layout) {
                new CacheCleaner().clearCache(2, false);
                // The success toast is shown right after clearCache returns.
                BoToast.makeToast(getApplicationContext(), R.string.cache_clear_success, Toast.LENGTH_LONG).show();
            } else if (id == R.id.radio_menu_search_layout) {
                SearchActivity.show(RadioMainActivity.this, SearchActivity.Type.Radio);
            } else if (id == R.id.radio_menu_collection_layout) {
                // 跳转到收藏列表
                Log.i(TAG, "collection clicked");
                Intent intent = new Intent();
                intent.setClass(RadioMainActivity.this, CollectionActivity.class);
                // Tells the collection screen which module's items to list.
                intent.putExtra("collection_module_type", AppConstants.ModuleType.RADIO);
                startActivity(intent);
            } else if (id == R.id.radio_menu_download_layout) {
                Intent intent = new Intent();
                intent.setClass(RadioMainActivity.this, DownloadActivity.class);
                intent.putExtra("download_type", 4);
                startActivity(intent);
            }

        }
    }

    @Override
    public void onTabChanged(String tabId) {
        // uncolorTab reads currentTabIndex, so it must run before the field is updated; e.g.
        // moving from tab 1 to tab 3 clears tab 1, colors tab 3, then stores 3.
        uncolorTab(currentTabIndex);
        int position = mTabHost.getCurrentTab();
        colorTab(position);
        currentTabIndex = position;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

}
