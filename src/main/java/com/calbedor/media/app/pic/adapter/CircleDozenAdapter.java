/*
 * Pages a list of image URLs in a ViewPager, inflating one image page per position and loading
 * each image through ImageDownloader with disk-only caching. When page 0 is built, it fills the
 * caller's caption, name and "1/N" counter views from the mMsgs and mNames lists, which run in
 * step with mUrls. Tapping any page's image toggles the shared top and bottom layouts. One click
 * counter, held by the adapter, drives that toggle, so every page shares the same visibility
 * state.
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

public class CircleDozenAdapter extends PagerAdapter {
	private Context mCurrContext;
	private TextView picDetailTextviewBottom_picnum;
	private TextView picDetailTextviewBottom_name;
	private TextView picDetailTextviewBottom;
	private List<String> mUrls;
	private List<String> mMsgs;
	private List<String> mNames;
	/**
	 * Click counter seeded by the caller; an even value (0 included) means the next tap hides both
	 * layouts, an odd value means it shows them.
	 */
	private int picDetailTextviewBottomCount;
	private RelativeLayout picDetailToplayout;
	private RelativeLayout picDetailBottomlayout;
	

	public CircleDozenAdapter(Context ca, TextView tv_bottom,
			TextView tv_bottom_name, TextView tv_bottom_picnum,
			List<String> mUrls, List<String> mMsgs, List<String> mNames,
			int count, RelativeLayout toplayout, RelativeLayout bottomlayout) {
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

	}

	@Override
	public int getCount() {

		// Page count comes only from mUrls; mMsgs and mNames are read just at index 0.
		return mUrls.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {

		// Each page is keyed by its own root view, which instantiateItem returns.
		return view == object;

	}

	@Override
	public Object instantiateItem(ViewGroup view, final int position) {
		// Inflated without a parent; the view is attached to the pager by addView at the end of
		// this method.
		View view1 = LayoutInflater.from(mCurrContext).inflate(
				R.layout.pic_trs_image_item, null);
		// The caption views are set only when page 0 is built, and again whenever page 0 is
		// re-created; building other pages leaves them untouched.
		if (position == 0) {
			picDetailTextviewBottom_name.setText(mNames.get(position));
			picDetailTextviewBottom.setText(setPicDetail(position));
			picDetailTextviewBottom_picnum.setText("1/" + mUrls.size());
		}

		// Images are cached on disk but not in memory, scaled exactly to the view and decoded as
		// RGB_565, two bytes per pixel instead of four; failed loads and empty URIs show
		// pic_errorbg.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(false).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new BitmapDisplayer() {
			@Override
			public Bitmap display(Bitmap bmp, ImageView imageView, LoadedFrom loadedFrom) {
				// Besides setting the bitmap, hides the sibling view with id cover in the image's
				// parent, if present, once a bitmap arrives.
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
				// The == 0 test is already covered by % 2 == 0; starting from 0, tap 1 hides
				// (count 1), tap 2 shows (count 2), and so on.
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
		// Removes the root view that instantiateItem added, matching the identity key used by
		// isViewFromObject.
		view.removeView((View) object);

	}

	// Messages are "text|alternate text"; the alternate part is used when BoLang is enabled.
	public String setPicDetail(int pos) {
		// split takes a regex, so the pipe is escaped; "A|B" yields "A" normally and "B" with
		// BoLang on, while "A" alone yields "A" in both modes because the length check falls
		// through to split[0].
		String msg = mMsgs.get(pos);
		String[] split = msg.split("\\|");
		// The cast requires the application object to be a XizangVoiceApplication.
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
