/*
 * Caches one album row's views (three poster, title and name cells, a count label, and the second
 * and third cell containers) so they are looked up only once.
 */
package com.calbedor.media.app.music.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 专辑<br/>
 */
final class AlbumViewHolder {

	public ImageView poster1;
	public TextView title1;
	public TextView name1;
	public ImageView poster2;
	public TextView title2;
	public TextView name2;
	public ImageView poster3;
	public TextView title3;
	public TextView name3;
	public TextView number1;
	public LinearLayout layout2, layout3;
}
