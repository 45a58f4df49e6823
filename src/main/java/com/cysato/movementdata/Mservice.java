package com.cysato.movementdata;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Counts each installed app's traffic (TrafficStats by uid) every 30 s, mobile and Wi-Fi apart, into
 * the prefs "shadow_traffic": keys uid + ("" or "wi") + ("send" or "rev") + ("", "Mouth", "History")
 * for today, this month and all time. infos holds each app's mobile received totals, this app first.
 */
public class Mservice extends Service {
	/**
	 * 30 000 ms. count() runs on the main looper, so it delays the UI for as long as it takes.
	 */
	private static final long PERIOD = 30000;
	/**
	 * After each count, this is replaced with a new list rather than changed in place. A reader
	 * holding the old list always has a complete one.
	 */
	public List<AppInfo> infos = new ArrayList<AppInfo>();
	/** Set once the first count is done. */
	public boolean mGet;
	private final MyBinder binder = new MyBinder();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable counter = new Runnable() {
		@Override
		public void run() {
			count();
			// Reposting after the count keeps one pass every 30 s. onDestroy removes the pending
			// post.
			handler.postDelayed(this, PERIOD);
		}
	};

	public class MyBinder extends Binder {
		public Mservice getService() {
			return Mservice.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The first count runs at once, not 30 s after creation.
		handler.post(counter);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(counter);
		super.onDestroy();
	}

	private void count() {
		SharedPreferences sp = getSharedPreferences("shadow_traffic", 0);
		SharedPreferences.Editor ed = sp.edit();
		Calendar c = Calendar.getInstance();
		// day is year*1000 + day of year, so for year Y day 45 is Y*1000+45. month is year*100 +
		// the 0-based month, so March of year Y is Y*100+2.
		int day = c.get(Calendar.YEAR) * 1000 + c.get(Calendar.DAY_OF_YEAR);
		int month = c.get(Calendar.YEAR) * 100 + c.get(Calendar.MONTH);
		// On the first run the stored default equals the current value, so no counter is reset.
		boolean newDay = sp.getInt("day", day) != day, newMonth = sp.getInt("month", month) != month;
		ed.putInt("day", day).putInt("month", month);
		NetworkInfo ni = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// Any network that is not Wi-Fi, including no network, is counted as mobile ("").
		String net = ni != null && ni.getType() == ConnectivityManager.TYPE_WIFI ? "wi" : "";
		List<Integer> uids = new ArrayList<Integer>();
		// This app's uid goes in first, so infos.get(0) is this app. The contains check keeps apps
		// that share a uid from being counted twice.
		uids.add(getApplicationInfo().uid);
		for (ApplicationInfo ai : getPackageManager().getInstalledApplications(0)) {
			// Apps whose traffic the system does not report to us are left out.
			if (!uids.contains(ai.uid) && TrafficStats.getUidRxBytes(ai.uid) != TrafficStats.UNSUPPORTED) {
				uids.add(ai.uid);
			}
		}
		List<AppInfo> list = new ArrayList<AppInfo>();
		for (int uid : uids) {
			add(sp, ed, uid, "send", TrafficStats.getUidTxBytes(uid), net, newDay, newMonth);
			long[] rev = add(sp, ed, uid, "rev", TrafficStats.getUidRxBytes(uid), net, newDay, newMonth);
			list.add(new AppInfo(String.valueOf(rev[0]), String.valueOf(rev[1]), String.valueOf(rev[2])));
		}
		// A single commit stores all the counters together with the new day and month.
		ed.commit();
		infos = list;
		mGet = true;
	}

	/**
	 * Adds the bytes since the last look to the current network's counters (a new day or month
	 * restarts those) and returns the mobile totals {today, month, all time}.
	 */
	private long[] add(SharedPreferences sp, SharedPreferences.Editor ed, int uid, String key, long now,
			String net, boolean newDay, boolean newMonth) {
		// Negative values, such as UNSUPPORTED (-1), are read as 0.
		now = Math.max(now, 0);
		// -1 marks a uid not seen before. Its first look only sets the baseline and adds nothing.
		// For example, last 1000 and now 1500 give 500; after a reboot, now 200 gives 200.
		long last = sp.getLong(uid + key + "Last", -1);
		// The system counters restart at 0 after a reboot.
		long delta = last < 0 ? 0 : now >= last ? now - last : now;
		ed.putLong(uid + key + "Last", now);
		long[] mobile = null;
		for (String p : new String[] { "", "wi" }) {
			String k = uid + p + key;
			// Only the active network gets the delta. The other network is still rewritten so that
			// a new day or month resets it too.
			long d = p.equals(net) ? delta : 0;
			long[] t = { (newDay ? 0 : sp.getLong(k, 0)) + d, (newMonth ? 0 : sp.getLong(k + "Mouth", 0)) + d,
					sp.getLong(k + "History", 0) + d };
			ed.putLong(k, t[0]).putLong(k + "Mouth", t[1]).putLong(k + "History", t[2]);
			// The first pass of the loop is the mobile one (""), so its totals are the ones
			// returned.
			if (mobile == null) {
				mobile = t;
			}
		}
		return mobile;
	}
}
