/*
 * First step of Wi‑Fi setup: it takes the type, serial number and verify code from its starting
 * intent and forwards all three unchanged. They go to AutoWifiTwoActivity when the device is
 * ready, or to AutoWifiRestartActivity, which later leads to AutoWifiTwoActivity as well. The left
 * title button closes the screen.
 */
package com.cysato.device;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.cysato.R;
import com.ugiant.AbActivity;

/**
 * 第一步,准备好设备
 */
public class AutoWifiOneActivity extends AbActivity implements OnClickListener {
	private Button bt_title_left;
	private TextView tv_title_name, tv_title_right;

	private String mSerialNoStr;
	private String mVerifyCode;

	private Button bt_next;
	private Button bt_next02;

	private String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auto_wifi_one);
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
		tv_title_name.setText("第一步,准备好设备");
		bt_next = (Button) findViewById(R.id.bt_next);
		bt_next02 = (Button) findViewById(R.id.bt_next02);

		// The extras are copied into fields so that onClick can pass them on; a missing extra
		// reads as null and is forwarded as null.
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
		bt_next02.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_title_left:
			finish();
			break;
		case R.id.bt_next:
			Intent intent = new Intent(AutoWifiOneActivity.this,
					AutoWifiTwoActivity.class);
			intent.putExtra("type", type);
			intent.putExtra("mSerialNoStr", mSerialNoStr);
			intent.putExtra("mVerifyCode", mVerifyCode);
			startActivity(intent);

			break;
		// The restart path carries the same three extras, so the later steps get the same input
		// whichever button was pressed.
		case R.id.bt_next02:// 重启设备
			Intent restartIntent = new Intent(AutoWifiOneActivity.this,
					AutoWifiRestartActivity.class);
			restartIntent.putExtra("type", type);
			restartIntent.putExtra("mSerialNoStr", mSerialNoStr);
			restartIntent.putExtra("mVerifyCode", mVerifyCode);
			startActivity(restartIntent);
			break;
		}
	}
}
