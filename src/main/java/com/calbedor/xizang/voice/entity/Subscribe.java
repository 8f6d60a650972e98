/*
 * Cloud record for one user's subscription to a document, storing the document id, the zh_CN int,
 * the user and the item. Unlike Favorite and Like, the id is read back as a string, just as it was
 * written.
 */
package com.calbedor.xizang.voice.entity;

import android.os.Parcelable;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订阅功能表
 */
@AVClassName("Subscribe")
public class Subscribe extends AVObject {
    public static final Parcelable.Creator CREATOR = AVObject.AVObjectCreator.instance;

    private String docId;
    private int zh_CN;
    private MyUser user; //订阅东西所属于用户
    
    public String getDocId() {
        return getString("docId");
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
    
    private ListItem docValue;
    public ListItem getDocValue() {
        ListItem returnerItem=null;
		Object object=get("docValue");
		// A missing value and text that is not valid JSON both give null, as in Favorite, so
		// callers must check the result before use.
		if (object == null) {
			return null;
		}
    	try {
    		// The stored value is turned into text with toString and parsed as JSON, so the result
    		// holds only the keys that ListItem's JSON constructor reads.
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
