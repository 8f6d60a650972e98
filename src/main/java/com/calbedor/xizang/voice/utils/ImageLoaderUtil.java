/*
 * Each of the three methods builds a TRSImage with the target view, the URL, strategy 0 and a
 * placeholder drawable, then hands it to the TRSImageLoaderUtil singleton, which does the actual
 * loading. The methods differ only in which placeholder drawable they set, so supporting another
 * content type means adding another copy with its own drawable.
 */
package com.calbedor.xizang.voice.utils;

import android.content.Context;
import android.widget.ImageView;

import com.calbedor.xizang.voice.R;
import com.calbedor.xizang.voice.utils.imageloader.TRSImageLoaderUtil;
import com.calbedor.xizang.voice.utils.imageloader.type.TRSImage;

public class ImageLoaderUtil {
    /**
     * 加载默认图片
     * @param context
     * @param url
     * @param imageView
     */
    public static void loadImage(Context context, String url, ImageView imageView){
        TRSImage.Builder builder = new TRSImage.Builder();
        builder.placeHolder(R.drawable.ic_default);
        TRSImage img = builder.imgView(imageView)
                .url(url)
                .strategy(0)
                .build();
        TRSImageLoaderUtil.getInstance().loadImage(context, img);
    }

    /**
     * Same request as loadImage except for the voice placeholder.
     */
    public static void loadVoiceImage(Context context, String url, ImageView imageView){
        TRSImage.Builder builder = new TRSImage.Builder();
        builder.placeHolder(R.drawable.ic_voice_default);
        TRSImage img = builder.imgView(imageView)
                .url(url)
                .strategy(0)
                .build();
        TRSImageLoaderUtil.getInstance().loadImage(context, img);
    }

    /**
     * Video variant; keep its strategy and builder steps in step with the other two methods.
     */
    public static void loadVideoImage(Context context, String url, ImageView imageView){
        TRSImage.Builder builder = new TRSImage.Builder();
        builder.placeHolder(R.drawable.ic_video_default);
        TRSImage img = builder.imgView(imageView)
                .url(url)
                .strategy(0)
                .build();
        TRSImageLoaderUtil.getInstance().loadImage(context, img);
    }
}
