/*
 * Shows one news document fetched as JSON from the URL in the launching intent's "url" extra.
 * onCreate builds the views under a loading overlay, then the load callback parses the JSON into a
 * DocumentDetail and picks one path. Documents with media are shown in native text views with a
 * video thumbnail that opens the player. Other documents load their wbURL page in a WebView, and
 * the page can call back through the "mediatool" JavaScript object. A slide-in menu offers
 * sharing, collecting keyed by the JSON URL, and font size steps, while a Handler advances the
 * picture pager every three seconds until onDestroy clears it.
 */
package com.calbedor.media.app.news;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calbedor.app.TRSBaseActivity;
import com.calbedor.components.collection.CollectionManager;
import com.calbedor.components.share.GoShare;
import com.calbedor.media.XizangVoiceApplication;
import com.calbedor.media.app.mainactivity.Dispatcher.DispatcherType;
import com.calbedor.media.app.mainactivity.MainActivity;
import com.calbedor.media.app.news.adapter.DetailPagerAdapter;
import com.calbedor.media.app.news.entity.DocumentDetail;
import com.calbedor.media.app.news.entity.Media;
import com.calbedor.media.app.news.entity.TopPic;
import com.calbedor.media.app.pic.activity.picwatch.CircleViewFlowExample;
import com.calbedor.media.app.video.player.VideoPlayerActivity;
import com.calbedor.media.app.video.player.VideoPlayerTask;
import com.calbedor.util.AppConstants.ModuleType;
import com.calbedor.util.TRSJSONObject;
import com.calbedor.util.Tool;
import com.calbedor.wcm.RemoteDataService;
import com.calbedor.wcm.callback.BaseDataAsynCallback;
import com.calbedor.xizang.voice.R;
import com.calbedor.xizang.voice.http.ImageDownloader;
import com.calbedor.xizang.voice.notifydialog.MobileNetworkNotifyDialog;
import com.calbedor.xizang.voice.view.BoToast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Acts as its own page-change listener for the picture pager, to keep the dots in step, and as a
 * click listener that only closes the menu; the menu is opened by MenuOnClickListener.
 */
public class ReaderDetailWebActivity extends TRSBaseActivity implements OnPageChangeListener, OnClickListener {

    private final String TAG = getClass().getSimpleName();
    /**
     * Set the first time the upper or lower font limit is hit, so each limit toast shows at most
     * once for this activity instance; the shown code never clears them.
     */
    private boolean mShowBigFlag;
    private boolean mShowSmallFlag;

    /**
     * Filled by parseDocumentDetail once the JSON arrives; both view paths and every menu action
     * read it, so it stays null until the load callback has run.
     */
    private DocumentDetail mDocumentDetail;
    private View mShareView;
    private View mCollectionView;
    private ViewGroup mMenuLayout;
    private ViewGroup mLoadingLayout;
    private ViewGroup mContentLayout;

    private TextView mTitleView;
    private TextView mContentView;
    private TextView mSourceView;

    private View mFontIncreaseView;
    private View mFontDecreaseView;

    private ViewPager mViewPager;
    private ViewGroup mImageLayout;
    private ViewGroup mMediaLayout;
    private ImageView mMediaImageView;

    private ViewGroup mDotsLayout;

    private ImageView[] mImageViews;
    private ImageView[] mDotViews;

    /**
     * The document's JSON URL from the intent; it is also the key for collecting and is passed on
     * to the picture viewer.
     */
    private String mJsonUrl;

    /**
     * Base content text size in sp, chosen in onCreate: 16 for Chinese, 14 otherwise; native font
     * steps may move at most 2 sp either way from it.
     */
    private final int DEFAULT_CONTENT_SIZE_CN = 16;
    private final int DEFAULT_CONTENT_SIZE_BO = 14;
    private int mDefaultContentSize = DEFAULT_CONTENT_SIZE_CN;

    private WebView mWebView;
    private FontStack mFontStack;

    /**
     * Stays false unless parseDocumentDetail finds a non-empty media array; it picks the native or
     * WebView path and which branch the font buttons take.
     */
    private boolean useNative = false;
    private ImageLoader mImageLoader = ImageLoader.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reader_detail_web_layout);
        mDefaultContentSize = Tool.isChinese(this)?DEFAULT_CONTENT_SIZE_CN:DEFAULT_CONTENT_SIZE_BO;
        initView();
        // getData only starts the request; parsing and view setup happen later in its callback.
        getData();
        // Created after the request starts; it is used only from font menu taps, and those
        // listeners are bound only when the menu opens.
        mFontStack = new FontStack();
    }

    @Override
    protected void onDestroy() {
        // Drops the pending auto-advance message so the Handler stops moving the pager once the
        // activity is going away.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void initView() {
        initHeader();
        mLoadingLayout = (ViewGroup) findViewById(R.id.reader_detail_loadingview);
        // The overlay shows and the content is hidden until data arrives; the native path reveals
        // the content at the end of initNativeView.
        mLoadingLayout.setVisibility(View.VISIBLE);
        mContentLayout = (ViewGroup) findViewById(R.id.reader_detail_scrollview);
        mContentLayout.setVisibility(View.GONE);
        mImageLayout = (ViewGroup) findViewById(R.id.reader_detail_image_layout);
        mMediaLayout = (ViewGroup) findViewById(R.id.reader_detail_video_layout);
        mMediaImageView = (ImageView) findViewById(R.id.reader_detail_video_pic);
        mViewPager = (ViewPager) findViewById(R.id.reader_detail_images_vp);
        mDotsLayout = (ViewGroup) findViewById(R.id.reader_detail_dots_layout);
        mContentView = (TextView) findViewById(R.id.reader_detail_content_tv);
        mTitleView = (TextView) findViewById(R.id.reader_detail_title_tv);
        mSourceView = (TextView) findViewById(R.id.reader_detail_source_tv);
        mWebView = (WebView) findViewById(R.id.webview);
    }

    private void initHeader() {
        mMenuLayout = (ViewGroup) findViewById(R.id.reader_detail_menu_layout);
        ImageView backView = (ImageView)findViewById(R.id.reader_detail_back_iv);
        backView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mShareView = findViewById(R.id.reader_detail_menu_share_layout);
        mCollectionView = findViewById(R.id.reader_detail_menu_collection_layout);
        mFontIncreaseView = findViewById(R.id.reader_detail_menu_increase_fontsize_layout);
        mFontDecreaseView = findViewById(R.id.reader_detail_menu_decrease_fontsize_layout);
    }

    /**
     * Requests the JSON through RemoteDataService; on error only a long toast is shown, and on
     * success the document is parsed, the menu is wired and exactly one view path is built.
     */
    private void getData() {
        mJsonUrl = getIntent().getStringExtra("url");
        RemoteDataService remoteDataService = new RemoteDataService();
        remoteDataService.loadJSON(mJsonUrl, new BaseDataAsynCallback() {
            @Override
            public void onError(String _result) {
                BoToast.makeToast(ReaderDetailWebActivity.this, R.string.get_data_failed, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onDataLoad(String _result) {
                try {
                    parseDocumentDetail(_result);
                    initTopMenu();
                    // The menu button is wired only after parseDocumentDetail returns without
                    // throwing, so a parse failure leaves the menu unusable.
                    ImageView menuView = (ImageView) findViewById(R.id.reader_detail_menu_iv);
                    menuView.setOnClickListener(new MenuOnClickListener());

                    // useNative was set by the parse just above, so this choice depends on whether
                    // the document has media.
                    if(useNative) {
                        initNativeView();
                    } else {
                        initWebView();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e(TAG, "Json解析出错");
                    mLoadingLayout.setVisibility(View.GONE);
                }
            }
        });
    }
    /**
     * Copies the JSON fields into a new DocumentDetail, trimming every string except content. A
     * null result leaves mDocumentDetail as it was. Pictures become TopPic entries and media
     * become Media entries that all carry the document's docid.
     */
    private void parseDocumentDetail(String _result) throws JSONException {
        if (_result != null) {
            TRSJSONObject jsonObject = new TRSJSONObject(_result);
            mDocumentDetail = new DocumentDetail();
            mDocumentDetail.setTitle(jsonObject.getString("title").trim());
            mDocumentDetail.setIndexTitle(jsonObject.getString("indexTitle").trim());
            mDocumentDetail.setContent(jsonObject.getString("content"));
            mDocumentDetail.setAuthor(jsonObject.getString("author").trim());
            mDocumentDetail.setSource(jsonObject.getString("source").trim());
            mDocumentDetail.setKeyWord(jsonObject.getString("keyword").trim());
            mDocumentDetail.setReltime(jsonObject.getString("reltime").trim());
            mDocumentDetail.setAbstract(jsonObject.getString("abstract").trim());
            mDocumentDetail.setClickCount(jsonObject.getString("clickCount").trim());
            mDocumentDetail.setEdit(jsonObject.getString("edit").trim());
            mDocumentDetail.setWbContent(jsonObject.getString("wbContent").trim());
            mDocumentDetail.setWbUrl(jsonObject.getString("wbURL").trim());
            JSONArray picsArray = jsonObject.getJSONArray("pics");
            TopPic[] pics = null;
            if (picsArray != null) {
                pics = new TopPic[picsArray.length()];
                for (int i = 0; i < picsArray.length(); i++) {
                    // The cast requires the array's elements to be TRSJSONObject instances.
                    TRSJSONObject pic = (TRSJSONObject) picsArray.getJSONObject(i);
                    String title = pic.getString("title");
                    String url = pic.getString("URL");
                    pics[i] = new TopPic(title, url);
                }
            }
            mDocumentDetail.setPics(pics);

            // Read once and stored in every Media so playback can say which document a clip
            // belongs to.
            int docid = jsonObject.getInt("docid");
            JSONArray mediaArray = jsonObject.getJSONArray("medias");
            Media[] medias = null;
            if (mediaArray != null) {
                // documents with media are shown with the native layout
                if(mediaArray.length() > 0)
                    useNative = true;
                medias = new Media[mediaArray.length()];
                for(int i = 0; i < mediaArray.length(); i++) {
                    TRSJSONObject mediaObject = (TRSJSONObject) mediaArray.getJSONObject(i);
                    String iUrl = mediaObject.getString("iURL");
                    String aUrl = mediaObject.getString("aURL");
                    int masid = mediaObject.getInt("masid");
                    String pic = mediaObject.getString("pic");
                    medias[i] = new Media(iUrl, aUrl, masid, docid, pic);
                }
            }
            mDocumentDetail.setMedias(medias);
            // Hides the overlay as soon as parsing succeeds; the WebView path shows it again while
            // its page loads.
            mLoadingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the title and body, and a line of reltime, source and author separated by two spaces
     * each. It then shows either the picture pager or the video thumbnail, and finally reveals the
     * content.
     */
    private void initNativeView() {
        mTitleView.setText(mDocumentDetail.getTitle());
        mContentView.setText(mDocumentDetail.getContent());
        mSourceView.setText(mDocumentDetail.getReltime() + "  " +
                mDocumentDetail.getSource() + "  " + mDocumentDetail.getAuthor());
        // The pager is used only when there are pictures and no media; with media, the first
        // clip's thumbnail takes its place.
        if (mDocumentDetail.getPics() != null && mDocumentDetail.getPics().length > 0
                && (mDocumentDetail.getMedias() == null || mDocumentDetail.getMedias().length == 0)){
            mImageLayout.setVisibility(View.VISIBLE);
            initImageViews();
            initDotsLayout();
            mViewPager.setAdapter(new DetailPagerAdapter(mImageViews));
            mViewPager.setOnPageChangeListener(this);
        } else {
            mImageLayout.setVisibility(View.GONE);
        }
        if(mDocumentDetail.getMedias() != null && mDocumentDetail.getMedias().length > 0) {
            mMediaLayout.setVisibility(View.VISIBLE);
            // The thumbnail is the screen width less 28 density units, at a 4:3 height; for a 1080
            // px screen at density 3 that is 1080 - 84 = 996 wide by 996 * 3 / 4 = 747 high.
            int width = (int) (MainActivity.screenWidth - 28 * MainActivity.density);
            int height = width * 3 / 4;
            mMediaImageView.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
            new ImageDownloader.Builder()
                    .setOptionsType(ImageDownloader.OptionsType.DEFAULT_PIC)
                    .build(mDocumentDetail.getMedias()[0].getPic(), mMediaImageView)
                    .start();
            // Only the first media entry can be played from this screen.
            mMediaImageView.setOnClickListener(new OnClickListener() {
                private VideoPlayerTask playTask;
                @Override
                public void onClick(View _v) {
                    // Rebuilt on every tap and kept in a field so the dialog's confirm callback
                    // can reach it.
                    playTask = new VideoPlayerTask(mDocumentDetail.getTitle(), 0,
                            mDocumentDetail.getMedias()[0].getMasId(),
                            mDocumentDetail.getMedias()[0].getDocId());
                    playTask.setShareInfo(mDocumentDetail.getTitle(),
                            mDocumentDetail.getWbContent(), mDocumentDetail.getWbUrl(), null);
                    MobileNetworkNotifyDialog mobileNetworkNotifyDialog =
                            new MobileNetworkNotifyDialog(ReaderDetailWebActivity.this, getString(R.string.net_alert_video_live), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            VideoPlayerActivity.play(ReaderDetailWebActivity.this, playTask);
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                    // When the mobile-network dialog is needed, playback starts only from its
                    // confirm button, and its cancel button does nothing; otherwise playback
                    // starts at once.
                    if(mobileNetworkNotifyDialog.needShow()) {
                        mobileNetworkNotifyDialog.show();
                    } else {
                        VideoPlayerActivity.play(ReaderDetailWebActivity.this, playTask);
                    }
                }
            });
        }
        mContentLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Loads the document's wbURL with JavaScript enabled and LOAD_CACHE_ELSE_NETWORK, which serves
     * a cached copy even when stale before going to the network. The overlay shows while a page
     * loads and hides when it finishes.
     */
    private void initWebView() {
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        mWebView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                mLoadingLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load.
                handler.cancel();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                mLoadingLayout.setVisibility(View.GONE);
                // The WebView is made visible only once a page has finished loading.
                mWebView.setVisibility(View.VISIBLE);
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient());
        // Exposed to page scripts as the global object mediatool; its methods are called on the
        // WebView's JavaScript bridge thread, not the UI thread.
        mWebView.addJavascriptInterface(new Object(){
            // Opens the picture viewer at the first picture whose URL contains picName, as a
            // 1-based position. With pictures a.jpg and b.jpg and picName "b", the loop stops at 1
            // and picOrientation is 2; if nothing matches, the viewer opens at 1.
            @JavascriptInterface
            public void showImages(String picName) {
                Intent intent = new Intent(ReaderDetailWebActivity.this, CircleViewFlowExample.class);
                Bundle bundle = new Bundle();
                // The viewer gets the document's JSON URL rather than the picture list, and the
                // flag marks it as opened from a news page.
                bundle.putString("mMainOther_URL", mJsonUrl);
                bundle.putBoolean("isFromNews", true);
                TopPic[] pics = mDocumentDetail.getPics();
                int oriention = 0;
                for(int i = 0; i < pics.length; i++) {
                    if(pics[i].getUrl().contains(picName)) {
                        oriention = i;
                        break;
                    }
                }
                bundle.putInt("picOrientation", oriention + 1);
                intent.putExtras(bundle);
                startActivity(intent);
            }
            @JavascriptInterface
            public void playVideo(int masId, int docId, String _title) {

            }
        }, "mediatool");

        mWebView.loadUrl(mDocumentDetail.getWbUrl());
    }

    /**
     * Activity-level click handling only closes the menu when it is open; it never opens it.
     */
    @Override
    public void onClick(View view) {
        if(mMenuLayout.getVisibility() == View.VISIBLE)
            mMenuLayout.setVisibility(View.GONE);
    }

    /**
     * Toggles the menu. Opening binds fresh listeners for share, collect and both font buttons,
     * then starts the slide-in animation. Closing unbinds share and collect, starts the slide-out
     * animation and hides the layout at once.
     */
    class MenuOnClickListener implements OnClickListener {
        @Override
        public void onClick(View _v) {
            if(mMenuLayout.getVisibility() == View.GONE) {
                final Animation inAnimation = AnimationUtils.loadAnimation(ReaderDetailWebActivity.this, R.anim.reader_detail_menu_in);
                mMenuLayout.setVisibility(View.VISIBLE);
                mShareView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.i(TAG, "分享"+mDocumentDetail.getTitle());
                        // Shares the title, the weibo text and the page URL taken from the parsed
                        // document.
                        GoShare goShare = new GoShare(ReaderDetailWebActivity.this, mDocumentDetail.getTitle()
                                , mDocumentDetail.getWbContent(), mDocumentDetail.getWbUrl(), null);
                        goShare.shareStart();
                    }
                });
                mCollectionView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.i(TAG, "收藏"+mDocumentDetail.getTitle());
                        // The stored state is read before toggling, and the view is switched to
                        // its look after the toggle: a collected document is removed and shows the
                        // uncollected look, otherwise it is added with its title and JSON URL.
                        CollectionManager collectionManager = new CollectionManager(ReaderDetailWebActivity.this);
                        boolean isCollected = collectionManager.isCollected(ModuleType.NEWS, mJsonUrl);
                        changeCollectionViewState(isCollected);
                        if(isCollected) {
                            collectionManager.cancleCollection(ModuleType.NEWS, mJsonUrl);
                        } else {
                            collectionManager.collect(mDocumentDetail.getTitle(), mJsonUrl, ModuleType.NEWS, DispatcherType.NEWS);
                        }
                    }
                });
                mFontIncreaseView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View _v) {
                        // Native path: getTextSize returns pixels, so dividing by scaleDensity
                        // gives sp. With the Chinese default of 16, a tap raises 16 to 18, and the
                        // next tap finds 18 >= 18 and only shows the max toast.
                        if(useNative) {
                            float size = mContentView.getTextSize();
                            float scaleSize = size / MainActivity.scaleDensity;
                            if (scaleSize >= (mDefaultContentSize + 2)) {
                                if (!mShowBigFlag) {
                                    mShowBigFlag = true;
                                    BoToast.makeToast(ReaderDetailWebActivity.this, R.string.reader_detail_menu_maxfont, Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                scaleSize += 2;
                                mContentView.setTextSize(scaleSize);
                            }
                        } else {
                            // Web path: FontStack counts up to three steps only to decide when the
                            // max toast appears; the page's increaseFontSize is called on every
                            // tap.
                            if(!mFontStack.isFull()) {
                                mFontStack.push();
                            } else if(!mShowBigFlag){
                                mShowBigFlag = true;
                                Toast.makeText(getBaseContext(), R.string.reader_detail_menu_maxfont, Toast.LENGTH_LONG).show();
                            }
                            mWebView.loadUrl("javascript:increaseFontSize()");
                        }
                    }
                });
                mFontDecreaseView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View _v) {
                        // Mirrors the increase step: at the Chinese default 16 drops to 14, and a
                        // further tap finds 14 <= 14 and only shows the min toast.
                        if(useNative) {
                            float size = mContentView.getTextSize();
                            float scaleSize = size / MainActivity.scaleDensity;
                            if (scaleSize <= (mDefaultContentSize - 2)) {
                                if (!mShowSmallFlag) {
                                    mShowSmallFlag = true;
                                    BoToast.makeToast(ReaderDetailWebActivity.this, R.string.reader_detail_menu_minfont, Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                scaleSize -= 2;
                                mContentView.setTextSize(scaleSize);
                            }
                        } else {
                            // pop's return value is ignored; the stack tracks only how many steps
                            // remain before the min toast, and decreaseFontSize runs on every tap.
                            if(!mFontStack.isEmpty()){
                                mFontStack.pop();
                            } else if(!mShowSmallFlag){
                                mShowSmallFlag = true;
                                Toast.makeText(getBaseContext(), R.string.reader_detail_menu_minfont, Toast.LENGTH_LONG).show();
                            }
                            mWebView.loadUrl("javascript:decreaseFontSize()");
                        }
                    }
                });
                mMenuLayout.startAnimation(inAnimation);
            } else if(mMenuLayout.getVisibility() == View.VISIBLE){
                Animation outAnimation = AnimationUtils.loadAnimation(ReaderDetailWebActivity.this, R.anim.reader_detail_menu_out);
                mShareView.setOnClickListener(null);
                mCollectionView.setOnClickListener(null);
                mMenuLayout.startAnimation(outAnimation);
                mMenuLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The argument means "show as not collected": true sets the uncollected icon with the normal
     * colour, false sets the collected icon with the collection colour.
     */
    private void changeCollectionViewState(boolean _isCollected) {
        ImageView collectionIV = (ImageView) findViewById(R.id.reader_detail_menu_collection_iv);
        TextView collectionTV = (TextView) findViewById(R.id.reader_detail_menu_collection_tv);
        if(_isCollected) {
            collectionIV.setImageResource(R.drawable.reader_detail_uncollection);
            collectionTV.setTextColor(getResources().getColor(R.color.reader_detail_menu_normal));
        } else {
            collectionIV.setImageResource(R.drawable.reader_detail_collection);
            collectionTV.setTextColor(getResources().getColor(R.color.reader_detail_menu_collection));
        }
    }

    /**
     * Passes the negated stored state, so a document already collected starts with the collected
     * look.
     */
    private void initTopMenu() {
        CollectionManager collectionManager = new CollectionManager(this);
        boolean isCollected = collectionManager.isCollected(ModuleType.NEWS, mJsonUrl);
        changeCollectionViewState(!isCollected);
    }

    /**
     * Builds one centre-cropped page per picture, showing a placeholder until its download
     * finishes, plus a matching dark dot, so mImageViews and mDotViews end up the same length. The
     * pager is the screen width less 28 density units at 16:9; for example, 996 px wide gives 996
     * * 9 / 16 = 560 px after integer division.
     */
    private void initImageViews() {
        int width = (int) (MainActivity.screenWidth - 28 * MainActivity.density);
        int height = width * 9 / 16;
        mViewPager.setLayoutParams(new RelativeLayout.LayoutParams(width, height));

        int len = mDocumentDetail.getPics().length;
        mImageViews = new ImageView[len];
        mDotViews = new ImageView[len];
        // Holds each picture URL in pager order, so the tap handler can look up the current page's
        // URL by index.
        ArrayList<String> urls = new ArrayList<String>();
        ArrayList<String> names = new ArrayList<String>();
        ArrayList<String> descriptions = new ArrayList<String>();
        DisplayImageOptions bigPicDisplayOptions = XizangVoiceApplication.bigPicDisplayOptions;
        for(int i = 0; i < len; i++) {
            urls.add(mDocumentDetail.getPics()[i].getUrl());
            names.add(" ");
            descriptions.add(" ");
            ImageView imageView = new ImageView(this);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageResource(R.drawable.img_default_16_9);
            ViewPager.LayoutParams layoutParams = new ViewPager.LayoutParams();
            layoutParams.width = LayoutParams.MATCH_PARENT;
            layoutParams.height = LayoutParams.MATCH_PARENT;
            imageView.setLayoutParams(layoutParams);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View _v) {
                    Intent intent = new Intent(ReaderDetailWebActivity.this, CircleViewFlowExample.class);
                    // The image tapped is the page shown, so the viewer opens on that page's URL.
                    intent.putExtra("mMainOther_URL_collection", urls.get(mViewPager.getCurrentItem()));
                    startActivity(intent);
                }
            });
            TopPic url = mDocumentDetail.getPics()[i];
            mImageViews[i] = imageView;
            new ImageDownloader.Builder()
                    .setOptionsType(ImageDownloader.OptionsType.DEFAULT_PIC)
                    .build(url.getUrl(), imageView)
                    .start();
            ImageView dotView = new ImageView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // The dot margins are raw pixels and are not scaled by density.
            params.leftMargin = 5;
            params.rightMargin = 5;
            dotView.setLayoutParams(params);
            dotView.setImageResource(R.drawable.common_small__top_dot_dark);
            mDotViews[i] = dotView;
        }
    }

    /**
     * Dots and auto-advance appear only with two or more pictures, so a single picture gets
     * neither. sendEmptyMessage posts the first advance with no delay, so the pager moves to page
     * 1 right away and then every 3 s.
     */
    private void initDotsLayout() {
        mDotsLayout.removeAllViews();
        if(mImageViews.length > 1) {
            for(int i= 0; i < mImageViews.length; i++) {
                mDotsLayout.addView(mDotViews[i]);
            }
            drawPoint(0);
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Resets every dot to dark, then lights the selected one; the position must be a valid index
     * into mDotViews.
     */
    private void drawPoint(int _positon) {
        for (int i = 0; i < mDotViews.length; i++) {
            mDotViews[i].setImageResource(R.drawable.common_small__top_dot_dark);
        }
        mDotViews[(_positon)].setImageResource(R.drawable.common_small__top_dot_light);

    }

    @Override
    public void onPageScrollStateChanged(int _arg0) {

    }

    @Override
    public void onPageScrolled(int _arg0, float _arg1, int _arg2) {

    }

    /**
     * Keeps the lit dot in step with the page, whether the page was changed by a swipe or by the
     * Handler.
     */
    @Override
    public void onPageSelected(int _arg0) {
        drawPoint(_arg0);
    }

    // advances the image pager every 3 seconds
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message _msg) {
            // (current + 1) % count wraps back to the first page; with three pictures, page 2
            // becomes 0. The Handler is started only when there are at least two pictures, so the
            // count is never zero here.
            int index = (mViewPager.getCurrentItem() + 1) % mImageViews.length;
            mViewPager.setCurrentItem(index, true);
            // Re-posts itself, so the pager keeps advancing every 3 s until onDestroy removes the
            // pending message.
            handler.sendEmptyMessageDelayed(0, 3000L);
        }

    };

    // counts the font size steps applied to the web page
    class FontStack {
        /**
         * The number of web font steps applied, between 0 and mFontSizeChange. push and pop do not
         * check bounds, so callers test isFull and isEmpty first.
         */
        int size = 0;
        /**
         * Sized from the outer field mFontSizeChange, which already holds 3 because a FontStack is
         * created only in onCreate, after the activity's fields are initialised.
         */
        int stackArray[] = new int[mFontSizeChange];
        int stackContent = 999;
        boolean isEmpty() {
            return (size == 0);
        }
        boolean isFull() {
            return (size == mFontSizeChange);
        }
        void push() {
            stackArray[size++] = stackContent;
        }
        int pop() {
            return stackArray[--size];
        }
    }

    /**
     * The capacity of FontStack, and so the number of web font steps counted in each direction
     * before a limit toast.
     */
    private int mFontSizeChange = 3;
}
