/*
 * Shows a song list that comes either from favourites saved on the device (songTypeNo 1, read from
 * download database rows) or from a paged JSON feed whose url arrives in the intent. Both sources
 * are turned into AudioItem2 objects by getData and copied into songList. A message to the handler
 * then builds the adapter, wires row taps and hides the loading layout. A tap may first show a
 * mobile-network prompt, then queues and plays the song. Pull-to-refresh and load-more results
 * come back through this activity's IDataUpdateCallback methods, and the bottom player control
 * lives from onResume to onPause.
 */
package com.calbedor.media.app.music;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.calbedor.music.types.AudioItem2.Type;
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
 * 歌曲列表界面(2)：本地收藏或在线歌单
 */
public class MusicMyPlayListActivity_2 extends TRSBaseActivity implements
		IDataUpdateCallback {

	private XizangVoiceApplication application = XizangVoiceApplication.getInstance();
	private MusicMyPlayListAdapter adapter;
	/**
	 * Shared by the adapter, the row-tap handler and every loader; it is cleared and refilled in
	 * place, so an adapter built over it keeps seeing the current contents.
	 */
	private final List<AudioItem2> songList = new ArrayList<AudioItem2>();
	private View loadLayout;
	private ProgressBar playLoading;
	private ImageView albumCover;
	private ImageView play;
	private ImageView playNext;
	private ImageView playListView;
	private XListView songListView;
	private TextView songNameView;
	private TextView singerNameView;
	private TextView topTitleView;
	private ImageView setterView;
	private LinearLayout hiddenView;
	private Button allSelect;
	private Button noSelect;
	private Button delete;
	private Button cancel;
	/**
	 * 1 selects the local favourites path, and any other value the online feed; the value is also
	 * stamped onto each AudioItem2 built by getData.
	 */
	private int songTypeNo; 
	/**
	 * Set from page_info; for example, with page_count 3 and page_index 2, pageCount equals
	 * pageIndex + 1, so the footer switches to the no-more-data text.
	 */
	private int pageCount;//总页数
	private int pageIndex;//当前页，以0为基数
	private String languageType;
	private String url;//链接
	private RemoteDataService remoteDataService = new RemoteDataService();
	private MusicPlayControl musicPlayControl;

	/**
	 * Handles any message regardless of what, always rebuilding the adapter over songList. Because
	 * it is created while the activity is constructed, its messages run on the main thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			    
				adapter = new MusicMyPlayListAdapter(
						MusicMyPlayListActivity_2.this, songList);
				songListView.setAdapter(adapter);
				
				songListView.setOnItemClickListener(
						new OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, final int position, long id) {
								MobileNetworkNotifyDialog mobileNetworkNotifyDialog = new MobileNetworkNotifyDialog(
										MusicMyPlayListActivity_2.this,
										getString(R.string.net_alert_music_online),
										new View.OnClickListener() {
											public void onClick(View v) {
												// The tapped position is one ahead of songList, so
												// position 1 plays songList.get(0).
												AudioItem2 item = songList.get(position - 1);
												localPlayMusic(item);
											}
										}, new View.OnClickListener() {
											public void onClick(View v) {
												// Declining the prompt leaves playback untouched.
												return;
											}
										});
								// When needShow is false the prompt is skipped and the song plays
								// at once.
								if (mobileNetworkNotifyDialog.needShow()) {
									mobileNetworkNotifyDialog.show();
								} else {
									AudioItem2 item = songList.get(position - 1);
									localPlayMusic(item);
								}
							}
						});
				loadLayout.setVisibility(View.GONE);

			}

			// Toasts only when addMusicToPlayList returns true, but updates the bottom bar's
			// labels and icon, records the current music and starts playback either way.
			public void localPlayMusic(AudioItem2 item) {
				if(MusicService2.addMusicToPlayList(MusicMyPlayListActivity_2.this,item)) {
				BoToast.makeToast(MusicMyPlayListActivity_2.this, R.string.music_add_success, Toast.LENGTH_SHORT).show();
				}
				songNameView.setText(item.getSongName());//歌曲名
				singerNameView.setText(item.getSingerName());//歌手名
				//记录当前播放的歌曲
				application.setCurrentMusic(item);
				//更改播放按钮 为播放状态
				play.setBackgroundResource(R.drawable.bottom_music_play_pause);
				//playMusic
				MusicService2.playMusic(MusicMyPlayListActivity_2.this,item);
				application.setMusicNetNotify(true);
			}
		};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView adds content;
		// otherwise it throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.music_my_play_list_view);
		loadLayout = findViewById(R.id.music_playlist_loading_layout);
		playLoading = (ProgressBar)findViewById(R.id.music_play_loading_progress);
		albumCover = (ImageView) findViewById(R.id.player_imageView1);
		playListView = (ImageView)findViewById(R.id.player_playlist);
		play = (ImageView) findViewById(R.id.player_play);
		playNext = (ImageView)findViewById(R.id.player_next);
		songNameView = (TextView)findViewById(R.id.song_name);
		singerNameView = (TextView)findViewById(R.id.singer_name);
		topTitleView = (TextView)findViewById(R.id.music_my_playlist_top_title);
		songListView = (XListView)findViewById(R.id.music_my_play_list_list);
		songListView.setPullLoadEnable(true);
		songListView.setPullRefreshEnable(true);
		setterView = (ImageView)findViewById(R.id.music_my_play_list_menu);
		hiddenView = (LinearLayout)findViewById(R.id.music_my_play_list_hidden);
		allSelect = (Button)findViewById(R.id.music_all_select);
		noSelect = (Button)findViewById(R.id.music_no_select);
		delete = (Button)findViewById(R.id.music_delete);
		cancel = (Button)findViewById(R.id.music_cancel);
		setterView.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				hiddenView.setVisibility(View.VISIBLE);
			}
			
		});
		allSelect.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
			}
			
		});
		noSelect.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
			}
			
		});
		delete.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
			}
			
		});
		cancel.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				hiddenView.setVisibility(View.GONE);
			}
			
		});
		Intent intent = getIntent();
		// A missing extra defaults to 1, which opens the favourites list.
		songTypeNo = intent.getIntExtra("songTypeNo", 1);
		if(songTypeNo == 1){
			// On this path the title extra is a string resource id, so setText(int) resolves it;
			// the online path passes plain text instead.
			Integer topTitle = intent.getIntExtra("topTitle", 0);
			topTitleView.setText(topTitle);
			songList.clear();
			// Reads the database synchronously on the main thread before the list is shown.
			songList.addAll(getData("MyFavourate"));
			loadLayout.setVisibility(View.GONE);
			// Routes through the same handler as the online path, so list setup and tap handling
			// are shared.
			handler.sendEmptyMessage(0);;
			
			
		}
		else{
			String topTitle = intent.getStringExtra("topTitle");
			topTitleView.setText(topTitle);
			url = intent.getStringExtra("url");
			// With no url, neither the pull listener nor an adapter is ever set up.
			if(url!=null){		
				songListView.setXListViewListener(new DefaultXListViewListener(MusicMyPlayListActivity_2.this, url,MusicMyPlayListActivity_2.this));
				// The callback only parses; it hands off to the handler so that the adapter is
				// created on the handler's thread.
				remoteDataService.alwaysLoadJSON(url,  new BaseDataAsynCallback() {
					@Override
					public void onDataLoad(String _result) {
						super.onDataLoad(_result);
						if (this == null || _result == null)
							return;
						songList.clear();
						// A parse failure reaches here as a RuntimeException wrapping a
						// JSONException; songList stays empty and the handler still builds an
						// empty list.
						try {
							songList.addAll(getData(_result));
						} catch (RuntimeException e) {
							e.printStackTrace();
						}
						Message msg = handler.obtainMessage();
						msg.what = 0;
						msg.sendToTarget();				
					}
				});
			
		}
		}
		ImageView back = (ImageView) findViewById(R.id.music_my_play_list_back_btn);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// A fresh control is made on each resume and released in onPause, so its receivers are
		// registered only while the screen is in front.
		musicPlayControl = new MusicPlayControl(this, albumCover, play, playNext, songNameView, singerNameView,playLoading, playListView);
		musicPlayControl.backRefresh();
		musicPlayControl.broadcast();
	}

	/**
	 * 读取本地收藏（json 为 "MyFavourate" 时）或解析服务器返回的JSON，得到歌曲列表
	 * @param json
	 * @return
	 */
	private List<AudioItem2> getData(String json){
		// Builds a new list and never touches songList itself; callers decide whether to replace
		// or append.
		List<AudioItem2> items = new ArrayList<AudioItem2>();
		Resources resource = this.getResources();
		Configuration curConf = resource.getConfiguration();
		// Any locale other than "bo" is normalised to "zh", so "en" becomes "zh".
		languageType = curConf.locale.getLanguage();
		if ("bo".equals(languageType))
			languageType = "bo";
		else
			languageType = "zh" ;
		if("MyFavourate".equals(json)){
			DownloadDao dao = new DownloadDao(this);
			// Only rows with category "2" and the current app language are read. The dao is closed
			// straight after the query, and the loop works only on the returned entities.
			List<DownloadEntity> downloadList = dao.getEntities(
					"category=? AND language = ?",
					new String[] { "2" ,Tool.getLanguage(this)});
			dao.close();
			for(int i = 0; i < downloadList.size();i++) {
				DownloadEntity entity = downloadList.get(i);
				String extendJson = entity.getExtend();
				Gson gson = new Gson();
				// Gson returns null for a null extend string, in which case masid and lrcURL stay
				// unset.
				ExtendObject extend = gson.fromJson(extendJson, ExtendObject.class);
				AudioItem2 item = new AudioItem2();
				item.setType(Type.Music);
				item.setSongName(entity.getTitle());
				item.setSingerName(entity.getSecondTitle());
				item.setSongPath(entity.getFilePath());
				item.setSongTypeNo(songTypeNo);
				item.setWbContent(null);
				item.setWbURL(entity.getLink());
				item.setLanguageType(languageType);
				if(extend != null) {
					item.setMasid(extend.getMasid());
					item.setLrcURL(extend.getLrcURL());
				}
				items.add(item);
			}
			
		}else{
				try {
					TRSJSONObject jsonObj = new TRSJSONObject(json);
					TRSJSONObject pageInfo = (TRSJSONObject) jsonObj.getJSONObject("page_info");
					if(pageInfo != null)
					{
						pageCount = pageInfo.getInt("page_count");
						pageIndex = pageInfo.getInt("page_index");
						// Puts the no-more-data footer on the last page, so each parsed page can
						// update it.
						if( pageCount == pageIndex + 1){
							songListView.setFooterText(getResources().getString(R.string.no_more_data));
						}
					}
					JSONArray datas = jsonObj.getJSONArray("datas");
						if(datas!=null){
							for(int i=0;i<datas.length();i++){
								TRSJSONObject data = (TRSJSONObject) datas.get(i);
								AudioItem2 item = new AudioItem2();
								item.setType(Type.Music);
								item.setSongName(data.getString("title"));
								item.setSingerName(data.getString("singer"));
								item.setSongPath(data.getString("aURL"));
								item.setSongTypeNo(songTypeNo);
								item.setMasid(data.getString("masid"));
								item.setLrcURL(data.getString("lrc"));
								item.setWbContent(data.getString("wbContent"));
								item.setWbContent(null);
								item.setWbURL(data.getString("wbURL"));
								item.setLanguageType(languageType);
								items.add(item);
								
							}
						}
						}
					 catch (JSONException e) {
						 e.printStackTrace();
						 // The exception is rethrown unchecked, so callers catch RuntimeException
						 // or Exception rather than JSONException.
						 throw new RuntimeException(e);
				    }
			}
		return items;
	}

	@Override
	public void refresh(String _result) {
		if (_result != null) {
			try {
				// Parsing runs before clear, so a bad response throws first and the old rows stay
				// visible.
				List<AudioItem2> items = getData(_result);
				songList.clear();
				songList.addAll(items);
				adapter.notifyDataSetChanged();
				songListView.setRefreshTime(Tool.getCurrentTime());
				songListView.stopRefresh();

			} catch (Exception e) {
					e.printStackTrace();
					BoToast.makeToast(this, R.string.data_parse_wrong,
							Toast.LENGTH_LONG).show();
				songListView.stopRefresh();
			}

		} else {
			// A null result is not an error here; it only stamps the time and stops the spinner.
			songListView.setRefreshTime(Tool.getCurrentTime());
			songListView.stopRefresh();
		}
	}

	@Override
	public void loadMore(String _result) {
		if (_result != null) {
			try {
				// Appends the next page to the end of the current rows. A parse failure adds
				// nothing and only stops the load-more spinner.
				songList.addAll(getData(_result));
				adapter.notifyDataSetChanged();
				songListView.stopLoadMore();
			}catch(Exception e){
				e.printStackTrace();
				BoToast.makeToast(this, R.string.data_parse_wrong,
						Toast.LENGTH_LONG).show();
				songListView.stopLoadMore();
			}
		}
		else {
			// A null result is treated as the end of the feed.
			songListView.stopLoadMore();
			songListView.setFooterText(getResources().getString(R.string.no_more_data));
		}
	}


	@Override
	public void loadFailed() {
		// Only the load-more spinner is stopped; the rows already shown stay as they are.
		BoToast.makeToast(this, R.string.get_data_failed, Toast.LENGTH_LONG)
				.show();
		songListView.stopLoadMore();

	}

	@Override
	public void refreshFailed() {
		BoToast.makeToast(this, R.string.get_data_failed, Toast.LENGTH_LONG)
				.show();
		songListView.stopRefresh();

	}

	@Override
	public int getPageCount() {
		// Returns the page_count from the last parsed page_info, or 0 before any online page has
		// been read, as on the favourites path.
		return pageCount;
	}

	@Override
	protected void onPause() {
		// Setting the field to null pairs with onResume, which always creates a new control; the
		// null check skips the release when no control exists.
		if(musicPlayControl!=null){
			musicPlayControl.unRegister();
			musicPlayControl = null;
		}
		super.onPause();
	}

}
