/*
 * Groups the views of one row that has three poster-and-title cells, plus the containers of its
 * second and third cells.
 */
package com.calbedor.media.app.music.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

final class LibraryViewHolder {

	public ImageView poster1;
	public TextView title1;
	public ImageView poster2;
	public TextView title2;
	public ImageView poster3;
	public TextView title3;
	public LinearLayout layout2, layout3;
}
