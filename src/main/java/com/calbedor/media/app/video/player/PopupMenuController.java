package com.calbedor.media.app.video.player;

import android.os.Handler;
import android.view.View;

/**
 * Shows, hides and toggles a group of views together. Only the first view decides whether the
 * group counts as shown.
 */
public class PopupMenuController {

	private View[] views;
	private Handler handler = new Handler();

	public PopupMenuController(View view) {
		this(new View[] { view });
	}

	public PopupMenuController(View... views) {
		this.views = views;
	}

	public void showHide() {
		if (isShown()) {
			hide();
		} else {
			show();
		}
	}

	public void show() {
		for (View v : getViews()) {
			if (v != null) {
				v.setVisibility(View.VISIBLE);
			}
		}
	}

	public void hide() {
		for (View v : getViews()) {
			if (v != null) {
				// INVISIBLE keeps the space the views take in the layout, unlike GONE.
				v.setVisibility(View.INVISIBLE);
			}
		}
	}

	public boolean isShown() {
		// Reads only views[0]. show and hide skip null entries, but this method does not.
		return getView().getVisibility() == View.VISIBLE;
	}

	public View getView() {
		return views[0];
	}

	public View[] getViews() {
		return views;
	}
}
