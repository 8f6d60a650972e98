/*
 * Maps a channel's type string to a new fragment through a chain of equals checks, then gives the
 * fragment the channel's url as its only argument. Small numbers are content pages and 2004 to
 * 2009 are PackActivity pages. Each call makes a new fragment; nothing is cached.
 */
package com.calbedor.xizang.voice.utils;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.calbedor.xizang.voice.entity.Channel;
import com.calbedor.xizang.voice.ui.base.TRSFragment;
import com.calbedor.xizang.voice.ui.fragment.ChannelFragment;
import com.calbedor.xizang.voice.ui.fragment.ColumnFragment;
import com.calbedor.xizang.voice.ui.fragment.MyBrowseFragment;
import com.calbedor.xizang.voice.ui.fragment.MyCollectFragment;
import com.calbedor.xizang.voice.ui.fragment.MyMessageFragment;
import com.calbedor.xizang.voice.ui.fragment.MySubscribeFragment;
import com.calbedor.xizang.voice.ui.fragment.PicTextDetailFragment;
import com.calbedor.xizang.voice.ui.fragment.RadioLiveFragment;
import com.calbedor.xizang.voice.ui.fragment.SearchFragment;
import com.calbedor.xizang.voice.ui.fragment.SettingFragment;
import com.calbedor.xizang.voice.ui.fragment.TvLiveFragment;
import com.calbedor.xizang.voice.ui.fragment.VideoDetailFragment;

/**
 * Builds the page for a channel from its type: a content item's type (ContentActivity) or a
 * PackActivity code. The page gets the channel's url as TRSFragment.EXTRA_URL. An unknown type
 * gives null.
 */
public class TRSViewFactory {

    /** Content types of the pages ContentActivity shows. */
    private static final String TYPE_CHANNEL = "2";
    private static final String TYPE_COLUMN = "3";
    private static final String TYPE_VIDEO = "5";
    private static final String TYPE_PIC_TEXT = "6";
    private static final String TYPE_TV_LIVE_LIST = "9";
    private static final String TYPE_RADIO_LIVE_LIST = "10";
    /** PackActivity pages. */
    private static final String TYPE_SETTING = "2004";
    private static final String TYPE_SEARCH = "2005";
    private static final String TYPE_HISTORY = "2006";
    private static final String TYPE_MESSAGE = "2007";
    private static final String TYPE_COLLECT = "2008";
    private static final String TYPE_SUBSCRIBE = "2009";

    public static Fragment createFragment(Context context, Channel channel) {
        Fragment fragment;
        // Compared as constant.equals(type), so a null type falls through to null without an
        // exception.
        String type = channel.getType();
        // An exact string match: "10" gives RadioLiveFragment, but " 10" or "010" gives null.
        if (TYPE_CHANNEL.equals(type)) {
            fragment = new ChannelFragment();
        } else if (TYPE_COLUMN.equals(type)) {
            fragment = new ColumnFragment();
        } else if (TYPE_VIDEO.equals(type)) {
            fragment = new VideoDetailFragment();
        } else if (TYPE_PIC_TEXT.equals(type)) {
            fragment = new PicTextDetailFragment();
        } else if (TYPE_TV_LIVE_LIST.equals(type)) {
            fragment = new TvLiveFragment();
        } else if (TYPE_RADIO_LIVE_LIST.equals(type)) {
            fragment = new RadioLiveFragment();
        } else if (TYPE_SETTING.equals(type)) {
            fragment = new SettingFragment();
        } else if (TYPE_SEARCH.equals(type)) {
            fragment = new SearchFragment();
        } else if (TYPE_HISTORY.equals(type)) {
            fragment = new MyBrowseFragment();
        } else if (TYPE_MESSAGE.equals(type)) {
            fragment = new MyMessageFragment();
        } else if (TYPE_COLLECT.equals(type)) {
            fragment = new MyCollectFragment();
        } else if (TYPE_SUBSCRIBE.equals(type)) {
            fragment = new MySubscribeFragment();
        } else {
            // Callers must handle null; no fragment or arguments are made.
            return null;
        }
        // Set through setArguments so the url stays with the fragment when the system recreates
        // it; getUrl() reads it back.
        Bundle args = new Bundle();
        // A null channel url is stored as null, and getUrl() then gives null.
        args.putString(TRSFragment.EXTRA_URL, channel.getUrl());
        fragment.setArguments(args);
        return fragment;
    }
}
