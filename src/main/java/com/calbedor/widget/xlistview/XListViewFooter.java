/*
 * Inflates a footer layout, keeps its first child as the part to show or hide, and swaps the hint
 * text and spinner by state. PullHelper calls setState as the user pulls or a load starts. Text
 * set through setText replaces the idle hint for later NORMAL states.
 */
package com.calbedor.widget.xlistview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbedor.xizang.voice.R;

/**
 * The load-more footer of XListView and XExpandableListView.
 */
public class XListViewFooter extends LinearLayout {

	/**
	 * These are the values PullHelper passes to setState. Any other value falls through to the
	 * idle-text branch, as NORMAL does.
	 */
	public static final int STATE_NORMAL = 0;
	public static final int STATE_READY = 1;
	public static final int STATE_LOADING = 2;

	private final View mContent;
	private final View mProgressBar;
	private final TextView mHintView;
	private String mText;

	public XListViewFooter(Context context) {
		super(context);
		LinearLayout root = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xlistview_footer, null);
		addView(root, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// Hiding this inner child rather than the footer itself leaves the footer row in the list
		// while its content is gone.
		mContent = root.getChildAt(0);
		mProgressBar = findViewById(R.id.xlistview_footer_progressbar);
		mHintView = (TextView) findViewById(R.id.xlistview_footer_hint_textview);
	}

	public void setState(int state) {
		// The spinner shows only while loading; READY and idle show text alone.
		mProgressBar.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
		if (state == STATE_LOADING) {
			mHintView.setText(R.string.xlistview_footer_hint_loading);
		} else if (state == STATE_READY) {
			mHintView.setText(R.string.xlistview_footer_hint_ready);
		} else if (mText != null) {
			mHintView.setText(mText);
		} else {
			mHintView.setText(R.string.xlistview_footer_hint_normal);
		}
	}

	/**
	 * Replaces the idle hint, e.g. with "no more data".
	 */
	public void setText(String text) {
		mText = text;
		// Shown at once whatever the current state. Passing null makes later NORMAL states fall
		// back to the default hint.
		mHintView.setText(text);
	}

	public CharSequence getText() {
		return mHintView.getText();
	}

	public void hide() {
		mContent.setVisibility(View.GONE);
	}

	public void show() {
		mContent.setVisibility(View.VISIBLE);
	}
}
