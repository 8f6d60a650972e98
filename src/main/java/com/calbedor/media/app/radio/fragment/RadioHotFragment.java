/*
 * Shows a list of recommended radio entries loaded as JSON from a configured URL, and drives a
 * player panel (previous, next, play/pause, seek, volume, collect/share menu) that plays the
 * selected entry through MusicService2. onCreate resolves the URL and onCreateView binds the views
 * and starts initData. When the load arrives, parseData fills mRadioList, then initView attaches
 * the adapter and item clicks and initRadioPalyer wires the controls. Pull-to-refresh and
 * load-more come back through refresh and loadMore, which reuse parseData on the same list.
 * Playback state returns through mMusicStateReceiver, registered only between onResume and
 * onPause, and mSelectIndex is the position shared by the list, the prev/next buttons, the menu
 * and playRadio.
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.calbedor.components.collection.CollectionManager;
import com.calbedor.components.share.GoShare;
import com.calbedor.media.XizangVoiceApplication;
import com.calbedor.media.app.mainactivity.Dispatcher;
import com.calbedor.media.app.mainactivity.MainActivity;
import com.calbedor.media.app.radio.adapter.RadioHotListAdapter;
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

/**
 * 推荐电台
 */
public class RadioHotFragment extends Fragment implements IDataUpdateCallback {
    private final String TAG    = getClass().getSimpleName();
    /**
     * Tag put on every item this page plays; the receiver compares it to tell this page's playback
     * from other pages', and the collection extras store it too.
     */
    public static final String AUDIO_TAG = "radio_hot";
    
    /**
     * Container of the player controls; the control views below are looked up inside it rather
     * than in the root view.
     */
    private View mRadioPlayerLayout;
    /**
     * Visible until the first load either succeeds or fails, then hidden in favour of the list.
     */
    private View mLoadingLayout;
    private ImageView mLastRadioView;
    private ImageView mNextRadioView;
    private ImageView mMenuView;
    private ImageView mVolumeView;
    private ImageView mPlayRadioView;
    private TextView mCurrentDurationView;
    private TextView mTotalDurationView;
    private SeekBar mProgressSeekBar;

    private XListView mRadioListView;

    private RadioHotListAdapter mListAdapter;
    /**
     * Created in initData and filled by parseData; the adapter wraps this same instance, so
     * refresh clears it and refills it in place instead of replacing it.
     */
    private List<RadioEntity> mRadioList;
    private String mRadioHotUrl;
    /**
     * Index into mRadioList of the entry to play; item clicks store the list position minus one,
     * so list position 1 maps to entry 0, and it is not reset when the list is refreshed.
     */
    private int mSelectIndex = 0;
    
    /**
     * Last duration reported for this page's item, used by the seek listener to turn a 0..100 bar
     * position back into a playback position.
     */
    private int mTotalDuration = 0;
    /**
     * Zero-based page_index and page_count from the most recently parsed page; getPageCount hands
     * the count to the list listener.
     */
    private int mPageIndex;
    private int mPageCount;
    
    /**
     * True while the latest status belongs to this page; the play button then pauses or resumes
     * instead of starting the selected entry again.
     */
    private boolean mInPlayProgress;
    /**
     * Set while the user drags the progress bar and for 500 ms after release, so incoming status
     * updates do not move the thumb under the finger.
     */
    private boolean mIsProgressPressed;
    /**
     * Any status with no item or a different tag resets the panel to idle; otherwise the status is
     * kept and, for RadioDemand items only, the icon, progress and time labels are updated.
     */
    private MusicStateReceiver mMusicStateReceiver = new MusicStateReceiver() {
        @Override
        public void onReceive(MusicPlayStatus _status) {
            if (_status.item == null || !AUDIO_TAG.equals(_status.item.getTag())) {
                mInPlayProgress = false;
                mPlayStatus = null;// 要操作非本页的可用逻辑
                mPlayRadioView.setImageResource(R.drawable.music_player_play);
                mProgressSeekBar.setProgress(0);
                if (mCurrentDurationView.getVisibility() == View.VISIBLE) {
                    mCurrentDurationView.setVisibility(View.GONE);
                }
                if (mTotalDurationView.getVisibility() == View.VISIBLE) {
                    mTotalDurationView.setVisibility(View.GONE);
                }
                return;
            }
            mInPlayProgress = true;
            mPlayStatus = _status;

            // mPlayStatus is already stored above, so a tagged item of another type still lets the
            // play button pause or resume it, but leaves the panel display alone.
            if (_status.item.getType() == AudioItem2.Type.RadioDemand) {
                int currentDuration = _status.currentPosition;
                int totalDuration = _status.duration;
                mTotalDuration = totalDuration;
                if (_status.status.isPlaying()) {
                    // 停止播放的状态
                    mPlayRadioView.setImageResource(R.drawable.music_player_pause);
                }
                else {
                    // 继续播放的状态
                    mPlayRadioView.setImageResource(R.drawable.music_player_play);
                }
                
                if (!mIsProgressPressed) {// 进度条已经被压下就不要去动它
                    // Progress is a percentage: position 30000 of 120000 gives 25. The double
                    // division does not throw; a zero total gives NaN, which the int cast turns
                    // into 0.
                    mProgressSeekBar.setProgress((int)(100.0 * currentDuration / totalDuration));
                }
                
                mCurrentDurationView.setText(Tool.translateLongToTime(currentDuration));
                mTotalDurationView.setText(Tool.translateLongToTime(totalDuration));
                if (mCurrentDurationView.getVisibility() != View.VISIBLE) {
                    mCurrentDurationView.setVisibility(View.VISIBLE);
                }
                if (mTotalDurationView.getVisibility() != View.VISIBLE) {
                    mTotalDurationView.setVisibility(View.VISIBLE);
                }
            }
        }
    };
    /**
     * Status of this page's current item, or null after a foreign status; the play button reads it
     * only when mInPlayProgress is true.
     */
    private MusicPlayStatus mPlayStatus;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Resolved once and shared by the first load in initData and by the list listener that
        // refreshes and loads more pages.
        mRadioHotUrl = XizangVoiceApplication.getInstance().getWCMUrl(R.string.radio_hot_path);
    }
        
    @Override
    public View onCreateView(LayoutInflater _inflater, ViewGroup _container,
            Bundle _savedInstanceState) {
        View rootView = _inflater.inflate(R.layout.radio_hot_fragment, null);

        mRadioListView = (XListView)rootView.findViewById(R.id.radio_hot_list);
        // 设置listview监听事件
        mRadioListView.setXListViewListener(new DefaultXListViewListener(getActivity(), mRadioHotUrl, this));
        mRadioPlayerLayout = rootView.findViewById(R.id.radio_player_layout);
        mLoadingLayout = rootView.findViewById(R.id.loading_layout);
        mProgressSeekBar = (SeekBar)mRadioPlayerLayout.findViewById(R.id.radio_player_seekbar);
        mLastRadioView = (ImageView)mRadioPlayerLayout.findViewById(R.id.radio_player_last);
        mNextRadioView = (ImageView)mRadioPlayerLayout.findViewById(R.id.radio_player_next);
        mMenuView = (ImageView)mRadioPlayerLayout.findViewById(R.id.radio_player_menu);
        mVolumeView = (ImageView)mRadioPlayerLayout.findViewById(R.id.radio_player_volume);
        mPlayRadioView = (ImageView)mRadioPlayerLayout.findViewById(R.id.radio_player_play);
        mCurrentDurationView = (TextView)mRadioPlayerLayout.findViewById(R.id.radio_player_current_time);
        mTotalDurationView = (TextView)mRadioPlayerLayout.findViewById(R.id.radio_player_total_time);
        
        // The load runs asynchronously, so the view is returned at once with the loading layout
        // showing.
        initData();
        return rootView;
    }

    /**
     * Starts with an empty list each time the view is created, then loads the first page and only
     * after that builds the adapter and player controls.
     */
    private void initData() {
        mRadioList = new ArrayList<RadioEntity>();
        RemoteDataService service = new RemoteDataService();
        service.loadLocalJSON(mRadioHotUrl, new BaseDataAsynCallback() {
            @Override
            public void onDataLoad(String _result) {
                // A null activity means the fragment was detached before the callback; touching
                // views or resources then would fail.
                if (getActivity() == null) {
                    return;// 已经退出了此Activity
                }
                try {
                    // Order matters here. The adapter wraps the list that parseData filled, and
                    // the player controls are wired only after that. If parsing throws, the
                    // finally block still runs initView and initRadioPalyer and shows the
                    // list.
                    parseData(_result);
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    initView();
                    initRadioPalyer();
                    mLoadingLayout.setVisibility(View.GONE);
                    mRadioListView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(String _url) {
                if (getActivity() == null) {
                    return;// 已经退出了此Activity
                }
                // On failure the URL is shown in a toast and the list is revealed, but no adapter
                // is set and the player controls stay unwired on this path.
                BoToast.makeToast(getActivity(), _url, Toast.LENGTH_LONG)
                        .show();
                mLoadingLayout.setVisibility(View.GONE);
                mRadioListView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onDataChanged() {
                if (getActivity() == null) {
                    return;// 已经退出了此Activity
                }
                // A change report from the service starts the list's own refresh, whose result
                // arrives later in refresh().
                mRadioListView.startRefresh();
            }
        });
    }

    /**
     * Appends one page to mRadioList without clearing it; refresh clears first, loadMore does not.
     * Any missing key throws partway, leaving the entries parsed before it in the list. With
     * page_index 2 and page_count 3 the page is the last one, so the footer says there is no more
     * data.
     */
    private void parseData(String _result) throws JSONException {
        TRSJSONObject jsonObject = new TRSJSONObject(_result);
        TRSJSONObject pageObject = (TRSJSONObject)jsonObject
                .getJSONObject("page_info");
        mPageIndex = pageObject.getInt("page_index");
        mPageCount = pageObject.getInt("page_count");
        if (mPageIndex == mPageCount - 1) {
            mRadioListView.setFooterText(getResources().getString(
                    R.string.no_more_data));
        }

        // Each element is cast to TRSJSONObject, relying on the parser producing that subtype for
        // nested objects.
        JSONArray resultArray = jsonObject.getJSONArray("datas");
        for (int i = 0; i < resultArray.length(); i++) {
            TRSJSONObject dataObject = (TRSJSONObject)resultArray.getJSONObject(i);
            String title = dataObject.getString("title");
            String desc = dataObject.getString("desc");
            String feq = dataObject.getString("feq");// 电台频率
            String pv = dataObject.getString("pv");
            String date = dataObject.getString("date");
            String pic = dataObject.getString("pic");
            String iURL = dataObject.getString("iURL");
            String aURL = dataObject.getString("aURL");
            int masid = dataObject.getInt("masid");
            int docid = dataObject.getInt("docid");
            String wbContent = dataObject.getString("wbContent");
            String wbURL = dataObject.getString("wbURL");
            mRadioList.add(new RadioEntity(title, desc, feq, pv, date, pic, iURL, aURL,
                    masid, docid, wbContent, wbURL));
        }

    }

    private void initView() {
        // The adapter holds mRadioList itself, which is why later parses only need
        // notifyDataSetChanged.
        mListAdapter = new RadioHotListAdapter(getActivity(), mRadioList);
        mRadioListView.setAdapter(mListAdapter);
        mRadioListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> _parent, View _view,
                    final int _position, long _id) {
                // The first listener runs on confirmation and plays; the second runs on cancel and
                // does nothing. When needShow is false no warning is needed and the entry plays
                // directly, the same pattern the prev and next buttons use.
                MobileNetworkNotifyDialog notifyDialog = new MobileNetworkNotifyDialog(
                        getActivity(),
                        getString(R.string.net_alert_radio_recommed),
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // The position is read at confirm time from the final captured
                                // value, so the entry tapped is the one played even if the dialog
                                // stays open.
                                mSelectIndex = _position - 1;
                                playRadio();                            
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        });

                if (notifyDialog.needShow()) {
                    notifyDialog.show();
                } else {
                    mSelectIndex = _position - 1;
                    playRadio();
                }
        
            }
            
        });
    }

    
    private void initRadioPalyer() {
        mProgressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar _seekBar) {
                // Converts the percentage back: progress 25 with a total of 120000 seeks to 30000.
                int seekPosition = Math.round((float) _seekBar.getProgress() * mTotalDuration / 100f);
                MusicService2.seekToPosition(getActivity(), seekPosition);
                // The flag is cleared late so status updates sent before the seek takes effect
                // cannot snap the thumb back to the old position.
                mProgressSeekBar.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mIsProgressPressed = false;
                    }
                    
                }, 500);
                
            }
            @Override
            public void onStartTrackingTouch(SeekBar _seekBar) {
                mIsProgressPressed = true;
            }   
            @Override
            public void onProgressChanged(SeekBar _seekBar, int _progress,
                    boolean _fromUser) {}
        });
        
        mLastRadioView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View _v) {
                // At the first entry the button only shows a toast and never asks for
                // confirmation.
                if (mSelectIndex == 0) {
                    BoToast.makeToast(getActivity(),
                            R.string.radio_player_first, Toast.LENGTH_SHORT)
                            .show();
                } else {

                    MobileNetworkNotifyDialog notifyDialog = new MobileNetworkNotifyDialog(
                            getActivity(),
                            getString(R.string.net_alert_radio_recommed),
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    mSelectIndex--;
                                    playRadio();

                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            });

                    if (notifyDialog.needShow()) {
                        notifyDialog.show();
                    } else {
                        mSelectIndex--;
                        playRadio();
                    }
                }
            }
        });
        
        mNextRadioView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View _v) {
                // At the last entry, or with an empty list where size minus one is -1, this shows
                // a toast instead of advancing.
                if (mSelectIndex >= mRadioList.size() - 1) {
                    BoToast.makeToast(getActivity(),
                            R.string.radio_player_last, Toast.LENGTH_SHORT)
                            .show();
                } else {

                    MobileNetworkNotifyDialog notifyDialog = new MobileNetworkNotifyDialog(
                            getActivity(),
                            getString(R.string.net_alert_radio_recommed),
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    mSelectIndex++;
                                    playRadio();

                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            });

                    if (notifyDialog.needShow()) {
                        notifyDialog.show();
                    } else {
                        mSelectIndex++;
                        playRadio();
                    }
                    
                }
            }
        });
        
        mMenuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View _v) {
                // The menu is inflated anew on every tap, so its collection state is re-read each
                // time it opens.
                View menuView = LayoutInflater.from(getActivity()).inflate(R.layout.radio_player_menu, null);
                View collectionView = menuView.findViewById(R.id.radio_player_menu_collection_layout);
                // Guards an index past the end, for example when nothing has loaded yet, so the
                // menu simply does not open.
                if (mRadioList.size() <= mSelectIndex) {
                    return;
                }
                final RadioEntity radioEntity = mRadioList.get(mSelectIndex);
                final CollectionManager collectionManager = new CollectionManager(getActivity());
                boolean isCollected = collectionManager.isCollected(AppConstants.ModuleType.RADIO, radioEntity.getAURL());
                // A true argument draws the not-collected look, so the stored state is negated
                // here for the initial display.
                changeCollectionColor(collectionView, !isCollected);
                collectionView.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View _v) {
                        // The state is queried again at tap time rather than reusing the value
                        // above, so repeated taps alternate between collecting and cancelling; the
                        // pre-toggle value passed to changeCollectionColor draws the state after
                        // the toggle.
                        boolean isCollected = collectionManager.isCollected(AppConstants.ModuleType.RADIO, radioEntity.getAURL());
                        changeCollectionColor(_v, isCollected);
                        if (isCollected) {
                            collectionManager.cancleCollection(AppConstants.ModuleType.RADIO, radioEntity.getAURL());
                        } else {
                            // Extras carry the page tag, the frequency under "channel" and the
                            // share text and URL alongside the title and audio URL.
                            HashMap<String, String> extend = new HashMap<String, String>();
                            extend.put("tag", RadioHotFragment.AUDIO_TAG);
                            extend.put("channel", radioEntity.getFeq());
                            extend.put("wbContent", radioEntity.getWbContent());
                            extend.put("wbURL", radioEntity.getWbURL());
                            collectionManager.collect(radioEntity.getTitle(), radioEntity.getAURL(),
                                    AppConstants.ModuleType.RADIO, Dispatcher.DispatcherType.RADIO_DB, extend);
                        }
                    }
                });
                
                View shareView = menuView.findViewById(R.id.radio_player_menu_share_layout);
                shareView.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View _v) {
                        GoShare goShare = new GoShare(getActivity(), radioEntity.getTitle(), radioEntity.getWbContent(), radioEntity.getWbURL(), null);
                        goShare.shareStart();                        
                    }
                });
                
                // A new focusable, outside-touchable window with a background, placed 10 px from
                // the left and 67 density-scaled units above the bottom of the fragment's view.
                PopupWindow mMenuWindow = new PopupWindow(menuView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                mMenuWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.reader_detail_menu_bg));
                mMenuWindow.setOutsideTouchable(true);
                mMenuWindow.setFocusable(true);
                mMenuWindow.showAtLocation(getView(), Gravity.BOTTOM|Gravity.LEFT, 10, (int)(67 * MainActivity.density));
            }
        });
        
        mVolumeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View _v) {
                // Maps the stream's volume range onto a 0..100 bar: volume 9 of max 15 shows 60,
                // and dragging to 60 sets 60 * 15 / 100 = 9, with integer division truncating.
                VerticalSeekBar volumeSeekBar = (VerticalSeekBar)LayoutInflater.from(getActivity()).inflate(R.layout.radio_player_volume, null);
                volumeSeekBar.setMax(100);
                final AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
                final int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                int originVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                volumeSeekBar.setProgress(originVolume * 100 / maxVolume);
                // The listener is attached after the initial setProgress, so opening the popup
                // does not rewrite the current volume.
                volumeSeekBar.setOnSeekBarChangeListener(new VerticalSeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onStopTrackingTouch(
                            VerticalSeekBar VerticalSeekBar) { }
                    
                    @Override
                    public void onStartTrackingTouch(
                            VerticalSeekBar VerticalSeekBar) { }
                    
                    @Override
                    public void onProgressChanged(
                            VerticalSeekBar VerticalSeekBar, int _progress,
                            boolean _fromUser) {                        
                        // Every progress change, not only the final one, sets the stream volume
                        // and shows the system volume UI.
                        audioManager.setStreamVolume(
                                AudioManager.STREAM_MUSIC,
                                _progress * maxVolume / 100,
                                AudioManager.FLAG_SHOW_UI);                       
                    }
                });
                
                PopupWindow mVolumeWindow = new PopupWindow(volumeSeekBar, ViewGroup.LayoutParams.WRAP_CONTENT, (int)(250 * MainActivity.density));
                mVolumeWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_video_player_popup));
                mVolumeWindow.setOutsideTouchable(true);
                mVolumeWindow.setFocusable(true);
                mVolumeWindow.showAtLocation(getView(), Gravity.BOTTOM|Gravity.RIGHT, 50, (int)(67 * MainActivity.density));
            }
        });
        
        mPlayRadioView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View _v) {
                // Pauses or resumes only when this page owns the current playback; otherwise it
                // starts the entry at mSelectIndex, which is 0 before any selection.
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
     * 改变一下收藏按钮的性状
     */
    private void changeCollectionColor(View _v, boolean isCollected) {
        // The image and text are looked up inside the view passed in, which is the collection
        // layout in both callers.
        ImageView collectionIV = (ImageView)_v.findViewById(R.id.radio_player_menu_collection_iv);
        TextView collectionTV = (TextView)_v.findViewById(R.id.radio_player_menu_collection_tv);
        if (isCollected) {
            collectionIV.setImageResource(R.drawable.reader_detail_uncollection);
            collectionTV.setTextColor(getResources().getColorStateList(R.color.reader_detail_menu_normal));
        } else {
            collectionIV.setImageResource(R.drawable.reader_detail_collection);
            collectionTV.setTextColor(getResources().getColorStateList(R.color.reader_detail_menu_collection));
        }
    }

    /**
     * Does nothing when the index is past the end of the list. The frequency travels as the singer
     * name and the tag equals AUDIO_TAG, so the status broadcast, not this method, updates the
     * panel.
     */
    private void playRadio() {
        if (mRadioList.size() > mSelectIndex) {
            RadioEntity radioEntity = mRadioList.get(mSelectIndex);
            Log.d(TAG, "播放电台" + radioEntity.getTitle());
            AudioItem2 item = new AudioItem2();
            item.setType(AudioItem2.Type.RadioDemand);
            item.setSongPath(radioEntity.getAURL());
            item.setSongName(radioEntity.getTitle());
            item.setSingerName(radioEntity.getFeq());
            item.setTag("radio_hot");
            MusicService2.playMusic(getActivity(), item);
        }
    }

    /**
     * Replaces the list contents with a fresh first page. Even on null input, a detached fragment
     * or a parse error, the finally block stamps the time and ends the refresh animation.
     */
    @Override
    public void refresh(String _result) {
        try {
            if ((_result == null) || (getActivity() == null)) {
                return;
            }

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

    @Override
    public void refreshFailed() {
    }

    @Override
    public void loadFailed() {
    }

    /**
     * Appends the next page to the existing entries and always ends the load-more state in the
     * finally block.
     */
    @Override
    public void loadMore(String _result) {
        try {
            if ((_result == null) || (getActivity() == null)) {
                return;
            }

            parseData(_result);
            mListAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            mRadioListView.stopLoadMore();
        }
    }

    @Override
    public int getPageCount() {
        return mPageCount;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Registering first and then querying makes the service send a status at once, so the
        // panel matches playback started while this page was away.
        mMusicStateReceiver.register(getActivity());
        MusicService2.queryPlayMusicStatus(getActivity());
    }
    
    @Override
    public void onPause() {
        super.onPause();
        // While paused no status updates arrive, so the panel may be stale until the next onResume
        // query.
        mMusicStateReceiver.unregister(getActivity());
    }
    
    @Override
    public void onStop() {
        super.onStop();
    }
}
