/*
 * Supplies fixed original geometry for the top-left button to the controller it extends, and adds
 * no behaviour of its own.
 */
package com.calbedor.media.app.radio.db.viewcontroller;

import android.view.View;

public class TopLeftButtonController extends AbsViewController {
    public TopLeftButtonController(View view) {
        super(view);

    }

    @Override
    protected float getOriginalX() {
        return 0;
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
