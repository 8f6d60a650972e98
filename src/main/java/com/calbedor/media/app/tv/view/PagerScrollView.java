/*
 * Extends ScrollView so it takes over a touch gesture only while the scroll movement is at least
 * as vertical as horizontal, leaving mostly sideways drags to its children.
 */
package com.calbedor.media.app.tv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * 只在纵向滑动时拦截触摸事件的ScrollView
 */
public class PagerScrollView extends ScrollView {

	private boolean canScroll = true;
	private GestureDetector mGestureDetector = new GestureDetector(new YScrollDetector());
	View.OnTouchListener mGestureListener;

	public PagerScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Starting a new touch or releasing the finger resets the flag, so each gesture is judged afresh.
		if (ev.getAction() == MotionEvent.ACTION_DOWN || ev.getAction() == MotionEvent.ACTION_UP) {
			canScroll = true;
		}
		// The non-short-circuit & lets the detector see every event, even when ScrollView itself
		// would not intercept.
		return super.onInterceptTouchEvent(ev) & mGestureDetector.onTouchEvent(ev);
	}

	class YScrollDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// Once a step is more horizontal (distanceX 10, distanceY 4), the flag stays false
			// until the next down or up.
			if(canScroll){
				if((Math.abs(distanceY) >= Math.abs(distanceX))){
					canScroll = true;
				} else {
					canScroll = false;
				}
			}
			return canScroll;
        }
	}
}
