package com.calbedor.util.picutil;

import android.content.Context;

/**
 * Fetches pictures at a given size, showing a loading picture meanwhile.
 */
public class ImageFetcher {

	private Context mContext;
	private int mImageSize;
	private int mLoadingImageId;

	public ImageFetcher(Context context, int imageSize) {
		mContext = context;
		mImageSize = imageSize;
	}

	/** The picture shown while a fetch runs. */
	public void setLoadingImage(int resId) {
		mLoadingImageId = resId;
	}
}
