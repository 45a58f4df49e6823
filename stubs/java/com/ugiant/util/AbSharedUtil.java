// Replacement for the app's AndBase-style library (com.ugiant): settings in one SharedPreferences file, and sharing.
package com.ugiant.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class AbSharedUtil {
	private static final String SHARED_PATH = "app_share";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(SHARED_PATH, Context.MODE_PRIVATE);
	}

	public static int getInt(Context context, String key) {
		return prefs(context).getInt(key, 0);
	}

	public static void putInt(Context context, String key, int value) {
		prefs(context).edit().putInt(key, value).apply();
	}

	public static String getString(Context context, String key) {
		return prefs(context).getString(key, null);
	}

	public static void putString(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).apply();
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return prefs(context).getBoolean(key, defValue);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).apply();
	}

	/** Hands the share texts to the system share chooser. */
	public static void showShare(Context context, String title, String titleUrl, String text, String imageUrl,
			String url, String comment, String site, String siteUrl) {
		StringBuilder sb = new StringBuilder();
		for (String s : new String[] { text, url != null ? url : titleUrl })
			if (s != null && s.length() > 0) sb.append(sb.length() > 0 ? "\n" : "").append(s);
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, title);
		send.putExtra(Intent.EXTRA_TEXT, sb.toString());
		Intent chooser = Intent.createChooser(send, title);
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(chooser);
	}
}
