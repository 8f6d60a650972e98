/*
 * Runs a loopback HTTP relay so a player can fetch a remote stream through it while a Listener
 * sees the bytes. getLocalURL records the remote URL, host and port and returns the URL rewritten
 * to the loopback address and local port. startProxy then serves connections one at a time on a
 * background thread, forwarding each GET request to the recorded host and copying the reply back
 * unchanged. The listener gets onConnect once the response header is complete, onReceive for body
 * bytes only, and onDisconnect at the end; getLocalURL must run before a request arrives, and the
 * socket and stream fields, shared per connection, are closed by finishListener.
 */
package com.calbedor.media.app.music.mediaplayer;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.UnknownHostException;

/**
 * 本地代理，用于播放中返回 播放表头信息
 * 
 */
public class HttpGetProxy {
	private final static String TAG = "HttpGetProxy";

	private final static String LOCAL_IP_ADDRESS = "127.0.0.1";
	private final static int HTTP_PORT = 80;
	private ServerSocket localServer = null;
	private Socket localSocket = null;
	private Socket remoteSocket = null;

	private InetAddress serverAddress;
	private String remoteHost;
	private int remotePort;
	private String remoteUrl;
	private int local_ip_port;
	private InputStream in_localSocket;
	private OutputStream out_remoteSocket;

	private InputStream in_remoteSocket;
	private OutputStream out_localSocket;
	
	private interface OnFinishListener{
		void onFinishListener();
	}

	public interface Listener {
		public void onConnect(String url, boolean isSeek, int contentlen);

		public void onReceive(byte[] buf, int offset, int datalen);

		public void onDisconnect();
	}

	/**
	 * No-op listener used whenever none is set, so listener calls never need a null check.
	 */
	private static final Listener DEFAULT_LISTENER = new Listener() {

		@Override
		public void onConnect(String url, boolean isSeek, int contentlen) {
		}

		@Override
		public void onReceive(byte[] buf, int offset, int datalen) {
		}

		@Override
		public void onDisconnect() {
		}
	};
	private Listener listener = DEFAULT_LISTENER;

	/**
	 * 设置监听器
	 * 
	 * @param listener
	 */
	public void setListener(Listener listener) {
		this.listener = listener != null ? listener : DEFAULT_LISTENER;
	}
	
	/**
	 * Closes the four streams and then both sockets after a finished relay or an incomplete
	 * request.
	 */
	private OnFinishListener finishListener = new OnFinishListener() {
		@Override
		public void onFinishListener() {
			//发送完毕 或者断开 连接时 释放所有连接
			System.out.println("..........release all..........");
			Log.i(TAG, "..........release all..........");
			try {
				in_localSocket.close();
				out_remoteSocket.close();
				in_remoteSocket.close();
				out_localSocket.close();
				
				localSocket.close();
				remoteSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	};

	public HttpGetProxy(int local_ip_port) throws IOException {
		Log.i(TAG, "new proxy");
		this.local_ip_port = local_ip_port;
		try {
			
			// Listens only on the loopback address with a backlog of 1. A bind failure (port in
			// use) goes to the caller, which then plays plain URLs.
			localServer = new ServerSocket(local_ip_port, 1,
					InetAddress.getByName(LOCAL_IP_ADDRESS));
		
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
	}

	/**
	 * For a URL whose authority is h:8080 and a local port of 9090, the text h:8080 becomes the
	 * loopback address with :9090 and remotePort is 8080; without an explicit port only h is
	 * replaced and remotePort falls back to 80.
	 */
	public String getLocalURL(String url) {
		remoteUrl = url;
		URI originalURI = URI.create(url);
		remoteHost = originalURI.getHost();
		String localUrl;
		if (originalURI.getPort() != -1) {
			remotePort = originalURI.getPort();
			localUrl = url.replace(remoteHost + ":" + originalURI.getPort(),
					LOCAL_IP_ADDRESS + ":" + local_ip_port);
		} else {
			remotePort = HTTP_PORT;
			localUrl = url.replace(remoteHost, LOCAL_IP_ADDRESS + ":"
					+ local_ip_port);
		}
		
		Log.i(TAG, String.format("get local url: %s  from: %s ",
				localUrl, url));
		return localUrl;
	}
	
	public void startProxy() throws IOException {	
		Log.i(TAG, "start proxy");
		// The loop never exits: each pass accepts one client, relays one request and its response,
		// then goes back to accept.
		new Thread() {
			public  void run() {
				while (true) {
					// Set once the listener has been told of this connection, so only then is it
					// told of the disconnect.
					boolean connected = false;
					try {
						//接收本地请求
						Log.i(TAG, "listening");
						
						localSocket = localServer.accept();
						
						Log.i(TAG, "..........localSocket connected..........");
						in_localSocket = localSocket.getInputStream();
						out_localSocket = localSocket.getOutputStream();
						Log.i(TAG, "..........init local Socket I/O..........");
						byte[] local_request = new byte[1024];
						byte[] remote_reply = new byte[1024];

						String buffer = "";

						//请求内容
						while (true) {
							int len = in_localSocket.read(local_request);
							
							if (len == -1)
								break;
	
							String str = new String(local_request, 0, len);
							Log.i("localSocket---->", str);
							buffer += str;
							//"\r\n\r\n" 是HTTP请求头的结束标志，收到完整请求头后停止读取
							if (buffer.contains("GET")
									&& buffer.contains("\r\n\r\n")) {
								buffer = buffer
										.replace(LOCAL_IP_ADDRESS, remoteHost);
								break;
							}
						}
						// The client closed the connection before sending a complete request header.
						if (buffer.indexOf("\r\n\r\n") < 0) {
							finishListener.onFinishListener();
							continue;
						}
						Log.i(TAG, "..........local finish receive..........");
						//header是指到 \r\n\r\n结束这段内容，这里来判断本次HTTP请求有无断点
						String header = buffer.substring(0,
								buffer.indexOf("\r\n\r\n"));
						// A Range header, matched case-insensitively, marks the request as a seek,
						// which is passed on to onConnect.
						boolean isSeek = header.toLowerCase().contains("range:");

						// Each request opens a new connection to the host and port recorded by
						// getLocalURL.
						remoteSocket = new Socket();
						InetSocketAddress address = new InetSocketAddress(remoteHost, remotePort);
						Log.i(TAG,
								 "..........connecting remote server.........."+address.getHostName()+":"+address.getPort());
						
						remoteSocket.connect(address);
						
						Log.i(TAG,
								"..........remote Server connected..........");
						in_remoteSocket = remoteSocket.getInputStream();
						out_remoteSocket = remoteSocket.getOutputStream();

						//转发请求到服务器
						out_remoteSocket.write(buffer.getBytes());
						out_remoteSocket.flush();
						
						Log.i(TAG, "..........remote start to receive..........");
						StringBuilder responseHead = new StringBuilder();
						boolean isHttpHead = true;
						int len = 0, offset = 0, datalen = 0;
						while (true) {
							len = in_remoteSocket.read(remote_reply);
							
							if (len == -1)
								break;

							offset = 0;
							datalen = len;
							if (isHttpHead) {
								for (int i = 0; i < len; i++) {
									// Each byte is appended as one char, so the header end is
									// matched byte by byte and is still found when it spans
									// several reads.
									responseHead.append((char) (remote_reply[i]));
									if (responseHead.indexOf("\r\n\r\n") >= 0) {
										isHttpHead = false;
										int contentlen = getContentLength(responseHead
												.toString());
										
										// The body starts right after the blank line: in a
										// 1024-byte read whose header ends at index 199, offset is
										// 200 and datalen 824; later reads keep offset 0 and
										// datalen len.
										offset = i + 1;
										datalen = len - offset;
										listener.onConnect(remoteUrl, isSeek,
												contentlen);
										connected = true;
										break;
									}
								}
							}
							//保证缓冲区内有东西，插入数据
							if (offset < remote_reply.length && datalen > 0) {
								listener.onReceive(remote_reply, offset,
										datalen);
							}

							//数据转发到  播放器
							out_localSocket.write(remote_reply, 0, len);
							out_localSocket.flush();
						}

						//通知已经 客户端：连接 内容已经断开
						listener.onDisconnect();
						// Cleared before finishListener so that an exception after this point does
						// not report a second disconnect in the catch block.
						connected = false;
						Log.i(TAG, "..........over..........");
						//发送完毕结束所有连接
						finishListener.onFinishListener();
					} catch (Exception e) {
						e.printStackTrace();
						// Closing the sockets also closes their streams; the loop then returns to
						// accept the next client.
						if (connected) {
							listener.onDisconnect();
						}
						try {
							if (localSocket != null)
								localSocket.close();
						} catch (IOException ex) {
							ex.printStackTrace();
						}
						try {
							if (remoteSocket != null)
								remoteSocket.close();
						} catch (IOException ex) {
							ex.printStackTrace();
						}
					}
				}

			};
		}.start();
	}

	/**
	 * Takes the first header line containing content-length in any case and parses the text after
	 * its colon. For the line Content-Length: 4096 followed by a carriage return, trim leaves
	 * 4096; a missing or non-numeric value gives -1.
	 */
	private int getContentLength(String responseHead) {
		int contentlen = -1;

		String[] heads = responseHead.split("\n");
		for (String headItem : heads) {
			if (headItem.toLowerCase().contains("content-length")) {
				String[] ss = headItem.split(":");
				try {
					contentlen = Integer.parseInt(ss[1].trim());
					break;
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}

		return contentlen;
	}

}
