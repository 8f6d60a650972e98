/*
 * Shows the music album catalogue as a pull-to-refresh grid. Each row holds two albums when the
 * device language is "bo" and three otherwise, and a fixed favourites cell leads the first row.
 * onCreateView reads the album feed through RemoteDataService, and its callback turns the JSON
 * into row maps with getData. It then posts a message whose handler builds the adapter and
 * attaches a DefaultXListViewListener, handing it this fragment as the IDataUpdateCallback whose
 * refresh, loadMore, loadFailed, refreshFailed and getPageCount methods follow. These paths share
 * albumList and the page counters; in the two-column layout, remainder and remainderData carry a
 * half-filled last row into the next page. onResume builds the bottom player control and onPause
 * releases it.
 */
package com.calbedor.media.app.music.fragment;

import android.content.res.Configuration;
import android.content.res.Resources;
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

import com.calbedor.components.download.DownloadDao;
import com.calbedor.components.download.DownloadEntity;
import com.calbedor.media.XizangVoiceApplication;
import com.calbedor.media.app.music.adapter.MusicAlbumGridAdapter;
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class MusicAlbumFrag extends Fragment implements IDataUpdateCallback{
	private View loadLayout;//加载提示层布局
	private ProgressBar playLoading;//播放器内加载等待
	private XListView albumGridView; // 专辑表格
	/**
	 * Holds one map per grid row, with keys such as title1, name1, poster1 and url1 up to suffix 2
	 * or 3, one set per cell. getData appends to this list and returns the same object, so the
	 * reassignments in the callers keep the instance the adapter was built with.
	 */
	private ArrayList<HashMap<String, Object>> albumList = new ArrayList<HashMap<String, Object>>(); // 专辑列表数据
	/**
	 * Both counters come from page_info of the most recently parsed page. A page is treated as the
	 * last one when page_count equals page_index + 1, for example count 3 and index 2.
	 */
	private int albumPageIndex;//专辑列表当前页
	private int albumPageCount;//专辑列表总页数
	private MusicAlbumGridAdapter adapter; // 专辑列表适配器
	private RemoteDataService remoteDataService = new RemoteDataService();// 数据加载工具包
	private ImageView albumCover;//专辑封面
    private ImageView playListView;//播放列表按钮
	private ImageView play;	//播放/暂停
	private ImageView playNext;// 播放下一首
	private TextView singerNameView;// 播放歌手姓名
	private TextView songNameView;// 播放歌手歌名
	
	/**
	 * Resolved in onCreate from a string resource, then used both for the first read and by the
	 * pull listener.
	 */
	private String mYYZJUrl;//音乐专辑列表数据链接
	
	//无界面的handler，用来传递从本地或者网络获取数据的事件
	private Handler handler = new Handler() {
        // msg.what is ignored. Each message replaces the adapter with a new one over albumList,
        // hides the loading layer and installs the listener, so refresh and load-more handling is
        // wired up only after the first read delivers a non-null result.
        @Override
        public void handleMessage(Message msg) {
        	//设置动态加载，列表
        	adapter=new MusicAlbumGridAdapter(getActivity(), albumList);
        	albumGridView.setAdapter(adapter);
        	loadLayout.setVisibility(View.GONE);//隐藏加载动画
        	//刷新和加载更多的列表监听
        	albumGridView.setXListViewListener(new DefaultXListViewListener(getActivity(),mYYZJUrl,MusicAlbumFrag.this));  
        }       
    };
	
	public static MusicAlbumFrag newSessionInstance(int index) {
		MusicAlbumFrag mSessionListFragment = new MusicAlbumFrag();
		Bundle args = new Bundle();
		args.putInt("index", index);
		return mSessionListFragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before onCreateView, which passes this URL to the first read and to the
		// listener.
		mYYZJUrl = XizangVoiceApplication.getInstance().getWCMUrl(R.string.music_yyzj_path);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.music_album_frag, container,
				false);
		//读取所有控件
		loadLayout = view.findViewById(R.id.music_album_loading_layout);
		playLoading = (ProgressBar) view.findViewById(R.id.music_play_loading_progress);
		albumGridView = (XListView) view.findViewById(R.id.music_album);
		// Both pull directions are enabled here, but their listener is attached only later, in the
		// handler.
		albumGridView.setPullLoadEnable(true);
		albumGridView.setPullRefreshEnable(true);
		albumCover = (ImageView) view.findViewById(R.id.player_imageView1);
		playListView = (ImageView) view.findViewById(R.id.player_playlist);
		play = (ImageView) view.findViewById(R.id.player_play);
        playNext = (ImageView) view.findViewById(R.id.player_next);
        songNameView = (TextView) view.findViewById(R.id.song_name);
        singerNameView = (TextView) view.findViewById(R.id.singer_name);
        //加载数据
        remoteDataService.loadLocalJSON(mYYZJUrl, new BaseDataAsynCallback(){
			@Override
			public void onDataLoad(String _result,boolean bIsChanged) {
				// Only the string is forwarded to the single-argument base method; bIsChanged is
				// not used.
				super.onDataLoad(_result);
				// The callback can arrive after the fragment is detached, and getData needs
				// getActivity() for resources and the database, so the result is dropped.
				if(getActivity()==null){
					return;
				}
				if(_result!=null){
					// getData appends rather than replaces, so this clear is what keeps a repeated
					// delivery from duplicating rows; the reassignment gets back the same list.
					albumList.clear();
					albumList = getData(_result, false);
					//发送消息，看是否需要动态初始化ListView
		        	Message msg=handler.obtainMessage();  
			        // Posting to the handler moves adapter creation out of this callback and onto
			        // the handler's thread.
			        msg.what=0;  
			        msg.sendToTarget();  	
				}
			}

			// A change notification is answered by starting a pull refresh on the grid.
			@Override
			public void onDataChanged() {
				//如果有数据更新之后的操作，在这里
				albumGridView.startRefresh();
			}

		});
		return view;
	}
	
	/**
	 * 初始化播放器控件
	 */
	@Override
	public void onResume() {
		// A new control is built from the player views on every resume. onPause unregisters it and
		// drops the reference, so backRefresh and broadcast are called once per resume.
		super.onResume();
		//逻辑控制
		musicPlayControl = new MusicPlayControl(getActivity(),albumCover, play, playNext, songNameView, singerNameView, playLoading, playListView);
		musicPlayControl.backRefresh();
		musicPlayControl.broadcast();
	}
	/**
	 * The album sitting alone in the first cell of the last two-column row. The next page in that
	 * layout pairs it with its own first album.
	 */
	private TRSJSONObject remainderData;
	/**
	 * 1 when the last two-column row has an empty second cell, else 0. Only the "bo" branch of
	 * getData reads or writes this field, because the other branch declares a local with the same
	 * name.
	 */
	private int remainder;
	/**
	 * Parses one page of the feed and appends its albums to albumList as row maps, returning that
	 * same list. isLoadMore false means the page starts the grid and so adds the favourites cell;
	 * true means it continues after the existing rows. The column count is chosen by the device
	 * language. Both callers that pass false clear albumList first.
	 */
	private ArrayList<HashMap<String, Object>> getData(String json,boolean isLoadMore) {
		
		Resources resource = getActivity().getResources();  
		Configuration curConf = resource.getConfiguration(); 
		// Only the language code decides the layout: "bo" gets two columns and every other
		// language gets three.
		String languageType = curConf.locale.getLanguage();// 得到语言编码
		
		
		if("bo".equals(languageType)){	//老藏文
			//这是服务器第一次加载数据处理方式
			if(!isLoadMore){
				//查询数据库，获取这个专辑我的最爱的数量
				DownloadDao dao = new DownloadDao(getActivity());
				// Counts downloaded entries with category "2" in the app language; this count is
				// shown in the favourites cell as number1. The DAO is closed before parsing
				// begins, so a JSON failure cannot leave it open.
				List<DownloadEntity> downloadList = dao.getEntities("category=? AND language = ?", new String[]{"2", Tool.getLanguage(getActivity())});
				dao.close();
				try {
					TRSJSONObject jsonObj = new TRSJSONObject(json);
					TRSJSONObject pageInfo = (TRSJSONObject) jsonObj.getJSONObject("page_info");
					//获取专辑总页数
					albumPageCount = (pageInfo.getInt("page_count"));
					//获取第一页序号
					albumPageIndex = (pageInfo.getInt("page_index"));
					//判断是否是最后一页
					if(albumPageCount == (albumPageIndex+1)){
						albumGridView.setFooterText(getResources().getString(
								R.string.no_more_data));
					}
					//获取数据列表
					JSONArray datas =  jsonObj.getJSONArray("datas");
					//list的数量（数据列表的长度+1，因为加入一个我的最爱）
					int num = datas.length() + 1;
					
					//设置整数个
					int intNum = num / 2;
					//设置剩余几个
					remainder = num % 2;
					
					//如果有专辑信息，就加到adapter里
					//判断有几个数据，如果小于0个，那么一个专辑都不设置
					if(intNum > 0){
						// num counts the favourites cell as one slot, giving intNum full rows and
						// remainder leftover cells. Row 0 is favourites plus datas[0], row i pairs
						// datas[2i-1] and datas[2i], and a leftover is datas[intNum*2-1]. Example:
						// 4 albums give num 5, intNum 2 and remainder 1, so the rows are (fav,d0)
						// and (d1,d2), plus a half row d3 that is remembered in remainderData.
						for(int i = 0;i < intNum;i++){
							//是否是第一个数据
							if(i==0){
								//第一个数据，需要放在第2个位置里
								TRSJSONObject album2Data = (TRSJSONObject) datas.get(0);
								
								HashMap<String, Object> albumMap = new HashMap<String, Object>();
								
								/**
								 * 第一个数据,固定放我的最爱
								 */
								albumMap.put("title1", R.string.music_my_love);
								// The favourites cell stores string resource ids (Integer) in
								// title1 and name1 and the download count as a String. Unlike
								// album cells, it has no poster1 or url1 key.
								albumMap.put("name1", R.string.music_classic);
								albumMap.put("number1", downloadList.size()+"");
								
								albumMap.put("poster2", album2Data.getString("spic"));
								albumMap.put("title2", album2Data.getString("title"));
								albumMap.put("name2", album2Data.getString("singer"));
								albumMap.put("url2", album2Data.getString("url"));
								
								albumList.add(albumMap);
							}else{
								//第一个数据，需要放在第1个位置里
								TRSJSONObject album1Data = (TRSJSONObject) datas.get(i*2-1);
								//第一个数据，需要放在第2个位置里
								TRSJSONObject album2Data = (TRSJSONObject) datas.get(i*2);
								
								HashMap<String, Object> albumMap = new HashMap<String, Object>();
								
								albumMap.put("poster1", album1Data.getString("spic"));
								albumMap.put("title1", album1Data.getString("title"));
								albumMap.put("name1", album1Data.getString("singer"));
								albumMap.put("url1", album1Data.getString("url"));
								
								albumMap.put("poster2", album2Data.getString("spic"));
								albumMap.put("title2", album2Data.getString("title"));
								albumMap.put("name2", album2Data.getString("singer"));
								albumMap.put("url2", album2Data.getString("url"));
								
								albumList.add(albumMap);
							}
						}
						
						//判断是否余数是1
						if(remainder == 1){
							//第一个数据，需要放在第1个位置里
							remainderData  = (TRSJSONObject) datas.get(intNum * 2 - 1);
							
							// Half row: the second cell's keys are present but null, which marks
							// the cell empty. remainder stays 1, so the next page begins by
							// completing this row.
							HashMap<String, Object> albumMap = new HashMap<String, Object>();
							
							albumMap.put("poster1", remainderData.getString("spic"));
							albumMap.put("title1", remainderData.getString("title"));
							albumMap.put("name1", remainderData.getString("singer"));
							albumMap.put("url1", remainderData.getString("url"));
							
							/**
							 * 第2个位置里放一个空的
							 */
							albumMap.put("poster2", null);
							albumMap.put("title2",null);
							albumMap.put("name2", null);
							albumMap.put("url2", null);
							
							albumList.add(albumMap);
						}
					}
					//不够一整行，只放我的最爱
					else{
						// Reached only when there are no albums: num 1 gives intNum 0 and
						// remainder 1, so the grid holds just the favourites cell.
						if(remainder == 1){
							HashMap<String, Object> albumMap = new HashMap<String, Object>();
							
							/**
							 * 第一个数据,固定放我的最爱
							 */
							albumMap.put("title1", R.string.music_my_love);
							albumMap.put("name1", R.string.music_classic);
							albumMap.put("number1", downloadList.size()+"");
							
							albumMap.put("poster2", null);
							albumMap.put("title2",null);
							albumMap.put("name2", null);
							albumMap.put("url2", null);
							
							albumList.add(albumMap);
						}
					}
				} catch (JSONException e) {
					// A JSONException anywhere above is only logged, so the caller sees no
					// exception and keeps whatever rows were appended before the failure.
					e.printStackTrace();
				}
			}else{
				//这是服务器第2次以后,加载数据处理方式
				// Kept so a malformed page leaves the rows and the carried album as they were.
				ArrayList<HashMap<String, Object>> rowsBefore = new ArrayList<HashMap<String, Object>>(albumList);
				int remainderBefore = remainder;
				TRSJSONObject remainderDataBefore = remainderData;
				// Two cases follow. If the previous page left a half row (remainder 1), that row
				// is removed and rebuilt with remainderData in its first cell, and num counts the
				// carried album; otherwise pairing starts at datas[0]. Example: a carried album X
				// and 4 new albums give num 5 and intNum 2, so the rows are (X,d0) and (d1,d2),
				// plus a new half row d3.
				try {
					TRSJSONObject jsonObj = new TRSJSONObject(json);
					TRSJSONObject pageInfo = (TRSJSONObject) jsonObj.getJSONObject("page_info");
					//获取专辑总页数
					albumPageCount = (pageInfo.getInt("page_count"));
					//获取第几页序号
					albumPageIndex = (pageInfo.getInt("page_index"));
					//判断是否是最后一页
					if(albumPageCount == (albumPageIndex+1)){
						albumGridView.setFooterText(getResources().getString(
								R.string.no_more_data));
					}
					//判断是否余数是1
					if(remainder == 1){
						//获取数据列表
						JSONArray datas =  jsonObj.getJSONArray("datas");
						//list的数量（数据列表的长度+1）
						int num = datas.length()+1;
						
						//设置整数个
						int intNum = num / 2;
						//设置剩余几个
						remainder = num % 2;
						
						/**
						 * 去掉AlbumList的最后一条
						 */
						albumList.remove(albumList.size()-1);
						
						//如果有专辑信息，就加到adapter里
						//判断有几个数据，如果小于0个，那么一个专辑都不设置
						if(intNum > 0){
							// Row 0 pairs the carried album with datas[0]. Later rows are shifted
							// by one, to datas[2i-1] and datas[2i], because datas[0] is already
							// used.
							for(int i = 0;i < intNum;i++){
								//是否是第一个数据
								if(i == 0){
									
									//第一个数据，需要放在第1个位置里
									TRSJSONObject album1Data = remainderData;
									//第一个数据，需要放在第2个位置里
									TRSJSONObject album2Data = (TRSJSONObject) datas.get(0);
									
									HashMap<String, Object> albumMap = new HashMap<String, Object>();
									
									albumMap.put("poster1", album1Data.getString("spic"));
									albumMap.put("title1", album1Data.getString("title"));
									albumMap.put("name1", album1Data.getString("singer"));
									albumMap.put("url1", album1Data.getString("url"));
									
									albumMap.put("poster2", album2Data.getString("spic"));
									albumMap.put("title2", album2Data.getString("title"));
									albumMap.put("name2", album2Data.getString("singer"));
									albumMap.put("url2", album2Data.getString("url"));
									
									albumList.add(albumMap);
								}else{
									//第一个数据，需要放在第1个位置里
									TRSJSONObject album1Data = (TRSJSONObject) datas.get(i*2-1);
									//第一个数据，需要放在第2个位置里
									TRSJSONObject album2Data = (TRSJSONObject) datas.get(i*2);
									
									HashMap<String, Object> albumMap = new HashMap<String, Object>();
									
									albumMap.put("poster1", album1Data.getString("spic"));
									albumMap.put("title1", album1Data.getString("title"));
									albumMap.put("name1", album1Data.getString("singer"));
									albumMap.put("url1", album1Data.getString("url"));
									
									albumMap.put("poster2", album2Data.getString("spic"));
									albumMap.put("title2", album2Data.getString("title"));
									albumMap.put("name2", album2Data.getString("singer"));
									albumMap.put("url2", album2Data.getString("url"));
									
									albumList.add(albumMap);
								}
							}
							
							//判断是否余数是1
							if(remainder == 1){
								//第一个数据，需要放在第1个位置里
								remainderData  = (TRSJSONObject) datas.get(intNum * 2 - 1);
								
								// The new leftover replaces remainderData; remainder was already
								// recomputed from this page's count.
								HashMap<String, Object> albumMap = new HashMap<String, Object>();
								
								albumMap.put("poster1", remainderData.getString("spic"));
								albumMap.put("title1", remainderData.getString("title"));
								albumMap.put("name1", remainderData.getString("singer"));
								albumMap.put("url1", remainderData.getString("url"));
								
								/**
								 * 第2个位置里放一个空的
								 */
								albumMap.put("poster2", null);
								albumMap.put("title2",null);
								albumMap.put("name2", null);
								albumMap.put("url2", null);
								
								albumList.add(albumMap);
							}
						}
					}else{
						//获取数据列表
						JSONArray datas =  jsonObj.getJSONArray("datas");
						//list的数量（数据列表的长度）
						int num = datas.length();
						
						//设置整数个
						int intNum = num / 2;
						//设置剩余几个
						remainder = num % 2;
						
						//如果有专辑信息，就加到adapter里
						//判断有几个数据，如果小于0个，那么一个专辑都不设置
						if(intNum > 0){
							// With no carried album, rows pair datas[2i] and datas[2i+1]. Example:
							// 5 albums give rows (d0,d1) and (d2,d3), plus a half row d4 stored in
							// remainderData with remainder 1.
							for(int i = 0;i < intNum;i++){
									//第一个数据，需要放在第1个位置里
									TRSJSONObject album1Data = (TRSJSONObject) datas.get(i*2);
									//第一个数据，需要放在第2个位置里
									TRSJSONObject album2Data = (TRSJSONObject) datas.get(i*2+1);
									
									HashMap<String, Object> albumMap = new HashMap<String, Object>();
									
									albumMap.put("poster1", album1Data.getString("spic"));
									albumMap.put("title1", album1Data.getString("title"));
									albumMap.put("name1", album1Data.getString("singer"));
									albumMap.put("url1", album1Data.getString("url"));
									
									albumMap.put("poster2", album2Data.getString("spic"));
									albumMap.put("title2", album2Data.getString("title"));
									albumMap.put("name2", album2Data.getString("singer"));
									albumMap.put("url2", album2Data.getString("url"));
									
									albumList.add(albumMap);
							}
							
							//判断是否余数是1
							if(remainder == 1){
								//第一个数据，需要放在第1个位置里
								remainderData  = (TRSJSONObject) datas.get(intNum * 2);
								
								HashMap<String, Object> albumMap = new HashMap<String, Object>();
								
								albumMap.put("poster1", remainderData.getString("spic"));
								albumMap.put("title1", remainderData.getString("title"));
								albumMap.put("name1", remainderData.getString("singer"));
								albumMap.put("url1", remainderData.getString("url"));
								
								/**
								 * 第2个位置里放一个空的
								 */
								albumMap.put("poster2", null);
								albumMap.put("title2",null);
								albumMap.put("name2", null);
								albumMap.put("url2", null);
								
								albumList.add(albumMap);
							}
						}else{
							//判断是否余数是1
							if(remainder == 1){
								//第一个数据，需要放在第1个位置里
								remainderData  = (TRSJSONObject) datas.get(0);
								
								// A single-album page becomes a half row of its own and is carried
								// to the next page. An empty page adds nothing and sets remainder
								// to 0.
								HashMap<String, Object> albumMap = new HashMap<String, Object>();
								
								albumMap.put("poster1", remainderData.getString("spic"));
								albumMap.put("title1", remainderData.getString("title"));
								albumMap.put("name1", remainderData.getString("singer"));
								albumMap.put("url1", remainderData.getString("url"));
								
								/**
								 * 第2个位置里放一个空的
								 */
								albumMap.put("poster2", null);
								albumMap.put("title2",null);
								albumMap.put("name2", null);
								albumMap.put("url2", null);
								
								albumList.add(albumMap);
							}
						}
					}
				} catch (JSONException e) {
					// Restores the rows and carry state saved above, then rethrows unchecked.
					// loadMore's catch then shows the parse-error toast and stops loading without
					// notifying the adapter.
					e.printStackTrace();
					albumList.clear();
					albumList.addAll(rowsBefore);
					remainder = remainderBefore;
					remainderData = remainderDataBefore;
					throw new RuntimeException(e);
				}
				
			}
			
		}else{//其他语言
			// Three-column layout. Here remainder is a local that shadows the field, so nothing
			// from a page is carried into the next one.
			if (!isLoadMore) {
				// 查询数据库，获取这个专辑我的最爱的数量
				DownloadDao dao = new DownloadDao(getActivity());
				// The same favourites count as in the two-column path.
				List<DownloadEntity> downloadList = dao.getEntities(
						"category=? AND language = ?", new String[] { "2",
								Tool.getLanguage(getActivity()) });
				dao.close();
				try {
					TRSJSONObject jsonObj = new TRSJSONObject(json);
					TRSJSONObject pageInfo = (TRSJSONObject) jsonObj.getJSONObject("page_info");
					// 获取专辑总页数
					albumPageCount = (pageInfo.getInt("page_count"));
					// 获取第一页序号
					albumPageIndex = (pageInfo.getInt("page_index"));
					// 判断是否是最后一页
					if (albumPageCount == (albumPageIndex + 1)) {
						albumGridView.setFooterText(getResources().getString(
								R.string.no_more_data));
					}
					// 获取数据列表
					JSONArray datas = jsonObj.getJSONArray("datas");
					// list的数量（数据列表的长度+1，因为加入一个我的最爱）
					int num = datas.length() + 1;

					// 设置整数个
					int intNum = num / 3;
					// 设置剩余几个
					int remainder = num % 3;

					// 如果有专辑信息，就加到adapter里
					// 判断有几个数据，如果小于0个，那么一个专辑都不设置
					if (intNum > 0) {
						// With the favourites cell counted, row 0 is (fav,d0,d1) and row i is
						// datas[3i-1], datas[3i], datas[3i+1]. Example: 6 albums give num 7,
						// intNum 2 and remainder 1, so the rows are (fav,d0,d1) and (d2,d3,d4),
						// plus (d5) padded with two empty cells.
						for (int i = 0; i < intNum; i++) {
							// 是否是第一个数据
							if (i == 0) {
								// 第二个数据，需要放在第2个位置里
								TRSJSONObject album2Data = (TRSJSONObject) datas.get(0);

								// 第三个数据，需要放在第3个位置里
								TRSJSONObject album3Data = (TRSJSONObject) datas.get(1);

								HashMap<String, Object> albumMap = new HashMap<String, Object>();

								/**
								 * 第一个数据,固定放我的最爱
								 */
								albumMap.put("title1", R.string.music_my_love);
								albumMap.put("name1", R.string.music_classic);
								albumMap.put("number1", downloadList.size() + "");

								albumMap.put("poster2", album2Data.getString("spic"));
								albumMap.put("title2", album2Data.getString("title"));
								albumMap.put("name2", album2Data.getString("singer"));
								albumMap.put("url2", album2Data.getString("url"));

								albumMap.put("poster3", album3Data.getString("spic"));
								albumMap.put("title3", album3Data.getString("title"));
								albumMap.put("name3", album3Data.getString("singer"));
								albumMap.put("url3", album3Data.getString("url"));

								albumList.add(albumMap);
							} else {
								// 第一个数据，需要放在第1个位置里
								TRSJSONObject album1Data = (TRSJSONObject) datas.get(i * 3 - 1);
								// 第一个数据，需要放在第2个位置里
								TRSJSONObject album2Data = (TRSJSONObject) datas.get(i * 3);
								// 第一个数据，需要放在第3个位置里
								TRSJSONObject album3Data = (TRSJSONObject) datas.get(i * 3 + 1);

								HashMap<String, Object> albumMap = new HashMap<String, Object>();

								albumMap.put("poster1", album1Data.getString("spic"));
								albumMap.put("title1", album1Data.getString("title"));
								albumMap.put("name1", album1Data.getString("singer"));
								albumMap.put("url1", album1Data.getString("url"));

								albumMap.put("poster2", album2Data.getString("spic"));
								albumMap.put("title2", album2Data.getString("title"));
								albumMap.put("name2", album2Data.getString("singer"));
								albumMap.put("url2", album2Data.getString("url"));

								albumMap.put("poster3", album3Data.getString("spic"));
								albumMap.put("title3", album3Data.getString("title"));
								albumMap.put("name3", album3Data.getString("singer"));
								albumMap.put("url3", album3Data.getString("url"));

								albumList.add(albumMap);
							}
						}

						// 判断是否余数是1
						if (remainder == 1) {
							// 第一个数据，需要放在第1个位置里
							TRSJSONObject album1Data = (TRSJSONObject) datas.get(intNum * 3 - 1);

							HashMap<String, Object> albumMap = new HashMap<String, Object>();

							albumMap.put("poster1", album1Data.getString("spic"));
							albumMap.put("title1", album1Data.getString("title"));
							albumMap.put("name1", album1Data.getString("singer"));
							albumMap.put("url1", album1Data.getString("url"));

							/**
							 * 第2个位置里放一个空的
							 */
							albumMap.put("poster2", null);
							albumMap.put("title2", null);
							albumMap.put("name2", null);
							albumMap.put("url2", null);

							/**
							 * 第3个位置里放一个空的
							 */
							albumMap.put("poster3", null);
							albumMap.put("title3", null);
							albumMap.put("name3", null);
							albumMap.put("url3", null);

							albumList.add(albumMap);
						} else if (remainder == 2) {
							// 第一个数据，需要放在第1个位置里
							TRSJSONObject album1Data = (TRSJSONObject) datas.get(intNum * 3 - 1);

							// 第一个数据，需要放在第2个位置里
							TRSJSONObject album2Data = (TRSJSONObject) datas.get(intNum * 3);

							// Two leftovers start at datas[intNum*3-1]. Example: 4 albums give num
							// 5, intNum 1 and remainder 2, so the rows are (fav,d0,d1) and
							// (d2,d3).
							HashMap<String, Object> albumMap = new HashMap<String, Object>();

							albumMap.put("poster1", album1Data.getString("spic"));
							albumMap.put("title1", album1Data.getString("title"));
							albumMap.put("name1", album1Data.getString("singer"));
							albumMap.put("url1", album1Data.getString("url"));

							albumMap.put("poster2", album2Data.getString("spic"));
							albumMap.put("title2", album2Data.getString("title"));
							albumMap.put("name2", album2Data.getString("singer"));
							albumMap.put("url2", album2Data.getString("url"));

							/**
							 * 第3个位置里放一个空的
							 */
							albumMap.put("poster3", null);
							albumMap.put("title3", null);
							albumMap.put("name3", null);
							albumMap.put("url3", null);

							albumList.add(albumMap);
						}
					}
					// 不够一整行的情况
					else {

						// Fewer than three cells: no albums give (fav) alone, and one album gives
						// (fav,d0). remainder is never 0 here, since num is at least 1.
						if (remainder == 1) {

							HashMap<String, Object> albumMap = new HashMap<String, Object>();

							/**
							 * 第一个数据,固定放我的最爱
							 */
							albumMap.put("title1", R.string.music_my_love);
							albumMap.put("name1", R.string.music_classic);
							albumMap.put("number1", downloadList.size() + "");

							albumMap.put("poster2", null);
							albumMap.put("title2", null);
							albumMap.put("name2", null);
							albumMap.put("url2", null);

							albumMap.put("poster3", null);
							albumMap.put("title3", null);
							albumMap.put("name3", null);
							albumMap.put("url3", null);

							albumList.add(albumMap);
						} else if (remainder == 2) {
							// 第一个数据，需要放在第2个位置里
							TRSJSONObject album2Data = (TRSJSONObject) datas.get(0);

							HashMap<String, Object> albumMap = new HashMap<String, Object>();

							/**
							 * 第一个数据,固定放我的最爱
							 */
							albumMap.put("title1", R.string.music_my_love);
							albumMap.put("name1", R.string.music_classic);
							albumMap.put("number1", downloadList.size() + "");

							albumMap.put("poster2", album2Data.getString("spic"));
							albumMap.put("title2", album2Data.getString("title"));
							albumMap.put("name2", album2Data.getString("singer"));
							albumMap.put("url2", album2Data.getString("url"));

							/**
							 * 第3个位置里放一个空的
							 */
							albumMap.put("poster3", null);
							albumMap.put("title3", null);
							albumMap.put("name3", null);
							albumMap.put("url3", null);

							albumList.add(albumMap);
						}
					}
				} catch (JSONException e) {
					// As on the two-column first page, errors are only logged and any partial rows
					// remain.
					e.printStackTrace();
				}
			} else {
				// Later pages in three columns start a fresh row at datas[0], regardless of how
				// the previous page ended.
				try {
					TRSJSONObject jsonObj = new TRSJSONObject(json);
					TRSJSONObject pageInfo = (TRSJSONObject) jsonObj
							.getJSONObject("page_info");
					// 获取专辑总页数
					albumPageCount = (pageInfo.getInt("page_count"));
					// 获取第几页序号
					albumPageIndex = (pageInfo.getInt("page_index"));
					// 判断是否是最后一页
					if (albumPageCount == (albumPageIndex + 1)) {
						albumGridView.setFooterText(getResources().getString(
								R.string.no_more_data));
					}

					// 获取数据列表
					JSONArray datas = jsonObj.getJSONArray("datas");
					// list的数量（数据列表的长度）
					int num = datas.length();

					// 设置整数个
					int intNum = num / 3;
					// 设置剩余几个
					int remainder = num % 3;

					// 如果有专辑信息，就加到adapter里
					// 判断有几个数据，如果小于0个，那么一个专辑都不设置
					if (intNum > 0) {
						// Rows take datas[3i] through datas[3i+2]. Example: 7 albums give rows
						// (d0,d1,d2) and (d3,d4,d5), plus (d6) with two empty cells; 0 albums add
						// nothing.
						for (int i = 0; i < intNum; i++) {
							// 第一个数据，需要放在第1个位置里
							TRSJSONObject album1Data = (TRSJSONObject) datas.get(i * 3);
							// 第一个数据，需要放在第2个位置里
							TRSJSONObject album2Data = (TRSJSONObject) datas.get(i * 3 + 1);

							// 第一个数据，需要放在第3个位置里
							TRSJSONObject album3Data = (TRSJSONObject) datas.get(i * 3 + 2);

							HashMap<String, Object> albumMap = new HashMap<String, Object>();

							albumMap.put("poster1", album1Data.getString("spic"));
							albumMap.put("title1", album1Data.getString("title"));
							albumMap.put("name1", album1Data.getString("singer"));
							albumMap.put("url1", album1Data.getString("url"));

							albumMap.put("poster2", album2Data.getString("spic"));
							albumMap.put("title2", album2Data.getString("title"));
							albumMap.put("name2", album2Data.getString("singer"));
							albumMap.put("url2", album2Data.getString("url"));

							albumMap.put("poster3", album3Data.getString("spic"));
							albumMap.put("title3", album3Data.getString("title"));
							albumMap.put("name3", album3Data.getString("singer"));
							albumMap.put("url3", album3Data.getString("url"));

							albumList.add(albumMap);
						}

						// 判断是否余数是1
						if (remainder == 1) {
							// 第一个数据，需要放在第1个位置里
							TRSJSONObject album1Data = (TRSJSONObject) datas.get(intNum * 3);

							HashMap<String, Object> albumMap = new HashMap<String, Object>();

							albumMap.put("poster1", album1Data.getString("spic"));
							albumMap.put("title1", album1Data.getString("title"));
							albumMap.put("name1", album1Data.getString("singer"));
							albumMap.put("url1", album1Data.getString("url"));

							/**
							 * 第2个位置里放一个空的
							 */
							albumMap.put("poster2", null);
							albumMap.put("title2", null);
							albumMap.put("name2", null);
							albumMap.put("url2", null);

							/**
							 * 第3个位置里放一个空的
							 */
							albumMap.put("poster3", null);
							albumMap.put("title3", null);
							albumMap.put("name3", null);
							albumMap.put("url3", null);

							albumList.add(albumMap);
						} else if (remainder == 2) {
							// 第一个数据，需要放在第1个位置里
							TRSJSONObject album1Data = (TRSJSONObject) datas.get(intNum * 3);

							// 第一个数据，需要放在第2个位置里
							TRSJSONObject album2Data = (TRSJSONObject) datas.get(intNum * 3 + 1);

							HashMap<String, Object> albumMap = new HashMap<String, Object>();

							albumMap.put("poster1", album1Data.getString("spic"));
							albumMap.put("title1", album1Data.getString("title"));
							albumMap.put("name1", album1Data.getString("singer"));
							albumMap.put("url1", album1Data.getString("url"));

							albumMap.put("poster2", album2Data.getString("spic"));
							albumMap.put("title2", album2Data.getString("title"));
							albumMap.put("name2", album2Data.getString("singer"));
							albumMap.put("url2", album2Data.getString("url"));

							/**
							 * 第3个位置里放一个空的
							 */
							albumMap.put("poster3", null);
							albumMap.put("title3", null);
							albumMap.put("name3", null);
							albumMap.put("url3", null);

							albumList.add(albumMap);
						}
					}
					// 如果数量小于三个
					else {
						if (remainder == 1) {
							// 第一个数据，需要放在第1个位置里
							TRSJSONObject album1Data = (TRSJSONObject) datas.get(0);

							HashMap<String, Object> albumMap = new HashMap<String, Object>();

							albumMap.put("poster1", album1Data.getString("spic"));
							albumMap.put("title1", album1Data.getString("title"));
							albumMap.put("name1", album1Data.getString("singer"));
							albumMap.put("url1", album1Data.getString("url"));

							/**
							 * 第2个位置里放一个空的
							 */
							albumMap.put("poster2", null);
							albumMap.put("title2", null);
							albumMap.put("name2", null);
							albumMap.put("url2", null);

							/**
							 * 第3个位置里放一个空的
							 */
							albumMap.put("poster3", null);
							albumMap.put("title3", null);
							albumMap.put("name3", null);
							albumMap.put("url3", null);

							albumList.add(albumMap);
						} else if (remainder == 2) {
							// 第一个数据，需要放在第1个位置里
							TRSJSONObject album1Data = (TRSJSONObject) datas.get(0);

							// 第一个数据，需要放在第2个位置里
							TRSJSONObject album2Data = (TRSJSONObject) datas.get(1);

							HashMap<String, Object> albumMap = new HashMap<String, Object>();

							albumMap.put("poster1", album1Data.getString("spic"));
							albumMap.put("title1", album1Data.getString("title"));
							albumMap.put("name1", album1Data.getString("singer"));
							albumMap.put("url1", album1Data.getString("url"));

							albumMap.put("poster2", album2Data.getString("spic"));
							albumMap.put("title2", album2Data.getString("title"));
							albumMap.put("name2", album2Data.getString("singer"));
							albumMap.put("url2", album2Data.getString("url"));

							/**
							 * 第3个位置里放一个空的
							 */
							albumMap.put("poster3", null);
							albumMap.put("title3", null);
							albumMap.put("name3", null);
							albumMap.put("url3", null);

							albumList.add(albumMap);
						}
					}
				} catch (JSONException e) {
					// Only logged: unlike the two-column load-more path, rows appended before the
					// failure stay, and loadMore sees no exception.
					e.printStackTrace();
				}
			}
		
		}
		
		
		// Always the albumList field itself, now with this page's rows appended.
		return albumList;
	}

	/**
	 * Created in onResume and cleared in onPause, so it is null while the fragment is paused.
	 */
	private MusicPlayControl musicPlayControl;
	/**
	 * Rebuilds every row from a fresh first page, so the favourites cell and page counters start
	 * over. A null result ends the refresh without touching the rows. On an exception, the toast
	 * is shown only while attached, and the refresh is stopped only if the grid exists.
	 */
	@Override
	public void refresh(String _result) {
		if(_result!=null){
			try{
				albumList.clear();
				albumList = getData(_result, false);
				adapter.notifyDataSetChanged();
				albumGridView.setRefreshTime(Tool.getCurrentTime());
				albumGridView.stopRefresh();
			}catch(Exception e){
				e.printStackTrace();
				if(getActivity()!=null){
					BoToast.makeToast(getActivity(), R.string.data_parse_wrong, Toast.LENGTH_LONG).show();
				}
				if(albumGridView!=null){
					albumGridView.stopRefresh();
				}
			}
		}else{
			albumGridView.setRefreshTime(Tool.getCurrentTime());
			albumGridView.stopRefresh();
		}
	}

	/**
	 * Appends the next page without clearing. A null result is read as the end of the feed:
	 * loading stops and the footer shows the no-more-data text. Exceptions, including the rethrown
	 * parse failure of the two-column path, show a toast and stop loading.
	 */
	@Override
	public void loadMore(String _result) {
		if(_result!=null){
			try {
				albumList = getData(_result, true);
				adapter.notifyDataSetChanged();
				albumGridView.stopLoadMore();
			} catch (Exception e) {
				e.printStackTrace();
				BoToast.makeToast(getActivity(), R.string.data_parse_wrong, Toast.LENGTH_LONG).show();
				albumGridView.stopLoadMore();
			}
		}else{
			albumGridView.stopLoadMore();
			albumGridView.setFooterText(getResources().getString(R.string.no_more_data));
		}
	}

	/**
	 * A failed next-page fetch leaves the rows as they are and only ends the loading state.
	 */
	@Override
	public void loadFailed() {
		BoToast.makeToast(getActivity(), R.string.get_data_failed, Toast.LENGTH_LONG).show();
		albumGridView.stopLoadMore();
	}

	/**
	 * A failed refresh keeps the current rows and only ends the refresh state.
	 */
	@Override
	public void refreshFailed() {
		BoToast.makeToast(getActivity(), R.string.get_data_failed, Toast.LENGTH_LONG).show();
		albumGridView.stopRefresh();
	}

	/**
	 * The page_count of the last parsed page; it is 0 until a page has been parsed.
	 */
	@Override
	public int getPageCount() {
		return albumPageCount;
	}
	
	/**
	 * Runs before super.onPause. Nulling the field lets onResume build a new control and keeps a
	 * second pause from calling unRegister again.
	 */
	@Override
	public void onPause() {
		if(musicPlayControl!=null){
			musicPlayControl.unRegister();
			musicPlayControl = null;
		}
		super.onPause();
	}
	
	
}
