/*
 * Shows one video article: loadData fetches the detail JSON, Gson turns its "datas" field into a
 * DetailItem, and setData fills the labels, the web view and the video player. The counts of
 * favorites, likes and downloads come from a DocProperty backend record keyed by the list item's
 * docid, which queryDoc creates with zero counts when none is found. On each resume the current
 * user's Favorite and Like records are looked up, and collect and praise then delete or create
 * them, keeping docProperty's user lists in step. When zh_CN is not 1, the web client hides the
 * page, serves a font from the app assets and injects it with JavaScript before showing the page
 * again. The shared handler carries this UI work back to the main thread, and init must run before
 * loadData because the load callbacks write into the views that init finds.
 */
package com.calbedor.xizang.voice.ui.fragment;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ClientCertRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.DeleteCallback;
import com.avos.avoscloud.GetCallback;
import com.avos.avoscloud.SaveCallback;
import com.google.gson.Gson;
import com.calbedor.xizang.voice.R;
import com.calbedor.xizang.voice.VtibetApplication;
import com.calbedor.xizang.voice.download.DownloadManager;
import com.calbedor.xizang.voice.entity.DetailItem;
import com.calbedor.xizang.voice.entity.DocProperty;
import com.calbedor.xizang.voice.entity.Favorite;
import com.calbedor.xizang.voice.entity.Like;
import com.calbedor.xizang.voice.entity.ListItem;
import com.calbedor.xizang.voice.entity.MyUser;
import com.calbedor.xizang.voice.ui.base.TRSFragment;
import com.calbedor.xizang.voice.utils.Constant;
import com.calbedor.xizang.voice.utils.JsonUtil;
import com.calbedor.xizang.voice.utils.NetDialog;
import com.calbedor.xizang.voice.utils.TRSToastUtil;
import com.calbedor.xizang.voice.utils.http.HttpUtil;
import com.calbedor.xizang.voice.utils.http.callback.StringCallBack;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class VideoDetailFragment extends TRSFragment implements View.OnClickListener {
    private WebView webView;
    private JCVideoPlayerStandard videoPlayer;
    private TextView video_source, video_data, video_title;
    private ImageView image_collect;
    private TextView txt_download, txt_collect, txt_praise;
    /**
     * Backend object ids of the current user's Favorite and Like records. The queries write them
     * only on a hit and the saves write them on success; collect and praise pass them to
     * createWithoutData to delete the record.
     */
    private String collectObjectId, likeObjectId;
    /**
     * Select which branch collect and praise take. They change only in the query and save/delete
     * callbacks, so taps made before a callback returns repeat the same branch.
     */
    private boolean isCollect = false, isLike = false;
    /**
     * Filled by loadData's Gson parse and stays null until that succeeds; share and download read
     * it.
     */
    private DetailItem item;
    /**
     * Set only by queryDoc, either to the fetched record or to a newly created one. While it is
     * null, collect and praise return early and download skips the counter update.
     */
    private DocProperty docProperty;
    private NetDialog netDialog = new NetDialog();
    private View view;
    /**
     * Created as a field initializer, so it is tied to the looper of the thread that builds the
     * fragment; the web client and the dialog callback post UI work through it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1://检查是否收藏
                    // A code of 0 marks the loaded item as a favorite and selects the collect
                    // icon; any other code shows the server's message. A missing key or a null
                    // item ends up in the catch below.
                    JSONObject j = (JSONObject) msg.obj;
                    try {
                        int code = j.getInt("code");
                        String message = j.getString("message");
                        if (code == 0) {
                            item.setIsfavorite(1);
                            image_collect.setSelected(true);
                        } else {
                            TRSToastUtil.getInstance().showToast(message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                case 2://检查是否已经点过赞
                    // Same handling as case 1, but a code of 0 only sets the praise flag on item
                    // and changes no view.
                    JSONObject j2 = (JSONObject) msg.obj;
                    try {
                        int code = j2.getInt("code");
                        String message = j2.getString("message");
                        if (code == 0) {//已经点过赞
                            item.setIspraise(1);
                        } else {
                            TRSToastUtil.getInstance().showToast(message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
            }
        }
    };
    private ListItem listItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The "item" argument is read before pause(), so a RemoteException from pause() does
            // not skip that read.
            listItem = (ListItem) getArguments().getSerializable("item");
            if (VtibetApplication.app().getMediaHandleAidl() != null) {
                VtibetApplication.app().getMediaHandleAidl().pause();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // The receiver is registered here and unregistered in onDestroy, so the two calls stay
        // paired across the fragment's lifetime.
        netDialog.registerReceiver(getActivity());
        netDialog.setCallBack(new NetDialog.CallBack() {
            @Override
            public void onPositiveCallback() {

            }

            @Override
            public void onNegativeCallback() {
                // release is posted to the handler so it runs on the handler's thread, whichever
                // thread the dialog invokes the callback from.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        videoPlayer.release();
                    }
                });
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the view is kept in a field because init looks up every child
        // through it.
        view = inflater.inflate(R.layout.fragment_video, null);
        // init has to come first: loadData's callback calls setData, which writes into the views
        // init assigns.
        init();
        loadData();
        return view;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onPause() {
        super.onPause();
        // 2: playing
        if (videoPlayer.currentState == 2) {
            // Pausing goes through a simulated tap on the player's start button, so the player
            // updates its own state and controls just as it would for a user tap.
            videoPlayer.startButton.performClick();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        webView = (WebView) view.findViewById(R.id.video_detail_webview);
        // JavaScript is needed because changeFont runs its style injection through a javascript:
        // URL.
        webView.getSettings().setJavaScriptEnabled(true);
        // Despite its name, MyWebChromeClient is a WebViewClient, and setWebViewClient is where it
        // has to be installed.
        webView.setWebViewClient(new MyWebChromeClient());
        videoPlayer = (JCVideoPlayerStandard) view.findViewById(R.id.videoplayer);
        // All four action rows share this fragment as listener; onClick tells them apart by view
        // id.
        view.findViewById(R.id.layout_collect).setOnClickListener(this);
        view.findViewById(R.id.layout_praise).setOnClickListener(this);
        view.findViewById(R.id.layout_share).setOnClickListener(this);
        view.findViewById(R.id.layout_download).setOnClickListener(this);
        txt_collect = (TextView) view.findViewById(R.id.txt_collect);
        txt_download = (TextView) view.findViewById(R.id.txt_download);
        txt_praise = (TextView) view.findViewById(R.id.txt_praise);

        video_data = (TextView) view.findViewById(R.id.video_data);
        video_source = (TextView) view.findViewById(R.id.video_source);
        video_title = (TextView) view.findViewById(R.id.video_title);

        image_collect = (ImageView) view.findViewById(R.id.image_collect);
    }


    @Override
    public void onResume() {
        super.onResume();
        // The three queries start together on every resume, with no ordering between them. The
        // favorite and like checks are skipped when nobody is logged in.
        queryDoc();
        queryFavorite();
        queryLike();
    }

    private void changeFont() {
        // Adds a style element that declares a font face and forces it onto every element. The
        // font URL contains the marker that shouldInterceptRequest looks for, so the font file is
        // read from the app assets rather than the network.
        webView.loadUrl("javascript:" +
                "!function(){s=document.createElement('style');" +
                "s.innerHTML=" +
                "\"@font-face{font-family:mytibetfont;src:url('**injection**/font/tibet.ttf');}" +
                "*{font-family:mytibetfont !important;}\";" +
                "document.getElementsByTagName('head')[0].appendChild(s);" +
                "document.getElementsByTagName('body')[0].style.fontFamily = \"mytibetfont\";}()");
    }


    public void queryLike() {
        // With no logged-in user nothing is queried, so isLike keeps its previous value.
        if (AVUser.getCurrentUser() != null) {
            AVQuery<Like> queryuser = new AVQuery<>("Like");
            queryuser.whereEqualTo("user", AVUser.getCurrentUser());

            AVQuery<Like> queryid = new AVQuery<>("Like");
            queryid.whereEqualTo("docId", listItem.getDocid());

            // The AND of the two queries matches only the current user's Like for this docid;
            // getFirstInBackground returns at most one record.
            AVQuery<Like> query2 = AVQuery.and(Arrays.asList(queryuser, queryid));
            query2.getFirstInBackground(new GetCallback<Like>() {
                @Override
                public void done(Like like, AVException e) {
                    if (e == null && like != null) {
                        isLike = true;
                        likeObjectId = like.getObjectId();
                    } else {
                        // On a miss or an error only the flag is cleared, and likeObjectId keeps
                        // whatever it held.
                        isLike = false;
                    }
                }
            });
        }
    }

    private void queryFavorite() {
        if (AVUser.getCurrentUser() != null) {
            AVQuery<Favorite> queryuser = new AVQuery<>("Favorite");
            queryuser.whereEqualTo("user", AVUser.getCurrentUser());

            AVQuery<Favorite> queryid = new AVQuery<>("Favorite");
            queryid.whereEqualTo("docId", listItem.getDocid());

            // Built the same way as in queryLike, but the callback also updates the collect icon,
            // so the icon reflects the backend on every resume.
            AVQuery<Favorite> query2 = AVQuery.and(Arrays.asList(queryuser, queryid));
            query2.getFirstInBackground(new GetCallback<Favorite>() {
                @Override
                public void done(Favorite favorite, AVException e) {
                    if (e == null && favorite != null) {//已经收藏过了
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


    private String formatString(@StringRes int res, String count) {
        // Fills the resource's format pattern with count, which is already a string, so callers
        // convert numbers first.
        return String.format(getStringIfAttached(res), count);
    }

    private String checkListSize(List list) {
        // Gives a count for labels: null yields "0" and a list of three users yields "3".
        return list == null ? "0" : String.valueOf(list.size());
    }

    private void queryDoc() {
        AVQuery<DocProperty> query = new AVQuery<DocProperty>("DocProperty");
        // Runs whether or not a user is logged in, because the counts are shown to everyone.
        query.whereEqualTo("docId", listItem.getDocid());
        query.getFirstInBackground(
                new GetCallback<DocProperty>() {
                    public void done(DocProperty doc, AVException e) {
                        if (getActivity() != null) {//防止出现下本文章快速切换的时候报空指针异常
                            // When the record exists, the favorite and like counts are the sizes
                            // of its user lists and the download count is a stored number.
                            if (e == null && doc != null) {
                                docProperty = doc;
                                txt_collect.setText(formatString(R.string.collect_, checkListSize(doc.getFavoriteUsers())));
                                txt_praise.setText(formatString(R.string.praise_, checkListSize(doc.getLikeUsers())));
                                txt_download.setText(formatString(R.string.download_, String.valueOf(doc.getDownloadCount())));
                            } else if (e == null || e.getCode() == AVException.OBJECT_NOT_FOUND) {//创建自己
                                docProperty = new DocProperty();
                                docProperty.setDocId(listItem.getDocid());
                                docProperty.saveInBackground();
                                txt_collect.setText(formatString(R.string.collect_, "0"));
                                txt_praise.setText(formatString(R.string.praise_, "0"));
                                txt_download.setText(formatString(R.string.download_, "0"));
                            }
                        }
                    }
                });
    }

    @NonNull
    private String getStringIfAttached(@StringRes int source) {
        // Goes through getResources(), which needs the fragment to be attached. queryDoc checks
        // getActivity() before reaching this call, but the onClick paths do not.
        return getResources().getString(source);
    }

    /**
     * When zh_CN is 1 the page loads unchanged. Otherwise the page is hidden when it starts, asset
     * requests are answered locally, the page is shown again 1.5 s after each intercepted request,
     * and the font is injected once loading finishes.
     */
    private class MyWebChromeClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            if (VtibetApplication.zh_CN != 1) {
                changeFont();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (VtibetApplication.zh_CN != 1) {
                // Hiding the page here keeps it from being shown in its default font until the
                // injected font has been applied.
                webView.setVisibility(View.INVISIBLE);
            }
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
            WebResourceResponse response;
            if (VtibetApplication.zh_CN == 1) {
                // Both branches begin with the default response, so a request is changed only when
                // it carries the marker in the other branch.
                response = super.shouldInterceptRequest(view, url);
            } else {
                response = super.shouldInterceptRequest(view, url);
                if (url != null && url.contains("**injection**/")) {//资产目录下的文件使用相对路径
                    String assertPath = url.substring(url.indexOf("**injection**/") + "**injection**/".length(), url.length());
                    try {
                        // On IOException the response keeps the default from super, so the WebView
                        // fetches the URL itself.
                        response = new WebResourceResponse("application/x-font-ttf", "UTF8", getContext().getAssets().open(assertPath));//读取资产下面的文件，返回给h5
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
                // WebView calls shouldInterceptRequest off the main thread, so the visibility
                // change is posted to the handler. Each request posts its own runnable, and
                // onDestroy clears any that are still pending.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        webView.setVisibility(View.VISIBLE);
                    }
                }, 1500);
            }
            return response;
        }
    }

    private void setData(DetailItem item) {
        webView.loadUrl(item.getDocurl());
        // Formatting with "%s" turns a null title into the text "null" instead of throwing.
        video_title.setText(String.format("%s", item.getTitle()));
        video_source.setText(String.format(getResources().getString(R.string.source), item.getSource()));
        video_data.setText(String.format("%s", item.getPubtime()));
        // The media URL from the detail item is handed to the player; this call does not start
        // playback.
        videoPlayer.setUp(item.getMedia()
                , 0
                , "");
    }

    public boolean onBack() {
        // Returns the player library's result so the host can tell whether the back press was
        // handled, for example when leaving fullscreen.
        return JCVideoPlayer.backPress();
    }

    private void loadData() {
        HttpUtil.getInstance().loadData(getUrl(), new StringCallBack() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    Gson gson = new Gson();
                    // The "datas" field is read as a string and parsed into DetailItem. Any parse
                    // failure is caught below, which leaves item null and skips setData.
                    item = gson.fromJson(object.getString("datas"), DetailItem.class);
                    VideoDetailFragment.this.setData(item);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String e) {
                super.onError(e);
                // getActivity() is checked first because the error may arrive after the fragment
                // has detached, when reading resources would throw.
                if (getActivity() != null) {
                    TRSToastUtil.getInstance().showToast(VideoDetailFragment.this.getResources().getString(R.string.data_error));
                }
            }

        });
    }

    private void download() {
        try {
            if (docProperty != null) {
                // The counter goes up on every tap, even without a logged-in user; only the user
                // list is limited to logged-in users. A count of 4 becomes 5, and the label shows
                // "5".
                docProperty.setDownloadCount(docProperty.getDownloadCount() + 1);
                List list;
                if (docProperty.getDownloadUsers() == null) {
                    list = new ArrayList<>();
                } else {
                    list = docProperty.getDownloadUsers();
                }
                // contains keeps each user in the download list only once, however often they
                // download.
                if (MyUser.getCurrentUser() != null && !list.contains(MyUser.getCurrentUser())) {
                    list.add(MyUser.getCurrentUser());
                    docProperty.setDownloadUsers(list);
                }
                docProperty.saveInBackground();
                txt_download.setText(String.format(getResources().getString(R.string.download_), Integer.toString(docProperty.getDownloadCount())));
            }
            // Runs whether or not docProperty exists. If item is still null this call throws, and
            // the catch absorbs it after the counter has already been saved.
            DownloadManager.getInstance().start(item.getMedia(), item.getImage(), item.getTitle(), JsonUtil.object2String(listItem), 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void collect() {
        MyUser user = AVUser.getCurrentUser(MyUser.class);
        if (user == null) {
            TRSToastUtil.getInstance().showToast(getResources().getString(R.string.login_tips));
            return;
        }
        if (docProperty == null) {
            return;
        }
        // Deleting uses collectObjectId from queryFavorite or from an earlier save in this
        // fragment. createWithoutData can throw, which is why this branch sits in a try.
        if (isCollect) {//取消收藏
            try {
                Favorite favorite = AVObject.createWithoutData(Favorite.class, collectObjectId);
                favorite.deleteInBackground(new DeleteCallback() {
                    @Override
                    public void done(AVException e) {
                        if (e == null) {
                            image_collect.setSelected(false);
                            isCollect = false;
                            List<MyUser> list;
                            if (docProperty.getFavoriteUsers() == null) {
                                list = new ArrayList<MyUser>();
                            } else {
                                list = docProperty.getFavoriteUsers();
                            }

                            // The user is removed from favoriteUsers only if present, and only
                            // then is the record saved and the label recounted, for example 3 down
                            // to 2.
                            if (list.contains(MyUser.getCurrentUser())) {
                                list.remove(MyUser.getCurrentUser());
                                docProperty.setFavoriteUsers(list);
                                docProperty.saveInBackground();//更新总数
                                if (getActivity() != null) {
                                    txt_collect.setText(formatString(R.string.collect_, checkListSize(list)));
                                }
                            }
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {//收藏
            final Favorite favorite = new Favorite();
            // The new Favorite stores the whole list item and the current zh_CN value along with
            // the user and docid.
            favorite.setUser(AVUser.getCurrentUser(MyUser.class));
            favorite.setDocId(listItem.getDocid());
            favorite.setDocValue(listItem);
            favorite.setZh_CN(VtibetApplication.zh_CN);
            favorite.saveInBackground(new SaveCallback() {
                @Override
                public void done(AVException e) {
                    if (e == null) {
                        if (getActivity() != null) {
                            TRSToastUtil.getInstance().showToast(getResources().getString(R.string.collect_s));
                        }
                        image_collect.setSelected(true);
                        // The object id is read only after a successful save, because it is
                        // assigned by the backend; a later delete needs it.
                        collectObjectId = favorite.getObjectId();
                        isCollect = true;
                        List list;
                        if (docProperty.getFavoriteUsers() == null) {
                            list = new ArrayList<>();
                        } else {
                            list = docProperty.getFavoriteUsers();
                        }
                        // Adds the user only if missing, so a favoriteUsers list of 2 without this
                        // user grows to 3 and the label shows 3.
                        if (!list.contains(MyUser.getCurrentUser())) {
                            list.add(MyUser.getCurrentUser());
                            docProperty.setFavoriteUsers(list);
                            docProperty.saveInBackground();//更新总数
                            if (getActivity() != null) {
                                txt_collect.setText(formatString(R.string.collect_, checkListSize(list)));
                            }
                        }
                    }
                }
            });
        }
    }

    private void praise() {//点赞
        MyUser user = AVUser.getCurrentUser(MyUser.class);
        if (user == null) {
            TRSToastUtil.getInstance().showToast(getResources().getString(R.string.login_tips));
            return;
        }
        if (docProperty == null) {
            return;
        }
        // Mirrors collect, but no icon is toggled, and the label is rebuilt from list.size()
        // directly instead of through checkListSize.
        if (isLike) {//取消
            try {
                Like like = AVObject.createWithoutData(Like.class, likeObjectId);
                like.deleteInBackground(new DeleteCallback() {
                    @Override
                    public void done(AVException e) {
                        if (e == null) {
                            isLike = false;
                            List<MyUser> list;
                            if (docProperty.getLikeUsers() == null) {
                                list = new ArrayList<>();
                            } else {
                                list = docProperty.getLikeUsers();
                            }
                            // The like count drops only if the user was in likeUsers; otherwise
                            // nothing is saved and the label is left unchanged.
                            if (list.contains(MyUser.getCurrentUser())) {
                                list.remove(MyUser.getCurrentUser());
                                docProperty.setLikeUsers(list);
                                docProperty.saveInBackground();//更新总数
                                if (getActivity() != null) {
                                    txt_praise.setText(String.format(getResources().getString(R.string.praise_), Integer.toString(list.size())));
                                }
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
                        if (getActivity() != null) {
                            TRSToastUtil.getInstance().showToast(getResources().getString(R.string.praise_s));
                        }
                        List list;
                        if (docProperty.getLikeUsers() == null) {
                            list = new ArrayList<>();
                        } else {
                            list = docProperty.getLikeUsers();
                        }
                        // Guards against adding the same user twice, so repeated successful saves
                        // keep the like count unchanged.
                        if (!list.contains(MyUser.getCurrentUser())) {
                            list.add(MyUser.getCurrentUser());
                            docProperty.setLikeUsers(list);
                            docProperty.saveInBackground();//更新总数
                            if (getActivity() != null) {
                                txt_praise.setText(String.format(getResources().getString(R.string.praise_), Integer.toString(list.size())));
                            }
                        }
                    }
                }
            });
        }
    }


    @Override
    public void onDestroy() {
        // Passing null removes every pending runnable and message, including the delayed
        // visibility posts and release, so none of them runs after the views are gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
        // getActivity() is still set during onDestroy, so the receiver is unregistered from the
        // same activity that registered it in onCreate.
        netDialog.unregisterReceiver(getActivity());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_collect://收藏
                collect();
                break;
            case R.id.layout_download://下载
                download();
                break;
            case R.id.layout_praise://点赞
                praise();
                break;
            case R.id.layout_share://分享
                // Sharing waits until loadData has filled item; before that, the tap does nothing.
                if (item != null) {
                    Constant.showShare(getActivity(), item.getTitle(), item.getDesc(), item.getImage(), item.getWbURL());
                }
                break;
        }
    }
}
