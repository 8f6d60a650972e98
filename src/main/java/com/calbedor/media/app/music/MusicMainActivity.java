/*
 * Hosts the music section: a strip of four fragment tabs (recommend, album, library, MV) paged by
 * a ViewPager through MusicTabsAdapter, plus a side menu with cache clearing, search and
 * downloads. onCreate sets the content and side-menu layouts and wires both the back button and
 * the logo to finish the activity. It then calls initTab, which registers the tabs and posts a
 * pass that widens tab padding when the titles leave spare width. The side-menu rows share one
 * listener that dispatches on view id.
 */
package com.calbedor.media.app.music;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.calbedor.components.clearcache.CacheCleaner;
import com.calbedor.components.download.DownloadActivity;
import com.calbedor.components.sidemenuactivity.SideMenuFragmentActivity;
import com.calbedor.media.app.mainactivity.MainActivity;
import com.calbedor.media.app.music.fragment.MusicAlbumFrag;
import com.calbedor.media.app.music.fragment.MusicLibraryFrag;
import com.calbedor.media.app.music.fragment.MusicMVFrag;
import com.calbedor.media.app.music.fragment.MusicRecommendFrag;
import com.calbedor.media.search.SearchActivity;
import com.calbedor.xizang.voice.R;
import com.calbedor.xizang.voice.view.BoToast;

public class MusicMainActivity extends SideMenuFragmentActivity implements
        View.OnClickListener {
    private FragmentTransaction transaction;
    private MusicRecommendFrag music_recommendFrag;
    private MusicAlbumFrag music_albumFrag;
    private MusicLibraryFrag music_libraryFrag;
    private MusicMVFrag music_mvFrag;
    private ViewPager mPager;
    private TabHost mTabHost;
    private HorizontalScrollView mTabScroll;
    private ImageView home, menu;
    public static final String MUSIC_ROOT_LOCAL_URL = "music/";
    private View music_main_logo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.music_main2);

        setMenuView(R.layout.music_side_menu);

        home = (ImageView) findViewById(R.id.music_back_main_btn);

        menu = (ImageView) findViewById(R.id.music_main_menu);

        setMenuClickView(menu);

        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                MusicMainActivity.this.finish();
            }
        });

        music_main_logo = findViewById(R.id.music_main_logo);
        // The logo is routed through this activity's own onClick, which finishes it just as the
        // back button does.
        music_main_logo.setOnClickListener(this);

        initTab();

    }

    private void initTab() {

        mTabHost = (TabHost) findViewById(R.id.tabhost);
        mPager = (ViewPager) findViewById(R.id.pager);
        mTabScroll = (HorizontalScrollView) findViewById(R.id.hscroll_view);

        // TabHost.setup() has to run before any tab is added when the host is looked up by id
        // rather than owned by a TabActivity.
        mTabHost.setup();

        LayoutInflater inflater = LayoutInflater
                .from(getApplicationContext());

        // Each addTab call below passes a spec tag, the fragment class, no arguments and an
        // inflated title view.
        MusicTabsAdapter adapter = new MusicTabsAdapter(this, mTabHost,
                mPager, mTabScroll);

        // Each tab title is a separate inflation of top_navigation_item; its TextView is kept for
        // the padding pass below.
        View recommandView = inflater.inflate(R.layout.top_navigation_item,
                null);
        TextView recommandTitle = (TextView) recommandView
                .findViewById(R.id.navigation_title);
        recommandTitle.setText(R.string.music_recommend);

        adapter.addTab(mTabHost.newTabSpec("music_recommend"),
                MusicRecommendFrag.class, null, recommandView);

        View albumView = inflater.inflate(R.layout.top_navigation_item, null);
        TextView albumTitle = (TextView) albumView
                .findViewById(R.id.navigation_title);
        albumTitle.setText(R.string.music_album);

        adapter.addTab(mTabHost.newTabSpec("music_album"),
                MusicAlbumFrag.class, null, albumView);

        View libraryView = inflater.inflate(R.layout.top_navigation_item, null);
        TextView libraryTitle = (TextView) libraryView
                .findViewById(R.id.navigation_title);
        libraryTitle.setText(R.string.music_library);

        adapter.addTab(mTabHost.newTabSpec("music_library"),
                MusicLibraryFrag.class, null, libraryView);

        View mvView = inflater.inflate(R.layout.top_navigation_item, null);
        TextView mvTitle = (TextView) mvView.findViewById(R.id.navigation_title);
        mvTitle.setText(R.string.music_mv);

        adapter.addTab(mTabHost.newTabSpec("music_mv"), MusicMVFrag.class, null,
                mvView);

        final TextView[] titleView = {recommandTitle, albumTitle, libraryTitle, mvTitle};
        // When all tab titles fit, widen their padding so the tabs fill the host width
        mTabHost.post(new Runnable() {
            @Override
            public void run() {

                // Posting defers this work until the host has been laid out, since getWidth() is
                // still 0 during onCreate. The base padding is 10 dp, converted with the density
                // held by MainActivity.
                int minPadding = (int) (10 * MainActivity.density);
                int tabwdith = 0;
                for (int i = 0; i < titleView.length; i++) {
                    TextView ll = titleView[i];
                    TextPaint tp = ll.getPaint();
                    float length = tp.measureText(ll.getText().toString());
                    // The compound assignment truncates each float sum to an int. For example,
                    // density 2 gives minPadding 20, and titles measuring 60, 80, 70 and 50 px
                    // give 260 + 4 * 40 = 420.
                    tabwdith += length + minPadding * 2;
                }
                boolean reSetTabWidth = false;
                // If the titles already fill or exceed the host width, the padding is left as the
                // layout set it.
                if (tabwdith < mTabHost.getWidth()) {
                    reSetTabWidth = true;
                } else {
                    reSetTabWidth = false;
                }
                if (reSetTabWidth) {
                    // Spare width is split evenly across the tabs and their two sides: with a 720
                    // px host, (720 - 420) / 4 / 2 = 37 by integer division, so each side gets 57
                    // px and a few pixels may stay unused.
                    minPadding += (mTabHost.getWidth() - tabwdith) / titleView.length / 2;
                }

                for (int i = 0; i < titleView.length; i++) {
                    TextView item = titleView[i];
                    if (reSetTabWidth) {
                        item.setPadding(minPadding, 0, minPadding, 0);
                    }
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Only the logo is registered with this listener, so it is the only id handled here.
        if (v.getId() == R.id.music_main_logo) {
            finish();
        }
    }

    @Override
    protected void onStop() {
        // Requests a garbage collection on every stop; the runtime may ignore the request.
        System.gc();
        super.onStop();
    }

    @Override
    protected void setMenuItemClickListener() {
        // These three rows come from the side-menu layout passed to setMenuView, and all share one
        // listener that dispatches on view id.
        View clearCacheLayout = findViewById(R.id.music_menu_clearcache_layout);
        View searchLayout = findViewById(R.id.music_menu_search_layout);
        View downloadLayout = findViewById(R.id.music_menu_download_layout);

        MenuOnClickListener listener = new MenuOnClickListener();
        clearCacheLayout.setOnClickListener(listener);
        searchLayout.setOnClickListener(listener);
        downloadLayout.setOnClickListener(listener);

    }

    class MenuOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View _v) {
            int id = _v.getId();
            if (id == R.id.music_menu_clearcache_layout) {
                CacheCleaner cc = new CacheCleaner();
                cc.clearCache(5, false);
                // The toast is shown as soon as clearCache returns.
                BoToast.makeToast(MusicMainActivity.this.getApplicationContext(), R.string.cache_clear_success, Toast.LENGTH_LONG).show();
            } else if (id == R.id.music_menu_search_layout) {
                // Opens search with the Music type.
                SearchActivity.show(MusicMainActivity.this,
                        SearchActivity.Type.Music);
            } else if (id == R.id.music_menu_download_layout) {
                Intent intent = new Intent();
                intent.setClass(MusicMainActivity.this, DownloadActivity.class);
                intent.putExtra("download_type", 2);
                MusicMainActivity.this.startActivity(intent);
            }

        }
    }
}
