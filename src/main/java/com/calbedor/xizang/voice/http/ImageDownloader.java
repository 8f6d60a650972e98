package com.calbedor.xizang.voice.http;

import android.widget.ImageView;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.calbedor.xizang.voice.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

/**
 * Loads one url into one ImageView through Universal Image Loader, with the app's display options.
 * The last start() on a view wins, as with ImageLoader.displayImage.
 */
public class ImageDownloader {

	public enum OptionsType {
		/** the small-picture options with the default placeholder */
		DEFAULT_PIC
	}

	private final String mUrl;
	private final ImageView mImageView;
	private final DisplayImageOptions mOptions;

	private ImageDownloader(String url, ImageView imageView, DisplayImageOptions options) {
		mUrl = url;
		mImageView = imageView;
		mOptions = options;
	}

	public void start() {
		ImageLoader.getInstance().displayImage(mUrl, mImageView, mOptions);
	}

	public static class Builder {
		private DisplayImageOptions mOptions;

		public Builder setOptionsType(OptionsType type) {
			mOptions = defaultOptions(0);
			return this;
		}

		/**
		 * @param width
		 *            the width in px the picture is shown at
		 */
		public Builder setOptionsType(OptionsType type, int width) {
			mOptions = defaultOptions(width);
			return this;
		}

		public Builder setOptions(DisplayImageOptions options) {
			mOptions = options;
			return this;
		}

		public ImageDownloader build(String url, ImageView imageView) {
			if (mOptions == null) {
				mOptions = defaultOptions(0);
			}
			return new ImageDownloader(url, imageView, mOptions);
		}
	}

	/**
	 * Memory and disc cache, RGB_565, the small default picture while loading and on failure;
	 * with a width the bitmap is scaled to that width.
	 */
	private static DisplayImageOptions defaultOptions(final int width) {
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.displayer(new SimpleBitmapDisplayer())
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.resetViewBeforeLoading(true)
				.showStubImage(R.drawable.img_default_4_3_small)
				.showImageForEmptyUri(R.drawable.img_default_4_3_small)
				.showImageOnFail(R.drawable.img_default_4_3_small);
		if (width > 0) {
			builder.preProcessor(new BitmapProcessor() {
				@Override
				public Bitmap process(Bitmap bitmap) {
					if (bitmap.getWidth() <= 0 || bitmap.getWidth() == width) {
						return bitmap;
					}
					float scale = (float) width / bitmap.getWidth();
					Matrix m = new Matrix();
					m.setScale(scale, scale);
					Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
							bitmap.getHeight(), m, true);
					if (result != bitmap) {
						bitmap.recycle();
					}
					return result;
				}
			});
		}
		return builder.build();
	}
}
