/*
 * Shown when the device must be restarted: it keeps the type, serial number and verify code it
 * received. On the next button it passes them unchanged to AutoWifiTwoActivity, so the flow
 * rejoins the normal second step. The left title button just finishes it, returning to the screen
 * below.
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
 * 重启设备
 */
public class AutoWifiRestartActivity extends AbActivity implements OnClickListener{
	private Button bt_title_left;	
	private TextView tv_title_name,tv_title_right;
	private String mSerialNoStr;
	private String mVerifyCode;
	private Button bt_next;	
	private String type;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auto_wifi_restart);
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
		tv_title_name.setText("重启设备");
		bt_next=(Button)findViewById(R.id.bt_next);
		// Read in initViews, before setListeners runs, so the fields are filled before any click
		// can use them.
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
			// Uses the same extra keys as AutoWifiOneActivity, since AutoWifiTwoActivity reads
			// only these three names.
			Intent intent=new Intent(AutoWifiRestartActivity.this,AutoWifiTwoActivity.class);
			intent.putExtra("type", type);
			intent.putExtra("mSerialNoStr", mSerialNoStr);
			intent.putExtra("mVerifyCode", mVerifyCode);
			startActivity(intent);
			break;
		}
	}
}
