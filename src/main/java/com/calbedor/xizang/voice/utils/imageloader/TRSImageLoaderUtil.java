/*
 * Builds Universal-Image-Loader display options from a TRSImage and starts the load into its view,
 * through a single lazily created instance.
 */
package com.calbedor.xizang.voice.utils.imageloader;

import android.content.Context;

import com.calbedor.xizang.voice.utils.imageloader.provider.TRSBaseImageLoaderProvider;
import com.calbedor.xizang.voice.utils.imageloader.type.TRSImage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Loads images through a provider; the provider is the app's Universal-Image-Loader.
 */
public class TRSImageLoaderUtil {

    private static TRSImageLoaderUtil instance;

    private final TRSBaseImageLoaderProvider provider = new TRSBaseImageLoaderProvider() {
        @Override
        public void loadImage(Context context, TRSImage img) {
            // The one placeholder shows while loading, for an empty URL and on failure, and
            // results are cached in memory and on disk.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showStubImage(img.getPlaceHolder())
                    .showImageForEmptyUri(img.getPlaceHolder())
                    .showImageOnFail(img.getPlaceHolder())
                    .cacheInMemory(true)
                    .cacheOnDisc(true)
                    .build();
            // Universal-Image-Loader throws IllegalStateException here unless ImageLoader.init has
            // been called with a configuration first.
            ImageLoader.getInstance().displayImage(img.getUrl(), img.getImgView(), options);
        }
    };

    public static synchronized TRSImageLoaderUtil getInstance() {
        if (instance == null) {
            instance = new TRSImageLoaderUtil();
        }
        return instance;
    }

    public void loadImage(Context context, TRSImage img) {
        provider.loadImage(context, img);
    }
}
