/*
 * Shows mobile data traffic counters that the Mservice service collects. initViews starts the
 * service, onResume binds to it and onPause unbinds. Each time it connects, a refresh is posted to
 * run three seconds later. That refresh reads the service's list and, when the service's mGet flag
 * is set, formats the first entry's counters into four labels. The clear action zeroes this app's
 * uid-prefixed counters in the "shadow_traffic" preferences and resets the "this time" baseline.
 */
package com.cysato.my;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cysato.R;
import com.cysato.movementdata.AppInfo;
import com.cysato.movementdata.Mservice;
import com.cysato.widget.MyLinearLayout;
import com.ugiant.AbActivity;
import com.ugiant.util.AbToastUtil;

import java.math.BigDecimal;
import java.util.List;

public class MoveMentDataStatistics extends AbActivity implements View.OnClickListener {

	private Button bt_title_left;
	private TextView tv_title_right;
	private TextView tv_title_name;
	private TextView tv_this_time;
	private TextView tv_today;
	private TextView tv_this_mouth;
	private TextView tv_history_all;
	private TextView tv_clear;
	private List<AppInfo> appInfos;
	private Mservice mservice;
	private Boolean mBound = false;
	private Handler handler = new Handler();
	private MyLinearLayout ll_status;
	private static final String TAG = MoveMentDataStatistics.class.getSimpleName();
	private SharedPreferences preferencesThisTime;
	SharedPreferences preferences;

	/**
	 * Runs on the thread that created the handler field, 3000 ms after each service connection,
	 * and reads only state the connection has already set.
	 */
	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// Takes the service's list reference rather than copying it, so setData reads whatever
			// that list holds at that moment.
			appInfos = mservice.infos;
			ll_status.showData();
			// The status layout switches to showData even when the flag is unset, and the labels
			// then keep their previous text.
			if (mservice.mGet) {
				setData();
			}
		}
	};

	private ServiceConnection connection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mBound = false;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Mservice.MyBinder binder = (Mservice.MyBinder) service;
			mservice = binder.getService();
			mBound = true;
			// The service reference is only valid from this point, so the refresh is queued here
			// rather than in onCreate.
			handler.postDelayed(runnable, 3000);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_movement_data_statistics);
		initViews();
		initData();
		setListeners();
	}

	@Override
	public void initViews() {
		bt_title_left = (Button) findViewById(R.id.bt_title_left);
		tv_title_right = (TextView) findViewById(R.id.tv_title_right);
		tv_title_name = (TextView) findViewById(R.id.tv_title_name);
		tv_title_name.setText("移动数据流量统计");
		tv_title_right.setVisibility(View.INVISIBLE);
		tv_this_time = (TextView) findViewById(R.id.tv_this_time);
		tv_today = (TextView) findViewById(R.id.tv_today);
		tv_this_mouth = (TextView) findViewById(R.id.tv_this_mouth);
		tv_history_all = (TextView) findViewById(R.id.tv_history_all);

		tv_clear = (TextView) findViewById(R.id.tv_clear);

		ll_status = (MyLinearLayout) findViewById(R.id.ll_status);
		// The service is started explicitly here, and onResume binds with BIND_AUTO_CREATE against
		// this same service.
		Intent intent = new Intent(MoveMentDataStatistics.this, Mservice.class);
		startService(intent);

	}

	@Override
	public void initData() {

		ll_status.setText("正在统计中，请稍后");
		ll_status.showLoading(R.layout.custom_loading_view);
	}

	private void setData() {
		if (appInfos != null) {
			int size = appInfos.size();
			if (size > 0) {
				String tmprev = appInfos.get(0).getApp_rev();
				String tmprevMouth = appInfos.get(0).getApp_rev_mouth();
				String tmprevHistory = appInfos.get(0).getApp_rev_history();
				preferencesThisTime = getSharedPreferences("this_time_traffic", Context.MODE_PRIVATE);
				String tmprevThisTime = preferencesThisTime.getString("loginFirst_MovementData", "0");
				// "This time" is today's received count minus the stored baseline string. For
				// example, "5242880" minus "1048576" gives 4194304, which displays as "4.0M". With
				// no baseline stored, the default "0" makes it equal today's count. A non-numeric
				// or null string makes Long.valueOf throw NumberFormatException.
				long thisTime = Long.valueOf(tmprev) - Long.valueOf(tmprevThisTime);
				tv_this_time.setText(refreshTraffic(thisTime));
				tv_today.setText(refreshTraffic(Long.valueOf(tmprev)));
				tv_this_mouth.setText(refreshTraffic(Long.valueOf(tmprevMouth)));
				tv_history_all.setText(refreshTraffic(Long.valueOf(tmprevHistory)));
			}
		}
	}

	/**
	 * 将传入的流量t转换为以M为单位的字符串，保留一位小数
	 * 
	 * @param t
	 *            总流量
	 * @return 以M为单位的流量字符串
	 */
	private String refreshTraffic(long t) {
		String stat = String.valueOf(t);
		Log.v("hells", stat);
		String traffic = null;
		final int mByte = 1024 * 1024;
		final int kByte = 1024;
		// Negative values, such as a baseline larger than today's count, also fall here and
		// display as "0M".
		if (t < kByte) {
			traffic = "0M";
		} else if (t >= kByte && t < mByte) {
			// 以M为单位
			float mBytetra = (float) t / mByte;
			BigDecimal bdecimal = new BigDecimal(mBytetra);
			// Rounds half-up to one decimal place. For example, 524288 gives 0.5M, while 1024
			// bytes gives 0.0009765625, which rounds to "0.0M".
			mBytetra = bdecimal.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
			traffic = mBytetra + "M";
		} else {
			// 大于一兆
			int mB = (int) (t / mByte);
			// The whole megabytes and the remainder, expressed as a fraction of a megabyte, are
			// computed separately. For example, 1572864 gives mB=1 and kB=0.5, so the result is
			// "1.5M". A remainder near one rounds to 1.0 and is added, so 2096128 displays as
			// "2.0M".
			float kB = (t - ((long) mB * mByte)) / (float) kByte / kByte;
			BigDecimal bdecimal = new BigDecimal(kB);
			kB = bdecimal.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
			traffic = (mB + kB) + "M";
		}

		return traffic;
	}

	@Override
	public void setListeners() {
		bt_title_left.setOnClickListener(this);
		tv_clear.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		// Bound on every resume and unbound on pause; each connection posts the delayed refresh
		// again.
		Intent intent = new Intent(MoveMentDataStatistics.this, Mservice.class);
		bindService(intent, connection, Context.BIND_AUTO_CREATE);
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Releases the binding made in onResume, so each resume and pause cycle binds exactly
		// once.
		unbindService(connection);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_title_left:
			finish();
			break;

		case R.id.tv_clear:
			clearMovementData();
			break;

		default:
			break;
		}

	}

	private void clearMovementData() {
		int uid = getApplicationInfo().uid;
		AbToastUtil.showToast(this, "已清空");
		SharedPreferences preferences = getSharedPreferences("shadow_traffic", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		// Twelve long keys are zeroed, each prefixed with this app's uid, and commit writes them
		// synchronously.
		editor.putLong(uid + "send", 0L);
		editor.putLong(uid + "rev", 0L);
		editor.putLong(uid + "wisend", 0L);
		editor.putLong(uid + "wirev", 0L);
		editor.putLong(uid + "sendMouth", 0L);
		editor.putLong(uid + "revMouth", 0L);
		editor.putLong(uid + "wisendMouth", 0L);
		editor.putLong(uid + "wirevMouth", 0L);
		editor.putLong(uid + "sendHistory", 0L);
		editor.putLong(uid + "revHistory", 0L);
		editor.putLong(uid + "wisendHistory", 0L);
		editor.putLong(uid + "wirevHistory", 0L);
		editor.commit();
		// The preferences may not be loaded yet if setData has never run.
		if (preferencesThisTime == null) {
			preferencesThisTime = getSharedPreferences("this_time_traffic", Context.MODE_PRIVATE);
		}
		preferencesThisTime.edit().putString("loginFirst_MovementData", "0").commit();
		// These labels show "0k" only until the next setData overwrites them in the "M" format.
		tv_this_time.setText("0k");
		tv_today.setText("0k");
		tv_this_mouth.setText("0k");
		tv_history_all.setText("0k");
	}
}
