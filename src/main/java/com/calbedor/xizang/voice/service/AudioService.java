/*
 * Runs one MediaPlayer in a bound service and exposes it to clients through the MediaHandleAidl
 * binder, reporting events back over MediaCallBackAidl callbacks. A client registers a callback
 * and calls prepared(path) to load a source asynchronously; the prepared listener then starts
 * playback by itself, and play, pause, seek and stop act on the same player. An integer state
 * field tracks the player's phase and gates which calls take effect. During playback a
 * single-thread scheduler pushes the current position to the callback every 500 ms through a
 * Handler. Events go only to the callback that getCallBack returns, the last one in the registered
 * list.
 */
package com.calbedor.xizang.voice.service;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.util.Log;

import com.calbedor.xizang.voice.MediaCallBackAidl;
import com.calbedor.xizang.voice.MediaHandleAidl;

import java.io.IOException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class AudioService extends Service {

    private final String TAG = getClass().getSimpleName();

    private MediaPlayer mMediaPlayer;

    /**
     * RemoteCallbackList drops a listener by itself when its client process dies.
     */
    private RemoteCallbackList<MediaCallBackAidl> mCallbacks = new RemoteCallbackList<>();

    /**
     * This thread only posts work to handler; the player is read from the handler's thread.
     */
    private final ScheduledExecutorService mExecutorService = Executors.newSingleThreadScheduledExecutor();
    private ScheduledFuture<?> mScheduleFuture;

    /**
     * Player phase as set in this class: 0 after init, 1 while preparing, 2 once prepared, 3 after
     * start, 4 after pause, 5 after a seek while not playing, 6 on completion, 7 after stop, 8
     * after release, 9 on error. playMediaPlayer and isPrepared accept only 2, 3 and 4.
     */
    private int state = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        initMediaPlaper();
    }

    /**
     * Replaces any existing player: the old one is stopped, reset and released and the client is
     * told onStop, then a fresh player gets all five listeners and state returns to 0. Exceptions,
     * including a RemoteException from onStop, are printed and swallowed.
     */
    private void initMediaPlaper() {
        try {
            if (mMediaPlayer != null) {
                mMediaPlayer.stop();
                mMediaPlayer.reset();
                mMediaPlayer.release();
                if (getCallBack() != null)
                    getCallBack().onStop();
            }
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setOnPreparedListener(onPreparedListener);
            mMediaPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
            mMediaPlayer.setOnSeekCompleteListener(mSeekCompleteListener);
            mMediaPlayer.setOnCompletionListener(mCompletionListener);
            mMediaPlayer.setOnErrorListener(onErrorListener);
            state = 0;
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 开启播放
     */
    private void playMediaPlayer() {
        // Starting is ignored unless a source is prepared, playing or paused, so play while state
        // is 0 or 1 does nothing.
        if (mMediaPlayer != null && (state == 2 || state == 3 || state == 4)) {
            mMediaPlayer.start();
            state = 3;
            // Polling starts only after start(), because scheduleSeekbarUpdate schedules nothing
            // unless the player is already playing.
            scheduleSeekbarUpdate();
            try {
                if (getCallBack() != null)
                    getCallBack().onPlay();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * seek更新定时
     */
    private void scheduleSeekbarUpdate() {
        // Cancelling first keeps at most one repeating task alive across repeated play calls.
        stopSeekbarUpdate();
        if (!mExecutorService.isShutdown() && mMediaPlayer.isPlaying()) {
            mScheduleFuture = mExecutorService.scheduleAtFixedRate(
                    new Runnable() {
                        @Override
                        public void run() {
                            // The executor thread only posts, so position reads and callbacks run
                            // on the handler's thread.
                            handler.post(mUpdateProgressTask);
                        }
                    }, 0, 500, TimeUnit.MILLISECONDS);
        }
    }

    private void stopSeekbarUpdate() {
        if (mScheduleFuture != null) {
            mScheduleFuture.cancel(false);
        }
    }

    /**
     * Created while the service is built, so it uses that thread's Looper; message contents are
     * ignored and each message reports the current position.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                if (getCallBack() != null)
                    getCallBack().onCurrentPosition(mMediaPlayer.getCurrentPosition());
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };
    private final Runnable mUpdateProgressTask = new Runnable() {
        @Override
        public void run() {
            // A run already posted before pause or release is skipped here when the player is gone
            // or no longer playing.
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                try {
                    handler.sendEmptyMessage(1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * A null path is ignored. reset returns the player to idle so a new source can be set even if
     * one was loaded; prepareAsync returns at once and onPreparedListener continues the flow,
     * while state 1 makes play refuse in the meantime.
     */
    private void preparedData(String path){
        if(path != null){
            try {
                if(mMediaPlayer == null){
                    initMediaPlaper();
                }
                state = 1;
                mMediaPlayer.reset();
                mMediaPlayer.setDataSource(path);
                mMediaPlayer.prepareAsync();
                Log.d(TAG, "preparedData: path---"+path);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens a broadcast to snapshot the registered callbacks and returns the last one, or null
     * when none are registered. Each beginBroadcast must be paired with finishBroadcast before
     * another begins, which is why the list is closed before returning and the method is
     * synchronized.
     */
    private synchronized MediaCallBackAidl getCallBack() {
        MediaCallBackAidl callBack = null;
        final int N = mCallbacks.beginBroadcast();
        for (int i = 0; i < N; i++) {
            callBack = mCallbacks.getBroadcastItem(i);
        }
        mCallbacks.finishBroadcast();
        return callBack;
    }

    private MediaPlayer.OnPreparedListener onPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            try {
                if (getCallBack() != null)
                    getCallBack().onPrepared();
                // State 2 must be set before playMediaPlayer, which refuses to start otherwise, so
                // a successful prepare begins playing at once.
                state = 2;
                playMediaPlayer();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    };

    private MediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            try {
                if (getCallBack() != null)
                    getCallBack().onBufferingUpdate(percent);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    };

    private MediaPlayer.OnSeekCompleteListener mSeekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {

        @Override
        public void onSeekComplete(MediaPlayer mp) {
            // Resumes only seeks made while not playing: seek sets state 5 in that case, and this
            // turns it into 2 so playMediaPlayer accepts it. A seek during playback leaves state 3
            // and does nothing here.
            if (!mMediaPlayer.isPlaying() && state == 5) {
                state = 2;
                playMediaPlayer();
            }
        }
    };

    private MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            try {
                if (getCallBack() != null)
                    getCallBack().onCompletion();
                state = 6;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    };

    private MediaPlayer.OnErrorListener onErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            try {
                if (getCallBack() != null)
                    getCallBack().onError("error"+"  "+what+"  "+extra);
                state = 9;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            // Returning false makes MediaPlayer also call the completion listener, which then
            // overwrites state 9 with 6.
            return false;
        }
    };

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Asks Android to restart the service with the last intent if it is killed; the intent
        // itself is not read.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Callbacks are dropped and the position timer is stopped before the player is released
        // and set to null.
        mCallbacks.kill();
        stopSeekbarUpdate();
        mExecutorService.shutdownNow();
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
            state = 8;
        }
    }

    private MediaHandleAidl.Stub binder = new MediaHandleAidl.Stub() {


        @Override
        public void registerCallback(MediaCallBackAidl cb) throws RemoteException {
            if (cb != null)
                mCallbacks.register(cb);
        }

        @Override
        public void unregisterCallback(MediaCallBackAidl cb) throws RemoteException {
            if (cb != null)
                mCallbacks.unregister(cb);
        }

        @Override
        public void init() {
            initMediaPlaper();
        }

        // Unlike init, release does not notify the callback; a later prepared call recreates the
        // player through initMediaPlaper because the field is null.
        @Override
        public void release() {
            if(mMediaPlayer != null){
                mMediaPlayer.release();
                mMediaPlayer = null;
                state = 8;
            }
        }

        @Override
        public void stop() {
            mMediaPlayer.stop();
            state = 7;
        }

        @Override
        public void play() {
            playMediaPlayer();
        }

        @Override
        public void pause() throws RemoteException {
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
                state = 4;
                stopSeekbarUpdate();
                if (getCallBack() != null)
                    getCallBack().onPause();
            }
        }

        @Override
        public void seek(int msec) {
            // A seek while paused or before play sets state 5 so onSeekComplete can resume
            // playback.
            mMediaPlayer.seekTo(msec);
            if (!mMediaPlayer.isPlaying())
                state = 5;
        }


        // Pauses first, which stops position updates and sends onPause only if the player was
        // playing, then loads the new path.
        @Override
        public void prepared(String path) throws RemoteException {
            pause();
            preparedData(path);
        }

        @Override
        public int getCurrentPosition() {
            return mMediaPlayer.getCurrentPosition();
        }

        @Override
        public int getDuration() {
            return mMediaPlayer.getDuration();
        }

        @Override
        public boolean isPlaying() {
            return mMediaPlayer != null && mMediaPlayer.isPlaying();
        }

        @Override
        public boolean isPrepared() {
            // True only for states 2, 3 and 4, so it turns false after completion, stop, release
            // or error.
            return (state == 2 || state == 3 || state == 4);
        }
    };
}
