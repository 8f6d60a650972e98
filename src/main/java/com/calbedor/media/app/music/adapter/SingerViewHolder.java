/*
 * Holds a singer row's image and name views, stored as a view tag.
 */
package com.calbedor.media.app.music.adapter;

import android.widget.ImageView;
import android.widget.TextView;

final class SingerViewHolder{
    public ImageView head;
    public TextView name;
}
