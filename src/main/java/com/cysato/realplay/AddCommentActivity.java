/*
 * Lets the user write a comment on an item whose id comes from the launching intent, checks the
 * text, and posts it with a signed user id to the comment submission API. A publish tap passes
 * three checks in order (id present, characters accepted, text not empty) before addComment runs.
 * The publish control is made unclickable while the request is pending and is made clickable again
 * on a network failure or a rejected response. On success the caller gets RESULT_OK with type
 * "updateComment" and the screen closes.
 */
package com.cysato.realplay;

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
 * 添加评论
 */
public class AddCommentActivity extends AbActivity implements View.OnClickListener {
	private Button bt_title_left;
	private TextView tv_title_name;
	private TextView tv_title_right;
	private EditText et_content;
	/**
	 * Item id read from the "id" extra; -1 means it was absent, and a publish tap then shows an
	 * error and closes the screen.
	 */
	private int id;
	private long lastTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_comment);
		initViews();
		initData();
		setListeners();
	}

	@Override
	public void initViews() {
		id = getIntent().getIntExtra("id", -1);
		bt_title_left = (Button) findViewById(R.id.bt_title_left);
		tv_title_name = (TextView) findViewById(R.id.tv_title_name);
		tv_title_right = (TextView) findViewById(R.id.tv_title_right);
		tv_title_name.setText("添加评论");
		tv_title_right.setText("发布");
		et_content = (EditText) findViewById(R.id.et_content);
	}

	@Override
	public void initData() {

	}

	@Override
	public void setListeners() {
		bt_title_left.setOnClickListener(this);
		tv_title_right.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_title_left:
			finish();
			break;
		case R.id.tv_title_right:
			if (id != -1) {
				String content = et_content.getText().toString().trim();
				if (containsEmoji(content)) {
					AbToastUtil.showToast(this, "不支持输入Emoji表情符号");
				} else {
					if (!TextUtils.isEmpty(content)) {
						// Stops repeated taps from posting the same comment twice while the
						// request is in flight; both failure paths in addComment make it clickable
						// again.
						tv_title_right.setClickable(false);
						addComment(content);
					} else {
						AbToastUtil.showToast(this, "请填写评论内容");
					}
				}
			} else {
				AbToastUtil.showToast(this, "设备Id有误,请重试");
				finish();
			}
			break;
		}
	}

	private void addComment(String content) {
		String url = Config.getApi("/api/logined/comment/submitComment");
		AbRequestParams params = new AbRequestParams();
		// 用户ID
		params.put("user_id",
				AbSharedUtil.getInt(TheApp.instance, "user_id"));
		// The signature is built by MD5String.SignUser from the user_id and token held in shared
		// preferences, the same user_id sent above.
		String sign = MD5String.SignUser(
				AbSharedUtil.getInt(TheApp.instance, "user_id"),
				AbSharedUtil.getString(TheApp.instance, "token"));
		params.put("sign", sign);
		params.put("obj_type", 1);
		params.put("obj_id", id);
		params.put("comment", content);
		TheApp.mAbHttpUtil.post(url, params,
				new AbStringHttpResponseListener() {

					@Override
					public void onSuccess(int statusCode, String content) {
						Gson gson = new Gson();
						RootData rootData = gson.fromJson(content,
								RootData.class);
						// A rejected response is parsed a second time as Root so LoginUtils can
						// show the server's message to the user.
						boolean success = rootData.isSuccess();
						if (!success) {
							tv_title_right.setClickable(true);
							LoginUtils.showUserTip(AddCommentActivity.this, gson
									.fromJson(content, Root.class));
						} else {
							AbToastUtil.showToast(AddCommentActivity.this, "发布成功");
							// The result intent carries type "updateComment" with RESULT_OK so the
							// launching screen can tell a comment was added.
							Intent intent = new Intent();
							intent.putExtra("type", "updateComment");
							AddCommentActivity.this.setResult(RESULT_OK,
									intent);
							finish();
						}
					}

					@Override
					public void onStart() {
						
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						tv_title_right.setClickable(true);
						AbToastUtil.showToast(TheApp.instance,
								error.getMessage());
					}

					@Override
					public void onFinish() {

					}
				});
	}

	/**
	 * 检测是否有emoji表情
	 */
	public static boolean containsEmoji(String source) {
		// Scans each UTF-16 char and returns true at the first one that isEmojiCharacter rejects.
		// Characters outside the accepted ranges therefore count as emoji, for example control
		// char 0x01 or either half of a surrogate pair (U+1F600 is stored as 0xD83D 0xDE00, and
		// 0xD800–0xDFFF lies in no range). An empty string returns false.
		int len = source.length();
		for (int i = 0; i < len; i++) {
			char codePoint = source.charAt(i);
			if (!isEmojiCharacter(codePoint)) {
				// 判断到了这里表明，确认有表情字符
				return true;
			}
		}
		return false;
	}

	/**
	 * Accepts NUL, tab, LF, CR, 0x20–0xD7FF and 0xE000–0xFFFD; a Java char never exceeds 0xFFFF,
	 * so surrogate halves fall outside every range.
	 */
	private static boolean isEmojiCharacter(char codePoint) {
		return (codePoint == 0x0) || (codePoint == 0x9) || (codePoint == 0xA)
				|| (codePoint == 0xD)
				|| ((codePoint >= 0x20) && (codePoint <= 0xD7FF))
				|| ((codePoint >= 0xE000) && (codePoint <= 0xFFFD))
				|| ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF));
	}
}
