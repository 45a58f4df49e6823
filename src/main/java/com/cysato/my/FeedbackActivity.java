/*
 * Lets a signed-in user send a free-text feedback message from the title bar's save button.
 * onClick reads the stored login flag on each tap; only when it is true does sendFeedback trim the
 * input, refuse empty text, and post it with a signed user id and a fixed title. A successful
 * reply closes the screen, and a failed one goes to the login tip helper.
 */
package com.cysato.my;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cysato.R;
import com.cysato.TheApp;
import com.cysato.entity.Root;
import com.cysato.entity.RootData;
import com.cysato.util.Config;
import com.cysato.util.LoginUtils;
import com.cysato.util.MD5String;
import com.ugiant.AbActivity;
import com.ugiant.http.AbRequestParams;
import com.ugiant.http.AbStringHttpResponseListener;
import com.ugiant.util.AbSharedUtil;
import com.ugiant.util.AbToastUtil;

/**
 * @title:问题反馈
 */
public class FeedbackActivity extends AbActivity implements OnClickListener {
    private boolean isLogin;//是否登录
	private TextView tv_title_right;//保存
	private Button bt_title_left;//返回
	private TextView tv_title_name;//标题
	private EditText et_idea;
	private TextView tv_idea;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		initViews();
		initData();
		setListeners();
	}

	@Override
	public void initViews() {
		bt_title_left = (Button) findViewById(R.id.bt_title_left);
		tv_title_right = (TextView) findViewById(R.id.tv_title_right);
		tv_title_name = (TextView) findViewById(R.id.tv_title_name);
		tv_title_right.setText("保存");
		tv_title_name.setText("问题反馈");
		et_idea = (EditText) findViewById(R.id.et_idea);
	}

	@Override
	public void initData() {
	}
	
	@Override
	public void setListeners() {
		bt_title_left.setOnClickListener(this);
		tv_title_right.setOnClickListener(this);
		et_idea.addTextChangedListener(new OnTextChangeListener());//设置输入框的变化监听
	}
	
	@Override
	public void onClick(View v) {
		// Read on every tap, so a login made elsewhere takes effect without recreating this
		// screen.
		isLogin = AbSharedUtil.getBoolean(FeedbackActivity.this, "isLogin", false);
		switch (v.getId()) {
		case R.id.tv_title_right://保存
			if(isLogin){
				sendFeedback();
			}else{
				AbToastUtil.showToast(FeedbackActivity.this, "请先登录");
			}
			break;			
		case R.id.bt_title_left:
			finish();
			break;
		}
	}

	/** 请求接口 发送反馈意见
	 * 
	 */
	private void sendFeedback() {
		// Trimmed before the check, so input made only of spaces counts as empty.
		String context = et_idea.getText().toString().trim();
		if(TextUtils.isEmpty(context)){
			AbToastUtil.showToast(FeedbackActivity.this, "请填写内容!");
		}else{
			String url = Config.getApi("/api/member/logined/submitSuggestion");
	        AbRequestParams params = new AbRequestParams();
			// Sign and user id are read through the application instance, built the same way as in
			// the other logged-in requests.
			String sign = MD5String.SignUser(AbSharedUtil.getInt(TheApp.instance, "user_id"), AbSharedUtil.getString(TheApp.instance, "token"));
			params.put("user_id", AbSharedUtil.getInt(TheApp.instance, "user_id"));
			params.put("sign", sign);
	        // Title is fixed; only the context field carries the user's text.
	        params.put("title", "这个问题很严重");
	        params.put("context", context);
	        TheApp.mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
				@Override
				public void onSuccess(int statusCode, String content) {
					Gson gson = new Gson();
					RootData entity = gson.fromJson(content, RootData.class);
					boolean success = entity.isSuccess();
					if(success){
						AbToastUtil.showToast(FeedbackActivity.this, "提交成功!");
						// Closes only after the server confirms; on failure the text stays in the
						// box for another try.
						finish();
					}else{
						Root rootError = gson.fromJson(content, Root.class);
						LoginUtils.showUserTip(FeedbackActivity.this, rootError);
					}
				}
				@Override
				public void onStart() {
				}
				@Override
				public void onFailure(int statusCode, String content,
						Throwable error) {
					// Network errors only show a toast and leave the typed text in place.
					AbToastUtil.showToast(TheApp.instance, error.getMessage());					
				}
				@Override
				public void onFinish() {
				}
	        });
		}
	}
	
	class OnTextChangeListener implements TextWatcher{

		@Override
		public void afterTextChanged(Editable s) {
			// Remaining count against 256, e.g. 250 characters typed leaves 6.
			int i = 256 - s.length();
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	}
}
