package com.calbedor.xizang.voice.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The audio page's progress bar. Progress and max are in milliseconds of the track; the secondary
 * (buffered) progress is given as a percentage of the track, as the player reports it.
 */
public class SeekBar extends android.widget.SeekBar {

    public interface OnSeekBarChangeListener {
        void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(SeekBar seekBar);

        void onStopTrackingTouch(SeekBar seekBar);
    }

    public SeekBar(Context context) {
        super(context);
    }

    public SeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSeekBarChangeListener(final OnSeekBarChangeListener listener) {
        super.setOnSeekBarChangeListener(new android.widget.SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(android.widget.SeekBar bar, int progress, boolean fromUser) {
                listener.onProgressChanged(SeekBar.this, progress, fromUser);
            }

            @Override
            public void onStartTrackingTouch(android.widget.SeekBar bar) {
                listener.onStartTrackingTouch(SeekBar.this);
            }

            @Override
            public void onStopTrackingTouch(android.widget.SeekBar bar) {
                listener.onStopTrackingTouch(SeekBar.this);
            }
        });
    }

    /** percent: 0-100 of the track. */
    @Override
    public synchronized void setSecondaryProgress(int percent) {
        super.setSecondaryProgress((int) ((long) getMax() * percent / 100));
    }
}
