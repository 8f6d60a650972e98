/*
 * A View subclass with only the layout-inflation constructor, adding no drawing or touch handling.
 */
package com.calbedor.media.app.pic.activity.picwatch.piczoon;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The viewer's zoomable picture view.
 */
public class ImageZoomView extends View {

	public ImageZoomView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
