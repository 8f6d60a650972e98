/*
 * Shows a music library as a grid of items loaded as a JSON array from a WCM URL, and drives a
 * bottom player bar while the fragment is resumed. onCreateView asks RemoteDataService to load the
 * local JSON for that URL. Its callback parses the JSON with getData into rows of three and posts
 * message 0 to the handler. The handler then builds the adapter and installs the pull-to-refresh
 * listener. Later pull-refresh results arrive through refresh, which reparses into the same shared
 * libraryList and restores the earlier rows if parsing fails.
 */
package com.calbedor.media.app.music.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.calbedor.media.XizangVoiceApplication;
import com.calbedor.media.app.music.adapter.MusicLibraryGridAdapter;
import com.calbedor.media.app.music.bottom.MusicPlayControl;
import com.calbedor.util.TRSJSONArray;
import com.calbedor.util.TRSJSONObject;
import com.calbedor.util.Tool;
import com.calbedor.wcm.RemoteDataService;
import com.calbedor.wcm.callback.BaseDataAsynCallback;
import com.calbedor.widget.xlistview.DefaultXListViewListener;
import com.calbedor.widget.xlistview.IDataUpdateCallback;
import com.calbedor.widget.xlistview.XListView;
import com.calbedor.xizang.voice.R;
import com.calbedor.xizang.voice.view.BoToast;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class MusicLibraryFrag extends Fragment implements IDataUpdateCallback {

	/**
	 * getData appends to and returns this same list object, so the adapter, the handler and
	 * refresh all work on one instance; callers clear it before parsing.
	 */
	private ArrayList<HashMap<String, Object>> libraryList = new ArrayList<HashMap<String, Object>>();
	/**
	 * Written by getData on each call and read by refresh right after the call to decide whether
	 * to roll back.
	 */
	private boolean dataParseFailed;
	private RemoteDataService remoteDataService = new RemoteDataService();
	private MusicLibraryGridAdapter adapter;
	private XListView libraryGridView;
	private View loadLayout;
	private String mYYYKUrl;

	private ProgressBar playLoading;
	private ImageView albumCover, playListView, play, playNext;
	private TextView songNameView, singerNameView;
	private MusicPlayControl musicPlayControl;

	/**
	 * Creates the fragment with the given index stored under the "index" argument key.
	 */
	public static MusicLibraryFrag newSessionInstance(int index) {
		MusicLibraryFrag mSessionListFragment = new MusicLibraryFrag();
		Bundle args = new Bundle();
		args.putInt("index", index);
		mSessionListFragment.setArguments(args);
		return mSessionListFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The same URL serves the first load and the DefaultXListViewListener that performs pull
		// refreshes.
		mYYYKUrl = XizangVoiceApplication.getInstance().getWCMUrl(
				R.string.music_yyyk_path);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.music_library_frag, container,
				false);
		loadLayout = view.findViewById(R.id.music_library_loading_layout);
		playLoading = (ProgressBar) view.findViewById(R.id.music_play_loading_progress);
		libraryGridView = (XListView) view.findViewById(R.id.music_library);
		libraryGridView.setPullRefreshEnable(true);
		// Only pull-to-refresh is offered; loadMore and getPageCount do no paging.
		libraryGridView.setPullLoadEnable(false);
		albumCover = (ImageView) view.findViewById(R.id.player_imageView1);
		playListView = (ImageView) view.findViewById(R.id.player_playlist);
		play = (ImageView) view.findViewById(R.id.player_play);
		playNext = (ImageView) view.findViewById(R.id.player_next);
		songNameView = (TextView) view.findViewById(R.id.song_name);
		singerNameView = (TextView) view.findViewById(R.id.singer_name);
		
		remoteDataService.loadLocalJSON(mYYYKUrl, new BaseDataAsynCallback() {

			@Override
			public void onDataLoad(String _result, boolean bIsChanged) {
				super.onDataLoad(_result);
				// A detached fragment or a null result skips the update, so the loading layout
				// stays visible.
				if (getActivity() != null && _result != null) {
					libraryList.clear();
					libraryList = getData(_result);
					// Adapter creation and view changes run in handleMessage on the thread the
					// handler was created with, not in this callback.
					Message msg = handler.obtainMessage();
					msg.what = 0;
					msg.sendToTarget();
				}
			}

			@Override
			public void onDataChanged() {
				// A change reported by the service starts a pull refresh, whose result comes back
				// through refresh.
				libraryGridView.startRefresh();
			}

		});

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		musicPlayControl = new MusicPlayControl(getActivity(), albumCover, play,
				playNext, songNameView, singerNameView, playLoading, playListView);
		musicPlayControl.backRefresh();
		musicPlayControl.broadcast();

	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Each message builds a fresh adapter over the current list; the listener routes later
			// refresh results to this fragment's callback methods.
			adapter = new MusicLibraryGridAdapter(getActivity(), libraryList);
			libraryGridView.setAdapter(adapter);
			loadLayout.setVisibility(View.GONE);
			libraryGridView.setXListViewListener(new DefaultXListViewListener(
					getActivity(), mYYYKUrl, MusicLibraryFrag.this));
		}
		
	};

	// Groups the items into rows of three for the grid; missing cells are null.
	private ArrayList<HashMap<String, Object>> getData(String json) {
		// Worked example: 7 items give intNum 2 and remainder 1, so the rows hold items 0-2, 3-5,
		// and then item 6 with cells 2 and 3 null.
		dataParseFailed = false;
		try {
			JSONArray datas = new TRSJSONArray(json);
			int num = datas.length();
			int intNum = 0;
			int remainder = 0;
			// For an empty array both counts stay 0, and the list comes back with no rows.
			if (num != 0) {
				intNum = num / 3;
				remainder = num % 3;
			}
			TRSJSONObject data1, data2, data3;
			HashMap<String, Object> map;
			for (int i = 0; i < intNum; i++) {
				data1 = (TRSJSONObject) datas.get(i * 3);
				data2 = (TRSJSONObject) datas.get(i * 3 + 1);
				data3 = (TRSJSONObject) datas.get(i * 3 + 2);
				map = new HashMap<String, Object>();
				// An item missing "spic", "title", "url" or "type" throws JSONException; rows
				// already added stay in the list.
				map.put("poster1", data1.getString("spic"));
				map.put("title1", data1.getString("title"));
				map.put("url1", data1.getString("url"));
				map.put("type1", data1.getInt("type"));
				map.put("poster2", data2.getString("spic"));
				map.put("title2", data2.getString("title"));
				map.put("url2", data2.getString("url"));
				map.put("type2", data2.getInt("type"));
				map.put("poster3", data3.getString("spic"));
				map.put("title3", data3.getString("title"));
				map.put("url3", data3.getString("url"));
				map.put("type3", data3.getInt("type"));
				libraryList.add(map);
			}
			if (remainder == 1) {
				data1 = (TRSJSONObject) datas.get(intNum * 3);
				map = new HashMap<String, Object>();
				map.put("poster1", data1.getString("spic"));
				map.put("title1", data1.getString("title"));
				map.put("url1", data1.getString("url"));
				map.put("type1", data1.getInt("type"));
				map.put("poster2", null);
				map.put("title2", null);
				map.put("url2", null);
				map.put("type2", null);
				map.put("poster3", null);
				map.put("title3", null);
				map.put("url3", null);
				map.put("type3", null);
				libraryList.add(map);
			} else if (remainder == 2) {
				data1 = (TRSJSONObject) datas.get(intNum * 3);
				data2 = (TRSJSONObject) datas.get(intNum * 3 + 1);
				map = new HashMap<String, Object>();
				map.put("poster1", data1.getString("spic"));
				map.put("title1", data1.getString("title"));
				map.put("url1", data1.getString("url"));
				map.put("type1", data1.getInt("type"));
				map.put("poster2", data2.getString("spic"));
				map.put("title2", data2.getString("title"));
				map.put("url2", data2.getString("url"));
				map.put("type2", data2.getInt("type"));
				map.put("poster3", null);
				map.put("title3", null);
				map.put("url3", null);
				map.put("type3", null);
				libraryList.add(map);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// The partly filled list is still returned, and the flag tells refresh to restore the
			// previous rows.
			dataParseFailed = true;
		}
		return libraryList;
	}

	@Override
	public int getPageCount() {
		return 0;
	}

	@Override
	public void loadFailed() {
	}

	@Override
	public void loadMore(String result) {
	}

	@Override
	public void refresh(String result) {
		if (result != null) {
			// A copy is taken first because getData clears and refills the very list the adapter
			// shows.
			ArrayList<HashMap<String, Object>> previousList = new ArrayList<HashMap<String, Object>>(libraryList);
			try {
				libraryList.clear();
				libraryList = getData(result);
				// On a parse failure the old rows are put back and shown again, and the throw
				// sends control to the catch, which shows the error toast and stops the refresh
				// indicator.
				if (dataParseFailed) {
					libraryList.clear();
					libraryList.addAll(previousList);
					adapter.notifyDataSetChanged();
					throw new JSONException("library list could not be parsed");
				}
				adapter.notifyDataSetChanged();
				// The refresh time is only updated after a successful parse.
				libraryGridView.setRefreshTime(Tool.getCurrentTime());
				libraryGridView.stopRefresh();
			} catch (Exception e) {
				e.printStackTrace();
				BoToast.makeToast(getActivity(), R.string.data_parse_wrong,
						Toast.LENGTH_LONG).show();
				if (libraryGridView != null) {
					libraryGridView.stopRefresh();
				}
			}
		} else {
			// A null result ends the refresh and stamps the time without touching the list.
			libraryGridView.setRefreshTime(Tool.getCurrentTime());
			libraryGridView.stopRefresh();
		}
	}

	@Override
	public void refreshFailed() {
		// Tells the user the fetch failed and closes the pull-refresh header.
		BoToast.makeToast(getActivity(), R.string.get_data_failed,
				Toast.LENGTH_LONG).show();
		libraryGridView.stopRefresh();
	}

	@Override
	public void onPause() {
		// Unregistering here pairs with creation in onResume, so each resume builds a new control
		// and no old one stays registered.
		if (musicPlayControl != null) {
			musicPlayControl.unRegister();
			musicPlayControl = null;
		}
		super.onPause();
	}

}
