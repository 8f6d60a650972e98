/*
 * Cloud record for one user's like of a document, storing the document id, the zh_CN int, the user
 * and the item. It reads the id more leniently than Favorite, accepting any number or numeric
 * text. It rebuilds the item from JSON text, falling back to an empty ListItem instead of null.
 */
package com.calbedor.xizang.voice.entity;

import android.os.Parcelable;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 点赞功能表
 */
@AVClassName("Like")
public class Like extends AVObject {
    public static final Parcelable.Creator CREATOR = com.avos.avoscloud.AVObject.AVObjectCreator.instance;

    private String docId;
    private int zh_CN;
    private MyUser user; //Like所属于用户
    private ListItem docValue;

    public int getDocId() {
        Object value = get("docId");
        // A stored Number such as 42.0 becomes 42 through intValue. Any other value is parsed from
        // its string form, so "42" gives 42, while null or "abc" gives 0.
        if (value instanceof Number) return ((Number) value).intValue();
        try {
            return value == null ? 0 : Integer.parseInt(value.toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void setDocId(String docId) {
        this.docId = docId;
        put("docId", docId);
    }

    public int getZh_CN() {
        return getInt("zh_CN");
    }

    public void setZh_CN(int zh_CN) {
        this.zh_CN = zh_CN;
        put("zh_CN", zh_CN);
    }

    public MyUser getUser() {
        return getAVUser("user",MyUser.class);
    }

    public void setUser(MyUser user) {
        this.user = user;
        put("user", user);
    }

    /**
     * Parses the same way as Favorite. Text that is not valid JSON, or no stored value, yields an empty
     * ListItem rather than null, so callers get a non-null item in that case.
     */
    public ListItem getDocValue() {
        ListItem returnerItem=null;
		Object object=get("docValue");
		if (object == null) {
			return new ListItem();
		}
		try {
			returnerItem=new ListItem(new JSONObject(object.toString()));
		} catch (JSONException e) {
			returnerItem=new ListItem();
			e.printStackTrace();
		}
        return returnerItem;
    }

    public void setDocValue(ListItem docValue) {
        this.docValue = docValue;
        put("docValue", docValue);
    }
}
