// Replacement for the app's AndBase-style library (com.ugiant): short toasts, shown on the main thread.
package com.ugiant.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class AbToastUtil {

	public static void showToast(Context context, String text) {
		if (Looper.myLooper() == Looper.getMainLooper()) Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
		else showToastInThread(context, text);
	}

	/** For callers off the main thread: posts the toast to the main looper. */
	public static void showToastInThread(final Context context, final String text) {
		new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, text, Toast.LENGTH_SHORT).show());
	}
}
