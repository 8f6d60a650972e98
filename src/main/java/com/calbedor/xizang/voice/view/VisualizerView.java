/*
 * An ImageView that draws either a centered play triangle or five white bars whose heights are
 * re-randomized every 300 ms on a single background thread. showVisualizer clears the volatile
 * isTriangle flag and submits the loop. showTriangle sets the flag and cancels the future, so the
 * loop exits on its next check. Detaching shuts the executor down, which interrupts the loop, and
 * replaces the executor. Reattaching restarts the loop while bar mode is still on. All sizes start
 * in dp and are converted to pixels in init.
 */
package com.calbedor.xizang.voice.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.ImageView;

import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class VisualizerView extends ImageView {

	private ExecutorService singleTaskExecutor;
	private Future<?> mScheduleFuture;
	private Paint mPaint = new Paint();
	private Rect mRect = new Rect();
	private int mRows = 5;
	private float[] heights;
	private int rowSpacing = 2;
	private int rowSize = 3;
	private int rawHeight = 16;
	private int totalSize;
	private volatile boolean isTriangle = true;
	private Path path;

	public VisualizerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public VisualizerView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		singleTaskExecutor = Executors.newSingleThreadExecutor();
		heights = new float[mRows];
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Style.FILL);
		mPaint.setColor(Color.WHITE);
		// 5 bars of 3 dp plus 6 gaps of 2 dp gives 27 dp. The total is converted to pixels as a
		// whole rather than summed from the converted parts.
		totalSize = mRows * rowSize + (mRows + 1) * rowSpacing;
		DisplayMetrics dm = getResources().getDisplayMetrics();
        totalSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, totalSize, dm);
        rawHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rawHeight, dm);
        rowSpacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rowSpacing, dm);
        rowSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rowSize, dm);
        path = new Path();
	}
	

	private void randomHeight() {
		Random random = new Random();
		for (int i = 0; i < mRows; i++) {
			// Each value falls in [0, 1) and sets the fraction of rawHeight that a bar fills.
			heights[i] = random.nextFloat();
		}
		// postInvalidate is used because this runs on the executor thread, not the UI thread.
		postInvalidate();
	}

	/**
	 * 播放是显示声波动画
	 */
	public void showVisualizer(boolean show) {
		setTriangle(!show);
		// mScheduleFuture keeps only the latest submission. On the single thread, a new loop waits
		// behind any loop that is still running.
		mScheduleFuture = singleTaskExecutor.submit(visualizer);
	}
	
	public void showTriangle(boolean show) {
		setTriangle(show);
		try {
			if (mScheduleFuture != null) {
				// cancel(false) does not interrupt a running loop. The loop ends instead because
				// it re-reads the volatile flag set just above.
				mScheduleFuture.cancel(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		postInvalidate();
	}

	
	private Runnable visualizer = new Runnable() {
		@Override
		public void run() {
			// Redraws random bar heights every 300 ms until showTriangle sets the flag or the view
			// is detached.
			while (!isTriangle) {
				randomHeight();
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					// The interrupt comes from shutdownNow in onDetachedFromWindow.
					return;
				}
			}
		}
	};
	
	
	private void setTriangle(boolean isTriangle){
		this.isTriangle = isTriangle;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (!isTriangle) {
			mScheduleFuture = singleTaskExecutor.submit(visualizer);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		singleTaskExecutor.shutdownNow();
		// A shut-down executor rejects new tasks, so a fresh one is needed for a later reattach.
		singleTaskExecutor = Executors.newSingleThreadExecutor();
	}
	

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int width;
		int height;
		if (widthMode == MeasureSpec.EXACTLY) {
			// Must be this size
			width = widthSize;
		} else {
			// Unless the size is exact, both dimensions use totalSize plus padding, which gives a
			// square view.
			width = totalSize + getPaddingLeft() + getPaddingRight();
		}
		if (heightMode == MeasureSpec.EXACTLY) {
			// Must be this size
			height = heightSize;
		} else {
			height = totalSize + getPaddingTop() + getPaddingBottom();
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mRect.set(0, 0,
				getWidth() - getPaddingLeft() - getPaddingRight(),
				getHeight() - getPaddingBottom() - getPaddingTop());
		int height = mRect.height();
		int width = mRect.width();
		if (isTriangle) {
			path.reset();
			// The triangle has a vertical left edge rawHeight tall at center − rawHeight/3 and its
			// tip at center + rawHeight/2. At density 1 with width 27, the edge is at x = 8 and
			// the tip at x = 21.
			path.moveTo(width / 2 - rawHeight / 3, height / 2 - rawHeight / 2);
			path.lineTo(width / 2 - rawHeight / 3, height / 2 + rawHeight / 2);
			path.lineTo(width / 2 + rawHeight / 2, height / 2);
			path.close();
			canvas.drawPath(path, mPaint);
		} else if(heights!=null && getWidth() >= totalSize){
			int count = mRows;
			for (int i = 0; i < count; i++) {
				// center draw
				float left = i * rowSize + rowSpacing * (i + 1) + (getWidth() - totalSize) / 2;
				// All bars share the bottom edge at center + rawHeight/2. With height 27,
				// rawHeight 16 and a height value of 0.25, top = 13 − 8 + 12 = 17 and bottom = 21.
				float top = mRect.height() / 2 - rawHeight / 2 + (1 - heights[i]) * rawHeight;
				float right = left + rowSize;
				float bottom = mRect.height() / 2 + rawHeight / 2;
				canvas.drawRect(left, top, right, bottom, mPaint);
			}
		}
	}
}
