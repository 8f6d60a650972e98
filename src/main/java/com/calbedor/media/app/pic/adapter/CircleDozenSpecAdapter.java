/*
 * Pages a list of image URLs in a ViewPager, like the plain dozen adapter, but for a gallery
 * opened at a chosen start index. The caption, name and one-based counter views are filled when
 * the page at mPrientation is built, not page 0. Each page loads its image with disk-only caching
 * and hides its cover view once a bitmap is displayed. A single adapter-held click counter toggles
 * the shared top and bottom layouts from any page.
 */
package com.calbedor.media.app.pic.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.calbedor.media.XizangVoiceApplication;
import com.calbedor.xizang.voice.R;
import com.calbedor.xizang.voice.http.ImageDownloader;

import java.util.List;

public class CircleDozenSpecAdapter extends PagerAdapter {
	private Context mCurrContext;
	private List<String> mUrls;
	private List<String> mMsgs;
	private List<String> mNames;

	private TextView picDetailTextviewBottom;
	private TextView picDetailTextviewBottom_picnum;
	private TextView picDetailTextviewBottom_name;

	/**
	 * Caller-seeded tap counter; even values, 0 included, make the next tap hide the layouts, odd
	 * values make it show them.
	 */
	private int picDetailTextviewBottomCount;
	private RelativeLayout picDetailToplayout;
	private RelativeLayout picDetailBottomlayout;
	/**
	 * Start page index; it must be a valid index into mUrls, mMsgs and mNames whenever that page
	 * is built.
	 */
	private int mPrientation;

	public CircleDozenSpecAdapter(Context ca, TextView tv_bottom,
			TextView tv_bottom_name, TextView tv_bottom_picnum,
			List<String> mUrls, List<String> mMsgs, List<String> mNames,
			int count, RelativeLayout toplayout, RelativeLayout bottomlayout,
			int prientation) {
		this.mCurrContext = ca;
		this.picDetailTextviewBottom = tv_bottom;
		this.picDetailTextviewBottom_name = tv_bottom_name;
		this.picDetailTextviewBottom_picnum = tv_bottom_picnum;
		this.mUrls = mUrls;
		this.mMsgs = mMsgs;
		this.mNames = mNames;
		this.picDetailTextviewBottomCount = count;
		this.picDetailToplayout = toplayout;
		this.picDetailBottomlayout = bottomlayout;
		this.mPrientation = prientation;
	}

	@Override
	public int getCount() {

		// mUrls alone sets the page count; mMsgs and mNames are consulted only at mPrientation.
		return mUrls.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {

		// The page's root view is its own key, as returned from instantiateItem.
		return view == object;

	}

	@Override
	public Object instantiateItem(ViewGroup view, final int position) {
		View view1 = LayoutInflater.from(mCurrContext).inflate(
				R.layout.pic_trs_image_item, null);
		// With mPrientation 2 and five URLs, building page 2 sets the counter to "3/5"; other
		// pages leave the caption views as they are.
		if (position == mPrientation) {
			picDetailTextviewBottom_name.setText(mNames.get(mPrientation));
			picDetailTextviewBottom.setText(setPicDetail(mPrientation));
			picDetailTextviewBottom_picnum.setText((mPrientation+1)+"/"+mUrls.size());
		}
		
		// Disk caching only, exact scaling and RGB_565 decoding keep memory low; pic_errorbg
		// covers both failed loads and empty URIs.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(false).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new BitmapDisplayer() {

			@Override
			public Bitmap display(Bitmap bmp, ImageView imageView, LoadedFrom loadedFrom) {
				// Shows the bitmap, then hides the cover view found through the image's parent,
				// when one exists.
				imageView.setImageBitmap(bmp);
				View viewparent = ((ViewGroup) imageView.getParent())
						.findViewById(R.id.cover);
				if (viewparent != null) {
					viewparent.setVisibility(View.GONE);
				}
				return bmp;
			}

		}).showImageOnFail(R.drawable.pic_errorbg)
				.showImageForEmptyUri(R.drawable.pic_errorbg).build();
		String url = mUrls.get(position);
		ImageView iv = (ImageView) view1.findViewById(R.id.imgView);

		new ImageDownloader.Builder().setOptions(options).build(url, iv).start();

		iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Because % 2 == 0 already includes zero, the first test is redundant; count 3
				// shows both layouts and becomes 4, count 4 hides them and becomes 5.
				if (picDetailTextviewBottomCount == 0
						|| picDetailTextviewBottomCount % 2 == 0) {
					picDetailBottomlayout.setVisibility(View.GONE);
					picDetailToplayout.setVisibility(View.GONE);
					picDetailTextviewBottomCount++;
				} else {
					picDetailBottomlayout.setVisibility(View.VISIBLE);
					picDetailToplayout.setVisibility(View.VISIBLE);
					picDetailTextviewBottomCount++;
				}
			}
		});

		view.addView(view1);
		return view1;
	}

	@Override
	public void destroyItem(ViewGroup view, int position, Object object) {
		// Detaches the page root created in instantiateItem.
		view.removeView((View) object);

	}

	// Messages are "text|alternate text"; the alternate part is used when BoLang is enabled.
	public String setPicDetail(int pos) {
		// The pipe is regex-escaped for split; "A|B" gives "B" only with BoLang enabled, and a
		// message with no pipe always gives the whole text through the final fallback.
		String msg = mMsgs.get(pos);
		String[] split = msg.split("\\|");
		XizangVoiceApplication mApplication = (XizangVoiceApplication) mCurrContext
				.getApplicationContext();
		boolean useBoLang = mApplication.isUseBoLang();
		if (useBoLang) {
			if (split.length >= 2) {
				return split[1];
			}
		} else {
			return split[0];
		}

		return split[0];
	}

}
