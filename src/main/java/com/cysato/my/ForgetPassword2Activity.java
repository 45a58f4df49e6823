/*
 * Second step of a password reset. It takes the phone number passed in the "phone_no" extra and
 * lets the user enter the SMS code, which ReadSmsContent may fill in from incoming messages, plus
 * a new password. Both go to the forget-password endpoint. The password is encoded with DES3Utils,
 * and that one encoded value is sent as both password and surePassword. A success reply opens the
 * login screen and finishes this one; any other reply or a failure shows a toast. The SMS observer
 * registered in initViews is unregistered in onDestroy.
 */
package com.cysato.my;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cysato.R;
import com.cysato.TheApp;
import com.cysato.entity.RootLoginData;
import com.cysato.util.Config;
import com.cysato.util.DES3Utils;
import com.cysato.util.ReadSmsContent;
import com.ugiant.AbActivity;
import com.ugiant.http.AbRequestParams;
import com.ugiant.http.AbStringHttpResponseListener;
import com.ugiant.util.AbToastUtil;
import com.ugiant.widget.ClearEditText;

public class ForgetPassword2Activity extends AbActivity implements View.OnClickListener {

	private RelativeLayout rl_title;
	private ClearEditText et_password;
	private Button bt_title_left;
	private TextView tv_title;
	private TextView tv_reset_password;
	private ClearEditText et_input_code;
	private ImageView iv_visibility;
	private ReadSmsContent readSmsContent;
	private String password;
	/**
	 * True means the password field is in visible-text mode, and each tap on iv_visibility flips
	 * it. It starts true, so the first tap switches the field to masked input.
	 */
	private boolean flag_visibility = true;

	private String phoneNo;
	private Intent intent;
	private String surePassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_password2);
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
		tv_reset_password = (TextView) findViewById(R.id.tv_reset_password);
		et_input_code = (ClearEditText) findViewById(R.id.et_input_code);
		et_password = (ClearEditText) findViewById(R.id.et_password);
		iv_visibility = (ImageView) findViewById(R.id.iv_visibility);
		// Watches incoming SMS so the verification code can be filled in automatically
		readSmsContent = new ReadSmsContent(new Handler(), this, et_input_code);
		getContentResolver().registerContentObserver(Uri.parse("content://sms/"),
				true, readSmsContent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		getContentResolver().unregisterContentObserver(readSmsContent);
	}

	@Override
	public void initData() {
		intent = getIntent();
		// Supplied by ForgetPassword1Activity after its code request succeeded; resetPassword
		// sends it unchanged.
		phoneNo = intent.getStringExtra("phone_no");
	}

	@Override
	public void setListeners() {
		bt_title_left.setOnClickListener(this);
		tv_reset_password.setOnClickListener(this);
		iv_visibility.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_visibility:
			if (!flag_visibility) {
				et_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				flag_visibility = true;
				iv_visibility.setImageResource(R.drawable.ic_visibility_yellow_24dp);
			} else if (flag_visibility) {
				et_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				flag_visibility = false;
				iv_visibility.setImageResource(R.drawable.ic_visibility_black);
			}
			// Moves the cursor back to the end of the current text after the input type changes,
			// so typing continues where the user left off.
			et_password.setSelection(et_password.length());
			break;
		case R.id.tv_reset_password:
			resetPassword();
			break;
		case R.id.bt_title_left:
			finish();
			break;
		default:
			break;
		}
	}

	private void resetPassword() {
		String url = Config.getApi("/api/member/forgetPwd");
		String code = et_input_code.getText().toString().trim();

		try {
			// The trimmed entry is encoded here, and the encoded string is what goes into both
			// password parameters below.
			password = DES3Utils.encode(et_password.getText().toString().trim());
		} catch (Exception e) {
			e.printStackTrace();
		}
		AbRequestParams params = new AbRequestParams();
		params.put("phone_no", phoneNo);
		params.put("code", code);
		params.put("password", password);
		// surePassword receives the same encoded value because this screen has only one password
		// entry.
		params.put("surePassword", password);
		TheApp.mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

			@Override
			public void onSuccess(int statusCode, String content) {
				Gson gson = new Gson();
				RootLoginData root = gson.fromJson(content, RootLoginData.class);
				boolean success = root.isSuccess();
				if (success) {
					AbToastUtil.showToast(TheApp.instance,  root.getMsg());
					// On success the user is sent to LoginActivity and this screen is finished, so
					// pressing back does not return to the reset form.
					startActivity(new Intent(ForgetPassword2Activity.this, LoginActivity.class));
					ForgetPassword2Activity.this.finish();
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
				// A network or HTTP failure only shows the throwable's message; the entered code
				// and password stay in place for another attempt.
				AbToastUtil.showToast(TheApp.instance, error.getMessage());
			}
		});
	}
}
