package com.calbedor.media.app.pic.activity.picwatch;

import android.view.View;

/**
 * A flow of pages; FlowIndicator follows it through ViewSwitchListener.
 */
public class ViewFlow {

	/** Told when the flow has switched to another page. */
	public interface ViewSwitchListener {
		void onSwitched(View view, int position);
	}
}
