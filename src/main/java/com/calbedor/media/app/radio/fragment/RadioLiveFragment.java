/*
 * Shows live radio stations: it fetches a JSON station list from a remote URL, fills a horizontal
 * station strip, and builds a ViewPager with one program-bill fragment per station. Control runs
 * from onCreate (resolve URL) to onCreateView (bind views) to initData (async load), then
 * parseData, initView and initRadioPalyer. mSelectPosition is the shared index into mRadioStations
 * and the fragment array, and into the strip children shifted by one. The strip, the pager and the
 * player buttons all change stations through changeRadioStation. The play icon follows mIsPlaying,
 * which only the broadcast receiver updates, between onResume and onPause.
 */
package com.calbedor.media.app.radio.fragment;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.calbedor.components.collection.CollectionManager;
import com.calbedor.components.share.GoShare;
import com.calbedor.media.XizangVoiceApplication;
import com.calbedor.media.app.mainactivity.Dispatcher;
import com.calbedor.media.app.mainactivity.MainActivity;
import com.calbedor.media.app.radio.adapter.RadioLiveProgramPagerAdapter;
import com.calbedor.media.app.radio.entity.RadioProgram;
import com.calbedor.media.app.radio.entity.RadioProgrambill;
import com.calbedor.media.app.radio.entity.RadioStation;
import com.calbedor.media.app.radio.view.SelectScrollView;
import com.calbedor.music.AudioMediaPlayer2;
import com.calbedor.music.MusicPlayStatus;
import com.calbedor.music.MusicService2;
import com.calbedor.music.MusicStateReceiver;
import com.calbedor.music.types.AudioItem2;
import com.calbedor.util.AppConstants;
import com.calbedor.util.TRSJSONArray;
import com.calbedor.util.TRSJSONObject;
import com.calbedor.util.Tool;
import com.calbedor.wcm.RemoteDataService;
import com.calbedor.wcm.callback.BaseDataAsynCallback;
import com.calbedor.xizang.voice.R;
import com.calbedor.xizang.voice.notifydialog.MobileNetworkNotifyDialog;
import com.calbedor.xizang.voice.view.BoToast;
import com.calbedor.xizang.voice.view.VerticalSeekBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class RadioLiveFragment extends Fragment implements SelectScrollView.OnScrollViewSelectedListener,
		ViewPager.OnPageChangeListener {

	private final String TAG = this.getClass().getSimpleName();

	private SelectScrollView mScrollView;
	private ViewGroup mStationViewGroup;
	private ViewPager mRadioProgramPager;
	private ViewGroup mRadioPlayerGroup;
	private ImageView mLastStationView;
	private ImageView mNextStationView;
	private ImageView mMenuView;
	private ImageView mVolumeView;
	private ImageView mPlayRadioView;
	private ProgressBar mLoadingBar;

	/**
	 * One fragment per station, at the same index as mRadioStations; the pager adapter receives
	 * this array.
	 */
	private Fragment[] mRadioProgramBillFragments;

	/**
	 * Index of the selected station in mRadioStations. The matching strip child is at
	 * mSelectPosition + 1 because a blank view sits at index 0.
	 */
	private int mSelectPosition = 0;
	/**
	 * Used in initView as the index into each station's program-bill array to pick the bill shown
	 * in its fragment.
	 */
	private int mDayInWeek;
	private List<RadioStation> mRadioStations;
	private String mRadioLiveUrl;
	// 音乐是否正在播放
	private boolean mIsPlaying = false;

	/**
	 * Ignores every item that is not a RadioLive stream. Any status other than Paused counts as
	 * playing, and the icon is reset only when the state actually flips, so repeated broadcasts
	 * with the same status change nothing.
	 */
	private MusicStateReceiver mMusicStateReceiver = new MusicStateReceiver() {

		@Override
		public void onReceive(MusicPlayStatus status) {
			if (status.item != null)
				if (status.item.getType() == AudioItem2.Type.RadioLive) {
					boolean paused = (status.status == AudioMediaPlayer2.Status.Paused);
					if (paused) {
						if (mIsPlaying) {
							mIsPlaying = false;
							mPlayRadioView
									.setImageResource(R.drawable.music_player_play);

						}
					} else {
						if (!mIsPlaying) {
							mIsPlaying = true;
							mPlayRadioView
									.setImageResource(R.drawable.music_player_pause);
						}
					}
				}
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Resolved once per fragment; initData reads this field when it starts the load.
		mRadioLiveUrl = XizangVoiceApplication.getInstance().getWCMUrl(
				R.string.radio_live_path);
	}

	@Override
	public View onCreateView(LayoutInflater _inflater, ViewGroup _container,
			Bundle _savedInstanceState) {
		// Makes the hardware volume keys act on the music stream, the same stream the volume popup
		// controls.
		getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
		View v = _inflater.inflate(R.layout.radio_live_fragment, null);
		mRadioProgramPager = (ViewPager) v
				.findViewById(R.id.radio_live_program_viewpager);
		mRadioProgramPager.setOnPageChangeListener(this);
		mLoadingBar = (ProgressBar) v.findViewById(R.id.loadingbar);
		mScrollView = (SelectScrollView) v
				.findViewById(R.id.radio_live_station_scrollview);
		mScrollView.setOnScrollViewStopListener(this);
		mStationViewGroup = (ViewGroup) v
				.findViewById(R.id.radio_live_station_layout);
		mRadioPlayerGroup = (ViewGroup) v.findViewById(R.id.radio_player_layout);
		mLastStationView = (ImageView) mRadioPlayerGroup
				.findViewById(R.id.radio_player_last);
		mNextStationView = (ImageView) mRadioPlayerGroup
				.findViewById(R.id.radio_player_next);
		mMenuView = (ImageView) mRadioPlayerGroup
				.findViewById(R.id.radio_player_menu);
		mVolumeView = (ImageView) mRadioPlayerGroup
				.findViewById(R.id.radio_player_volume);
		mPlayRadioView = (ImageView) mRadioPlayerGroup
				.findViewById(R.id.radio_player_play);
		// Every view field must be bound before this call, because the load callbacks and the
		// methods they reach use those fields.
		initData();

		return v;
	}

	private void initData() {
		mDayInWeek = Tool.getCurrentWeekDay();
		RemoteDataService remoteDataService = new RemoteDataService();
		// Both callbacks check getActivity() first, so a response that arrives after the fragment
		// is detached is dropped without touching views.
		remoteDataService.loadJSON(this.mRadioLiveUrl,
				new BaseDataAsynCallback() {
					@Override
					public void onError(String _url) {
						if (getActivity() != null) {
							BoToast.makeToast(getActivity(), _url,
									Toast.LENGTH_SHORT).show();
							mLoadingBar.setVisibility(View.GONE);
						}
					}

					@Override
					public void onDataLoad(String _result) {
						if (getActivity() != null) {
							// A fresh list for each load; parseData appends stations to it in JSON
							// order.
							mRadioStations = new ArrayList<RadioStation>();
							// If parsing throws, initView and initRadioPalyer are skipped, so no
							// station views or button listeners exist. The finally block still
							// shows the pager and hides the loading bar.
							try {
								parseData(_result);
								initView();
								initRadioPalyer();
							} catch (JSONException e) {
								e.printStackTrace();
							} finally {
								mRadioProgramPager.setVisibility(View.VISIBLE);
								mLoadingBar.setVisibility(View.GONE);
							}
						}

					}
				});
	}

	/**
	 * Every array element must carry all the listed keys. getString and getInt throw JSONException
	 * on a missing key, which stops the loop, though stations added before the bad element remain.
	 * Each "program" entry is a string, turned into one bill per array slot.
	 */
	private void parseData(String _result) throws JSONException {
		JSONArray jsonArray = new TRSJSONArray(_result);
		for (int i = 0; i < jsonArray.length(); i++) {
			TRSJSONObject jsonObject = (TRSJSONObject) jsonArray.getJSONObject(i);
			String freq = jsonObject.getString("freq");
			String name = jsonObject.getString("name");
			String pic = jsonObject.getString("pic");
			int masid = jsonObject.getInt("masid");
			String iURL = jsonObject.getString("iURL");
			String aURL = jsonObject.getString("aURL");
			String wbContent = jsonObject.getString("wbContent");
			String wbURL = jsonObject.getString("wbURL");
			int docid = jsonObject.getInt("docid");

			JSONArray programArray = jsonObject.getJSONArray("program");
			RadioProgrambill[] programbills = new RadioProgrambill[programArray
					.length()];
			for (int j = 0; j < programArray.length(); j++) {
				// A bill that fails parsing is stored as null in this slot rather than skipped.
				programbills[j] = parseProgrambill(programArray.getString(j));
			}

			mRadioStations.add(new RadioStation(name, freq, pic, masid, iURL,
					aURL, wbContent, wbURL, docid, programbills));
		}

	}

	/**
	 * Splits the bill on newlines and reads each trimmed line as a five-character time followed by
	 * a name. For example, "08:30 Morning News" gives time "08:30" and name "Morning News". One
	 * line that fails the time check makes the whole bill null. An empty string splits to one
	 * empty line, whose time is "", so that also returns null.
	 */
	private RadioProgrambill parseProgrambill(String _arg) {
		RadioProgrambill programbill = new RadioProgrambill();
		String[] result = _arg.split("\\n");
		RadioProgram[] programs = new RadioProgram[result.length];
		for (int i = 0; i < result.length; i++) {
			String temp = result[i].trim();
			String time = temp.length() < 5 ? "" : temp.substring(0, 5);
			// 判断节目时间格式是否正确
			if (!time.matches("\\d+:\\d+")) {
				Log.e(TAG, "节目单数据错误" + temp);
				programbill = null;
				return programbill;
			}
			// The five characters before this point already passed the time check, so substring(5)
			// cannot go out of range.
			String name = temp.substring(5).trim();// name
			programs[i] = new RadioProgram(time, name);
		}
		programbill.setRadioPrograms(programs);
		return programbill;
	}

	/**
	 * 设置电台选项
	 */
	private void initView() {
		// Half the scroll view's current width; if the view has not been laid out, getWidth
		// returns 0 and the blank views get a negative width.
		int stationViewWidth = computeStationViewWidth();
		LayoutInflater inflater = getActivity().getLayoutInflater();
		// The blank views at both ends share these params. Because they occupy the first and last
		// child slots, every station view sits at child index position + 1.
		LinearLayout.LayoutParams params4NullView = new LinearLayout.LayoutParams(stationViewWidth - 2,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		View firstNullView = inflater.inflate(R.layout.radio_live_station_item,
				null);
		firstNullView.setLayoutParams(params4NullView);
		View lastNullView = inflater.inflate(R.layout.radio_live_station_item,
				null);
		lastNullView.setLayoutParams(params4NullView);
		mStationViewGroup.addView(firstNullView);
		int stationSize = mRadioStations.size();
		mRadioProgramBillFragments = new Fragment[stationSize];
		for (int i = 0; i < stationSize; i++) {
			View stationView = inflater.inflate(R.layout.radio_live_station_item,
					null);
			TextView fraqView = (TextView) stationView
					.findViewById(R.id.radio_live_station_fraq);
			TextView nameView = (TextView) stationView
					.findViewById(R.id.radio_live_station_name);
			RadioStation radioStation = mRadioStations.get(i);
			fraqView.setText(radioStation.getFreq());
			nameView.setText(radioStation.getName());
			mStationViewGroup.addView(stationView);
			Bundle bundle = new Bundle();
			if (radioStation.getRadioProgrambills().length > 0) {
				// Takes today's bill by mDayInWeek. A station with no bills gets an empty bundle,
				// and a null bill is stored as null.
				RadioProgrambill programbill = radioStation.getRadioProgrambills()[mDayInWeek];
				bundle.putSerializable("programbill", programbill);
			}
			Fragment fragment = Fragment.instantiate(getActivity(),
					RadioProgramBillFragment.class.getName(), bundle);
			mRadioProgramBillFragments[i] = fragment;
		}

		mStationViewGroup.addView(lastNullView);

		// 节目单设置适配器
		mRadioProgramPager.setAdapter(new RadioLiveProgramPagerAdapter(
				getChildFragmentManager(), mRadioProgramBillFragments));
		// Child 1 is the first real station, matching the initial mSelectPosition of 0.
		colorView(mStationViewGroup.getChildAt(1));

		Handler handler = new Handler();
		// Posted to run after the current message, so the scroll happens after the views added
		// above have been attached to the strip.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				mScrollView.scrollToSelectPosition(0); // 滚动到第一个电台
			}
		}, 200);

	}

	private void initRadioPalyer() {
		mLastStationView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View _v) {
				// At the first station the button only shows a toast. Otherwise
				// MobileNetworkNotifyDialog.needShow decides whether the user must confirm before
				// switching; cancel does nothing.
				if (mSelectPosition > 0) {
					MobileNetworkNotifyDialog candelDialog = new MobileNetworkNotifyDialog(
							getActivity(),
							getString(R.string.net_alert_radio_live),
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Reads mSelectPosition when the user confirms, not when the
									// dialog was opened.
									changeRadioStation(mSelectPosition - 1);
								}
							}, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
								}
							});
					if (candelDialog.needShow()) {
						candelDialog.show();
					} else {
						changeRadioStation(mSelectPosition - 1);
					}
				} else {
					BoToast.makeToast(getActivity(), R.string.radio_player_first,
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		mNextStationView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View _v) {
				// The upper bound is the last station index; the branch otherwise mirrors the
				// previous-station button.
				if (mSelectPosition < mRadioStations.size() - 1) {
					MobileNetworkNotifyDialog candelDialog = new MobileNetworkNotifyDialog(
							getActivity(),
							getString(R.string.net_alert_radio_live),
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									changeRadioStation(mSelectPosition + 1);
								}
							}, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
								}
							});
					if (candelDialog.needShow()) {
						candelDialog.show();
					} else {
						changeRadioStation(mSelectPosition + 1);
					}
				} else {
					BoToast.makeToast(getActivity(), R.string.radio_player_last,
							Toast.LENGTH_SHORT).show();
				}

			}
		});

		// The menu is rebuilt on every tap, so the collection state is read fresh each time it
		// opens, and it always acts on the currently selected station.
		mMenuView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View _v) {
				// 弹出菜单
				View menuView = LayoutInflater.from(getActivity()).inflate(
						R.layout.radio_player_menu, null);
				View collectionView = menuView
						.findViewById(R.id.radio_player_menu_collection_layout);
				final RadioStation radioStation = mRadioStations
						.get(mSelectPosition);
				final CollectionManager collectionManager = new CollectionManager(
						getActivity());
				boolean isCollected = collectionManager.isCollected(
						AppConstants.ModuleType.RADIO, radioStation.getAURL());
				// Passing true to changeCollectionColor paints the not-collected look. The
				// negation therefore paints the current state: a collected station gets the
				// collected icon.
				changeCollectionColor(collectionView, !isCollected);

				collectionView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View _v) {
						// Re-read on each tap so repeated taps alternate. The pre-toggle value
						// passed to changeCollectionColor paints the state the toggle is about to
						// produce.
						boolean isCollected = collectionManager.isCollected(
								AppConstants.ModuleType.RADIO, radioStation.getAURL());
						changeCollectionColor(_v, isCollected);
						if (isCollected) {
							collectionManager.cancleCollection(AppConstants.ModuleType.RADIO,
									radioStation.getAURL());
						} else {
							collectionManager.collect(radioStation.getName(),
									radioStation.getAURL(), AppConstants.ModuleType.RADIO,
									Dispatcher.DispatcherType.RADIO_ZB);
						}
					}

				});
				View shareView = menuView
						.findViewById(R.id.radio_player_menu_share_layout);
				shareView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View _v) {
						// Shares the station name with the station's share text and link.
						GoShare goShare = new GoShare(getActivity(), radioStation.getName(),radioStation.getWbContent(), radioStation.getWbURL(), null);
						goShare.shareStart();
					}
				});

				PopupWindow mMenuWindow = new PopupWindow(menuView,
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				mMenuWindow.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.reader_detail_menu_bg));
				mMenuWindow.setOutsideTouchable(true);
				mMenuWindow.setFocusable(true);
				// Anchored to the fragment's root at the bottom-left: 10 px in from the side and
				// 67 density-scaled units up from the bottom.
				mMenuWindow.showAtLocation(RadioLiveFragment.this.getView(),
						Gravity.BOTTOM | Gravity.LEFT, 10,
						(int) (67 * MainActivity.density));
			}

		});

		mVolumeView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View _v) {
				View view = LayoutInflater.from(getActivity()).inflate(
						R.layout.radio_player_volume, null);
				// The inflated layout's root view must itself be a VerticalSeekBar, or this cast
				// throws.
				VerticalSeekBar volumeBar = (VerticalSeekBar) view;
				volumeBar.setMax(100);
				final AudioManager audioManager = (AudioManager) getActivity()
						.getSystemService(Context.AUDIO_SERVICE);
				final int maxVolume = audioManager
						.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				int currentVolume = audioManager
						.getStreamVolume(AudioManager.STREAM_MUSIC);
				// Maps the stream volume to 0–100. For example, volume 9 of max 15 gives 9*100/15
				// = 60.
				volumeBar.setProgress(currentVolume * 100 / maxVolume);
				volumeBar
						.setOnSeekBarChangeListener(new VerticalSeekBar.OnSeekBarChangeListener() {
							@Override
							public void onStartTrackingTouch(VerticalSeekBar _v) {
							}

							@Override
							public void onStopTrackingTouch(VerticalSeekBar _v) {
							}

							@Override
							public void onProgressChanged(VerticalSeekBar _v,
									int _progress, boolean _fromUser) {
								// The reverse mapping rounds down with integer division: with max
								// 15, progress 60 gives 9 and progress 50 gives 7. FLAG_SHOW_UI
								// also shows the system volume panel.
								audioManager.setStreamVolume(
										AudioManager.STREAM_MUSIC, maxVolume
												* _progress / 100,
										AudioManager.FLAG_SHOW_UI);
							}
						});
				PopupWindow mVolumeWindow = new PopupWindow(view,
						LinearLayout.LayoutParams.WRAP_CONTENT,
						(int) (250 * MainActivity.density));
				mVolumeWindow.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.bg_video_player_popup));
				mVolumeWindow.setOutsideTouchable(true);
				mVolumeWindow.setFocusable(true);
				mVolumeWindow.showAtLocation(RadioLiveFragment.this.getView(),
						Gravity.BOTTOM | Gravity.RIGHT, 30,
						(int) (67 * MainActivity.density));
			}
		});

		// 根据播放状态显示按钮图片
		if (mIsPlaying) {
			mPlayRadioView.setImageResource(R.drawable.music_player_pause);
		} else {
			mPlayRadioView.setImageResource(R.drawable.music_player_play);
		}

		// Play either starts the selected station, possibly after the mobile-network confirmation,
		// or asks the service to pause. The icon changes only after the receiver reports the new
		// state.
		mPlayRadioView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _v) {
				if (!mIsPlaying) {
					MobileNetworkNotifyDialog mobileNetworkNotifyDialog = new MobileNetworkNotifyDialog(
							getActivity(), getString(R.string.net_alert_radio_live),
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									playRadio();
								}
							}, new View.OnClickListener() {

								@Override
								public void onClick(View v) {

								}
							});
					if (mobileNetworkNotifyDialog.needShow()) {
						mobileNetworkNotifyDialog.show();
					} else {
						playRadio();
					}
				} else {
					MusicService2.pauseMusicPlay(getActivity());
				}
			}
		});
	}

	/**
	 * 设置收藏状态
	 * 
	 * @param _v
	 */
	private void changeCollectionColor(View _v, boolean isCollected) {
		ImageView collectionIV = (ImageView) _v
				.findViewById(R.id.radio_player_menu_collection_iv);
		TextView collectionTV = (TextView) _v
				.findViewById(R.id.radio_player_menu_collection_tv);
		// true paints the not-collected look (uncollection icon, normal text color); false paints
		// the collected look.
		if (isCollected) {
			collectionIV.setImageResource(R.drawable.reader_detail_uncollection);
			collectionTV.setTextColor(getResources().getColorStateList(
					R.color.reader_detail_menu_normal));

		} else {
			collectionIV.setImageResource(R.drawable.reader_detail_collection);
			collectionTV.setTextColor(getResources().getColorStateList(
					R.color.reader_detail_menu_collection));
		}
	}

	@Override
	public void onSelected(int _position) {
		Log.i(TAG, "X-Position:" + _position);
		// A report for the station already selected is ignored, so the stream is not restarted and
		// the highlight is not cleared.
		if (mSelectPosition != _position) {
			changeRadioStation(_position);
		}
	}

	private void changeRadioStation(int _position) {
		// The +1 skips the leading blank view. The new view is colored before the old one is
		// uncolored, so calling this with the current position would leave that station uncolored;
		// onSelected filters that case out.
		View selectView = mStationViewGroup.getChildAt(_position + 1);
		colorView(selectView);
		View previourSelectView = mStationViewGroup
				.getChildAt(mSelectPosition + 1);
		unColorView(previourSelectView);
		// Updated before the pager moves, so if the strip reports the same station back through
		// onSelected, the guard there stops a second change.
		mSelectPosition = _position;
		mRadioProgramPager.setCurrentItem(_position, true);
		// Restarts the stream on the new station only while something is playing; otherwise the
		// change only moves the selection.
		if (mIsPlaying) {
			playRadio();
		}

	}

	private void playRadio() {

		RadioStation radioStation = mRadioStations.get(mSelectPosition);
		Log.d(TAG, "播放电台" + radioStation.getName());

		// The RadioLive type is what mMusicStateReceiver checks for, and the frequency travels in
		// the singer-name field.
		AudioItem2 item = new AudioItem2();
		item.setType(AudioItem2.Type.RadioLive);
		item.setSongPath(radioStation.getAURL());
		item.setSongName(radioStation.getName());
		item.setSingerName(radioStation.getFreq());
		MusicService2.playMusic(this.getActivity(), item);
	}

	/**
	 * Sets both labels of a station item to the selected color; unColorView below uses the
	 * unselected color on the same two labels.
	 */
	private void colorView(View _view) {
		TextView freqView = (TextView) _view
				.findViewById(R.id.radio_live_station_fraq);
		TextView nameView = (TextView) _view
				.findViewById(R.id.radio_live_station_name);
		freqView.setTextColor(getResources().getColorStateList(
				R.color.radio_live_station_select));
		nameView.setTextColor(getResources().getColorStateList(
				R.color.radio_live_station_select));
	}

	private void unColorView(View _view) {
		TextView freqView = (TextView) _view
				.findViewById(R.id.radio_live_station_fraq);
		TextView nameView = (TextView) _view
				.findViewById(R.id.radio_live_station_name);
		freqView.setTextColor(getResources().getColorStateList(
				R.color.radio_live_station_unselect));
		nameView.setTextColor(getResources().getColorStateList(
				R.color.radio_live_station_unselect));
	}

	private int computeStationViewWidth() {
		// For example, a 720 px wide strip gives 360, and the blank end views get 358.
		int width = mScrollView.getWidth();
		return width / 2;
	}

	@Override
	public void onPageScrolled(int _position, float _positionOffset, int _positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int _position) {
		// Keeps the strip in step when the user swipes the pager directly.
		mScrollView.scrollToSelectPosition(_position);
	}

	@Override
	public void onPageScrollStateChanged(int _state) {

	}

	@Override
	public void onResume() {
		super.onResume();
		// Registers before querying, so the receiver is listening when the service answers. This
		// brings the icon back in step with any play-state change made while the fragment was
		// paused.
		mMusicStateReceiver.register(getActivity());
		MusicService2.queryPlayMusicStatus(getActivity());
	}

	@Override
	public void onPause() {
		super.onPause();
		// From here until the next onResume, no status updates reach mIsPlaying or the play icon.
		mMusicStateReceiver.unregister(getActivity());
	}

}
