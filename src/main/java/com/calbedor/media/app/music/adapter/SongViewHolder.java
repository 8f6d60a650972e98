/*
 * Holds a song row's name and singer text views as plain fields.
 */
package com.calbedor.media.app.music.adapter;

import android.widget.TextView;

final class SongViewHolder{
    public TextView songName;
    public TextView singerName;
}
