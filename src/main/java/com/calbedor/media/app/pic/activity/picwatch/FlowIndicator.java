/*
 * Indicator for a ViewFlow that receives the flow and its scroll offsets.
 */
package com.calbedor.media.app.pic.activity.picwatch;

public interface FlowIndicator extends ViewFlow.ViewSwitchListener {
	public void setViewFlow(ViewFlow view);

	public void onScrolled(int h, int v, int oldh, int oldv);

}
