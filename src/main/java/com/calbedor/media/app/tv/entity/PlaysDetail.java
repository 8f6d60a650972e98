/*
 * Holds everything about one show: its name, cover, episode count, type, description, video array,
 * and a linked post's text and address. Because the class is Serializable, its Media array can
 * only be serialized if Media is serializable as well. toString prints every field and expands the
 * array with Arrays.toString.
 */
package com.calbedor.media.app.tv.entity;

import com.calbedor.media.app.news.entity.Media;

import java.io.Serializable;
import java.util.Arrays;

public class PlaysDetail implements Serializable{
	private static final long serialVersionUID = 1L;
	
	@Override
	public String toString() {
		// A null videos array prints as "null" rather than throwing.
		return "PlaysDetail [name=" + name + ", pic=" + pic + ", playsNum="
				+ playsNum + ", type=" + type + ", content=" + content
				+ ", videos=" + Arrays.toString(videos) + ", wbContent="
				+ wbContent + ", wbUrl=" + wbUrl + "]";
	}

	private String name;					//电视剧名字
	private String pic;						//封面图片
	private int playsNum;						//总集数
	private int type;							//类型
	private String content;						//描述
	private Media[] videos;					//视频数组
	private String wbContent;					//微博内容
	private String wbUrl;						//微博地址
	
	public PlaysDetail() {
		
	}

	/**
	 * The _description argument is stored in content. The array is kept by reference, so later
	 * changes to the caller's array show up here.
	 */
	public PlaysDetail(String _name, String _pic, int _playsNum, int _type, String _description,
			Media[] _videos, String _wbContent, String _wbUrl) {
		name = _name;
		pic = _pic;
		playsNum = _playsNum;
		type = _type;
		content = _description;
		videos = _videos;
		wbContent = _wbContent;
		wbUrl = _wbUrl;
	}

	public String getName() {
		return name;
	}

	public void setName(String _name) {
		name = _name;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String _pic) {
		pic = _pic;
	}

	public int getPlaysNum() {
		return playsNum;
	}

	public void setPlaysNum(int _playsNum) {
		playsNum = _playsNum;
	}

	/**
	 * Reads the same content field as getContent; setDescription and setContent both overwrite it,
	 * so the last call wins.
	 */
	public String getDescription() {
		return content;
	}

	public void setDescription(String _description) {
		this.content = _description;
	}

	public Media[] getVideos() {
		return videos;
	}

	public void setVideos(Media[] _videos) {
		this.videos = _videos;
	}

	public String getWbContent() {
		return wbContent;
	}

	public void setWbContent(String _wbContent) {
		this.wbContent = _wbContent;
	}

	public String getWbUrl() {
		return wbUrl;
	}

	public void setWbUrl(String _wbUrl) {
		this.wbUrl = _wbUrl;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
