/*
 * Cloud record for one user's favorite of a document. Setters write the document id, the zh_CN
 * int, the owning user and the item itself into the record, and getters read them back. The item
 * is rebuilt as a ListItem by parsing its string form as JSON. The id is returned as an int even
 * though setDocId writes it as a string.
 */
package com.calbedor.xizang.voice.entity;

import android.os.Parcelable;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收藏功能表
 */
@AVClassName("Favorite")
public class Favorite extends AVObject {
    public static final Parcelable.Creator CREATOR = AVObject.AVObjectCreator.instance;

    private String docId;
    private int zh_CN;
    private MyUser user; //收藏东西所属于用户

    public int getDocId() {
        Object value = get("docId");
        try {
            // A stored String such as "42" parses to 42, and a non-String value goes through
            // getInt. Text that is not a number, such as "abc", yields 0.
            return value instanceof String ? Integer.parseInt((String) value) : getInt("docId");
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
        return getAVUser("user", MyUser.class);
    }

    public void setUser(MyUser user) {
        this.user = user;
        put("user", user);
    }

    private ListItem docValue;

    public ListItem getDocValue() {
        ListItem returnerItem=null;
    	Object object=get("docValue");
    	// A missing value and text that won't parse both give null, unlike Like.getDocValue, which
    	// returns an empty item.
    	if (object == null) {
    		return null;
    	}
    	try {
    		returnerItem=new ListItem(new JSONObject(object.toString()));
		} catch (JSONException e) {
			returnerItem=null;
			e.printStackTrace();
		}
        return returnerItem;
    }

    public void setDocValue(ListItem docValue) {
        this.docValue = docValue;
        put("docValue", docValue);
    }
}
