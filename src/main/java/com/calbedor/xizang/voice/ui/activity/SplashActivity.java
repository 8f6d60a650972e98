/*
 * Shows a launch screen and then routes to the guide or the main screen. When the network type is
 * 0 it goes straight to MainActivity. Otherwise initAd fetches the splash media description, and
 * the media's extension chooses among three outcomes: an image shown for six seconds, a locally
 * stored video played to its end, or an immediate jump to the main screen. The media type and URL
 * are kept in preferences so the next launch can compare against them, and a new video URL is
 * handed to MainActivity in a videoUrl extra. Tapping a loaded image opens its link above
 * MainActivity, and onStop and onRestart cancel and restart the countdown.
 */
package com.calbedor.xizang.voice.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.calbedor.xizang.voice.R;
import com.calbedor.xizang.voice.ui.base.TRSFragmentActivity;
import com.calbedor.xizang.voice.utils.Constant;
import com.calbedor.xizang.voice.utils.SpUtil;
import com.calbedor.xizang.voice.utils.http.HttpUtil;
import com.calbedor.xizang.voice.utils.http.callback.StringCallBack;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends TRSFragmentActivity {

    /**
     * Preference keys. SPLASH_TYPE holds the last media kind, image or video, and SPLASH_IMG_URL
     * holds the last media URL of either kind.
     */
    public static final String SPLASH_TYPE = "splash_type";
    /**
     * Fixed local path of the splash video file that showVideo plays.
     */
    public static final String SPLASH_VIDEO_URL = "/storage/emulated/0/Download/splash.mp4";
    public static final String VIDEO_LOADED = "video_loaded";
    public static final String SPLASH_IMG_URL = "img_url";

    private ImageView image_splash;
    private VideoView mVideoView;
    private CountDownTimer timer;
    private String adUrl;
    /**
     * On first launch the countdown goes to GuideActivity instead of MainActivity, and the home
     * button is hidden.
     */
    private boolean isFirst = true;
    /**
     * Set by showImage; the ad click is ignored until an image and its link have been shown.
     */
    private boolean isLoad = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        isFirst = SpUtil.getBoolean(this, "isFirst", true);
        image_splash = (ImageView) findViewById(R.id.image_splash);
        mVideoView = (VideoView) findViewById(R.id.vv_video);
        image_splash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!TextUtils.isEmpty(adUrl) && isLoad) {
                    Intent intentm = new Intent(SplashActivity.this, MainActivity.class);
                    Intent intentad = new Intent(SplashActivity.this, WebViewActivity.class);
                    intentad.putExtra("url", adUrl);
                    // With startActivities the last intent ends up on top, so the ad page opens
                    // over MainActivity. The splash finishes; onStop then cancels the timer.
                    startActivities(new Intent[]{intentm, intentad});
                    finish();
                }
            }
        });
        // The home button lets a returning user skip the splash; hiding it on first launch keeps
        // this button from skipping the guide.
        if (isFirst) {
            findViewById(R.id.btn_home).setVisibility(View.GONE);
        }
        findViewById(R.id.btn_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(MainActivity.class);
                finish();
            }
        });
        // A network type of 0 skips the ad request and the countdown entirely.
        int networkType = Constant.getNetWorkType(this);
        if(networkType == 0) {
            startActivity(MainActivity.class);
            finish();
        } else {
            initAd();
        }


    }

    /**
     * Counts 6000 ms with 1000 ms ticks, and only onFinish acts. updateVideo and videoUrl are
     * carried through so an image splash can still pass a new video URL on to MainActivity.
     */
    private void initTimer(final boolean updateVideo, @Nullable final String videoUrl) {
        timer = new CountDownTimer(6 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                if (isFirst) {
                    startActivity(GuideActivity.class);
                } else {
                    startMain(updateVideo, videoUrl);
                }
                finish();
            }
        };
        timer.start();
    }

    /**
     * With updaVideo true, the media URL goes in a videoUrl extra for MainActivity; otherwise
     * MainActivity starts with no extras.
     */
    private void startMain(boolean updaVideo, @Nullable String videoUrl) {
        if (updaVideo) {
            Bundle bundle = new Bundle();
            bundle.putString("videoUrl", videoUrl);
            startActivity(MainActivity.class, bundle);
        } else {
            startActivity(MainActivity.class);
        }
    }

    private void initAd() {
        HttpUtil.getInstance().
                loadData("http://www.radio-portal.example/xydmh/kjtp/index.json",
                        new StringCallBack() {
                            @SuppressLint("NewApi")
                            @Override
                            public void onResponse(String response) {
                                try {
                                    JSONObject jo = new JSONObject(response);
                                    // The media fields are read from the response object; a JSON
                                    // parse failure falls back to a plain countdown in the catch
                                    // below.
                                    JSONObject j = jo.optJSONObject("response");
                                    String url = j.optString("url");
                                    String media = j.optString("media");
                                    // The isDestroyed checks keep any timer or activity start from
                                    // happening after the splash is gone.
                                    if (!TextUtils.isEmpty(media) && !isDestroyed()) {
                                        // For .png, the image is shown now with a six-second
                                        // countdown and stored as the last image.
                                        if (media.endsWith(".png")) {
                                            showImage(url, media);
                                            initTimer(false, null);
                                            SpUtil.putString(SplashActivity.this, SPLASH_TYPE, "image");
                                            SpUtil.putString(SplashActivity.this, SPLASH_IMG_URL, media);
                                        } else if (media.endsWith(".mp4")) {
                                            // For .mp4 after an image splash, or when nothing is
                                            // stored yet, the stored image is shown for six
                                            // seconds and the new video URL is passed on.
                                            String type = SpUtil.getString(SplashActivity.this, SPLASH_TYPE, "image");
                                            if ("image".equals(type)) {
                                                showImage(url, SpUtil.getString(SplashActivity.this, SPLASH_IMG_URL, ""));
                                                initTimer(true, media);
                                            } else {
                                                // After a video splash, the local video plays only
                                                // when the file exists and the VIDEO_LOADED flag is
                                                // true. It is marked for update when its URL differs
                                                // from the stored one; for example, a stored a.mp4
                                                // and a response of b.mp4 give showVideo(true,
                                                // b.mp4).
                                                if (fileIsExists(SPLASH_VIDEO_URL) && SpUtil.getBoolean(SplashActivity.this, VIDEO_LOADED, false)) {
                                                    if (media.equals(SpUtil.getString(SplashActivity.this, SPLASH_IMG_URL, ""))) {
                                                        showVideo(false, media);
                                                    } else {
                                                        showVideo(true, media);
                                                    }
                                                } else {
                                                    // With no playable local video, the screen goes
                                                    // straight to MainActivity with the URL.
                                                    startMain(true, media);
                                                    finish();
                                                }
                                            }
                                            // The stored type and URL are written only after the
                                            // comparison above has read the old values.
                                            SpUtil.putString(SplashActivity.this, SPLASH_TYPE, "video");
                                            SpUtil.putString(SplashActivity.this, SPLASH_IMG_URL, media);
                                        } else {
                                            // Any other extension shows no media, only the
                                            // countdown.
                                            initTimer(false, null);
                                        }
                                    } else if (!isDestroyed()) {
                                        initTimer(false, null);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    if (!isDestroyed()) {
                                        initTimer(false, null);
                                    }
                                }
                            }

                            @SuppressLint("NewApi")
                            @Override
                            public void onError(String error) {
                                super.onError(error);
                                if (!isDestroyed()) {
                                    initTimer(false, null);
                                }
                            }
                        });
    }

    /**
     * Marks the image as loaded and keeps the link for the click handler; Glide loads the picture
     * asynchronously.
     */
    private void showImage(String url, String media) {
        isLoad = true;
        Glide.with(this).load(media).dontAnimate().into(image_splash);
        adUrl = url;
    }

    /**
     * Plays the file at the fixed local path, not videoUrl; videoUrl only travels on to
     * MainActivity when update is true. When the video completes, the main screen starts.
     */
    private void showVideo(final boolean update, @Nullable final String videoUrl) {
        mVideoView.setVisibility(View.VISIBLE);
        image_splash.setVisibility(View.GONE);
        mVideoView.setVideoURI(Uri.parse(SPLASH_VIDEO_URL));
        mVideoView.start();
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                startMain(update, videoUrl);
                finish();
            }
        });
    }

    /**
     * Returns false when the file is absent or when File.exists throws, for example a
     * SecurityException.
     */
    public boolean fileIsExists(String strFile) {
        try {
            File f = new File(strFile);
            if (!f.exists()) {
                return false;
            }

        } catch (Exception e) {
            return false;
        }

        return true;
    }

    /**
     * The empty body means back is ignored while the splash shows.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancelling here stops the countdown from navigating while the activity is not visible,
        // including after finish.
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Starts the pending navigation again when this activity becomes visible.
        if (timer != null) {
            // start counts the full six seconds again rather than resuming.
            timer.start();
        }
    }
}
