/*
 * Application user type on top of AVUser. It adds an avatar, a nickname and an int sex value,
 * stored under the keys "avatar", "nickname" and "sex". It also offers a lookup of the logged-in
 * user typed as this class.
 */
package com.calbedor.xizang.voice.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;

@SuppressWarnings("serial")
public class MyUser extends AVUser {
    public static final Parcelable.Creator CREATOR = AVObject.AVObjectCreator.instance;

    public MyUser() {
        super();
    }

    /**
     * Paired with CREATOR so a user can be rebuilt after passing through a Parcel.
     */
    public MyUser(Parcel in) {
        super(in);
    }

    /**
     * Passes MyUser.class so the base class builds the current user as this subclass, giving
     * callers a MyUser without a cast.
     */
    public static MyUser getCurrentUser() {
        return getCurrentUser(MyUser.class);
    }

    public String getUserAvatar() {
        return getString("avatar");
    }

    public void setUserAvatar(String userAvatar) {
        put("avatar", userAvatar);
    }

    public String getNickName() {
        return getString("nickname");
    }

    public void setNickName(String nickName) {
        put("nickname", nickName);
    }

    public int getUserGender() {
        return getInt("sex");
    }

    public void setUserGender(int gender) {
        put("sex", gender);
    }
}
