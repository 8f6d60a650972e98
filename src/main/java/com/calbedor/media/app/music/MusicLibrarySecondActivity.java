/*
 * Shows a pageable list of singers fetched as JSON from the URL passed in the launching intent,
 * with a mini player bar at the bottom. onCreate requests the first page, and its parsed rows land
 * in singerList. A handler message then builds the adapter, hides the loading view and attaches a
 * DefaultXListViewListener, which reports later pulls back through refresh, loadMore and the two
 * failure callbacks. getData is the single parser, and it fills the one list the adapter reads, so
 * later updates only need notifyDataSetChanged. The player control is created in onResume and
 * released in onPause.
 */
package com.calbedor.media.app.music;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.calbedor.app.TRSBaseActivity;
import com.calbedor.media.app.music.adapter.MusicSingerListAdapter;
import com.calbedor.media.app.music.bottom.MusicPlayControl;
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

public class MusicLibrarySecondActivity extends TRSBaseActivity implements IDataUpdateCallback {
	private String url;
	private XListView singerListView;
	/**
	 * There is a single list instance shared with the adapter; getData appends to it and returns
	 * it, so assigning its result back here keeps the adapter pointed at the same rows.
	 */
	private ArrayList<HashMap<String, Object>> singerList = new ArrayList<HashMap<String,Object>>();
	private RemoteDataService remoteDataService = new RemoteDataService();
	private MusicSingerListAdapter adapter;
	private TextView topTitle;
	private ImageView albumCover, playListView, play, playNext;
	private TextView songNameView;
	private TextView singerNameView;
	private MusicPlayControl musicPlayControl;
	private ProgressBar playLoading;
	private View loadLayout;
	
	/**
	 * Paging state copied from the last parsed page_info; pageCount stays 0 until a page has been
	 * parsed.
	 */
	private int pageIndex;
	private int pageCount;
	
	/**
	 * The handler is created along with the activity, so its messages run on the main looper;
	 * onCreate's load callback posts here so that adapter and view setup happen on the UI thread.
	 * msg.what is never inspected, and each message builds a new adapter and a new listener.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			adapter = new MusicSingerListAdapter(MusicLibrarySecondActivity.this, singerList);
			singerListView.setAdapter(adapter);
			loadLayout.setVisibility(View.GONE);
			// The listener is attached only after the first page has arrived; it reuses the same
			// url and reports its results to this activity through IDataUpdateCallback.
			singerListView.setXListViewListener(new DefaultXListViewListener(MusicLibrarySecondActivity.this, url, MusicLibrarySecondActivity.this));
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.music_library_second_view);
		loadLayout = findViewById(R.id.music_library_second_loading_layout);
		
		playLoading = (ProgressBar) findViewById(R.id.music_play_loading_progress);
		
		singerListView = (XListView) findViewById(R.id.music_singer_list);
		singerListView.setPullRefreshEnable(true);
		singerListView.setPullLoadEnable(true);
		singerListView.setDivider(null);
		
		topTitle = (TextView) findViewById(R.id.top_title);
		topTitle.setText(R.string.music_singer_list);
		
		albumCover = (ImageView) findViewById(R.id.player_imageView1);
		playListView = (ImageView) findViewById(R.id.player_playlist);
		play = (ImageView) findViewById(R.id.player_play);
		playNext = (ImageView) findViewById(R.id.player_next);
		songNameView = (TextView) findViewById(R.id.song_name);
		singerNameView = (TextView) findViewById(R.id.singer_name);
		
		Intent intentUrl = getIntent();
		
		url = intentUrl.getStringExtra("url") + "documents.json";
		remoteDataService.loadJSON(url, new BaseDataAsynCallback() {
			@Override
			public void onDataLoad(String _result) {
				super.onDataLoad(_result);
				if (this != null && _result != null) {
					// Clearing first makes the load replace any existing rows. If parsing fails
					// midway, the exception is caught and the message is still sent, so the rows
					// parsed before the error are shown.
					singerList.clear();
					try {
						singerList = getData(_result);
					} catch (RuntimeException e) {
						e.printStackTrace();
					}
					Message msg = handler.obtainMessage();
					msg.what = 0;
					msg.sendToTarget();
				}
			}
		});
		
		((ImageView) findViewById(R.id.music_back_first_btn)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
	}
	
	@Override
	public void onResume() {
        super.onResume();
        // A fresh control is built on every resume and dropped in onPause, so each unRegister
        // matches the control created by the latest onResume.
        musicPlayControl = new MusicPlayControl(this, albumCover, play, playNext, songNameView, singerNameView, playLoading, playListView);
        musicPlayControl.backRefresh();
        musicPlayControl.broadcast();
    }
	
	/**
	 * Appends parsed rows to singerList and returns that same instance. On a JSONException, rows
	 * added before the failure stay in the list and the exception is rethrown unchecked.
	 */
	private ArrayList<HashMap<String, Object>> getData(String json) {
		try {
			TRSJSONObject jsonObj = new TRSJSONObject(json);
                            TRSJSONObject pageInfo = (TRSJSONObject) jsonObj.getJSONObject("page_info");
                            pageCount = pageInfo.getInt("page_count");
                            pageIndex = pageInfo.getInt("page_index");
                            // page_index is compared as zero-based: with page_count 3, page_index
                            // 2 is the last page, and the footer switches to the no-more-data
                            // text.
                            if(pageCount == pageIndex + 1) {
                                    singerListView.setFooterText(getResources().getString(R.string.no_more_data));
                            }
			JSONArray datas = jsonObj.getJSONArray("datas");
			for(int i=0;i<datas.length();i++) {
				TRSJSONObject data = (TRSJSONObject) datas.get(i);
				// Each row maps the JSON fields spic, title and url to the keys head, name and
				// url.
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("head", data.getString("spic"));
				map.put("name", data.getString("title"));
				map.put("url", data.getString("url"));
				singerList.add(map);
			}
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		
		return singerList;
	}

	@Override
	protected void onPause() {
        // Nulling the field after unRegister keeps a repeated pause from unregistering the same
        // control twice.
        if (musicPlayControl != null) {
            musicPlayControl.unRegister();
            musicPlayControl = null;
        }
        super.onPause();
    }

	@Override
	public void refresh(String _result) {
		if (_result != null) {
            try {
                	// Clearing before getData makes a pull-to-refresh replace the list rather than
                	// append to it. On a parse error the list holds only the rows parsed before
                	// the failure, and the catch block still notifies the adapter so the view
                	// matches.
                	singerList.clear();
                    singerList = getData(_result);
                    adapter.notifyDataSetChanged();
                    singerListView.setRefreshTime(Tool.getCurrentTime());
                    singerListView.stopRefresh();
            } catch (Exception e) {
                    e.printStackTrace();
                    adapter.notifyDataSetChanged();
                    BoToast.makeToast(this, R.string.data_parse_wrong, Toast.LENGTH_LONG).show();
                    singerListView.stopRefresh();
            }
		} else {
			// A null result still ends the refresh and stamps the time, leaving the current rows
			// unchanged.
			singerListView.setRefreshTime(Tool.getCurrentTime());
			singerListView.stopRefresh();
		}
		
	}

	@Override
	public void loadMore(String _result) {
		if (_result != null) {
			try {
				// There is no clear here, so getData appends the next page after the existing
				// rows.
				singerList = getData(_result);
				adapter.notifyDataSetChanged();
				singerListView.stopLoadMore();
			} catch (Exception e) {
				e.printStackTrace();
				adapter.notifyDataSetChanged();
				BoToast.makeToast(this, R.string.data_parse_wrong, Toast.LENGTH_LONG).show();
				singerListView.stopLoadMore();
			}
        } else {
            // A null result is treated as the end of the data: the load indicator stops and the
            // footer shows the no-more-data text.
            singerListView.stopLoadMore();
            singerListView.setFooterText(getResources().getString(R.string.no_more_data));
        }
	}

	@Override
	public void loadFailed() {
		BoToast.makeToast(this,
        			R.string.get_data_failed, Toast.LENGTH_LONG).show();
		// Only the load-more indicator is stopped; the rows already shown stay on screen.
		singerListView.stopLoadMore();
	}

	@Override
	public void refreshFailed() {
		BoToast.makeToast(this,
    			R.string.get_data_failed, Toast.LENGTH_LONG).show();
		singerListView.stopRefresh();
	}

	@Override
	public int getPageCount() {
		// Returns the page_count from the last parsed page, or 0 before any page has been parsed.
		return pageCount;
	}

}
