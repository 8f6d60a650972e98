/*
 * Holds one group of list entries read from a JSON object. The JSON constructor reads an int type
 * and an image string, then turns each element of the "channels" array into a ListItem and appends
 * it. Equality and hashing use only the type and the channels list, so two groups that differ only
 * in their image compare equal and hash alike.
 */
package com.calbedor.xizang.voice.entity;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DocItem implements Serializable{
    private int channelType;
    /**
     * Starts as an empty list so the JSON constructor can append without a null check; setChannels
     * can later replace it with null, and equals and hashCode both allow for that.
     */
    private ArrayList<ListItem> channels=new ArrayList<ListItem>();
    private  String channelImage;

    public DocItem() {
    }
    public DocItem(int channelType) {
        this.channelType = channelType;
    }
    public DocItem(JSONObject object) {
        // optInt falls back to 0 when the key is absent or its value can't be read as an int, and
        // optString fills the image the same lenient way.
        setChannelType(object.optInt("channelType",0));
        setChannelImage(object.optString("channelImage"));
        if (object.has("channels")) {
            try {
                JSONArray channelsArray = object.getJSONArray("channels");
                for (int i = 0; i < channelsArray.length(); i++) {
                    JSONObject channelJson = (JSONObject) channelsArray.get(i);
                    ListItem listItem = new ListItem(channelJson);
                    channels.add(listItem);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }



    public int getChannelType() {
        return channelType;
    }

    public void setChannelType(int channelType) {
        this.channelType = channelType;
    }

    public ArrayList<ListItem> getChannels() {
        return channels;
    }

    public void setChannels(ArrayList<ListItem> channels) {
        this.channels = channels;
    }

    public String getChannelImage() {
        return channelImage;
    }

    public void setChannelImage(String channelImage) {
        this.channelImage = channelImage;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DocItem docItem = (DocItem) o;

        if (channelType != docItem.channelType) return false;
        return !(channels != null ? !channels.equals(docItem.channels) : docItem.channels != null);

    }

    @Override
    public int hashCode() {
        int result = channelType;
        result = 31 * result + (channels != null ? channels.hashCode() : 0);
        return result;
    }
}
