/*
 * First step of a password reset. It reads the phone number the user typed and checks it with
 * AbStrUtil.isMobileNO. It then posts the number to the SMS-code endpoint through the shared
 * TheApp.mAbHttpUtil client. onCreate finds the views before attaching listeners, so onClick can
 * rely on those fields being set. When the server's JSON reports success, the number is handed to
 * ForgetPassword2Activity in the "phone_no" extra; otherwise the server's message is shown as a
 * toast.
 */
package com.cysato.my;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cysato.R;
import com.cysato.TheApp;
import com.cysato.entity.RootLoginData;
import com.cysato.util.Config;
import com.ugiant.AbActivity;
import com.ugiant.http.AbRequestParams;
import com.ugiant.http.AbStringHttpResponseListener;
import com.ugiant.util.AbStrUtil;
import com.ugiant.util.AbToastUtil;
import com.ugiant.widget.ClearEditText;

public class ForgetPassword1Activity extends AbActivity implements View.OnClickListener {
	private RelativeLayout rl_title;
	private ClearEditText et_inputPhone;

	private Button bt_title_left;
	private TextView tv_title;
	private TextView tv_getCode;

	/**
	 * Trimmed number from the last tap on the get-code view. sendCode reads this field instead of
	 * taking a parameter, so the field must be set before sendCode runs.
	 */
	private String phone_no;
	private boolean isSendCodeSuccess = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_password);
		initViews();
		initData();
		setListeners();
	}

	@Override
	public void initViews() {
		rl_title = (RelativeLayout) findViewById(R.id.rl_title);
		bt_title_left = (Button) rl_title.findViewById(R.id.bt_title_left);
		tv_title = (TextView) rl_title.findViewById(R.id.tv_title);
		tv_title.setVisibility(View.VISIBLE);
		tv_getCode = (TextView) findViewById(R.id.tv_get_code);
		et_inputPhone = (ClearEditText) findViewById(R.id.et_phone_number);
	}

	@Override
	public void initData() {

	}

	@Override
	public void setListeners() {
		bt_title_left.setOnClickListener(this);
		tv_getCode.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.tv_get_code:
			phone_no = et_inputPhone.getText().toString().trim();
			// An invalid number stops here with a toast, and no request is sent.
			if (!AbStrUtil.isMobileNO(phone_no)) {
				AbToastUtil.showToast(ForgetPassword1Activity.this, "请输入正确手机号码");
			} else {
				sendCode();
			}
			break;
		case R.id.bt_title_left:
			finish();
			break;
		default:
			break;
		}
	}

	private void sendCode() {
		String url = Config.getApi("/common/sms_code/send");
		AbRequestParams params = new AbRequestParams();
		params.put("phone_no", phone_no);
		TheApp.mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

			@Override
			public void onSuccess(int statusCode, String content) {
				Gson gson = new Gson();
				// The reply is parsed as RootLoginData, and only its success flag and message are
				// used here.
				RootLoginData root = gson.fromJson(content, RootLoginData.class);
				boolean success = root.isSuccess();
				if (success) {
					AbToastUtil.showToast(TheApp.instance, "验证码已发送");
					Intent intent = new Intent();
					// This key must match the one ForgetPassword2Activity.initData reads, or the
					// next screen gets no phone number.
					intent.putExtra("phone_no", phone_no);
					intent.setClass(ForgetPassword1Activity.this, ForgetPassword2Activity.class);
					startActivity(intent);
				} else {
					AbToastUtil.showToast(TheApp.instance, root.getMsg());
				}
				Log.d("ForgetPasswordActivity", content);
			}

			@Override
			public void onStart() {

			}

			@Override
			public void onFinish() {

			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				// On a network or HTTP failure, the throwable's message is shown as a toast and
				// the user stays on this screen.
				AbToastUtil.showToast(TheApp.instance, error.getMessage());
			}
		});

	}

}
