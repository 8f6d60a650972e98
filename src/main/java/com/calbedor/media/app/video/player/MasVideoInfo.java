/*
 * Holds one video's stream URLs and labels for three quality levels, its clip points and its time
 * window. parse() builds it from a JSON object. It reads the required "streamsMap" object and
 * fills each level that is present. It then reads the optional clip points, the virtual flag, and
 * start and end times, which it converts from seconds to milliseconds.
 */
package com.calbedor.media.app.video.player;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MasVideoInfo {
	/**
	 * Final list: setClipPoints copies into it, and getClipPoints returns this same list, so
	 * changes made by callers reach this object.
	 */
	private final ArrayList<ClipPoint> clipPoints = new ArrayList<ClipPoint>();
	private String aUrlL;
	private String aUrlM;
	private String aUrlH;

	private String dUrlL;
	private String dUrlM;
	private String dUrlH;

	private String labelH;
	private String labelM;
	private String labelL;

	private boolean isVirtualVideo;

	private int startTime;
	private int endTime;

	public static class ClipPoint {
		public int startTime;
		public String title;
		public String pic;

		/**
		 * All three keys are required, and a missing one throws JSONException.
		 */
		public static ClipPoint parse(JSONObject o) throws JSONException {
			ClipPoint point = new ClipPoint();
			point.startTime = o.getInt("startTime");
			point.title = o.getString("title");
			point.pic = o.getString("pic");
			return point;
		}
	}

	public List<ClipPoint> getClipPoints() {
		return clipPoints;
	}

	/**
	 * Replaces the contents but keeps the same list object.
	 */
	public void setClipPoints(List<ClipPoint> mClipPoints) {
		this.clipPoints.clear();
		this.clipPoints.addAll(mClipPoints);
	}

	/**
	 * @return the aUrlL
	 */
	public String getaUrlL() {
		return aUrlL;
	}

	/**
	 * @param aUrlL
	 *            the aUrlL to set
	 */
	public void setaUrlL(String aUrlL) {
		this.aUrlL = aUrlL;
	}

	/**
	 * @return the aUrlM
	 */
	public String getaUrlM() {
		return aUrlM;
	}

	/**
	 * @param aUrlM
	 *            the aUrlM to set
	 */
	public void setaUrlM(String aUrlM) {
		this.aUrlM = aUrlM;
	}

	/**
	 * @return the aUrlH
	 */
	public String getaUrlH() {
		return aUrlH;
	}

	/**
	 * @param aUrlH
	 *            the aUrlH to set
	 */
	public void setaUrlH(String aUrlH) {
		this.aUrlH = aUrlH;
	}

	/**
	 * @return the labelH
	 */
	public String getLabelH() {
		return labelH;
	}

	/**
	 * @param labelH
	 *            the labelH to set
	 */
	public void setLabelH(String labelH) {
		this.labelH = labelH;
	}

	/**
	 * @return the labelM
	 */
	public String getLabelM() {
		return labelM;
	}

	/**
	 * @param labelM
	 *            the labelM to set
	 */
	public void setLabelM(String labelM) {
		this.labelM = labelM;
	}

	/**
	 * @return the labelL
	 */
	public String getLabelL() {
		return labelL;
	}

	/**
	 * @param labelL
	 *            the labelL to set
	 */
	public void setLabelL(String labelL) {
		this.labelL = labelL;
	}

	public boolean isVirtualVideo() {
		return isVirtualVideo;
	}

	public void setIsVirtualVideo(boolean isVideoClip) {
		this.isVirtualVideo = isVideoClip;
	}

	public int getStartTime() {
		return startTime;
	}

	public void setStartTime(int startTime) {
		this.startTime = startTime;
	}

	public int getEndTime() {
		return endTime;
	}

	public void setEndTime(int endTime) {
		this.endTime = endTime;
	}
	
	/**
	 * Returns endTime minus startTime in milliseconds. With startTime 1.5 and endTime 4.0 in the
	 * JSON this gives 4000 - 1500 = 2500. It gives 0 when neither time was parsed.
	 */
	public int getDuration() {
		int mTime = 0;
		try {
		    mTime = getEndTime() - getStartTime();
		} catch (IllegalStateException e) {
		    e.printStackTrace();
		}
		return mTime;
	}

	public static MasVideoInfo parse(JSONObject mJsonInfo) throws JSONException {
		MasVideoInfo info = new MasVideoInfo();
		// getJSONObject throws when "streamsMap" is absent, so that key is required. Inside each
		// level that is present, "aURL" and "label" are required and "dURL" is optional.
		JSONObject streamObj = mJsonInfo.getJSONObject("streamsMap");
		if (streamObj.has("l")) {
			JSONObject streamItem = streamObj.getJSONObject("l");
			info.setaUrlL(streamItem.getString("aURL"));
			info.setLabelL(streamItem.getString("label"));
			if (streamItem.has("dURL")) {
				info.dUrlL = streamItem.getString("dURL");
			}
		}
		if (streamObj.has("m")) {
			JSONObject streamItem = streamObj.getJSONObject("m");
			info.setaUrlM(streamItem.getString("aURL"));
			info.setLabelM(streamItem.getString("label"));
			if (streamItem.has("dURL")) {
				info.dUrlM = streamItem.getString("dURL");
			}
		}
		if (streamObj.has("h")) {
			JSONObject streamItem = streamObj.getJSONObject("h");
			info.setaUrlH(streamItem.getString("aURL"));
			info.setLabelH(streamItem.getString("label"));
			if (streamItem.has("dURL")) {
				info.dUrlH = streamItem.getString("dURL");
			}
		}
		// An "o" entry writes into the H fields, so when both "h" and "o" exist, the "o" values
		// are kept.
		if (streamObj.has("o")) {
			JSONObject streamItem = streamObj.getJSONObject("o");
			info.setaUrlH(streamItem.getString("aURL"));
			info.setLabelH(streamItem.getString("label"));
			if (streamItem.has("dURL")) {
				info.dUrlH = streamItem.getString("dURL");
			}
		}
		if (mJsonInfo.has("clipPoints")) {
			JSONArray clipPointArray = mJsonInfo.getJSONArray("clipPoints");
			for (int i = 0; i < clipPointArray.length(); i++) {
				JSONObject clipObj = clipPointArray.getJSONObject(i);
				// One malformed clip point aborts the whole parse with JSONException.
				info.clipPoints.add(ClipPoint.parse(clipObj));
			}
		}
		if (mJsonInfo.has("isVirtualVideo")) {
			info.setIsVirtualVideo(mJsonInfo.getBoolean("isVirtualVideo"));
		}
		if(mJsonInfo.has("startTime")) {
			// Seconds become rounded milliseconds, for example 12.3456 becomes 12346.
			info.setStartTime((int) Math.round(mJsonInfo
					.getDouble("startTime") * 1000));
		}
		if(mJsonInfo.has("endTime")) {
			info.setEndTime((int) Math.round(mJsonInfo.getDouble("endTime") * 1000));
		}
		return info;
	}
}
