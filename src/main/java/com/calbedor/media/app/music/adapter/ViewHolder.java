/*
 * Groups references for a three-column row: poster, title, name and author views per column, plus
 * each column's layout, as plain public fields.
 */
package com.calbedor.media.app.music.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

final class ViewHolder{
    public ImageView poster1;
    public ImageView poster2;
    public ImageView poster3;
    public TextView title1;
    public TextView title2;
    public TextView title3;
    public TextView name1;
    public TextView name2;
    public TextView name3;
    public TextView author1;
    public TextView author2;
    public TextView author3;
    public LinearLayout layout1;
    public LinearLayout layout2;
    public LinearLayout layout3;
}
