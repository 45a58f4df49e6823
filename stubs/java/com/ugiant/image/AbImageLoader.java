// Replacement for the app's AndBase-style library (com.ugiant): loads http(s) or file images into ImageViews off the main thread.
package com.ugiant.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AbImageLoader {
	private static AbImageLoader instance;
	private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
			(int) Math.min(Runtime.getRuntime().maxMemory() / 8, 32L << 20)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	private static final ExecutorService executor = Executors.newFixedThreadPool(3, r -> {
		Thread t = new Thread(r, "AbImageLoader");
		t.setDaemon(true);
		return t;
	});
	private final Handler handler = new Handler(Looper.getMainLooper());
	/** The url each view waits for, so a recycled row shows only its latest image. */
	private final Map<ImageView, String> pending = new WeakHashMap<ImageView, String>();
	private int loadingImage, emptyImage, errorImage;

	public AbImageLoader(Context context) {
	}

	public static synchronized AbImageLoader getInstance(Context context) {
		if (instance == null) instance = new AbImageLoader(context);
		return instance;
	}

	public void setLoadingImage(int resId) {
		loadingImage = resId;
	}

	public void setEmptyImage(int resId) {
		emptyImage = resId;
	}

	public void setErrorImage(int resId) {
		errorImage = resId;
	}

	/** Shows the empty image for a blank url, else the loading image until the bitmap (or the error image) arrives. */
	public void display(final ImageView view, final String url) {
		if (url == null || url.trim().length() == 0) {
			pending.remove(view);
			if (emptyImage != 0) view.setImageResource(emptyImage);
			return;
		}
		Bitmap cached = cache.get(url);
		if (cached != null) {
			pending.remove(view);
			view.setImageBitmap(cached);
			return;
		}
		pending.put(view, url);
		if (loadingImage != 0) view.setImageResource(loadingImage);
		executor.execute(() -> {
			final Bitmap bitmap = load(url);
			handler.post(() -> {
				if (bitmap != null) cache.put(url, bitmap);
				if (!url.equals(pending.get(view))) return;
				pending.remove(view);
				if (bitmap != null) view.setImageBitmap(bitmap);
				else if (errorImage != 0) view.setImageResource(errorImage);
			});
		});
	}

	private static Bitmap load(String url) {
		try {
			if (!url.startsWith("http://") && !url.startsWith("https://")) return BitmapFactory.decodeFile(url);
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			c.setConnectTimeout(15000);
			c.setReadTimeout(30000);
			try (InputStream in = c.getInputStream()) {
				return BitmapFactory.decodeStream(in);
			} finally {
				c.disconnect();
			}
		} catch (Exception e) {
			return null;
		}
	}
}
