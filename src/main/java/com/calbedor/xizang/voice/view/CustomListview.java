/*
 * ListView that passes mostly horizontal drags to its children. A GestureDetector feeds scroll
 * distances to YScrollDetector, which updates canScroll. onInterceptTouchEvent resets the flag on
 * finger up and intercepts only when ListView would and canScroll is set.
 */
package com.calbedor.xizang.voice.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * 根据canScroll决定是否拦截触摸事件的ListView
 */
public class CustomListview extends ListView{
    private GestureDetector mGestureDetector;
    View.OnTouchListener mGestureListener;
    private boolean canScroll;

    public CustomListview(Context context) {
        super(context);
    }

    public CustomListview(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only this constructor creates the detector and sets canScroll. With the other
        // constructors, the flag changes only through the reset on finger up.
        mGestureDetector = new GestureDetector(new YScrollDetector());
        setFadingEdgeLength(0);
        canScroll=true;
    }

    public CustomListview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction()==MotionEvent.ACTION_UP){
            //手指抬起时恢复可滑动状态
            canScroll=true;
        }
        if (mGestureDetector != null) {
            mGestureDetector.onTouchEvent(ev);
        }
        // super is evaluated first, so ListView's own intercept tracking runs on every event.
        return super.onInterceptTouchEvent(ev) && canScroll;
    }



    class YScrollDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // With one distance zero, the flag can only be cleared. distanceX 8 with distanceY 0
            // clears it, since 0 < 8; distanceX 0 with distanceY 5 keeps it. Any step with both
            // distances non-zero sets it again.
            if (distanceY != 0 && distanceX != 0) {
                canScroll =true;
                return canScroll;
            } else {
                if (canScroll) {
                    if (Math.abs(distanceY) >= Math.abs(distanceX)) {
                        // Y轴移动距离不小于X轴
                        canScroll=true;
                    } else {
                        canScroll=false;}
                }
                Log.i("moon","滑动的时候。。。。"+canScroll);
                return canScroll;
            }

        }
    }

}
