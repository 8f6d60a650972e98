/*
 * Serializable holder for a channel header. It carries ids, names, counts kept as text, image and
 * link fields, two int flags and a list of sub-channels. Every member is a plain getter or setter,
 * with no parsing or checks of its own.
 */
package com.calbedor.xizang.voice.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class HeaderItem implements Serializable {

    private String channelID;
    /**
     * Counts are held as text here, while ListItem keeps its countZ and countO as ints.
     */
    private String countZ;
    private String channelName;
    private String desc;
    private String countO;
    private String title;
    /**
     * Stays null until setSubChannels is called, since there is no empty default as in
     * DocItem.channels, so callers iterating it must handle null.
     */
    private ArrayList<SubChannel> subChannels;
    private String channelImage;
    private String image;
    private String chnlurl;
    private String chnlweburl;
    /**
     * Plain int flags with no range enforced; each reads 0 until set.
     */
    private int ispraise;
    private int issubscrible;

    public ArrayList<SubChannel> getSubChannels() {
        return subChannels;
    }

    public void setSubChannels(ArrayList<SubChannel> subChannels) {
        this.subChannels = subChannels;
    }

    public String getChannelImage() {
        return channelImage;
    }

    public void setChannelImage(String channelImage) {
        this.channelImage = channelImage;
    }

    public String getChnlurl() {
        return chnlurl;
    }

    public void setChnlurl(String chnlurl) {
        this.chnlurl = chnlurl;
    }

    public String getChnlweburl() {
        return chnlweburl;
    }

    public void setChnlweburl(String chnlweburl) {
        this.chnlweburl = chnlweburl;
    }

    public String getChannelID() {
        return channelID;
    }

    public void setChannelID(String channelID) {
        this.channelID = channelID;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getCountO() {
        return countO;
    }

    public void setCountO(String countO) {
        this.countO = countO;
    }

    public String getCountZ() {
        return countZ;
    }

    public void setCountZ(String countZ) {
        this.countZ = countZ;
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

    public int getIspraise() {
        return ispraise;
    }

    public void setIspraise(int ispraise) {
        this.ispraise = ispraise;
    }

    public int getIssubscrible() {
        return issubscrible;
    }

    public void setIssubscrible(int issubscrible) {
        this.issubscrible = issubscrible;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * A non-static inner class, so each SubChannel holds a reference to an enclosing HeaderItem
     * and must be created through one, as in header.new SubChannel(). Serializing a SubChannel
     * also writes out that enclosing header.
     */
    public class SubChannel implements Serializable {
        /**
         * No range check on type; it reads 0 until setType is called.
         */
        private int type;
        private String sChannelID;
        private String sChannelName;
        private String sChannelUrl;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }


        public String getsChannelID() {
            return sChannelID;
        }

        public void setsChannelID(String sChannelID) {
            this.sChannelID = sChannelID;
        }

        public String getsChannelName() {
            return sChannelName;
        }

        public void setsChannelName(String sChannelName) {
            this.sChannelName = sChannelName;
        }

        public String getsChannelUrl() {
            return sChannelUrl;
        }

        public void setsChannelUrl(String sChannelUrl) {
            this.sChannelUrl = sChannelUrl;
        }
    }
}
