/*
 * Hosts the home and mine tabs, the top bar and app-wide startup work. onCreate wires the language
 * and search buttons, fetches the home audio item, sets up the push notification style, starts
 * UpdateService, and downloads a video when the launch intent carries one. Each onResume
 * recomputes the login state, rebuilds the tab fragments in arrayTabs and shows the tab recorded
 * in mPreviousActionBarId through switchFragment. switchFragment reuses a fragment already in the
 * fragment manager under the same class name. onBackPressed exits the app only on a second press
 * within MAX_DOUBLE_BACK_DURATION.
 */
package com.calbedor.xizang.voice.ui.activity;

import android.app.Notification;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.avos.avoscloud.AVUser;
import com.calbedor.xizang.voice.R;
import com.calbedor.xizang.voice.VtibetApplication;
import com.calbedor.xizang.voice.entity.ListItem;
import com.calbedor.xizang.voice.service.UpdateService;
import com.calbedor.xizang.voice.ui.fragment.HomeFragment;
import com.calbedor.xizang.voice.ui.fragment.LoginFragment;
import com.calbedor.xizang.voice.ui.fragment.MineFragment;
import com.calbedor.xizang.voice.utils.Constant;
import com.calbedor.xizang.voice.utils.SpUtil;
import com.calbedor.xizang.voice.utils.http.HttpUtil;
import com.calbedor.xizang.voice.utils.http.callback.ProgressCallBack;
import com.calbedor.xizang.voice.utils.http.callback.StringCallBack;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 主界面
 */
public class MainActivity extends VtibetActivity {

    /**
     * 1500ms以内双击两次返回键才退出
     */
    public static final long MAX_DOUBLE_BACK_DURATION = 1500;

    /**
     * Static and keyed by bottom-button ID; it is refilled on every onResume, so its entries are
     * fresh instances that switchFragment adds only when no fragment with that class name is
     * already attached.
     */
    private static SparseArray<Fragment> arrayTabs = new SparseArray<>();
    /**
     * 当前显示的fragment
     */
    private Fragment mCurrentFragment;
    /**
     * 记录保留的按钮ID
     */
    private int mPreviousActionBarId = R.id.bottom_home_btn;
    /**
     * Decides whether the mine tab gets a MineFragment or a LoginFragment when the tabs are
     * rebuilt.
     */
    private boolean is_login = false;

    private ImageView topbar_right_iv, topbar_left_iv;

    private String videoUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        topbar_right_iv = (ImageView) getViewById(R.id.topbar_right_iv);
        topbar_left_iv = (ImageView) getViewById(R.id.topbar_left_iv);
        topbar_right_iv.setOnClickListener(onClickListener);
        topbar_left_iv.setOnClickListener(onClickListener);
        // The left icon shows the language a tap switches to: Chinese while the current language
        // is "bo", Tibetan otherwise.
        if (Constant.getLanguage(this).equals("bo")) {
            topbar_left_iv.setImageResource(R.drawable.ic_language_zh);
        } else {
            topbar_left_iv.setImageResource(R.drawable.ic_language_bo);
        }
        loadData();
        initPush();

        UpdateService.startAction(this, 1);

        // A non-empty "videoUrl" inside the "data" bundle extra starts a background download; a
        // missing bundle or an empty string skips it.
        if (getIntent() != null && getIntent().getBundleExtra("data") != null) {
            videoUrl = getIntent().getBundleExtra("data").getString("videoUrl");
            if (videoUrl != null && videoUrl.length() > 0) {
                loadVideo(videoUrl);
            }
        }
    }

    private void loadVideo(String videoUrl) {
        HttpUtil.getInstance().downloadVideo(videoUrl, new ProgressCallBack() {
            @Override
            public void onProgress(long byteCount, long contentLength, boolean done) {
                // Percentage for logging only, e.g. 3000 of 12000 bytes gives 25.
                int p = (int) (byteCount * 100 / contentLength);
                Log.d("vtibet_activity", "onProgress: "+p);
            }

            @Override
            public void onResponse(File file) {
                String f = Uri.fromFile(file).getPath();
                // The "video_loaded" flag is set true when a download finishes and false on error,
                // so it reflects the latest attempt.
                SpUtil.putBoolean(MainActivity.this, "video_loaded", true);
                Log.d("vtibet_activity", "onResponse: " + f);
                Log.d("vtibet_activity", "onResponse: getBoolean===" + SpUtil.getBoolean(MainActivity.this, "video_loaded", false));
            }

            @Override
            public void onError(String error) {
                super.onError(error);
                SpUtil.putBoolean(MainActivity.this, "video_loaded", false);
            }
        });
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == topbar_left_iv) {
                if (Constant.getLanguage(MainActivity.this).equals("bo")) {
                    VtibetApplication.app().switchLanguage("zh");
                } else {
                    VtibetApplication.app().switchLanguage("bo");
                }
            } else if (v == topbar_right_iv) {
                Intent intent = new Intent(MainActivity.this, PackActivity.class);
                intent.putExtra("type", "2005");
                intent.putExtra("titleTxt", getResources().getString(R.string.search));
                startActivity(intent);
            }
        }
    };

    private void initPush() {
        BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(this);
        builder.statusBarDrawable = R.mipmap.ic_logo;
        builder.notificationFlags = Notification.FLAG_AUTO_CANCEL;
        //设置为铃声与震动都要
        builder.notificationDefaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
        // Registers the builder under ID 1, so pushes that use that builder ID get the logo icon,
        // auto-cancel on tap, and both sound and vibration.
        JPushInterface.setPushNotificationBuilder(1, builder);
    }

    /**
     * The body is empty and super is not called, so the base class restore step is skipped.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        is_login = AVUser.getCurrentUser() != null;
        // Syncs the selected state of the bottom buttons with the tab about to be shown.
        if (mPreviousActionBarId == R.id.bottom_home_btn) {
            bottom_home_btn.setSelected(true);
            bottom_mine_btn.setSelected(false);
        } else {
            bottom_home_btn.setSelected(false);
            bottom_mine_btn.setSelected(true);
        }
        initFragment();
        switchFragment(mPreviousActionBarId);
    }

    /**
     * 保存当前按钮ID
     *
     * @param previousActionBarId
     */
    public void setPreviousActionBarId(int previousActionBarId) {
        this.mPreviousActionBarId = previousActionBarId;
    }

    /**
     * 初始化fragment
     */
    private void initFragment() {
        arrayTabs.put(R.id.bottom_home_btn, new HomeFragment());
        // Choosing by login state here, together with onLogin calling onResume, is what swaps the
        // login screen for the mine screen after a login.
        arrayTabs.put(R.id.bottom_mine_btn, is_login ? new MineFragment() : new LoginFragment());
    }

    @Override
    public int getContentView() {
        return R.layout.activity_main;
    }

    @Override
    public void onHomeClick(View view) {
        super.onHomeClick(view);
        switchFragment(view.getId());
    }

    @Override
    public void onMineClick(View view) {
        super.onMineClick(view);
        switchFragment(view.getId());
    }

    public void onLogin() {
        onResume();
    }

    /**
     * 根据tab标识切换fragment
     *
     * @param id
     */
    public void switchFragment(int id) {
        // An ID of 0 is ignored and the current tab stays.
        if (id == 0) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        //隐藏当前界面
        if (mCurrentFragment != null) {
            transaction.hide(mCurrentFragment);
        }
        //显示指定界面
        String tag = arrayTabs.get(id).getClass().getSimpleName();
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment == null) {
            fragment = arrayTabs.get(id);
            transaction.add(R.id.tab_content, fragment, tag);
        } else {
            transaction.show(fragment);
        }

        // commitAllowingStateLoss lets the switch commit even if it runs after the activity state
        // was saved.
        transaction.commitAllowingStateLoss();
        mCurrentFragment = fragment;
        setPreviousActionBarId(id);
    }

    public void loadData() {
        String url = Constant.getUrl("home_music.json?token=") + Constant.getToken(this);
        HttpUtil.getInstance().loadData(url, new StringCallBack() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    JSONArray jsonArray = new JSONArray(object.getString("datas"));
                    // Only the first entry of the "datas" array is used; a parse failure or an
                    // empty array throws, the exception is silently ignored, and setAudioItem is
                    // not called.
                    ListItem item = new ListItem(new JSONObject(jsonArray.get(0).toString()));
                    VtibetApplication.app().setAudioItem(item);
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * 上次按返回键的时间
     */
    private long lastBackKeyDownTick = 0;

    @Override
    public void onBackPressed() {
        long currentTick = System.currentTimeMillis();
        // The first press, or any press more than 1500 ms after the last, only records the time;
        // presses at 10000 and 11200 ms exit, while presses at 10000 and 12000 ms just restart the
        // window.
        if (currentTick - lastBackKeyDownTick > MAX_DOUBLE_BACK_DURATION) {
            lastBackKeyDownTick = currentTick;
        } else {
            try {
                // Media release and app exit are tried before the default back handling; a failure
                // in either is printed and the back press still goes ahead.
                getMediaHandle().release();
                VtibetApplication.app().exit(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onBackPressed();
        }
    }

}
