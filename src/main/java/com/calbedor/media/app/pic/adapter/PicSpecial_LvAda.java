/*
 * Binds a list of WCMSpecialPicInfo entries to ListView rows, each showing a title, a count, a pv
 * number and a center-cropped cover image. Rows are recycled through a ViewHolder stored in the
 * view's tag. Tapping a row's cover starts CircleViewFlowExample with a bundle. The bundle holds a
 * "picLocal" int and a one-element list whose WCMPicInfo carries only that entry's url.
 */
package com.calbedor.media.app.pic.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbedor.media.app.pic.activity.picwatch.CircleViewFlowExample;
import com.calbedor.util.picutil.WCMPicInfo;
import com.calbedor.util.picutil.WCMSpecialPicInfo;
import com.calbedor.xizang.voice.R;
import com.calbedor.xizang.voice.http.ImageDownloader;

import java.util.ArrayList;
import java.util.List;

public class PicSpecial_LvAda extends BaseAdapter {
	private List<WCMSpecialPicInfo> list;
	private Context mCurrContext;
	private GestureDetector mGestureDetector;

	public PicSpecial_LvAda(Context ca, List<WCMSpecialPicInfo> list) {
		this.mCurrContext = ca;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Not backed by the list: getItem returns null and every row id is 0.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		// Inflates and looks up child views only when no recycled row is offered, caching them in
		// the holder tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mCurrContext).inflate(
					R.layout.pic_special_itemlayout, null, false);
			vh = new ViewHolder();
			vh.mPicTitleTextview = (TextView) convertView
					.findViewById(R.id.pic_special_leftTopText);
			vh.mPicTotalextview = (TextView) convertView
					.findViewById(R.id.pic_special_leftcenterText);
			vh.mPicPVnumTextview = (TextView) convertView 
					.findViewById(R.id.pic_special_pvnum);
			vh.mPicMainpicImageview = (ImageView) convertView
					.findViewById(R.id.pic_special_rightLayout);
			convertView.setTag(vh);
		}
		// Reading the holder back from the tag covers both fresh and recycled rows.
		vh = (ViewHolder) convertView.getTag();
		WCMSpecialPicInfo obj = list.get(position);
		vh.mPicTitleTextview.setText(obj.getTitle());
		// Appending "" turns the number into text, so setText does not treat it as a resource id.
		vh.mPicTotalextview.setText(obj.getCount()+"");
		vh.mPicPVnumTextview.setText(obj.getPv()+"");
		
		ImageView iv = vh.mPicMainpicImageview;
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		
		// Loads the entry's cover image with the DEFAULT_PIC option preset.
		new ImageDownloader.Builder()
				.setOptionsType(ImageDownloader.OptionsType.DEFAULT_PIC)
				.build(list.get(position).getPic(), iv).start();

		// Captured per bind, so a recycled row's new listener opens the URL of the entry now bound
		// to it.
		final String mDetailJsonurl = list.get(position).getUrl();
		vh.mPicMainpicImageview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent m2PicWatchIntent_circle = new Intent(mCurrContext,
						CircleViewFlowExample.class);
				Bundle b = new Bundle();
				// The viewer gets a fixed picLocal value and a list holding one WCMPicInfo with
				// only its url set.
				b.putInt("picLocal", 101010);
				WCMPicInfo obj = new WCMPicInfo();
				obj.setUrl(mDetailJsonurl);
				ArrayList<WCMPicInfo> mPicMsg = new ArrayList<WCMPicInfo>();
				mPicMsg.add(obj);
				b.putSerializable("picAllData", mPicMsg);
				m2PicWatchIntent_circle.putExtras(b);
				mCurrContext.startActivity(m2PicWatchIntent_circle);
			}
		});

		return convertView;
	}

	class ViewHolder {
		TextView mPicTitleTextview;
		TextView mPicTotalextview;
		ImageView mPicMainpicImageview;
		TextView mPicPVnumTextview;
	}

}
