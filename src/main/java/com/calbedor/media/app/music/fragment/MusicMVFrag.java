/*
 * Shows music video categories as tabs over a ViewPager, each page a MusicMVSubFrag given its
 * tab's URL. The pager adapter, built in onCreate, reads the shared itemList for its count, titles
 * and page URLs. onCreateView wires the pager to the tab strip, then a LoadWCMJsonTask fetches the
 * tab list and replaces itemList. After that it notifies both the strip and the adapter. A bottom
 * player control is created in onResume and unregistered in onPause.
 */
package com.calbedor.media.app.music.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.astuetz.PagerSlidingTabStrip;
import com.calbedor.media.XizangVoiceApplication;
import com.calbedor.media.app.music.bottom.MusicPlayControl;
import com.calbedor.wcm.LoadWCMJsonTask;
import com.calbedor.xizang.voice.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MusicMVFrag extends Fragment {

	private PagerSlidingTabStrip tabs;
	private ViewPager pager;
	private PagerAdapter adapter;
	/**
	 * Read live by the adapter, so after any change both the tab strip and the adapter must be
	 * notified.
	 */
	private ArrayList<TabItem> itemList = new ArrayList<TabItem>();
	private String mYYMVUrl;
	private View loadLayout;

	private ProgressBar playLoading;
	private ImageView albumCover, playListView, play, playNext;
	private TextView songNameView, singerNameView;
	private MusicPlayControl musicPlayControl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mYYMVUrl = XizangVoiceApplication.getInstance().getWCMUrl(
				R.string.music_yymv_path);
		System.out.println(mYYMVUrl);

		// Uses the child fragment manager so the page fragments are nested inside this fragment.
		adapter = new FragmentStatePagerAdapter(getChildFragmentManager()) {

			@Override
			public Fragment getItem(int position) {
				Bundle bundle = new Bundle();
				// A page receives only its tab's URL, under the "url" key.
				bundle.putString("url", itemList.get(position).url);
				Fragment fragment = Fragment.instantiate(getActivity(),
						MusicMVSubFrag.class.getName(), bundle);
				return fragment;
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return itemList.get(position).title;
			}

			@Override
			public int getCount() {
				return itemList.size();
			}
		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.music_mv_frag, container, false);
		tabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
		pager = (ViewPager) view.findViewById(R.id.pager);
		loadLayout = view.findViewById(R.id.music_mv_loading_layout);
		playLoading = (ProgressBar) view.findViewById(R.id.music_play_loading_progress);
		albumCover = (ImageView) view.findViewById(R.id.player_imageView1);
		playListView = (ImageView) view.findViewById(R.id.player_playlist);
		play = (ImageView) view.findViewById(R.id.player_play);
		playNext = (ImageView) view.findViewById(R.id.player_next);
		songNameView = (TextView) view.findViewById(R.id.song_name);
		singerNameView = (TextView) view.findViewById(R.id.singer_name);

		// Stays hidden until the load task's onStart shows it.
		loadLayout.setVisibility(View.GONE);

		// The fragment instance can outlive its view, so stale tabs are dropped before the adapter
		// is attached with a count of 0.
		itemList.clear();
		pager.setAdapter(adapter);
		tabs.setViewPager(pager);
		// Posted so the strip's width is known after layout; the scroll offset is a third of that
		// width.
		tabs.post(new Runnable() {
			@Override
			public void run() {
				tabs.setScrollOffset(tabs.getWidth() / 3);
			}
		});
		// Converts 14sp to pixels for the current display.
		tabs.setTextSize((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, 14, getResources()
						.getDisplayMetrics()));
		tabs.setTextColorResource(R.color.mv_tab_text_color_normal);

		LoadWCMJsonTask task = new LoadWCMJsonTask() {

			@Override
			public void onDataReceived(String result, boolean isCache)
					throws Exception {
				// Parse errors leave this method, which declares throws Exception, and the tabs
				// are only refreshed after every element parsed.
				if (getActivity() != null) {
					itemList.clear();
					// Each element needs "name" for the tab label and "url" for its page.
					JSONArray array = new JSONArray(result);
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);
						TabItem item = new TabItem();
						item.title = obj.getString("name");
						item.url = obj.getString("url");
						itemList.add(item);
					}
					tabs.notifyDataSetChanged();
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onError(Throwable t) {
				if (getActivity() != null) {
					Toast.makeText(getActivity(), R.string.data_parse_wrong,
							Toast.LENGTH_LONG).show();
				}
			}

			@Override
			protected void onStart() {
				loadLayout.setVisibility(View.VISIBLE);
				super.onStart();
			}

			@Override
			protected void onEnd() {
				// Hidden with INVISIBLE at the end of the load, whether or not it succeeded.
				loadLayout.setVisibility(View.INVISIBLE);
				super.onEnd();
			}

		};

		// The tab list comes from its own path, separate from mYYMVUrl.
		task.start(XizangVoiceApplication.getInstance().getWCMUrl(
				R.string.music_yymv_tab_path));
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		musicPlayControl = new MusicPlayControl(getActivity(), albumCover,
				play, playNext, songNameView, singerNameView, playLoading,
				playListView);
		musicPlayControl.backRefresh();
		musicPlayControl.broadcast();
	}

	@Override
	public void onPause() {
		// Pairs with creation in onResume so the control is unregistered while the fragment is
		// paused.
		if (musicPlayControl != null) {
			musicPlayControl.unRegister();
			musicPlayControl = null;
		}
		super.onPause();
	}

	/**
	 * Title is shown as the tab label; the url is passed to that tab's page.
	 */
	private static class TabItem {
		String title;
		String url;
	}

}
