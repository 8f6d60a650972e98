/*
 * Holds a song row's name, singer and add-button views as plain fields.
 */
package com.calbedor.media.app.music.adapter;

import android.widget.ImageView;
import android.widget.TextView;

final class MySongViewHolder{
	public TextView songName;
    public TextView singerName;
    public ImageView addSong;
}
