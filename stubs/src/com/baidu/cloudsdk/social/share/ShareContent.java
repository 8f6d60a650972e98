/*
 * Stand-in for the Baidu social share SDK (com.baidu.cloudsdk), which no registry serves: what is
 * shared (title, text, link, optional image and location).
 */
package com.baidu.cloudsdk.social.share;

import android.location.Location;
import android.net.Uri;

public class ShareContent {

    final String title;
    final String content;
    final String url;
    final Uri image;
    boolean needLocation;
    Location location;

    public ShareContent(String title, String content, String url) {
        this(title, content, url, null);
    }

    public ShareContent(String title, String content, String url, Uri image) {
        this.title = title;
        this.content = content;
        this.url = url;
        this.image = image;
    }

    public void setNeedLoacation(boolean need) {
        needLocation = need;
    }

    public void setLocation(Location location) {
        this.location = location;
    }
}
