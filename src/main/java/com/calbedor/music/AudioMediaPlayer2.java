/*
 * Wraps the platform MediaPlayer to play audio items that carry a direct path, an id pair that a
 * network pre-play lookup resolves to a URL, or both. setDataSource(AudioItem2) picks the source,
 * and setDataSource(String) rewrites HTTP sources to a downloaded file, a proxy cache file or a
 * proxy URL before preparing asynchronously. When the looked-up info marks a virtual video, seeks,
 * positions and duration are shifted into a clip window, and a polling task rewinds and pauses
 * once playback passes the clip end. The control overrides and the inner listeners keep a status
 * field up to date, and the inner listeners forward each event to the listener the caller
 * registered.
 */
package com.calbedor.music;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.widget.Toast;

import com.calbedor.app.PrePlayTask;
import com.calbedor.components.download.DownloadManager;
import com.calbedor.media.ApplicationConfig;
import com.calbedor.media.app.music.mediaplayer.HttpGetProxy;
import com.calbedor.media.app.music.mediaplayer.WriteLocalFileListener;
import com.calbedor.media.app.video.player.MasVideoInfo;
import com.calbedor.music.types.AudioItem2;
import com.calbedor.util.StringHelper;
import com.calbedor.util.log.Log;
import com.calbedor.xizang.voice.R;
import com.calbedor.xizang.voice.view.BoToast;

import java.io.File;
import java.io.IOException;

public class AudioMediaPlayer2 extends MediaPlayer {
    public static final String TAG = "AudioMediaPlayer";

    /**
     * Set only by a successful lookup in setDataSource(String, String, boolean) and cleared by
     * each setDataSource(AudioItem2); while null, no clip offsets apply.
     */
    private MasVideoInfo mCurrentVideoInfo;
    private CheckIsCompleteTask mCheckIsCompleteTask;
    private MediaPlayer.OnPreparedListener mOnPreparedListener;
    private MediaPlayer.OnCompletionListener mOnCompletionListener;
    private Context mContext;
    /**
     * Changed by the control overrides and the inner listeners below, and read through
     * getStatus().
     */
    private Status mStatus;

    /**
     * Shared by all instances and started by the first constructor; left null if starting fails,
     * so a later constructor tries again.
     */
    private static HttpGetProxy sHttpGetProxy;
    private static WriteLocalFileListener sWriteLocalFileListener;

    public enum Status {
        Idle,
        Preparing,
        Prepared,
        Playing,
        Paused,
        Seeking,
        Complete,
        Stopped,
        Recycled,
        Released,
        Error;

        /**
         * Groups used by the predicates below; a status can be in no group, as Stopped is.
         */
        private static final Status[] IDLE_STATUS = {Idle, Recycled};
        private static final Status[] ACTIVE_STATUS = {Prepared, Playing, Paused, Complete};
        private static final Status[] DEAD_STATUS = {Released, Error};
        private static final Status[] BUSY_STATUS = {Preparing, Seeking};
        public boolean isIdle() {
            return isInState(this, IDLE_STATUS);
        }

        public boolean isActive() {
            return isInState(this, ACTIVE_STATUS);
        }

        public boolean isDead() {
            return isInState(this, DEAD_STATUS);
        }

        public boolean isBusy() {
            return isInState(this, BUSY_STATUS);
        }

        /**
         * Busy statuses count as playing, so Preparing or Seeking returns true here while Paused
         * returns false.
         */
        public boolean isPlaying() {
            return this == Playing || isInState(this, BUSY_STATUS);
        }

        /**
         * Linear scan with identity comparison, which is enough because enum constants are
         * singletons.
         */
        private boolean isInState(Status status, Status[] statusSet) {
            for(Status s : statusSet) {
                if(status == s) {
                    return true;
                }
            }
            return false;
        }
    }

    public AudioMediaPlayer2(Context context) {
        mStatus = Status.Idle;
        mContext = context;
        // Inner listeners go through super because this class's setOn*Listener overrides only
        // store the caller's listener for forwarding.
        super.setOnPreparedListener(mOnInnerPreparedListener);
        super.setOnCompletionListener(mInnerOnCompletionListener);
        super.setOnSeekCompleteListener(mOnSeekCompleteListener);
        super.setOnInfoListener(mInnerOnInfoListener);
        super.setOnErrorListener(mInnerOnErrorListener);
        // This second seek registration replaces the one above, so the inner seek listener is the
        // one the platform calls.
        super.setOnSeekCompleteListener(mInnerOnSeekCompleteListener);
        // Runs after mContext is assigned because startProxy reads the cache directory from it.
        startProxy();
    }

    /**
     * Maps an info code to its constant name for logging, and codes outside the switch stay
     * numeric; for example, what 701 with extra 0 gives "MEDIA_INFO_BUFFERING_START 0".
     */
    private String getMediaPlayerInfo(int what, int extra) {
        String whatStr = String.valueOf(what);
        String extraStr = String.valueOf(extra);

        switch (what) {
            case MediaPlayer.MEDIA_INFO_UNKNOWN:
                whatStr = "MEDIA_INFO_UNKNOWN";
                break;
            case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
                whatStr = "MEDIA_INFO_VIDEO_TRACK_LAGGING";
                break;
            case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                whatStr = "MEDIA_INFO_VIDEO_RENDERING_START";
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                whatStr = "MEDIA_INFO_BUFFERING_START";
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                whatStr = "MEDIA_INFO_BUFFERING_END";
                break;
            case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
                whatStr = "MEDIA_INFO_BAD_INTERLEAVING";
                break;
            case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
                whatStr = "MEDIA_INFO_NOT_SEEKABLE";
                break;
            case MediaPlayer.MEDIA_INFO_METADATA_UPDATE:
                whatStr = "MEDIA_INFO_METADATA_UPDATE";
                break;
            case 900:
                whatStr = "MEDIA_INFO_TIMED_TEXT_ERROR";
                break;
        }

        return String.format("%s %s", whatStr, extraStr);
    }

    /**
     * Names both the what code and the extra code when known; for example, (1, -1004) gives
     * "MEDIA_ERROR_UNKNOWN MEDIA_ERROR_IO".
     */
    private String getMediaPlayerError(int what, int extra) {
        String whatStr = String.valueOf(what);
        String extraStr = String.valueOf(extra);

        switch (what) {
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                whatStr = "MEDIA_ERROR_UNKNOWN";
                break;
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                whatStr = "MEDIA_ERROR_SERVER_DIED";
                break;
        }

        switch (extra) {
            case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                extraStr = "MEDIA_ERROR_TIMED_OUT";
                break;
            case MediaPlayer.MEDIA_ERROR_IO:
                extraStr = "MEDIA_ERROR_IO";
                break;
            case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                extraStr = "MEDIA_ERROR_UNSUPPORTED";
                break;
            case MediaPlayer.MEDIA_ERROR_MALFORMED:
                extraStr = "MEDIA_ERROR_MALFORMED";
                break;
        }

        return String.format("%s %s", whatStr, extraStr);
    }

    private void startProxy() {
        try {
            if(sHttpGetProxy == null) {
                sHttpGetProxy = new HttpGetProxy(9090);
                sHttpGetProxy.startProxy();
                // Proxy downloads are written under the app cache directory's music folder, and
                // setDataSource(String) checks this listener for an already-written file.
                File cacheFile = new File(mContext.getApplicationContext().getCacheDir(), "music/");
                sWriteLocalFileListener = new WriteLocalFileListener(cacheFile.getAbsolutePath());
                sHttpGetProxy.setListener(sWriteLocalFileListener);
            }
        } catch (IOException e) {
            e.printStackTrace();
            sHttpGetProxy = null;
            Log.w(TAG, "fail to start http get proxy" + e);
        }
    }

    /**
     * A non-empty masid with a non-empty song path plays the path and runs a lookup only for
     * logging. A masid alone plays once the lookup resolves a URL. A song path alone plays
     * directly, and neither only logs. The status becomes Preparing after any branch that does not
     * throw.
     */
    public void setDataSource(AudioItem2 item) {
        // Cleared first so clip offsets from the previous item never apply to the new one.
        mCurrentVideoInfo = null;
        try {
            String musicPath = item.getSongPath();
            String masid = item.getMasid();
            String docid = item.getDocid();
            boolean isSongPathValid = musicPath != null && musicPath.length() > 0;
            if (masid != null && masid.length() > 0) {
                // A null docid is passed to the lookup as "".
                if(docid == null) {
                    docid = "";
                }

                if(isSongPathValid) {
                    this.setDataSource(musicPath);
                    notifyAudioPlayed(masid, docid, item.getType() == AudioItem2.Type.RadioLive);
                } else {
                    this.setDataSource(masid, docid, item.getType() == AudioItem2.Type.RadioLive);
                }
            } else if (musicPath != null && musicPath.length() > 0) {
                this.setDataSource(musicPath);
            } else {
                Log.w(TAG, "masid or music path not found: " + item);
            }
            mStatus = Status.Preparing;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns before any source is set, because the task resolves the info asynchronously.
     * onSuccess stores mCurrentVideoInfo before choosing a URL, so the clip offsets are in place
     * by the time prepareAsync finishes.
     */
    public void setDataSource(String masId, String docId, boolean isLive) {
        PrePlayTask task = new PrePlayTask(mContext, masId, docId, isLive) {
            @Override
            public void onSuccess(MasVideoInfo result) {
                super.onSuccess(result);
                AudioMediaPlayer2.this.mCurrentVideoInfo = result;
                String url = AudioMediaPlayer2.this.getVideoUrl();
                if(url != null) {
                    try {
                        AudioMediaPlayer2.this.setDataSource(url);
                    } catch (IOException e) {
                        Toast.makeText(AudioMediaPlayer2.this.mContext, R.string.data_parse_wrong, Toast.LENGTH_LONG).show();
                    }
                } else {
                    BoToast.makeToast(AudioMediaPlayer2.this.mContext, R.string.video_player_get_url_error, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Throwable t) {
                super.onError(t);
            }
        };
        task.execute();
    }

    /**
     * Logs the pre-play request URL and runs the same lookup, but its result is not stored.
     * mCurrentVideoInfo therefore stays null, and the directly set path plays without clip
     * offsets.
     */
    private void notifyAudioPlayed(String masId, String docId, boolean isLive) {
        Log.i(TAG, String.format("set data source: masid - %s docid - %s is live - %s", masId, docId, isLive));
        String masUrl = ApplicationConfig.getInstance().getConfigValue("masurl");
        String masAppKey = ApplicationConfig.getInstance().getConfigValue("masappkey");
        // This task is built only to obtain request parameters for the logged URL and is never
        // executed.
        String reqParams = new PrePlayTask(mContext, masId, docId, isLive).getReqParams();
        String url = String.format("%1$s/openapi/pages.do?method=prePlay&appKey=%2$s&json=%3$s", masUrl, masAppKey, reqParams);
        Log.i(TAG, "request mas url: " + url);
        PrePlayTask task = new PrePlayTask(mContext, masId, docId, isLive) {
            @Override
            public void onSuccess(MasVideoInfo result) {
                super.onSuccess(result);
            }
        };
        task.execute();
    }

    @Override
    public void setDataSource(String path) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        Log.i(TAG, "set data source: " + path);
        // Lowercasing makes "HTTPS" sources match as well; m3u8 playlists skip the rewrite and
        // reach the player as given.
        if(path.toLowerCase().toLowerCase().startsWith("http") && !path.toLowerCase().endsWith("m3u8")) {
            DownloadManager downloadManager = new DownloadManager(mContext);
            // A completed download is preferred over the proxy.
            String downloadPath = downloadManager.getDownloadLocalPath(path);
            if(downloadPath != null && downloadPath.length() > 0) {
                path = downloadPath;
            } else if(sHttpGetProxy != null) {
                File cacheFile = sWriteLocalFileListener.getCacheFile(path);
                // A zero-length cache file counts as missing, so the source goes back through the
                // proxy.
                if (cacheFile.exists() && cacheFile.length() > 0) {
                    path = cacheFile.getAbsolutePath();
                } else {
                    path = sHttpGetProxy.getLocalURL(path);
                }
            }
        }
        super.setDataSource(path);
        // Every source set here is prepared asynchronously, so callers should not prepare again;
        // readiness arrives through the inner prepared listener.
        prepareAsync();
    }

    /**
     * Prefers getaUrlL, then getaUrlM, then getaUrlH, skipping empty values; returns null when all
     * are empty or no info is loaded.
     */
    private String getVideoUrl() {
        if(mCurrentVideoInfo != null) {
            if(!StringHelper.isEmpty(mCurrentVideoInfo.getaUrlL())) {
                return mCurrentVideoInfo.getaUrlL();
            }
            if(!StringHelper.isEmpty(mCurrentVideoInfo.getaUrlM())) {
                return mCurrentVideoInfo.getaUrlM();
            }
            if(!StringHelper.isEmpty(mCurrentVideoInfo.getaUrlH())) {
                return mCurrentVideoInfo.getaUrlH();
            }
        }
        return null;
    }

    @Override
    public void start() throws IllegalStateException {
        Log.i(TAG, "start");
        // For a virtual video, a start before the clip start, as after prepare, seeks to the clip
        // start; a resume after pause goes on from where it paused.
        if(isVirtualVideo() && getCurrentPosition() < 0) {
            this.seekTo(0);
        }
        super.start();
        mStatus = Status.Playing;
    }

    @Override
    public void stop() throws IllegalStateException {
        Log.i(TAG, "stio");
        super.stop();
        mStatus = Status.Stopped;
    }

    @Override
    public void pause() throws IllegalStateException {
        Log.i(TAG, "pause");
        super.pause();
        mStatus = Status.Paused;
    }

    @Override
    public void reset() {
        Log.i(TAG, "reset");
        super.reset();
        mStatus = Status.Idle;
    }

    @Override
    public void prepare() throws IOException, IllegalStateException {
        Log.i(TAG, "parpare");
        super.prepare();
        mStatus = Status.Preparing;
    }

    @Override
    public void seekTo(int msec) throws IllegalStateException {
        Log.i(TAG, "seek to: " + msec);
        if(isVirtualVideo()) {
            // For example, with a clip start of 30000, seekTo(5000) seeks the stream to 35000, and
            // seekTo(0) seeks to the clip start.
            msec += mCurrentVideoInfo.getStartTime();
            Log.i(TAG, "is virtual video, set msec: " + msec);
        }
        super.seekTo(msec);
        // The Seeking status lasts until the inner seek listener sets Playing or Paused.
        mStatus = Status.Seeking;
    }

    @Override
    public int getDuration() {
        // For a virtual video, this is the clip window's length taken from the info, not the
        // stream's length.
        return isVirtualVideo() ? mCurrentVideoInfo.getDuration() : super.getDuration();
    }

    @Override
    public int getCurrentPosition() {
        int position = super.getCurrentPosition();
        if(isVirtualVideo()) {
            // This is the inverse of seekTo: a raw position of 35000 with start 30000 reports
            // 5000, and a raw position before the clip start comes out negative, which start()
            // relies on.
            position -= mCurrentVideoInfo.getStartTime();
        }
        return position;
    }

    private boolean isVirtualVideo() {
        return mCurrentVideoInfo != null ? mCurrentVideoInfo.isVirtualVideo() : false;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        // Stored here and called by the inner listener; the buffering and video-size setters below
        // go straight to the platform instead.
        mOnPreparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        super.setOnBufferingUpdateListener(listener);
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        mOnSeekCompleteListener = listener;
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        super.setOnVideoSizeChangedListener(listener);
    }

    @Override
    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    @Override
    public void setOnInfoListener(MediaPlayer.OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    public boolean isComplete() {
        // Compares the raw stream position, not the shifted one, with the end time, and is always
        // false for sources without virtual-video info.
        return isVirtualVideo() && super.getCurrentPosition() > mCurrentVideoInfo.getEndTime();
    }

    private void cancelCheckIsCompleteTask() {
        if (mCheckIsCompleteTask != null) {
            mCheckIsCompleteTask.cancel(true);
            mCheckIsCompleteTask = null;
        }
    }

    private MediaPlayer.OnPreparedListener mOnInnerPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            Log.i(TAG, "player prepared");
            // Set before the caller's listener runs, so that listener already sees Prepared.
            mStatus = Status.Prepared;
            if(mOnPreparedListener != null) {
                mOnPreparedListener.onPrepared(mp);
            }
            // Cancels any task left from an earlier source before possibly starting a new one, so
            // at most one poll runs at a time.
            cancelCheckIsCompleteTask();
            if(isVirtualVideo()) {
                Log.i(TAG, "start a task to check if is completed");
                mCheckIsCompleteTask = new CheckIsCompleteTask();
                // Uses the thread pool so the endless loop does not occupy the serial executor
                // that plain execute() tasks queue on.
                mCheckIsCompleteTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    };

    private MediaPlayer.OnSeekCompleteListener mOnSeekCompleteListener;
    private MediaPlayer.OnCompletionListener mInnerOnCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            Log.i(TAG, "play completed");
            if(mOnCompletionListener != null) {
                mOnCompletionListener.onCompletion(mp);
            }
        }
    };

    private MediaPlayer.OnSeekCompleteListener mInnerOnSeekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(MediaPlayer mp) {
            Log.i(TAG, "seek completed");
            // The caller's listener sees Playing, or Paused if the seek happened while paused, and
            // may change it.
            mStatus = isPlaying() ? Status.Playing : Status.Paused;
            if(mOnSeekCompleteListener != null) {
                mOnSeekCompleteListener.onSeekComplete(mp);
            }
        }
    };

    private MediaPlayer.OnInfoListener mInnerOnInfoListener = new MediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            Log.i(TAG, "info: " + getMediaPlayerInfo(what, extra));
            if(mOnInfoListener != null) {
                mOnInfoListener.onInfo(mp, what, extra);
            }
            // The caller's return value is ignored, and the info is always reported as unhandled.
            return false;
        }
    };

    private MediaPlayer.OnInfoListener mOnInfoListener;
    private MediaPlayer.OnErrorListener mOnErrorListener;
    private MediaPlayer.OnErrorListener mInnerOnErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            Log.i(TAG, "error: " + getMediaPlayerError(what, extra));
            if(mOnErrorListener != null) {
                mOnErrorListener.onError(mp, what, extra);
            }
            // Set after the caller's listener runs, so that listener still sees the earlier
            // status. Returning false lets the platform go on to call the completion listener.
            mStatus = Status.Error;
            return false;
        }
    };

    // Polls a virtual video's position, on the main thread, and rewinds/pauses it past the end time
    private class CheckIsCompleteTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            // cancel(true) interrupts the sleep; the interruption is caught, and the loop
            // condition then sees the cancel and ends.
            while (!isCancelled()) {
                // Each poll hands control to onProgressUpdate on the main thread about every 300
                // ms, so the check and rewind run there.
                publishProgress();
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            // A poll still queued when release() cancelled the task is skipped.
            if (!isCancelled() && isComplete()) {
                Log.i(TAG, "play completed, reset to head");
                // seekTo(0) maps to the clip start, and pause holds playback there. The completion
                // listener is called directly because the stream itself has not ended.
                seekTo(0);
                pause();
                if(mOnCompletionListener != null) {
                    mOnCompletionListener.onCompletion(AudioMediaPlayer2.this);
                }
            }
        }
    }

    public Status getStatus() {
        return mStatus;
    }

    @Override
    public void release() {
        // Cancelled before release so that no later poll touches the released player.
        cancelCheckIsCompleteTask();
        super.release();
        mStatus = Status.Released;
    }
}
