package com.cysato.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 本地图片加载: decodes local image files to thumbnails on worker threads, with a memory cache.
 */
public class NativeImageLoader {

	/** Longest side of a thumbnail, in pixels. */
	private static final int THUMBNAIL_SIZE = 256;
	private static final NativeImageLoader sInstance = new NativeImageLoader();

	/**
	 * At least two threads, so decodes overlap even on a one-core device.
	 */
	private final ExecutorService mPool = Executors.newFixedThreadPool(Math.max(2, Runtime.getRuntime().availableProcessors()));
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	// an eighth of the heap, counted in KB
	private final LruCache<String, Bitmap> mMemoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			return bitmap.getByteCount() / 1024;
		}
	};

	private NativeImageLoader() {
	}

	public static NativeImageLoader getInstance() {
		return sInstance;
	}

	/**
	 * Returns the cached thumbnail of path, or null; then, if it was not cached, decodes it in the
	 * background and hands it (null if the file cannot be decoded) to callBack on the main thread.
	 */
	public Bitmap loadNativeImage(final String path, final NativeImageCallBack callBack) {
		if (path == null) {
			return null;
		}
		Bitmap bitmap = mMemoryCache.get(path);
		if (bitmap == null) {
			// Two calls for the same uncached path before either finishes decode it twice, and
			// each call gets its own callback.
			mPool.execute(new Runnable() {
				@Override
				public void run() {
					final Bitmap thumbnail = decodeThumbnail(path);
					if (thumbnail != null) {
						mMemoryCache.put(path, thumbnail);
					}
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onImageLoader(thumbnail, path);
						}
					});
				}
			});
		}
		return bitmap;
	}

	private static Bitmap decodeThumbnail(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Doubles the sample while half the long side stays at least 256. A 4000-pixel side gives
		// sample 8, decoded at 500 pixels. An unreadable file reports -1 and keeps sample 1.
		while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= THUMBNAIL_SIZE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	public interface NativeImageCallBack {
		void onImageLoader(Bitmap bitmap, String path);
	}
}
