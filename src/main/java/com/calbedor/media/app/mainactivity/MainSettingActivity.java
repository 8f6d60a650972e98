/*
 * Shows a settings screen with four checkboxes, each kept in step with stored state. The
 * Tibetan-language box follows the application's cached language. The push and 2G/3G boxes follow
 * an "isOpen" flag in the "push_info" and "23GInfo" preference files, and the Wi-Fi box follows
 * Config's auto-download setting. initSwitchLanguageView loads the saved values into the boxes
 * before it attaches the change listeners, and each listener writes its setting back as the user
 * toggles it.
 */
package com.calbedor.media.app.mainactivity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.calbedor.app.TRSBaseActivity;
import com.calbedor.media.XizangVoiceApplication;
import com.calbedor.xizang.voice.Config;
import com.calbedor.xizang.voice.R;

public class MainSettingActivity extends TRSBaseActivity {
    public static final String TAG = MainSettingActivity.class.getSimpleName();

    private CheckBox mCheckUseBo;
    private CheckBox pushInfo;
    private CheckBox m23GInfo;
    private CheckBox mWifiInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_setting);

        // All four boxes must be bound here before initView runs, because updateLangView and the
        // listeners read these fields.
        mCheckUseBo = (CheckBox) findViewById(R.id.check_use_bo);
        pushInfo = (CheckBox) findViewById(R.id.check_push_info);
        m23GInfo = (CheckBox) findViewById(R.id.check_23g_info);
        mWifiInfo = (CheckBox) findViewById(R.id.check_wifi_info);
        initView();
    }

    private void initView() {
        ImageView backIV = (ImageView) findViewById(R.id.back_btn);
        backIV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        initSwitchLanguageView();
    }

    private void initSwitchLanguageView() {
        // This runs before any listener is attached, so setting the restored checked states fires
        // none of the handlers below.
        updateLangView();

        /**
         * 设置语言监听
         */
        mCheckUseBo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The XOR is true only when the box disagrees with the cached language: cached
                // Tibet with the box unchecked, or any other language with the box checked. For
                // example, cached SimplifiedChinese with isChecked true gives false ^ true = true,
                // so a switch to Tibet is requested, while checking the box when Tibet is already
                // cached does nothing.
                boolean configChanged = XizangVoiceApplication.getInstance().getCachedLangType() == XizangVoiceApplication.LangType.Tibet ^ isChecked;
                if (configChanged) {
                    XizangVoiceApplication.LangType type = isChecked ? XizangVoiceApplication.LangType.Tibet : XizangVoiceApplication.LangType.SimplifiedChinese;
                    XizangVoiceApplication.getInstance().switchLanguage(
                            MainSettingActivity.this, type);
                }
            }
        });

        pushInfo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                SharedPreferences mPushInfo = getSharedPreferences("push_info", Context.MODE_PRIVATE);
                Editor edit;
                // The stored flag is flipped from its current value, not set from isChecked; a
                // missing key reads as true, so the first toggle writes false.
                if (mPushInfo.getBoolean("isOpen", true)) {
                    edit = mPushInfo.edit();
                    edit.putBoolean("isOpen", false);
                    edit.commit();
                } else {
                    edit = mPushInfo.edit();
                    edit.putBoolean("isOpen", true);
                    edit.commit();
                }
            }
        });

        m23GInfo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                SharedPreferences sharePre23GInfo = getSharedPreferences("23GInfo", Context.MODE_PRIVATE);
                Editor edit;
                // This flag is inverted the same way. The new value is also passed to Config.
                if (sharePre23GInfo.getBoolean("isOpen", true)) {
                    edit = sharePre23GInfo.edit();
                    edit.putBoolean("isOpen", false);
                    edit.commit();
                    // Config is given the same new value that was just committed to the preference
                    // file.
                    Config.setDownloadOnMobileNetwork(getApplicationContext(), false);
                } else {
                    edit = sharePre23GInfo.edit();
                    edit.putBoolean("isOpen", true);
                    edit.commit();
                    Config.setDownloadOnMobileNetwork(getApplicationContext(), true);
                    m23GInfo.setClickable(true);
                }
            }
        });

        mWifiInfo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Inside this listener the box's checked state equals isChecked, so the Wi-Fi
                // setting is written as the box's new state.
                if (mWifiInfo.isChecked()) {
                    Config.setAutoDownloadOnWifi(getApplicationContext(), true);
                } else {
                    Config.setAutoDownloadOnWifi(getApplicationContext(), false);
                }
            }
        });

    }

    private void updateLangView() {
        mCheckUseBo.setChecked((XizangVoiceApplication.getInstance().getCachedLangType() == XizangVoiceApplication.LangType.Tibet));

        SharedPreferences mPushInfo = getSharedPreferences("push_info", Context.MODE_PRIVATE);
        // A missing key reads as true, so push and the 2G/3G option show as enabled until the user
        // first changes them.
        pushInfo.setChecked(mPushInfo.getBoolean("isOpen", true));

        SharedPreferences sharePre23GInfo = getSharedPreferences("23GInfo", Context.MODE_PRIVATE);
        m23GInfo.setChecked(sharePre23GInfo.getBoolean("isOpen", true));

        mWifiInfo.setChecked(Config.getAutoDownloadOnWifi(this));
    }

}
