/*
 * Collects a target phone number and an SMS verification code for the device whose id arrives in
 * the launching intent, then passes all three to SearchFriendDetailActivity. onCreate sets up the
 * views, the CountTimer and the click listeners before any click can arrive. The code-request
 * button posts the phone number stored in shared preferences under "mobilephone" to the SMS
 * endpoint, and only a successful reply starts the countdown. The confirm button checks the
 * entered code and number locally and makes no network call itself.
 */
package com.cysato.device;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cysato.R;
import com.cysato.TheApp;
import com.cysato.entity.RootLoginData;
import com.cysato.util.Config;
import com.cysato.widget.CountTimer;
import com.ugiant.AbActivity;
import com.ugiant.http.AbRequestParams;
import com.ugiant.http.AbStringHttpResponseListener;
import com.ugiant.util.AbSharedUtil;
import com.ugiant.util.AbStrUtil;
import com.ugiant.util.AbToastUtil;

/**
 * 设备转移
 */
public class DeviceMoveActivity extends AbActivity implements View.OnClickListener {
	private TextView tv_title_name,tv_get_code;
	private TextView tv_title_right;
	private Button bt_title_left;
	private EditText et_number,et_code;
	private int id;
	private AbRequestParams params;
	private CountTimer countTimer;  //验证码获取倒计时

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_move);
		initViews();
		initData();
		setListeners();
	}

	@Override
	public void initViews() {
		tv_title_name = (TextView) findViewById(R.id.tv_title_name);
		bt_title_left = (Button) findViewById(R.id.bt_title_left);
		tv_title_right = (TextView) findViewById(R.id.tv_title_right);
		tv_title_name.setText("设备转移");
		tv_title_right.setText("确定");
		et_number = (EditText) findViewById(R.id.et_number);
		// If the extra is missing, id is -1, and that value is forwarded unchanged with the other
		// extras.
		id = getIntent().getIntExtra("id", -1);
		tv_get_code = (TextView) findViewById(R.id.tv_get_code);
		// The timer is built around tv_get_code once here, so getCode's success callback starts
		// this same instance.
		countTimer = new CountTimer(tv_get_code);
		et_code = (EditText) findViewById(R.id.et_code);
	}

	@Override
	public void initData() {
		
	}

	@Override
	public void setListeners() {
		bt_title_left.setOnClickListener(this);
		tv_title_right.setOnClickListener(this);
		tv_get_code.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.tv_get_code:  //获取验证码
				getCode();
				break;
			case R.id.tv_title_right:  //确定
				String inputCode = et_code.getText().toString().trim();
				// The code is checked before the number, so when both are empty only the code
				// prompt appears.
				if(inputCode == null || TextUtils.isEmpty(inputCode)) {
					AbToastUtil.showToast(DeviceMoveActivity.this,"请输入验证码!");
				}else {
					// The server checks the code when the transfer is sent.
					String number = et_number.getText().toString().trim();
					// Only the length is tested. "13800138000" (11 digits) passes, "1380013800"
					// (10) is rejected, and any 11 characters are accepted, digits or not.
					if(number.length() != 11 ) {
						AbToastUtil.showToast(DeviceMoveActivity.this,"请输入正确手机号码!");
					}else {
						Intent intent = new Intent(DeviceMoveActivity.this, SearchFriendDetailActivity.class);
						intent.putExtra("number", number);
						intent.putExtra("id", id);
						intent.putExtra("code", inputCode);
						startActivity(intent);
					}
				}
				break;
			case R.id.bt_title_left:  //返回
				finish();
				break;
		}
	}

	//获得验证码
	private  void getCode(){
		// The number is read from preferences, not from et_number, so the SMS request uses the
		// stored phone whatever was typed on screen.
		String phone_no = AbSharedUtil.getString(this, "mobilephone");
		String url = Config.getApi("/common/sms_code/send");
		if (TextUtils.isEmpty(phone_no)){
			AbToastUtil.showToast(this,"请输入手机号");
		}else if(!AbStrUtil.isMobileNO(phone_no)) {
			AbToastUtil.showToast(this,"请输入正确手机号码");
		}else {
			// A new params object is built for each request and replaces the field's previous one.
			params = new AbRequestParams();
			params.put("phone_no",phone_no);
			TheApp.mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
				@Override
				public void onStart() {

				}

				@Override
				public void onFinish() {

				}

				@Override
				public void onSuccess(int statusCode, String content) {
					Gson gson = new Gson();
					// Only the success flag and message of the parsed reply are used.
					RootLoginData root = gson.fromJson(content,RootLoginData.class);
					boolean success = root.isSuccess();
					if(!success){
						AbToastUtil.showToast(TheApp.instance,"获取失败!");
					}else {
						AbToastUtil.showToast(TheApp.instance,root.getMsg());
						// The countdown starts only after a successful reply. A reply with success
						// false shows a toast and leaves the timer untouched.
						countTimer.start();
					}
				}

				@Override
				public void onFailure(int statusCode, String content,
									  Throwable error) {
					// A transport failure shows the throwable's message. The onStart and onFinish
					// callbacks above do nothing.
					AbToastUtil.showToast(TheApp.instance,error.getMessage());
				}
			});
		}
	}
}
