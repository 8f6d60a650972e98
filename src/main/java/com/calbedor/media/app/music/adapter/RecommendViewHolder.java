/*
 * Caches one recommend-grid row's views: three poster/title columns, a count label, and the
 * containers for columns two and three.
 */
package com.calbedor.media.app.music.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

final class RecommendViewHolder{
    public ImageView poster1;
    public TextView title1;
    public TextView number1;
    public ImageView poster2;
    public TextView title2;
    public ImageView poster3;
    public TextView title3;
    public LinearLayout layout2;
    public LinearLayout layout3;
}
