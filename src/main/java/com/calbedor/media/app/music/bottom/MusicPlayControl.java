/*
 * Keeps a bottom-bar set of player widgets (cover, song and singer text, play/pause, next, loading
 * spinner and playlist button) in step with the music service. The constructor stores the views,
 * fixes the language, registers mMusicStatsReceiver, asks MusicService2 for the current status and
 * attaches the click listeners. Each status the receiver delivers replaces mCurrentStatus and runs
 * updateView, which redraws the buttons and text and then loadAlbumCover. Clicks either send play,
 * pause or next commands through MusicService2's static methods or start the player and playlist
 * activities. The owner must call unRegister to detach the receiver, and backRefresh to ask for a
 * fresh status.
 */
package com.calbedor.media.app.music.bottom;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.calbedor.media.XizangVoiceApplication;
import com.calbedor.media.app.music.MusicPlayListActivity;
import com.calbedor.media.app.music.MusicPlayerActivity;
import com.calbedor.music.AudioMediaPlayer2;
import com.calbedor.music.MusicPlayStatus;
import com.calbedor.music.MusicService2;
import com.calbedor.music.MusicStateReceiver;
import com.calbedor.music.PlayListManager2;
import com.calbedor.music.types.AudioItem2;
import com.calbedor.util.TRSJSONObject;
import com.calbedor.util.log.Log;
import com.calbedor.wcm.RemoteDataService;
import com.calbedor.wcm.callback.BaseDataAsynCallback;
import com.calbedor.xizang.voice.R;
import com.calbedor.xizang.voice.http.ImageDownloader;
import com.calbedor.xizang.voice.view.BoToast;

import java.util.List;

import org.json.JSONException;

@SuppressWarnings("deprecation")
public class MusicPlayControl {

    private ImageView albumCover;

    private TextView songNameView, singerNameView;

    private ImageView play;

    private ImageView playNext;

    private ProgressBar playLoading;

    private ImageView playListView;

    private Context context;
    /**
     * 应用程序
     */
    private XizangVoiceApplication application = XizangVoiceApplication.getInstance();

    /**
     * 当前语种类型
     */
    private String languageType;

    /**
     * 当前播放位置
     */
    private int playPosition;


    private MusicPlayStatus mCurrentStatus;

    // Remote Data Service
    private RemoteDataService remoteDataService = new RemoteDataService();

    private ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Shared decode options marked purgeable and input-shareable; the class-level deprecation
     * suppression covers these two flags.
     */
    public static final BitmapFactory.Options DEC_OPT = new BitmapFactory.Options();
    static {
        DEC_OPT.inInputShareable = true;
        DEC_OPT.inPurgeable = true;
    }

    /**
     * masid of the last cover requested, so repeated status broadcasts for the same track do not
     * query the cover again; null means nothing is cached.
     */
    private String lastMusicMasID;

    public MusicPlayControl(final Context context, ImageView albumCover,
            ImageView play, ImageView playNext, TextView songNameView,
            TextView singerNameView, ProgressBar playLoading,
            ImageView playListView) {

        this.context = context;
        // 获取国际化类型
        Resources resource = context.getResources();
        Configuration curConf = resource.getConfiguration();
        // Any locale other than "bo" is stored as "zh", so "en" becomes "zh".
        languageType = curConf.locale.getLanguage();
        if ("bo".equals(languageType)) {
            languageType = "bo";
        } else {
            languageType = "zh";
        }

        this.albumCover = albumCover;
        this.play = play;
        this.songNameView = songNameView;
        this.singerNameView = singerNameView;
        this.playNext = playNext;
        this.playLoading = playLoading;
        this.playListView = playListView;

        if (PlayListManager2.getInstance().getAll(context).size() == 0
                && isMusic()) {
            this.songNameView.setText("");
            this.singerNameView.setText("");
        }

        // 注册广播接收者
        register();

        // 添加监听器事件
        mOnClickListener();
    }

    /**
     * Redraws the whole bar from mCurrentStatus and the play list size, then hands off to
     * loadAlbumCover; it is run for every received status and by backRefresh.
     */
    private void updateView() {

        int mPlayListSize = PlayListManager2.getInstance().getAll(context)
                .size();
        if (isPlaying()) {
            // 暂停
            play.setBackgroundResource(R.drawable.bottom_music_play_pause);
        } else {
            // 播放
            play.setBackgroundResource(R.drawable.bottom_music_play_play);
        }

        // With no status or no item the bar is reset, and the play image set just above is forced
        // back to the play icon.
        if (mCurrentStatus != null && mCurrentStatus.item != null) {
            playLoading.setVisibility(isPreparing() ? View.VISIBLE : View.GONE);
        } else {
            playLoading.setVisibility(View.GONE);
            play.setBackgroundResource(R.drawable.bottom_music_play_play);
            songNameView.setText("");
            singerNameView.setText("");
        }

        // 下一首按钮设置是否可见
        playNext.setVisibility(hasNext() ? View.VISIBLE : View.GONE);

        // An item with an empty play list still shows blank names, so removing all songs clears
        // the text even while a status is held.
        if (mCurrentStatus != null && mCurrentStatus.item != null) {
            if (mPlayListSize == 0) {
                songNameView.setText("");
                singerNameView.setText("");
            } else {
                songNameView.setText(mCurrentStatus.item.getSongName());
                singerNameView.setText(mCurrentStatus.item.getSingerName());
            }
        }

        loadAlbumCover();

    }

    private void register() {
        // mMusicStatsReceiver is a field initializer, so it already exists here even though it is
        // declared below the constructor; registering before the query lets the reply reach it.
        mMusicStatsReceiver.register(context);

        MusicService2.queryPlayMusicStatus(context);
    }

    private void mOnClickListener() {

        // 专辑图片添加点击事件
        albumCover.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                if (isMusic()) {
                    if (PlayListManager2.getInstance().getAll(context).size() == 0) {
                        Toast.makeText(context, "请添加歌曲至播放列表.", Toast.LENGTH_LONG)
                                .show();
                    } else {
                        Intent intent = new Intent(context,
                                MusicPlayerActivity.class);
                        context.startActivity(intent);
                    }
                }
            }
        });

        if (playListView != null) {
            playListView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    Intent intent = new Intent(context,
                            MusicPlayListActivity.class);
                    context.startActivity(intent);
                }
            });
        }

        // Sets the starting play/pause image from whatever status is held when the listeners are
        // attached.
        if (isPlaying()) {
            // 暂停
            play.setBackgroundResource(R.drawable.bottom_music_play_pause);
        } else {
            // 播放
            play.setBackgroundResource(R.drawable.bottom_music_play_play);
        }
        play.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // 播放列表为空时提示添加歌曲
                if (PlayListManager2.getInstance().getAll(context).size() == 0
                        && isMusic()) {
                    Toast.makeText(context, "请添加歌曲至播放列表.", Toast.LENGTH_LONG)
                            .show();
                }
                // The empty-list toast above does not return, so pause or resume is still sent
                // afterwards.
                if (isPlaying()) {
                    // 暂停
                    MusicService2.pauseMusicPlay(context);
                } else {
                    // 播放
                    MusicService2.resumeMusicPlay(context);
                }

            }
        });

        playNext.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {

                List<AudioItem2> playList = PlayListManager2.getInstance()
                        .getAll(context);

                // 如果播放列表为空的话不允许点击“播放下一首”
                if (playList.size() == 0) {
                    BoToast.makeToast(context, R.string.no_have_music_sign,
                            Toast.LENGTH_SHORT).show();
                } else {
                    // Shows the pause icon at once; the next status broadcast redraws it through
                    // updateView.
                    play.setBackgroundResource(R.drawable.bottom_music_play_pause);
                    MusicService2.playNextMusic(context);
                }
            }
        });

    }

    private boolean isPlaying() {
        return mCurrentStatus != null && mCurrentStatus.status.isPlaying();
    }

    /**
     * Seeking counts as preparing, so the spinner also shows during a seek.
     */
    private boolean isPreparing() {
        return mCurrentStatus != null
                && (mCurrentStatus.status == AudioMediaPlayer2.Status.Preparing || mCurrentStatus.status == AudioMediaPlayer2.Status.Seeking);
    }

    /**
     * Only music items show the next button; both radio item types hide it.
     */
    private boolean hasNext() {
        return isMusic();
    }

    private boolean isMusic() {
        return mCurrentStatus != null && mCurrentStatus.item != null
                && mCurrentStatus.item.getType() == AudioItem2.Type.Music;
    }

    @SuppressWarnings("unused")
    private boolean isRadioZB() {
        return mCurrentStatus != null && mCurrentStatus.item != null
                && mCurrentStatus.item.getType() == AudioItem2.Type.RadioDemand;
    }

    @SuppressWarnings("unused")
    private boolean isRadioDB() {
        return mCurrentStatus != null && mCurrentStatus.item != null
                && mCurrentStatus.item.getType() == AudioItem2.Type.RadioLive;
    }

    /**
     * Pairs with the registration made in the constructor; call it once the bar is no longer
     * shown.
     */
    public void unRegister() {
        mMusicStatsReceiver.unregister(context);
    }

    /**
     * Asks the service for status and redraws at once from the status already held; the reply is
     * redrawn again when it reaches the receiver.
     */
    public void backRefresh() {
        MusicService2.queryPlayMusicStatus(context);
        updateView();
    }

    public void broadcast() {

        PlayListManager2.getInstance().getAll(context);
        // 获取国际化类型
        Resources resource = context.getResources();
        Configuration curConf = resource.getConfiguration();
        // Unlike the constructor, this keeps the raw locale language, so "en" stays "en"; for
        // playPosition only "bo" selects the Bo position and every other language selects the Zh
        // one.
        languageType = curConf.locale.getLanguage();
        if ("bo".equals(languageType)) {
            playPosition = application.getBoPlayPosition();
        } else {
            playPosition = application.getZhPlayPosition();
        }
    }

    /**
     * Current Music Status broadcast receiver
     */
    private MusicStateReceiver mMusicStatsReceiver = new MusicStateReceiver() {

        @Override
        public void onReceive(MusicPlayStatus status) {
            // Every broadcast replaces the held status wholesale and redraws, with no comparison
            // to the previous one.
            mCurrentStatus = status;
            updateView();
        }

    };

    /**
     * music player update receiver
     */
    @SuppressWarnings("unused")
    private class MusicUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    private void loadAlbumCover() {
        Log.i("loadAlbumCover", String.format("loadAlbumCover, isMusic: %s", isMusic()));
        // isMusic() ensures mCurrentStatus and its item are non-null before getMasid is read.
        if (isMusic() && mCurrentStatus.item.getMasid() != null) {
            if (!mCurrentStatus.item.getMasid().equals(lastMusicMasID)) {
                // The cover is looked up by the item's masid appended as a query parameter.
                String albumCoverUrl = "http://m.media.example/search/music/list?masId=" + mCurrentStatus.item.getMasid();
                Log.i("loadAlbumCover", String.format("query album url: " + albumCoverUrl ));
                // The cover URL is read from the "ablum" key exactly as spelled. A JSON parse
                // failure shows the default background.
                remoteDataService.loadLocalJSON(albumCoverUrl, new BaseDataAsynCallback() {
                    @Override
                    public void onDataLoad(String result, boolean bIsChanged) {
                        try {
                            TRSJSONObject json = new TRSJSONObject(result);
                            String url = json.getString("ablum");
                            new ImageDownloader.Builder().setOptionsType(ImageDownloader.OptionsType.DEFAULT_PIC).
                                    build(url, albumCover).start();
                            Log.i("loadAlbumCover", String.format("album url: " + url ));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            albumCover.setImageDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                            albumCover.setBackgroundResource(R.drawable.music_bottom_default);
                        }
                    }
                });
                Log.i("loadAlbumCover", String.format("set isFirstLoading: false"));
                // The masid is recorded right after the request starts, not in the callback, so a
                // failed lookup is not retried for the same track.
                lastMusicMasID = mCurrentStatus.item.getMasid();
            }
        } else {
            Log.i("loadAlbumCover", String.format("set default album"));
            // Clearing the cached masid means the next music item always requests its cover, even
            // if it is the same track again.
            lastMusicMasID = null;
            albumCover.setImageDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            albumCover.setBackgroundResource(R.drawable.music_bottom_default);
        }
    }
}
