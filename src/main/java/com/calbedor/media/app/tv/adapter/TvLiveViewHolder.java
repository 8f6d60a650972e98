/*
 * Caches a live row's two text views, so getView can skip findViewById.
 */
package com.calbedor.media.app.tv.adapter;

import android.widget.TextView;

final class TvLiveViewHolder {
	public TextView title;
	public TextView time;
}
