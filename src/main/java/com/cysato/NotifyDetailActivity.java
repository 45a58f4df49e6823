/*
 * Displays a single notification from the extras it is started with: the created time, the content
 * text and a head image. It makes no request of its own, and the left title button closes it.
 */
package com.cysato;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ugiant.AbActivity;
import com.ugiant.util.AbUtilStr;
import com.ugiant.widget.CircleImageView;

/**
 * 通知详情: one notification as NotifyActivity passes it (created, content, head_img); that screen
 * has already marked it read.
 */
public class NotifyDetailActivity extends AbActivity implements View.OnClickListener {
	private Button bt_title_left;
	private TextView tv_title_name, tv_title_right, tv_time, tv_content;
	private CircleImageView iv_head;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notify_detail);
		initViews();
		initData();
		setListeners();
	}

	@Override
	public void initViews() {
		bt_title_left = (Button) findViewById(R.id.bt_title_left);
		tv_title_name = (TextView) findViewById(R.id.tv_title_name);
		tv_title_right = (TextView) findViewById(R.id.tv_title_right);
		tv_title_name.setText("通知详情");
		// INVISIBLE hides the right title slot but keeps its space in the layout.
		tv_title_right.setVisibility(View.INVISIBLE);
		iv_head = (CircleImageView) findViewById(R.id.iv_head);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_content = (TextView) findViewById(R.id.tv_content);
	}

	@Override
	public void initData() {
		// getStringExtra returns null for a missing extra, so each value passes through
		// AbUtilStr.setString before it is shown.
		tv_time.setText(AbUtilStr.setString(getIntent().getStringExtra("created")));
		tv_content.setText(AbUtilStr.setString(getIntent().getStringExtra("content")));
		// The shared image loader from TheApp draws the head image from its url into the round
		// view.
		TheApp.mAbImageLoader.display(iv_head, getIntent().getStringExtra("head_img"));
	}

	@Override
	public void setListeners() {
		bt_title_left.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The left title button is the only view registered for clicks.
		if (v.getId() == R.id.bt_title_left) {
			finish();
		}
	}
}
