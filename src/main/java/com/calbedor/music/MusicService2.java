/*
 * Plays audio as a started service that takes commands two ways: startService intents (play, next,
 * previous, resume, add, delete, play mode, status query) and package-scoped broadcasts (pause,
 * stop, seek). It answers by broadcasting a MusicPlayStatus. The static helpers at the bottom
 * build those intents, so callers never touch the service instance. Each start command first runs
 * initialize once per instance: it loads the saved mode and current item, creates the player,
 * registers the receiver and starts a task that rebroadcasts status every 300 ms while playing.
 * All handlers share the current item, the play mode and the player, and play(item) rebuilds the
 * player every time.
 */
package com.calbedor.music;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.IBinder;

import com.calbedor.media.XizangVoiceApplication;
import com.calbedor.music.types.AudioItem2;
import com.calbedor.util.log.Log;

import java.util.List;
import java.util.Random;

/**
 * 播放音频的Service
 */
public class MusicService2 extends Service {
    /** 查询播放状态的action */
    public static final String ACTION_QUERY_PLAY_STATUS = "com.calbedor.music.action.query_play_status";
    /** 发送通知播放状态的action */
    public static final String ACTION_NOTIFY_PLAY_STATUS = "com.calbedor.music.action.notify_play_status";
    /** 播放当前item的action */
    public static final String ACTION_PLAY = "com.calbedor.music.action.play";
    /** 播放下一首的action */
    public static final String ACTION_PLAY_NEXT = "com.calbedor.music.action.play_next";
    /** 播放上一首的action */
    public static final String ACTION_PLAY_LAST = "com.calbedor.music.action.play_last";
    /** 暂停播放的action */
    public static final String ACTION_PAUSE = "com.calbedor.music.action.pause";
    /** 开始播放的action */
    public static final String ACTION_RESUME = "com.calbedor.music.action.resume";
    /** 停止播放的action */
    public static final String ACTION_STOP = "com.calbedor.music.action.stop";
    /** 跳转到当前播放的action */
    public static final String ACTION_SEEK = "com.calbedor.music.action.seek";
    /** 添加到播放列表的action */
    public static final String ACTION_ADD_TO_PLAYLIST = "com.calbedor.music.action.add_to_play_list";
    /** 从播放列表中删除的action */
    public static final String ACTION_DELETE_FROM_PLAY_LIST = "com.calbedor.music.action.delete_from_play_list";
    /** 设置播放模式的action */
    public static final String ACTION_SET_PLAY_MODE = "com.calbedor.music.action.set_play_mode";
    /**删除当前的音频的action*/
    public static final  String ACTION_DELETE_MUSIC="com.calbedor.music.action.music_delete";
    /**删除项的masid的参数名*/
    public static final String ACTION_DELETE_MUSIC_MASID="com.calbedor.music.action.music_delete_masid";

    /** 播放音频的Item的参数名 */
    public static final String EXTRA_MUSIC_ITEM = "music_item";
    /** 播放音频的音频Item包含的索引参数名 */
    public static final String EXTRA_MUSIC_INDEX = "music_index";
    /** 播放状态的参数名 */
    public static final String EXTRA_PLAY_STATUS = "play_status";
    /** 跳转的时间的参数名 */
    public static final String EXTRA_POSITION = "position";
    /** 播放模式的参数名 */
    public static final String EXTRA_PLAY_MODE = "play_mode";

    public static final String TAG = "MusicService2";

    /** 保存播放状态的SP名称：藏文 */
    public static final String KEY_SP_NAME_BO = "com.calbedor.music_service_bo";
    /** 保存播放状态的SP名称：中文 */
    public static final String KEY_SP_NAME_CN = "com.calbedor.music_service_cn";
    /** 保存播放模式的键 */
    public static final String KEY_PLAY_MODE = "play_mode";
    /** 保存当前播放项的键 */
    public static final String KEY_CURRENT_ITEM = "current_item";

    /** 当前播放列表中正在播放的AudioItem */
    private static AudioItem2 mCurrentItem;
    /** 是否初始化 */
    private boolean mIsInitialized = false;
    /** 音频播放器 */
    private AudioMediaPlayer2 mMediaPlayer;
    /** 播放模式 */
    private PlayMode mPlayMode = PlayMode.ListRecycle;
    /** 查询播放状态的间隔 */
    public static final int PLAY_STATUS_CHECK_DURATION = 300;
    /** 监听播放状态的任务 */
    private CheckPlayStatusTask mCheckPlayStatusTask;
    /** 用来随机播放的随机数生成器 */
    private Random mRand = new Random(System.currentTimeMillis());
    /** 准备前的状态 */
    private AudioMediaPlayer2.Status mStatusBeforePrepare;
    /** 跳转之前的状态 */
    private AudioMediaPlayer2.Status mStatusBeforeSeek;

    /**
     * Binding is not supported; clients talk to the service only through the start intents and
     * broadcasts defined here.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Initialization must come before the action, because every handler uses mMediaPlayer,
        // which only exists after createMediaPlayer.
        initialize(); // 初始化
        handleAction(intent); // 处理Action
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 处理Action
     * @param intent
     */
    private void handleAction(Intent intent) {
        // A null intent only triggers initialization, with no command handled.
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_PLAY.equals(action)) {
                // An item extra takes precedence over an index; the index defaults to -1 so a
                // missing extra is told apart from index 0.
                AudioItem2 item = (AudioItem2) intent.getSerializableExtra(EXTRA_MUSIC_ITEM);
                if (item != null) {
                    play(item);
                } else { // 如果播放的AudioItem为空，查询是否有传入的index
                    int index = intent.getIntExtra(EXTRA_MUSIC_INDEX, -1);
                    if (index >= 0) {
                        play(index);
                    } else {
                        Log.w(TAG, "invalid music item or index: " + index);
                    }
                }
            } else if (ACTION_PLAY_NEXT.equals(action)) {
                playNext();
            } else if (ACTION_PLAY_LAST.equals(action)) {
                playLast();
            } else if (ACTION_ADD_TO_PLAYLIST.equals(action)) {
                AudioItem2 item = (AudioItem2) intent.getSerializableExtra(EXTRA_MUSIC_ITEM);
                if (item != null) {
                    addToPlayList(item);
                } else {
                    Log.w(TAG, "invalid music item");
                }
            } else if (ACTION_QUERY_PLAY_STATUS.equals(action)) {
                queryPlayStatus();
            } else if (ACTION_RESUME.equals(action)) {
                resume();
            } else if (ACTION_DELETE_FROM_PLAY_LIST.equals(action)) {
                AudioItem2 item = (AudioItem2) intent.getSerializableExtra(EXTRA_MUSIC_ITEM);
                if (item != null) {
                    deleteFromPlayList(item);
                } else {
                    Log.w(TAG, "invalid music item");
                }
            } else if (ACTION_SET_PLAY_MODE.equals(action)) {
                // The mode arrives as a serialized PlayMode enum; a missing extra leaves the
                // current mode unchanged.
                PlayMode playMode = (PlayMode) intent.getSerializableExtra(EXTRA_PLAY_MODE);
                if (playMode != null) {
                    setPlayMode(playMode);
                }
            } else if (ACTION_DELETE_MUSIC.equals(action)) {
                // The list read here is expected to already lack the deleted item, because
                // deleteMusicFromPlayList removes it right after starting the service. The old
                // position then points at the item that followed it. Example: list [A,B,C] with B
                // current; B at 1 is deleted, the list becomes [A,C], and position 1 selects C.
                boolean playStatus = mMediaPlayer.getStatus().isPlaying();  // 记录播放状态，true为播放，false位停止
                List<AudioItem2> mDataPlayList = PlayListManager2.getInstance().getAll(this);
                // The position extra uses the action string as its key, matching what
                // deleteMusicFromPlayList puts in.
                int posotion = intent.getIntExtra(ACTION_DELETE_MUSIC, 0); //传入删除项的位置

                String masid = intent.getStringExtra(ACTION_DELETE_MUSIC_MASID);

                // The current item is replaced only when the deleted item's masid matches it; a
                // null masid means the item was not found in the list, so nothing here changes.
                if (mCurrentItem != null && masid != null && masid.equals(mCurrentItem.getMasid())) {
                    // Position equal to the new size means the deleted item was last, so selection
                    // wraps to the first. Example: [A,B,C] with C at 2 deleted leaves size 2, and
                    // A is chosen.
                    if (mDataPlayList.size() == 0 || posotion == mDataPlayList.size()) {//删除的是列表的最后一项
                        if (mDataPlayList.size() == 0) {//列表已删空
                            mCurrentItem = null;
                        } else if (playStatus == false) {//最后一首，且播放状态为停止
                            mCurrentItem = mDataPlayList.get(0);
                        } else { //最后一首，且播放状态为播放
                            play(mDataPlayList.get(0));
                        }
                    } else if (playStatus == false) { //播放状态为停止，设置当前播放项
                        mCurrentItem = mDataPlayList.get(posotion);
                    } else {
                        play(mDataPlayList.get(posotion));
                    }
                    // The status is broadcast only when the current item was replaced.
                    notifyPlayStatus();
                }

                // An empty list stops the player, whether or not the deleted item was current.
                if (mDataPlayList.size() == 0) {
                    stop();
                }
            }
        }
    }

    /**
     * 初始化
     */
    private void initialize() {
        // mIsInitialized belongs to the instance, so a newly created service instance initializes
        // again.
        if (!mIsInitialized) {
            Log.i(TAG, "do initialize");
            mIsInitialized = true;

            loadValue(); // 加载状态
            createMediaPlayer(); // 创建MediaPlayer
            registerBroadcastReceiver(); // 注册广播接收起

            // 启动查询状态的定时任务
            mCheckPlayStatusTask = new CheckPlayStatusTask();
            // The task loops until cancelled, so it runs on the thread pool rather than the
            // default serial executor, where it would hold up other AsyncTasks.
            mCheckPlayStatusTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            // An initial broadcast lets listeners learn the restored item and mode before any
            // playback.
            notifyPlayStatus();
        }
    }

    /**
     * 发送通知播放状态的广播
     */
    private void notifyPlayStatus() {
        MusicPlayStatus playStatus = new MusicPlayStatus();
        playStatus.status = mMediaPlayer.getStatus();
        playStatus.item = mCurrentItem;
        playStatus.playMode = mPlayMode;
        // Duration and position are read only in states where media is loaded; in other states,
        // such as Preparing, they keep MusicPlayStatus's defaults.
        if (mMediaPlayer.getStatus() == AudioMediaPlayer2.Status.Prepared
                || mMediaPlayer.getStatus() == AudioMediaPlayer2.Status.Playing
                || mMediaPlayer.getStatus() == AudioMediaPlayer2.Status.Paused
                || mMediaPlayer.getStatus() == AudioMediaPlayer2.Status.Seeking) {
            playStatus.duration = mMediaPlayer.getDuration();
            playStatus.currentPosition = mMediaPlayer.getCurrentPosition();
        }
        Intent intent = new Intent(ACTION_NOTIFY_PLAY_STATUS);
        // Limiting the broadcast to this package keeps it within the app's own receivers, such as
        // MusicStateReceiver.
        intent.setPackage(getPackageName());
        intent.putExtra(EXTRA_PLAY_STATUS, playStatus);
        sendBroadcast(intent);
    }

    /**
     * 查询状态
     */
    private void queryPlayStatus() {
        notifyPlayStatus();
    }

    /**
     * 创建媒体播放器
     */
    private void createMediaPlayer() {
        // The old player is released before it is replaced, so each play() starts from a fresh
        // player and no prior listeners remain.
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
        }
        mMediaPlayer = new AudioMediaPlayer2(this);
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Applies the state that was asked for while preparing: play() records Playing,
                // and pause() during Preparing records Paused. A null leaves the prepared player
                // idle.
                if (mStatusBeforePrepare == AudioMediaPlayer2.Status.Playing) {
                    mMediaPlayer.start();
                } else if (mStatusBeforePrepare == AudioMediaPlayer2.Status.Paused) {
                    mMediaPlayer.pause();
                }
                mStatusBeforePrepare = null;
            }
        });
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // When a track ends, playback advances according to the play mode; in
                // SingleRecycle the same item is played again through a fresh player.
                playNext();
            }
        });
        mMediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                // Restores the state captured when the seek began, or the one set by pause or
                // resume during the seek.
                if (mStatusBeforeSeek == AudioMediaPlayer2.Status.Playing) {
                    mMediaPlayer.start();
                } else if (mStatusBeforeSeek == AudioMediaPlayer2.Status.Paused) {
                    mMediaPlayer.pause();
                }
                mStatusBeforeSeek = null;
            }
        });
    }

    /**
     * 销毁时注销广播接收器并取消查询状态的任务
     */
    @Override
    public void onDestroy() {
        unregisterBroadcastReceiver();// 注销广播接收器
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
        }
        if (mCheckPlayStatusTask != null) {
            // cancel(true) interrupts the sleeping task thread. The InterruptedException is
            // caught, and the loop then sees isCancelled and ends.
            mCheckPlayStatusTask.cancel(true); // 取消任务
            mCheckPlayStatusTask = null;
        }
        super.onDestroy();
    }

    /**
     * 暂停音频播放
     */
    private void pause() {
        // During Preparing or Seeking the pause is deferred by recording the wanted state for the
        // completion listeners. In other non-playing states nothing changes, but the status is
        // still broadcast.
        if (mMediaPlayer.getStatus() == AudioMediaPlayer2.Status.Preparing) {
            mStatusBeforePrepare = AudioMediaPlayer2.Status.Paused;
        } else if (mMediaPlayer.getStatus() == AudioMediaPlayer2.Status.Seeking) {
            mStatusBeforeSeek = AudioMediaPlayer2.Status.Paused;
        } else if (mMediaPlayer.getStatus() == AudioMediaPlayer2.Status.Playing) {
            mMediaPlayer.pause();
        }
        notifyPlayStatus();
    }

    /**
     * 开始播放音频
     */
    private void resume() {
        // A paused player continues from its position. A seek or prepare in progress records
        // Playing to apply when it finishes.
        if (mMediaPlayer.getStatus() == AudioMediaPlayer2.Status.Paused) {
            mMediaPlayer.start();
        } else if (mMediaPlayer.getStatus() == AudioMediaPlayer2.Status.Seeking) {
            mStatusBeforeSeek = AudioMediaPlayer2.Status.Playing;
        } else if (mMediaPlayer.getStatus() == AudioMediaPlayer2.Status.Preparing) {
            mStatusBeforePrepare = AudioMediaPlayer2.Status.Playing;
        } else {
            // In any other non-playing state, such as stopped, the current item restarts from the
            // beginning through play(). With no current item, playNext picks one by mode; in
            // ListRecycle that is index 0.
            if (mMediaPlayer.getStatus() != AudioMediaPlayer2.Status.Playing) {
                if (mCurrentItem != null) {
                    play(mCurrentItem); // 如果当前音频存在，播放当前音频
                } else {
                    playNext(); // 否则播放下一首
                }
            }
        }
        notifyPlayStatus();
    }

    /**
     * 停止播放
     */
    private void stop() {
        Log.i(TAG, "stop");
        mMediaPlayer.stop();
        notifyPlayStatus();
        // Saving after stop keeps the current item and mode for the next time the service starts.
        saveValue(); // 保存状态
    }

    /**
     * 跳转到指定的时间点进行播放
     * @param position 跳转点
     */
    private void seek(int position) {
        Log.i(TAG, "seek: " + position);
        // Negative positions are ignored, and the receiver already drops the -1 default.
        if (position >= 0) { // 如果跳转点不小于0
            // When seeks pile up, the state from before the first seek is kept. Otherwise it would
            // become Seeking, and onSeekComplete would neither start nor pause. Example: Playing,
            // seek, seek again keeps Playing.
            if (mMediaPlayer.getStatus() != AudioMediaPlayer2.Status.Seeking) {
                mStatusBeforeSeek = mMediaPlayer.getStatus();
            }
            mMediaPlayer.seekTo(position);
        }
    }

    /**
     * 播放指定的AudioItem
     * @param item
     */
    private void play(AudioItem2 item) {
        Log.i(TAG, "play");
        // The current item is set before addToPlayList, so that method does not broadcast a second
        // time.
        mCurrentItem = item; // 保存当前播放的item
        addToPlayList(item); // 添加到播放列表中

        saveValue(); // 保存状态

        // 使用当前的音频Item开始新的播放
        createMediaPlayer();
        // The start request is recorded before the data source is set, so it is already in place
        // when onPrepared fires.
        mStatusBeforePrepare = AudioMediaPlayer2.Status.Playing;
        mMediaPlayer.setDataSource(item);
        notifyPlayStatus();
    }

    /**
     * 播放指定下标的音频
     * @param index 要播放的下标
     */
    private void play(int index) {
        Log.i(TAG, "play: " + index);
        List<AudioItem2> playList = PlayListManager2.getInstance().getAll(this);
        // Only the upper bound is checked; every caller passes an index of 0 or more. The message
        // covers any out-of-range index, not only an empty list.
        if (index >= playList.size()) {
            Log.w(TAG, "play list is empty");
        } else {
            AudioItem2 item = playList.get(index);
            play(item);
        }
    }

    /**
     * 播放下一首歌
     */
    private void playNext() {
        int index = getNextMusicIndex();
        // -1 comes back only for an empty list, in which case nothing plays.
        if (index >= 0) {
            play(index);
        }
    }

    /**
     * Picks the next index by mode. indexOf uses AudioItem2's equals and gives -1 for an item not
     * in the list.
     */
    private int getNextMusicIndex() {
        Log.i(TAG, "play next");
        List<AudioItem2> playList = getPlayList();
        if (playList.size() == 0) {
            return -1;
        } else {
            int index = 0;
            int currentIndex = playList.indexOf(mCurrentItem);
            switch (mPlayMode) {
                case ListRecycle: // 列表循环播放，直接播放列表中下一个item
                    if (mCurrentItem != null) {
                        // With no current item, index stays 0. A current item missing from the
                        // list gives -1 + 1 = 0.
                        index = currentIndex + 1;
                    }
                    break;
                case Random: // 随机播放，随机选择列表中的一个歌曲
                    // The remainder lies strictly between -size and size, so its absolute value is
                    // a valid index even for Integer.MIN_VALUE. Example: nextInt -7 with size 3
                    // gives -1, so index 1.
                    index = Math.abs(mRand.nextInt() % playList.size());
                    break;
                case SingleRecycle: // 单曲循环，重复播放当前选中的歌曲
                    index = currentIndex;
                    break;
            }

            // Wraps past-the-end and -1 to the first item. Example: size 3 with current at 2 gives
            // 3, which becomes 0; a SingleRecycle item not in the list gives -1, which becomes 0.
            if (index < 0 || playList.size() <= index) {
                index = 0;
            }
            return index;
        }
    }

    private List<AudioItem2> getPlayList() {
        List<AudioItem2> playList = PlayListManager2.getInstance().getAll(this);
        return playList;
    }

    /**
     * 播放上一首歌
     */
    private void playLast() {
        Log.i(TAG, "play last");
        List<AudioItem2> playList = PlayListManager2.getInstance().getAll(this);
        if (playList.size() != 0) { // 如果当前的播放列表不为空
            int index = 0;
            if (mCurrentItem != null) { // 如果当前有正在播放的歌曲
                // Stepping back from index 0 gives -1, which wraps to the last item. An item not
                // in the list gives -2, which also wraps to the last.
                index = playList.indexOf(mCurrentItem) - 1;
            }
            // With no current item, index stays 0, so the first item plays, not the last.
            if (index < 0 || playList.size() <= index) { // 如果下标越界，播放列表最后一首
                index = playList.size() - 1;
            }
            play(index);
        }
    }

    /**
     * 添加到播放列表中
     * @param item 要添加的item
     */
    private void addToPlayList(AudioItem2 item) {
        Log.i(TAG, "add to play list");
        // Only Music-type items enter the persisted list, but an item of any type can become
        // current.
        if (item.getType() == AudioItem2.Type.Music) {
            if (!PlayListManager2.getInstance().isExist(this, item)) { // 如果当前的播放列表中不存在此Item
                PlayListManager2.getInstance().add(this, item); // 加入当前的播放列表中
            }
        }
        // The first item added while nothing is current becomes current, so resume has something
        // to play.
        if (mCurrentItem == null) { // 当前播放音频不存在
            mCurrentItem = item; // 设为当前项
            notifyPlayStatus();
        }
    }

    /**
     * 从播放列表中删除指定的歌曲
     * @param item 要删除的item
     */
    public void deleteFromPlayList(AudioItem2 item) {
        Log.i(TAG, "remove from play list");
        // Deletes by song id only; the current item and the player are left as they are, unlike
        // the ACTION_DELETE_MUSIC path.
        PlayListManager2.getInstance().deleteBySongId(this, item.getSongID());
    }

    /**
     * 注册广播接收器
     */
    private void registerBroadcastReceiver() {
        // Pause, stop and seek come as broadcasts, which do not start the service. They only take
        // effect once the service is running and initialized.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_PAUSE);
        filter.addAction(ACTION_STOP);
        filter.addAction(ACTION_SEEK);
        registerReceiver(mReceiver, filter);
    }

    /**
     * 注销广播接收器
     */
    private void unregisterBroadcastReceiver() {
        unregisterReceiver(mReceiver);
    }

    /**
     * 保存播放模式和当前播放项到SP中
     */
    private void saveValue() {
        String keyName = null;
        // Separate preference files per language setting give each language its own saved mode and
        // current item.
        if (XizangVoiceApplication.getInstance().isUseBoLang()) {
            keyName = KEY_SP_NAME_BO;
        } else {
            keyName = KEY_SP_NAME_CN;
        }
        Log.i(TAG, String.format("is using bo lang: %s sp name: %s", XizangVoiceApplication.getInstance().isUseBoLang(), keyName));
        SharedPreferences sp = getSharedPreferences(keyName, MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // The mode is stored by ordinal, so reordering PlayMode would change what saved values
        // mean.
        editor.putInt(KEY_PLAY_MODE, mPlayMode.ordinal());
        // A null current item is not written, so the previously saved item stays in the file.
        if (mCurrentItem != null) {
            String string = AudioItem2.saveToJson(mCurrentItem);
            editor.putString(KEY_CURRENT_ITEM, string);
            Log.i(TAG, "save result: " + string);
        }
        editor.commit();
    }

    /**
     * 加载数据
     */
    private void loadValue() {
        String keyName = null;
        if (XizangVoiceApplication.getInstance().isUseBoLang()) {
            keyName = KEY_SP_NAME_BO;
        } else {
            keyName = KEY_SP_NAME_CN;
        }
        Log.i(TAG, String.format("is using bo lang: %s sp name: %s", XizangVoiceApplication.getInstance().isUseBoLang(), keyName));
        SharedPreferences sp = getSharedPreferences(keyName, MODE_PRIVATE);
        // A missing key gives ordinal 0, which is ListRecycle.
        mPlayMode = PlayMode.values()[sp.getInt(KEY_PLAY_MODE, 0)];
        String string = sp.getString(KEY_CURRENT_ITEM, null);
        if (string != null) {
            Log.i(TAG, "load current item from sp");
            // mCurrentItem is static and outlives a service instance; when no JSON is saved, the
            // value from an earlier instance in the same process is kept.
            mCurrentItem = AudioItem2.loadFromJson(string);
        }
        // If nothing is saved, or the JSON does not load, the first playlist item becomes current;
        // with an empty list it stays null.
        if (mCurrentItem == null) {
            Log.i(TAG, "load current item from playlist");
            List<AudioItem2> playList = getPlayList();
            if (playList.size() > 0) {
                mCurrentItem = playList.get(0);
            }
        }
        Log.i(TAG, "load result: " + mCurrentItem);
    }

    /**
     * 设置播放模式
     * @param playMode
     */
    private void setPlayMode(PlayMode playMode) {
        // Only the choice of the next item changes; the track now playing continues.
        mPlayMode = playMode;
        saveValue(); // 保存状态
        notifyPlayStatus();
    }

    /** 音频的播放模式 */
    public static enum PlayMode {
        /** 列表循环 */
        ListRecycle,
        /** 单曲循环 */
        SingleRecycle,
        /** 随机播放 */
        Random
    }

    /** 监听广播的广播接收器 */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs on the main thread, like the start commands, so these handlers share the
            // service state without overlapping.
            if (ACTION_STOP.equals(intent.getAction())) {
                stop(); // 停止播放
            } else if (ACTION_PAUSE.equals(intent.getAction())) {
                pause(); // 暂停播放
            } else if (ACTION_SEEK.equals(intent.getAction())) {
                int position = intent.getIntExtra(EXTRA_POSITION, -1);
                if (position >= 0) {
                    seek(position);
                }
            }
        }
    };

    /**
     * 启动MusicService2播放音频
     * @param context
     * @param item
     */
    public static void playMusic(Context context, AudioItem2 item) {
        // A null item is rejected at once, not inside the service.
        if (item == null) throw new NullPointerException();
        Log.i(TAG, "query play music");
        Intent intent = new Intent(ACTION_PLAY).setPackage(context.getPackageName());
        intent.putExtra(EXTRA_MUSIC_ITEM, item);
        context.startService(intent);
    }

    /**
     * 启动MusicService2播放指定位置的音频
     * @param context
     * @param index
     */
    public static void playMusic(Context context, int index) {
        Log.i(TAG, "query play music: " + index);
        Intent intent = new Intent(ACTION_PLAY).setPackage(context.getPackageName());
        intent.putExtra(EXTRA_MUSIC_INDEX, index);
        context.startService(intent);
    }

    /**
     * 启动MusicService2播放下一首歌
     * @param context
     */
    public static void playNextMusic(Context context) {
        Log.i(TAG, "query play next music");
        context.startService(new Intent(ACTION_PLAY_NEXT).setPackage(context.getPackageName()));
    }

    /**
     * 启动MusicService2播放上一首歌
     * @param context
     */
    public static void playLastMusic(Context context) {
        Log.i(TAG, "query play last music");
        context.startService(new Intent(ACTION_PLAY_LAST).setPackage(context.getPackageName()));
    }

    /**
     * 查询音频播放状态
     * @param context
     */
    public static void queryPlayMusicStatus(Context context) {
        Log.i(TAG, "query query status");
        context.startService(new Intent(ACTION_QUERY_PLAY_STATUS).setPackage(context.getPackageName()));
    }

    /**
     * 添加音频到音频播放列表中
     * @param context
     * @param item
     */
    public static boolean addMusicToPlayList(Context context, AudioItem2 item) {
        // Writes the playlist directly without the service, so no current item is set and no
        // status is broadcast.
        if (item == null) throw new NullPointerException();
        Log.i(TAG, "query add music to play list");
        return PlayListManager2.getInstance().add(context, item);
    }

    /**
     * 从播放列表中删除指定的音频
     * @param context
     * @param item
     */
    public static boolean deleteMusicFromPlayList(Context context, AudioItem2 item) {
        if (item == null) throw new NullPointerException();
        Log.i(TAG, "query delete music from play list");
        Intent intent = new Intent(ACTION_DELETE_MUSIC).setPackage(context.getPackageName());
        int index = 0;
        String masid = null;
        List<AudioItem2> mDataPlayList = PlayListManager2.getInstance().getAll(context);
        // Looks up the position and masid before deletion, so the service can choose the item that
        // follows. If there is no match, masid stays null and index stays 0, and the service then
        // leaves the current item alone.
        for (int i = 0; i < mDataPlayList.size(); i++) {
            if (mDataPlayList.get(i).getMasid().equals(item.getMasid())) {
                masid = mDataPlayList.get(i).getMasid();
                index = i;
                break;
            }
        }
        intent.putExtra(ACTION_DELETE_MUSIC_MASID, masid);
        intent.putExtra(ACTION_DELETE_MUSIC, index);
        context.startService(intent);
        // The list is changed here, after the intent has been sent but normally before the service
        // handles it. True means at least one entry was removed.
        return PlayListManager2.getInstance().deleteBySongId(context, item.getSongID()) > 0;
    }

    /**
     * 广播暂停播放的Action
     * @param context
     */
    public static void pauseMusicPlay(Context context) {
        // As a broadcast, this has no effect unless the service is already running.
        Log.i(TAG, "query pause");
        Intent intent = new Intent(ACTION_PAUSE);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * 启动MusicService2继续播放
     * @param context
     */
    public static void resumeMusicPlay(Context context) {
        Log.i(TAG, "query resume");
        // Goes through startService, so resuming also works when the service has to be created
        // first.
        context.startService(new Intent(ACTION_RESUME).setPackage(context.getPackageName()));
    }

    /**
     * 广播停止播放的Action
     * @param context
     */
    public static void stopPlay(Context context) {
        Log.i(TAG, "query stop");
        Intent intent = new Intent(ACTION_STOP);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * 广播跳转到当前位置的Action
     * @param context
     * @param position
     */
    public static void seekToPosition(Context context, int position) {
        Log.i(TAG, "query seek to : " + position);
        Intent intent = new Intent(ACTION_SEEK);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_POSITION, position);
        context.sendBroadcast(intent);
    }

    /**
     * 设置播放模式的Action
     * @param context
     * @param playMode
     */
    public static void setPlayMode(Context context, PlayMode playMode) {
        if (playMode == null) throw new NullPointerException();
        Log.i(TAG, "query set play mode: " + playMode);
        Intent intent = new Intent(ACTION_SET_PLAY_MODE).setPackage(context.getPackageName());
        intent.putExtra(EXTRA_PLAY_MODE, playMode);
        context.startService(intent);
    }

    /**
     * Stopping the service leads to onDestroy, which releases the player and ends the status task.
     */
    public static void stopService(Context context) {
        Intent intent = new Intent(context, MusicService2.class);
        context.stopService(intent);
    }

    /**
     * 查询状态的定时器
     */
    private class CheckPlayStatusTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object... params) {
            // Status is sent only while Playing, so listeners get periodic position updates during
            // playback and none while paused or stopped.
            while (!isCancelled()) {
                try {
                    Thread.sleep(PLAY_STATUS_CHECK_DURATION);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // 如果音频播放器不为空，并且正在播放
                if (mMediaPlayer != null &&
                        mMediaPlayer.getStatus() == AudioMediaPlayer2.Status.Playing) {
                    publishProgress();
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            super.onProgressUpdate(values);
            // onProgressUpdate runs on the main thread, so the broadcast is built there and not on
            // the sleeping worker thread.
            notifyPlayStatus();
        }
    }
}
