/*
 * Shows a user from the starting intent's extras (id, nickname, phone, description, head image),
 * and the action extra decides which buttons appear. Share opens ShareDeviceActivity with the
 * friend's id. Delete asks for confirmation in MyDialog first; add posts at once. Both server
 * calls go through post, which sends the user id, the MD5String sign and the friend id. On success
 * post sets the result and finishes; on a refused reply it shows LoginUtils' tip and the screen
 * stays open.
 */
package com.cysato.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cysato.R;
import com.cysato.TheApp;
import com.cysato.entity.Root;
import com.cysato.entity.RootData;
import com.cysato.util.Config;
import com.cysato.util.LoginUtils;
import com.cysato.util.MD5String;
import com.cysato.widget.MyDialog;
import com.ugiant.AbActivity;
import com.ugiant.http.AbRequestParams;
import com.ugiant.http.AbStringHttpResponseListener;
import com.ugiant.util.AbSharedUtil;
import com.ugiant.util.AbToastUtil;
import com.ugiant.util.AbUtilStr;
import com.ugiant.widget.CircleImageView;

/**
 * 详细资料: a friend (action 1, from FrinedActivity: share devices or delete, result 21 + position)
 * or a user found by phone (action 2, from SearchFrinedActivity: add as friend, RESULT_OK).
 */
public class FrinedDetailActivity extends AbActivity implements View.OnClickListener {
	private Button bt_title_left;
	private TextView tv_title_name, tv_title_right;
	private CircleImageView iv_user_icon;
	private TextView tv_frined_nickName, tv_frined_phoneNumber, tv_frined_description;
	private TextView tv_share_device, tv_delete_frined, tv_add_frined;
	private int action, position, frined_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_frined_detail);
		initViews();
		initData();
		setListeners();
	}

	@Override
	public void initViews() {
		bt_title_left = (Button) findViewById(R.id.bt_title_left);
		tv_title_name = (TextView) findViewById(R.id.tv_title_name);
		tv_title_right = (TextView) findViewById(R.id.tv_title_right);
		tv_title_name.setText("详细资料");
		tv_title_right.setVisibility(View.INVISIBLE);
		iv_user_icon = (CircleImageView) findViewById(R.id.iv_user_icon);
		tv_frined_nickName = (TextView) findViewById(R.id.tv_frined_nickName);
		tv_frined_phoneNumber = (TextView) findViewById(R.id.tv_frined_phoneNumber);
		tv_frined_description = (TextView) findViewById(R.id.tv_frined_description);
		tv_share_device = (TextView) findViewById(R.id.tv_share_device);
		tv_delete_frined = (TextView) findViewById(R.id.tv_delete_frined);
		tv_add_frined = (TextView) findViewById(R.id.tv_add_frined);
	}

	@Override
	public void initData() {
		Intent intent = getIntent();
		// With no action extra the screen behaves as the found-user case and shows only the add
		// button.
		action = intent.getIntExtra("action", 2);
		position = intent.getIntExtra("position", -1);
		// If the extra is missing, -1 is what post sends as friend_user_id.
		frined_id = intent.getIntExtra("frined_id", -1);
		String nickname = intent.getStringExtra("frined_nickname");
		String phone = intent.getStringExtra("frined_phone");
		String description = intent.getStringExtra("frined_description");
		// Shows the nickname, or the phone when the nickname is null or empty.
		tv_frined_nickName.setText(AbUtilStr.setString(nickname != null && nickname.length() > 0 ? nickname : phone));
		tv_frined_phoneNumber.setText("手机号：" + AbUtilStr.setString(phone));
		// Without a description the view keeps the visibility the layout gives it.
		if (description != null && description.length() > 0) {
			tv_frined_description.setVisibility(View.VISIBLE);
			tv_frined_description.setText("备注：" + description);
		}
		TheApp.mAbImageLoader.display(iv_user_icon, intent.getStringExtra("head_img"));
		// A friend can be shared with or deleted; a found user can only be added.
		tv_share_device.setVisibility(action == 1 ? View.VISIBLE : View.GONE);
		tv_delete_frined.setVisibility(action == 1 ? View.VISIBLE : View.GONE);
		tv_add_frined.setVisibility(action == 1 ? View.GONE : View.VISIBLE);
	}

	@Override
	public void setListeners() {
		bt_title_left.setOnClickListener(this);
		tv_share_device.setOnClickListener(this);
		tv_delete_frined.setOnClickListener(this);
		tv_add_frined.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_share_device:
			Intent intent = new Intent(this, ShareDeviceActivity.class);
			// The key is spelled "frined_Id" with a capital I, and ShareDeviceActivity must read
			// that exact key.
			intent.putExtra("frined_Id", frined_id);
			startActivity(intent);
			break;
		case R.id.tv_delete_frined:
			// Deleting runs post only from the dialog's confirm, while adding below posts with no
			// prompt.
			new MyDialog(this) {
				@Override
				public void confirm() {
					post("/api/logined/friend_invite/delFriendInvite");
				}
			}.setDialog("", "删除后将不再是好友,确认要删除吗?", 3);
			break;
		case R.id.tv_add_frined:
			post("/api/logined/friend_invite/addFriendInvite");
			break;
		case R.id.bt_title_left:
			finish();
			break;
		default:
			break;
		}
	}

	/** Adds or deletes this friend; on success hands the result back and closes. */
	private void post(final String path) {
		String url = Config.getApi(path);
		AbRequestParams params = new AbRequestParams();
		params.put("user_id", AbSharedUtil.getInt(this, "user_id"));
		// The sign is built from the stored user id and token, the same as in the other signed
		// requests.
		params.put("sign", MD5String.SignUser(AbSharedUtil.getInt(this, "user_id"), AbSharedUtil.getString(this, "token")));
		params.put("friend_user_id", frined_id);
		TheApp.mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				Gson gson = new Gson();
				RootData rootData = gson.fromJson(content, RootData.class);
				// A refused reply is parsed again as Root for LoginUtils; the screen stays open
				// and no result is set.
				if (!rootData.isSuccess()) {
					LoginUtils.showUserTip(FrinedDetailActivity.this, gson.fromJson(content, Root.class));
					return;
				}
				// The server's message is shown for both add and delete.
				AbToastUtil.showToast(TheApp.instance, rootData.getMsg());
				Intent data = new Intent();
				if (action == 1) {
					// FrinedActivity removes the row at this position on result 21.
					data.putExtra("position", position);
					setResult(21, data);
				} else {
					// The found-user case returns RESULT_OK with an empty intent; position is sent
					// only for a friend.
					setResult(RESULT_OK, data);
				}
				// Finishing straight after setResult delivers the result to the screen that
				// started this one.
				finish();
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				// A transport failure only shows a toast, so the user can tap the button again.
				AbToastUtil.showToast(TheApp.instance, error.getMessage());
			}

			@Override
			public void onFinish() {
			}
		});
	}
}
