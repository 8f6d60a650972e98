/*
 * Shows a paged list of on-demand radio recordings fetched as JSON, and a player bar that plays
 * the selected entry through MusicService2 and mirrors its state. onCreate resolves the data URL;
 * onCreateView binds the views, gives the adapter the shared mRadioList, wires the player controls
 * and starts the first load. Later pages arrive through the XListView listener into refresh or
 * loadMore, and both go through parseData. The adapter's select index decides which entry every
 * player control acts on. The state receiver, registered only between onResume and onPause, fills
 * mPlayStatus, mInPlayProgress and mTotalDuration, which the play button and seek bar then read.
 */
package com.calbedor.media.app.radio.fragment;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.calbedor.components.collection.CollectionManager;
import com.calbedor.components.share.GoShare;
import com.calbedor.media.XizangVoiceApplication;
import com.calbedor.media.app.mainactivity.Dispatcher;
import com.calbedor.media.app.mainactivity.MainActivity;
import com.calbedor.media.app.radio.adapter.RadioRecommandListAdapter;
import com.calbedor.media.app.radio.entity.RadioEntity;
import com.calbedor.music.MusicPlayStatus;
import com.calbedor.music.MusicService2;
import com.calbedor.music.MusicStateReceiver;
import com.calbedor.music.types.AudioItem2;
import com.calbedor.util.AppConstants;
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
import com.calbedor.xizang.voice.view.VerticalSeekBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/** 电台推荐页面. */
public class RadioRecommandFragment extends Fragment implements IDataUpdateCallback {

	/** 音频播放标识. */
	public static final String AUDIO_TAG = "radio_recommand";

	/** 日志标签. */
	private final String TAG = this.getClass().getSimpleName();

	/** 本地服务页面的URL. */
	private String mRadioRecommandUrl;

	/** 电台列表. */
	private XListView mRadioListView;

	/** 播放器信息. */
	private View mRadioPlayerLayout;

	/** 进度条. */
	private SeekBar mProgressSeekBar;

	/** 上一个电台. */
	private ImageView mLastRadioView;

	/** 下一个电台. */
	private ImageView mNextRadioView;

	/** 更多菜单. */
	private ImageView mMenuView;

	/** 设置声音 . */
	private ImageView mVolumeView;

	/** 播放/暂停 . */
	private ImageView mPlayRadioView;

	/** 当前时间. */
	private TextView mCurrentDurationView;

	/** 总时间. */
	private TextView mTotalDurationView;

	/** 电台列表适配器. */
	private RadioRecommandListAdapter mListAdapter;

	/** 显示的电台列表. */
	private List<RadioEntity> mRadioList = new ArrayList<RadioEntity>();

	/** 当前页面. */
	private int mPageIndex;

	/** 总页面数 . */
	private int mPageCount;

	/** 加载等待View. */
	private View mLoadingLayout;

	/** 进度条是否被按下. */
	private boolean mProgressPressed;

	/** 音频信息. */
	private MusicPlayStatus mPlayStatus;

	/** 是否正在播放中. */
	private boolean mInPlayProgress;

	/** 电台时长. */
	private int mTotalDuration = 0;

	/** 播放状态监听器. */
	private MusicStateReceiver mMusicStateReceiver = new MusicStateReceiver() {

		@Override
		public void onReceive(MusicPlayStatus _status) {
			// A broadcast counts as this page's playback only when its item carries AUDIO_TAG;
			// playback started by any other module falls to the else branch and resets the bar.
			if (_status.item != null
					&& AUDIO_TAG.equals(_status.item.getTag())) {// 电台正在播放
				// mInPlayProgress and mPlayStatus are always set together, so the play button can
				// read mPlayStatus whenever the flag is true.
				mInPlayProgress = true;
				mPlayStatus = _status;
				// Times and the play/pause icon are updated only for RadioDemand items; an item
				// with this tag but another type only sets the two fields above.
				if (_status.item.getType() == AudioItem2.Type.RadioDemand) {
					int currentDuration = _status.currentPosition;
					int totalDuration = _status.duration;
					mTotalDuration = totalDuration;
					if (_status.status.isPlaying()) {
						mPlayRadioView
								.setImageResource(R.drawable.music_player_pause);
					} else {
						mPlayRadioView
								.setImageResource(R.drawable.music_player_play);
					}
					// Skipped while the user drags the thumb, so it does not jump back under the
					// finger; e.g. 30000 ms of 120000 ms gives progress 25 on the 0–100 scale.
					if (!mProgressPressed) {
						mProgressSeekBar.setProgress((int) (100.0
								* currentDuration / totalDuration));
					}
					mCurrentDurationView.setText(Tool
							.translateLongToTime(currentDuration));
					mTotalDurationView.setText(Tool
							.translateLongToTime(totalDuration));
					if (mCurrentDurationView.getVisibility() != View.VISIBLE) {
						mCurrentDurationView.setVisibility(View.VISIBLE);
					}
					if (mTotalDurationView.getVisibility() != View.VISIBLE) {
						mTotalDurationView.setVisibility(View.VISIBLE);
					}
				}
			} else { // 不是电台播放
				// Hiding both time labels when another source plays keeps stale times of an
				// earlier radio from showing.
				mInPlayProgress = false;
				mPlayStatus = null;
				mPlayRadioView.setImageResource(R.drawable.music_player_play);
				if (mCurrentDurationView.getVisibility() == View.VISIBLE) {
					mCurrentDurationView.setVisibility(View.GONE);
				}
				if (mTotalDurationView.getVisibility() == View.VISIBLE) {
					mTotalDurationView.setVisibility(View.GONE);
				}
			}
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Resolved once, before any view exists, because the same URL serves both the first load
		// in initData and the list's refresh and load-more listener.
		mRadioRecommandUrl = XizangVoiceApplication.getInstance().getWCMUrl(R.string.radio_recommend_path);
	}

	@Override
	public View onCreateView(LayoutInflater _inflater, ViewGroup _container,
			Bundle _savedInstanceState) {
		View view = _inflater.inflate(R.layout.radio_recommand_fragment, null);
		mRadioListView = (XListView) view.findViewById(R.id.radio_recommand_list);
		// Passing this as the IDataUpdateCallback routes pull-to-refresh and load-more results
		// back into refresh and loadMore below.
		mRadioListView.setXListViewListener(new DefaultXListViewListener(getActivity(),mRadioRecommandUrl,this));
		mRadioPlayerLayout = (View) view
				.findViewById(R.id.radio_player_layout);
		mLoadingLayout = (View) view.findViewById(R.id.loading_layout);
		mProgressSeekBar = (SeekBar) mRadioPlayerLayout
				.findViewById(R.id.radio_player_seekbar);
		mLastRadioView = (ImageView) mRadioPlayerLayout
				.findViewById(R.id.radio_player_last);
		mNextRadioView = (ImageView) mRadioPlayerLayout
				.findViewById(R.id.radio_player_next);
		mMenuView = (ImageView) mRadioPlayerLayout
				.findViewById(R.id.radio_player_menu);
		mVolumeView = (ImageView) mRadioPlayerLayout
				.findViewById(R.id.radio_player_volume);
		mPlayRadioView = (ImageView) mRadioPlayerLayout
				.findViewById(R.id.radio_player_play);
		mCurrentDurationView = (TextView) mRadioPlayerLayout
				.findViewById(R.id.radio_player_current_time);
		mTotalDurationView = (TextView) mRadioPlayerLayout
				.findViewById(R.id.radio_player_total_time);
		// Order matters: initView creates mListAdapter before initData's callbacks call
		// notifyDataSetChanged on it, and all view fields are assigned before any init method
		// runs.
		initView();
		initRadioPalyer();
		initData();
		return view;
	}



	/**
	 * 加载数据.
	 */
	private void initData() {
		// The load is asynchronous, so each callback first checks getActivity() and returns when
		// the fragment is no longer attached, before touching views or resources.
		RemoteDataService dataService = new RemoteDataService();
		dataService.loadLocalJSON(mRadioRecommandUrl, new BaseDataAsynCallback() {

			@Override
			public void onError(String _message) {
				if (getActivity() == null) { // 页面已经退出
					return;
				}
				// 提示
				BoToast.makeToast(getActivity(), _message, Toast.LENGTH_LONG)
						.show();
				mLoadingLayout.setVisibility(View.GONE);
				mRadioListView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onDataLoad(String _result) {
				if (getActivity() == null) { // 页面已经退出
					return;
				}
				// The finally block swaps the loading view for the list whether parsing succeeds
				// or throws.
				try {
					parseData(_result);
					mListAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					mLoadingLayout.setVisibility(View.GONE);
					mRadioListView.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onDataChanged() {
				if (getActivity() == null) { // 页面已经退出
					return;
				}
				// A change notice does not parse anything here; it starts a list refresh whose
				// result comes back through refresh().
				mRadioListView.startRefresh();
			}
		});
	}

	/**
	 * 解析网络数据.
	 */
	private void parseData(String _result) throws JSONException {
		// Appends to mRadioList and never clears it, so callers that replace the data must clear
		// first. A missing page_info or datas throws out to the caller, while a bad entry inside
		// datas is only logged and skipped.
		TRSJSONObject jsonObject = new TRSJSONObject(_result);
		TRSJSONObject pageinfo = (TRSJSONObject) jsonObject.getJSONObject("page_info");
		mPageIndex = pageinfo.getInt("page_index");
		mPageCount = pageinfo.getInt("page_count");
		// Pages are counted from zero: with page_count 3, page_index 2 is the last page and puts
		// the no-more-data text in the footer.
		if (mPageIndex == mPageCount - 1) {
			mRadioListView.setFooterText(getResources().getString(
					R.string.no_more_data));
		}
		JSONArray results = jsonObject.getJSONArray("datas");
		for (int i = 0; i < results.length(); i++) {
			try {
				TRSJSONObject json = (TRSJSONObject) results.getJSONObject(i);
				// 解析电台数据
				String title = json.getString("title");
				String desc = json.getString("desc");
				String feq = json.getString("feq");
				String pv = json.getString("pv");
				String date = json.getString("date");
				String pic = json.getString("pic");
				String iURL = json.getString("iURL");
				String aURL = json.getString("aURL");
				int masid = json.getInt("masid");
				int docid = json.getInt("docid");
				String wbContent = json.getString("wbContent");
				String wbURL = json.getString("wbURL");
				mRadioList.add(new RadioEntity(title, desc, feq, pv, date, pic,
						iURL, aURL, masid, docid, wbContent, wbURL));
				// 解析电台数据完成
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 初始化控件.
	 */
	private void initView() {
		// The adapter holds the same list instance that parseData fills, so new entries appear
		// once notifyDataSetChanged is called.
		mListAdapter = new RadioRecommandListAdapter(getActivity(), mRadioList);
		mRadioListView.setAdapter(mListAdapter);
		/** 点击电台事件监听器. */
		mRadioListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> _parent, View _view,
					int _position, long _id) {
				// Copied into a final local so the dialog's confirm listener can use the clicked
				// position later.
				final int mLocalPosition =_position;
				// Adapter indexes are list positions minus one. Tapping the entry that is already
				// selected does nothing, so it is not restarted.
				if (mListAdapter.getSelectIndex() == _position-1) {
					return;
				}
				final MobileNetworkNotifyDialog candelDialog = new MobileNetworkNotifyDialog(
						getActivity(), getString(R.string.net_alert_radio_recommed),
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								localPlayMusic(mLocalPosition);
							}

						}, new OnClickListener() {

							@Override
							public void onClick(View v) {
							}
						});
				// When needShow() is true, playback waits for the confirm button and the cancel
				// button does nothing. Otherwise the entry plays at once.
				if (candelDialog.needShow()) {
					candelDialog.show();
				} else {
					localPlayMusic(_position);
				}
			}
			
			public void localPlayMusic(int pos){
				// Only positions 1 through getCount()-2 map to radios; e.g. with 10 radios and a
				// count of 12, positions 1–10 become indexes 0–9 and any other row is ignored.
				if (pos>0 && pos<mRadioListView.getCount() - 1) {
					mListAdapter.setSelectIndex(pos-1);
					playRadio();
					mListAdapter.notifyDataSetChanged();
				}
			}

		});
	}

	/**
	 * 初始化电台播放器.
	 */
	private void initRadioPalyer() {
		// 设置播放进度
		mProgressSeekBar
				.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar _seekBar) {
						// Converts the 0–100 progress back to milliseconds, e.g. progress 25 of a
						// 120000 ms radio seeks to 30000 ms.
						int position = Math.round((float) mTotalDuration
								* _seekBar.getProgress() / 100);
						MusicService2.seekToPosition(getActivity(), position);
						// The pressed flag is cleared half a second late, so status broadcasts
						// that arrive before the seek takes effect do not snap the thumb back to
						// the old position.
						mProgressSeekBar.postDelayed(new Runnable() {

							@Override
							public void run() {
								mProgressPressed = false;
							}
						}, 500);
					}

					@Override
					public void onStartTrackingTouch(SeekBar _seekBar) {
						mProgressPressed = true;
					}

					@Override
					public void onProgressChanged(SeekBar _seekBar,
							int _progress, boolean _fromUser) {
					}
				});
		// 点击上一个电台
		mLastRadioView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View _v) {
				// Index 0 is the first radio, so there is no previous one and only a toast is
				// shown.
				if (mListAdapter.getSelectIndex() == 0) {
					BoToast.makeToast(getActivity(), R.string.radio_player_first,
							Toast.LENGTH_SHORT).show();
				} else {
					final MobileNetworkNotifyDialog candelDialog = new MobileNetworkNotifyDialog(
							getActivity(), getString(R.string.net_alert_radio_recommed),
							new OnClickListener() {

								@Override
								public void onClick(View v) {
									// Both the confirmed and the direct paths move the selection
									// before calling playRadio, because playRadio reads the
									// adapter's select index.
									mListAdapter
											.setSelectIndex(mListAdapter.getSelectIndex() - 1);
									playRadio();
								}

							}, new OnClickListener() {

								@Override
								public void onClick(View v) {
								}
							});
					if (candelDialog.needShow()) {
						candelDialog.show();
					} else {
						mListAdapter
								.setSelectIndex(mListAdapter.getSelectIndex() - 1);
						playRadio();
					}
				}
			}
		});
		// 点击下一个电台
		mNextRadioView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View _v) {
				// Uses >= against the list size, so a select index at or past the end also counts
				// as the last radio.
				if (mListAdapter.getSelectIndex() >= mRadioList.size() - 1) {
					BoToast.makeToast(getActivity(), R.string.radio_player_last,
							Toast.LENGTH_SHORT).show();
				} else {
					final MobileNetworkNotifyDialog candelDialog = new MobileNetworkNotifyDialog(
							getActivity(), getString(R.string.net_alert_radio_recommed),
							new OnClickListener() {

								@Override
								public void onClick(View v) {
									mListAdapter
											.setSelectIndex(mListAdapter.getSelectIndex() + 1);
									playRadio();
								}

							}, new OnClickListener() {

								@Override
								public void onClick(View v) {
								}
							});
					if (candelDialog.needShow()) {
						candelDialog.show();
					} else {
						mListAdapter
								.setSelectIndex(mListAdapter.getSelectIndex() + 1);
						playRadio();
					}
				}
			}
		});
		// 更多菜单
		mMenuView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View _v) {
				// 设置收藏
				View menuView = LayoutInflater.from(getActivity()).inflate(
						R.layout.radio_player_menu, null);
				View collectionView = menuView
						.findViewById(R.id.radio_player_menu_collection_layout);
				// Returns before any popup is built if the select index no longer points into the
				// list, e.g. after a refresh loaded fewer entries.
				if (mRadioList.size() <= mListAdapter.getSelectIndex()) {
					return;
				}
				final RadioEntity radioEntity = mRadioList.get(mListAdapter.getSelectIndex());
				final CollectionManager collectionManager = new CollectionManager(
						getActivity());
				// Collections are keyed by the radio's audio URL. The helper's flag is passed
				// negated here: true draws the uncollected icon and normal color.
				boolean isCollected = collectionManager.isCollected(
						AppConstants.ModuleType.RADIO, radioEntity.getAURL());
				changeCollectionColor(collectionView, !isCollected);
				collectionView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View _v) {
						// Queried again on each tap instead of reusing the earlier value, so
						// repeated taps keep toggling between collect and cancel.
						boolean isCollected = collectionManager.isCollected(
								AppConstants.ModuleType.RADIO,
								radioEntity.getAURL());
						// The view is redrawn to the state after the toggle: a collected radio is
						// shown as uncollected just before its collection is cancelled, and the
						// reverse.
						changeCollectionColor(_v, isCollected);
						if (isCollected) {
							collectionManager.cancleCollection(
									AppConstants.ModuleType.RADIO,
									radioEntity.getAURL());
						} else {
							// Extra fields stored with the collection: the tag, the frequency as
							// channel, and the share text and URL.
							HashMap<String, String> extend = new HashMap<String, String>();
							extend.put("tag",
									AUDIO_TAG);
							extend.put("channel", radioEntity.getFeq());
							extend.put("wbContent", radioEntity.getWbContent());
							extend.put("wbURL", radioEntity.getWbURL());
							collectionManager.collect(radioEntity.getTitle(),
									radioEntity.getAURL(),
									AppConstants.ModuleType.RADIO,
									Dispatcher.DispatcherType.RADIO_DB, extend);
						}
					}
				});

				// 设置分享
				View shareView = menuView
						.findViewById(R.id.radio_player_menu_share_layout);
				shareView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View _v) {
						GoShare goShare = new GoShare(getActivity(),
								radioEntity.getTitle(),
								radioEntity.getWbContent(),
								radioEntity.getWbURL(), null);
						goShare.shareStart();
					}
				});

				// Focusable and outside-touchable, so a tap outside dismisses the popup. It is
				// placed 10 px from the left and 67 density-scaled units above the bottom, clear
				// of the player bar.
				PopupWindow mMenuWindow = new PopupWindow(menuView,
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				mMenuWindow.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.reader_detail_menu_bg));
				mMenuWindow.setOutsideTouchable(true);
				mMenuWindow.setFocusable(true);
				mMenuWindow.showAtLocation(getView(), Gravity.LEFT
						| Gravity.BOTTOM, 10, (int) (67 * MainActivity.density));
			}

		});
		// 设置音量
		mVolumeView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View _v) {
				VerticalSeekBar volumeBar = (VerticalSeekBar) LayoutInflater
						.from(getActivity()).inflate(
								R.layout.radio_player_volume, null);
				volumeBar.setMax(100);
				final AudioManager audioManager = (AudioManager) getActivity()
						.getSystemService(Context.AUDIO_SERVICE);
				final int maxVolume = audioManager
						.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				int currentVolume = audioManager
						.getStreamVolume(AudioManager.STREAM_MUSIC);
				// Maps the system stream volume onto a 0–100 bar, e.g. 6 of a maximum of 15 shows
				// as 40.
				volumeBar.setProgress(currentVolume * 100 / maxVolume);
				volumeBar
						.setOnSeekBarChangeListener(new VerticalSeekBar.OnSeekBarChangeListener() {

							@Override
							public void onStopTrackingTouch(
									VerticalSeekBar VerticalSeekBar) {
							}

							@Override
							public void onStartTrackingTouch(
									VerticalSeekBar VerticalSeekBar) {
							}

							@Override
							public void onProgressChanged(
									VerticalSeekBar VerticalSeekBar,
									int progress, boolean fromUser) {
								// Integer division maps the bar back to steps that are rounded
								// down, e.g. progress 50 of a maximum of 15 sets volume 7;
								// FLAG_SHOW_UI also shows the system volume panel.
								audioManager.setStreamVolume(
										AudioManager.STREAM_MUSIC,
										maxVolume * progress / 100,
										AudioManager.FLAG_SHOW_UI);

							}
						});
				// The fixed height of 250 density-scaled units sets the length of the vertical
				// bar.
				PopupWindow mVolumeWindow = new PopupWindow(volumeBar,
						LayoutParams.WRAP_CONTENT,
						(int) (250 * MainActivity.density));
				mVolumeWindow.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.bg_video_player_popup));
				mVolumeWindow.setOutsideTouchable(true);
				mVolumeWindow.setFocusable(true);
				mVolumeWindow.showAtLocation(getView(), Gravity.RIGHT
						| Gravity.BOTTOM, 30,
						(int) (67 * MainActivity.density));
			}
		});
		// 播放/暂停
		mPlayRadioView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View _v) {
				// Pause or resume applies only when the last broadcast belonged to this page;
				// otherwise the button starts the selected radio anew.
				if (mInPlayProgress) {
					if (mPlayStatus.status.isPlaying()) {
						MusicService2.pauseMusicPlay(getActivity());
					} else {
						MusicService2.resumeMusicPlay(getActivity());
					}
				} else {
					playRadio();
				}
			}
		});
	}

	/**
	 * 修改电台收藏按钮.
	 * 
	 * @param _v
	 *            收藏View.
	 * @param isCollected
	 *            true:已收藏;false:未收藏.
	 */
	private void changeCollectionColor(View _v, boolean isCollected) {
		// The ImageView and TextView are looked up inside the given view, so the argument must be
		// the collection layout from the menu, not one of its children.
		ImageView collectionIV = (ImageView) _v
				.findViewById(R.id.radio_player_menu_collection_iv);
		TextView collectionTV = (TextView) _v
				.findViewById(R.id.radio_player_menu_collection_tv);
		if (isCollected) {
			collectionIV
					.setImageResource(R.drawable.reader_detail_uncollection);
			collectionTV.setTextColor(getResources().getColorStateList(
					R.color.reader_detail_menu_normal));
		} else {
			collectionIV.setImageResource(R.drawable.reader_detail_collection);
			collectionTV.setTextColor(getResources().getColorStateList(
					R.color.reader_detail_menu_collection));
		}
	}

	/**
	 * 播放电台.
	 */
	private void playRadio() {
		// Plays whatever entry the adapter's select index points to. AUDIO_TAG on the item is what
		// lets the state receiver recognize the broadcasts as this page's.
		RadioEntity radioEntity = mRadioList.get(mListAdapter.getSelectIndex());
		Log.d(TAG, "播放电台" + radioEntity.getTitle());
		AudioItem2 item = new AudioItem2();
		item.setType(AudioItem2.Type.RadioDemand);
		item.setSongPath(radioEntity.getAURL());
		item.setSongName(radioEntity.getTitle());
		item.setSingerName("");
		item.setTag(AUDIO_TAG);
		MusicService2.playMusic(getActivity(), item);
	}

	/**
	 * 刷新数据.
	 */
	@Override
	public void refresh(String _result) {
		try {
			// A null result or a detached fragment skips parsing, but the finally block still
			// stops the refresh animation.
			if (_result == null || getActivity() == null) {
				return;
			}
			// Cleared before parsing, because parseData only appends and a refresh must replace
			// the old pages.
			mRadioList.clear();
			parseData(_result);
			mListAdapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			mRadioListView.setRefreshTime(Tool.getCurrentTime());
			mRadioListView.stopRefresh();
		}
	}

	/**
	 * 加载更多数据.
	 */
	@Override
	public void loadMore(String _result) {
		try {
			if (_result == null || getActivity() == null) {
				return;
			}
			// No clear here: the next page is appended after the entries already shown.
			parseData(_result);
			mListAdapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			mRadioListView.stopLoadMore();
		}
	}

	/**
	 * 刷新失败.
	 */
	@Override
	public void refreshFailed() {
	}

	/**
	 * 加载失败.
	 */
	@Override
	public void loadFailed() {
	}

	/**
	 * 获取总页面数.
	 * 
	 * @return 总页面数
	 */
	@Override
	public int getPageCount() {
		// Holds the page_count of the last parsed response, 0 before any load.
		return mPageCount;
	}

	/**
	 * 页面恢复时注册播放状态监听器.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// The query right after registering asks the service for its current status, so the bar
		// reflects playback that started or changed while this page was not listening.
		mMusicStateReceiver.register(getActivity());
		MusicService2.queryPlayMusicStatus(getActivity());
	}

	/**
	 * 页面暂停时注销播放状态监听器.
	 */
	@Override
	public void onPause() {
		super.onPause();
		// Unregistered while paused, so no status broadcast updates the views while the page is
		// not in the foreground.
		mMusicStateReceiver.unregister(getActivity());
	}

	/**
	 * 页面停止.
	 */
	@Override
	public void onStop() {
		super.onStop();
	}
}
