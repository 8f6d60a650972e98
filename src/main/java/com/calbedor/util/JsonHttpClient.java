/*
 * Performs blocking HTTP GET and JSON POST requests with the Apache client and returns the
 * response body as a string. Callers reach one shared instance through getInstance. Each request
 * builds its own client with a 40 s connect and 60 s socket timeout, so no connection state is
 * shared between calls. Both requests return null for bad input, for any non-200 status and for
 * any caught failure, so null is the single failure signal.
 */
package com.calbedor.util;

import android.text.TextUtils;
import android.util.Log;

import com.calbedor.xizang.voice.http.SendInterface;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * 网络请求封装类
 */
public class JsonHttpClient implements SendInterface {

	private static final String TAG = "MyHttpClient";

	private JsonHttpClient() {
	};

	/**
	 * 获取对象的引用
	 */
	public static JsonHttpClient getInstance() {
		// The holder class is loaded only on this first call, so the instance is created lazily,
		// and the JVM's class initialization makes that creation happen once even across threads.
		return MyHttpClientHolder.instance;
	}

	private static class MyHttpClientHolder {
		private static JsonHttpClient instance = new JsonHttpClient();
	}

	@Override
	public String sendGetRequest(String url) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		String result = null;
		try {

			// A malformed URL makes the HttpGet constructor throw IllegalArgumentException, which
			// is caught below and turned into null.
			HttpGet httpRequest = new HttpGet(url);
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, 40000);
			HttpConnectionParams.setSoTimeout(httpParameters, 60000);
			DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);

			httpClient
					.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler());
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				LogUtil.i(TAG, "");
				// UTF-8 is the fallback charset, used only when the response does not declare one.
				result = EntityUtils.toString(httpResponse.getEntity(),"UTF-8");
			} else {
				LogUtil.i(TAG, "");
			}
			httpClient.getConnectionManager().shutdown();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			result = null;
		} catch (IOException e) {
			e.printStackTrace();
			result = null;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	public String sendPostRequest(String url, String jsonData) {
		if(TextUtils.isEmpty(url)||jsonData==null) {
			return null;
		}
		String json=null;
		HttpPost httpRequest = new HttpPost(url);
		int connection_time=40000;
		int socket_timeout=60000;
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, connection_time);
		HttpConnectionParams.setSoTimeout(httpParameters, socket_timeout);
		httpRequest.setHeader(new BasicHeader("Content-type","application/json"));
		Log.i("moon","url===="+url);
		try {
			// getBytes with no argument encodes the JSON text in the platform default charset.
			httpRequest.setEntity(new ByteArrayEntity(jsonData.getBytes()));
			HttpClient  httpclient = new DefaultHttpClient(httpParameters);
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			// Any status other than 200 leaves json null, so callers cannot tell an error status
			// from a network failure.
			if(httpResponse.getStatusLine().getStatusCode() == 200){
				json = EntityUtils.toString(httpResponse.getEntity(),"UTF-8");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			json=null;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			json=null;
		} catch (IOException e) {
			e.printStackTrace();
			json=null;
		}
		return json;
	}

}
