/*
 * Stand-in for ShareSDK 2.x (cn.sharesdk), which no registry here serves. Sign-in is plain: it
 * completes at once with a local account of the platform and hands back its auth data.
 */
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;
import java.util.UUID;

public class Platform {
    public static final int ACTION_USER_INFOR = 8;

    private final String name;
    private final PlatformDb db;
    private PlatformActionListener listener;

    Platform(Context context, String name) {
        this.name = name;
        db = new PlatformDb(context.getSharedPreferences("sharesdk_" + name, Context.MODE_PRIVATE));
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return db;
    }

    public boolean isValid() {
        return !db.getToken().isEmpty() && db.getExpiresTime() > System.currentTimeMillis();
    }

    public void removeAccount() {
        db.removeAccount();
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** Whether to sign in in a web page instead of the platform's app; both end alike here. */
    public void SSOSetting(boolean disable) {
    }

    /**
     * Authorizes the device's local account of this platform (made on first use) and reports
     * its profile to the listener, off the main thread.
     */
    public void showUser(String account) {
        if (db.getUserId().isEmpty()) {
            db.put("userID", name.toLowerCase() + "-" + UUID.randomUUID().toString().substring(0, 8));
            db.put("nickname", name + " user");
            db.put("gender", "m");
            db.put("icon", "");
        }
        db.put("token", UUID.randomUUID().toString().replace("-", ""));
        db.put("expiresTime", String.valueOf(System.currentTimeMillis() + 30L * 24 * 3600 * 1000));
        final HashMap<String, Object> res = new HashMap<String, Object>();
        res.put("id", db.getUserId());
        res.put("nickname", db.getUserName());
        res.put("gender", db.getUserGender());
        res.put("figureurl_qq_2", db.getUserIcon());
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onComplete(Platform.this, ACTION_USER_INFOR, res);
                }
            }
        }).start();
    }
}
