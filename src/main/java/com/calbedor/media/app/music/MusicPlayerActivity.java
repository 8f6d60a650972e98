/*
 * Shows and controls playback for a separate music service. Between onStart and onStop it
 * registers a MusicStateReceiver and asks the service for its current status. Each broadcast
 * replaces the cached status and item, then redraws the screen through updateView. Buttons never
 * change playback state locally; they send commands through MusicService2 static calls, and the
 * screen catches up when the next status broadcast arrives. The seek bar is treated as a 0–100
 * percent scale measured against the status duration. Lyrics are fetched once per distinct URL and
 * moved on every status update.
 */
package com.calbedor.media.app.music;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.calbedor.app.TRSBaseActivity;
import com.calbedor.components.download.DownloadManager;
import com.calbedor.components.download.DownloadService;
import com.calbedor.components.share.GoShare;
import com.calbedor.media.XizangVoiceApplication;
import com.calbedor.media.app.mainactivity.Dispatcher;
import com.calbedor.media.app.music.bean.ExtendObject;
import com.calbedor.media.app.music.view.LyricView2;
import com.calbedor.music.AudioMediaPlayer2;
import com.calbedor.music.MusicPlayStatus;
import com.calbedor.music.MusicService2;
import com.calbedor.music.MusicStateReceiver;
import com.calbedor.music.types.AudioItem2;
import com.calbedor.util.TRSJSONObject;
import com.calbedor.wcm.RemoteDataService;
import com.calbedor.wcm.callback.IDataAsynCallback;
import com.calbedor.xizang.voice.R;
import com.calbedor.xizang.voice.view.BoToast;

import org.json.JSONException;

public class MusicPlayerActivity extends TRSBaseActivity implements
		Dispatcher.OnLoadingListener {
	private ImageView menu, play, playNext, playBack, modeImage, loadImage,
			cover, record;
	private LinearLayout hiddenMenu, playMode, share, songLoad;
	private ProgressBar playLoading;
	private TextView modeTitle, loadTitle, playTime, topTitle, songName,
			singerName;
	private SeekBar musicSeekBar;
	private ImageView playListButton;
	public static final String UPDATE_PLAY_PROGRESS_ACTION = "com.calbedor.media.app.music.updateprogress.broadcarst";
	/**
	 * Latest status from the service; it stays null until the first broadcast, so each handler
	 * that reads it checks for null first.
	 */
	private MusicPlayStatus mMusicPlayStatus;
	/**
	 * Replaced only when a broadcast carries a non-null item, so a status without an item keeps
	 * the previous track's titles, menu state and lyrics.
	 */
	private AudioItem2 mAudioItem;
	private RemoteDataService remoteDataService = new RemoteDataService();
	private XizangVoiceApplication application = XizangVoiceApplication
			.getInstance();
	/**
	 * URL of the last lyrics request; loadLrc compares against it so the same lyrics are not
	 * fetched on every status update.
	 */
	private String mCurrentLrcUrl;
	private LyricView2 lyricView;
	/**
	 * True while the user drags the seek bar and for 500 ms after release; while set, updateView
	 * leaves the bar and time text alone.
	 */
	private boolean mSeekBarPressed = false;

	private MusicStateReceiver mMusicStateReceiver = new MusicStateReceiver() {

		@Override
		public void onReceive(MusicPlayStatus status) {
			mMusicPlayStatus = status;
			if (status.item != null) {
				mAudioItem = status.item;
			}
			updateView();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.music_player_activity_view);
		initView();
		/* 设置点击监听器 */
		menu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A visibility of 0 equals View.VISIBLE, so this toggles the hidden menu between
				// shown and gone.
				if (hiddenMenu.getVisibility() == 0) {
					hiddenMenu.setVisibility(View.GONE);
				} else {
					hiddenMenu.setVisibility(View.VISIBLE);
				}
			}
		});

		playMode.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (mMusicPlayStatus != null) {
					// Advances to the next PlayMode by ordinal and wraps around; with three modes,
					// ordinal 2 becomes (2+1)%3 = 0. The label only changes when the service
					// reports the new mode back.
					MusicService2.PlayMode mode = MusicService2.PlayMode.values()[(mMusicPlayStatus.playMode
							.ordinal() + 1) % MusicService2.PlayMode.values().length];
					MusicService2.setPlayMode(MusicPlayerActivity.this,
							mode);
				}
			}
		});
		share.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (mAudioItem != null) {
					GoShare goShare = new GoShare(MusicPlayerActivity.this,mAudioItem.getSongName(),
							mAudioItem.getWbContent(), mAudioItem.getWbURL(), null);
					goShare.shareStart();
				}

			}
		});

		songLoad.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Songs with type number 1 are skipped here; updateMenuButton gives them a
				// different label and icon instead of the download entry.
				if (mAudioItem != null && mAudioItem.getSongTypeNo() != 1) {
					Resources resource = getResources();
					Configuration curConf = resource.getConfiguration();
					String languageType = curConf.locale.getLanguage();
					// Only a "bo" locale is passed through; every other language is sent to the
					// download as "zh".
					if ("bo".equals(languageType)) {
						languageType = "bo";
					} else {
						languageType = "zh";
					}
					// 封装扩展类属性
					ExtendObject extend = new ExtendObject(mAudioItem.getMasid(), mAudioItem.getLrcURL(), mAudioItem.getWbURL(), languageType);
					Gson gson = new Gson();
					String extendJson = gson.toJson(extend);

					// With no download path, tapping does nothing and no toast is shown.
					if (mAudioItem.getDownloadPath() != null) {
						DownloadManager dm = new DownloadManager(MusicPlayerActivity.this);
						boolean isMusicDownloaded = true;
						// A null local path means the file is not yet stored. The manager is
						// closed before the service is started, on both branches.
						if (dm.getDownloadLocalPath(mAudioItem.getDownloadPath()) == null) {
							isMusicDownloaded = false;
						}
						dm.close();
						
						if (isMusicDownloaded) {
							showToastShort(R.string.music_had);
						} else {
							// DownloadService reads these keys from the "download_bundle" extra;
							// the extend JSON carries masid, lyrics URL, share URL and language
							// for later use.
							Intent intent = new Intent(MusicPlayerActivity.this, DownloadService.class);
							Bundle bundle=new Bundle();
							bundle.putString("title", mAudioItem.getSongName());
							bundle.putString("secondTitle", mAudioItem.getSingerName());
							bundle.putString("downloadUrl", mAudioItem.getDownloadPath());
							bundle.putString("extend", extendJson);
							bundle.putInt("category", 2);
							intent.putExtra("download_bundle", bundle);
							startService(intent);
							BoToast.makeToast(MusicPlayerActivity.this,R.string.music_downloading, Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		});

		playListButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MusicPlayerActivity.this,
						MusicPlayListActivity.class);
				startActivity(intent);

			}
		});

		ImageView backButton = (ImageView) findViewById(R.id.music_player_back_btn);
		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 播放音乐，暂停音乐
		play.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Taps are ignored while the player is busy, such as while loading, and before any
				// status has arrived.
				if (mMusicPlayStatus != null && !mMusicPlayStatus.status.isBusy()) {
					boolean isPlaying = mMusicPlayStatus.status == AudioMediaPlayer2.Status.Playing;
					if (isPlaying) {
						MusicService2.pauseMusicPlay(MusicPlayerActivity.this);
					} else {
						MusicService2.resumeMusicPlay(MusicPlayerActivity.this);
					}
				}
			
			}
		});
		// 向上一个歌曲播放音乐歌曲，直接播放
		playBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The pause icon is set right away. The next status broadcast corrects it through
				// updatePlayPauseButton if playback did not start.
				play.setImageResource(R.drawable.music_player_pause);
				MusicService2.playLastMusic(MusicPlayerActivity.this);
			}
		});
		// 向下一个歌曲播放音乐歌曲，直接播放
		playNext.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				play.setImageResource(R.drawable.music_player_pause);
				MusicService2.playNextMusic(MusicPlayerActivity.this);
			}
		});
		// 设置进度条监听器
		musicSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				int progress = seekBar.getProgress();
				if (mMusicPlayStatus != null) {
					// Converts the percent back to a position, for example progress 25 of a 200000
					// ms track gives 50000 ms.
					int position = Math.round(progress / 100.0f  * mMusicPlayStatus.duration);
					MusicService2.seekToPosition(MusicPlayerActivity.this, position);
				}
				
				// The delay keeps status broadcasts that still carry the old position from
				// snapping the bar back before the seek takes effect.
				musicSeekBar.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						mSeekBarPressed = false;
					}
				}, 500);
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				mSeekBarPressed = true;
			}
			@Override
			public void onProgressChanged(SeekBar arg0, int progress, boolean arg2) {
				if (mMusicPlayStatus != null) {
					int position = Math.round(progress / 100.0f  * mMusicPlayStatus.duration);
					// 更新进度条时，用户如果希望拖动到某个位置，则更新界面上当前时间显示为传入的进度值
					updateProgress(position);
				}
			}
			
		});
		Intent intent = getIntent();
		String sign = intent.getStringExtra("sign");
		// Only a launch with the "push" sign starts playback; otherwise the screen just shows
		// whatever the service reports.
		if ("push".equals(sign)) {
			playPushMusic(intent);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Redraws from cached values only. On first creation both are still null, because the
		// status query sent in onStart is answered asynchronously.
		if (mMusicPlayStatus != null) {
			boolean isPause = mMusicPlayStatus.status == AudioMediaPlayer2.Status.Paused;
			if (isPause) {
				play.setImageResource(R.drawable.music_player_play);
			} else {
				play.setImageResource(R.drawable.music_player_pause);
			}
		}
		if (mAudioItem != null) {
			topTitle.setText(mAudioItem.getSongName());
			songName.setText(mAudioItem.getSongName());
			singerName.setText(mAudioItem.getSingerName());
			
			if(mAudioItem.getSongTypeNo() == 1){
				loadImage.setBackgroundResource(R.drawable.music_player_play_load2);
				loadTitle.setText(R.string.music_my_love);
				loadTitle.setTextColor(0xffff0000);
			}else{
				loadImage.setBackgroundResource(R.drawable.music_player_play_load1);
				loadTitle.setText(R.string.music_loading);
			}
		}
	}

	// 初始化view
	private void initView() {
		menu = (ImageView) findViewById(R.id.music_player_bottom_menu);
		hiddenMenu = (LinearLayout) findViewById(R.id.music_player_hidden_menu);
		play = (ImageView) findViewById(R.id.music_player_play);
		playNext = (ImageView) findViewById(R.id.music_player_next);
		playBack = (ImageView) findViewById(R.id.music_player_last);

		playMode = (LinearLayout) findViewById(R.id.music_player_play_mode);
		modeImage = (ImageView) findViewById(R.id.music_player_play_mode_i);
		modeTitle = (TextView) findViewById(R.id.music_player_play_mode_title);

		share = (LinearLayout) findViewById(R.id.music_player_play_share);
		songLoad = (LinearLayout) findViewById(R.id.music_player_play_load);

		loadImage = (ImageView) findViewById(R.id.music_player_play_load_i);
		loadTitle = (TextView) findViewById(R.id.music_player_play_load_title);

		musicSeekBar = (SeekBar) findViewById(R.id.music_progress_bar);
		playTime = (TextView) findViewById(R.id.music_play_time);

		playListButton = (ImageView) findViewById(R.id.music_player_play_list);

		topTitle = (TextView) findViewById(R.id.music_player_top_title);
		songName = (TextView) findViewById(R.id.music_player_song_name);
		singerName = (TextView) findViewById(R.id.music_player_singer_name);
		playLoading = (ProgressBar) findViewById(R.id.music_player_loading_progress);
		lyricView = (LyricView2) findViewById(R.id.music_lyric);
		cover = (ImageView) findViewById(R.id.music_library_cover);
		record = (ImageView) findViewById(R.id.music_play_record);
	}

	// 当推送消息的时候，消息附带的音乐播放
	private void playPushMusic(Intent intent) {
		// A local RemoteDataService is used here, separate from the field that loads lyrics.
		String url = intent.getStringExtra("url");
		RemoteDataService remoteDataService = new RemoteDataService();
		remoteDataService.loadJSON(url, new IDataAsynCallback() {
			@Override
			public void onError(String result) {
			}

			@Override
			public void onDataLoad(String result, boolean bIsChanged) {
				try {
					TRSJSONObject jsonObj = new TRSJSONObject(result);
					// The item is built from the fetched JSON using the application's current
					// language type and forced to the Music type before being handed to the
					// service.
					AudioItem2 item = new AudioItem2(jsonObj, 2,
							XizangVoiceApplication.getInstance().getLangType().toString());
					item.setType(AudioItem2.Type.Music);
					MusicService2.playMusic(MusicPlayerActivity.this, item);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onDataChanged() {
			}
		});
		// This runs as soon as the request is sent, before the track is loaded or played.
		application.setMusicIsPause(false);
	}
	
	@Override
	protected void onStart() {
		// The receiver is registered before the status query so that the service's reply is not
		// missed.
		mMusicStateReceiver.register(this);
		MusicService2.queryPlayMusicStatus(this);
		super.onStart();
	}
	@Override
	protected void onStop() {
		mMusicStateReceiver.unregister(this);
		super.onStop();
	}

	/**
	 * Loading callbacks from Dispatcher are accepted but have no effect on this screen.
	 */
	@Override
	public void startLoading() {

	}

	@Override
	public void stopLoading() {

	}

	/**
	 * Called on every status broadcast: titles, then progress and spinner, mode, play button, menu
	 * and finally lyrics.
	 */
	private void updateView() {
		if (mAudioItem != null) {
			topTitle.setText(mAudioItem.getSongName());
			songName.setText(mAudioItem.getSongName());
			singerName.setText(mAudioItem.getSingerName());
		}

		// Skipped while the seek bar is pressed, so a drag in progress is not overwritten by the
		// playing position.
		if (mMusicPlayStatus != null && !mSeekBarPressed) {
			updateProgress(mMusicPlayStatus.currentPosition);
			playLoading.setVisibility(mMusicPlayStatus.status.isBusy() ? View.VISIBLE
					: View.GONE);
		}

		updatePlayMode();
		updatePlayPauseButton();
		updateMenuButton();

		loadLrc();
	}

	private void updateProgress(int position) {
		// Turns a millisecond position into a percent, for example 50000 of 200000 gives 25. With
		// a duration of 0, position 0 gives NaN, which rounds to 0. Any positive position gives
		// Infinity, which rounds to Integer.MAX_VALUE, and the bar clamps that to its maximum.
		int currentPosition = Math.round(position / (float) mMusicPlayStatus.duration * 100);
		musicSeekBar.setProgress(currentPosition);
		playTime.setText(String.valueOf(getTimeText(position)));
	}

	private void updateMenuButton() {
		if (mAudioItem != null) {
			// Type 1 items also hide the loading spinner, overriding the busy state that
			// updateView just applied.
			if (mAudioItem.getSongTypeNo() == 1) {
				loadImage.setBackgroundResource(R.drawable.music_player_play_load2);
				loadTitle.setText(R.string.music_my_love);
				loadTitle.setTextColor(0xffff0000);
				playLoading.setVisibility(View.GONE);
			} else {
				loadImage.setBackgroundResource(R.drawable.music_player_play_load1);
				loadTitle.setText(R.string.music_loading);
			}
		}
	}

	/**
	 * Minutes are not padded and seconds are padded to two digits, so 125000 ms gives "2:05".
	 */
	private String getTimeText(int milli) {
		int minute = (milli / 1000) / 60;
		int second = (milli / 1000) % 60;
		return String.format("%s:%02d", minute, second);
	}

	private void loadLrc() {
		if (mMusicPlayStatus != null && mAudioItem != null) {
			String lrcURL = mAudioItem.getLrcURL();
			// The literal text "null" counts as no lyrics, so the cover and record are shown
			// instead of the lyric view.
			if (lrcURL != null && lrcURL.length() > 0 && !"null".equals(lrcURL)) {
				cover.setVisibility(View.GONE);
				record.setVisibility(View.GONE);
				lyricView.setVisibility(View.VISIBLE);
			} else {
				cover.setVisibility(View.VISIBLE);
				record.setVisibility(View.VISIBLE);
				lyricView.setVisibility(View.GONE);
			}

			// The URL is stored as soon as the request is sent, whatever its outcome. A failed
			// load is not retried until a different URL arrives.
			boolean lrcChanged = lrcURL != null
					&& !lrcURL.equals(mCurrentLrcUrl);
			if (lrcChanged) {
				SerchLrc(lrcURL);
				mCurrentLrcUrl = lrcURL;
			}
			if (lyricView != null) {
				// On every update the offset is shifted by SpeedLrc() and the line for the current
				// position is selected. The redraw is posted to the view's message queue.
				lyricView.setOffsetY(lyricView.getOffsetY() - lyricView.SpeedLrc());
				lyricView.SelectIndex(mMusicPlayStatus.currentPosition);
				lyricView.post(new Runnable() {
					@Override
					public void run() {
						lyricView.invalidate();
					}
				});
			}
		}
	}

	private void SerchLrc(String lrc) {
		remoteDataService.loadResource(lrc, new IDataAsynCallback() {
			@Override
			public void onError(String result) {
			}

			@Override
			public void onDataLoad(String result, boolean bIsChanged) {
				// The lyrics are parsed by the static read, then the view restarts with offset 350
				// and the first line selected.
				LyricView2.read(result);
				lyricView.SetTextSize(MusicPlayerActivity.this);
				lyricView.setOffsetY(350);
				lyricView.SelectIndex(0);
			}

			@Override
			public void onDataChanged() {
			}
		});
	}

	private void updatePlayMode() {
		if (mMusicPlayStatus != null) {
			// Modes outside the three cases leave the icon and title unchanged.
			switch (mMusicPlayStatus.playMode) {
			case ListRecycle:
				modeImage
						.setBackgroundResource(R.drawable.music_player_play_mode1);
				modeTitle.setText(R.string.music_list_recycle);
				break;
			case SingleRecycle:
				modeImage
						.setBackgroundResource(R.drawable.music_player_play_mode2);
				modeTitle.setText(R.string.music_single_recycle);
				break;
			case Random:
				modeImage
						.setBackgroundResource(R.drawable.music_player_play_mode3);
				modeTitle.setText(R.string.music_random_play);
				break;
			default:
				break;
			}
		}
	}
	
	private void updatePlayPauseButton() {
		if (mMusicPlayStatus != null) {
			// Any status that is not playing, including busy states, shows the play icon.
			play.setImageResource(mMusicPlayStatus.status.isPlaying() ? R.drawable.music_player_pause
					: R.drawable.music_player_play);
		}
	}
}
