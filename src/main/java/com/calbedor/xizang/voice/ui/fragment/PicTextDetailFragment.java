/*
 * Shows one article in a WebView, loading the URL of the ListItem passed in the fragment
 * arguments, and offers collect, like, share and read-aloud actions under it. When a page finishes
 * loading, scripts run in the page and call back into BridgeManager. These callbacks collect image
 * URLs for a picture viewer and hand over the article text. The text goes through the handler, is
 * split into chunks and is spoken chunk by chunk, with NewsReadState deciding what the read button
 * does. Collect and like state lives in cloud records: a per-user Favorite or Like row, and a
 * shared DocProperty row whose user lists give the displayed counts. When VtibetApplication.zh_CN
 * is not 1, the page is hidden while loading, a bundled font is served through request
 * interception and applied by CSS, and a Tibetan voice is selected.
 */
package com.calbedor.xizang.voice.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ClientCertRequest;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.DeleteCallback;
import com.avos.avoscloud.GetCallback;
import com.avos.avoscloud.SaveCallback;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.calbedor.xizang.voice.R;
import com.calbedor.xizang.voice.VtibetApplication;
import com.calbedor.xizang.voice.entity.DocProperty;
import com.calbedor.xizang.voice.entity.Favorite;
import com.calbedor.xizang.voice.entity.Like;
import com.calbedor.xizang.voice.entity.ListItem;
import com.calbedor.xizang.voice.entity.MyUser;
import com.calbedor.xizang.voice.ui.activity.PictureActivity;
import com.calbedor.xizang.voice.ui.base.TRSFragment;
import com.calbedor.xizang.voice.utils.Constant;
import com.calbedor.xizang.voice.utils.TRSToastUtil;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * Lifecycle: onCreateView inflates the layout and calls init, onPause pauses speech, and onDestroy
 * clears the handler queue and releases the synthesizer.
 */
public class PicTextDetailFragment extends TRSFragment {

    /**
     * Root view inflated in onCreateView. init looks up every child view through it, so it must be
     * assigned before init runs.
     */
    private View view;

    private WebView webView;

    /**
     * Article read from the "item" argument in setData. Its doc id keys every cloud query and its
     * URL is the page the WebView loads.
     */
    private ListItem item;

    /**
     * Handler code for page text coming from readWebText. It is kept apart from codes 1 and 2,
     * which handleMessage also handles.
     */
    private static final int MESSAGE_WHAT_WEB_TEXT = 3;

    /**
     * Asset path of the bundled font. changeFont places it after the marker in the CSS font URL,
     * and shouldInterceptRequest serves only a request whose suffix equals it exactly.
     */
    private static final String FONT_ASSET_PATH = "font/tibet.ttf";

    /**
     * Shared cloud record holding the favorite and like user lists for this document. It is null
     * until queryDoc answers, and collect and praise return at once while it is null.
     */
    private DocProperty docProperty;

    /**
     * Object ids of the current user's Favorite and Like rows, found by the queries or set after a
     * save. collect and praise delete rows by these ids.
     */
    private String collectObjectId, likeObjectId;

    // 朗读相关的变量
    private SpeechSynthesizer mTts;
    /**
     * Decides what a tap on the read button does. It is set at the end of initSpeech and later
     * changed by the init listener, readNews, the click handler, onPause and onCompleted.
     */
    private NewsReadState mNewsReadState;
    private int mTextListSize; // 需要分解的条数
    private int mTextListIndex; // 需要朗读的当前条数
    private List<String> mTextList;

    private LinearLayout mReadLayout;
    private TextView mReadTextView;

    /**
     * Image URLs in page order, refilled through setImageUrl after each page load. The picture
     * viewer receives the whole list plus an index into it.
     */
    private ArrayList<String> pictures = new ArrayList<>();


    /**
     * Binds views and click listeners, configures the WebView with JavaScript and the bridge, then
     * loads the page and starts the cloud queries. setData must come before the queries because it
     * assigns item, whose doc id they read. The bridge is added before the load so the scripts run
     * after page finish can reach it.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        LinearLayout layout_collect = (LinearLayout) view.findViewById(R.id.layout_collect);
        LinearLayout layout_praise = (LinearLayout) view.findViewById(R.id.layout_praise);
        LinearLayout layout_share = (LinearLayout) view.findViewById(R.id.layout_share);
        mReadLayout = (LinearLayout) view.findViewById(R.id.layout_read);
        layout_collect.setOnClickListener(onClickListener);
        layout_praise.setOnClickListener(onClickListener);
        layout_share.setOnClickListener(onClickListener);
        mReadLayout.setOnClickListener(onClickListener);
        mReadTextView = (TextView) view.findViewById(R.id.txt_read);

        txt_collect = (TextView) view.findViewById(R.id.txt_collect);
        txt_praise = (TextView) view.findViewById(R.id.txt_praise);
        TextView txt_share = (TextView) view.findViewById(R.id.txt_share);

        webView = (WebView) view.findViewById(R.id.pictext_detail_webview);
        image_collect = (ImageView) view.findViewById(R.id.image_collect);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setSupportZoom(true);
        // MyWebChromeClient extends WebViewClient and provides the page start, page finish and
        // resource request hooks.
        webView.setWebViewClient(new MyWebChromeClient());
        // Page scripts reach BridgeManager as window.imagelistner, so this name must match the
        // JavaScript strings in addImageListner and addReadTextListener.
        webView.addJavascriptInterface(new BridgeManager(getActivity()), "imagelistner");

        setData();
        queryDoc();
        queryFavorite();
        queryLike();

        initSpeech();// 初始化朗读内容
    }

    // 初始化语音模块
    private void initSpeech() {
        // The listener reports the init result through a code: a nonzero code sets ERROR, so later
        // taps on the read button only show the error toast instead of speaking.
        mTts = SpeechSynthesizer.createSynthesizer(getActivity(), new InitListener() {
            @Override
            public void onInit(int code) {
                if (code != 0) {
                    TRSToastUtil.getInstance().showToast(getResources().getString(R.string.error_read));
                    mNewsReadState = NewsReadState.ERROR;
                } else {
                    mNewsReadState = NewsReadState.STOPED;
                }
            }
        });


        mTts.setParameter("params", null);
        // The voice and accent are switched only when zh_CN is not 1; otherwise no voice_name is
        // set here.
        if (VtibetApplication.zh_CN != 1) { // 藏文语音朗读
            mTts.setParameter("voice_name", "sgron_dkar");
            mTts.setParameter("accent", "tibetan");
        }
        mTts.setParameter("language", "zh_cn");
        mTts.setParameter("speed", "50"); // 设置语速
        mTts.setParameter("volume", "80"); // 设置音量
        mTts.setParameter("engine_type", "cloud");
        // 设置播放合成音频打断音乐播放
        mTts.setParameter("request_audio_focus", "true");
        mNewsReadState = NewsReadState.STOPED;
    }

    // 判断有没有喜欢
    public void queryLike() {
        if (AVUser.getCurrentUser() != null) {
            AVQuery<Like> queryuser = new AVQuery<>("Like");
            queryuser.whereEqualTo("user", AVUser.getCurrentUser());
            AVQuery<Like> queryid = new AVQuery<>("Like");
            queryid.whereEqualTo("docId", item.getDocid());
            AVQuery<Like> query2 = AVQuery.and(Arrays.asList(queryuser, queryid));
            query2.getFirstInBackground(new GetCallback<Like>() {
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
     * Same AND query as queryLike, run against Favorite rows. It also sets the collect icon's
     * selected state in the callback.
     */
    private void queryFavorite() {
        if (AVUser.getCurrentUser() != null) {
            AVQuery<Favorite> queryuser = new AVQuery<>("Favorite");
            queryuser.whereEqualTo("user", AVUser.getCurrentUser());
            AVQuery<Favorite> queryid = new AVQuery<>("Favorite");
            queryid.whereEqualTo("docId", item.getDocid());
            AVQuery<Favorite> query2 = AVQuery.and(Arrays.asList(queryuser, queryid));
            query2.getFirstInBackground(new GetCallback<Favorite>() {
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
     * Looks up the DocProperty row for this doc id and shows the favorite and like counts as the
     * sizes of its user lists, using 0 for a missing list. If no row exists, a new one is created
     * and saved in the background so later collect and praise taps have a record to update. The
     * getActivity check skips all updates once the fragment is detached.
     */
    private void queryDoc() {
        AVQuery<AVObject> query = new AVQuery<AVObject>("DocProperty");
        query.whereEqualTo("docId", item.getDocid());
        query.getFirstInBackground(new GetCallback<AVObject>() {
            public void done(AVObject doc, AVException e) {
                if (getActivity() != null) {
                    if (e == null && doc != null) {
                        // 能查询到结果，说明不是第一次
                        docProperty = (DocProperty) doc;

                        List<MyUser> list = docProperty.getFavoriteUsers();
                        if (list != null) {
                            txt_collect.setText(String.format(getResources().getString(R.string.collect_), Integer.toString(list.size())));
                        } else {
                            txt_collect.setText(String.format(getResources().getString(R.string.collect_), "0"));
                        }

                        List<MyUser> list2 = docProperty.getLikeUsers();
                        if (list2 != null) {
                            txt_praise.setText(String.format(getResources().getString(R.string.praise_), Integer.toString(list2.size())));
                        } else {
                            txt_praise.setText(String.format(getResources().getString(R.string.praise_), "0"));
                        }
                    } else if (e == null || e.getCode() == AVException.OBJECT_NOT_FOUND) {
                        docProperty = new DocProperty();
                        docProperty.setDocId(item.getDocid());
                        docProperty.saveInBackground();

                        txt_collect.setText(String.format(getResources().getString(R.string.collect_), "0"));
                        txt_praise.setText(String.format(getResources().getString(R.string.praise_), "0"));
                    }
                }
            }
        });
    }

    private TextView txt_collect, txt_praise;
    private ImageView image_collect;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // init runs before the view is returned, so every lookup goes through this root view;
        // getView() would still return null at this point.
        view = inflater.inflate(R.layout.fragment_pictext, null);
        init();
        return view;
    }

    /**
     * Clears pictures first so a reloaded page does not append its images after the previous
     * page's images. The script calls setImageUrl for each img in document order, so list indexes
     * follow element order. It also makes each image open the viewer when clicked.
     */
    private void addImageListner() {
        pictures.clear();
        webView.loadUrl("javascript:( function(){ " +
                "var objs = document.getElementsByTagName(\"img\");" +
                "for(var i=0;i<objs.length;i++){ " +
                "window.imagelistner.setImageUrl(objs[i].src); " +
                "objs[i].onclick=function(){ " +
                "window.imagelistner.openImage(this.src); " +
                "} " +
                "} } )()");
    }

    /**
     * Sends the innerText of the element with id imgcontainer, or an empty string when there is no
     * such element. An empty string makes the handler hide the read button.
     */
    private void addReadTextListener() {
        webView.loadUrl("javascript:( function(){ var content = document.getElementById('imgcontainer');" +
                "if (content!=null){\n" +
                "window.imagelistner.readWebText(content.innerText);\n" +
                "}else{\n" +
                "window.imagelistner.readWebText(\"\");\n" +
                "}" +
                "})()");
    }

    /**
     * In the zh_CN != 1 mode the page is hidden when it starts loading, the font is served from
     * assets, the font CSS is applied when the page finishes, and the page is shown again after a
     * delay.
     */
    private class MyWebChromeClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            // The font style goes in before the bridge scripts; all three run as javascript: URLs
            // on the finished page.
            if (VtibetApplication.zh_CN != 1)
                changeFont();
            addImageListner();
            addReadTextListener();
        }

        /**
         * Hiding the page while it loads keeps text from showing in the default font before
         * changeFont applies. The delayed runnables posted in shouldInterceptRequest make it
         * visible again.
         */
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (VtibetApplication.zh_CN != 1)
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
            WebResourceResponse response;
            if (VtibetApplication.zh_CN == 1) {
                response = super.shouldInterceptRequest(view, url);
            } else {
                response = super.shouldInterceptRequest(view, url);
                if (url != null && url.contains("**fontPath**/")) {
                    String assertPath = url.substring(url.indexOf("**fontPath**/") + "**fontPath**/".length(), url.length());
                    if (FONT_ASSET_PATH.equals(assertPath)) {
                        try {
                            response = new WebResourceResponse("application/x-font-ttf",
                                    "UTF8",
                                    getContext().getAssets().open(assertPath));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Every intercepted request in this mode posts its own 1500 ms reveal. The first
                // one shows the page about 1.5 s after the first request, and the rest repeat the
                // same call; onDestroy removes any still pending.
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

    /**
     * Adds a style element that declares the mytibetfont face and forces it on every element with
     * !important and on body. The font's src URL contains the marker and asset path, so the font
     * request is answered by shouldInterceptRequest.
     */
    private void changeFont() {
        webView.loadUrl("javascript:!function(){" +
                "s=document.createElement('style');" +
                "s.innerHTML=\"@font-face{font-family:mytibetfont;src:url('**fontPath**/" + FONT_ASSET_PATH + "');}*{font-family:mytibetfont !important;}\";" +
                "document.getElementsByTagName('head')[0].appendChild(s);" +
                "document.getElementsByTagName('body')[0].style.fontFamily = \"mytibetfont\";" +
                "}()");
    }

    /**
     * Whether the current user has a Favorite or Like row for this document. Both are false until
     * queryFavorite or queryLike answers, and afterwards change only in the success callbacks of
     * collect and praise.
     */
    private boolean isCollect = false, isLike = false;

    /**
     * Methods marked JavascriptInterface are called from page script as window.imagelistner and
     * run on a WebView background thread, not on the main thread.
     */
    public class BridgeManager {

        /**
         * Activity captured in init, used as the context for the picture viewer intent.
         */
        private Context context;

        public BridgeManager(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void setImageUrl(String url) {
            // Appends without checking for duplicates, so an image that appears twice in the page
            // is listed twice.
            pictures.add(url);
        }

        @JavascriptInterface
        public void openImage(String img) {
            // Index of the first list entry equal to the clicked URL, falling back to 0 when
            // nothing matches. Example: with pictures [a, b, c], a click on b gives postion 1.
            int postion = 0;
            for (int i = 0; i < pictures.size(); i++) {
                if (pictures.get(i).equals(img)) {
                    postion = i;
                    break;
                }
            }
            Intent intent = new Intent(context, PictureActivity.class);
            // The viewer receives the whole list under the key pictures and the index under the
            // key postion, spelled exactly this way.
            intent.putExtra("pictures", pictures);
            intent.putExtra("postion", postion);
            startActivity(intent);
        }

        /**
         * Only wraps the text in a Message, so the view changes happen on the handler's thread
         * rather than on the bridge thread.
         */
        @JavascriptInterface
        public void readWebText(String content) {
            Message message = Message.obtain();
            message.what = MESSAGE_WHAT_WEB_TEXT;
            message.obj = content;
            handler.sendMessage(message);
        }
    }

    /**
     * Dispatches taps on the four action layouts. Any Exception thrown by an action is caught and
     * printed rather than propagated.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                switch (view.getId()) {
                    case R.id.layout_collect:
                        collect();
                        break;
                    case R.id.layout_praise:
                        praise();
                        break;
                    case R.id.layout_share:
                        // Sharing is skipped when the article has no URL.
                        if (!TextUtils.isEmpty(item.getDocurl())) {
                            Constant.showShare(getActivity(), item.getTitle(), item.getDesc(), item.getImage(), item.getDocurl());
                        }
                        break;
                    case R.id.layout_read:
                        // Read button as a state machine: PAUSE resumes, PLAYYING pauses, STOPED
                        // starts at the current chunk index, and ERROR only repeats the error
                        // toast.
                        switch (mNewsReadState) {
                            case PAUSE: // 暂停状态，需要继续播放
                                mTts.resumeSpeaking();
                                mNewsReadState = NewsReadState.PLAYYING;
                                break;
                            case PLAYYING: // 在播放状态，需要暂停播放
                                mTts.pauseSpeaking();
                                mNewsReadState = NewsReadState.PAUSE;
                                break;
                            // readNews starts at mTextListIndex, which onCompleted resets to 0
                            // after the last chunk or an error, so a new reading begins with the
                            // first chunk.
                            case STOPED: // 停止状态，需要从头播放
                                readNews();
                                break;
                            case ERROR: // 未初始化成功，显示错误
                                TRSToastUtil.getInstance().showToast(getResources().getString(R.string.error_read));
                                mNewsReadState = NewsReadState.ERROR;
                                break;
                            default:
                                readNews();
                                break;
                        }
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // 每次暂停，都需要先暂停播放
        mTts.pauseSpeaking();
        // Only a PLAYYING state becomes PAUSE, so the next tap resumes the reading rather than
        // restarting it.
        if (mNewsReadState == NewsReadState.PLAYYING) {
            mNewsReadState = NewsReadState.PAUSE;
        }
    }

    @Override
    public void onDestroy() {
        // 销毁时，需要去除所有的消息队列
        handler.removeCallbacksAndMessages(null);
        // Removes the delayed visibility runnables and any queued text message, so none of them
        // reaches the views after destruction.
        if (mTts != null) {
            mTts.stopSpeaking();
            mTts.destroy();
        }
        super.onDestroy();
    }

    /**
     * Built with the fragment, so it uses the looper of the thread that constructs the fragment.
     * It receives page text messages and the delayed visibility runnables.
     */
    private Handler handler = new PicTextDetailHandler(new WeakReference<>(this));

    /**
     * Static and holding the fragment through a weak reference, so queued messages keep no strong
     * hold on the fragment.
     */
    private static class PicTextDetailHandler extends Handler {
        WeakReference<PicTextDetailFragment> mWeakReference;

        public PicTextDetailHandler(WeakReference<PicTextDetailFragment> picTextDetailFragmentWeakReference) {
            mWeakReference = picTextDetailFragmentWeakReference;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            PicTextDetailFragment detailFragment = mWeakReference.get();
            JSONObject object;
            int code;
            String message;
            switch (msg.what) {
                // Codes 1 and 2 carry a JSONObject with code and message fields. Code 1 selects
                // the collect icon when code is 0; both show message as a toast when code is
                // nonzero; parse errors are printed.
                case 1:
                    object = (JSONObject) msg.obj;
                    try {
                        code = object.getInt("code");
                        message = object.getString("message");
                        if (code == 0) {
                            detailFragment.image_collect.setSelected(true);
                        } else {
                            TRSToastUtil.getInstance().showToast(message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    object = (JSONObject) msg.obj;
                    try {
                        code = object.getInt("code");
                        message = object.getString("message");
                        if (code != 0) {
                            TRSToastUtil.getInstance().showToast(message);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case MESSAGE_WHAT_WEB_TEXT: // 要处理的内容
                    String newsText = (String) msg.obj;
                    // Nonempty text shows the read button and replaces the chunk list and its
                    // size; empty or null text hides the button. mTextListIndex is left as it is.
                    if (newsText != null && newsText.length() > 0) {
                        detailFragment.mReadLayout.setVisibility(View.VISIBLE); // 显示读取按钮
                        detailFragment.mTextList = getvalue(newsText);
                        detailFragment.mTextListSize = detailFragment.mTextList.size();
                    } else {
                        detailFragment.mReadLayout.setVisibility(View.GONE); // 隐藏读取按钮
                    }
                    break;
            }
        }

        // 拆分String
        private List<String> getvalue(String collectedText) {
            List<String> data = new ArrayList<>();
            int partLength = 2000; // 每个字符窜的长度
            int length = collectedText.length(); // 字符串长度
            if (length <= partLength) {
                data.add(collectedText);
            } else {
                // 向上取整，避免长度正好为整数倍时多出一个空段
                int count = (length + partLength - 1) / partLength;
                String part;
                for (int i = 0; i < count; i++) {
                    // Every piece except the last is full length. The last runs to the end of the
                    // string, so no substring end passes the length.
                    if (i < count - 1) {
                        part = collectedText.substring(i * partLength, (i + 1) * partLength);
                        data.add(part);
                    } else if (i == count - 1) {
                        part = collectedText.substring(i * partLength, collectedText.length());
                        data.add(part);
                    }
                }
            }
            return data;
        }
    }

    // 朗读当前段内容
    private void readNews() {
        // Each chunk gets its own audio file named from its index, such as tts0.wav or tts1.wav,
        // in the msc folder of external storage.
        mTts.setParameter("tts_audio_path", Environment.getExternalStorageDirectory() + "/msc/tts" + mTextListIndex + ".wav");
        int code = mTts.startSpeaking(mTextList.get(mTextListIndex), mTtsListener);

        // A nonzero start code leaves the index unchanged and sets ERROR, after which the read
        // button only shows the error toast.
        if (code != 0) {
            TRSToastUtil.getInstance().showToast(getResources().getString(R.string.error_read));
            mNewsReadState = NewsReadState.ERROR;
        } else {
            mNewsReadState = NewsReadState.PLAYYING;
            mTextListIndex++;
        }
    }

    private void setData() {
        // Expects a serialized ListItem under the key item; the page loads only when one is
        // present.
        item = (ListItem) getArguments().getSerializable("item");
        if (item != null)
            webView.loadUrl(item.getDocurl());
    }

    /**
     * 收藏
     */
    private void collect() {
        // Toggles the user's favorite; it needs a logged-in user and a loaded docProperty.
        // Removing deletes the Favorite by collectObjectId, then drops the user from docProperty's
        // favorite list. Adding saves a new Favorite holding the item, then adds the user. Flags,
        // icon and count change only in success callbacks, so a failed call leaves them as they
        // were.
        final MyUser user = AVUser.getCurrentUser(MyUser.class);
        if (user == null) {
            TRSToastUtil.getInstance().showToast(getResources().getString(R.string.login_tips));
        } else {
            if (docProperty == null) {
                return;
            }

            if (isCollect) {
                try {

                    // createWithoutData builds a reference from the id alone, which is enough to
                    // delete the row without fetching it.
                    final Favorite favorite = AVObject.createWithoutData(Favorite.class, collectObjectId);
                    favorite.deleteInBackground(new DeleteCallback() {
                        @Override
                        public void done(AVException e) {
                            if (e == null) {
                                image_collect.setSelected(false);
                                isCollect = false;
                                collectObjectId = null;
                                List<MyUser> list;
                                if (docProperty.getFavoriteUsers() == null) {
                                    list = new ArrayList<>();
                                } else {
                                    list = docProperty.getFavoriteUsers();
                                }

                                // The shared list is saved and the count updated only when
                                // contains reports the current user in it.
                                if (list.contains(MyUser.getCurrentUser())) {
                                    list.remove(MyUser.getCurrentUser());
                                    docProperty.setFavoriteUsers(list);
                                    docProperty.saveInBackground();
                                    if (getActivity() != null)
                                        txt_collect.setText(String.format(getResources().getString(R.string.collect_), Integer.toString(list.size())));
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
                favorite.setDocId(item.getDocid());
                favorite.setDocValue(item);
                favorite.setZh_CN(VtibetApplication.zh_CN);
                favorite.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(AVException e) {

                        if (e == null) {
                            if (getActivity() != null)
                                TRSToastUtil.getInstance().showToast(getResources().getString(R.string.collect_s));
                            image_collect.setSelected(true);
                            collectObjectId = favorite.getObjectId();
                            isCollect = true;
                            List<MyUser> list;
                            if (docProperty.getFavoriteUsers() == null) {
                                list = new ArrayList<>();
                            } else {
                                list = docProperty.getFavoriteUsers();
                            }
                            // The user is added and the list saved only when contains reports them
                            // absent, so repeated successes do not list the same user twice.
                            if (!list.contains(MyUser.getCurrentUser())) {
                                list.add(MyUser.getCurrentUser());
                                docProperty.setFavoriteUsers(list);
                                docProperty.saveInBackground();
                                if (getActivity() != null)
                                    txt_collect.setText(String.format(getResources().getString(R.string.collect_), Integer.toString(list.size())));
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
        // Same flow as collect, applied to Like rows and the like user list. praise changes no
        // icon, and its success toast appears before the list check.
        final MyUser user = AVUser.getCurrentUser(MyUser.class);
        if (user == null) {
            TRSToastUtil.getInstance().showToast(getResources().getString(R.string.login_tips));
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
                                likeObjectId = null;
                                List<MyUser> list;
                                if (docProperty.getLikeUsers() == null) {
                                    list = new ArrayList<>();
                                } else {
                                    list = docProperty.getLikeUsers();
                                }
                                if (list.contains(MyUser.getCurrentUser())) {
                                    list.remove(MyUser.getCurrentUser());
                                    docProperty.setLikeUsers(list);
                                    docProperty.saveInBackground();
                                    if (getActivity() != null)
                                        txt_praise.setText(String.format(getResources().getString(R.string.praise_), Integer.toString(list.size())));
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
                like.setDocId(item.getDocid());
                like.setDocValue(item);
                like.setZh_CN(VtibetApplication.zh_CN);
                like.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(AVException e) {
                        if (e == null) {
                            isLike = true;
                            likeObjectId = like.getObjectId();

                            List<MyUser> list;
                            if (docProperty.getLikeUsers() == null) {
                                list = new ArrayList<>();
                            } else {
                                list = docProperty.getLikeUsers();
                            }
                            if (getActivity() != null)
                                TRSToastUtil.getInstance().showToast(getResources().getString(R.string.praise_s));
                            if (!list.contains(MyUser.getCurrentUser())) {
                                list.add(MyUser.getCurrentUser());
                                docProperty.setLikeUsers(list);
                                docProperty.saveInBackground();
                                if (getActivity() != null)
                                    txt_praise.setText(String.format(getResources().getString(R.string.praise_), Integer.toString(list.size())));
                            }
                        }
                    }
                });
            }

        }
    }

    /**
     * PLAYYING and PAUSE track speech in progress, STOPED means the next tap starts reading, and
     * ERROR means init or a start failed.
     */
    private enum NewsReadState {
        PLAYYING, PAUSE, STOPED, ERROR
    }

    // 朗读回调
    private SynthesizerListener mTtsListener = new SynthesizerListener() {
        // Begin and resume set the pause label and pause sets the resume label, so the text names
        // what the next tap will do.
        @Override
        public void onSpeakBegin() {// 朗读开始
            mReadTextView.setText(getResources().getString(R.string.pause_read));
        }

        @Override
        public void onSpeakPaused() { // 朗读暂停
            mReadTextView.setText(getResources().getString(R.string.resume_read));
        }

        @Override
        public void onSpeakResumed() { // 朗读继续
            mReadTextView.setText(getResources().getString(R.string.pause_read));
        }

        @Override
        public void onBufferProgress(int progress, int beginPos, int endPos, String info) {// 缓冲进度回调
            // progress 缓冲进度
            // beginPos 缓冲文本开始位置
            // endPos 缓冲文本结束位置
            // info 文本
        }

        @Override
        public void onSpeakProgress(int progress, int beginPos, int endPos) {// 播放进度回调
            // progress 朗读进度
            // beginPos 朗读文本开始位置
            // endPos 朗读文本结束位置
        }

        /**
         * 朗读结束
         */
        @Override
        public void onCompleted(SpeechError error) {

            // Without an error, a finished chunk either ends the reading or starts the next chunk.
            // With an error, the SDK's description is shown and reading resets to the first chunk.
            if (error == null) {// 没有错误
                // Equality works because readNews has already advanced the index past the chunk
                // that just finished.
                if (mTextListIndex == mTextListSize) { // 播放结束，则恢复默认的样式
                    mReadTextView.setText(getResources().getString(R.string.start_read));
                    mNewsReadState = NewsReadState.STOPED;
                    mTextListIndex = 0;
                } else { // 没有读完，则继续读下一个
                    readNews();
                }
            } else {// 有错误
                TRSToastUtil.getInstance().showToast(error.getPlainDescription(true));
                mReadTextView.setText(getResources().getString(R.string.start_read));
                mNewsReadState = NewsReadState.STOPED;
                mTextListIndex = 0;
            }

        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }
    };
}
