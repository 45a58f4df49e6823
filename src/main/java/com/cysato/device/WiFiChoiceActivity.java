/*
 * Lets the user pick a Wi-Fi network and sends its name and password to a camera through the
 * camera SDK's Wi-Fi configuration. initData fills in the phone's current network and lists the
 * distinct names from the last scan. Tapping a name fills it in and clears the password. Confirm
 * disables itself and starts configWifi on a background task. The DeviceDiscoveryListener closes
 * the screen when a device is found, or re-enables confirm on an error, and onDestroy stops any
 * configuration still running.
 */
package com.cysato.device;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hikvision.wifi.configuration.BaseUtil;
import com.hikvision.wifi.configuration.DeviceDiscoveryListener;
import com.hikvision.wifi.configuration.DeviceInfo;
import com.cysato.R;
import com.cysato.util.AsyncTaskUtil;
import com.ugiant.AbActivity;
import com.ugiant.util.AbToastUtil;
import com.videogo.openapi.EZOpenSDK;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择Wifi: picks a network the phone sees and sends its name and password to the device.
 */
public class WiFiChoiceActivity extends AbActivity implements View.OnClickListener {
	private Button bt_title_left;
	private TextView tv_title_name;
	private TextView tv_title_right;
	private EditText et_wifi_name;
	private EditText et_wifi_password;
	private ListView lv_wifi;
	/**
	 * Distinct, non-empty SSIDs in scan order. The list adapter is backed by this list, so a list
	 * position indexes straight into it.
	 */
	private final List<String> ssids = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wifi_choice);
		initViews();
		initData();
		setListeners();
	}

	@Override
	public void initViews() {
		bt_title_left = (Button) findViewById(R.id.bt_title_left);
		tv_title_name = (TextView) findViewById(R.id.tv_title_name);
		tv_title_right = (TextView) findViewById(R.id.tv_title_right);
		tv_title_name.setText("选择Wi-Fi");
		tv_title_right.setText("确定");
		et_wifi_name = (EditText) findViewById(R.id.et_wifi_name);
		et_wifi_password = (EditText) findViewById(R.id.et_wifi_password);
		lv_wifi = (ListView) findViewById(R.id.lv_wifi);
	}

	@Override
	public void initData() {
		// The phone's own network first, then the others it sees.
		et_wifi_name.setText(BaseUtil.getWifiSSID(this));
		WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		List<ScanResult> results = wm.getScanResults();// null before any scan
		// The null check sits in the loop condition, so a null result leaves ssids empty. A name
		// heard from several access points is kept once; e.g. results A, A, B give A, B.
		for (int i = 0; results != null && i < results.size(); i++) {
			// Hidden networks report an empty SSID and are skipped.
			if (!TextUtils.isEmpty(results.get(i).SSID) && !ssids.contains(results.get(i).SSID)) {
				ssids.add(results.get(i).SSID);
			}
		}
		lv_wifi.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, ssids));
	}

	@Override
	public void setListeners() {
		bt_title_left.setOnClickListener(this);
		tv_title_right.setOnClickListener(this);
		lv_wifi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Picking a network clears the password, so one typed for another name is not sent
				// with it.
				et_wifi_name.setText(ssids.get(position));
				et_wifi_password.setText("");
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_title_left:
			finish();
			break;
		case R.id.tv_title_right:
			String ssid = et_wifi_name.getText().toString().trim();
			if (TextUtils.isEmpty(ssid)) {
				AbToastUtil.showToast(this, "请选择Wi-Fi");
			} else {
				// Confirm is disabled while configuring so a second tap cannot start another run;
				// only onError makes it clickable again.
				tv_title_right.setClickable(false);
				// Both values are trimmed, and an empty password is allowed and passed on as is.
				configWifi(ssid, et_wifi_password.getText().toString().trim());
			}
			break;
		}
	}

	private void configWifi(final String ssid, final String password) {
		AbToastUtil.showToast(this, "正在配置Wi-Fi...");
		new AsyncTaskUtil(new AsyncTaskUtil.Callback() {
			@Override
			public Object method() {
				// Any earlier run is stopped before the new one starts, so two configurations
				// never overlap.
				EZOpenSDK.getInstance().stopConfigWiFi();
				// Runs off the main thread. refresh ignores the returned value, so progress and
				// outcome arrive only through listener.
				return EZOpenSDK.getInstance().startConfigWifi(WiFiChoiceActivity.this, ssid, password, listener);
			}

			@Override
			public void refresh(Object result) {
			}
		}).execute();
	}

	/**
	 * Each callback posts its UI work with runOnUiThread, so toasts, finish and setClickable run
	 * on the main thread whichever thread the SDK calls from.
	 */
	private final DeviceDiscoveryListener listener = new DeviceDiscoveryListener() {
		@Override
		public void onDeviceFound(final DeviceInfo deviceInfo) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AbToastUtil.showToast(WiFiChoiceActivity.this, "设备已连接到Wi-Fi");
					// The first device found ends the screen, and onDestroy then stops the
					// configuration.
					finish();
				}
			});
		}

		@Override
		public void onDeviceLost(DeviceInfo deviceInfo) {
		}

		@Override
		public void onError(final String errorMsg, final int errorCode) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Confirm is made clickable again so the user can retry, and the SDK's error
					// code is shown in the toast.
					tv_title_right.setClickable(true);
					AbToastUtil.showToast(WiFiChoiceActivity.this, "Wi-Fi配置失败(" + errorCode + ")");
				}
			});
		}
	};

	@Override
	protected void onDestroy() {
		// Stopped before super.onDestroy, so configuration ends with the screen whichever way it
		// was closed.
		EZOpenSDK.getInstance().stopConfigWiFi();
		super.onDestroy();
	}
}
