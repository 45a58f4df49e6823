/*
 * Shows the help centre screen: onCreate inflates the layout, finds the title bar and two row
 * views, and makes this activity the single click listener for the back button and both rows, so
 * onClick routes every tap by view id.
 */
package com.cysato.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysato.R;
import com.cysato.TheApp;
import com.ugiant.AbActivity;

public class HelpActivity extends AbActivity implements View.OnClickListener{


	private Button bt_title_left;
	private TextView tv_title_right;
	private TextView tv_title_name;
	//常见问题
	private RelativeLayout rl_help_question;
	//意见反馈
	private RelativeLayout rl_help_feedback;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		initViews();
		initData();
		// Must run after initViews, since the listener targets are null until the views are looked
		// up.
		setListeners();
	}
	@Override
	public void initViews() {
		this.bt_title_left=(Button) findViewById(R.id.bt_title_left);
		this.tv_title_right=(TextView) findViewById(R.id.tv_title_right);
		this.tv_title_name=(TextView) findViewById(R.id.tv_title_name);
		tv_title_name.setText("帮助中心");
		// INVISIBLE hides the unused right-hand title text but keeps its space, so the title
		// layout does not shift.
		tv_title_right.setVisibility(View.INVISIBLE);
		this.rl_help_question=(RelativeLayout) findViewById(R.id.rl_help_question);
		this.rl_help_feedback=(RelativeLayout) findViewById(R.id.rl_help_feedback);
		
		
		
		
	}

	@Override
	public void initData() {
		
		
	}

	@Override
	public void setListeners() {
		bt_title_left.setOnClickListener(this);
		rl_help_question.setOnClickListener(this);
		rl_help_feedback.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		// The question and feedback rows each start their own screen, using the application
		// instance as the Intent context; back just closes this activity and any other id does
		// nothing.
		switch (v.getId()) {
		case R.id.rl_help_question://常见问题
			intent	=new Intent(TheApp.instance,QuestionActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_help_feedback://意见反馈
			intent	=new Intent(TheApp.instance,FeedbackActivity.class);
			startActivity(intent);
			break;
		case R.id.bt_title_left://返回
			finish();
			break;
		default:
			break;
		}
		
		
	}
	
	
	
	
}
