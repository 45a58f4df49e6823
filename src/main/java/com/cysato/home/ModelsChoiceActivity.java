/*
 * Shows three security-mode tabs, home, going out and sleep, each swapping its own fragment into
 * context_frame and making one of the indicator views view_1 to view_3 visible. The three
 * fragments are created once in initViews and reused, so a tab click replaces the frame's content
 * with a kept instance; home is committed and tinted orange at start. Tab text colour is set in
 * two places: touch listeners tint a pressed tab at once and restore it if the press ends without
 * a click, and onClick sets all three colours and indicators as the final state.
 */
package com.cysato.home;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cysato.R;
import com.ugiant.AbActivity;

/**
 * @功能 安防模式选择界面
 */
public class ModelsChoiceActivity extends AbActivity implements View.OnClickListener {

	private Button bt_title_left;
	private TextView tv_title_right, tv_title_name;// 顶部标栏区域
	private TextView tv_home,tv_goout,tv_sleep;
	private FragmentManager fragmentManager;
	/**
	 * A FragmentTransaction may be committed only once, so onClick begins a new one before each
	 * replace.
	 */
	private FragmentTransaction transition;
	private FragementModelHome fragementModelHome;
	private FragementModelGoOut fragementModelGoOut;
	private FragementModelSleep fragementModelSleep;
	/**
	 * The visible indicator marks the selected tab; the touch listeners read it to restore a tab's
	 * colour.
	 */
	private View view_1,view_2,view_3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_models_choice);
		initViews();
		initData();
		setListeners();
	}

	@Override
	public void initViews() {

		bt_title_left = (Button) findViewById(R.id.bt_title_left);
		tv_title_right = (TextView) findViewById(R.id.tv_title_right);
		tv_title_name = (TextView) findViewById(R.id.tv_title_name);
		tv_title_name.setText("安防模式选择");
		// INVISIBLE rather than GONE keeps the right title's space in the bar, so the layout does
		// not shift.
		tv_title_right.setVisibility(View.INVISIBLE);
		tv_home = (TextView) findViewById(R.id.tv_home);
		tv_goout = (TextView) findViewById(R.id.tv_goout);
		tv_sleep = (TextView) findViewById(R.id.tv_sleep);
		tv_home.setTextColor(getResources()
				.getColor(R.color.text_color_orange));
		
		fragmentManager = getSupportFragmentManager();
		transition = fragmentManager.beginTransaction();
		fragementModelHome = new FragementModelHome();
		fragementModelGoOut = new FragementModelGoOut();
		fragementModelSleep = new FragementModelSleep();
		
		view_1 = findViewById(R.id.view_1);
		view_2 = findViewById(R.id.view_2);
		view_3 = findViewById(R.id.view_3);
		
		// Only the fragment is set here; which indicator shows at start comes from the layout.
		transition.replace(R.id.context_frame, fragementModelHome).commit();

	}

	@Override
	public void initData() {

	}

	@Override
	public void setListeners() {
		bt_title_left.setOnClickListener(this);
		tv_home.setOnClickListener(this);
		tv_goout.setOnClickListener(this);
		tv_sleep.setOnClickListener(this);
		
		tv_home.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only the pressed tab is tinted here, on touch down; the other tabs are reset in
				// onClick. A press that slides off the tab ends without a click, so the tab takes
				// back the colour that its indicator shows.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					tv_home.setTextColor(getResources().getColor(R.color.text_color_orange));
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL || !v.isPressed()) {
					tv_home.setTextColor(getResources().getColor(view_1.getVisibility() == View.VISIBLE ? R.color.text_color_orange : R.color.text_color_black));
				}
				// Returning false leaves the event to the view, so its pressed state and click
				// still happen and onClick runs.
				return false;
			}
		});
		
		// Same handling as the home tab, with view_2 as the indicator.
		tv_goout.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					tv_goout.setTextColor(getResources().getColor(R.color.text_color_orange));
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL || !v.isPressed()) {
					tv_goout.setTextColor(getResources().getColor(view_2.getVisibility() == View.VISIBLE ? R.color.text_color_orange : R.color.text_color_black));
				}
				
				return false;
			}
		});
		
		// Same handling as the home tab, with view_3 as the indicator.
		tv_sleep.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					tv_sleep.setTextColor(getResources().getColor(R.color.text_color_orange));
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL || !v.isPressed()) {
					tv_sleep.setTextColor(getResources().getColor(view_3.getVisibility() == View.VISIBLE ? R.color.text_color_orange : R.color.text_color_black));
				}
				return false;
			}
		});

	}

	@Override
	public void onClick(View v) {
		// Each tab case sets all three colours, replaces the frame's fragment in a new transaction
		// and shows one indicator; clicking the tab already selected still repeats the replace
		// with the same fragment instance.
		switch (v.getId()) {
		case R.id.tv_home:
			tv_home.setTextColor(getResources().getColor(
					R.color.text_color_orange));
			tv_goout.setTextColor(getResources().getColor(
					R.color.text_color_black));
			tv_sleep.setTextColor(getResources().getColor(
					R.color.text_color_black));
			
			transition = fragmentManager.beginTransaction();
			transition.replace(R.id.context_frame, fragementModelHome).commit();
			
			view_1.setVisibility(View.VISIBLE);
			view_2.setVisibility(View.INVISIBLE);
			view_3.setVisibility(View.INVISIBLE);
			break;
		case R.id.tv_goout:
			tv_home.setTextColor(getResources().getColor(
					R.color.text_color_black));
			tv_goout.setTextColor(getResources().getColor(
					R.color.text_color_orange));
			tv_sleep.setTextColor(getResources().getColor(
					R.color.text_color_black));
			
			transition = fragmentManager.beginTransaction();
			transition.replace(R.id.context_frame, fragementModelGoOut).commit();
			
			view_1.setVisibility(View.INVISIBLE);
			view_2.setVisibility(View.VISIBLE);
			view_3.setVisibility(View.INVISIBLE);
			break;
		case R.id.tv_sleep:
			tv_home.setTextColor(getResources().getColor(
					R.color.text_color_black));
			tv_goout.setTextColor(getResources().getColor(
					R.color.text_color_black));
			tv_sleep.setTextColor(getResources().getColor(
					R.color.text_color_orange));
			
			transition = fragmentManager.beginTransaction();
			transition.replace(R.id.context_frame, fragementModelSleep).commit();
			
			view_1.setVisibility(View.INVISIBLE);
			view_2.setVisibility(View.INVISIBLE);
			view_3.setVisibility(View.VISIBLE);
			break;
		case R.id.bt_title_left:
			finish();
			break;
		}

	}

}
