/*
 * Downloads a URL's body as UTF-8 text on a background thread and hands the outcome to overridable
 * hooks on the UI thread. An optional loading view is shown before the request and hidden after it
 * finishes or is cancelled. doInBackground returns either the body string or the caught exception,
 * and onPostExecute routes the string to onDataReceived and exceptions to onNetworkError.
 */
package com.calbedor.media.app.radio.db;

import android.os.AsyncTask;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 加载Json数据的异步任务，默认UTF-8加载（如果需要其他编码请自己实现）
 *
 */
public class DownloadJsonTask extends AsyncTask<String, Object, Object> {
	
	private View mLoadingView;
	
	public DownloadJsonTask(View loadingView) {
		this.mLoadingView=loadingView;
	}
	
	@Override
	protected void onPreExecute() {
		if (mLoadingView!=null) {
			mLoadingView.setVisibility(View.VISIBLE);
		}
		super.onPreExecute();
	}

	@Override
	protected Object doInBackground(String... params) {
		HttpURLConnection conn=null;
		try {
			String jsonUrl=params[0];
			URL url=new URL(jsonUrl);
			conn=(HttpURLConnection) url.openConnection();
			int responseCode=conn.getResponseCode();
			// Any status outside 200 to 299, such as 404, becomes an IOException carrying the
			// code, which ends up in onNetworkError.
			if(!(200<=responseCode&&responseCode<300)){
				throw new IOException("Http response: "+responseCode);
			}
			InputStream is=conn.getInputStream();
			byte[] buf=new byte[1024];
			ByteArrayOutputStream baos=new ByteArrayOutputStream();
			int readlen=-1;
			// read returns -1 at end of stream, ending the loop; each chunk of up to 1024 bytes is
			// appended in order.
			while((readlen=is.read(buf))>=0){
				baos.write(buf,0,readlen);
			}
			baos.close();
			is.close();
			conn.disconnect();
			return new String(baos.toByteArray(),"utf-8");
		} catch (Exception e) {
			e.printStackTrace();
			// Returning the exception instead of throwing lets onPostExecute, on the UI thread,
			// choose which hook to call.
			return e;
		} finally {
			if (conn!=null) {
				conn.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		if (mLoadingView!=null) {
			mLoadingView.setVisibility(View.GONE);
		}
		if (result instanceof String) {
			// An exception thrown by the subclass while handling the body is reported as a parse
			// failure, not as a network error.
			try {
				onDataReceived((String) result);
			} catch (Exception e) {
				e.printStackTrace();
				onParseDataFailed(e);
			}
		}else if(result instanceof IOException){
			onNetworkError((IOException)result);
		}else if(result instanceof Exception){
			onNetworkError(new IOException((Exception)result));
			
		}
		super.onPostExecute(result);
	}

	@Override
	protected void onCancelled() {
		if (mLoadingView!=null) {
			mLoadingView.setVisibility(View.GONE);
		}
		super.onCancelled();
	}
	
	/**
	 * 数据接收后的处理
	 * @param data
	 * @throws Exception
	 */
	public void onDataReceived(String data)throws Exception{
		
	}

	/**
	 * JSON数据解析失败
	 * @param e
	 */
	public void onParseDataFailed(Exception e){
		
	}
	/**
	 * 网络请求IO异常
	 * @param e
	 */
	public void onNetworkError(IOException e){
		
	}
	
}
