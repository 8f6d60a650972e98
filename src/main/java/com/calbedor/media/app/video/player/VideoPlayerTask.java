/*
 * A Serializable description of what the player should play. It holds a name, a type constant, a
 * start index, and a list of media ids or a list of URLs, plus a docid and optional share details.
 * The single-item constructors wrap their value in a one-element list and start at index 0. The
 * list setters copy into final lists, and the getters return those same lists.
 */
package com.calbedor.media.app.video.player;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VideoPlayerTask implements Serializable {
	public static final int TYPE_SINGLE_VIDEO = 0;
	public static final int TYPE_VIDEOS = 1;
	public static final int TYPE_VIDEO_CLIPS = 2;
	public static final int TYPE_LIVE_VIDEO = 3;
	private String name;
	private int videoIndex;
	private int type;
	/**
	 * Both lists are final and only refilled through their setters, so a task can hold ids and
	 * URLs at the same time.
	 */
	private final ArrayList<Integer> masid = new ArrayList<Integer>();
	private final ArrayList<String> url = new ArrayList<String>();

	private String shareTitle;
	private String shareContent;
	private String shareUrl;
	private String sharePicUrl;
	private int docid;
	private VideoPlayerTask() {

	}

	public VideoPlayerTask(final String name, final int type, final int masid,final int docid) {
		// Index 0 means playback starts at the only entry in the list.
		this(name, 0, type, createMasIdList(masid), docid);

	}

	public VideoPlayerTask(final String name, final int videoIndex,
			final int type, final List<Integer> masid, final int docid) {
		this();
		setName(name);
		setVideoIndex(videoIndex);
		setType(type);
		setMasid(masid);
		setDocid(docid);
	}

	public VideoPlayerTask(final String name, final int type,
			final String url) {
		this(name, 0, type, createUrlList(url));
	}
	
	public VideoPlayerTask(final String name, final int videoIndex,
			final int type, final List<String> url) {
		this();
		setName(name);
		setVideoIndex(videoIndex);
		setType(type);
		setUrl(url);
		setDocid(docid);
	}

	private static List<Integer> createMasIdList(final int masid) {
		final ArrayList<Integer> masidList = new ArrayList<Integer>();
		masidList.add(masid);

		return masidList;
	}

	private static List<String> createUrlList(final String url) {
		final ArrayList<String> urlList = new ArrayList<String>();
		urlList.add(url);
		return urlList;
	}
	public String getName() {
		return name;
	}

	public void setName(final String name) {
		this.name = name;
	}

	public int getVideoIndex() {
		return videoIndex;
	}

	public void setVideoIndex(final int videoIndex) {
		this.videoIndex = videoIndex;
	}

	public int getType() {
		return type;
	}

	public void setType(final int type) {
		this.type = type;
	}

	public List<Integer> getMasid() {
		return masid;
	}

	public void setMasid(List<Integer> masid) {
		this.masid.clear();
		this.masid.addAll(masid);
	}

	public int getDocid() {
		return docid;
	}
	
	public void setDocid(final int docid) {
		this.docid = docid;
	}
	
	public void setUrl(List<String> url) {
		this.url.clear();
		this.url.addAll(url);
	}

	public List<String> getUrl() {
		return url;
	}

	/**
	 * The id count wins when any ids exist. With 3 ids and 2 URLs this returns 3; with no ids and
	 * 2 URLs it returns 2.
	 */
	public int getVideoCount() {
		return masid.size() > 0 ? masid.size() : url.size();
	}

	/**
	 * True whenever any URL is set, even if ids are also present.
	 */
	public boolean isUrlMode() {
		return url.size() > 0;
	}

	@Override
	public String toString() {
		// The text includes the ids but not the URLs or the share fields.
		return "VideoPlayerTask [name=" + name + ", videoIndex=" + videoIndex
				+ ", type=" + type + ", masid="
				+ Arrays.toString(masid.toArray()) + ", docid=" + docid;
	}

	public void setShareInfo(String title, String content, String url,
			String picUrl) {
		this.shareTitle = title;
		this.shareContent = content;
		this.shareUrl = url;
		this.sharePicUrl = picUrl;
	}

	/**
	 * Sharing needs only a non-null, non-empty share URL; title, content and picture may be null.
	 */
	public boolean canShear() {
		return shareUrl != null && shareUrl.length() > 0;
	}

	public String getShareTitle() {
		return shareTitle;
	}

	public String getShareContent() {
		return shareContent;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public String getSharePicUrl() {
		return sharePicUrl;
	}
}
