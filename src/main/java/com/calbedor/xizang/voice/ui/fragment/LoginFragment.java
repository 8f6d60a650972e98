/*
 * Signs the user in through QQ, WeChat or Sina Weibo using ShareSDK, then exchanges the platform's
 * token for a LeanCloud session as a MyUser. A row tap runs authorize, which clears any stored
 * authorization and asks the platform for user info. The listener maps the platform to an auth
 * type and avatar and logs in with that data. On success it fills in missing profile fields, saves
 * them, tells MainActivity, and stores the session token for later requests. A settings row opens
 * PackActivity with type "2004".
 */
package com.calbedor.xizang.voice.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.LogInCallback;
import com.calbedor.xizang.voice.R;
import com.calbedor.xizang.voice.VtibetApplication;
import com.calbedor.xizang.voice.entity.MyUser;
import com.calbedor.xizang.voice.ui.activity.MainActivity;
import com.calbedor.xizang.voice.ui.activity.PackActivity;
import com.calbedor.xizang.voice.ui.base.TRSFragment;
import com.calbedor.xizang.voice.utils.Constant;
import com.calbedor.xizang.voice.utils.TRSToastUtil;
import com.calbedor.xizang.voice.utils.http.HttpUtil;
import com.calbedor.xizang.voice.utils.http.callback.StringCallBack;
import com.calbedor.xizang.voice.view.ProgressDialog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment extends TRSFragment {
    private static final String TAG = "LoginFragment";


    private View view;
    private RelativeLayout relativelayout_qq;

    private RelativeLayout relativelayout_weibo;

    private RelativeLayout relativelayout_wechat;
    private RelativeLayout relativelayout_setting;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_login, container, false);
        initView(view);
        // The SDK is set up here, before any row can be tapped, because the click handlers look up
        // platforms through it.
        ShareSDK.initSDK(getActivity());
        return view;
    }

    private void initView(View v) {
        relativelayout_weibo = (RelativeLayout) v.findViewById(R.id.relativelayout_weibo);
        relativelayout_wechat = (RelativeLayout) v.findViewById(R.id.relativelayout_wechat);
        relativelayout_qq = (RelativeLayout) v.findViewById(R.id.relativelayout_qq);
        relativelayout_setting = (RelativeLayout) v.findViewById(R.id.relativelayout_setting);
        relativelayout_qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Platform plat = ShareSDK.getPlatform(QQ.NAME);
                authorize(plat);
            }
        });
        relativelayout_wechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Platform plat = ShareSDK.getPlatform(Wechat.NAME);
                authorize(plat);
            }
        });
        relativelayout_weibo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Platform plat = ShareSDK.getPlatform(SinaWeibo.NAME);
                authorize(plat);
            }
        });
        relativelayout_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), PackActivity.class);
                intent.putExtra("type", "2004");
                intent.putExtra("titleTxt", getResources().getString(R.string.setting));
                startActivity(intent);

            }
        });
    }

    /**
     * Shared by all three platforms. authorize sets it on each platform before asking for user
     * info.
     */
    private PlatformActionListener actionListener = new PlatformActionListener() {
        @Override
        public void onComplete(final Platform platform, int action, final HashMap<String, Object> res) {
            Log.i(TAG, "onComplete " + " Gender:" + platform.getDb().getUserGender() + " Name:" + platform.getDb().getUserName()
                    + " Icon:" + platform.getDb().getUserIcon() + " Id:" + platform.getDb().getUserId() + " action:" + action + "  res:" + res.toString());

            // The progress dialog is shown and dismissed through the handler, which runs on the
            // looper of the thread that created the fragment, not on the callback's thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ProgressDialog.show(getActivity(), getString(R.string.login_ing));
                }
            });
            String tempIcon;
            String type;
            // Names are compared case-insensitively. QQ's avatar comes from the figureurl_qq_2
            // entry of the result map, and Weibo's from the platform's stored user data. Any other
            // platform, here WeChat, is sent as "weixin".
            if (platform.getName().equalsIgnoreCase("QQ")) {
                tempIcon = res.get("figureurl_qq_2").toString();
                type = "qq";
            } else if (platform.getName().equalsIgnoreCase("SinaWeibo")) {
                tempIcon = platform.getDb().getUserIcon();
                type = "weibo";
            } else {
                tempIcon = platform.getDb().getUserIcon();
                type = "weixin";
            }
            final String icon = tempIcon;
            // The expiry time is passed as its decimal string, together with the token, the auth
            // type chosen above and the platform's user id.
            AVUser.AVThirdPartyUserAuth auth = new AVUser.AVThirdPartyUserAuth(platform.getDb().getToken(), String.valueOf(platform.getDb().getExpiresTime()), type, platform.getDb().getUserId());
            AVUser.loginWithAuthData(MyUser.class, auth, new LogInCallback<MyUser>() {
                @Override
                public void done(MyUser myUser, AVException e) {
                    // The dialog is dismissed for success and failure alike, before the result is
                    // checked.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ProgressDialog.dismiss();
                        }
                    });
                    if (e == null) {
                        // A nickname or avatar the account already has is kept. Only empty ones
                        // are filled from the platform.
                        if (TextUtils.isEmpty(myUser.getNickName())) {
                            myUser.setNickName(platform.getDb().getUserName());
                        }
                        if (TextUtils.isEmpty(myUser.getUserAvatar())) {
                            myUser.setUserAvatar(icon);
                        }
                        // Only "m" maps to 0. Any other value, including an empty gender, becomes
                        // 1, which MineFragment shows with the women icon.
                        myUser.setUserGender("m".equals(platform.getDb().getUserGender()) ? 0 : 1);
                        myUser.saveInBackground();
                        // The activity is null-checked because the login result can arrive after
                        // the fragment has left its activity. The cast assumes the host is
                        // MainActivity.
                        if (getActivity() != null) {
                            ((MainActivity) getActivity()).onLogin();
                        }
                        // HomeFragment reads this token back through Constant.getToken when it
                        // requests the subscription item.
                        Constant.setToken(VtibetApplication.app(), myUser.getSessionToken());
                    } else {
                        // The empty-string concatenation turns a null message into the text "null"
                        // instead of passing null to the toast.
                        TRSToastUtil.getInstance().showToast(e.getMessage() + "");
                    }
                }
            });
        }

        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            Log.i(TAG, "onError " + platform.getName() + " " + i + " " + throwable.toString());
        }

        @Override
        public void onCancel(Platform platform, int i) {
            Log.i(TAG, "onCancel " + platform.getName() + " " + i);
        }
    };

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };

    /**
     * A null platform is ignored. An existing valid authorization is removed first, so each tap
     * starts a new authorization instead of reusing stored credentials. showUser(null) asks for
     * the signed-in user's own info, which arrives in actionListener.
     */
    private void authorize(Platform plat) {
        if (plat == null) {
            return;
        }
        if (plat.isValid()) {
            plat.removeAccount();
        }
        plat.setPlatformActionListener(actionListener);
        plat.SSOSetting(false);
        plat.showUser(null);
    }

    /**
     * Builds the binding.json URL with uid, token and platform as query parameters. It hands the
     * parsed JSON object to the handler as message 0; a body that is not JSON is only printed.
     */
    private void login(String uid, String t, String p) {
        String url = Constant.getUrl("binding.json") + "?uid=" + uid + "&token=" + t + "&platform=" + p;
        HttpUtil.getInstance().loadData(url, new StringCallBack() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    Message message = handler.obtainMessage(0);
                    message.obj = object;
                    handler.sendMessage(message);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the handler drops any pending dialog show or dismiss posts, so they cannot run
        // after the fragment is gone.
        ShareSDK.stopSDK(getActivity());
        handler.removeCallbacksAndMessages(null);
    }
}
