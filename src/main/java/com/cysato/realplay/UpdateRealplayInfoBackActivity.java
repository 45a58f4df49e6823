/*
 * Edits one text for the calling screen and returns it. The type extra, default 1, picks the title
 * and the hint, and the content extra fills the field. Saving returns RESULT_OK with the same type
 * and the trimmed text, while back finishes with no result set, which the caller receives as
 * RESULT_CANCELED.
 */
package com.cysato.realplay;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cysato.R;
import com.ugiant.AbActivity;
import com.ugiant.util.AbToastUtil;

/**
 * 修改名称(type 1) / 简介(type 2): edits one text and hands it back with the same type.
 */
public class UpdateRealplayInfoBackActivity extends AbActivity implements View.OnClickListener {
	private Button bt_title_left;
	private TextView tv_title_name;
	private TextView tv_title_right;
	private EditText et_content;
	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_realplay_info_back);
		initViews();
		initData();
		setListeners();
	}

	@Override
	public void initViews() {
		// Only 2 means the introduction; any other value is treated as the name.
		type = getIntent().getIntExtra("type", 1);
		bt_title_left = (Button) findViewById(R.id.bt_title_left);
		tv_title_name = (TextView) findViewById(R.id.tv_title_name);
		tv_title_right = (TextView) findViewById(R.id.tv_title_right);
		tv_title_name.setText(type == 2 ? "修改简介" : "修改名称");
		tv_title_right.setText("保存");
		et_content = (EditText) findViewById(R.id.et_content);
		et_content.setHint(type == 2 ? "请输入简介" : "请输入名称");
	}

	@Override
	public void initData() {
		String content = getIntent().getStringExtra("content");
		if (content != null) {
			et_content.setText(content);
			// The cursor is placed after the existing text, ready for editing.
			et_content.setSelection(content.length());
		}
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
			// Whitespace is trimmed, so a blank or space-only entry is refused with a toast and
			// the screen stays open.
			String content = et_content.getText().toString().trim();
			if (TextUtils.isEmpty(content)) {
				AbToastUtil.showToast(this, "请输入内容");
			} else {
				Intent intent = new Intent();
				// The type is echoed back so the caller knows which field the text belongs to.
				intent.putExtra("type", type);
				intent.putExtra("content", content);
				setResult(RESULT_OK, intent);
				finish();
			}
			break;
		}
	}
}
