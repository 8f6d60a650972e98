package com.calbedor.xizang.voice.utils.imageloader.provider;

import android.content.Context;

import com.calbedor.xizang.voice.utils.imageloader.type.TRSImage;

/**
 * 图片加载的Provider
 */
public abstract class TRSBaseImageLoaderProvider {

    /**
     * 加载图片
     *
     * @param trsImage 自定义{@link TRSImage TRSImage}类实例对象
     */
    public abstract void loadImage(Context context, TRSImage trsImage);

}
