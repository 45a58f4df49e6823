/*
 * Shows one notice's time and content from the starting intent's extras "created" and "content".
 * The back button in the title bar closes the screen.
 */
package com.cysato.message;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cysato.R;
import com.ugiant.AbActivity;
import com.ugiant.util.AbUtilStr;

/**
 * 公告详情: one system notice as AnnouncementActivity passes it (created, content).
 */
public class AnnouncementDetailActivity extends AbActivity implements View.OnClickListener {
	private Button bt_title_left;
	private TextView tv_title_name, tv_title_right, tv_time, tv_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views must be found before initData fills them and before setListeners attaches the back
		// button.
		setContentView(R.layout.activity_announcement_detail);
		initViews();
		initData();
		setListeners();
	}

	@Override
	public void initViews() {
		bt_title_left = (Button) findViewById(R.id.bt_title_left);
		tv_title_name = (TextView) findViewById(R.id.tv_title_name);
		tv_title_right = (TextView) findViewById(R.id.tv_title_right);
		tv_title_name.setText("公告详情");
		// INVISIBLE rather than GONE keeps the right item's space, so the title keeps its place in
		// the bar.
		tv_title_right.setVisibility(View.INVISIBLE);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_content = (TextView) findViewById(R.id.tv_content);
	}

	@Override
	public void initData() {
		tv_time.setText(AbUtilStr.setString(getIntent().getStringExtra("created")));
		tv_content.setText(AbUtilStr.setString(getIntent().getStringExtra("content")));
	}

	@Override
	public void setListeners() {
		bt_title_left.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the back button is registered here, so any other id is ignored.
		if (v.getId() == R.id.bt_title_left) {
			finish();
		}
	}
}
