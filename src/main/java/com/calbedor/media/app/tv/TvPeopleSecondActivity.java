/*
 * Shows one host's detail page. onCreate sets the fixed section labels and sizes the background
 * banner to the screen width. It then requests JSON from the "link" intent extra and, once a
 * non-empty result parses, fills the name, sex and introduction texts, downloads the head picture
 * and hides the loading layout. On a load error, the loading layout becomes a one-shot retry
 * button that sends the same request again through the same callback.
 */
package com.calbedor.media.app.tv;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calbedor.app.TRSBaseActivity;
import com.calbedor.media.app.tv.entity.TvPeopleInfo;
import com.calbedor.wcm.RemoteDataService;
import com.calbedor.wcm.callback.BaseDataAsynCallback;
import com.calbedor.xizang.voice.R;
import com.calbedor.xizang.voice.http.ImageDownloader;
import com.calbedor.xizang.voice.view.BoToast;

/**
 * @Description ：主持人详情页面
 */
public class TvPeopleSecondActivity extends TRSBaseActivity {

	/**
	 * 相关控件
	 */
	private TextView topTitle, infoTitle, nameTitle, sexTitle, introductionTitle;
	/**
	 * These three are filled only from the parsed TvPeopleInfo in onDataLoad; until then they keep
	 * the layout's own content.
	 */
	private TextView name, sex, introduction;
	/**
	 * head receives the downloaded portrait; bg is only resized in onCreate and never given an
	 * image here.
	 */
	private ImageView head, bg;
	/**
	 * loading布局
	 */
	private View loadLayout;
	/**
	 * RemoteDataService成员变量
	 */
	private RemoteDataService remoteDataService = new RemoteDataService();
	/**
	 * 图片加载类
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * 数据JavaBean
	 */
	private TvPeopleInfo info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or Android throws an
		// AndroidRuntimeException.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tv_people_secondview);

		// 初始化控件
		topTitle = (TextView) findViewById(R.id.top_title);
		infoTitle = (TextView) findViewById(R.id.tv_people_info_title);
		nameTitle = (TextView) findViewById(R.id.name_title);
		sexTitle = (TextView) findViewById(R.id.sex_title);
		introductionTitle = (TextView) findViewById(R.id.tv_people_intro_title);
		topTitle.setText(R.string.tv_people);
		infoTitle.setText(R.string.tv_people_info);
		nameTitle.setText(R.string.tv_people_name);
		sexTitle.setText(R.string.tv_people_sex);
		introductionTitle.setText(R.string.tv_people_jj);

		loadLayout = findViewById(R.id.tv_people_second_loading_layout);
		bg = (ImageView) findViewById(R.id.tv_people_content_bg);
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels;
		int topPicWidth = width;
		// Keeps the banner at a 236:100 width-to-height ratio with integer division, e.g. a
		// 1080-pixel-wide screen gives 108000 / 236 = 457 pixels tall.
		int topPicHeight = (topPicWidth * 100) / 236;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(topPicWidth, topPicHeight);
		bg.setLayoutParams(params);
		head = (ImageView) findViewById(R.id.tv_people_second_head);
		name = (TextView) findViewById(R.id.tv_people_second_name);
		sex = (TextView) findViewById(R.id.tv_people_second_sex);
		introduction = (TextView) findViewById(R.id.tv_people_second_introduction);

		Intent intent = getIntent();
		String linkUrl = intent.getStringExtra("link");

		remoteDataService.loadJSON(linkUrl, new BaseDataAsynCallback() {

			@Override
			public void onDataLoad(String _result) {
				// A null or empty result does nothing, so the loading layout stays visible and,
				// since only onError installs the retry tap, no retry is offered.
				if (this != null && !TextUtils.isEmpty(_result)) {
					Gson gson = new Gson();
					// Gson throws on malformed JSON; such a result is ignored like an empty one.
					try {
						info = gson.fromJson(_result, TvPeopleInfo.class);
					} catch (JsonParseException e) {
						return;
					}
					name.setText(info.getName());
					sex.setText(info.getSex());
					introduction.setText(info.getIndroduction());
					// The picture URL comes from the parsed info, so this must run after fromJson;
					// start() begins the download into head.
					ImageDownloader downloader = new ImageDownloader.Builder()
							.setOptionsType(ImageDownloader.OptionsType.DEFAULT_PIC).build(info.getPic_head(), head);
					downloader.start();

					// 数据加载完成，去除缓冲视图
					loadLayout.setVisibility(View.GONE);
				}
			}

			// A failed load shows a message; a tap on the loading layout retries.
			@Override
			public void onError(String _result) {
				BoToast.makeToast(TvPeopleSecondActivity.this, R.string.internet_unavailable, Toast.LENGTH_LONG).show();
				// Keeps a reference to this same callback so a retry reuses both handlers; a later
				// failure installs a fresh retry listener again.
				final BaseDataAsynCallback callback = this;
				loadLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View _v) {
						// Clearing the listener first means extra taps while the reload is in
						// flight cannot queue duplicate requests.
						loadLayout.setOnClickListener(null);
						remoteDataService.loadJSON(linkUrl, callback);
					}
				});
			}
		});

		// 返回按钮
		ImageView back = (ImageView) findViewById(R.id.tv_back_people_btn);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

}
