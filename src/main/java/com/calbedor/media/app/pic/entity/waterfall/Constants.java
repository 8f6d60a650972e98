/*
 * Holds shared constants; the picture fragment uses DEFAULT_PIC_HEIGHT as the item height whenever
 * an entry's JSON has no "height" value.
 */
package com.calbedor.media.app.pic.entity.waterfall;

/**
 * 首页使用的数据常量 整个程序常量
 * 
 */
public class Constants {
	
	/**
	 * handler 缓冲时间
	 */
	public static final int MESSAGE_DELAY = 200;
	
	/**
	 * handler 的CODE
	 */
	public static final int HANDLER_WHAT = 1;

	/**
	 * 默认后备的图片高度
	 */
	public static final int DEFAULT_PIC_HEIGHT = 200;
	
	public static final int COLUMN_COUNT = 3;
	/**
	 * 图片文件名
	 */
	public static final String PIC_MAIN_PATH = "tk/channels.json";

	/**
	 * 加载图集详细图片的页码
	 */
	public static final int PICTURE_COUNT_PER_LOAD = 1;
	
	/**
	 * 图集图片的总数
	 */
	public static final int PICTURE_TOTAL_COUNT = 10000;
}
