/*
 * Video detail parsed from JSON: metadata fields and a list of episodes, each with up to three
 * URLs. All top-level keys are optional. Every episode needs masid, and getDownloadURL picks one
 * URL from each episode.
 */
package com.calbedor.media.app.video.entry;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoInformation implements Serializable {

	private int type;
	private String name;
	private String pic;
	private String content;
	private String wbContent;
	private String wbUrl;
	/**
	 * parse always sets this list, so it is empty, never null, when the JSON has no videos key.
	 */
	private ArrayList<Episode> episodeList = new ArrayList<Episode>();
	private int docId;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getWbContent() {
		return wbContent;
	}

	public void setWbContent(String wbContent) {
		this.wbContent = wbContent;
	}

	public String getWbUrl() {
		return wbUrl;
	}

	public void setWbUrl(String wbUrl) {
		this.wbUrl = wbUrl;
	}

	public ArrayList<Episode> getEpisodeList() {
		return episodeList;
	}

	public void setEpisodeList(ArrayList<Episode> episodeList) {
		this.episodeList.clear();
		this.episodeList.addAll(episodeList);
	}

	public int getDocId() {
		return docId;
	}

	public void setDocId(int dicId) {
		this.docId = dicId;
	}

	/**
	 * Some JSON keys differ from the field names: wbURL fills wbUrl and docid fills docId. A
	 * missing key leaves the field null or 0.
	 */
	public static VideoInformation parse(JSONObject obj) throws JSONException {
		VideoInformation info = new VideoInformation();
		if (obj.has("type")) {
			info.setType(obj.getInt("type"));
		}
		if (obj.has("name")) {
			info.setName(obj.getString("name"));
		}
		if (obj.has("pic")) {
			info.setPic(obj.getString("pic"));
		}
		if (obj.has("content")) {
			info.setContent(obj.getString("content"));
		}
		if (obj.has("wbContent")) {
			info.setWbContent(obj.getString("wbContent"));
		}
		if (obj.has("wbURL")) {
			info.setWbUrl(obj.getString("wbURL"));
		}
		if (obj.has("docid")) {
			info.setDocId(obj.getInt("docid"));
		}

		ArrayList<Episode> episodeList = new ArrayList<Episode>();
		if (obj.has("videos")) {
			JSONArray array = obj.getJSONArray("videos");
			for (int i = 0; i < array.length(); i++) {
				// An exception from any one episode, such as a missing masid, aborts the whole
				// VideoInformation parse.
				episodeList.add(Episode.parse(array.getJSONObject(i)));
			}
		}
		info.setEpisodeList(episodeList);
		return info;
	}

	public static class Episode implements Serializable {

		private String iURL;
		private String aURL;
		private String dURL;
		private int masId;

		public String getiURL() {
			return iURL;
		}

		public void setiURL(String iURL) {
			this.iURL = iURL;
		}

		public String getaURL() {
			return aURL;
		}

		public void setaURL(String aURL) {
			this.aURL = aURL;
		}

		public int getMasId() {
			return masId;
		}

		public void setMasId(int masId) {
			this.masId = masId;
		}

		public String getdURL() {
			return dURL;
		}

		public void setdURL(String url) {
			this.dURL = url;
		}

		/**
		 * Returns the first non-null URL in the order dURL, aURL, iURL. For example, with only
		 * aURL and iURL set, aURL is returned; with none set, the result is null.
		 */
		public String getDownloadURL() {
			if (this.getdURL() != null) {
				return getdURL();
			} else if (getaURL() != null) {
				return getaURL();
			} else if (getiURL() != null) {
				return getiURL();
			} else {
				return null;
			}
		}

		public static Episode parse(JSONObject obj) throws JSONException {
			Episode episode = new Episode();
			if (obj.has("iURL")) {
				episode.setiURL(obj.getString("iURL"));
			}
			if (obj.has("aURL")) {
				episode.setaURL(obj.getString("aURL"));
			}
			if (obj.has("dURL")) {
				episode.setdURL(obj.getString("dURL"));
			}
			// Unlike the URLs, masid is read without a has() check, so a missing or non-numeric
			// value throws JSONException.
			episode.setMasId(obj.getInt("masid"));
			return episode;
		}
	}
}
