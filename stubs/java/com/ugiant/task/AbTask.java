// Replacement for the app's AndBase-style library (com.ugiant): runs task items on a worker thread, updates on the main thread.
package com.ugiant.task;

import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class AbTask {
	private static final Handler handler = new Handler(Looper.getMainLooper());

	public static AbTask newInstance() {
		return new AbTask();
	}

	public void execute(final AbTaskItem... items) {
		Thread t = new Thread(() -> {
			for (final AbTaskItem item : items) {
				final List<?> list = item.getListener().getList();
				handler.post(() -> item.getListener().update(list));
			}
		}, "AbTask");
		t.setDaemon(true);
		t.start();
	}
}
