package com.calbedor.wcm.callback;

import android.graphics.drawable.Drawable;

/**
 * Receives a loaded image, or the url that failed.
 */
public abstract class BaseImageAsynCallback {

	public abstract void onError(String url);

	public abstract void onImageLoad(Drawable drawable, String url);
}
