/*
 * Hosts the main content and a side-menu overlay in one layout. initData puts FragmentMain2 into
 * fl_main through the support fragment manager and FragmentSlideMenu into fl_slide_menu through
 * the platform manager. The menu opens on message 100 to the public handler. It closes on a tap on
 * fl_menu, through clickDisMenu, or on Back.
 */
package com.cysato;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.ugiant.AbActivity;

/**
 * The main screen: FragmentMain2 with its three tabs, and the side menu FragmentSlideMenu above it.
 */
public class MainActivity extends AbActivity {
	/**
	 * The overlay holding the side menu; whether the menu is open is read from its visibility.
	 */
	private View fl_menu;
	/** Message 100 opens the side menu (sent by FragmentHome). */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 100) {
				fl_menu.setVisibility(View.VISIBLE);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initViews();
		initData();
		setListeners();
	}

	@Override
	public void initViews() {
		fl_menu = findViewById(R.id.fl_menu);
	}

	@Override
	public void initData() {
		getSupportFragmentManager().beginTransaction().replace(R.id.fl_main, new FragmentMain2()).commit();
		// getFragmentManager takes a platform android.app.Fragment while getSupportFragmentManager
		// takes a support one, so the two managers cannot be swapped for these fragments.
		getFragmentManager().beginTransaction().replace(R.id.fl_slide_menu, new FragmentSlideMenu()).commit();
	}

	@Override
	public void setListeners() {
		fl_menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickDisMenu();
			}
		});
	}

	/**
	 * Only hides the overlay; the menu fragment stays attached, so reopening shows it as it was.
	 */
	public void clickDisMenu() {
		fl_menu.setVisibility(View.GONE);
	}

	@Override
	public void onBackPressed() {
		// Back closes an open menu first and leaves the activity only when the menu is hidden.
		if (fl_menu.getVisibility() == View.VISIBLE) {
			clickDisMenu();
		} else {
			super.onBackPressed();
		}
	}
}
