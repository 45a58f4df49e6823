/*
 * Shows the first-start guide, and on its start button records that the guide has been seen, then
 * moves on to MainActivity.
 */
package com.cysato;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.ugiant.AbActivity;
import com.ugiant.util.AbSharedUtil;

/**
 * The guide shown on the first start; it records notFirst, which WelcomeActivity reads.
 */
public class GuideActivity extends AbActivity {
	private Button bt_start;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		initViews();
		initData();
		setListeners();
	}

	@Override
	public void initViews() {
		bt_start = (Button) findViewById(R.id.bt_start);
	}

	@Override
	public void initData() {
	}

	@Override
	public void setListeners() {
		bt_start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag is written before navigating, so it is already saved when MainActivity
				// starts.
				AbSharedUtil.putBoolean(GuideActivity.this, "notFirst", true);
				startActivity(new Intent(GuideActivity.this, MainActivity.class));
				// finish removes the guide from the back stack, so Back from the main screen does
				// not return here.
				finish();
			}
		});
	}
}
