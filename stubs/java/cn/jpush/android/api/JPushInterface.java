// Stand-in for the push SDK (cn.jpush): remembers, in the app's preferences, whether push is stopped, and delivers
// a notification to the app's receiver (the manifest's NOTIFICATION_RECEIVED filter) unless push is stopped.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class JPushInterface {
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
	private static Context app;

	/**
	 * Only keeps the context here; JPush's init also starts its push service.
	 */
	public static void init(Context context) {
		app = context.getApplicationContext();
	}

	// The push service's side: a notification for this phone's app.
	public static void deliver(String alert) {
		if (app != null && !isPushStopped(app)) {
			app.sendBroadcast(new Intent(ACTION_NOTIFICATION_RECEIVED).setPackage(app.getPackageName())
					.addCategory(app.getPackageName()).putExtra(EXTRA_ALERT, alert));
		}
	}

	public static boolean isPushStopped(Context context) {
		return prefs(context).getBoolean("stopped", false);
	}

	public static void stopPush(Context context) {
		prefs(context).edit().putBoolean("stopped", true).apply();
	}

	public static void resumePush(Context context) {
		prefs(context).edit().putBoolean("stopped", false).apply();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("push", Context.MODE_PRIVATE);
	}
}
