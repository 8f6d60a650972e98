/*
 * Places a view inside a FrameLayout by scaling a reference rectangle that the subclass supplies.
 * initView stores the scale factors, and initValue turns the scaled x, y, w and h into rounded
 * pixel fields. Those fields become layout params, using the width and height plus left and top
 * margins. Subclasses override initValue to derive extra scaled sizes after calling super.
 */
package com.calbedor.media.app.radio.db.viewcontroller;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public abstract class AbsViewController {
	public static final String TAG = AbsViewController.class.getSimpleName();
	protected float mScaleX, mScaleY;
	protected int x, y, w, h;
	private View mView;
	
	public AbsViewController(View view) {
		mView = view;
	}
	
	public void initView(float scaleX, float scaleY) {
		mScaleX = scaleX;
		mScaleY = scaleY;
		Log.i(TAG, String.format("Init view sx: %.2f sy: %.2f", mScaleX, mScaleY));
		// initValue must run before the layout params are built, because they read x, y, w and h.
		initValue();
		
		mView.setLayoutParams(getLayoutParams());
	}
	
	protected View getContentView() {
		return mView;
	}
	
	private ViewGroup.LayoutParams getLayoutParams() {
		return createLayoutParams(x, y, w, h);
	}
	
	protected void initValue() {
		// For example, an original X of 60 at a scale of 1.5 gives 90, and an original H of 45 at
		// a scale of 1.5 gives 67.5, which rounds to 68.
		x = Math.round(getOriginalX() * mScaleX);
		y = Math.round(getOriginalY() * mScaleY);
		w = Math.round(getOriginalW() * mScaleX);
		h = Math.round(getOriginalH() * mScaleY);
		Log.i(TAG, String.format("Init value x - %s y - %s w - %s h - %s %s", x, y, w, h, this));
	}
	
	public static FrameLayout.LayoutParams createLayoutParams(int x, int y, int w, int h) {
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(Math.round(w), Math.round(h));
		lp.leftMargin = Math.round(x);
		lp.topMargin = Math.round(y);
		return lp;
	}
	
	protected abstract float getOriginalX();
	protected abstract float getOriginalY();
	protected abstract float getOriginalW();
	protected abstract float getOriginalH();
}
