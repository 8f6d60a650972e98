package com.calbedor.media.app.radio.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * 适配器的优化
 */
final class RadioViewHolder {
	/** 主播头像 */
	public ImageView head;
	/** 主播名称 */
	public TextView name;
	/** 所属节目 */
	public TextView program;
	/** 最新资讯 */
	public TextView news;
}
