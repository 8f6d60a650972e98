/*
 * Lays out the selector area: initView scales the original X, Y and width by the given factors and
 * applies them with h as layout params. h is not scaled here; it keeps whatever setH or the base
 * gave it, so setH must run before initView to take effect. For example, width 640 at scaleX 1.5
 * becomes 960.
 */
package com.calbedor.media.app.radio.db.viewcontroller;

import android.util.Log;
import android.view.View;

public class SelectorController extends AbsViewController {
    public SelectorController(View view) {
        super(view);
    }

    @Override
    public void initView(float scaleX, float scaleY) {
        this.mScaleX = scaleX;
        this.mScaleY = scaleY;
        this.x = Math.round(this.getOriginalX() * mScaleX);
        this.y = Math.round(this.getOriginalY() * mScaleY);
        this.w = Math.round(this.getOriginalW() * mScaleX);

        Log.i("AbsViewController", String.format("Init value x - %s y - %s w - %s h - %s", x, y, w, h));

        getContentView().setLayoutParams(this.createLayoutParams(x, y, w, h));
    }

    @Override
    protected float getOriginalX() {
        return 0;
    }

    @Override
    protected float getOriginalY() {
        return 0;
    }

    @Override
    protected float getOriginalW() {
        return 640;
    }

    @Override
    protected float getOriginalH() {
        return 779;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getW() {
        return w;
    }

    public int getH() {
        return h;
    }

    /**
     * Changing h after initView does not move the view until initView or new layout params are
     * applied.
     */
    public void setH(int h) {
        this.h = h;
    }
}
