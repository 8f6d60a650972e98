/*
 * Shows one image in a single-page pager, taking the URL as the part of mDetailMainUrlStr before
 * the first "&". The image loads with disk-only caching, and a cover view beside it is hidden once
 * a bitmap is shown. Tapping the image toggles the caller's top and bottom layouts using a click
 * counter kept in the adapter. getPicName and setPicDetail are string helpers that instantiateItem
 * does not call.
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

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.calbedor.media.XizangVoiceApplication;
import com.calbedor.xizang.voice.R;
import com.calbedor.xizang.voice.http.ImageDownloader;

public class CircleSingleAdapter extends PagerAdapter {
	private Context mCurrContext;
	/**
	 * Tap counter from the caller; even values, including 0, hide the layouts on the next tap, odd
	 * values show them.
	 */
	private int picDetailTextviewBottomCount;
	private RelativeLayout picDetailToplayout;
	private RelativeLayout picDetailBottomlayout;
	/**
	 * "&"-separated string whose first field is the image URL.
	 */
	private String mDetailMainUrlStr;

	public CircleSingleAdapter(Context ca, String detailMainUrlStr, int count,
			RelativeLayout toplayout, RelativeLayout bottomlayout) {
		this.mCurrContext = ca;
		this.mDetailMainUrlStr = detailMainUrlStr;
		this.picDetailTextviewBottomCount = count;
		this.picDetailToplayout = toplayout;
		this.picDetailBottomlayout = bottomlayout;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getCount() {
		// Always exactly one page, whatever the URL string holds.
		return 1;
	}

	public String getPicName(String url) {
		// Returns the last "/" segment, e.g. "img/2/b.jpg" gives "b.jpg"; split drops trailing
		// empty strings, so "a/b/" gives "b".
		return url.split("/")[url.split("/").length - 1];
	}

	@Override
	public Object instantiateItem(ViewGroup view, final int position) {
		View view1 = LayoutInflater.from(mCurrContext).inflate(
				R.layout.pic_trs_image_item, null);
		// "u&x&y" gives URL "u"; a string with no "&" is used whole, and an empty string yields an
		// empty URL.
		String[] picMessage = mDetailMainUrlStr.split("&");

		// Same loading setup as the list adapters: disk cache only, exact scaling, RGB_565, with
		// pic_errorbg on failure or empty URI.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(false).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new BitmapDisplayer() {

			@Override
			public Bitmap display(Bitmap bmp, ImageView imageView,  LoadedFrom loadedFrom) {
				// After setting the bitmap, hides the parent's cover view if there is one.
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
		String url = picMessage[0];
		ImageView iv = (ImageView) view1.findViewById(R.id.imgView);
		new ImageDownloader.Builder().setOptions(options).build(url, iv).start();

		iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Zero already satisfies % 2 == 0; from 0, the first tap hides the layouts and the
				// second shows them again.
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
		// Removes the single page root that instantiateItem returned.
		view.removeView((View) object);

	}

	// Messages are "text|alternate text"; the alternate part is used when BoLang is enabled.
	public String setPicDetail(String msg) {
		// Takes the message text directly; "A|B" gives "B" with BoLang on and "A" otherwise, and a
		// pipe-free message is returned whole in both modes.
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
