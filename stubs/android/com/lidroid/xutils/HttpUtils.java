// Stand-in for xUtils 2's HttpUtils (not served by any registry): send(...) really performs the
// request with HttpURLConnection on a pooled background thread (form-encoded UTF-8 body from
// RequestParams) and posts onSuccess (status < 300) or onFailure to the main looper.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class HttpUtils {
	// Shared by every instance, as in xUtils: resizing it affects all later requests.
	private static final ThreadPoolExecutor EXECUTOR = new ThreadPoolExecutor(3, 3, 30,
			TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	public HttpUtils configRequestThreadPoolSize(int size) {
		if (size < EXECUTOR.getCorePoolSize()) {
			EXECUTOR.setCorePoolSize(size);
			EXECUTOR.setMaximumPoolSize(size);
		} else {
			EXECUTOR.setMaximumPoolSize(size);
			EXECUTOR.setCorePoolSize(size);
		}
		return this;
	}

	/**
	 * Returns nothing, unlike xUtils 2, whose send returns an HttpHandler that can cancel the
	 * request. Here a queued request cannot be stopped, and the callback only ever gets onSuccess
	 * or onFailure, never the start or progress calls.
	 */
	public <T> void send(final HttpRequest.HttpMethod method, final String url,
			final RequestParams params, final RequestCallBack<T> callBack) {
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(15000);
					conn.setRequestMethod(method.name());
					byte[] body = (params == null ? "" : params.toFormBody()).getBytes("UTF-8");
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type",
							"application/x-www-form-urlencoded; charset=UTF-8");
					conn.setFixedLengthStreamingMode(body.length);
					OutputStream out = conn.getOutputStream();
					out.write(body);
					out.close();
					final int status = conn.getResponseCode();
					final String reason = conn.getResponseMessage();
					if (status >= 300) {
						conn.disconnect();
						deliverFailure(callBack, new HttpException(status + " " + reason), reason);
						return;
					}
					InputStream in = conn.getInputStream();
					ByteArrayOutputStream buf = new ByteArrayOutputStream();
					byte[] b = new byte[4096];
					for (int n; (n = in.read(b)) > 0;) buf.write(b, 0, n);
					in.close();
					conn.disconnect();
					@SuppressWarnings("unchecked")
					final T result = (T) buf.toString("UTF-8");
					MAIN.post(new Runnable() {
						@Override
						public void run() {
							callBack.onSuccess(new ResponseInfo<T>(status, result));
						}
					});
				} catch (Exception e) {
					deliverFailure(callBack, new HttpException(e), e.getMessage());
				}
			}
		});
	}

	private static void deliverFailure(final RequestCallBack<?> callBack, final HttpException error,
			final String msg) {
		MAIN.post(new Runnable() {
			@Override
			public void run() {
				callBack.onFailure(error, msg);
			}
		});
	}
}
