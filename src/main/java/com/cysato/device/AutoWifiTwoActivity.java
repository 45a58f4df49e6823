/*
 * Second step of Wi‑Fi setup: it shows the SSID of the Wi‑Fi the phone is on and lets the user
 * type the password. It sends both, with the carried type, serial number and verify code, to
 * AutoWifiNetActivity, which starts the configuration. The SSID is read once while views are set
 * up, so a network change after the screen opens is not shown.
 */
package com.cysato.device;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.hikvision.wifi.configuration.BaseUtil;
import com.cysato.R;
import com.ugiant.AbActivity;

/**
 * 第二步配置设备的wifi,首先要连接wifi,把wifi名称和密码录入到界面
 */
public class AutoWifiTwoActivity extends AbActivity implements OnClickListener {
	private Button bt_title_left;
	private TextView tv_title_name, tv_title_right;

	private String mSerialNoStr;
	private String mVerifyCode;

	private Button bt_next;
	private String type;

	private TextView tv_wifi_name;
	private EditText tv_wifi_pwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auto_wifi_two);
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
		tv_title_name.setText("第二步,连接Wi-Fi");

		tv_wifi_name = (TextView) findViewById(R.id.tv_wifi_name);
		tv_wifi_pwd = (EditText) findViewById(R.id.tv_wifi_pwd);
		bt_next = (Button) findViewById(R.id.bt_next);

		// The SSID comes from BaseUtil.getWifiSSID for the current connection, and this displayed
		// text is what onClick later sends as wifiSSID.
		tv_wifi_name.setText(BaseUtil.getWifiSSID(AutoWifiTwoActivity.this));

		type = getIntent().getStringExtra("type");
		mSerialNoStr = getIntent().getStringExtra("mSerialNoStr");
		mVerifyCode = getIntent().getStringExtra("mVerifyCode");

	}

	@Override
	public void initData() {

	}

	@Override
	public void setListeners() {
		bt_title_left.setOnClickListener(this);
		bt_next.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_title_left:
			finish();
			break;
		case R.id.bt_next:
			Intent intent = new Intent(AutoWifiTwoActivity.this,
					AutoWifiNetActivity.class);
			intent.putExtra("type", type);
			intent.putExtra("mSerialNoStr", mSerialNoStr);
			intent.putExtra("mVerifyCode", mVerifyCode);
			intent.putExtra("wifiSSID", tv_wifi_name.getText().toString().trim());
			// Both values are trimmed, so leading or trailing spaces in the typed password are not
			// sent, and an empty field sends an empty string.
			intent.putExtra("wifiPassword", tv_wifi_pwd.getText().toString().trim());
			startActivity(intent);

			break;
		}
	}

}
