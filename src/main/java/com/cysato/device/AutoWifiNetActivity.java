/*
 * Third step of Wi‑Fi setup: it takes the SSID, password and serial number passed from the earlier
 * steps, starts the SDK's Wi‑Fi configuration, and waits for the discovery listener to report the
 * device. Configuration starts as soon as initData runs, so it relies on the extras that initViews
 * has already read. A found device is posted to defiveFindHandler, which opens AddCameraActivity
 * and closes this screen. Leaving the screen any other way stops the configuration in onDestroy.
 */
package com.cysato.device;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.hikvision.wifi.configuration.DeviceDiscoveryListener;
import com.hikvision.wifi.configuration.DeviceInfo;
import com.cysato.R;
import com.cysato.util.AsyncTaskUtil;
import com.ugiant.AbActivity;
import com.ugiant.util.AbToastUtil;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.util.LogUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 第三步, 进行wifi 配网
 */
public class AutoWifiNetActivity extends AbActivity implements OnClickListener {
	private Button bt_title_left;
	private TextView tv_title_name, tv_title_right;
	
	/**
	 * Filled from EZOpenSDK.getInstance() in initData and used by every configuration call here,
	 * including the stop in onDestroy.
	 */
	private EZOpenSDK mEZOpenSDK = null;
	/**
	 * Serial number from the earlier steps; it is the only carried extra that is passed on to
	 * AddCameraActivity.
	 */
	private String mSerialNoStr;
	private String mVerifyCode;

	/**
	 * Holds at most one pending timeout; startOvertimeTimer cancels any earlier one before
	 * scheduling a new timer.
	 */
	private Timer overTimeTimer;

	private String type;
	private String wifiSSID;
	private String wifiPassword;

	private String TAG = "AutoWifiNetActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auto_wifi_net);
		initViews();
		initData();
		setListeners();
	}

	@Override
	public void initViews() {
		tv_title_name = (TextView) findViewById(R.id.tv_title_name);
		bt_title_left = (Button) findViewById(R.id.bt_title_left);
		tv_title_right = (TextView) findViewById(R.id.tv_title_right);
		tv_title_right.setVisibility(View.INVISIBLE);
		tv_title_name.setText("第三步,添加设备");
		
		type = getIntent().getStringExtra("type");
		mSerialNoStr = getIntent().getStringExtra("mSerialNoStr");
		mVerifyCode = getIntent().getStringExtra("mVerifyCode");

		wifiSSID = getIntent().getStringExtra("wifiSSID");
		wifiPassword = getIntent().getStringExtra("wifiPassword");

	}

	@Override
	public void initData() {
		mEZOpenSDK = EZOpenSDK.getInstance();
		linkWifi();
		
		
	}

	/**
	 * 连接wifi
	 */
	private void linkWifi() {
		
		// The callback is handed to AsyncTaskUtil. Its method() stops any configuration still
		// running, starts a new one with the listener below, and returns whether the start
		// succeeded. refresh ignores that result.
		AsyncTaskUtil.Callback callback=new AsyncTaskUtil.Callback() {
			boolean startConfigWifi;

			@Override
			public void refresh(Object result) {

			}
			@Override
			public Object method() {
				mEZOpenSDK.stopConfigWiFi();
				startConfigWifi = mEZOpenSDK.startConfigWifi(
						AutoWifiNetActivity.this, wifiSSID, wifiPassword,
						deviceDiscoveryListener);// 处于等待设备连接热点方式
				return startConfigWifi;
			}
		};
		AsyncTaskUtil asyncTaskUtil=new AsyncTaskUtil(callback);
		asyncTaskUtil.execute();
	}

	@Override
	public void setListeners() {
		bt_title_left.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Leaving the screen ends the configuration, so the device is no longer sought for it.
		mEZOpenSDK.stopConfigWiFi();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_title_left:
			finish();
			break;
		}
	}
	

	/**
	 * 重新开始配网并启动超时定时器
	 */
	private void starLink() {

		new Thread(new Runnable() {

			@Override
			public void run() {				
				mEZOpenSDK.stopConfigWiFi();
				mEZOpenSDK.startConfigWifi(AutoWifiNetActivity.this,
						wifiSSID, wifiPassword, deviceDiscoveryListener);
			}
		}).start();

		// 1000*5 ms gives a five-second timeout, started next to the restarted configuration.
		startOvertimeTimer(1000*5, new Runnable() {

			@Override
			public void run() {
				new Runnable() {
					public void run() {
						AbToastUtil.showToast(AutoWifiNetActivity.this,
								"计时结束");
						
						LogUtil.debugLog(TAG,
								"start 超时从服务器获取设备信息成功");
					}
				};
				new Runnable(){
					public void run(){			
						LogUtil.debugLog(TAG,"超时从服务器获取设备信息失败");			
					}};
			}
		});
	}

	/**
	 * 启动定时器
	 */
	private void startOvertimeTimer(long time, final Runnable run) {
		
		LogUtil.i(TAG, "Enter startOvertimeTimer: "+run);
		// Cancelling and dropping the previous Timer first keeps only one timeout alive; otherwise
		// an older timer would still fire its runnable.
		if (overTimeTimer != null) {
			LogUtil.i(TAG, " overTimeTimer.cancel: "+overTimeTimer);
			overTimeTimer.cancel();
			overTimeTimer = null;
		}
		overTimeTimer = new Timer();
		overTimeTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				
				LogUtil.debugLog(TAG,"startOvertimeTimer");
				// TimerTask runs on the Timer's own thread, so the runnable is moved to the UI
				// thread, where toasts and views may be used.
				runOnUiThread(run);

			}
		}, time);
		LogUtil.i(TAG, " startOvertimeTimer: timer:"+overTimeTimer+" runnable:"+run);
	}

	/**
	 * 关闭定时器
	 */
	private void cancelOvertimeTimer() {
		
		LogUtil.i(TAG, "Enter cancelOvertimeTimer: ");
		if (overTimeTimer != null) {
			LogUtil.i(TAG, " cancelOvertimeTimer: "+overTimeTimer);
			// Only cancels; the field keeps the cancelled Timer until startOvertimeTimer replaces
			// it on its next call.
			overTimeTimer.cancel();
		}
	}
	// ---------------------局域网配置 start-----------------------------
	DeviceDiscoveryListener deviceDiscoveryListener = new DeviceDiscoveryListener() {

		@Override
		public void onError(String errorMsg, int errorCode) {
			
			LogUtil.errorLog(TAG,errorMsg+"errorCode:"+ errorCode);
		}

		@Override
		public void onDeviceFound(DeviceInfo deviceInfo) {// 设备被发现
			// Discovery callbacks are turned into a message with what 0. The handler, created with
			// the activity on the main thread, then does the UI work.
			Message msg = new Message();
			msg.what = 0;
			msg.obj = deviceInfo;
			defiveFindHandler.sendMessage(msg);

		}

		@Override
		public void onDeviceLost(DeviceInfo deviceInfo) {// 设备丢失
			AbToastUtil.showToast(AutoWifiNetActivity.this,
					"wifi配置监听");
		}

	};

	Handler defiveFindHandler = new Handler() {

		public void handleMessage(Message msg) {
			// A what-0 message without device info or state is dropped, so an empty discovery
			// report never moves the flow on.
			if (msg.what == 0) {
				DeviceInfo deviceInfo = (DeviceInfo) msg.obj;
				if (null == deviceInfo || null == deviceInfo.getState()) {
					LogUtil.debugLog(TAG, "接收到无效的bonjour信息 为空");
					return;
				}
			}

			// Reached for any message whose what is not 0 and for valid what-0 messages. The device is
			// on the network now, so it goes on to be added (query, verify code, bind).
			AbToastUtil.showToast(AutoWifiNetActivity.this,
					"wifi配置" + "messae");
			// Type "input" and the serial number as "result" match what AddCaremaNumActivity
			// sends, so AddCameraActivity gets the same extras either way. finish then removes
			// this screen from the back stack.
			startActivity(new Intent(AutoWifiNetActivity.this, AddCameraActivity.class).putExtra("type", "input").putExtra("result", mSerialNoStr));
			finish();
		}
	};

	// -----------------------局域网配置 end---------------------------
}
