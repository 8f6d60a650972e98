/*
 * Serializable entry for one document in a list, made of three int counters and many string
 * fields, filled through setters or from a JSON object. The JSON constructor puts 0 for missing
 * counters and an empty string for missing text, so an item built that way holds no null strings.
 * An item from the no-arg constructor keeps nulls until set. Equality and hashing use the counters
 * and most string fields but skip channelname, content and pubtime, so items differing only there
 * compare equal. DocItem's list comparison relies on this equality.
 */
package com.calbedor.xizang.voice.entity;

import java.io.Serializable;

import org.json.JSONObject;

public class ListItem implements Serializable {

    /**
     * Counters carry no range check and read 0 until set or parsed.
     */
    private int countZ;
    private int countP;
    private String channelID;
    private String docid;
    private String chnlurl;
    private String docurl;
    private String type;
    private String title;
    private String desc;
    private String image;
    private int countO;
    private String tag;
    private String source;
    private String masid;
    private String media;
    private String channelname;
    private String content;

    private String url;

    private String pubtime;

    public int getCountZ() {
        return countZ;
    }

    public void setCountZ(int countZ) {
        this.countZ = countZ;
    }

    public int getCountP() {
        return countP;
    }

    public void setCountP(int countP) {
        this.countP = countP;
    }

    public String getChannelID() {
        return channelID;
    }

    public void setChannelID(String channelID) {
        this.channelID = channelID;
    }

    public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDocid() {
        return docid;
    }

    public void setDocid(String docid) {
        this.docid = docid;
    }

    public String getChnlurl() {
        return chnlurl;
    }

    public void setChnlurl(String chnlurl) {
        this.chnlurl = chnlurl;
    }

    public String getDocurl() {
        return docurl;
    }

    public void setDocurl(String docurl) {
        this.docurl = docurl;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getCountO() {
        return countO;
    }

    public void setCountO(int countO) {
        this.countO = countO;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getMasid() {
        return masid;
    }

    public void setMasid(String masid) {
        this.masid = masid;
    }

    public String getMedia() {
        return media;
    }

    public void setMedia(String media) {
        this.media = media;
    }

    public String getChannelname() {
        return channelname;
    }

    public void setChannelname(String channelname) {
        this.channelname = channelname;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPubtime() {
        return pubtime;
    }

    public void setPubtime(String pubtime) {
        this.pubtime = pubtime;
    }


    /**
     * Leaves every string null and every counter 0. Like.getDocValue returns such an item as its
     * empty fallback.
     */
    public ListItem() {
    }
    /**
     * Each optString call passes "" as the fallback, so an absent key gives an empty string rather
     * than null. Each optInt call falls back to 0 when the key is absent or its value can't be
     * read as an int.
     */
    public ListItem(JSONObject listItem) {
        setCountP(listItem.optInt("countP",0));
        setCountZ(listItem.optInt("countZ",0));
        setCountO(listItem.optInt("countO",0));
        setDesc(listItem.optString("desc",""));
        setDocid(listItem.optString("docid",""));
        setDocurl(listItem.optString("docurl",""));
        setImage(listItem.optString("image",""));
        setTitle(listItem.optString("title",""));
        setChannelID(listItem.optString("channelID",""));
        setChnlurl(listItem.optString("chnlurl",""));
        setMasid(listItem.optString("masid",""));
        setMedia(listItem.optString("media",""));
        setTag(listItem.optString("tag",""));
        setType(listItem.optString("type",""));
        setSource(listItem.optString("source",""));
        setUrl(listItem.optString("url",""));
        setChannelname(listItem.optString("channelname",""));
        setPubtime(listItem.optString("pubtime",""));
        setContent(listItem.optString("content",""));
    }

    /**
     * Compares fields one by one and returns false at the first mismatch. Each string check is
     * null-safe: two nulls match, but null and "" do not. So an item read from JSON with "" fields
     * differs from a no-arg item whose fields are null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ListItem listItem = (ListItem) o;

        if (countZ != listItem.countZ) return false;
        if (countP != listItem.countP) return false;
        if (countO != listItem.countO) return false;
        if (channelID != null ? !channelID.equals(listItem.channelID) : listItem.channelID != null) return false;
        if (url != null ? !url.equals(listItem.url) : listItem.url != null) return false;
        if (docid != null ? !docid.equals(listItem.docid) : listItem.docid != null) return false;
        if (chnlurl != null ? !chnlurl.equals(listItem.chnlurl) : listItem.chnlurl != null) return false;
        if (docurl != null ? !docurl.equals(listItem.docurl) : listItem.docurl != null) return false;
        if (type != null ? !type.equals(listItem.type) : listItem.type != null) return false;
        if (title != null ? !title.equals(listItem.title) : listItem.title != null) return false;
        if (desc != null ? !desc.equals(listItem.desc) : listItem.desc != null) return false;
        if (image != null ? !image.equals(listItem.image) : listItem.image != null) return false;
        if (tag != null ? !tag.equals(listItem.tag) : listItem.tag != null) return false;
        if (source != null ? !source.equals(listItem.source) : listItem.source != null) return false;
        if (masid != null ? !masid.equals(listItem.masid) : listItem.masid != null) return false;
        return !(media != null ? !media.equals(listItem.media) : listItem.media != null);

    }

    /**
     * Folds the same fields that equals compares, with multiplier 31, so equal items get equal
     * hashes. For countZ 1, countP 2 and all strings null, it starts at 1 and becomes 31*1+2 = 33,
     * and each later null field multiplies by 31 and adds 0. Sums may overflow and wrap, which
     * hashing tolerates. countO is mixed in after image; the mixing order need not follow equals,
     * as long as both use the same fields.
     */
    @Override
    public int hashCode() {
        int result = countZ;
        result = 31 * result + countP;
        result = 31 * result + (channelID != null ? channelID.hashCode() : 0);
        result = 31 * result + (url != null ? url.hashCode() : 0);
        result = 31 * result + (docid != null ? docid.hashCode() : 0);
        result = 31 * result + (chnlurl != null ? chnlurl.hashCode() : 0);
        result = 31 * result + (docurl != null ? docurl.hashCode() : 0);
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (desc != null ? desc.hashCode() : 0);
        result = 31 * result + (image != null ? image.hashCode() : 0);
        result = 31 * result + countO;
        result = 31 * result + (tag != null ? tag.hashCode() : 0);
        result = 31 * result + (source != null ? source.hashCode() : 0);
        result = 31 * result + (masid != null ? masid.hashCode() : 0);
        result = 31 * result + (media != null ? media.hashCode() : 0);
        return result;
    }
}
