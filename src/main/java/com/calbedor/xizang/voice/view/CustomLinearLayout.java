/*
 * LinearLayout whose onInterceptTouchEvent returns true for every event, so each gesture, from its
 * first down, is handled by this layout's own onTouchEvent and touch listener.
 */
package com.calbedor.xizang.voice.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 *拦截所有触摸事件的自定义linearlayout
 */
public class CustomLinearLayout  extends LinearLayout{
    public CustomLinearLayout(Context _context, AttributeSet _attrs, int _defStyle) {
        super(_context, _attrs, _defStyle);
    }

    public CustomLinearLayout(Context _context, AttributeSet _attrs) {
        super(_context, _attrs);
    }

    public CustomLinearLayout(Context _context) {
        super(_context);
    }

    //拦截所有触摸事件，子视图不会收到事件
    public boolean onInterceptTouchEvent(MotionEvent _ev) {
        return true;
    }
}
