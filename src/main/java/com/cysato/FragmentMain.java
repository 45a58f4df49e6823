/*
 * Drives a main screen with three tabs over a ViewPager whose pages are home, video and message,
 * plus a more button that fans two action buttons upward on the home and video tabs. clickIndex
 * (1, 2 or 3) is the shared state. Tab clicks and the "CHANGE" broadcast restyle the tab bar with
 * setBackGroud, close any open fan, then set clickIndex and the page. startAnim and StopAnim read
 * clickIndex to pick which buttons to move. isExpand and isClick track the open fan, which closes
 * on a touch of view_bg, and every action but search needs the "isLogin" preference, else
 * LoginActivity opens.
 */
package com.cysato;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysato.device.AddDeviceActivity;
import com.cysato.home.AddGroupActivity;
import com.cysato.my.LoginActivity;
import com.cysato.realplay.ChooseDeviceActivity;
import com.cysato.realplay.SearchRealPlayActivity;
import com.cysato.video.ListFragmentPagerAdapter;
import com.cysato.widget.MyRevealLayout;
import com.cysato.widget.MyViewPager;
import com.ugiant.util.AbSharedUtil;

import java.util.ArrayList;
import java.util.List;

public class FragmentMain extends Fragment implements View.OnClickListener {
	private ImageView iv_home;
	private ImageView iv_video;
	private ImageView iv_message;
	private TextView tv_home;
	private TextView tv_video;
	private TextView tv_message;

	private TextView tv_search_realplay;
	private TextView tv_share_realplay;
	private TextView tv_add_device;
	private TextView tv_add_group;

	private RelativeLayout rl_home;
	private RelativeLayout rl_video;
	private RelativeLayout rl_message;

	private LinearLayout ll_more_button;
	private LinearLayout ll_search_realplay;
	private LinearLayout ll_share_realplay;
	private LinearLayout ll_add_device;
	private LinearLayout ll_add_group;

	private ImageView iv_more_button;
	private ImageView iv_search_realplay;
	private ImageView iv_share_realplay;
	private ImageView iv_add_device;
	private ImageView iv_add_group;

	private View view_bg;
	private FrameLayout fl_parent;
	/**
	 * Turns true when startAnim opens the fan, and false on StopAnim and on every tab change; a
	 * tap on the more button opens or closes the fan according to this flag.
	 */
	private boolean isClick = false;
	/**
	 * Set only by startAnim and cleared by StopAnim; the backdrop touch, tab changes and the
	 * broadcast close the fan only while it is true.
	 */
	private boolean isExpand = false;
	/**
	 * Current tab: 1 home, 2 video, 3 message, matching pages 0, 1 and 2. It starts at 1 because
	 * the pager first shows page 0.
	 */
	private int clickIndex = 1;

	/**
	 * Buttons moved on the home tab. Entry 0 is the more button itself and stays put; the fan
	 * loops use only entries 1 and 2, so each list needs at least three items.
	 */
	private List<LinearLayout> ivList1 = new ArrayList<LinearLayout>();
	/**
	 * Same layout for the video tab, with share and search as the moving entries.
	 */
	private List<LinearLayout> ivList2 = new ArrayList<LinearLayout>();

	/**
	 * animationSet slides fl_parent down when the message tab opens; animationSet1 spins the more
	 * button.
	 */
	private AnimationSet animationSet, animationSet1;
	private TranslateAnimation translateAnimation;
	private ScaleAnimation scaleAnimation;

	private FragmentHome fragmentHome;
	private FragmentVideo fragmentVideo;
	private FragmentMessage fragmentMessage;

	private MyViewPager mViewPager;
	private ListFragmentPagerAdapter mPagerAdapter;
	private List<android.support.v4.app.Fragment> mFragments = new ArrayList<Fragment>();

	// 屏幕高度的十分之一
	private int height = TheApp.screenHeight / 10;
	private int width = TheApp.screenWidth;

	private Context context;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_main_test, null);
		// 初始化控件

		initViews(view);
		// Must follow initViews, which assigns every view that gets a listener here.
		setListeners();

		// The order in which these three are added to mFragments fixes page indices 0, 1 and 2,
		// which onClick and MyReceiver pass to setCurrentItem.
		fragmentHome = new FragmentHome();
		fragmentVideo = new FragmentVideo();
		fragmentMessage = new FragmentMessage();
		// 当前界面的ViewPager
		mViewPager = (MyViewPager) view.findViewById(R.id.viewpager);
		mViewPager.setNoScroll(true);
		// 缓存ViewPager上几个界面的加载
		mViewPager.setOffscreenPageLimit(1);
		// 添加进ViewPager中的三个界面
		mFragments.add(fragmentHome);
		mFragments.add(fragmentVideo);
		mFragments.add(fragmentMessage);

		mPagerAdapter = new ListFragmentPagerAdapter(getActivity()
				.getSupportFragmentManager(), mFragments, 3);
		mViewPager.setAdapter(mPagerAdapter);
		return view;

	}

	private void setListeners() {
		rl_home.setOnClickListener(this);
		rl_video.setOnClickListener(this);
		rl_message.setOnClickListener(this);

		ll_more_button.setOnClickListener(this);
		ll_search_realplay.setOnClickListener(this);
		ll_share_realplay.setOnClickListener(this);
		ll_add_device.setOnClickListener(this);
		ll_add_group.setOnClickListener(this);

		// Any touch on the dim backdrop closes an open fan; returning false leaves the event
		// unconsumed, so the view's own touch handling still runs.
		view_bg.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (isExpand) {
					StopAnim();
				}
				return false;
			}
		});
	}

	private void initViews(View view) {
		tv_home = (TextView) view.findViewById(R.id.tv_home);
		tv_video = (TextView) view.findViewById(R.id.tv_video);
		tv_message = (TextView) view.findViewById(R.id.tv_message);

		iv_home = (ImageView) view.findViewById(R.id.iv_home);
		iv_video = (ImageView) view.findViewById(R.id.iv_video);
		iv_message = (ImageView) view.findViewById(R.id.iv_message);

		rl_home = (RelativeLayout) view.findViewById(R.id.rl_home);
		rl_video = (RelativeLayout) view.findViewById(R.id.rl_video);
		rl_message = (RelativeLayout) view.findViewById(R.id.rl_message);
		MyRevealLayout.setAttributes(rl_home);
		MyRevealLayout.setAttributes(rl_video);
		MyRevealLayout.setAttributes(rl_message);

		view_bg = view.findViewById(R.id.view_bg);
		fl_parent = (FrameLayout) view.findViewById(R.id.fl_parent);
		ll_more_button = (LinearLayout) view.findViewById(R.id.ll_more_button);
		ll_search_realplay = (LinearLayout) view
				.findViewById(R.id.ll_search_realplay);
		ll_share_realplay = (LinearLayout) view
				.findViewById(R.id.ll_share_realplay);
		ll_add_device = (LinearLayout) view.findViewById(R.id.ll_add_device);
		ll_add_group = (LinearLayout) view.findViewById(R.id.ll_add_group);

		iv_more_button = (ImageView) view.findViewById(R.id.iv_more_button);
		iv_search_realplay = (ImageView) view
				.findViewById(R.id.iv_search_realplay);
		iv_share_realplay = (ImageView) view
				.findViewById(R.id.iv_share_realplay);
		iv_add_device = (ImageView) view.findViewById(R.id.iv_add_device);
		iv_add_group = (ImageView) view.findViewById(R.id.iv_add_group);

		tv_search_realplay = (TextView) view
				.findViewById(R.id.tv_search_realplay);
		tv_share_realplay = (TextView) view.findViewById(R.id.tv_share_realplay);
		tv_add_device = (TextView) view.findViewById(R.id.tv_add_device);
		tv_add_group = (TextView) view.findViewById(R.id.tv_add_group);

		// A view made again (back from the back stack) brings new buttons: the lists hold only these.
		ivList1.clear();
		ivList2.clear();
		ivList1.add(ll_more_button);
		ivList1.add(ll_add_group);
		ivList1.add(ll_add_device);

		ivList2.add(ll_more_button);
		ivList2.add(ll_share_realplay);
		ivList2.add(ll_search_realplay);

		// Moves its view down by half of its own height over 1000 ms, starting from where it is.
		animationSet = new AnimationSet(true);
		translateAnimation = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0.5f);

		translateAnimation.setDuration(1000);

		animationSet.addAnimation(translateAnimation);

		animationSet1 = new AnimationSet(true);
		scaleAnimation = new ScaleAnimation(1, 1.3f, 1, 1.3f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		scaleAnimation.setDuration(1000);
		scaleAnimation.setDuration(300);
		// Turns the more button 90 degrees about its centre in 300 ms. No fill-after is set, so
		// the icon returns to its first angle when the spin ends. animationSet1 holds only this
		// rotation.
		RotateAnimation rotateAnimation = new RotateAnimation(0, 90,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setDuration(300);

		animationSet1.addAnimation(rotateAnimation);

	}

	/**
	 * 切换界面后的动画效果
	 * 
	 * @Title startHomeAnim
	 */
	private void startHomeAnim() {
		// Called on every tab change and by both startAnim and StopAnim, so the button spins each
		// time.
		iv_more_button.startAnimation(animationSet1);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The receiver is built here and registered with the host activity for the "CHANGE"
		// action. onDestroy unregisters this same instance, and the two calls must stay paired,
		// because unregistering a receiver that is not registered throws IllegalArgumentException.
		mReceiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("CHANGE");
		getActivity().registerReceiver(mReceiver, filter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(mReceiver);
	}

	/**
	 * 监听器的处理事件
	 */
	@Override
	public void onClick(View v) {
		// Read afresh on each click from the stored preference; it is false when the key was never
		// written.
		boolean isLogin = AbSharedUtil.getBoolean(getActivity(),
				"isLogin", false);
		switch (v.getId()) {
		case R.id.rl_home:
			// Tapping the tab already shown does nothing, so styles and animations are not
			// replayed.
			if (clickIndex != 1) {
				// The message tab hides fl_parent after its slide, so leaving that tab must show
				// the panel again.
				fl_parent.setVisibility(View.VISIBLE);
				// Clears all three tabs to black before this one is painted orange below.
				setBackGroud();
				// The fan must close while clickIndex still names the old tab, because StopAnim
				// picks ivList1 or ivList2 from it. After the change it would move the new tab's
				// buttons instead.
				if (isExpand) {
					StopAnim();
				}
				startHomeAnim();
				isClick = false;
				clickIndex = 1;
				tv_home.setTextColor(getResources().getColor(R.color.orange_main_mode));
				iv_home.setImageResource(R.drawable.ic_mine_orange_24dp);
				// 界面切换
				mViewPager.setCurrentItem(0);
			}
			break;
		case R.id.rl_video:
			if (clickIndex != 2) {
				fl_parent.setVisibility(View.VISIBLE);
				setBackGroud();
				if (isExpand) {
					StopAnim();
				}
				startHomeAnim();
				isClick = false;
				clickIndex=2;
				tv_video.setTextColor(getResources().getColor(R.color.orange_main_mode));
				iv_video.setImageResource(R.drawable.ic_videocam_orange_24dp);
				mViewPager.setCurrentItem(1);
			}
			break;
		case R.id.rl_message:

			// Unlike the other tabs, this one does not show fl_parent: the panel slides down and
			// is hidden once the slide ends.
			if (clickIndex != 3) {

				setBackGroud();
				if (isExpand) {
					StopAnim();
				}

				isClick = false;
				clickIndex=3;
				tv_message.setTextColor(getResources().getColor(R.color.orange_main_mode));
				iv_message.setImageResource(R.drawable.ic_message_orange_24dp);
				mViewPager.setCurrentItem(2);
				fl_parent.startAnimation(animationSet);

				// The listener is attached after startAnimation but still takes effect, because
				// the animation runs on later frames. Setting it again on each visit replaces the
				// previous listener.
				translateAnimation
						.setAnimationListener(new Animation.AnimationListener() {

							@Override
							public void onAnimationStart(Animation animation) {

							}

							@Override
							public void onAnimationRepeat(Animation animation) {

							}

							@Override
							public void onAnimationEnd(Animation animation) {
								// Rechecked at the end: if the user taps video 400 ms into the
								// 1000 ms slide, clickIndex is 2 here and fl_parent stays visible.
								if (clickIndex == 3) {
									fl_parent.setVisibility(View.GONE);
								}

							}
						});
			}

			break;
		case R.id.ll_add_device:

			// When logged in, the fan closes and the add-device screen opens; otherwise the login
			// screen opens through the application instance.
			if (isLogin) {

				StopAnim();
				startActivity(new Intent(getActivity(), AddDeviceActivity.class));
			} else {

				startActivity(new Intent(TheApp.instance, LoginActivity.class));
			}
			break;
		case R.id.ll_add_group:
			if (isLogin) {
				StopAnim();
				startActivity(new Intent(getActivity(), AddGroupActivity.class));
			} else {
				startActivity(new Intent(TheApp.instance, LoginActivity.class));
			}
			break;
		// Search needs no login, unlike the other three actions.
		case R.id.ll_search_realplay:
			StopAnim();
			startActivity(new Intent(getActivity(), SearchRealPlayActivity.class));
			break;
		case R.id.ll_share_realplay:
			if (isLogin) {
				StopAnim();
				startActivity(new Intent(getActivity(),ChooseDeviceActivity.class));
			} else {
				startActivity(new Intent(TheApp.instance, LoginActivity.class));
			}
			break;
		case R.id.ll_more_button:

			// On the message tab (clickIndex 3) the more button does nothing.
			if (clickIndex == 1 || clickIndex == 2) {
				if (!isClick) {
					startAnim();
				} else {
					StopAnim();
				}
			}

			break;
		default:
			break;
		}
	}

	/**
	 * 收起展开的菜单按钮
	 * 
	 * @Title StopAnim
	 */
	private void StopAnim() {
		// Plays the spin, clears both flags, then brings entries 1 and 2 of the current tab's list
		// back from their raised offsets to 0.
		startHomeAnim();
		isClick = false;
		isExpand = false;
		// With a 1920-pixel screen, height is 192, so entry 1 falls from -192 and entry 2 from
		// -384. On the message tab the loop returns before animating, though the flags are already
		// cleared.
		for (int i = 1; i < 3; i++) {
			if (clickIndex == 1) {
				objectAnimator = ObjectAnimator.ofFloat(ivList1.get(i),
						"translationY", -i * height, 0);
			} else if (clickIndex == 2) {
				objectAnimator = ObjectAnimator.ofFloat(ivList2.get(i),
						"translationY", -i * height, 0);
			} else {
				return;
			}
			objectAnimator.setDuration(300);
			objectAnimator.setInterpolator(new AccelerateInterpolator());
			// Each of the two animators hides all four labels and view_bg when it ends; the second
			// run repeats the first with no further effect.
			objectAnimator.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
					tv_add_device.setVisibility(View.GONE);
					tv_add_group.setVisibility(View.GONE);
					tv_search_realplay.setVisibility(View.GONE);
					tv_share_realplay.setVisibility(View.GONE);
					view_bg.setVisibility(View.GONE);
				}
			});
			objectAnimator.start();
		}
	}

	/**
	 * Holds only the animator started last; each loop pass overwrites it.
	 */
	ObjectAnimator objectAnimator = null;

	/**
	 * 展开菜单按钮
	 * 
	 * @Title startAnim
	 */
	private void startAnim() {
		// Mirror of StopAnim: entries 1 and 2 rise from 0 to -1 and -2 times height. The flags are
		// set first, so the next tap on the more button closes the fan.
		startHomeAnim();
		isExpand = true;
		isClick = true;
		for (int i = 1; i < 3; i++) {
			if (clickIndex == 1) {
				objectAnimator = ObjectAnimator.ofFloat(ivList1.get(i),
						"translationY", 0, -i * height);
			} else if (clickIndex == 2) {
				objectAnimator = ObjectAnimator.ofFloat(ivList2.get(i),
						"translationY", 0, -i * height);
			} else {
				return;
			}
			objectAnimator.setDuration(300);
			objectAnimator.setInterpolator(new AccelerateInterpolator());
			objectAnimator.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
					// Only the current tab's two labels appear, and only after the buttons reach
					// their places. view_bg is shown too, so a touch outside closes the fan.
					if (clickIndex == 1) {
						tv_add_device.setVisibility(View.VISIBLE);
						tv_add_group.setVisibility(View.VISIBLE);
					} else if (clickIndex == 2) {
						tv_search_realplay.setVisibility(View.VISIBLE);
						tv_share_realplay.setVisibility(View.VISIBLE);
					}
					view_bg.setVisibility(View.VISIBLE);
				}
			});
			objectAnimator.start();
		}
	}

	/**
	 * Resets every tab label and icon to black; callers then paint the chosen tab orange, so this
	 * must run first.
	 */
	private void setBackGroud() {
		tv_home.setTextColor(getResources().getColor(R.color.text_color_black02));
		tv_video.setTextColor(getResources().getColor(R.color.text_color_black02));
		tv_message.setTextColor(getResources().getColor(R.color.text_color_black02));

		iv_home.setImageResource(R.drawable.ic_mine_blcak_24dp);
		iv_video.setImageResource(R.drawable.ic_videocam_black_24dp);
		iv_message.setImageResource(R.drawable.ic_message_black_24dp);

	}

	private MyReceiver mReceiver;

	/**
	 * An inner class, so onReceive can reach the fragment's views and state. It is registered
	 * without a handler, so it runs on the main thread, where touching views is allowed.
	 */
	public class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			if ("CHANGE".equals(action)) {
				// 切换界面
				if(clickIndex != 2){
					fl_parent.setVisibility(View.VISIBLE);
					setBackGroud();
					if (isExpand) {
						StopAnim();
					}
					startHomeAnim();
					isClick = false;
					clickIndex = 2;
					tv_video.setTextColor(getResources().getColor(
							R.color.orange_main_mode));
					iv_video.setImageResource(R.drawable.ic_videocam_orange_24dp);
					mViewPager.setCurrentItem(1);
				}
			}
		}

	}

}
