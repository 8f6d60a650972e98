/*
 * Shows one cover view in one of three states: a progress indicator, a text message, or the logo
 * alone. Each method sets the visibility of the child views before calling show().
 */
package com.calbedor.media.app.video.player;

import android.view.View;
import android.widget.TextView;

import com.calbedor.xizang.voice.R;

public class CoverPopupController extends PopupMenuController {

	private View mIcon;
	private TextView mText;
	private View mProgress;

	public CoverPopupController(View view) {
		super(view);
		mIcon = getView().findViewById(R.id.cover_logo);
		mProgress = getView().findViewById(R.id.cover_progress);
		mText = ((TextView) getView().findViewById(R.id.cover_text));
	}

	public void showProgress() {
		mProgress.setVisibility(View.VISIBLE);
		mText.setVisibility(View.GONE);
		show();
	}

	public void showNotify(String text) {
		mProgress.setVisibility(View.GONE);
		mText.setVisibility(View.VISIBLE);
		mText.setText(text);
		show();
	}

	/**
	 * Only progress and text are hidden; the logo's visibility is never changed here.
	 */
	public void showLogo() {
		mProgress.setVisibility(View.GONE);
		mText.setVisibility(View.GONE);
		show();
	}

}
