package com.calbedor.xizang.voice.entity;

/**
 * What TRSViewFactory builds a page from: the page type (a ListItem type or a PackActivity code)
 * and the address the page loads.
 */
public class Channel {

    private String type;
    private String url;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
