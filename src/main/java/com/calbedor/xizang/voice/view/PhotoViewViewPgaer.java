/*
 * A ViewPager that catches IllegalArgumentException and ArrayIndexOutOfBoundsException raised
 * while it dispatches a touch, so these exceptions never propagate.
 */
package com.calbedor.xizang.voice.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class PhotoViewViewPgaer extends ViewPager {

	public PhotoViewViewPgaer(Context context) {
		super(context);
	}

	public PhotoViewViewPgaer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		try {
			return super.dispatchTouchEvent(ev);
		} catch (IllegalArgumentException e) {
		} catch (ArrayIndexOutOfBoundsException e) {
		}
		// Reached only after one of those two exceptions, and reports the touch as not consumed.
		return false;
	}

}
