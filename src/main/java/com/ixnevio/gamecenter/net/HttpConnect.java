/*
 * Wraps HttpURLConnection in a one-shot worker thread per call; the CallBack is its only output.
 */
package com.ixnevio.gamecenter.net;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpConnect {

	/**
	 * 在新线程中 POST 请求 url（参数留在 url 中），在该线程中回调应答内容；失败或非 200 时回调 ""
	 */
	public void post(final String url, final CallBack cb) {
		new Thread() {
			@Override
			public void run() {
				String body = "";
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					// Opening and then closing the output stream without writing sends the POST
					// with an empty body.
					conn.getOutputStream().close();
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						InputStream in = conn.getInputStream();
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						byte[] buf = new byte[4096];
						int n;
						while ((n = in.read(buf)) != -1) {
							out.write(buf, 0, n);
						}
						in.close();
						body = out.toString("UTF-8");
					}
					conn.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Reached on success, failure and non-200 alike, so cb runs once per post, on the
				// worker thread rather than the main thread.
				cb.callBack(body);
			}
		}.start();
	}
}
