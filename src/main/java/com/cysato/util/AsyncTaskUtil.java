package com.cysato.util;

import android.os.Handler;
import android.os.Looper;

/**
 * 异步任务: runs Callback.method() on a worker thread, then Callback.refresh(result) on the main thread.
 * It may be started from any thread.
 */
public class AsyncTaskUtil {

	/**
	 * The handler is bound to the main looper, so refresh runs on the main thread whichever thread
	 * called execute.
	 */
	private static final Handler sHandler = new Handler(Looper.getMainLooper());
	private final Callback mCallback;

	public AsyncTaskUtil(Callback callback) {
		mCallback = callback;
	}

	public void execute() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// If method() throws, the worker thread ends and refresh never runs. play()
				// returns its exception as a value for this reason.
				final Object result = mCallback.method();
				sHandler.post(new Runnable() {
					@Override
					public void run() {
						mCallback.refresh(result);
					}
				});
			}
		}).start();
	}

	public interface Callback {
		/** Runs in the background. */
		Object method();

		/** Runs on the main thread with method()'s result. */
		void refresh(Object result);
	}
}
