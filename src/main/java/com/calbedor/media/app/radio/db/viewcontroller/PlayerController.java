/*
 * Drives the radio player bar. play(...) stores a channel, a year index and a date list, then
 * sends an AudioItem2 to MusicService2. Status broadcasts come back through mMusicStateReceiver,
 * which records duration and position and sets a four-value State; updateView then redraws the
 * seek bar, the time labels and the play/pause icon from that state. Last and next step through
 * the shared date list by mCurrentPlayingIndex, and a menu popup rebuilt on each click shares or
 * collects the current item. initView must run before any buttons respond, and the receiver must
 * be registered for status updates to reach the bar.
 */
package com.calbedor.media.app.radio.db.viewcontroller;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.calbedor.components.collection.CollectionManager;
import com.calbedor.components.share.GoShare;
import com.calbedor.media.XizangVoiceApplication;
import com.calbedor.media.app.mainactivity.Dispatcher;
import com.calbedor.media.app.radio.entity.RadioDBDatePage;
import com.calbedor.media.app.radio.entity.RadioDBItem;
import com.calbedor.music.AudioMediaPlayer2;
import com.calbedor.music.MusicPlayStatus;
import com.calbedor.music.MusicService2;
import com.calbedor.music.MusicStateReceiver;
import com.calbedor.music.types.AudioItem2;
import com.calbedor.util.AppConstants;
import com.calbedor.xizang.voice.R;
import com.calbedor.xizang.voice.notifydialog.MobileNetworkNotifyDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PlayerController extends AbsViewController {
    /**
     * Init means nothing is loaded or playback completed, and the labels show "-". Pending is set
     * after a play or seek request until the next status arrives. Play and Pause follow the status
     * the service reports.
     */
    private enum State {
        Init,
        Pending,
        Play,
        Pause
    }

    /**
     * Called after each play request with the channel name, the year of the chosen date item and
     * its index in the list.
     */
    public interface OnRadioPlayListener {
        public void onPlay(String channelName, String year, int index);
    }

    /**
     * The seek bar runs from 0 to 100, a percentage of mDuration.
     */
    private static final int MAX_PROGRESS = 100;

    private Activity mActivity;

    private ImageButton mBtnMenu;
    private ImageButton mBtnVolume;
    private ImageButton mBtnLast;
    private ImageButton mBtnNext;
    private SeekBar mProgress;
    private TextView mCurrentView;
    private TextView mDurationView;
    private ImageButton mBtnPlayPause;
    private MenuPopupWindow mMenuPopup;
    private VolumePopupWindow mVolumePopup;

    private int mScreenHeight;
    private DisplayMetrics mMetrics = new DisplayMetrics();

    private String mTitle;
    private RadioDBItem mChannelItem;
    private int mYearIndex;
    /**
     * -1 means no item chosen yet; the menu, share, next and getSelectedItem paths all require it
     * to be at least 0.
     */
    private int mCurrentPlayingIndex = -1;

    /**
     * Both mDuration and mCurrent are in milliseconds, as getDurationText divides by 1000.
     */
    private int mDuration;
    private int mCurrent;
    private State mState = State.Init;

    private OnRadioPlayListener mOnRadioPlayListener;
    /**
     * The list is filled by copying in setCurrentDateList, so later changes to the caller's list
     * do not reach it.
     */
    private final ArrayList<RadioDBDatePage.DateItem> mDateItemList = new ArrayList<RadioDBDatePage.DateItem>();

    /**
     * Broadcasts are handled only for items carrying this tag with type RadioDemand, so other
     * audio in the app leaves this bar untouched.
     */
    public static final String AUDIO_TAG = "radio_demand";

    private boolean mPlaying = false;
    private MusicStateReceiver mMusicStateReceiver = new MusicStateReceiver() {
        @Override
        public void onReceive(MusicPlayStatus status) {
            // not related with radio, bypass
            if (status.item == null || !AUDIO_TAG.equals(status.item.getTag()) || status.item.getType() != AudioItem2.Type.RadioDemand) {
                return;
            }
            // Completion resets duration and position to zero and returns to Init, which disables
            // the bar and shows "-". Any other status copies position and duration; Paused maps to
            // Pause and every other status to Play.
            boolean isOver = status.status == AudioMediaPlayer2.Status.Complete;
            boolean isPause = status.status == AudioMediaPlayer2.Status.Paused;

            Log.i("AbsViewController", String.format("is over: %s is pause: %s duration: %s current: %s", isOver, isPause, mDuration, mCurrent));

            if (isOver) {
                mDuration = 0;
                mCurrent = 0;
                mState = State.Init;
                updateView();
            } else {
                mDuration = status.duration;
                mCurrent = status.currentPosition;

                Log.i("AbsViewController", "receive state update isPause: " + isPause);

                mState = isPause ? State.Pause : State.Play;

                updateView();
            }
        }
    };

    public PlayerController(Activity activity, View view) {
        super(view);
        mActivity = activity;

        // Display metrics are captured once here; initValue later uses their density to size the
        // bar.
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
    }

    @Override
    public void initView(float scaleX, float scaleY) {
        this.mScaleX = scaleX;
        this.mScaleY = scaleY;

        initValue();

        ViewGroup.LayoutParams params = this.createLayoutParams(x, (int) (mScreenHeight - h), ViewGroup.LayoutParams.MATCH_PARENT, h);
        getContentView().setLayoutParams(params);

        mBtnMenu = (ImageButton) getContentView().findViewById(R.id.btn_menu);
        mBtnPlayPause = (ImageButton) getContentView().findViewById(R.id.btn_play_pause);
        mBtnVolume = (ImageButton) getContentView().findViewById(R.id.btn_volume);
        mBtnLast = (ImageButton) getContentView().findViewById(R.id.btn_last);
        mBtnNext = (ImageButton) getContentView().findViewById(R.id.btn_next);
        mProgress = (SeekBar) getContentView().findViewById(R.id.progress);
        mCurrentView = (TextView) getContentView().findViewById(R.id.text_progress);
        mDurationView = (TextView) getContentView().findViewById(R.id.text_duration);

        // The volume popup is made once here, while the menu popup is rebuilt on every menu click.
        createVolumePopup();

        mBtnMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Menu clicks are ignored until a list and a chosen item exist. Rebuilding the
                // popup before showing it makes the favourite icon reflect the item now playing.
                if (mDateItemList == null || mDateItemList.size() == 0 || mCurrentPlayingIndex < 0) {
                    return;
                }
                createMenuPopup();
                onBtnMenuClick(v);
            }
        });
        mBtnPlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBtnPlayPauseClick(v);
            }
        });
        mBtnVolume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBtnVolumeClick(v);
            }
        });
        mBtnLast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBtnLastClick(v);
            }
        });
        mBtnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBtnNextClick(v);
            }
        });

        mProgress.setMax(MAX_PROGRESS);
        mProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The 0 to 100 position is converted to milliseconds: progress 25 of a 240000 ms
                // track seeks to 60000. The state becomes Pending, so the bar stays disabled until
                // the service reports again.
                mState = State.Pending;
                int progress = Math.round((float) seekBar.getProgress() * mDuration / MAX_PROGRESS);

                MusicService2.seekToPosition(mActivity, progress);
                updateView();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // While dragging, the left label follows the thumb: progress 50 of 180000 ms shows
                // "01 : 30". This also fires when updateProgress sets the progress.
                int current = mDuration * progress / MAX_PROGRESS;
                mCurrentView.setText(getDurationText(current));
            }

        });

        updateView();

        // default stop button
        mBtnPlayPause.setImageResource(R.drawable.ic_radio_player_play);
    }

    @Override
    protected void initValue() {
        super.initValue();
        // h becomes 104 dp in pixels, replacing whatever the inherited initValue assigned; at
        // density 1.5 that is 156.
        this.h = Math.round(mMetrics.density * 104);
    }

    @Override
    protected float getOriginalX() {
        return 0;
    }

    @Override
    protected float getOriginalY() {
        return 779;
    }

    @Override
    protected float getOriginalW() {
        return 0;
    }

    @Override
    protected float getOriginalH() {
        return 160;
    }

    public int getH() {
        return h;
    }

    public void setScreenHeight(int h) {
        this.mScreenHeight = h;
    }

    /**
     * The list is cleared and then copied into. Passing null makes ArrayList.addAll throw, and the
     * old contents are already gone by then.
     */
    public void setCurrentDateList(List<RadioDBDatePage.DateItem> itemList) {
        mDateItemList.clear();
        mDateItemList.addAll(itemList);
    }

    public boolean hasDateList() {
        return mDateItemList.size() > 0;
    }

    /**
     * mChannelItem must be stored before play(index), which reads its name for the audio item and
     * the listener.
     */
    public void play(String title, RadioDBItem item, int yearIndex, List<RadioDBDatePage.DateItem> itemList, int index) {
        mChannelItem = item;
        mYearIndex = yearIndex;
        setCurrentDateList(itemList);
        play(index);
    }

    /**
     * The index must lie within the list, or get throws. The channel name becomes the song name
     * and the date item's title the singer name. State turns Pending until the service's first
     * status arrives.
     */
    private void play(int index) {
        if (mDateItemList != null && mDateItemList.size() > 0) {
            mCurrentPlayingIndex = index;
            RadioDBDatePage.DateItem item = mDateItemList.get(index);
            Log.i("AbsViewController", String.format("play radio type: %s, url: %s", "playRadio", item.getaURL()));

            AudioItem2 audioItem = new AudioItem2();
            audioItem.setType(AudioItem2.Type.RadioDemand);
            audioItem.setSongPath(item.getaURL());
            audioItem.setSongName(mChannelItem.getName());
            audioItem.setSingerName(item.getTitle());
            audioItem.setTag(AUDIO_TAG);
            MusicService2.playMusic(mActivity, audioItem);

            mState = State.Pending;
            updateView();
            if (mOnRadioPlayListener != null) {
                mOnRadioPlayListener.onPlay(mChannelItem.getName(), mDateItemList.get(index).getYear(),  mCurrentPlayingIndex);
            }
        }
    }

    /**
     * The popup shows below the button when hidden and is dismissed when showing.
     */
    public void onBtnMenuClick(View view) {
        Log.i("AbsViewController", "show menu");
        if (mMenuPopup.isShowing()) {
            mMenuPopup.dismiss();
        } else {
            mMenuPopup.showAsDropDown(view);
        }
    }

    /**
     * Play sends a pause request, and the state stays Play until the service reports Paused. Pause
     * resumes, first through the mobile network dialog when needShow says so; its cancel listener
     * does nothing. Init or Pending only shows a toast.
     */
    public void onBtnPlayPauseClick(View view) {
        Log.i("AbsViewController", "play pause clicked, current state: " + mState);

        if (mState == State.Play) {
            Log.i("AbsViewController", "show pause");
            MusicService2.pauseMusicPlay(mActivity);
            updateView();
        } else if (mState == State.Pause) {
            MobileNetworkNotifyDialog mobileNetworkNotifyDialog = new MobileNetworkNotifyDialog(mActivity, mActivity.getString(R.string.net_alert_radio_recommed), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    localPlayRadio();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            if (mobileNetworkNotifyDialog.needShow()) {
                mobileNetworkNotifyDialog.show();
            } else {
                localPlayRadio();
            }
        } else {
            Toast.makeText(mActivity, R.string.radio_player_unselect, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only a resume request is sent here; the state changes to Play when the next status broadcast
     * arrives.
     */
    public void localPlayRadio() {
        Log.i("AbsViewController", "show play");
        MusicService2.resumeMusicPlay(mActivity);
        updateView();
    }

    public void onBtnVolumeClick(View view) {
        Log.i("AbsViewController", "show volume");

        if (mVolumePopup.isShowing()) {
            mVolumePopup.dismiss();
        } else {
            mVolumePopup.showAsDropDown(view);
        }
    }

    /**
     * Works only when the current index is above 0, so the first item has no previous item.
     */
    public void onBtnLastClick(View view) {
        Log.i("AbsViewController", "last clicked, current: " + mCurrentPlayingIndex);

        if (mDateItemList != null && mDateItemList.size() > 0 && mCurrentPlayingIndex > 0) {
            play(mCurrentPlayingIndex - 1);
        }
    }

    public void onBtnNextClick(View view) {
        Log.i("AbsViewController", "next clicked, current: " + mCurrentPlayingIndex);

        // With 5 items, indices 0 to 3 advance, and index 4 does nothing.
        if (mDateItemList != null && mDateItemList.size() > 0 && mCurrentPlayingIndex >= 0 && mCurrentPlayingIndex < mDateItemList.size() - 1) {
            play(mCurrentPlayingIndex + 1);
        }
    }

    /**
     * Must be paired with unregisterBroadcastReceiver using the same activity.
     */
    public void registerBroadcastReceiver() {
        Log.i("AbsViewController", "register broadcast receiver");
        mMusicStateReceiver.register(mActivity);

    }

    public void unregisterBroadcastReceiver() {
        Log.i("AbsViewController", "unregister broadcast receiver");
        mMusicStateReceiver.unregister(mActivity);

    }

    private void updateView() {
        updateProgress();
        updateDuration();
        updatePlayPauseButton();
    }

    /**
     * Dragging is allowed only in Play. While the user presses the bar, programmatic updates are
     * skipped so the thumb is not pulled away mid-drag.
     */
    private void updateProgress() {
        if (mProgress != null) {
            mProgress.setEnabled(mState == State.Play);

            if (!mProgress.isPressed()) {
                if (mState == State.Play || mState == State.Pause) {
                    mProgress.setProgress(getCurrentProgress());
                }
            }
        }
    }

    /**
     * The right label shows time remaining, mDuration minus mCurrent. In Pending, both labels keep
     * their last text.
     */
    public void updateDuration() {
        if (mCurrentView != null && mDurationView != null) {
            if (mState == State.Init) {
                mCurrentView.setText("-");
                mDurationView.setText("-");
            } else {
                if (!mProgress.isPressed()) {
                    if (mState == State.Play || mState == State.Pause) {
                        mCurrentView.setText(getDurationText(mCurrent));
                        mDurationView.setText(getDurationText(mDuration - mCurrent));
                    }
                }
            }
        }
    }

    public void updatePlayPauseButton() {
        if (mBtnPlayPause != null) {
            int resourceID;
            // Pending shows the pause icon at once, so a play request looks active before the
            // service confirms it.
            switch (mState) {
                case Pending:
                case Play:
                    resourceID = R.drawable.ic_radio_player_pause;
                    break;
                default:
                    resourceID = R.drawable.ic_radio_player_play;
            }
            mBtnPlayPause.setImageResource(resourceID);
        }
    }

    private int getCurrentProgress() {
        // 90000 of 360000 ms gives 25. A zero or negative duration returns 0 instead of dividing
        // by zero.
        return mDuration <= 0 ? 0 : Math.round(((float) mCurrent / mDuration) * MAX_PROGRESS);
    }

    private String getDurationText(int milli) {
        // 125000 ms gives "02 : 05". Minutes are not wrapped into hours, so 3725000 ms gives "62 :
        // 05".
        int minute = (milli / 1000) / 60;
        int second = (milli / 1000) % 60;
        return String.format("%02d : %02d", minute, second);
    }

    private void createMenuPopup() {
        // The anonymous subclass adds the real actions. The favourite handler reads the current
        // collected state and recolours the button to the state after the toggle; it then cancels
        // the collection or collects the item, and finally calls super to dismiss.
        mMenuPopup = new MenuPopupWindow(mActivity) {
            @Override
            public void onBtnMyFavouriteClick(View view) {
                RadioDBDatePage.DateItem currentItem = mDateItemList.get(mCurrentPlayingIndex);
                CollectionManager cManager = new CollectionManager(mActivity);
                boolean isCollected = cManager.isCollected(AppConstants.ModuleType.RADIO, currentItem.getaURL());

                changeCollectionColor(view, isCollected);

                if (isCollected) {
                    cManager.cancleCollection(AppConstants.ModuleType.RADIO, currentItem.getaURL());
                } else {
                    String mTempColumn;
                    // When the item has no column, the application-wide radio column is used. The
                    // collection title is column, underscore, item title.
                    if (currentItem.getColumn() == null) {
                        XizangVoiceApplication AV = (XizangVoiceApplication) mActivity.getApplicationContext();
                        mTempColumn = AV.getmRadioColumn();
                    } else {
                        mTempColumn = currentItem.getColumn();
                    }
                    HashMap<String, String> maxp = new HashMap<String, String>();
                    maxp.put("tag", AUDIO_TAG);
                    maxp.put("channel", mTempColumn);
                    maxp.put("wbContent", currentItem.getWbContent());
                    maxp.put("wbURL", currentItem.getWbURL());
                    cManager.collect(mTempColumn + "_" + currentItem.getTitle(), currentItem.getaURL(), AppConstants.ModuleType.RADIO, Dispatcher.DispatcherType.RADIO_DB, maxp);
                }
                super.onBtnMyFavouriteClick(view);
            }

            @Override
            public void onBtnShareClick(View view) {
                if (mDateItemList.size() > 0 && mCurrentPlayingIndex >= 0) {
                    RadioDBDatePage.DateItem currentItem = mDateItemList.get(mCurrentPlayingIndex);
                    GoShare goShare = new GoShare(mActivity, currentItem.getTitle(), currentItem.getWbContent(), currentItem.getWbURL(), currentItem.getPic());
                    goShare.shareStart();
                }
                super.onBtnShareClick(view);
            }

            private void changeCollectionColor(View _v, boolean isCollected) {
                ImageView collectionIV = (ImageView) _v.findViewById(R.id.img_myfavourite);
                TextView collectionTV = (TextView) _v.findViewById(R.id.img_myfavourite_text);

                if (isCollected) {
                    collectionIV.setImageResource(R.drawable.reader_detail_uncollection);
                    collectionTV.setTextColor(mActivity.getResources().getColorStateList(R.color.reader_detail_menu_normal));
                } else {
                    collectionIV.setImageResource(R.drawable.reader_detail_collection);
                    collectionTV.setTextColor(mActivity.getResources().getColorStateList(R.color.reader_detail_menu_collection));
                }
            }
        };

        // The popup is always constructed, but its favourite view is initialised only when a
        // current item exists.
        if (mDateItemList == null || mDateItemList.size() == 0 || mCurrentPlayingIndex < 0) {
            return;
        }

        mMenuPopup.initCollectionView(mDateItemList.get(mCurrentPlayingIndex), mActivity);
    }

    private void createVolumePopup() {
        mVolumePopup = new VolumePopupWindow(mActivity);
    }

    public void onDestroy() {
        // mMenuPopup stays null until the menu has been opened once, while the volume popup exists
        // from initView onward.
        if (mMenuPopup != null) {
            mMenuPopup.dismiss();
        }
        mVolumePopup.dismiss();
    }

    public void onResume() {
        // The status is re-queried on resume; any reply reaches the bar only through
        // mMusicStateReceiver while it is registered.
        MusicService2.queryPlayMusicStatus(mActivity);
    }

    public void setOnRadioPlayListener(OnRadioPlayListener listener) {
        this.mOnRadioPlayListener = listener;
    }

    public RadioDBDatePage.DateItem getSelectedItem() {
        // Returns null when no list is loaded or nothing has been played yet.
        if (mDateItemList.size() > 0 && mCurrentPlayingIndex >= 0) {
            return  mDateItemList.get(mCurrentPlayingIndex);
        } else {
            return null;
        }
    }

    public int getCurrentIndex() {
        return mCurrentPlayingIndex;
    }
}
