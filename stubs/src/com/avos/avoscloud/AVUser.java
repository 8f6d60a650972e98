/*
 * Stand-in for the LeanCloud Android storage SDK (com.avos.avoscloud), which no registry here serves.
 * Objects live in a local JSON store in the app's files dir (kept across restarts); queries filter,
 * order, skip and limit it; callbacks arrive on the main thread. Sign-in accepts the auth data.
 */
package com.avos.avoscloud;

import android.os.Parcel;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.UUID;

/**
 * Signs in by finding a stored user whose authData holds the platform uid, or making a new one,
 * then records that id as the current user in the store; no server checks the access token, unlike
 * the SDK.
 */
public class AVUser extends AVObject {
    static final String CLASS_NAME = "_User";

    public AVUser() {
        super();
    }

    public AVUser(Parcel in) {
        super(in);
    }

    /** The signed-in user (as the registered user subclass), or null. */
    public static AVUser getCurrentUser() {
        String id = AVStore.current();
        if (id == null) {
            return null;
        }
        JSONObject row = AVStore.row(CLASS_NAME, id);
        if (row == null) {
            return null;
        }
        AVUser user = (AVUser) AVObject.create(CLASS_NAME);
        user.setObjectId(id);
        AVStore.load(user, row);
        return user;
    }

    public static <T extends AVUser> T getCurrentUser(Class<T> clazz) {
        AVUser user = getCurrentUser();
        if (user == null || clazz.isInstance(user)) {
            return clazz.cast(user);
        }
        try {
            T typed = createWithoutData(clazz, user.getObjectId());
            typed.data().putAll(user.data());
            return typed;
        } catch (AVException e) {
            return null;
        }
    }

    public String getSessionToken() {
        return getString("sessionToken");
    }

    /** Signs in with a platform's auth data: the user holding that platform id, or a new one. */
    public static <T extends AVUser> void loginWithAuthData(final Class<T> clazz, final AVThirdPartyUserAuth auth,
                                                           final LogInCallback<T> callback) {
        AVStore.background(new Runnable() {
            @Override
            public void run() {
                T user = null;
                AVException error = null;
                try {
                    String id = null;
                    JSONArray rows = AVStore.rows(CLASS_NAME);
                    for (int i = 0; i < rows.length(); i++) {
                        JSONObject data = rows.getJSONObject(i).optJSONObject("authData");
                        JSONObject platform = data == null ? null : data.optJSONObject(auth.snsType);
                        if (platform != null && auth.userId.equals(platform.optString("uid"))) {
                            id = rows.getJSONObject(i).getString("objectId");
                        }
                    }
                    user = id == null ? clazz.newInstance() : createWithoutData(clazz, id);
                    JSONObject platform = new JSONObject().put("uid", auth.userId)
                            .put("access_token", auth.accessToken).put("expires_at", auth.expiredAt);
                    user.put("authData", java.util.Collections.singletonMap(auth.snsType,
                            com.alibaba.fastjson.JSONObject.parseObject(platform.toString())));
                    // The session token is a local random string, unlike the service, which issues
                    // it.
                    user.put("sessionToken", UUID.randomUUID().toString().replace("-", ""));
                    AVStore.save(user);
                    AVStore.load(user, AVStore.row(CLASS_NAME, user.getObjectId()));
                    AVStore.setCurrent(user.getObjectId());
                } catch (Exception e) {
                    error = new AVException(1, e.toString());
                    user = null;
                }
                final T result = user;
                final AVException failure = error;
                AVStore.main(new Runnable() {
                    @Override
                    public void run() {
                        callback.done(result, failure);
                    }
                });
            }
        });
    }

    public static class AVThirdPartyUserAuth {
        final String accessToken;
        final String expiredAt;
        final String snsType;
        final String userId;

        public AVThirdPartyUserAuth(String accessToken, String expiredAt, String snsType, String userId) {
            this.accessToken = accessToken;
            this.expiredAt = expiredAt;
            this.snsType = snsType;
            this.userId = userId;
        }
    }
}
