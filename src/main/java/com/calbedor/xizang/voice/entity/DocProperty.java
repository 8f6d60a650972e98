/*
 * Wraps a cloud-stored "DocProperty" record that keeps four lists of users and a download count
 * for one document id. Setters write both a local field and the record key through put, while
 * getters read only from the record, so the local fields are never consulted. Each user-list
 * getter builds a fresh list. Entries that are already MyUser are kept as they are. Other entries
 * are read as fastjson objects, and their objectId becomes an id-only MyUser reference. The four
 * user-list getters share identical logic and differ only in the key they read.
 */
package com.calbedor.xizang.voice.entity;

import android.os.Parcelable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;

import java.util.ArrayList;
import java.util.List;

/**
 *对象属性
 */

@AVClassName("DocProperty")
public class DocProperty extends AVObject {
    public static final Parcelable.Creator CREATOR = AVObject.AVObjectCreator.instance;

    /**
     * Local copies set by the setters; nothing in this class reads them back, because every getter
     * goes to the stored record.
     */
    private List<MyUser> favoriteUsers;
    private List<MyUser> likeUsers;
    private List<MyUser> subscribeUsers;
    private List<MyUser> downloadUsers;
    private String docId;
    private int downloadCount;

    public List<MyUser> getFavoriteUsers() {
    	List users;
    	users=getList("favoriteUsers");
    	List<MyUser> userList=new ArrayList<>();
    	// When getList gives null, the caller receives an empty list rather than null, so it can
    	// iterate without a check.
    	if(users!=null){
    		for(int i=0;i<users.size();i++){
    			if(users.get(i) instanceof MyUser){
    				userList.add((MyUser) users.get(i));
    			}else{
					try {
						// A non-MyUser entry is cast to a fastjson JSONObject. An empty or missing
						// objectId skips the entry, so a stored list of three where one entry has
						// no id yields two users.
						String id=((JSONObject)users.get(i)).getString("objectId");
						if(!TextUtils.isEmpty(id)){
							// createWithoutData makes a reference that carries only the id; none
							// of the user's other fields are loaded here.
							MyUser user=AVObject.createWithoutData(MyUser.class, id);
							userList.add(user);
						}
					} catch (AVException e) {
						e.printStackTrace();
					}
    			}
    		}
    	}
    	return userList;
    }

    public void setFavoriteUsers(List<MyUser> favoriteUsers) {
        this.favoriteUsers = favoriteUsers;
        // Stores the list under the same key that getFavoriteUsers reads, so a later get on this
        // object sees these users.
        put("favoriteUsers",favoriteUsers);
    }

    public List<MyUser> getLikeUsers() {
    	List users;
    	users=getList("likeUsers");
    	List<MyUser> userList=new ArrayList<>();
    	if(users!=null){
    		for(int i=0;i<users.size();i++){
    			if(users.get(i) instanceof MyUser){
    				userList.add((MyUser) users.get(i));
    			}else{
					try {
						String id=((JSONObject)users.get(i)).getString("objectId");
						if(!TextUtils.isEmpty(id)){
							MyUser user=AVObject.createWithoutData(MyUser.class, id);
							userList.add(user);
						}
					} catch (AVException e) {
						e.printStackTrace();
					}
    			}
    		}
    	}
    	return userList;
    }

    public void setLikeUsers(List<MyUser> likeUsers) {
        this.likeUsers = likeUsers;
        put("likeUsers",likeUsers);
    }

    public List<MyUser> getSubscribeUsers() {
    	List users;
    	users=getList("subscribeUsers");
    	List<MyUser> userList=new ArrayList<>();
    	if(users!=null){
    		for(int i=0;i<users.size();i++){
    			if(users.get(i) instanceof MyUser){
    				userList.add((MyUser) users.get(i));
    			}else{
					try {
						String id=((JSONObject)users.get(i)).getString("objectId");
						if(!TextUtils.isEmpty(id)){
							MyUser user=AVObject.createWithoutData(MyUser.class, id);
							userList.add(user);
						}
					} catch (AVException e) {
						e.printStackTrace();
					}
    			}
    		}
    	}
    	return userList;
    }

    public void setSubscribeUsers(List<MyUser> subscribeUsers) {
        this.subscribeUsers = subscribeUsers;
        put("subscribeUsers",subscribeUsers);
    }

    public List<MyUser> getDownloadUsers() {
    	List users;
    	users=getList("downloadUsers");
    	List<MyUser> userList=new ArrayList<>();
    	if(users!=null){
    		for(int i=0;i<users.size();i++){
    			if(users.get(i) instanceof MyUser){
    				userList.add((MyUser) users.get(i));
    			}else{
					try {
						String id=((JSONObject)users.get(i)).getString("objectId");
						if(!TextUtils.isEmpty(id)){
							MyUser user=AVObject.createWithoutData(MyUser.class, id);
							userList.add(user);
						}
					} catch (AVException e) {
						e.printStackTrace();
					}
    			}
    		}
    	}
    	return userList;
    }

    public void setDownloadUsers(List<MyUser> downloadUsers) {
        this.downloadUsers = downloadUsers;
        put("downloadUsers",downloadUsers);
    }

    public String getDocId() {
        // Reads the stored key rather than the docId field.
        return getString("docId");
    }

    public void setDocId(String docId) {
        this.docId = docId;
        put("docId",docId);
    }

    public int getDownloadCount() {
        // Reads the stored count rather than the field. setDownloadCount replaces the value
        // instead of adding to it, so a caller that wants to increment must read, add and set.
        return getInt("downloadCount");
    }

    public void setDownloadCount(int downloadCount) {
        this.downloadCount = downloadCount;
        put("downloadCount",downloadCount);
    }
}
