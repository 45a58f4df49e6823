// Replacement for the app's AndBase-style library (com.ugiant): HTTP POST over HttpURLConnection on worker threads.
package com.ugiant.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AbHttpUtil {
	private static AbHttpUtil instance;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "AbHttpUtil");
		t.setDaemon(true);
		return t;
	});

	public static synchronized AbHttpUtil getInstance(Context context) {
		if (instance == null) instance = new AbHttpUtil();
		return instance;
	}

	/** POST without parameters. */
	public void post(String url, AbStringHttpResponseListener listener) {
		post(url, null, listener);
	}

	/** Form POST (multipart when a file is in the params); callbacks onStart, onSuccess/onFailure, onFinish on the main thread. */
	public void post(final String url, final AbRequestParams params, final AbStringHttpResponseListener listener) {
		handler.post(listener::onStart);
		executor.execute(() -> {
			int code = -1;
			try {
				HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
				c.setConnectTimeout(15000);
				c.setReadTimeout(30000);
				c.setRequestMethod("POST");
				c.setDoOutput(true);
				writeBody(c, params == null ? new AbRequestParams() : params);
				code = c.getResponseCode();
				InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
				final String body = in == null ? "" : read(in);
				c.disconnect();
				final int status = code;
				if (status == 200) handler.post(() -> listener.onSuccess(status, body));
				else {
					final IOException e = new IOException("HTTP " + status);
					handler.post(() -> listener.onFailure(status, body, e));
				}
			} catch (final IOException e) {
				final int status = code;
				handler.post(() -> listener.onFailure(status, e.getMessage(), e));
			}
			handler.post(listener::onFinish);
		});
	}

	private static void writeBody(HttpURLConnection c, AbRequestParams p) throws IOException {
		if (p.files.isEmpty()) {
			StringBuilder sb = new StringBuilder();
			for (Map.Entry<String, String> e : p.strings.entrySet())
				sb.append(sb.length() > 0 ? "&" : "").append(URLEncoder.encode(e.getKey(), "UTF-8"))
						.append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			try (OutputStream out = c.getOutputStream()) {
				out.write(sb.toString().getBytes("UTF-8"));
			}
			return;
		}
		String boundary = "----AbBoundary" + System.nanoTime();
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		try (OutputStream out = c.getOutputStream()) {
			for (Map.Entry<String, String> e : p.strings.entrySet())
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
						+ "\"\r\n\r\n" + e.getValue() + "\r\n").getBytes("UTF-8"));
			for (Map.Entry<String, File> e : p.files.entrySet()) {
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
						+ "\"; filename=\"" + e.getValue().getName()
						+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
				try (InputStream in = new FileInputStream(e.getValue())) {
					in.transferTo(out);
				}
				out.write("\r\n".getBytes("UTF-8"));
			}
			out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		}
	}

	private static String read(InputStream in) throws IOException {
		try (InputStream is = in) {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			is.transferTo(bos);
			return bos.toString("UTF-8");
		}
	}
}
