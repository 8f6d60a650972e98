/*
 * Displays a web page whose URL and title arrive as the "url" and "title" intent extras. The title
 * goes in the header and the back button finishes the activity. The WebView's two clients share
 * one progress bar: it is shown when a page starts, advanced by the chrome client's progress
 * callbacks and hidden when the page finishes.
 */
package com.calbedor.media.app.mainactivity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calbedor.app.TRSBaseActivity;
import com.calbedor.xizang.voice.R;

public class WebViewActivity extends TRSBaseActivity {
	private String mUrl;
	private String mTitle;
	private WebView mWebView;
	private ProgressBar mLoadingBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_activity);

		//获取意图以及意图携带的数据
		Intent intent = getIntent();
		mUrl = intent.getStringExtra("url");
		mTitle = intent.getStringExtra("title");


		//设置标题
		TextView titleView = (TextView) findViewById(R.id.title);
		titleView.setText(mTitle);

		//设置返回处理
		ImageView backView = (ImageView) findViewById(R.id.tv_back_btn);
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		//加载进度条
		mLoadingBar = (ProgressBar) findViewById(R.id.loading_progressbar);
		//获取WebView
		mWebView = (WebView) findViewById(R.id.webview);
		//设置客户端webview
		mWebView.setWebViewClient(new WebViewClient() {


			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Each new page load makes the bar visible again after onPageFinished has hidden
				// it.
				mLoadingBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onReceivedSslError(WebView view,
										   SslErrorHandler handler, SslError error) {
				// Cancelling on any certificate error stops the load, so a page with an invalid
				// certificate is not shown.
				handler.cancel();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				mLoadingBar.setVisibility(View.GONE);
			}
		});

		//设置chrome客户端webview
		mWebView.setWebChromeClient(new WebChromeClient() {


			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// newProgress runs from 0 to 100, which fits the bar's default maximum.
				mLoadingBar.setProgress(newProgress);
			}
		});

		final WebSettings webSettings = mWebView.getSettings();
        webSettings.setBuiltInZoomControls(true);                             //显示放大缩小 controler
		webSettings.setSupportZoom(true);                                     //可以缩放
		webSettings.setDisplayZoomControls(true);                             //网页缩放按钮
		// Zoom with on-screen controls and JavaScript are both set before loadUrl, so the first
		// page already loads with these settings.
		webSettings.setJavaScriptEnabled(true);
		mWebView.loadUrl(mUrl);
		mWebView.requestFocus();
	}
}
