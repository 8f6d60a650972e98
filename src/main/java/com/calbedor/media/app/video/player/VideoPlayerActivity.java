/*
 * Runs a full-screen video player that takes a VideoPlayerTask from its launching intent and plays
 * its entries through a MediaPlayer drawing on a SurfaceView. An entry is either a direct URL or a
 * masid/docid pair, which PrePlayTask resolves into a MasVideoInfo holding up to three resolution
 * URLs; one URL is picked and, if it was downloaded, swapped for its local path. Popup controllers
 * show and hide the bars, the menus, the episode list, the volume slider and a cover for the logo,
 * loading and error states. An AsyncTask polls the player to drive the progress bar and to detect
 * the end of virtual clips. Volume, resolution and scale persist in SharedPreferences named by
 * TAG, while per-video position and play state are saved on destroy and restored when a later
 * prepare completes.
 */
package com.calbedor.media.app.video.player;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnVideoSizeChangedListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.calbedor.app.PrePlayTask;
import com.calbedor.app.TRSBaseActivity;
import com.calbedor.components.download.DownloadManager;
import com.calbedor.components.download.DownloadService;
import com.calbedor.components.share.GoShare;
import com.calbedor.media.ApplicationConfig;
import com.calbedor.music.MusicService2;
import com.calbedor.util.TRSJSONObject;
import com.calbedor.util.log.Log;
import com.calbedor.xizang.voice.R;
import com.calbedor.xizang.voice.view.BoToast;
import com.calbedor.xizang.voice.view.VerticalSeekBar;

import java.io.IOException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class VideoPlayerActivity extends TRSBaseActivity {

	public static final String TAG = "VideoPlayerActivity";
	public static final String EXTRA_PLAY_TASK = "play_task";
	/**
	 * Formatted with getVideoHash(), so a video whose masid is 42 stores its position under
	 * "PROGRESS_42"; the play-state template below works the same way.
	 */
	public static final String KEY_PROGRESS_TEMPLATE = "PROGRESS_%s";
	public static final String KEY_IS_PLAYING_TEMPLATE = "IS_PLAYING_%s";
	/**
	 * Resolution of the seek bar; positions map to it in proportion, so progress 256 of 512 on a
	 * 600000 ms video means 300000 ms.
	 */
	public static final int PROGRESS_MAX = 512;
	public static final int VOLUME_MAX = 100;
	/**
	 * Delay in milliseconds passed to each AutoHidePopupController.
	 */
	public static final int MENU_DISPLAY_DURATION = 2500; // 2.5s
	public static final String KEY_VOLUME = "volume";
	public static final String KEY_RESOLUTION = "resolution";
	public static final String KEY_SCALE = "scale";
	public static final String KEY_POSITION = "position";

	private VideoPlayerTask mPlayTask;
	/**
	 * Stays -1 until playVideo(int) runs; updateTitle and getVideoHash both test for >= 0 before
	 * using it as a list index.
	 */
	private int mCurrentVideoIndex = -1;
	private MediaPlayer mPlayer;
	private SurfaceHolder mHolder;
	private MasVideoInfo mCurrentVideoInfo;
	private Resolution mSelectedResolution;
	private Scale mScaleMode;
	/**
	 * Only the prepared listener sets this true. Creating a player, destroying it or getting an
	 * error clears it, and every call that touches playback checks it first.
	 */
	private boolean mPlayerPrepared;
	/**
	 * Captured in onPause before pause() runs, because by onDestroy the player is already paused;
	 * savePlayingInfo stores this value instead of the live isPlaying().
	 */
	private boolean mPlayerPlayingSaveState;
	private DisplayMetrics mMetrics = new DisplayMetrics();
	private String mCurrentVideoURL;
	/**
	 * True between onStart and onStop; onPrepared restores the saved position and play state only
	 * while this is set.
	 */
	private boolean mActivityActive;
	/**
	 * Set in onDestroy so that a PrePlayTask result arriving afterwards is ignored.
	 */
	private boolean mDestroyed;

	private SurfaceView mSurface;

	private TextView mTitle;
	private ImageButton mBtnDrama;
	private ImageButton mBtnResolution;
	private ImageButton mBtnResolutionH;
	private ImageButton mBtnResolutionM;
	private ImageButton mBtnResolutionL;
	private ImageButton mBtnLast;
	private ImageButton mBtnPlayPause;
	private ImageButton mBtnNext;

	private LinearLayout mLeftMenu;
	private LinearLayout mResolutionMenu;
	private ListView mEpisodeList;
	private VerticalSeekBar mVolume;
	private SeekBar mProgress;
	private View mProgressContainer;
	private TextView mTimeText;
	private View mCover;
	private View mTopBar;
	private View mBottomBar;

	private ImageButton mBtnDownload;
	private ImageButton mBtnScale;
	private ImageButton mBtnShare;

	private UpdateProgressTask mUpdateProgressTask;
	private PopupMenuController mBarPopupController;
	private PopupMenuController mLeftMenuPopupController;
	private PopupMenuController mResolutionPopupController;
	private PopupMenuController mEpisodeListPopupController;
	private PopupMenuController mVolumePopupController;
	private CoverPopupController mCoverPopupController;

	/**
	 * A tap on the surface or the cover toggles the bars; when the bars end up hidden, all four
	 * menus are hidden too, so no menu is left floating without its bar.
	 */
	private View.OnClickListener mOnScreenClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			mBarPopupController.showHide();
			if (!mBarPopupController.isShown()) {
				mLeftMenuPopupController.hide();
				mResolutionPopupController.hide();
				mEpisodeListPopupController.hide();
				mVolumePopupController.hide();
			}
		}
	};

	/**
	 * One row per task video. An item is the URL string in URL mode, or an int[] of {masid, docid}
	 * otherwise; each row shows only the episode name.
	 */
	private BaseAdapter mEpisodeListAdapter = new BaseAdapter() {

		@Override
		public int getCount() {
			return mPlayTask.getVideoCount();
		}

		@Override
		public Object getItem(int position) {
			return mPlayTask.isUrlMode() ? mPlayTask.getUrl().get(position) : new int[] { mPlayTask.getMasid().get(position), mPlayTask.getDocid() };
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the recycled row when the ListView supplies one, and inflates a new row only
			// on first use.
			View view = convertView != null ? convertView : getLayoutInflater().inflate(R.layout.video_player_episode_list_item, null);

			Object item = getItem(position);
			if (item instanceof String) {

			} else if (item instanceof int[]) {

			}

			TextView tv = (TextView) view.findViewById(R.id.text);
			tv.setText(getEpisodeName(position));
			return view;

		}

	};
	private boolean mIsProgressBarPressed = false;

	/**
	 * Converts milliseconds to mm:ss for both values. For example, 125000 ms gives "02:05";
	 * minutes are not wrapped at 60, so 3725000 ms gives "62:05".
	 */
	private void updateProgressText(int curPos, int duration) {
		int curMin = curPos / 1000 / 60;
		int curSec = curPos / 1000 % 60;
		int maxMin = duration / 1000 / 60;
		int maxSec = duration / 1000 % 60;
		String text = String.format("%02d:%02d / %02d:%02d", curMin, curSec, maxMin, maxSec);
		mTimeText.setText(text);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before setContentView, which happens later inside initView().
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		Log.i(TAG, "Activity created");

		// get and check play task
		mPlayTask = (VideoPlayerTask) getIntent().getSerializableExtra(EXTRA_PLAY_TASK);
		// Without a task there is nothing to play, so the activity finishes and skips all view
		// setup.
		if (mPlayTask == null) {
			Log.w(TAG, EXTRA_PLAY_TASK + " is required");
			finish();
		} else {
			Log.i(TAG, "got play task: " + mPlayTask);
			WindowManager wm = getWindowManager();
			Display d = wm.getDefaultDisplay();
			// These metrics feed updateScale() and the "screen" field that getReqParams sends.
			d.getMetrics(mMetrics);
			initView();
			// loadValue needs the views from initView (it sets the volume slider), and must run
			// before updateView, which reads mScaleMode.
			loadValue();
			updateView();

			// Posted to the view's queue so the first playback starts after onCreate has returned,
			// rather than in the middle of setup.
			mSurface.post(new Runnable() {

				@Override
				public void run() {
					playVideo(mPlayTask.getVideoIndex());
				}
			});
		}
	}

	private void initView() {
		Log.i(TAG, "init view");

		setContentView(R.layout.video_player);
		findViews();
		initVideoView();
		initPopupMenu();
		initVolumeView();
		initProgressView();
		initEpisodeView();

	}

	private void findViews() {
		Log.i(TAG, "find views");

		mSurface = (SurfaceView) findViewById(R.id.surface);
		mTitle = (TextView) findViewById(R.id.title);
		mBtnDrama = (ImageButton) findViewById(R.id.btn_drama);
		mBtnResolution = (ImageButton) findViewById(R.id.btn_resolution);
		mBtnResolutionH = (ImageButton) findViewById(R.id.btn_resolution_h);
		mBtnResolutionM = (ImageButton) findViewById(R.id.btn_resolution_m);
		mBtnResolutionL = (ImageButton) findViewById(R.id.btn_resolution_l);
		mBtnLast = (ImageButton) findViewById(R.id.btn_last);
		mBtnPlayPause = (ImageButton) findViewById(R.id.btn_play_pause);
		mBtnNext = (ImageButton) findViewById(R.id.btn_next);
		mLeftMenu = (LinearLayout) findViewById(R.id.left_menu);
		mResolutionMenu = (LinearLayout) findViewById(R.id.resolution_menu);
		mEpisodeList = (ListView) findViewById(R.id.episode_list);
		mVolume = (VerticalSeekBar) findViewById(R.id.volume);
		mProgress = (SeekBar) findViewById(R.id.progress);
		mTimeText = (TextView) findViewById(R.id.time_text);
		mProgressContainer = findViewById(R.id.progress_container);
		mCover = findViewById(R.id.cover);
		mTopBar = findViewById(R.id.top_bar);
		mBottomBar = findViewById(R.id.bottom_bar);
		mBtnDownload = (ImageButton) findViewById(R.id.btn_download);
		mBtnScale = (ImageButton) findViewById(R.id.btn_scale);
		mBtnShare = (ImageButton) findViewById(R.id.btn_share);
	}

	private void initVideoView() {

		mSurface.setOnClickListener(mOnScreenClickListener);
		mCover.setOnClickListener(mOnScreenClickListener);

		// Stores the holder for later players; a player that already exists when the surface
		// appears is attached here, and later players are attached in createNewMediaPlayer.
		mSurface.getHolder().addCallback(new SurfaceHolder.Callback() {

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				Log.i(TAG, "surface destroyed");
			}

			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				Log.i(TAG, "surface created");
				mHolder = holder;
				if (mPlayer != null) {
					mPlayer.setDisplay(holder);
				}

				onSurfacePrepared();
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
				Log.i(TAG, String.format("surface changed fmt: %s w: %s h: %s", format, width, height));
			}
		});
	}

	private void initPopupMenu() {
		Log.i(TAG, "init popup menu");

		mLeftMenuPopupController = new AutoHidePopupController(this, mLeftMenu, MENU_DISPLAY_DURATION);
		mResolutionPopupController = new AutoHidePopupController(this, mResolutionMenu, MENU_DISPLAY_DURATION);
		// Unlike the other menus, the episode list does not auto-hide; it stays open until it is
		// toggled again or an episode is picked.
		mEpisodeListPopupController = new PopupMenuController(mEpisodeList);
		mVolumePopupController = new AutoHidePopupController(this, mVolume, MENU_DISPLAY_DURATION);
		mCoverPopupController = new CoverPopupController(mCover);

		// The bar controller overrides show() so that for live streams the progress container is
		// hidden again after the parent makes it visible.
		mBarPopupController = new PopupMenuController(mTopBar, mBottomBar, mProgressContainer) {
			@Override
			public void show() {
				super.show();
				if (isLiveVideo()) { // if live then don't show progress
					mProgressContainer.setVisibility(View.INVISIBLE);
				}
			}
		};

		// Starts with the logo cover up and every menu closed; the bars keep whatever state the
		// controller gives them.
		mCoverPopupController.showLogo();
		mLeftMenuPopupController.hide();
		mResolutionPopupController.hide();
		mEpisodeListPopupController.hide();
		mVolumePopupController.hide();

		// Making the bars clickable lets them consume taps, so touches on them don't reach the
		// surface's screen-tap listener.
		mBottomBar.setClickable(true);
		mTopBar.setClickable(true);
	}

	/**
	 * Each playVideo(String) call gets a fresh player. The flag is cleared first and the previous
	 * player is released, so no guarded call reaches a released instance, and all listeners are
	 * wired before the data source is set.
	 */
	private void createNewMediaPlayer() {
		mPlayerPrepared = false;
		if (mPlayer != null) {
			mPlayer.release();
		}
		Log.i(TAG, "init MediaPlayer");

		mPlayer = new MediaPlayer();
		mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mPlayer.setScreenOnWhilePlaying(true);
		mPlayer.setOnPreparedListener(new OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				Log.i(TAG, "video prepared");
				mPlayerPrepared = true;
				mCoverPopupController.hide();
				updateScale();
				updateMediaPlayer();
				updateLeftMenuView();
				if (mActivityActive) {
					int progress = loadVideoProgress();
					boolean isPlaying = loadVideoIsPlaying();

					Log.i(TAG, String.format("saved progress: %s saved playing: %s", progress, isPlaying));
					if (isPlaying) {
						start();
					}
					if (progress > 0) {
						seekTo(progress);
					}
				} else {
					updatePlayPauseButton();
				}

			}
		});

		// video buffer progress update
		mPlayer.setOnBufferingUpdateListener(new OnBufferingUpdateListener() {

			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				// Scales the buffered percentage to the bar range, so 50% becomes 256 of 512.
				mProgress.setSecondaryProgress(mProgress.getMax() * percent / 100);
			}
		});

		// error occurred
		mPlayer.setOnErrorListener(new OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {

				Log.i(TAG, "MediaPlayer error occurred: " + getMediaPlayerError(what, extra));
				mPlayerPrepared = false;
				updatePlayPauseButton();
				mCoverPopupController.showNotify(getString(R.string.video_player_play_error));
				mPlayer.reset();

				return false;
			}
		});

		// info listener
		mPlayer.setOnInfoListener(new OnInfoListener() {

			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				Log.i(TAG, "MediaPlayer info updated: " + getMediaPlayerInfo(what, extra));
				return false;
			}
		});

		// play complete listener
		mPlayer.setOnCompletionListener(new OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				Log.i(TAG, "MediaPlayer completed");
				onPlayComplete();
			}
		});

		// on video size changed listener
		mPlayer.setOnVideoSizeChangedListener(new OnVideoSizeChangedListener() {

			@Override
			public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
				Log.i(TAG, String.format("MediaPlayer on video size changed. w: %s h: %s", width, height));
			}
		});

		// Attaches the surface right away if it was created before this player.
		if (mHolder != null) {
			mPlayer.setDisplay(mHolder);
		}
	}

	/**
	 * Builds a log string; any code not listed in the switch stays as its number.
	 */
	private String getMediaPlayerInfo(int what, int extra) {
		String strWhat = String.valueOf(what);
		String strExtra = String.valueOf(extra);

		switch (what) {
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:
			strWhat = "MEDIA_INFO_BUFFERING_START";
			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_END:
			strWhat = "MEDIA_INFO_BUFFERING_END";
			break;
		case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
			strWhat = "MEDIA_INFO_BAD_INTERLEAVING";
			break;
		case MediaPlayer.MEDIA_INFO_METADATA_UPDATE:
			strWhat = "MEDIA_INFO_METADATA_UPDATE";
			break;
		case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
			strWhat = "MEDIA_INFO_NOT_SEEKABLE";
			break;
		case MediaPlayer.MEDIA_INFO_TIMED_TEXT_ERROR:
			strWhat = "MEDIA_INFO_TIMED_TEXT_ERROR";
			break;
		case MediaPlayer.MEDIA_INFO_UNKNOWN:
			strWhat = "MEDIA_INFO_UNKNOWN";
			break;
		case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
			strWhat = "MEDIA_INFO_VIDEO_RENDERING_START";
			break;
		case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
			strWhat = "MEDIA_INFO_VIDEO_TRACK_LAGGING";
			break;
		}

		return String.format("%s %s", strWhat, strExtra);
	}

	/**
	 * The 'what' and 'extra' codes are matched separately, so a known extra is named even when
	 * 'what' is unrecognised.
	 */
	private String getMediaPlayerError(int what, int extra) {
		String strWhat = String.valueOf(what);
		String strExtra = String.valueOf(extra);

		switch (what) {
		case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
			strWhat = "MEDIA_ERROR_SERVER_DIED";
			break;
		case MediaPlayer.MEDIA_ERROR_UNKNOWN:
			strWhat = "MEDIA_ERROR_UNKNOWN";
			break;
		}

		switch (extra) {
		case MediaPlayer.MEDIA_ERROR_IO:
			strExtra = "MEDIA_ERROR_IO";
			break;
		case MediaPlayer.MEDIA_ERROR_MALFORMED:
			strExtra = "MEDIA_ERROR_MALFORMED";
			break;
		case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
			strExtra = "MEDIA_ERROR_TIMED_OUT";
			break;
		case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
			strExtra = "MEDIA_ERROR_UNSUPPORTED";
			break;
		}

		return String.format("%s %s", strWhat, strExtra);
	}

	private void onSurfacePrepared() {
		Log.i(TAG, "onSurfacePrepared");
	}

	private void initEpisodeView() {
		Log.i(TAG, "init episode view count: " + mPlayTask.getVideoCount());
		// The episode button and list are set up only when there is more than one video; with a
		// single video the list never gets an adapter.
		boolean canSelectEpisode = mPlayTask.getVideoCount() > 1;
		mBtnDrama.setVisibility(canSelectEpisode ? View.VISIBLE : View.INVISIBLE);
		if (canSelectEpisode) {
			mEpisodeList.setAdapter(mEpisodeListAdapter);
			mEpisodeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Log.i(TAG, "episode selected: " + position);
					playVideo(position);
					mEpisodeListPopupController.hide();
				}
			});
		}

	}

	/**
	 * Unlike createNewMediaPlayer, this also nulls the reference, so later null checks such as the
	 * one in updateMediaPlayerVolume skip the player.
	 */
	private void destroyMediaPlayer() {
		Log.i(TAG, "destroy MediaPlayer");
		mPlayerPrepared = false;
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}

	private void initVolumeView() {

		Log.i(TAG, "init volume view");
		// volume
		mVolume.setMax(VOLUME_MAX);
		// Each slider change, including the ones made by key presses and loadValue, applies the
		// volume to the current player at once.
		mVolume.setOnSeekBarChangeListener(new VerticalSeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(VerticalSeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(VerticalSeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser) {

				updateMediaPlayerVolume();
			}
		});
	}

	private void initProgressView() {

		Log.i(TAG, "init progress view");
		// For a live stream the progress container stays hidden and the seek listener is never
		// attached.
		boolean showProgress = !isLiveVideo();
		mProgressContainer.setVisibility(showProgress ? View.VISIBLE : View.INVISIBLE);

		if (showProgress) {

			mProgress.setMax(PROGRESS_MAX);
			mProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {

					if (mPlayerPrepared) {
						int duration = getVideoDuration();
						// Maps the thumb to a time in the same way as in the progress listener:
						// 128 of 512 on a 200000 ms video seeks to 50000 ms. For a virtual clip,
						// seekTo() then adds the clip start.
						int seekTo = Math.round((float) seekBar.getProgress() / seekBar.getMax() * duration);
						Log.i(TAG, "seek to: " + seekTo);
						seekTo(seekTo);
					}

					// The pressed flag is cleared 500 ms after release, so the poller doesn't snap
					// the thumb back to the old position before the seek takes effect.
					mProgress.postDelayed(new Runnable() {
						@Override
						public void run() {
							mIsProgressBarPressed = false;
						}
					}, 500);
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					// While set, onProgressUpdate stops overwriting the bar and the time text, so
					// the thumb follows the finger.
					mIsProgressBarPressed = true;
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

					// Updates the time text while dragging, giving a preview of the target time
					// before release.
					if (mPlayerPrepared) {

						int duration = getVideoDuration();
						int curPos = Math.round(((float) progress / mProgress.getMax()) * duration);

						updateProgressText(curPos, duration);
					}
				}
			});
		}

	}

	private void updateView() {
		Log.i(TAG, "update view");
		updateNextLastButton();
		updateScale();
		updatePlayPauseButton();
		updateTitle();
		updateLeftMenuView();
	}

	private void updateNextLastButton() {
		Log.i(TAG, String.format("update next last button has next: %s has last: %s", hasNext(), hasLast()));
		mBtnNext.setEnabled(hasNext());
		mBtnLast.setEnabled(hasLast());
	}

	private void updatePlayPauseButton() {
		// Short-circuiting means the player is queried only once it is prepared, so an unprepared
		// or absent player is never asked isPlaying().
		Log.i(TAG, "update play/pause button is prepared and is playing: " + (mPlayerPrepared && mPlayer.isPlaying()));
		mBtnPlayPause.setImageResource(mPlayerPrepared && mPlayer.isPlaying() ? R.drawable.ic_video_player_pause : R.drawable.ic_video_player_play);
	}

	/**
	 * Original mode fits the whole video inside the screen; Full fills the screen and lets one
	 * side overflow. For a 1920x1080 screen and a 640x480 video (ratio 1.33 < 1.78), Original
	 * gives 1440x1080 and Full gives 1920x1440.
	 */
	private void updateScale() {
		Log.i(TAG, "update scale sdk int: " + Build.VERSION.SDK_INT);
		if (mPlayerPrepared && mHolder != null) {

			float vw = mPlayer.getVideoWidth();
			float vh = mPlayer.getVideoHeight();
			float sw = mMetrics.widthPixels;
			float sh = mMetrics.heightPixels;
			float vr = vw / vh;
			float sr = sw / sh;
			float dw = 0;
			float dh = 0;

			if (vr > sr) {
				// video is wider than the screen
				if (mScaleMode == Scale.Original) {
					dw = sw;
					dh = dw / vw * vh;
				} else {
					dh = sh;
					dw = dh / vh * vw;
				}
			} else {
				// video is narrower than the screen
				if (mScaleMode == Scale.Original) {
					dh = sh;
					dw = dh / vh * vw;
				} else {
					dw = sw;
					dh = dw / vw * vh;
				}
			}

			// A zero video width or height (for example, a stream with no video track) would make
			// the ratios meaningless, so the surface is sized to the screen instead.
			if (Math.abs(vw) < 0.001 || Math.abs(vh) < 0.001) {
				mHolder.setFixedSize((int) sw, (int) sh);
			} else {
				mHolder.setFixedSize((int) dw, (int) dh);
			}

			Log.i(TAG, String.format("scale info: vw: %s vh: %s sw: %s vh: %s vr: %.2f sr: %.2f dw: %s, dh: %s, dr: %.2f", (int) vw, (int) vh, (int) sw, (int) sh, vr, sr, (int) dw, (int) dh, dw / dh));
		}

	}

	private void updateMediaPlayer() {
		Log.i(TAG, "update MediaPlayer");
		if (mPlayerPrepared) {
			updateMediaPlayerVolume();
		}
	}

	private void updateMediaPlayerVolume() {
		// Slider progress becomes a 0 to 1 gain for both channels; 60 of 100 gives 0.6.
		float volume = (float) mVolume.getProgress() / mVolume.getMax();
		Log.i(TAG, String.format("update MediaPlayer volume %.2f", volume));
		if (mPlayer != null) {
			mPlayer.setVolume(volume, volume);
		}
	}

	private void updateTitle() {
		Log.i(TAG, "update title");
		// The episode name is appended only when the task has more than one masid and an index has
		// been chosen; otherwise the title ends with a space and nothing else.
		mTitle.setText(String.format("%s %s", mPlayTask.getName(), mPlayTask.getMasid().size() > 1 && mCurrentVideoIndex >= 0 ? getEpisodeName(mCurrentVideoIndex) : ""));
	}

	/**
	 * Returns early until a MasVideoInfo exists. Only resolution buttons that have a URL are
	 * shown, and the main button shows the icon of the resolution getBestAvailableResolution
	 * actually picks, which may differ from the one selected.
	 */
	private void updateResolutionView() {
		if (mCurrentVideoInfo == null) {
			return;
		}

		int hIcon = R.drawable.ic_video_player_resolution_h;
		int mIcon = R.drawable.ic_video_player_resolution_m;
		int lIcon = R.drawable.ic_video_player_resolution_l;

		hIcon = getResolutionIcon(mCurrentVideoInfo.getLabelH(), hIcon);
		mIcon = getResolutionIcon(mCurrentVideoInfo.getLabelM(), mIcon);
		lIcon = getResolutionIcon(mCurrentVideoInfo.getLabelL(), lIcon);

		if (mCurrentVideoInfo != null) {
			mBtnResolutionH.setVisibility(mCurrentVideoInfo.getaUrlH() != null ? View.VISIBLE : View.GONE);
			mBtnResolutionM.setVisibility(mCurrentVideoInfo.getaUrlM() != null ? View.VISIBLE : View.GONE);
			mBtnResolutionL.setVisibility(mCurrentVideoInfo.getaUrlL() != null ? View.VISIBLE : View.GONE);

			mBtnResolutionH.setImageResource(hIcon);
			mBtnResolutionM.setImageResource(mIcon);
			mBtnResolutionL.setImageResource(lIcon);

		} else if (mPlayTask.isUrlMode()) {
			mBtnResolution.setEnabled(false);
			mBtnResolution.setImageResource(R.drawable.ic_video_player_resolution_m);

		} else {
			mBtnResolutionH.setVisibility(View.VISIBLE);
			mBtnResolutionM.setVisibility(View.VISIBLE);
			mBtnResolutionL.setVisibility(View.VISIBLE);
		}

		Resolution resolution = getBestAvailableResolution();
		if (resolution != null) {

			switch (resolution) {
			case High:
				mBtnResolution.setImageResource(hIcon);
				break;
			case Midum:
				mBtnResolution.setImageResource(mIcon);
				break;
			case Low:
				mBtnResolution.setImageResource(lIcon);
				break;
			}
		}
	}

	/**
	 * Checks the label against six quality keywords in order, and the first match sets the icon; a
	 * null, empty or unmatched label keeps the default.
	 */
	private int getResolutionIcon(String label, int defaultIcon) {

		if (label != null && label.length() > 0) {
			if (label.contains("标清")) {
				defaultIcon = R.drawable.icon_video_player_resolution_bq;
			} else if (label.contains("超清")) {
				defaultIcon = R.drawable.icon_video_player_resolution_cq;
			} else if (label.contains("高清")) {
				defaultIcon = R.drawable.icon_video_player_resolution_gq;
			} else if (label.contains("极速")) {
				defaultIcon = R.drawable.icon_video_player_resolution_js;
			} else if (label.contains("流畅")) {
				defaultIcon = R.drawable.icon_video_player_resolution_lc;
			} else if (label.contains("原画")) {
				defaultIcon = R.drawable.icon_video_player_resolution_yh;
			}
		}

		return defaultIcon;
	}

	private void updateLeftMenuView() {
		// The download button shows only for non-live, non-virtual videos whose chosen URL starts
		// with http. Once a video is downloaded, getVideoUrl returns a local path, so the button
		// disappears.
		boolean showDownloadButton = !isLiveVideo() && isOnlineVideo(getVideoUrl(getBestAvailableResolution())) && !isVirtualVideo();
		mBtnDownload.setVisibility(showDownloadButton ? View.VISIBLE : View.GONE);
		mBtnScale.setImageResource(mScaleMode == Scale.Original ? R.drawable.ic_video_player_scale_original : R.drawable.ic_video_player_scale_full);
		mBtnShare.setVisibility(mPlayTask.canShear() ? View.VISIBLE : View.GONE);
	}

	/**
	 * Stores the choice and refreshes the buttons; the caller is responsible for starting playback
	 * at the new resolution.
	 */
	private void setResolution(Resolution resolution) {
		mSelectedResolution = resolution;
		updateResolutionView();
	}

	@Override
	protected void onPause() {
		Log.i(TAG, "on activity pause");
		// Captured before pause(), because pausing changes isPlaying().
		mPlayerPlayingSaveState = mPlayer != null && mPlayer.isPlaying();
		pause();
		// Polling stops while the activity is in the background; onResume starts a new task.
		stopUpdateProgressTask();
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Stops MusicService2 playback so music and video don't play at the same time.
		MusicService2.stopPlay(this);
		Log.i(TAG, "on activity resume");
		mSurface.post(new Runnable() {

			@Override
			public void run() {
				startUpdateProgressTask();
			}
		});
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		Log.i(TAG, "on activity destroy");
		// Saving happens before the player is destroyed, because savePlayingInfo reads the
		// position from the still-prepared player.
		mDestroyed = true;
		saveValue();
		savePlayingInfo();
		destroyMediaPlayer();
		super.onDestroy();
	}

	public void onBtnBackClick(View view) {
		finish();
	}

	public void onBtnDramaClick(View view) {
		mResolutionPopupController.hide();
		mLeftMenuPopupController.hide();
		mEpisodeListPopupController.showHide();
		mVolumePopupController.hide();
	}

	public void onBtnMenuClick(View view) {
		mLeftMenuPopupController.showHide();
		mEpisodeListPopupController.hide();
		mResolutionPopupController.hide();
		mVolumePopupController.hide();
	}

	/**
	 * The resolution menu opens only once MasVideoInfo has loaded, which never happens in URL
	 * mode.
	 */
	public void onBtnResolutionClick(View view) {
		if (mCurrentVideoInfo != null) {
			mResolutionPopupController.showHide();
			mLeftMenuPopupController.hide();
			mEpisodeListPopupController.hide();
			mVolumePopupController.hide();
		}
	}

	public void onBtnLastClick(View view) {
		// Ignored until the current video is prepared; the button states are refreshed either way.
		if (mPlayerPrepared && hasLast()) {
			playVideo(getCurrentVideo() - 1);
		}
		updateNextLastButton();
	}

	public void onBtnPlayPauseClick(View view) {
		if (mPlayerPrepared) {
			if (mPlayer.isPlaying()) {
				pause();
			} else {
				start();
			}
		}
	}

	public void onBtnNextClick(View view) {
		if (mPlayerPrepared && hasNext()) {
			playVideo(getCurrentVideo() + 1);
		}
		updateNextLastButton();
	}

	private boolean hasNext() {
		// With 3 videos and index 2, 3 < 3 is false, so there is no next; hasLast is false at
		// index 0.
		return getCurrentVideo() + 1 < mPlayTask.getVideoCount();
	}

	private boolean hasLast() {
		return getCurrentVideo() - 1 >= 0;
	}

	public void onBtnVolumeClick(View view) {
		mResolutionPopupController.hide();
		mLeftMenuPopupController.hide();
		mEpisodeListPopupController.hide();
		mVolumePopupController.showHide();
	}

	/**
	 * Does nothing if the chosen URL is already a local path or the video is live. Otherwise it
	 * hands the title, the index as a second title, the URL and category 1 to DownloadService in a
	 * bundle.
	 */
	public void onBtnDownloadClick(View view) {
		String url = getVideoUrl(getBestAvailableResolution());
		if (!isLiveVideo() && isOnlineVideo(url)) {
			Intent intent = new Intent(getApplicationContext(), DownloadService.class);
			Bundle bundle = new Bundle();
			bundle.putString("title", mPlayTask.getName());
			bundle.putString("secondTitle", String.valueOf(mCurrentVideoIndex));
			bundle.putString("downloadUrl", getVideoUrl(getBestAvailableResolution()));
			bundle.putInt("category", 1);
			intent.putExtra("download_bundle", bundle);
			startService(intent);
			mLeftMenuPopupController.hide();
			BoToast.makeToast(getApplicationContext(), R.string.download_toast, Toast.LENGTH_SHORT).show();
		}
	}

	public void onBtnScaleClick(View view) {
		// Cycles through the Scale values by ordinal: Full to Original and back to Full.
		mScaleMode = Scale.values()[(mScaleMode.ordinal() + 1) % Scale.values().length];
		updateScale();
		updateLeftMenuView();
		mLeftMenuPopupController.hide();
	}

	public void onBtnShareClick(View view) {
		if (mPlayTask.canShear()) {
			GoShare share = new GoShare(this, mPlayTask.getShareTitle(), mPlayTask.getShareContent(), mPlayTask.getShareUrl(), mPlayTask.getSharePicUrl());
			share.shareStart();
		}
	}

	public void onBtnResolutionHClick(View view) {
		// Stores High, then replays through getBestAvailableResolution, which falls back to
		// another URL if High has none; the M and L handlers below work the same way.
		if (mCurrentVideoInfo != null) {
			setResolution(Resolution.High);
			playVideo(getVideoUrl(getBestAvailableResolution()));
			mResolutionPopupController.hide();
		}
	}

	public void onBtnResolutionMClick(View view) {
		if (mCurrentVideoInfo != null) {
			setResolution(Resolution.Midum);
			playVideo(getVideoUrl(getBestAvailableResolution()));
			mResolutionPopupController.hide();
		}
	}

	public void onBtnResolutionLClick(View view) {
		if (mCurrentVideoInfo != null) {
			setResolution(Resolution.Low);
			playVideo(getVideoUrl(getBestAvailableResolution()));
			mResolutionPopupController.hide();
		}
	}

	private void startUpdateProgressTask() {
		boolean showProgress = !isLiveVideo();
		// Any running poller is cancelled first, so at most one task updates the bar.
		stopUpdateProgressTask();

		Log.i(TAG, "start update progress task showProgress: " + showProgress);
		if (showProgress) {
			Log.i(TAG, "create update progress task");
			mUpdateProgressTask = new UpdateProgressTask();
			Log.i(TAG, "start update progress task");
			mUpdateProgressTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	private void stopUpdateProgressTask() {
		if (mUpdateProgressTask != null) {
			mUpdateProgressTask.cancel(true);
			mUpdateProgressTask = null;
		}
	}

	/**
	 * Records the index and refreshes the title before loading. In URL mode the URL is played
	 * directly; otherwise the loading cover is shown and PrePlayTask fetches the MasVideoInfo,
	 * with playback continuing in onSuccess.
	 */
	private void playVideo(int index) {
		Log.i(TAG, "play video: " + index);
		mCurrentVideoIndex = index;
		updateTitle();
		updateLeftMenuView();
		if (mPlayTask.isUrlMode()) {
			playVideo(mPlayTask.getUrl().get(index));
		} else {
			mCoverPopupController.showProgress();
			int masId = mPlayTask.getMasid().get(index);
			int docId = mPlayTask.getDocid();
			String masUrl = ApplicationConfig.getInstance().getConfigValue("masurl");
			String masappkey = ApplicationConfig.getInstance().getConfigValue("masappkey");
			boolean isLive = isLiveVideo();
			String reqParams = getReqParams(masId, docId, isLive);

			String url = String.format("%1$s/openapi/pages.do?method=prePlay&appKey=%2$s&json=%3$s", masUrl, masappkey, reqParams);
			Log.i(TAG, "request mas url: " + url);

			PrePlayTask task = new PrePlayTask(this, String.valueOf(masId), String.valueOf(docId), isLive) {

				@Override
				public void onSuccess(MasVideoInfo result) {
					super.onSuccess(result);
					// The request may finish after the activity has been destroyed; in that case
					// the result is dropped.
					if (mDestroyed) {
						return;
					}
					mCurrentVideoInfo = result;
					Log.i(TAG, String.format("is virtual video: %s start time: %s end time: %s", mCurrentVideoInfo.isVirtualVideo(), mCurrentVideoInfo.getStartTime(), mCurrentVideoInfo.getEndTime()));
					// The URL comes from the best available resolution, with a downloaded local
					// file replacing the remote URL when one exists.
					String url = getVideoUrl(getBestAvailableResolution());
					if (url != null) {
						playVideo(url);
					} else {
						BoToast.makeToast(VideoPlayerActivity.this, R.string.video_player_get_url_error, Toast.LENGTH_LONG).show();
					}
					updateResolutionView();
				}

				@Override
				public void onError(Throwable t) {
					super.onError(t);
					// An IOException is shown as a network problem; any other failure is shown as
					// a data-parse error.
					if (t instanceof IOException) {
						mCoverPopupController.showNotify(getString(R.string.internet_unavailable));
					} else {
						mCoverPopupController.showNotify(getString(R.string.data_parse_wrong));
					}
				}
			};

			task.execute();
		}
	}

	/**
	 * Builds JSON with the ids, the live flag, the player name and the screen as width*height (for
	 * example "1080*1920"), then URL-encodes it as UTF-8. Returns null if any step throws.
	 */
	private String getReqParams(int masId, int docId, boolean isLive) {

		String reqParams = null;
		try {
			JSONObject params = new TRSJSONObject();
			params.put("masId", masId);
			params.put("isLive", isLive);
			params.put("docId", docId);
			params.put("player", "ANDROID");
			params.put("screen", String.format("%s*%s", mMetrics.widthPixels, mMetrics.heightPixels));
			reqParams = URLEncoder.encode(params.toString(), "utf-8");

		} catch (Exception e) {
			e.printStackTrace();
		}

		return reqParams;
	}

	private int getCurrentVideo() {
		return mCurrentVideoIndex;
	}

	/**
	 * Records the URL for getVideoHash, builds a fresh player, sets the source and prepares
	 * asynchronously; the cover shows progress until onPrepared hides it. An IOException from
	 * setDataSource shows the error cover instead.
	 */
	private void playVideo(String url) {
		Log.i(TAG, "play video: " + url);

		try {
			mCurrentVideoURL = url;
			createNewMediaPlayer();
			Log.i(TAG, "set data source");
			mPlayer.setDataSource(this, Uri.parse(url));
			Log.i(TAG, "prepare");
			mPlayer.prepareAsync();
			mCoverPopupController.showProgress();
		} catch (IOException e) {
			Log.i(TAG, "play video failed: " + e);
			e.printStackTrace();
			mCoverPopupController.showNotify(getString(R.string.video_player_play_error));
		}
	}

	/**
	 * Entry point for other activities: it packs the task into the intent extra that onCreate
	 * requires.
	 */
	public static void play(Activity activity, VideoPlayerTask task) {
		Intent intent = new Intent(activity, VideoPlayerActivity.class);
		intent.putExtra(EXTRA_PLAY_TASK, task);
		activity.startActivity(intent);
	}

	private void start() {
		Log.i(TAG, "start: " + mPlayerPrepared);
		if (mPlayerPrepared) {

			// For a virtual clip the position is relative to the clip start, so a negative value
			// means the player sits before the clip; it jumps to the start before playing.
			if (isVirtualVideo() && getVideoPosition() < 0) {
				mPlayer.seekTo(mCurrentVideoInfo.getStartTime());
			}

			mPlayer.start();
			updatePlayPauseButton();
		}
	}

	private void pause() {
		Log.i(TAG, "pause: " + mPlayerPrepared);
		if (mPlayerPrepared && mPlayer.isPlaying()) {
			mPlayer.pause();
			updatePlayPauseButton();
		}
	}

	private String getEpisodeName(int index) {
		// The number is 1-based, so index 0 is shown as episode or clip 1; task type 1 uses the
		// episode string and every other type uses the clip string.
		return getString(mPlayTask.getType() == 1 ? R.string.video_player_episode : R.string.video_player_clip, index + 1);
	}

	/**
	 * Returns null without a resolution or info. When a URL exists, DownloadManager is opened for
	 * a single lookup and closed, and a non-empty local path replaces the remote URL.
	 */
	private String getVideoUrl(Resolution resolution) {
		String url = null;

		if (resolution != null && mCurrentVideoInfo != null) {

			switch (resolution) {
			case High:
				url = mCurrentVideoInfo.getaUrlH();
				break;
			case Midum:
				url = mCurrentVideoInfo.getaUrlM();
				break;
			case Low:
				url = mCurrentVideoInfo.getaUrlL();
				break;
			}

			if (url != null) {
				DownloadManager dm = new DownloadManager(this);
				String localFilePath = dm.getDownloadLocalPath(url);
				dm.close();
				if (localFilePath != null && localFilePath.length() > 0) {
					url = localFilePath;
				}
			}
		}
		return url;
	}

	/**
	 * Returns the raw URL of the selected resolution, with no local-file substitution;
	 * getBestAvailableResolution uses it only to test whether that resolution exists.
	 */
	private String getSelectedResolutionVideoUrl() {
		String url = null;
		if (mSelectedResolution != null && mCurrentVideoInfo != null) {

			switch (mSelectedResolution) {
			case High:
				url = mCurrentVideoInfo.getaUrlH();
				break;
			case Midum:
				url = mCurrentVideoInfo.getaUrlM();
				break;
			case Low:
				url = mCurrentVideoInfo.getaUrlL();
				break;
			}
		}

		return url;
	}

	private void saveValue() {
		Log.i(TAG, "save value");
		// All settings share one preferences file named by TAG, the same file that holds the
		// per-video keys.
		SharedPreferences.Editor editor = this.getSharedPreferences(TAG, MODE_PRIVATE).edit();
		if (mVolume != null && mSelectedResolution != null) {
			float volume = (float) mVolume.getProgress() / mVolume.getMax();
			editor.putFloat(KEY_VOLUME, volume);
		}

		if (mSelectedResolution != null) {
			int resolutionIndex = mSelectedResolution.ordinal();
			editor.putInt(KEY_RESOLUTION, resolutionIndex);
		}

		if (mScaleMode != null) {
			int scale = mScaleMode.ordinal();
			editor.putInt(KEY_SCALE, scale);
		}
		editor.commit();
	}

	private void savePlayingInfo() {
		String videoHash = getVideoHash();
		// Writes only when prepared, since an unprepared player has no meaningful position, and
		// only when a key can be built.
		if (mPlayerPrepared && videoHash != null) {
			SharedPreferences.Editor editor = this.getSharedPreferences(TAG, MODE_PRIVATE).edit();
			int progress = getVideoPosition();
			boolean isPlaying = mPlayerPlayingSaveState;
			Log.i(TAG, String.format("save playing info progress: %s is playing: %s", progress, isPlaying));
			editor.putInt(String.format(KEY_PROGRESS_TEMPLATE, videoHash), progress);
			editor.putBoolean(String.format(KEY_IS_PLAYING_TEMPLATE, videoHash), isPlaying);
			editor.commit();
		}
	}

	/**
	 * Prefers the masid at the current index (index 1 of [10, 20] gives "20"). Otherwise it falls
	 * back to the hash code of the current URL, and returns null when neither exists.
	 */
	private String getVideoHash() {

		return mCurrentVideoIndex >= 0 && mPlayTask.getMasid() != null && mPlayTask.getMasid().size() > 0 ? String.valueOf(mPlayTask.getMasid().get(mCurrentVideoIndex)) : mCurrentVideoURL != null ? String.valueOf(mCurrentVideoURL.hashCode()) : null;
	}

	private void loadValue() {
		SharedPreferences pref = this.getSharedPreferences(TAG, MODE_PRIVATE);
		// On first launch the defaults are volume 0.6, resolution Midum and scale Original. Saved
		// values are enum ordinals, so reordering Resolution or Scale changes what stored values
		// mean.
		float volume = pref.getFloat(KEY_VOLUME, 0.6f);
		int resolutionIndex = pref.getInt(KEY_RESOLUTION, Resolution.Midum.ordinal());
		int scaleIndex = pref.getInt(KEY_SCALE, Scale.Original.ordinal());

		// 100 * 0.6 gives 60. This fires the slider listener, but no player exists yet, so only
		// the slider changes.
		mVolume.setProgress((int) (mVolume.getMax() * volume));
		mSelectedResolution = Resolution.values()[resolutionIndex];
		mScaleMode = Scale.values()[scaleIndex];
	}

	private int loadVideoProgress() {
		SharedPreferences pref = this.getSharedPreferences(TAG, MODE_PRIVATE);
		// Defaults to 0, which means no seek is done in onPrepared.
		return pref.getInt(String.format(KEY_PROGRESS_TEMPLATE, getVideoHash()), 0);
	}

	private boolean loadVideoIsPlaying() {
		SharedPreferences pref = this.getSharedPreferences(TAG, MODE_PRIVATE);
		// Defaults to true, so a video with no saved state starts playing as soon as it is
		// prepared.
		return pref.getBoolean(String.format(KEY_IS_PLAYING_TEMPLATE, getVideoHash()), true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;

		// Volume keys move the in-app slider by a tenth of its range (10 of 100), clamped to 0 to
		// 100, and report the key as handled, so they don't reach the default handling.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			mVolumePopupController.show();
			int progress = mVolume.getProgress();
			progress += mVolume.getMax() / 10;
			if (progress > mVolume.getMax()) {
				progress = mVolume.getMax();
			}

			mVolume.setProgress(progress);
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			mVolumePopupController.show();
			int progress = mVolume.getProgress();
			progress -= mVolume.getMax() / 10;
			if (progress < 0) {
				progress = 0;
			}

			mVolume.setProgress(progress);
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/**
	 * Ticks every 200 ms on the thread-pool executor, and the UI thread reads position and
	 * duration from the player. The loop ends when the activity is finishing or the task is cancelled.
	 * cancel(true) interrupts the sleep, and the loop then re-checks isCancelled().
	 */
	private class UpdateProgressTask extends AsyncTask<Object, Integer, Object> {

		public UpdateProgressTask() {
			Log.i(TAG, "UpdateProgressTask created");
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Log.i(TAG, "UpdateProgressTask.onPreExecute");
		}

		@Override
		protected Object doInBackground(Object... params) {
			Log.i(TAG, "UpdateProgressTask execute start, is activity finishing: " + isFinishing());
			while (!isFinishing() && !isCancelled()) {

				if (mPlayerPrepared) {
					// No values are passed; onProgressUpdate reads the player itself on the UI
					// thread.
					publishProgress();
				} else {
					// When nothing is loaded, onProgressUpdate resets the bar and the text shows
					// "- / -".
					publishProgress(0, 0);
				}

				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			Log.i(TAG, "UpdateProgressTask execute end");
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

			// The published values are ignored. Position and duration are read here, and fall back
			// to 0 when unprepared.
			int curPos = mPlayerPrepared ? getVideoPosition() : 0;
			int duration = mPlayerPrepared ? getVideoDuration() : 0;
			boolean videoIsLoad = duration > 0;
			if (videoIsLoad) {
				if (!mIsProgressBarPressed) {
					// For example, 30000 ms of 120000 ms gives 128 of 512.
					int progress = Math.round((float) mProgress.getMax() * curPos / duration);
					mProgress.setProgress(progress);
					updateProgressText(curPos, duration);
				}
			} else {
				mProgress.setProgress(0);
				mTimeText.setText("- / -");
			}

			// A virtual clip ends when the player passes its end time. It rewinds and then either
			// advances or pauses through onPlayComplete.
			if (isComplete()) {
				seekTo(0);
				onPlayComplete();
			}

			super.onProgressUpdate(values);
		}

		@Override
		protected void onCancelled() {
			Log.i(TAG, "UpdateProgressTask cancelled");
			super.onCancelled();
		}
	}

	/**
	 * Ordinals are persisted under KEY_RESOLUTION, and the order here sets loadValue's mapping.
	 */
	private enum Resolution {
		High, Midum, Low
	}

	private enum Scale {
		Full, Original
	}

	private boolean isOnlineVideo(String url) {
		// The check is a case-insensitive "http" prefix, so https URLs also count; a null URL is
		// not online.
		return url == null ? false : url.toLowerCase().startsWith("http");
	}

	private boolean isLiveVideo() {
		// type 3 is a live stream
		return mPlayTask.getType() == 3;
	}

	/**
	 * Uses the selected resolution if it has a URL; otherwise it tries Low, then Midum, then High.
	 * For example, with High selected but only M and L present, the result is Low. Returns null
	 * with no info or no URLs.
	 */
	private Resolution getBestAvailableResolution() {
		Resolution resolution = null;
		if (mCurrentVideoInfo != null) {
			String url = getSelectedResolutionVideoUrl();
			if (url != null) {
				resolution = mSelectedResolution;
			} else if (mCurrentVideoInfo.getaUrlL() != null) {
				resolution = Resolution.Low;
			} else if (mCurrentVideoInfo.getaUrlM() != null) {
				resolution = Resolution.Midum;
			} else if (mCurrentVideoInfo.getaUrlH() != null) {
				resolution = Resolution.High;
			}
		}

		return resolution;
	}

	@Override
	protected void onStop() {
		mActivityActive = false;
		super.onStop();
	}

	@Override
	protected void onStart() {
		mActivityActive = true;
		super.onStart();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	private boolean isVirtualVideo() {
		return mCurrentVideoInfo != null && mCurrentVideoInfo.isVirtualVideo();
	}

	private int getVideoDuration() {
		// A virtual clip reports its own duration from the info; otherwise the player's duration
		// is used, or 0 when the player is unprepared.
		return isVirtualVideo() ? mCurrentVideoInfo.getDuration() : mPlayerPrepared ? mPlayer.getDuration() : 0;
	}

	/**
	 * For a virtual clip this is relative to the clip start: a player at 65000 ms with start 60000
	 * reports 5000.
	 */
	private int getVideoPosition() {
		int position = 0;
		if (mPlayerPrepared) {
			position = mPlayer.getCurrentPosition();
			if (isVirtualVideo()) {
				position -= mCurrentVideoInfo.getStartTime();
			}
		}

		return position;
	}

	/**
	 * The inverse of getVideoPosition: for a virtual clip starting at 60000, seekTo(5000) moves
	 * the player to 65000; nothing happens when unprepared.
	 */
	private void seekTo(int position) {
		if (mPlayerPrepared) {

			if (isVirtualVideo()) {
				int videoPosition = position + mCurrentVideoInfo.getStartTime();
				Log.i(TAG, String.format("is virtual video seek to video: %s seek to clip: %s", videoPosition, position));
				position = videoPosition;
			}

			mPlayer.seekTo(position);
		}
	}

	/**
	 * Only virtual clips finish this way; normal videos end through the completion listener.
	 */
	public boolean isComplete() {
		return mPlayerPrepared && isVirtualVideo() && mPlayer.getCurrentPosition() > mCurrentVideoInfo.getEndTime();
	}

	/**
	 * Shared by the completion listener and the poller: it plays the next entry if there is one,
	 * or else rewinds and pauses.
	 */
	public void onPlayComplete() {
		if (hasNext()) {
			playVideo(mCurrentVideoIndex + 1);
		} else {
			seekTo(0);
			pause();
		}
	}
}
