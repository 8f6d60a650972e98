/*
 * Stand-in for ShareSDK 2.x (cn.sharesdk), which no registry here serves. Sign-in is plain: it
 * completes at once with a local account of the platform and hands back its auth data.
 */
package cn.sharesdk.framework;

import android.content.SharedPreferences;

/** The platform account kept on this device. */
public class PlatformDb {
    private final SharedPreferences sp;

    PlatformDb(SharedPreferences sp) {
        this.sp = sp;
    }

    void put(String key, String value) {
        sp.edit().putString(key, value).commit();
    }

    public String get(String key) {
        return sp.getString(key, "");
    }

    public String getUserGender() {
        return get("gender");
    }

    public String getUserName() {
        return get("nickname");
    }

    public String getUserIcon() {
        return get("icon");
    }

    public String getUserId() {
        return get("userID");
    }

    public String getToken() {
        return get("token");
    }

    public long getExpiresTime() {
        String t = get("expiresTime");
        return t.isEmpty() ? 0 : Long.parseLong(t);
    }

    void removeAccount() {
        sp.edit().remove("token").remove("expiresTime").commit();
    }
}
