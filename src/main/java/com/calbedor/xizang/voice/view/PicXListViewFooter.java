/*
 * Swaps between a text hint and a progress bar inside an inner padded row. That row's layout
 * params carry both the pull distance, as its bottom margin, and the hidden state, as zero height.
 */
package com.calbedor.xizang.voice.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calbedor.xizang.voice.R;

/**
 * The footer of the picture lists: a hint ("load more", "release to load more") or, while
 * loading, a spinner. Pulling past the end grows its bottom margin.
 */
public class PicXListViewFooter extends LinearLayout {

	public static final int STATE_NORMAL = 0;

	public static final int STATE_READY = 1;

	public static final int STATE_LOADING = 2;

	public TextView mHintView;

	private LinearLayout mContentView;

	private ProgressBar mProgressBar;

	public PicXListViewFooter(Context context) {
		super(context);
		// Applies 10 dp of padding on each side, e.g. 30 px at density 3.
		int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
		mContentView = new LinearLayout(context);
		mContentView.setGravity(Gravity.CENTER);
		mContentView.setPadding(padding, padding, padding, padding);
		mProgressBar = new ProgressBar(context);
		mProgressBar.setVisibility(View.GONE);
		mContentView.addView(mProgressBar, new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		mHintView = new TextView(context);
		mHintView.setText(R.string.pic_xlistview_footer_hint_normal);
		mContentView.addView(mHintView);
		addView(mContentView, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
	}

	public void setState(int state) {
		// Any value other than STATE_LOADING shows the hint. Only STATE_READY gets the release
		// text, and every other value gets the normal text.
		if (state == STATE_LOADING) {
			mHintView.setVisibility(View.GONE);
			mProgressBar.setVisibility(View.VISIBLE);
		} else {
			mProgressBar.setVisibility(View.GONE);
			mHintView.setVisibility(View.VISIBLE);
			mHintView.setText(state == STATE_READY ? R.string.pic_xlistview_footer_hint_ready
					: R.string.pic_xlistview_footer_hint_normal);
		}
	}

	public void setBottomMargin(int height) {
		// Negative heights are ignored and the old margin is kept: with margin 10, an upward pull
		// of -30 asks for -20, which is dropped, so the margin stays at 10.
		if (height < 0) return;
		// The cast holds because the row was added with this class's LinearLayout.LayoutParams.
		LayoutParams lp = (LayoutParams) mContentView.getLayoutParams();
		lp.bottomMargin = height;
		mContentView.setLayoutParams(lp);
	}

	public int getBottomMargin() {
		return ((LayoutParams) mContentView.getLayoutParams()).bottomMargin;
	}

	/** Takes no room while pulling up to load is off. */
	public void hide() {
		LayoutParams lp = (LayoutParams) mContentView.getLayoutParams();
		// Only the inner row collapses; the footer itself stays in the list, wrapping zero height.
		lp.height = 0;
		mContentView.setLayoutParams(lp);
	}

	public void show() {
		LayoutParams lp = (LayoutParams) mContentView.getLayoutParams();
		lp.height = LayoutParams.WRAP_CONTENT;
		mContentView.setLayoutParams(lp);
	}
}
