/*
 * Runs the stock SeekBar on swapped axes: measuring and sizing are passed to the base class with
 * width and height exchanged, drawing is turned a quarter turn, and touches are turned into
 * progress by this class itself. The base class's listener is installed once in the constructor
 * and forwards only progress changes, with fromUser taken from mTracking, because drag changes
 * also reach the base class through setProgress. Start and stop callbacks come straight from
 * onTouchEvent.
 */
package com.calbedor.xizang.voice.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar drawn and dragged bottom (0) to top (max). Every progress change, also one set in
 * code, reaches the listener.
 */
public class VerticalSeekBar extends SeekBar {

	public interface OnSeekBarChangeListener {
		void onStopTrackingTouch(VerticalSeekBar seekBar);

		void onStartTrackingTouch(VerticalSeekBar seekBar);

		void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser);
	}

	private OnSeekBarChangeListener mListener;
	/**
	 * True from ACTION_DOWN until the gesture ends; it is what marks a progress change as coming
	 * from the user.
	 */
	private boolean mTracking;

	public VerticalSeekBar(Context context) {
		this(context, null);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.seekBarStyle);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Calls super because this class's own setOnSeekBarChangeListener only stores mListener
		// and must not replace this bridge.
		super.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (mListener != null) {
					mListener.onProgressChanged(VerticalSeekBar.this, progress, mTracking);
				}
			}
		});
	}

	public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
		mListener = listener;
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Measures as a horizontal bar with the specs exchanged, then swaps the resulting width
		// and height so that the view comes out tall.
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Hands the base class the horizontal bar's dimensions so its track is laid out along the
		// view's length.
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		// Rotating by -90 degrees and then shifting by the height maps the horizontal drawing onto
		// the tall view, with its start at the bottom.
		canvas.rotate(-90);
		canvas.translate(-getHeight(), 0);
		super.onDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mTracking = true;
			if (mListener != null) {
				mListener.onStartTrackingTouch(this);
			}
			// The down event itself moves the thumb, so a tap jumps to the touched point.
			trackTouch(event);
			break;
		case MotionEvent.ACTION_MOVE:
			trackTouch(event);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The final position is applied before mTracking is cleared, so it is still reported
			// as fromUser.
			trackTouch(event);
			mTracking = false;
			if (mListener != null) {
				mListener.onStopTrackingTouch(this);
			}
			break;
		default:
			break;
		}
		return true;
	}

	private void trackTouch(MotionEvent event) {
		// Usable track length; a zero or negative value would divide by zero below.
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		if (height <= 0) {
			return;
		}
		// y is clamped to the track and then inverted: with max 100, height 200 and y 50 the
		// progress is round(100 * 150 / 200) = 75.
		float y = Math.max(0, Math.min(height, event.getY() - getPaddingTop()));
		setProgress(Math.round(getMax() * (height - y) / height));
		// Runs onSizeChanged again with the current size, which passes the swapped dimensions to
		// the base class once more after the progress change.
		onSizeChanged(getWidth(), getHeight(), 0, 0);
	}
}
