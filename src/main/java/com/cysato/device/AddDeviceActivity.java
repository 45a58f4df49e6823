/*
 * Offers the two ways to add a device: typing the serial number on AddCaremaNumActivity, or
 * scanning a code with CaptureActivity. The title's right text is hidden and its left button
 * finishes the screen. Listeners are set only after initViews has looked up each clicked view.
 */
package com.cysato.device;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysato.R;
import com.cysato.util.qrcode.CaptureActivity;
import com.ugiant.AbActivity;

/**
 * 添加设备
 * 添加新设备界面
 */
public class AddDeviceActivity extends AbActivity implements OnClickListener{
	private Button bt_title_left;	
	private RelativeLayout rl_input,rl_scan;
	private TextView tv_title_name,tv_title_right;	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_device);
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
		tv_title_name.setText("添加设备");
		rl_input=(RelativeLayout)findViewById(R.id.rl_input);
		rl_scan=(RelativeLayout)findViewById(R.id.rl_scan);
	}


	@Override
	public void initData() {
		
	}


	@Override
	public void setListeners() {		
		bt_title_left.setOnClickListener(this);
		rl_input.setOnClickListener(this);
		rl_scan.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_input:
			startActivity(new Intent(AddDeviceActivity.this,AddCaremaNumActivity.class));
			break;
		case R.id.rl_scan:
			Intent openCameraIntent = new Intent(AddDeviceActivity.this,
			CaptureActivity.class);
			// Started for a result with request code 0, so whatever handles the scan's reply must
			// match on that code. The typed-entry path uses plain startActivity and returns
			// nothing here.
			startActivityForResult(openCameraIntent, 0);
			break;
		case R.id.bt_title_left:
			finish();
			break;
		}
	}
}
