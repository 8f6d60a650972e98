/*
 * Supplies fixed original geometry for the top-right button; it matches the top-left one except
 * that X is 580.
 */
package com.calbedor.media.app.radio.db.viewcontroller;

import android.view.View;

public class TopRightButtonController extends AbsViewController {
    public TopRightButtonController(View view) {
        super(view);
    }

    @Override
    protected float getOriginalX() {
        return 580;
    }

    @Override
    protected float getOriginalY() {
        return 30;
    }

    @Override
    protected float getOriginalW() {
        return 60;
    }

    @Override
    protected float getOriginalH() {
        return 100;
    }
}
