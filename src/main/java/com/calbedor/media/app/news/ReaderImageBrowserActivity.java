/*
 * Shows an article's pictures full screen in a swipeable pager, opened at a given page. It takes
 * the page index from the "position" extra and the article from the serialized "document" extra,
 * and makes one centered image per picture, each downloaded into its view.
 */
package com.calbedor.media.app.news;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.calbedor.media.app.news.adapter.DetailPagerAdapter;
import com.calbedor.media.app.news.entity.DocumentDetail;
import com.calbedor.media.app.news.entity.TopPic;
import com.calbedor.xizang.voice.R;
import com.calbedor.xizang.voice.http.ImageDownloader;
import com.calbedor.xizang.voice.http.ImageDownloader.OptionsType;

public class ReaderImageBrowserActivity extends Activity {

	/**
	 * Defaults to the first page when the intent has no "position" extra.
	 */
	private int mPosition = 0;
	private ViewPager mImageViewPager;
	private ImageView[] mImageViews;
	private DocumentDetail mDocumentDetail;
	private View mHeaderLayout;
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.reader_image_browser_activity);
		
		// initData must run first, because initView reads the pictures from mDocumentDetail.
		initData();
		initView();
	}
	
	private void initData() {
		Intent intent = getIntent();
		mPosition = intent.getIntExtra("position", 0);
		mDocumentDetail = (DocumentDetail) intent.getSerializableExtra("document");
	}
	
	private void initView() {
		mImageViewPager = (ViewPager) findViewById(R.id.image_viewpager);
		mHeaderLayout = findViewById(R.id.reader_main_header_layout);
		ImageView backView = (ImageView) mHeaderLayout.findViewById(R.id.reader_detail_back_iv);
		backView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View _v) {
				finish();
			}
		});
		
		TopPic[] images = mDocumentDetail.getPics();
		mImageViews = new ImageView[images.length];
		ImageLoader imageLoader = ImageLoader.getInstance();
		for (int i=0; i<images.length; i++) {
			ImageView imageView = new ImageView(this);
			// CENTER_INSIDE scales each picture to fit whole within the screen without cropping,
			// unlike the cropped strip in the detail view.
			imageView.setScaleType(ScaleType.CENTER_INSIDE);
			imageView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			imageView.setBackgroundResource(R.drawable.img_default_1_1);
			ImageDownloader imgDownloader = new ImageDownloader.Builder().setOptionsType(OptionsType.DEFAULT_PIC).build(
					images[i].getUrl(), imageView);
			imgDownloader.start();
			mImageViews[i] = imageView;
		}
		
		mImageViewPager.setAdapter(new DetailPagerAdapter(mImageViews));
		// Called after the adapter is set so the pager opens on the requested page instead of the
		// first.
		mImageViewPager.setCurrentItem(mPosition);
	}

}
