/*
 * Shows a list of songs and plays the one the user taps, with a bottom player bar kept in step by
 * MusicPlayControl. onCreate picks the source from the intent's songTypeNo: 1 reads downloaded
 * entries through DownloadDao, and any other value fetches JSON from the intent's url. Both paths
 * fill the shared songList through getData and then post message 0 to handler, which builds the
 * adapter and attaches the tap handler. The IDataUpdateCallback methods reuse getData for pull
 * refresh and paging, and onResume and onPause create and release the player control in pairs.
 */
package com.calbedor.media.app.music;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.calbedor.app.TRSBaseActivity;
import com.calbedor.components.download.DownloadDao;
import com.calbedor.components.download.DownloadEntity;
import com.calbedor.media.XizangVoiceApplication;
import com.calbedor.media.app.music.adapter.MusicMyPlayListAdapter;
import com.calbedor.media.app.music.bean.ExtendObject;
import com.calbedor.media.app.music.bottom.MusicPlayControl;
import com.calbedor.music.MusicService2;
import com.calbedor.music.types.AudioItem2;
import com.calbedor.util.TRSJSONObject;
import com.calbedor.util.Tool;
import com.calbedor.wcm.RemoteDataService;
import com.calbedor.wcm.callback.BaseDataAsynCallback;
import com.calbedor.widget.xlistview.DefaultXListViewListener;
import com.calbedor.widget.xlistview.IDataUpdateCallback;
import com.calbedor.widget.xlistview.XListView;
import com.calbedor.xizang.voice.R;
import com.calbedor.xizang.voice.notifydialog.MobileNetworkNotifyDialog;
import com.calbedor.xizang.voice.view.BoToast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 类说明：我喜爱的音乐播放列表
 */
public class MusicMyPlayLoveListActivity extends TRSBaseActivity implements IDataUpdateCallback{
    
    private TextView topTitleView;
    /**
     * One list shared by the adapter, getData and the callbacks; getData appends to this very
     * object and returns it, so each reassignment below keeps the adapter pointing at the same
     * list.
     */
    private ArrayList<AudioItem2> songList = new ArrayList<AudioItem2>();
    private MusicMyPlayListAdapter adapter;
    private XListView songListView;// 我喜爱的音乐播放列表
    private View loadLayout;//加载
    private ProgressBar playLoading;
    private ImageView albumCover;
    private TextView songNameView;
    private TextView singerNameView;
    private ImageView play;
    private ImageView playListView;//播放列表
    private ImageView playNext;
    /**
     * Copied from page_info by getData and read back by getPageCount; it stays 0 until a page
     * carrying page_info is parsed.
     */
    private int pageCount;
    private int pageIndex;
    private ImageView setterView;
    private LinearLayout hiddenView;// 返回的bar
    private Button allSelect;
    private Button noSelect;
    private Button delete;
    private Button cancel;
    private XizangVoiceApplication application = XizangVoiceApplication.getInstance();
    private MusicPlayControl musicPlayControl;
    private String url;
    private String languageType;
    private RemoteDataService remoteDataService = new RemoteDataService();
    /**
     * 1 selects the local favourites source and any other value the remote url; getData stamps it
     * on every AudioItem2 it builds.
     */
    private int songTypeNo;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.music_my_play_list_view);
        
		loadLayout = findViewById(R.id.music_playlist_loading_layout);
		playLoading = (ProgressBar) findViewById(R.id.music_play_loading_progress);
		albumCover = (ImageView) findViewById(R.id.player_imageView1);
		playListView = (ImageView) findViewById(R.id.player_playlist);
		play = (ImageView) findViewById(R.id.player_play);
		playNext = (ImageView) findViewById(R.id.player_next);
		songNameView = (TextView) findViewById(R.id.song_name);
		singerNameView = (TextView) findViewById(R.id.singer_name);
		
        topTitleView = (TextView) findViewById(R.id.music_my_playlist_top_title);
        songListView = (XListView) findViewById(R.id.music_my_play_list_list);
        songListView.setPullLoadEnable(true);
        songListView.setPullRefreshEnable(true);

        

        setterView = (ImageView) findViewById(R.id.music_my_play_list_menu);
        hiddenView = (LinearLayout) findViewById(R.id.music_my_play_list_hidden);
        // 设定隐藏bar的列表数值
        allSelect = (Button) findViewById(R.id.music_all_select);
        noSelect = (Button) findViewById(R.id.music_no_select);
        delete = (Button) findViewById(R.id.music_delete);
        cancel = (Button) findViewById(R.id.music_cancel);
        setterView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                hiddenView.setVisibility(View.VISIBLE);
            }
        });
        // 全选点击效果
        allSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // 取消点击效果
        noSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // 删除
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // 返回
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hiddenView.setVisibility(View.GONE);
            }
        });

        // 获取上一个页面传过来的值
        Intent intentUrl = getIntent();
        // A missing extra defaults to 1, so an intent without songTypeNo shows the local list.
        songTypeNo = intentUrl.getIntExtra("songTypeNo", 1);
        if(songTypeNo == 1){
        	// On this path topTitle is read as an int resource id (0 if absent), while the remote
        	// path reads it as a plain String.
        	Integer topTitle = intentUrl.getIntExtra("topTitle", 0);
        	topTitleView.setText(topTitle);
        	// getData runs synchronously here, so the list is already full when message 0 is
        	// posted.
        	songList = getData("MyFavourate");
            loadLayout.setVisibility(View.GONE);
            handler.sendEmptyMessage(0);
        }else{
    		String topTitle = intentUrl.getStringExtra("topTitle");
    		topTitleView.setText(topTitle);
        	url = intentUrl.getStringExtra("url");
    		// With no url nothing is loaded and handler is never messaged, so the list gets no
    		// adapter.
    		if(url != null){
    			// The listener drives refresh and loadMore below, with this activity as the update
    			// target.
    			songListView.setXListViewListener(new DefaultXListViewListener(MusicMyPlayLoveListActivity.this, url,
    					MusicMyPlayLoveListActivity.this));
    			// The result arrives in a callback, so the list is rebuilt there and handed to
    			// handler as message 0 to do the binding.
    			remoteDataService.alwaysLoadJSON(url, new BaseDataAsynCallback(){
    				public void onDataLoad(String _result)
    				{
    					super.onDataLoad(_result);
    					if(MusicMyPlayLoveListActivity.this != null && _result != null )
    					{
    						// Clearing first is needed because getData appends to songList rather
    						// than replacing it.
    						songList.clear();
    						songList = getData(_result);
    						Message msg = handler.obtainMessage();
    						msg.what = 0;
    						msg.sendToTarget();
    					}
    				}	
    			});
    		}
        }
        ImageView musicBackBtn = (ImageView) findViewById(R.id.music_my_play_list_back_btn);
        musicBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    /**
     * Built as a field initializer, so it already exists when onCreate posts to it. handleMessage
     * ignores msg.what, so any message rebuilds the adapter and rebinds the click listener.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            adapter = new MusicMyPlayListAdapter(MusicMyPlayLoveListActivity.this, songList);
            songListView.setAdapter(adapter);
            // Once data is bound, both pull gestures enabled in onCreate are switched off.
            songListView.setPullLoadEnable(false);
            songListView.setPullRefreshEnable(false);
            songListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {
                    
                    // position counts the list header, hence position - 1
                    MobileNetworkNotifyDialog mobileNetworkNotifyDialog = new MobileNetworkNotifyDialog(
                            MusicMyPlayLoveListActivity.this, getString(R.string.net_alert_music_online),
                            new View.OnClickListener() {
                                
                                @Override
                                public void onClick(View arg0) {
                                    localPlayMusic(songList.get(position - 1));
                                }
                            }, new View.OnClickListener() {
                                
                                @Override
                                public void onClick(View v) {
                                    
                                }
                            });
                    // When the dialog reports a notice is needed, playback waits for its first
                    // button; the second listener does nothing, so that choice plays nothing.
                    // Otherwise the item plays at once.
                    if (mobileNetworkNotifyDialog.needShow())
                        mobileNetworkNotifyDialog.show();
                    else
                    {
                        AudioItem2 item = songList.get(position - 1);
                        localPlayMusic(item);
                    }

                }
                
                // Tries to add the item to the play list (toast only on success), then updates the
                // bottom bar, records it as current, shows the pause icon and starts playback
                // whatever the add returned. Finally sets the application's music network notify
                // flag to true.
                public void localPlayMusic(AudioItem2 item){
                    boolean
                    success = MusicService2.addMusicToPlayList(MusicMyPlayLoveListActivity.this,item);
                    if (success){
                        BoToast.makeToast(MusicMyPlayLoveListActivity.this, R.string.music_add_success, Toast.LENGTH_SHORT)
                        .show();
                    }
                    songNameView.setText(item.getSongName());
                    singerNameView.setText(item.getSingerName());
                    
                    application.setCurrentMusic(item);
                    play.setBackgroundResource(R.drawable.bottom_music_play_pause);
                    MusicService2.playMusic(MusicMyPlayLoveListActivity.this, item);
                    
                    application.setMusicNetNotify(true);
                }
            });
            // Hides the loading overlay for both sources; the local path already hid it in
            // onCreate.
            loadLayout.setVisibility(View.GONE);
        }
    };
    /**
     * Builds a new MusicPlayControl from the bottom bar views on every resume and calls
     * backRefresh and broadcast on it; onPause undoes this with unRegister.
     */
    public void onResume() {

        super.onResume();

        musicPlayControl = new MusicPlayControl(this, albumCover, play, playNext,
                songNameView, singerNameView,playLoading,playListView);
        musicPlayControl.backRefresh();
        musicPlayControl.broadcast();

    }
    // 获取数据
    private ArrayList<AudioItem2> getData(String json) {
		Resources resource = getResources();
		Configuration curConf = resource.getConfiguration();
		languageType = curConf.locale.getLanguage();
		// Locale language "bo" stays "bo"; every other language, for example "en", becomes "zh".
		if("bo".equals(languageType)){
			languageType = "bo";
		}else{
			languageType = "zh";
		}    	
    	if("MyFavourate".equals(json)){
    		DownloadDao dao = new DownloadDao(this);
			// Filters downloaded rows by category "2" and the language Tool reports for the app.
			List<DownloadEntity> downloadList = dao.getEntities("category=? AND language = ?",new String[]{"2",Tool.getLanguage(this)});
			// The DAO is closed right after the query; the loop only uses the returned entities.
			dao.close();
    		for (int i = 0; i < downloadList.size(); i++) {
				DownloadEntity entity = downloadList.get(i);
				String extendJson = entity.getExtend();
				Gson gson = new Gson();
				ExtendObject object = gson.fromJson(extendJson, ExtendObject.class);
                AudioItem2 item = new AudioItem2();
                item.setType(AudioItem2.Type.Music);
                // Local items map title to song name, second title to singer and the stored file
                // path to song path; no masid or lyric URL is set.
                item.setSongName(entity.getTitle());
				item.setSingerName(entity.getSecondTitle());
				item.setSongPath(entity.getFilePath());
				item.setSongTypeNo(songTypeNo);
                item.setWbContent(null);
                item.setWbURL(entity.getLink());
                item.setLanguageType(languageType);
                songList.add(item);
			}
    	}else{
            try {
				TRSJSONObject jsonObj = new TRSJSONObject(json);
				TRSJSONObject pageInfo = (TRSJSONObject) jsonObj.getJSONObject("page_info");
				// page_info is optional; without it pageCount and pageIndex keep their previous
				// values.
				if(pageInfo != null){
					pageCount = pageInfo.getInt("page_count");
					pageIndex = pageInfo.getInt("page_index");
					// page_index is treated as zero-based: page_count 3 with page_index 2 is the
					// last page, so the footer shows the no-more-data text.
					if(pageCount == (pageIndex + 1)) {
						songListView.setFooterText(getResources().getString(R.string.no_more_data));
					}
				}
				JSONArray datas = jsonObj.getJSONArray("datas");
				if(datas != null){
					for (int i = 0; i < datas.length(); i++) {
		                AudioItem2 item = new AudioItem2();
		                item.setType(AudioItem2.Type.Music);
		                // Each element is cast straight to TRSJSONObject.
		                TRSJSONObject data = (TRSJSONObject) datas.get(i);
		                item.setSongName(data.getString("title"));
		                item.setSingerName(data.getString("singer"));
		                item.setSongPath(data.getString("aURL"));
		                item.setSongTypeNo(this.songTypeNo);
		                item.setMasid(data.getString("masid"));
		                item.setLrcURL(data.getString("lrc"));
		                item.setWbContent(null);
		                item.setWbURL(data.getString("wbURL"));
		                item.setLanguageType(languageType);
		                songList.add(item);
					}
				}
            } catch (JSONException e) {
                // A JSONException stops parsing but keeps the items already appended, so a partly
                // bad page yields a partial list.
                e.printStackTrace();
            }

    	}


        return songList;
    }

	@Override
	public void refresh(String _result) {
		if (_result != null) {
			try {
				songList.clear();
				songList = getData(_result);
				adapter.notifyDataSetChanged();
				songListView.setRefreshTime(Tool.getCurrentTime());
				songListView.stopRefresh();
			} catch (Exception e) {
				e.printStackTrace();
				BoToast.makeToast(this, R.string.data_parse_wrong, Toast.LENGTH_LONG).show();
				songListView.stopRefresh();
			}
		} else {
			// 没有数据
			songListView.setRefreshTime(Tool.getCurrentTime());
			songListView.stopRefresh();
		}
	}

	@Override
	public void loadMore(String _result) {
		if (_result != null) {

			try {
				ArrayList<AudioItem2> moreList = getData(_result);
				songList = moreList;
				adapter.notifyDataSetChanged();

				songListView.stopLoadMore();
			} catch (Exception e) {
				e.printStackTrace();
				BoToast.makeToast(this, R.string.data_parse_wrong, Toast.LENGTH_LONG).show();

				songListView.stopLoadMore();
			}
		} else {
			// 没有数据
			songListView.stopLoadMore();
			songListView.setFooterText(getResources().getString(R.string.no_more_data));
		}

	}

	@Override
	public void loadFailed() {
		BoToast.makeToast(this, R.string.get_data_failed, Toast.LENGTH_LONG).show();
		songListView.stopLoadMore();
	}

	@Override
	public void refreshFailed() {
		BoToast.makeToast(this, R.string.get_data_failed, Toast.LENGTH_LONG).show();
		songListView.stopRefresh();
	}

	@Override
	public int getPageCount() {
		return pageCount;
		
	}
	
	@Override
	protected void onPause() {
		// The null check and reset make a repeated pause harmless and pair each unRegister with
		// the control built in onResume.
		if (null != musicPlayControl) {
			musicPlayControl.unRegister();
			musicPlayControl = null;
		}
		super.onPause();
	}
	
	

}
