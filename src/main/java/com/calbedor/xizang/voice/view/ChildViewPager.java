/*
 * ViewPager that detects taps itself and keeps its ancestors from taking its swipes.
 * dispatchTouchEvent saves the down point. On up, it calls the stored click listener if the finger
 * moved at most DELTA pixels on each axis. Every event still passes on to normal paging.
 * onTouchEvent asks the parent chain not to intercept on down and on move.
 */
package com.calbedor.xizang.voice.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 *布局切换
 *重写dispatchTouchEvent进行点击监听，onTouchEvent中阻止父控件拦截事件
 */
public class ChildViewPager extends ViewPager {
	private View.OnClickListener mOnClickListener;
	private int downX;
	private int downY;
	/**
	 * Tap tolerance in pixels. A down at (100, 200) and an up at (104, 195) differ by 4 and 5,
	 * both within 5, so that is a click; an up at (106, 200) is not.
	 */
	private final int DELTA=5;
	public ChildViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ChildViewPager(Context context) {
		super(context);
	}

	public boolean dispatchTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = Math.round(event.getX());
			downY = Math.round(event.getY());
			System.out.println(String.format("action down: (%s, %s)", downX, downY));
			break;
		case MotionEvent.ACTION_UP:
			System.out.println(String.format("action up: (%s, %s)", Math.round(event.getX()), Math.round(event.getY())));

			if (Math.abs(downX - event.getX()) <= DELTA
					&& Math.abs(downY - event.getY()) <= DELTA) {
				// 点击事件
				if (mOnClickListener != null) {
					mOnClickListener.onClick(this);
				}
			}
			break;
		default:
			break;
		}

		return super.dispatchTouchEvent(event);
	}

	public boolean onTouchEvent(MotionEvent event){
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			System.out.println(String.format("action down: (%s, %s)", downX, downY));
			// 通知所有父类、祖先类控件，不要拦截触摸事件
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_UP:
			System.out.println(String.format("action up: (%s, %s)", Math.round(event.getX()), Math.round(event.getY())));
			break;
		case MotionEvent.ACTION_MOVE:
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		default:
			break;
		}

		return super.onTouchEvent(event);
	}

	public void setOnClickListener(OnClickListener l) {
		// do not use super class' method
		mOnClickListener = l;
	}
}
