package com.calbedor.xizang.voice.entity;

/**
 * The "datas" object of an audio or video detail answer, read with Gson.
 */
public class DetailItem {

    private String title;
    private String desc;
    private String image;
    private String docurl;
    private String media;
    private String wbURL;
    private String pubtime;
    private String source;
    private int isfavorite;
    private int ispraise;
    private ChannelInfo channel;

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getImage() {
        return image;
    }

    public String getDocurl() {
        return docurl;
    }

    public String getMedia() {
        return media;
    }

    public String getWbURL() {
        return wbURL;
    }

    public String getPubtime() {
        return pubtime;
    }

    public String getSource() {
        return source;
    }

    public void setIsfavorite(int isfavorite) {
        this.isfavorite = isfavorite;
    }

    public void setIspraise(int ispraise) {
        this.ispraise = ispraise;
    }

    public ChannelInfo getChannel() {
        return channel;
    }

    /** The channel the item belongs to; its image is the audio page's cover. */
    public static class ChannelInfo {
        private String image;

        public String getImage() {
            return image;
        }
    }
}
