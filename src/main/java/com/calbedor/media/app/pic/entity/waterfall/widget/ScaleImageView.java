package com.calbedor.media.app.pic.entity.waterfall.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image as wide as its row and as high as the picture's proportions make it. The proportions
 * come from setImageWidth/setImageHeight, or from the picture shown when no width is known; with
 * neither, the given height is used as it is.
 */
public class ScaleImageView extends ImageView {

	private int mImageWidth;
	private int mImageHeight;

	public ScaleImageView(Context context) {
		super(context);
	}

	public ScaleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageWidth(int w) {
		mImageWidth = w;
	}

	public void setImageHeight(int h) {
		mImageHeight = h;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		Drawable d = getDrawable();
		if (width > 0 && mImageWidth > 0 && mImageHeight > 0) {
			setMeasuredDimension(width, width * mImageHeight / mImageWidth);
		} else if (width > 0 && d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			setMeasuredDimension(width, width * d.getIntrinsicHeight() / d.getIntrinsicWidth());
		} else if (width > 0 && mImageHeight > 0) {
			setMeasuredDimension(width, mImageHeight);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
