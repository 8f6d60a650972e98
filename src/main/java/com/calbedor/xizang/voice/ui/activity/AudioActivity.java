/*
 * Shows the detail screen for one audio item: it takes the item from the launching intent or from
 * the application, fetches the item's detail JSON from its doc URL, and fills the title, cover,
 * blurred background and an embedded web page. When the item's media differs from the stored audio
 * URL, it asks the bound media handle to prepare that media. Playback is driven through the media
 * handle, and a registered callback stub moves the seek bar and swaps the play icon. Favorite,
 * like and download figures live in a per-document DocProperty row and in per-user Favorite and
 * Like rows in the AVOS cloud store. collect and praise do nothing until queryDoc has loaded
 * docProperty. After each page load, injected JavaScript restyles the web page, and its font
 * request is answered from app assets.
 */
package com.calbedor.xizang.voice.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.ClientCertRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.DeleteCallback;
import com.avos.avoscloud.GetCallback;
import com.avos.avoscloud.SaveCallback;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;
import com.calbedor.xizang.voice.MediaCallBackAidl;
import com.calbedor.xizang.voice.MediaHandleAidl;
import com.calbedor.xizang.voice.R;
import com.calbedor.xizang.voice.VtibetApplication;
import com.calbedor.xizang.voice.download.DownloadManager;
import com.calbedor.xizang.voice.entity.DetailItem;
import com.calbedor.xizang.voice.entity.DocProperty;
import com.calbedor.xizang.voice.entity.Favorite;
import com.calbedor.xizang.voice.entity.Like;
import com.calbedor.xizang.voice.entity.ListItem;
import com.calbedor.xizang.voice.entity.MyUser;
import com.calbedor.xizang.voice.utils.Blur;
import com.calbedor.xizang.voice.utils.Constant;
import com.calbedor.xizang.voice.utils.ImageLoaderUtil;
import com.calbedor.xizang.voice.utils.JsonUtil;
import com.calbedor.xizang.voice.utils.NetDialog;
import com.calbedor.xizang.voice.utils.TRSToastUtil;
import com.calbedor.xizang.voice.utils.http.HttpUtil;
import com.calbedor.xizang.voice.utils.http.callback.StringCallBack;
import com.calbedor.xizang.voice.view.SeekBar;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class AudioActivity extends VtibetActivity {
    private ImageView topbar_right_iv;
    private CircleImageView imageView;
    private ImageView video_detail_play_btn;
    private TextView name;
    private WebView webView;
    private LinearLayout layout_collect, layout_praise, layout_share, layout_download;
    private TextView txt_collect, txt_download, txt_praise, txt_share;
    private ImageView image_collect;
    private ListItem listItem;
    /**
     * Detail record parsed by loadData. It stays null until the detail request succeeds, and
     * share, download and the handler's two cases all read it.
     */
    private DetailItem item;
    /**
     * URL of the detail JSON, copied from the audio item in setUrl and requested by loadData.
     */
    private String docUrl;
    /**
     * Whether the current user has a Favorite row for this document. queryFavorite sets it, and
     * collect flips it only inside a successful save or delete callback, so collect uses it to
     * choose between creating and deleting.
     */
    private boolean isCollect = false;
    /**
     * Same role as isCollect, but for the user's Like row, kept by queryLike and praise.
     */
    private boolean isLike = false;
    /**
     * Object id of the user's Favorite row, needed to delete it when it is un-collected.
     */
    private String collectObjectId;
    /**
     * Object id of the user's Like row, used by praise to delete it.
     */
    private String likeObjectId;
    /**
     * Registered in onCreate and unregistered in onDestroy. Its negative callback pauses playback.
     */
    private NetDialog netDialog = new NetDialog();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // initView must run before setUrl, because the detail and cloud-query callbacks
            // started by setUrl write into the views and the seek bar that initView binds.
            initView();
            // Lists that open this page pass the item as the extra "item".
            if (getItem() != null) VtibetApplication.app().setAudioItem(getItem());
            setUrl();

            // From here on, player events from the media handle update the seek bar and play icon.
            // onDestroy removes the same stub.
            getMediaHandle().registerCallback(mediaCallBackAidl);

            netDialog.registerReceiver(this);
            netDialog.setCallBack(new NetDialog.CallBack() {
                @Override
                public void onPositiveCallback() {

                }

                @Override
                public void onNegativeCallback() {
                    // The pause goes through handler, which was built when the activity was
                    // constructed, so it runs on that thread's looper rather than inside the
                    // dialog callback.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                getMediaHandle().pause();
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent comes first so that later reads of the activity's intent see the new extras
        // rather than the original ones.
        setIntent(intent);
        super.onNewIntent(intent);
        // A new intent's "item" is stored as in onCreate, and the application's audio item is
        // re-read, so the same screen reloads for the new item.
        if (getItem() != null) VtibetApplication.app().setAudioItem(getItem());
        setUrl();
    }

    private void setUrl() {
        try {
            // The current audio item comes from the application (onCreate stores a passed "item"
            // there). Without it only a toast is shown and the previous fields stay as they were.
            if (VtibetApplication.app().getAudioItem() == null) {
                TRSToastUtil.getInstance().showToast(getString(R.string.audio_url_error));
            } else {
                // listItem supplies the docid for all three cloud queries and the JSON payload for
                // downloads. It is replaced here on every call, including from onNewIntent.
                listItem = VtibetApplication.app().getAudioItem();
                docUrl = VtibetApplication.app().getAudioItem().getDocurl();
                // The four calls run independently: loadData is an HTTP request and the other
                // three are background cloud queries, so their callbacks can finish in any order.
                loadData();
                queryDoc();
                queryFavorite();
                queryLike();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        topbar_right_iv = (ImageView) getViewById(R.id.topbar_right_iv);
        topbar_right_iv.setOnClickListener(onClickListener);

        imageView = (CircleImageView) getViewById(R.id.voice_detail_image);
        video_detail_play_btn = (ImageView) getViewById(R.id.video_detail_play_btn);
        name = (TextView) getViewById(R.id.voice_detail_name);
        // The client set here hides the page while it loads, serves the injected font from assets,
        // and restyles the page on finish. JavaScript is enabled because changeFont and changeBg
        // work through javascript: URLs.
        webView = (WebView) getViewById(R.id.voice_detail_webview);
        webView.setWebViewClient(new MyWebChromeClient());
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.setFocusable(false);

        layout_collect = (LinearLayout) getViewById(R.id.layout_collect);
        layout_praise = (LinearLayout) getViewById(R.id.layout_praise);
        layout_share = (LinearLayout) getViewById(R.id.layout_share);
        layout_download = (LinearLayout) getViewById(R.id.layout_download);

        txt_collect = (TextView) getViewById(R.id.txt_collect);
        txt_download = (TextView) getViewById(R.id.txt_download);
        txt_praise = (TextView) getViewById(R.id.txt_praise);
        txt_share = (TextView) getViewById(R.id.txt_share);

        image_collect = (ImageView) getViewById(R.id.image_collect);

        layout_collect.setOnClickListener(onClickListener);
        layout_praise.setOnClickListener(onClickListener);
        layout_share.setOnClickListener(onClickListener);
        layout_download.setOnClickListener(onClickListener);

        seekBar = (SeekBar) getViewById(R.id.voice_detail_seekBar);
        seekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
        video_detail_play_btn.setOnClickListener(onClickListener);


        // If the handle already has a prepared track, the bar is synced to its duration and
        // position, and the pause icon is shown while it plays. Otherwise the bar waits for
        // onPrepared.
        try {
            if (getMediaHandle() != null && getMediaHandle().isPrepared()) {
                seekBar.setMax(getMediaHandle().getDuration());
                seekBar.setProgress(getMediaHandle().getCurrentPosition());
                if (getMediaHandle().isPlaying()) {
                    video_detail_play_btn.setImageResource(R.drawable.ic_voice_pause);
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Its max is the handle's duration and its progress the handle's position, so a seek passes
     * the thumb value straight back to the handle.
     */
    private SeekBar seekBar;
    private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            try {
                // Playback is paused as soon as the user grabs the thumb. This listener never
                // calls play after the seek.
                getMediaHandle().pause();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The seek target is the thumb position in the same units as setMax(getDuration()).
            // For example, with max 180000 and the thumb released at the midpoint, the handle is
            // asked to seek to 90000.
            int progress = seekBar.getProgress();
            try {
                getMediaHandle().seek(progress);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    };

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.video_detail_play_btn:
                    try {
                        MediaHandleAidl handle = getMediaHandle();
                        // With no handle, or a handle that is not prepared, the click does
                        // nothing. The icon is not changed here; onPlay and onPause in the
                        // callback stub swap it.
                        if (handle == null || !handle.isPrepared()) {
                        } else {
                            if (handle.isPlaying()) {
                                handle.pause();
                            } else {
                                handle.play();
                            }
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.topbar_right_iv:
                    // The search button opens PackActivity with type "2005" and the search string
                    // as its title.
                    Intent intent = new Intent(AudioActivity.this, PackActivity.class);
                    intent.putExtra("type", "2005");
                    intent.putExtra("titleTxt", getResources().getString(R.string.search));
                    startActivity(intent);
                    break;
                case R.id.layout_collect://收藏
                    collect();
                    break;
                case R.id.layout_praise://点赞
                    praise();
                    break;
                case R.id.layout_download://下载
                    download();
                    break;
                case R.id.layout_share:
                    // Sharing needs the detail record, so a tap before loadData succeeds does
                    // nothing.
                    if (item != null) {
                        Constant.showShare(AudioActivity.this, item.getTitle(), item.getDesc(), item.getImage(), item.getWbURL());
                    }
                    break;
            }
        }
    };


    /**
     * A WebViewClient that hides the page while it loads, shows it again from a delayed runnable,
     * answers the marker URL from assets, and restyles each finished page.
     */
    private class MyWebChromeClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            changeFont();
            changeBg();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The view stays invisible until the delayed runnable posted from
            // shouldInterceptRequest makes it visible again.
            webView.setVisibility(View.INVISIBLE);

        }

        @Override
        public void onPageCommitVisible(WebView view, String url) {
            super.onPageCommitVisible(view, url);
        }

        @Override
        public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
            super.onReceivedClientCertRequest(view, request);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {

            WebResourceResponse webResourceResponse = super.shouldInterceptRequest(view, url);
            if (url != null && url.contains("**injection**/")) {
                String assertPath = url.substring(url.indexOf("**injection**/") + "**injection**/".length(), url.length());
                try {
                    webResourceResponse = new WebResourceResponse("application/x-font-ttf", "UTF8", getAssets().open(assertPath));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // WebView calls shouldInterceptRequest off the UI thread, so the visibility change is
            // posted to handler. Each resource request posts another 1500 ms runnable, and the
            // first one to fire reveals the page.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    webView.setVisibility(View.VISIBLE);
                }
            }, 1500);
            return webResourceResponse;
        }
    }

    private void changeFont() {

        // The injected style declares a font-face whose source uses the marker URL and forces that
        // family on every element. The font load therefore comes back through
        // shouldInterceptRequest, where it is served from assets.
        webView.loadUrl("javascript:!function(){s=document.createElement('style');s.innerHTML=\"@font-face{font-family:mytibetfont;src:url('**injection**/font/tibet.ttf');}*{font-family:mytibetfont !important;}\";document.getElementsByTagName('head')[0].appendChild(s);document.getElementsByTagName('body')[0].style.fontFamily = \"mytibetfont\";}()");
    }

    private void changeBg() {
        // Runs after every finished load and overrides the page body's background with #E5E5E5.
        webView.loadUrl("javascript:!function(){document.getElementsByTagName('body')[0].style.background = \"#E5E5E5\";}()");
    }

    /**
     * Both conditions are combined with AVQuery.and, so only a Like row matching both the current
     * user and this docid counts. With no logged-in user nothing runs and isLike keeps its
     * previous value. A query error is treated the same as finding no row. No view changes here.
     */
    public void queryLike() {
        if (AVUser.getCurrentUser() != null) {
            AVQuery<Like> queryuser = new AVQuery<>("Like");
            queryuser.whereEqualTo("user", AVUser.getCurrentUser());
            AVQuery<Like> queryid = new AVQuery<>("Like");
            queryid.whereEqualTo("docId", listItem.getDocid());
            AVQuery<Like> query = AVQuery.and(Arrays.asList(queryuser, queryid));
            query.getFirstInBackground(new GetCallback<Like>() {
                @Override
                public void done(Like like, AVException e) {
                    if (e == null && like != null) {
                        isLike = true;
                        likeObjectId = like.getObjectId();
                    } else {
                        isLike = false;
                    }
                }
            });
        }
    }

    /**
     * Works like queryLike, but for Favorite rows, and it also sets the collect icon's selected
     * state to match.
     */
    private void queryFavorite() {
        if (AVUser.getCurrentUser() != null) {
            AVQuery<Favorite> queryuser = new AVQuery<>("Favorite");
            queryuser.whereEqualTo("user", AVUser.getCurrentUser());
            AVQuery<Favorite> queryid = new AVQuery<>("Favorite");
            queryid.whereEqualTo("docId", listItem.getDocid());
            AVQuery<Favorite> query = AVQuery.and(Arrays.asList(queryuser, queryid));
            query.getFirstInBackground(new GetCallback<Favorite>() {
                @Override
                public void done(Favorite favorite, AVException e) {
                    if (e == null && favorite != null) {
                        isCollect = true;
                        collectObjectId = favorite.getObjectId();
                        image_collect.setSelected(true);
                    } else {
                        isCollect = false;
                        image_collect.setSelected(false);
                    }
                }
            });
        }
    }

    /**
     * Shared per-document counters: lists of users who favorited, liked or downloaded, plus a
     * download count. It is null until queryDoc's callback runs, and collect and praise return
     * early while it is null.
     */
    private DocProperty docProperty;

    private void queryDoc() {
        AVQuery<AVObject> query = new AVQuery<>("DocProperty");
        query.whereEqualTo("docId", listItem.getDocid());
        query.getFirstInBackground(new GetCallback<AVObject>() {
            @Override
            public void done(AVObject doc, AVException e) {
                if (e == null && doc != null) {
                    docProperty = (DocProperty) doc;
                    // The shown figures are list sizes, not stored numbers. For example, a
                    // favoriteUsers list holding 3 users gives collect_ formatted with "3", and a
                    // missing list shows "0".
                    List collectList = docProperty.getFavoriteUsers();
                    if (collectList != null) {
                        txt_collect.setText(getString(R.string.collect_, "" + collectList.size()));
                    } else {
                        txt_collect.setText(getString(R.string.collect_, "0"));
                    }

                    List likeList = docProperty.getLikeUsers();
                    if (likeList != null) {
                        txt_praise.setText(getString(R.string.praise_, "" + likeList.size()));
                    } else {
                        txt_praise.setText(getString(R.string.praise_, "0"));
                    }
                    // Downloads use a stored counter rather than the size of the downloadUsers
                    // list, because download adds one on every tap.
                    int download = docProperty.getDownloadCount();
                    txt_download.setText(getString(R.string.download_, "" + download));
                } else if (e == null || e.getCode() == AVException.OBJECT_NOT_FOUND) {
                    // Reached when the lookup finds no row. A fresh DocProperty for this docId is
                    // saved and all three counters show 0.
                    docProperty = new DocProperty();
                    docProperty.setDocId(listItem.getDocid());
                    docProperty.saveInBackground();
                    txt_collect.setText(getString(R.string.collect_, "0"));
                    txt_praise.setText(getString(R.string.praise_, "0"));
                    txt_download.setText(getString(R.string.download_, "0"));
                }
            }
        });
    }

    /**
     * The counter rises on every tap, but a user joins downloadUsers only once. For example, a
     * count of 4 becomes 5 and the text shows 5, while a repeat download by the same user leaves
     * the list size alone.
     */
    private void download() {
        try {
            if (docProperty != null) {
                docProperty.setDownloadCount(docProperty.getDownloadCount() + 1);

                List download = docProperty.getDownloadUsers() == null ? new ArrayList<MyUser>() : docProperty.getDownloadUsers();
                if (MyUser.getCurrentUser() != null && !download.contains(MyUser.getCurrentUser())) {
                    download.add(MyUser.getCurrentUser());
                    docProperty.setDownloadUsers(download);
                }
                docProperty.saveInBackground();
                txt_download.setText(getString(R.string.download_, "" + docProperty.getDownloadCount()));
            }

            // The download starts even when docProperty is null. If item has not loaded, reading
            // its media throws, the exception is printed, and no download starts. The listItem
            // JSON travels with the download.
            DownloadManager.getInstance().start(item.getMedia(), item.getImage(), item.getTitle(), JsonUtil.object2String(listItem), 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void collect() {
        // Collecting requires a logged-in user, who otherwise only sees a login toast. It also
        // requires docProperty to have loaded.
        MyUser myuser = AVUser.getCurrentUser(MyUser.class);
        if (myuser == null) {
            TRSToastUtil.getInstance().showToast(getString(R.string.login_tips));
        } else {
            if (docProperty == null) {
                return;
            }
            if (isCollect) {
                try {
                    // Builds a reference from the stored id alone and deletes that row. The local
                    // state and counter change only if the delete succeeds.
                    Favorite fav = AVObject.createWithoutData(Favorite.class, collectObjectId);
                    fav.deleteInBackground(new DeleteCallback() {
                        @Override
                        public void done(AVException e) {
                            if (e == null) {
                                image_collect.setSelected(false);
                                isCollect = false;
                                // The count text is refreshed only when the user was in
                                // favoriteUsers. Otherwise the shown number stays as it was.
                                List favorite = docProperty.getFavoriteUsers() == null ? new ArrayList<MyUser>() : docProperty.getFavoriteUsers();
                                if (favorite.contains(MyUser.getCurrentUser())) {
                                    favorite.remove(MyUser.getCurrentUser());
                                    docProperty.setFavoriteUsers(favorite);
                                    docProperty.saveInBackground();
                                    txt_collect.setText(getString(R.string.collect_, "" + favorite.size()));
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                final Favorite favorite = new Favorite();
                favorite.setUser(AVUser.getCurrentUser(MyUser.class));
                // The docid is stored as a string here, while praise stores the raw value.
                favorite.setDocId(listItem.getDocid() + "");
                favorite.setDocValue(listItem);
                favorite.setZh_CN(VtibetApplication.zh_CN);
                favorite.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(AVException e) {
                        if (e == null) {
                            TRSToastUtil.getInstance().showToast(getString(R.string.collect_s));
                            image_collect.setSelected(true);
                            // The new row's id is kept so a later tap can delete it without
                            // querying again.
                            collectObjectId = favorite.getObjectId();
                            isCollect = true;
                            List favoriteList = docProperty.getFavoriteUsers() == null ? new ArrayList<MyUser>() : docProperty.getFavoriteUsers();
                            if (!favoriteList.contains(MyUser.getCurrentUser())) {
                                favoriteList.add(MyUser.getCurrentUser());
                                docProperty.setFavoriteUsers(favoriteList);
                                docProperty.saveInBackground();
                                txt_collect.setText(getString(R.string.collect_, "" + favoriteList.size()));
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * 点赞
     */
    private void praise() {
        // Mirrors collect for likes: a login check, then either deleting the stored Like row or
        // saving a new one. Neither branch touches an icon; only the praise count text changes.
        MyUser myuser = AVUser.getCurrentUser(MyUser.class);
        if (myuser == null) {
            TRSToastUtil.getInstance().showToast(getString(R.string.login_tips));
        } else {
            if (docProperty == null) {
                return;
            }
            if (isLike) {
                try {
                    Like like = AVObject.createWithoutData(Like.class, likeObjectId);
                    like.deleteInBackground(new DeleteCallback() {
                        @Override
                        public void done(AVException e) {
                            if (e == null) {

                                isLike = false;
                                // Despite the variable's name, this is the likeUsers list. The
                                // user is removed from it, and the new size is shown.
                                List favorite = docProperty.getLikeUsers() == null ? new ArrayList<MyUser>() : docProperty.getLikeUsers();
                                if (favorite.contains(MyUser.getCurrentUser())) {
                                    favorite.remove(MyUser.getCurrentUser());
                                    docProperty.setLikeUsers(favorite);
                                    docProperty.saveInBackground();
                                    txt_praise.setText(getString(R.string.praise_, "" + favorite.size()));
                                }
                            }
                        }
                    });
                } catch (AVException e) {
                    e.printStackTrace();
                }
            } else {
                final Like like = new Like();
                like.setUser(AVUser.getCurrentUser(MyUser.class));
                like.setDocId(listItem.getDocid());
                like.setDocValue(listItem);
                like.setZh_CN(VtibetApplication.zh_CN);
                like.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(AVException e) {
                        if (e == null) {
                            isLike = true;
                            TRSToastUtil.getInstance().showToast(getString(R.string.praise_s));
                            // A missing likeUsers list starts empty, so the first like shows a
                            // count of 1.
                            List likeList = docProperty.getLikeUsers() == null ? new ArrayList<MyUser>() : docProperty.getLikeUsers();
                            if (!likeList.contains(MyUser.getCurrentUser())) {
                                likeList.add(MyUser.getCurrentUser());
                                docProperty.setLikeUsers(likeList);
                                docProperty.saveInBackground();
                                txt_praise.setText(getString(R.string.praise_, "" + likeList.size()));
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Receives parsed postData responses. For what 1 with code 0, it marks item as favorited and
     * selects the collect icon. For what 2 with code 0, it marks item as praised. Any other code
     * shows the server message as a toast. A missing "code" or "message" key throws, and the
     * exception is printed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1:
                    JSONObject favoriteJson = (JSONObject) msg.obj;
                    try {
                        int code = favoriteJson.getInt("code");
                        String message = favoriteJson.getString("message");
                        if (code == 0) {
                            item.setIsfavorite(1);
                            image_collect.setSelected(true);
                        } else {
                            Toast.makeText(AudioActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    JSONObject praiseJson = (JSONObject) msg.obj;
                    try {
                        int code = praiseJson.getInt("code");
                        String message = praiseJson.getString("message");
                        if (code == 0) {
                            item.setIspraise(1);
                        } else {
                            Toast.makeText(AudioActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    /**
     * Makes an authorized GET request, parses the body as JSON and hands it to handler with the
     * given what. A body that is not valid JSON is printed and dropped, so handler never sees it.
     */
    private void postData(final int what, String url) {
        HttpUtil.getInstance().loadDataByGetAuth(this, url, true, new StringCallBack() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    Message message = handler.obtainMessage(what);
                    message.obj = object;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void loadData() {
        // The response must be JSON whose "datas" field holds a DetailItem. If parsing fails, the
        // exception is swallowed, item keeps its previous value and setData is not called.
        HttpUtil.getInstance().loadData(docUrl, new StringCallBack() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    Gson gson = new Gson();
                    item = gson.fromJson(object.getString("datas"), DetailItem.class);
                    setData();
                } catch (Exception e) {
                    //TODO 加载出错
                }
            }
        });
    }

    private void setData() {
        // The channel image is loaded twice: once into the circular cover, and once as a raw
        // bitmap that Glide hands back for blurring.
        ImageLoaderUtil.loadVoiceImage(this, item.getChannel().getImage(), imageView);

        Glide.with(this)
                .load(item.getChannel().getImage())
                .asBitmap()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        // The bitmap is blurred with Blur.fastblur (argument 50) and set as the
                        // background of the whole audio_layout.
                        Drawable drawable = new BitmapDrawable(Blur.fastblur(AudioActivity.this, resource, 50));
                        findViewById(R.id.audio_layout).setBackground(drawable);
                    }
                });


        name.setText(item.getTitle());

        // Loading the detail's page starts the web client cycle: hide, serve the font, reveal
        // after a delay, then restyle.
        webView.loadUrl(item.getDocurl());

        // Media is prepared only when the item has a media URL that differs from the one saved by
        // Constant. Reopening the same audio therefore keeps the current playback. For example,
        // opening item B while A's URL is saved runs init and prepares B, then saves B's URL. If
        // init or prepared throws, the URL is not saved, so the next open tries again.
        if (!TextUtils.isEmpty(item.getMedia()) && !Constant.getAudioUrl(this).equals(item.getMedia())) {
            try {
                getMediaHandle().init();
                getMediaHandle().prepared(item.getMedia());
                Constant.setAudioUrl(this, item.getMedia());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Has no effect on this screen, which controls play and pause through its own button.
     */
    @Override
    public void onAudioPlayClick(View view) {

    }

    /**
     * Player events from the media handle. onError is ignored. onPrepared sizes the bar. Play,
     * pause and stop swap the icon and report the playing flag through playStatus.
     */
    private MediaCallBackAidl.Stub mediaCallBackAidl = new MediaCallBackAidl.Stub() {
        @Override
        public void onError(String message) {
        }

        @Override
        public void onPrepared() throws RemoteException {
            Log.d("vtibet_activity", "onPrepared: " + getMediaHandle().getDuration());
            // Max and progress are set together so the thumb lands on the current position of the
            // newly prepared track.
            seekBar.setMax(getMediaHandle().getDuration());
            seekBar.setProgress(getMediaHandle().getCurrentPosition());
        }

        @Override
        public void onCompletion() {
            playStatus(false);
        }

        @Override
        public void onBufferingUpdate(int percent) {
            // The buffering percent is written straight into the secondary progress.
            seekBar.setSecondaryProgress(percent);
        }

        @Override
        public void onCurrentPosition(int position) {
            seekBar.setProgress(position);
        }

        @Override
        public void onPlay() {
            video_detail_play_btn.setImageResource(R.drawable.ic_voice_pause);
            playStatus(true);
        }

        @Override
        public void onPause() {
            video_detail_play_btn.setImageResource(R.drawable.ic_voice_play);
            playStatus(false);
        }

        @Override
        public void onStop() {
            // A stop rewinds the bar to zero, and the icon returns to play.
            seekBar.setProgress(0);
            video_detail_play_btn.setImageResource(R.drawable.ic_voice_play);
            playStatus(false);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Undoes the registrations made in onCreate, so neither the media handle nor the
            // receiver keeps a reference to the destroyed activity.
            getMediaHandle().unregisterCallback(mediaCallBackAidl);
            netDialog.unregisterReceiver(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getContentView() {
        return R.layout.activity_audio;
    }
}
