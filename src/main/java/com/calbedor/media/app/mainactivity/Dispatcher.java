/*
 * Routes a navigation entry to the right screen or player according to its content type. The
 * constructor stores the context, link, type, title and an optional loading listener, and
 * dispatch() then acts on them. Video, TV, news, ad, picture and album entries open an activity
 * directly, passing the link as an extra. Music, radio and MV entries first fetch JSON from the
 * link, then build a playback item or video task from it. The listener is told to start before
 * that fetch and to stop once the response is handled or the request fails.
 */
package com.calbedor.media.app.mainactivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.calbedor.media.app.music.MusicMyPlayListActivity_2;
import com.calbedor.media.app.news.ReaderDetailWebActivity;
import com.calbedor.media.app.pic.activity.picwatch.CircleViewFlowExample;
import com.calbedor.media.app.tv.TvPlaysDetailActivity;
import com.calbedor.media.app.video.player.VideoPlayerActivity;
import com.calbedor.media.app.video.player.VideoPlayerTask;
import com.calbedor.music.MusicService2;
import com.calbedor.music.types.AudioItem2;
import com.calbedor.util.TRSJSONObject;
import com.calbedor.wcm.RemoteDataService;
import com.calbedor.wcm.callback.BaseDataAsynCallback;
import com.calbedor.xizang.voice.R;

import org.json.JSONException;

/**
 * 大导航页分发栏目内容
 *
 */
public class Dispatcher {

    private Context mContext;

    private String mLink;

    private DispatcherType mType;

    private String mTitle;

    /**
     * Each constant carries a fixed integer index, and getType maps such an index back to its
     * constant.
     */
    public enum DispatcherType {
        SINGLE_VIDEO(0), MULTIPLE_VIDEO(1), NEWS(2), MUSIC(3), //
        RADIO_DB(4), RADIO_ZB(5), PIC(6), TV(7), MUSIC_ALBUM(8), MV_MUSIC(9),AD(10);

        int index;

        DispatcherType(int _index) {
            this.index = _index;
        }

        public int getIndex() {
            return this.index;
        }

        /**
         * For example, getType(6) returns PIC, while 11 or -1 match no case and return null;
         * dispatch() treats null as no data.
         */
        public static final DispatcherType getType(int _index) {
            switch (_index) {
                case 0:
                    return SINGLE_VIDEO;
                case 1:
                    return MULTIPLE_VIDEO;
                case 2:
                    return NEWS;
                case 3:
                    return MUSIC;
                case 4:
                    return RADIO_DB;
                case 5:
                    return RADIO_ZB;
                case 6:
                    return PIC;
                case 7:
                    return TV;
                case 8:
                    return MUSIC_ALBUM;
                case 9:
                    return MV_MUSIC;
                case 10:
                    return AD;
            }
            return null;
        }
    }

    private OnLoadingListener mOnLoadingListener;

    public Dispatcher(Context _context, String _link, DispatcherType _type, //
            String _title, OnLoadingListener _onLoadingListener) {
        mContext = _context;
        mLink = _link;
        mType = _type;
        mTitle = _title;
        mOnLoadingListener = _onLoadingListener;
    }

    /**
     * The integer type goes through DispatcherType.getType, so an unknown number leaves mType
     * null, and dispatch() then only shows the no-data toast.
     */
    @Deprecated
    public Dispatcher(Context _context, String _link, int _type, //
            String _title, OnLoadingListener _onLoadingListener) {
        mContext = _context;
        mLink = _link;
        mType = DispatcherType.getType(_type);
        mTitle = _title;
        mOnLoadingListener = _onLoadingListener;
    }

    public void dispatch() {
        Intent intent = new Intent();
        // This check must come before the switch, because switching on a null enum throws a
        // NullPointerException.
        if (mType == null) {
            Toast.makeText(mContext, mContext.getString(R.string.pic_detail_des_nodata), Toast.LENGTH_SHORT).show();
            return;
        }

        switch (mType) {
            // These three types fall through to one shared detail activity, which reads the link
            // from the "url" extra.
            case SINGLE_VIDEO:
            case MULTIPLE_VIDEO:
            case TV:
                intent.setClass(mContext, TvPlaysDetailActivity.class);
                intent.putExtra("url", mLink);
                mContext.startActivity(intent);
                break;
            case NEWS:
                intent.setClass(mContext, ReaderDetailWebActivity.class);
                intent.putExtra("url", getLink());
                mContext.startActivity(intent);
                break;
            case AD:

                intent.setClass(mContext, WebViewActivity.class);
                intent.putExtra("url", getLink());
                intent.putExtra("title", mTitle);
                mContext.startActivity(intent);
                break;
            // These four types need fields that only the JSON behind the link provides, so no
            // activity is started here.
            case MUSIC:
            case RADIO_DB:
            case RADIO_ZB:
            case MV_MUSIC:
                downloadJson();
                break;
            case PIC:
                intent.setClass(mContext, CircleViewFlowExample.class);
                Bundle bundle = new Bundle();
                // The picture viewer reads the link under its own bundle key rather than the "url"
                // extra the other screens use.
                bundle.putString("mMainOther_URL", mLink);
                intent.putExtras(bundle);
                mContext.startActivity(intent);
                break;
            case MUSIC_ALBUM:
                intent.setClass(mContext, MusicMyPlayListActivity_2.class);
                intent.putExtra("url", mLink);
                intent.putExtra("songTypeNo", 2);
                intent.putExtra("topTitle", mTitle);
                mContext.startActivity(intent);
                break;
        }
    }

    private void downloadJson() {
        // Every beginLoading must be matched by endLoading, so both callbacks below end the
        // loading state.
        this.beginLoading();
        RemoteDataService service = new RemoteDataService();
        service.loadJSON(mLink, new BaseDataAsynCallback() {

            @Override
            public void onDataLoad(String _result) {
                try {
                    TRSJSONObject jsonObject = new TRSJSONObject(_result);
                    // A JSONException thrown while parsing or reading any key falls to the catch
                    // below, which shows the no-data toast instead of playing anything.
                    int docid = jsonObject.getInt("docid"), masid = jsonObject.getInt("masid");

                    AudioItem2 item = new AudioItem2();
                    item.setSongPath(jsonObject.getString("aURL"));
                    item.setDocid(String.valueOf(docid));
                    item.setMasid(String.valueOf(masid));

                    // mType is read when the response arrives, so a setType call made after
                    // dispatch() changes which branch runs. A type with no case here builds the
                    // item but plays nothing.
                    switch (mType) {
                        case MUSIC:
                            // 点播(音乐)
                            item.setType(AudioItem2.Type.Music);
                            item.setSongName(jsonObject.getString("title"));
                            item.setSingerName(jsonObject.getString("singer"));
                            MusicService2.playMusic(mContext, item);
                            break;
                        case RADIO_DB:
                            // 点播(电台)
                            item.setType(AudioItem2.Type.RadioDemand);
                            item.setSongName(jsonObject.getString("title"));
                            // On-demand radio has no performer, so the singer field is set to an
                            // empty string rather than left unset.
                            item.setSingerName("");
                            MusicService2.playMusic(mContext, item);
                            break;
                        case RADIO_ZB:
                            // 直播
                            item.setType(AudioItem2.Type.RadioLive);
                            item.setSongName(jsonObject.getString("title"));
                            // For live radio the "freq" value is stored in the singer slot, so it
                            // appears where a performer would.
                            item.setSingerName(jsonObject.getString("freq"));
                            MusicService2.playMusic(mContext, item);
                            break;
                        case MV_MUSIC:
                            // mv
                            VideoPlayerTask task = new VideoPlayerTask(mTitle, 0, masid, docid);
                            // The cast requires the context to be an Activity; a
                            // ClassCastException is not caught here, though the finally block
                            // still ends loading.
                            VideoPlayerActivity.play((Activity) mContext, task);
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(mContext, mContext.getString(R.string.pic_detail_des_nodata), Toast.LENGTH_SHORT).show();
                } finally {
                    // Running endLoading in finally stops the indicator whether playback started
                    // or parsing failed.
                    endLoading();
                }
            }

            @Override
            public void onError(String _url) {
                // A failed request only ends the loading state and shows no toast, unlike a parse
                // failure.
                endLoading();
            }

        });
    }

    /**
     * The listener is optional, so a null listener means loading state is simply not reported.
     */
    private void beginLoading() {
        if (null != mOnLoadingListener) {
            mOnLoadingListener.startLoading();
        }
    }

    private void endLoading() {
        if (null != mOnLoadingListener) {
            mOnLoadingListener.stopLoading();
        }
    }

    public String getLink() {
        return mLink;
    }

    public void setLink(String link) {
        this.mLink = link;
    }

    public DispatcherType getType() {
        return mType;
    }

    public void setType(DispatcherType type) {
        this.mType = type;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    /**
     * Callers implement this to show and hide progress around the asynchronous fetch used for
     * audio and MV entries.
     */
    public interface OnLoadingListener {

        public void startLoading();

        public void stopLoading();
    }
}
