/*
 * Profile screen. Each onResume fills the phone, nickname and head image from shared prefs, then
 * fetches the user's current record and updates the views and prefs from it. Tapping the nickname,
 * e-mail or password row opens UpdateMeActivity with an action and a value; tapping the head row
 * starts a photo pick through UploadUtil. The picked file comes back in onActivityResult and is
 * uploaded; a second request then saves the returned path as the head image. The progress bar
 * stays up from the pick until either request ends. The signed requests send the user id with an
 * MD5String sign made from that id and the token.
 */
package com.cysato.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cysato.R;
import com.cysato.TheApp;
import com.cysato.entity.EntityUpload;
import com.cysato.entity.Root;
import com.cysato.entity.RootData;
import com.cysato.entity.RootSearchFrinedData;
import com.cysato.util.Config;
import com.cysato.util.LoginUtils;
import com.cysato.util.MD5String;
import com.ugiant.AbActivity;
import com.ugiant.http.AbRequestParams;
import com.ugiant.http.AbStringHttpResponseListener;
import com.ugiant.util.AbSharedUtil;
import com.ugiant.util.AbToastUtil;
import com.ugiant.util.AbUtilStr;
import com.ugiant.util.api.UploadUtil;
import com.ugiant.widget.CircleImageView;

import java.io.File;

/**
 * 个人信息: head image, nickname, phone; nickname, e-mail and password are changed in
 * UpdateMeActivity, the head image is uploaded here. Reloaded each time the screen shows.
 */
public class AboutMeActivity extends AbActivity implements View.OnClickListener {
	private Button bt_title_left;
	private TextView tv_title_name, tv_title_right;
	private RelativeLayout rl_head, rl_nick_name, rl_email, rl_password;
	private CircleImageView iv_user;
	private ProgressBar progressBar1;
	private TextView tv_nick_name, tv_phone, tv_email;
	/**
	 * Null until the head row is tapped; onActivityResult returns early while it is null, and the
	 * same instance that started the pick must read its result.
	 */
	private UploadUtil uploadUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_me);
		initViews();
		initData();
		setListeners();
	}

	@Override
	public void initViews() {
		bt_title_left = (Button) findViewById(R.id.bt_title_left);
		tv_title_name = (TextView) findViewById(R.id.tv_title_name);
		tv_title_right = (TextView) findViewById(R.id.tv_title_right);
		tv_title_name.setText("个人信息");
		tv_title_right.setVisibility(View.INVISIBLE);
		rl_head = (RelativeLayout) findViewById(R.id.rl_head);
		rl_nick_name = (RelativeLayout) findViewById(R.id.rl_nick_name);
		rl_email = (RelativeLayout) findViewById(R.id.rl_email);
		rl_password = (RelativeLayout) findViewById(R.id.rl_password);
		iv_user = (CircleImageView) findViewById(R.id.iv_user);
		progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
		tv_nick_name = (TextView) findViewById(R.id.tv_nick_name);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_email = (TextView) findViewById(R.id.tv_email);
	}

	@Override
	public void initData() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Values from prefs fill the screen at once; the server reply then overwrites the nickname
		// and head image.
		String phone = AbSharedUtil.getString(this, "mobilephone");
		tv_phone.setText(AbUtilStr.setString(phone));
		tv_nick_name.setText(AbUtilStr.setString(AbSharedUtil.getString(this, "user_name")));
		TheApp.mAbImageLoader.display(iv_user, AbSharedUtil.getString(this, "head_img"));
		getUserInfo(phone);
	}

	/** The user's own record (nickname, e-mail, head image) as the server has it now; the side menu shows its nickname and head image. */
	private void getUserInfo(String phone) {
		String url = Config.getApi("/api/member/logined/searchUserInfo");
		AbRequestParams params = new AbRequestParams();
		params.put("user_id", AbSharedUtil.getInt(this, "user_id"));
		// The sign is built from the stored user id and token, the same way as in every signed
		// request on this screen.
		params.put("sign", MD5String.SignUser(AbSharedUtil.getInt(this, "user_id"), AbSharedUtil.getString(this, "token")));
		params.put("login_name", phone);
		TheApp.mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				Gson gson = new Gson();
				RootSearchFrinedData root = gson.fromJson(content, RootSearchFrinedData.class);
				// On failure the same reply is parsed again as Root so LoginUtils can show its
				// tip.
				if (!root.isSuccess()) {
					LoginUtils.showUserTip(AboutMeActivity.this, gson.fromJson(content, Root.class));
					return;
				}
				tv_nick_name.setText(AbUtilStr.setString(root.getUser().getNick_name()));
				tv_email.setText(AbUtilStr.setString(root.getUser().getEmail(), "修改"));
				// Stored so the next onResume and other screens start from the server's values.
				AbSharedUtil.putString(AboutMeActivity.this, "user_name", root.getUser().getNick_name());
				AbSharedUtil.putString(AboutMeActivity.this, "head_img", root.getUser().getHead_img());
				TheApp.mAbImageLoader.display(iv_user, root.getUser().getHead_img());
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				AbToastUtil.showToast(TheApp.instance, error.getMessage());
			}

			@Override
			public void onFinish() {
			}
		});
	}

	@Override
	public void setListeners() {
		bt_title_left.setOnClickListener(this);
		rl_head.setOnClickListener(this);
		rl_nick_name.setOnClickListener(this);
		rl_email.setOnClickListener(this);
		rl_password.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_head:
			// A new UploadUtil on each tap; it is kept in the field because onActivityResult must
			// hand the result to the same instance.
			uploadUtil = new UploadUtil();
			uploadUtil.upload(this);
			break;
		case R.id.rl_nick_name:
			// The current nickname is passed for editing; e-mail sends an empty value and password
			// sends null in the same "value" extra.
			updateMe("nick_name", tv_nick_name.getText().toString());
			break;
		case R.id.rl_email:
			updateMe("email", "");
			break;
		case R.id.rl_password:
			updateMe("password", null);
			break;
		case R.id.bt_title_left:
			finish();
			break;
		default:
			break;
		}
	}

	private void updateMe(String action, String value) {
		Intent intent = new Intent(this, UpdateMeActivity.class);
		intent.putExtra("action", action);
		intent.putExtra("value", value);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (uploadUtil == null) {
			return;
		}
		// A null file means there is nothing to upload, so the progress bar stays hidden and no
		// request is sent.
		File file = uploadUtil.imageResult(this, requestCode, resultCode, data);
		if (file != null) {
			// Shown here and hidden again only when the upload fails or the head update ends.
			progressBar1.setVisibility(View.VISIBLE);
			uploadFile(file);
		}
	}

	/** Uploads the picked photo, then makes it the head image. */
	private void uploadFile(File file) {
		AbRequestParams params = new AbRequestParams();
		params.put("imagefile", file);
		TheApp.mAbHttpUtil.post(Config.getApi("/common/photo/upload"), params, new AbStringHttpResponseListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				Gson gson = new Gson();
				EntityUpload upload = gson.fromJson(content, EntityUpload.class);
				if (upload.isSuccess()) {
					// The path without the domain goes into the update request; the full URL is
					// kept for display and prefs once that update succeeds.
					updateHead(upload.getNo_domain_picUrl(), upload.getPicUrl());
				} else {
					// The update step will not run, so the progress bar is hidden here.
					progressBar1.setVisibility(View.GONE);
					// Uses the server's message if there is one, otherwise a fixed text.
					AbToastUtil.showToast(AboutMeActivity.this, upload.getMsg() != null ? upload.getMsg() : "上传失败,请稍后再试!");
				}
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				progressBar1.setVisibility(View.GONE);
				AbToastUtil.showToast(TheApp.instance, error.getMessage());
			}

			@Override
			public void onFinish() {
			}
		});
	}

	/**
	 * Second step of the head change: stores the uploaded path on the user record. picUrl is final
	 * so the callback can use it.
	 */
	private void updateHead(String head_img, final String picUrl) {
		AbRequestParams params = new AbRequestParams();
		params.put("user_id", AbSharedUtil.getInt(this, "user_id"));
		params.put("sign", MD5String.SignUser(AbSharedUtil.getInt(this, "user_id"), AbSharedUtil.getString(this, "token")));
		params.put("update_type", "head_img");
		params.put("head_img", head_img);
		TheApp.mAbHttpUtil.post(Config.getApi("/api/member/logined/update"), params, new AbStringHttpResponseListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				// Hidden before the reply is parsed, so the bar is gone for both a success and a
				// refused reply.
				progressBar1.setVisibility(View.GONE);
				Gson gson = new Gson();
				RootData rootData = gson.fromJson(content, RootData.class);
				if (rootData.isSuccess()) {
					// The side menu shows the head image from this pref.
					AbSharedUtil.putString(AboutMeActivity.this, "head_img", picUrl);
					TheApp.mAbImageLoader.display(iv_user, picUrl);
					AbToastUtil.showToast(TheApp.instance, rootData.getMsg());
				} else {
					LoginUtils.showUserTip(AboutMeActivity.this, gson.fromJson(content, Root.class));
				}
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				progressBar1.setVisibility(View.GONE);
				AbToastUtil.showToast(TheApp.instance, error.getMessage());
			}

			@Override
			public void onFinish() {
			}
		});
	}
}
