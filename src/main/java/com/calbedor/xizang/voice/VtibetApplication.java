/*
 * Sets up the app's libraries on start and keeps process-wide state for both code generations.
 * onCreate publishes the instance for app(), reads the stored language into zh_CN, initializes the
 * toast and notification helpers, registers the cloud object subclasses, starts the SDKs and binds
 * the audio service. The service's binder arrives later, in the connection callback. Activities
 * are tracked through addActivity, and exit and switchLanguage walk that list, dropping entries
 * that are already finishing or destroyed.
 */
package com.calbedor.xizang.voice;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import cn.jpush.android.api.JPushInterface;

import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVObject;
import com.calbedor.media.XizangVoiceApplication;
import com.calbedor.xizang.voice.entity.DocProperty;
import com.calbedor.xizang.voice.entity.Favorite;
import com.calbedor.xizang.voice.entity.Like;
import com.calbedor.xizang.voice.entity.ListItem;
import com.calbedor.xizang.voice.entity.MyUser;
import com.calbedor.xizang.voice.entity.Subscribe;
import com.calbedor.xizang.voice.ui.activity.MainActivity;
import com.calbedor.xizang.voice.utils.Constant;
import com.calbedor.xizang.voice.utils.NotificationUtil;
import com.calbedor.xizang.voice.utils.TRSToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The application of both generations: the older code reaches it as XizangVoiceApplication, the
 * newer through app(). It holds the current audio item, the open activities, the language and the
 * binder of AudioService.
 */
public class VtibetApplication extends XizangVoiceApplication {

    /** 1 = Chinese ("zh"), 0 = Tibetan ("bo"). */
    public static int zh_CN = 0;

    /**
     * Set in onCreate; app() returns null before then.
     */
    private static VtibetApplication app;

    private final List<Activity> activities = new ArrayList<>();
    private ListItem audioItem;
    /**
     * Null until the service connects, since bindService delivers the binder asynchronously, and
     * null again after a disconnect; callers of getMediaHandleAidl must check for null.
     */
    private MediaHandleAidl mediaHandleAidl;

    private final ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Yields the service's own Stub object if the service runs in this process, and a
            // Proxy otherwise.
            mediaHandleAidl = MediaHandleAidl.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mediaHandleAidl = null;
        }
    };

    public static VtibetApplication app() {
        return app;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        // Any stored value other than "zh", including null, selects Tibetan (0).
        zh_CN = "zh".equals(Constant.getLanguage(this)) ? 1 : 0;
        TRSToastUtil.initialize(this);
        NotificationUtil.init(this);
        AVObject.registerSubclass(DocProperty.class);
        AVObject.registerSubclass(Favorite.class);
        AVObject.registerSubclass(Like.class);
        AVObject.registerSubclass(Subscribe.class);
        AVObject.registerSubclass(MyUser.class);
        AVOSCloud.initialize(this, "vtibet", "vtibet");
        JPushInterface.init(this);
        Intent audio = new Intent().setClassName(this, "com.calbedor.xizang.voice.service.AudioService");
        // BIND_AUTO_CREATE starts the service for this binding if it is not already running.
        bindService(audio, audioConnection, Context.BIND_AUTO_CREATE);
    }

    public ListItem getAudioItem() {
        return audioItem;
    }

    public void setAudioItem(ListItem audioItem) {
        this.audioItem = audioItem;
    }

    public MediaHandleAidl getMediaHandleAidl() {
        return mediaHandleAidl;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    /**
     * false: finishes every open activity but MainActivity and returns MainActivity (or null);
     * true: finishes them all.
     */
    public Activity exit(boolean all) {
        Activity main = null;
        // Iterates over a copy so entries can be removed inside the loop. With [Main, Detail,
        // Player], Player already finishing and all false, Player is only removed, Main is kept
        // and returned, and Detail is finished and removed, leaving [Main]. With several
        // MainActivity instances, the last one seen is returned.
        for (Activity activity : new ArrayList<>(activities)) {
            if (activity.isFinishing() || activity.isDestroyed()) {
                activities.remove(activity);
            } else if (!all && activity instanceof MainActivity) {
                main = activity;
            } else {
                activity.finish();
                activities.remove(activity);
            }
        }
        return main;
    }

    /** Stores "bo" or "zh", keeps the older LangType in step and rebuilds the open screens in it. */
    public void switchLanguage(String language) {
        Constant.setLanguage(this, language);
        // As in onCreate, anything but "zh" maps to Tibetan.
        zh_CN = "zh".equals(language) ? 1 : 0;
        setChchedLangType(zh_CN == 1 ? LangType.SimplifiedChinese : LangType.Tibet);
        updateLang();
        // Each live activity is removed before recreate, so the list no longer holds that
        // instance; a recreated screen is tracked again only if it is passed to addActivity.
        for (Activity activity : new ArrayList<>(activities)) {
            if (activity.isFinishing() || activity.isDestroyed()) {
                activities.remove(activity);
            } else {
                activities.remove(activity);
                activity.recreate();
            }
        }
    }
}
