/*
 * Holds the four settings of one image request, fixed once built. Builder collects them in any
 * order, and build() copies the current values into a new TRSImage.
 */
package com.calbedor.xizang.voice.utils.imageloader.type;

import android.widget.ImageView;

/**
 * One image to load: where from, into which view, what to show meanwhile.
 */
public class TRSImage {

    private final String url;
    private final int placeHolder;
    private final ImageView imgView;
    private final int strategy;

    /**
     * Fields left unset on the Builder arrive as null for url and imgView and as 0 for placeHolder
     * and strategy.
     */
    private TRSImage(Builder builder) {
        url = builder.url;
        placeHolder = builder.placeHolder;
        imgView = builder.imgView;
        strategy = builder.strategy;
    }

    public String getUrl() {
        return url;
    }

    public int getPlaceHolder() {
        return placeHolder;
    }

    public ImageView getImgView() {
        return imgView;
    }

    public int getStrategy() {
        return strategy;
    }

    public static class Builder {
        private String url;
        private int placeHolder;
        private ImageView imgView;
        private int strategy;

        public Builder placeHolder(int placeHolder) {
            this.placeHolder = placeHolder;
            return this;
        }

        public Builder imgView(ImageView imgView) {
            this.imgView = imgView;
            return this;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder strategy(int strategy) {
            this.strategy = strategy;
            return this;
        }

        /**
         * The Builder can be reused: later setter calls change only the images built afterwards.
         */
        public TRSImage build() {
            return new TRSImage(this);
        }
    }
}
