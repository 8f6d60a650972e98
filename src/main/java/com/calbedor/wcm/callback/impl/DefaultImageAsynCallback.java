/*
 * Draws a loaded image into an ImageView only when the view still carries the tag this callback
 * set on it. A newer callback built for the same view overwrites that tag, so a late result from
 * an older request is dropped, and errors leave the view unchanged.
 */
package com.calbedor.wcm.callback.impl;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.calbedor.wcm.callback.BaseImageAsynCallback;
import com.calbedor.xizang.voice.R;

/**
 * 默认图片获取回调方法
 */
public class DefaultImageAsynCallback extends BaseImageAsynCallback {

	private ImageView mImageview;
	private static int SEED = 1;
	private String mTagId;

	public DefaultImageAsynCallback(ImageView _view) {
		this.mImageview = _view;

		// A static counter is appended to the time, so two callbacks made in the same millisecond
		// still get different tags.
		mTagId = "tag-" + System.currentTimeMillis() + (SEED++);
		mImageview.setTag(R.id.tag_default_image_asyn_callback, mTagId);
	}

	@Override
	public void onError(String _url) {
	}

	@Override
	public void onImageLoad(Drawable _drawable, String _url) {
		// Only the callback most recently constructed for this view matches the stored tag.
		if (mImageview.getTag(R.id.tag_default_image_asyn_callback).equals(mTagId)) {
			mImageview.setImageDrawable(_drawable);
		}
	}
}
