// Stand-in for the camera cloud SDK (com.videogo): its log helper, writing to logcat.
package com.videogo.util;

import android.util.Log;

public class LogUtil {
	public static void errorLog(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void infoLog(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void debugLog(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}
}
