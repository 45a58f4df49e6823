/*
 * Drives a three-tab main screen: a pager that cannot be swiped, holding home, video and message
 * fragments, plus a bottom bar of three tab cells and a floating action menu. The menu's two
 * buttons change label, icon and target activity with the current tab. The field clickIndex is the
 * shared state: tab clicks in onClick and the "CHANGE" broadcast handled by MyReceiver set it,
 * repaint the bar through setBackGroud, and move the pager to page clickIndex minus one. The menu
 * buttons read clickIndex and a stored login flag to choose which activity to open. The dim
 * background view_bg is toggled together with the menu and hidden by any touch on it.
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
import android.support.v4.view.ViewPager;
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
import com.cysato.fab.FloatingActionButton;
import com.cysato.fab.FloatingActionMenu;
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

public class FragmentMain2 extends Fragment implements View.OnClickListener{

	private TextView tv_home,tv_video,tv_message;
	private ImageView iv_home,iv_video,iv_message;
	private RelativeLayout rl_home,rl_video,rl_message;
	/**
	 * isClick is set to true by startAnim and to false by StopAnim, and every tab change resets it
	 * to false.
	 */
	private boolean isClick=false, isExpand = false;
	/**
	 * Current tab, counted from 1: 1 is home, 2 is video, 3 is message, and the pager page is
	 * always one less. It starts at 1 to match the pager's initial page 0.
	 */
	private int clickIndex=1;
	private View view_bg;
	private FloatingActionMenu main_fab_menu;
	private FloatingActionButton main_fab_1,main_fab_2;
	private FrameLayout fl_parent;
	
	private TextView tv_search_realplay, tv_share_realplay, tv_add_device,
			tv_add_group;
	private ImageView iv_more_button;
	private List<LinearLayout> ivList1 = new ArrayList<LinearLayout>();
	private List<LinearLayout> ivList2 = new ArrayList<LinearLayout>();
	private TranslateAnimation translateAnimation;
	private ScaleAnimation scaleAnimation;
	private AnimationSet animationSet,animationSet1;
	/**
	 * Step used by the expand animations, where item i moves up by i times this value. On a screen
	 * 1920 pixels high it is 192, so the two items move 192 and 384 pixels. It is computed once,
	 * at construction, from the screen size kept in TheApp.
	 */
	private int height = TheApp.screenHeight / 10;
	private int width = TheApp.screenWidth;
	private MyReceiver mReceiver;
	private Context context;
	ViewPager viewPager;
	
	ObjectAnimator objectAnimator = null;
	private FragmentHome fragmentHome;
	private FragmentVideo fragmentVideo;
	private FragmentMessage fragmentMessage;
	private List<Fragment> mFragments = new ArrayList<Fragment>();
	private ListFragmentPagerAdapter mPagerAdapter;
	private MyViewPager mViewPager;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View parentView = inflater.inflate(R.layout.fragment_main_test2, null);
		initViews(parentView);
		// Listeners are attached only after initViews, because setListeners dereferences the
		// fields that initViews fills.
		setListeners();
		
		fragmentHome = new FragmentHome();
		fragmentVideo = new FragmentVideo();
		fragmentMessage = new FragmentMessage();
		mViewPager = (MyViewPager) parentView.findViewById(R.id.viewpager);
		
		// Swiping is turned off, so pages change only through the setCurrentItem calls in onClick
		// and MyReceiver.
		mViewPager.setNoScroll(true);
		// Keeps one page on each side alive, so while the middle video page is shown both
		// neighbours stay loaded.
		mViewPager.setOffscreenPageLimit(1);
		
		// The order of these adds fixes the page indices: home 0, video 1, message 2, each
		// matching clickIndex minus one.
		mFragments.add(fragmentHome);
		mFragments.add(fragmentVideo);
		mFragments.add(fragmentMessage);
		
		mPagerAdapter = new ListFragmentPagerAdapter(getActivity().getSupportFragmentManager(), mFragments, 3);
		mViewPager.setAdapter(mPagerAdapter);
		
		return parentView;
	}

	private void setListeners() {

		rl_home.setOnClickListener(this);
		rl_video.setOnClickListener(this);
		rl_message.setOnClickListener(this);
		main_fab_1.setOnClickListener(this);
		main_fab_2.setOnClickListener(this);

		// Any touch on the dim background hides it, closes the menu with animation if it is open,
		// and consumes the event so the views beneath receive nothing.
		view_bg.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				view_bg.setVisibility(View.GONE);
				if (main_fab_menu.isOpened()) {
					main_fab_menu.close(true);
				}
				return true;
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
		
		main_fab_menu = (FloatingActionMenu) view
				.findViewById(R.id.main_fab_menu);
		main_fab_1 = (FloatingActionButton) view.findViewById(R.id.main_fab_1);
		main_fab_2 = (FloatingActionButton) view.findViewById(R.id.main_fab_2);

		main_fab_menu.getmMenuButton().setClickable(true);
		main_fab_1.setClickable(true);
		main_fab_2.setClickable(true);
		view_bg = view.findViewById(R.id.view_bg);

		// The menu calls showViewBg back when its own button is used, which toggles the dim
		// background in step with the menu.
		main_fab_menu.getCallBackListener(new FloatingActionMenu.MyCallBack() {

			@Override
			public void showViewBg() {
				showView(view_bg);
			}
		});
		animationSet = new AnimationSet(true);
		// Slides the target down from its place by half of its own height. It runs on fl_parent
		// when the message tab is chosen.
		translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,0.5f);
		translateAnimation.setDuration(1000);
		animationSet.addAnimation(translateAnimation);
		
		animationSet1 = new AnimationSet(true);
		scaleAnimation = new ScaleAnimation(1.0f, 1.3f, 1.0f, 1.3f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnimation.setDuration(1000);
		scaleAnimation.setDuration(300);
		RotateAnimation rotateAnimation = new RotateAnimation(0.0f, 90.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setDuration(300);
		animationSet1.addAnimation(rotateAnimation);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Registered with the hosting activity and removed from the same activity in onDestroy, so
		// each fragment instance holds one registration for its lifetime.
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

	@Override
	public void onClick(View v) {
		
		// Read on every click, so a login or logout done elsewhere takes effect at the next menu
		// press.
		boolean isLogin = AbSharedUtil.getBoolean(getActivity(), "isLogin", false);
		switch (v.getId()) {
		case R.id.rl_home:
			
			// The repaint runs only when switching tabs. A repeat tap on the current tab still
			// runs the reset below, which closes the menu and hides the background.
			if (clickIndex != 1) {
				mViewPager.setCurrentItem(0);
				fl_parent.setVisibility(View.VISIBLE);
				// Resets all three tabs to black before the chosen tab is painted orange.
				setBackGroud();
				main_fab_1.setLabelText("添加设备");
				main_fab_1.setImageResource(R.drawable.fab_add_device_blue_58dp);
				main_fab_2.setLabelText("添加分组");
				main_fab_2.setImageResource(R.drawable.fab_add_group_yellow_58dp_a);
				isClick = false;
				clickIndex = 1;
				tv_home.setTextColor(getResources().getColor(R.color.orange_main_mode));
				iv_home.setImageResource(R.drawable.ic_mine_orange_24dp);

			}
			// Home and video re-enable the menu buttons that the message tab disables.
			main_fab_1.setClickable(true);
			main_fab_2.setClickable(true);
			main_fab_menu.getmMenuButton().setClickable(true);
			if (main_fab_menu.isOpened()) {
				// close(false) shuts the menu without animation, so it disappears at the same
				// moment the tab switches.
				main_fab_menu.close(false);
			}
			if (view_bg.getVisibility() == View.VISIBLE) {
				view_bg.setVisibility(View.GONE);
			}

			break;

		case R.id.rl_video:
			
			if (clickIndex != 2) {
				mViewPager.setCurrentItem(1);
				fl_parent.setVisibility(View.VISIBLE);
				setBackGroud();
				main_fab_1.setLabelText("搜索直播");
				main_fab_1.setImageResource(R.drawable.fab_serch_more_blue_58dp);
				main_fab_2.setLabelText("我要直播");
				main_fab_2.setImageResource(R.drawable.fab_add_film_yellow_58dp_a);
				isClick = false;
				clickIndex = 2;
				tv_video.setTextColor(getResources().getColor(R.color.orange_main_mode));
				iv_video.setImageResource(R.drawable.ic_videocam_orange_24dp);
				
			}
			main_fab_1.setClickable(true);
			main_fab_2.setClickable(true);
			main_fab_menu.getmMenuButton().setClickable(true);
			if (main_fab_menu.isOpened()) {
				main_fab_menu.close(false);
			}
			if (view_bg.getVisibility() == View.VISIBLE) {
				view_bg.setVisibility(View.GONE);
			}

			break;

		case R.id.rl_message:
			
			// Unlike the other two tabs, this branch does not make fl_parent visible; it slides
			// fl_parent down and hides it when the slide ends.
			if (clickIndex != 3) {
				mViewPager.setCurrentItem(2);
				setBackGroud();
				isClick = false;
				clickIndex = 3;
				tv_message.setTextColor(getResources().getColor(R.color.orange_main_mode));
				iv_message.setImageResource(R.drawable.ic_message_orange_24dp);
				fl_parent.startAnimation(animationSet);
				translateAnimation.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						
						// The check matters because the slide lasts 1000 ms. If home or video is
						// chosen before it ends, that tab has already made fl_parent visible, and
						// hiding it here would undo that.
						if (clickIndex==3) {
							fl_parent.setVisibility(View.GONE);
						}
					}
				});
			}
			// The menu is disabled on this tab, so the main_fab_1 and main_fab_2 cases below run
			// only while clickIndex is 1 or 2.
			main_fab_1.setClickable(false);
			main_fab_2.setClickable(false);
			main_fab_menu.getmMenuButton().setClickable(false);
			if (main_fab_menu.isOpened()) {
				main_fab_menu.close(false);
			}
			if (view_bg.getVisibility() == View.VISIBLE) {
				view_bg.setVisibility(View.GONE);
			}

			break;

		case R.id.ll_more_button:

			if (clickIndex == 1 || clickIndex == 2) {
				if (!isClick) {
					startAnim();
				} else {
					StopAnim();
				}

			}

			break;

		case R.id.main_fab_1:

			// If the menu is open, the background toggle and the close here leave it closed; the
			// close below keeps it so before the activity starts.
			if (main_fab_menu.isOpened()) {
				showView(view_bg);
				main_fab_menu.close(true);
			}
			// Without a login, both buttons open LoginActivity whatever the tab.
			if (isLogin) {
				// Tab 1 opens device adding. Any other tab opens the live search, and in practice
				// that is the video tab, because the message tab disables the buttons.
				if (clickIndex == 1) {// 设备添加
					main_fab_menu.close(true);
					// Hides the background directly rather than toggling it, so it ends hidden
					// whatever state showView left it in.
					view_bg.setVisibility(View.GONE);
					startActivity(new Intent(getActivity(),
							AddDeviceActivity.class));
				} else {// 直播搜索
					main_fab_menu.close(true);
					view_bg.setVisibility(View.GONE);
					startActivity(new Intent(getActivity(),
							SearchRealPlayActivity.class));
				}
				
			} else {
				startActivity(new Intent(TheApp.instance, LoginActivity.class));
			}

			break;

		case R.id.main_fab_2:

			if (main_fab_menu.isOpened()) {
				showView(view_bg);
				main_fab_menu.close(true);
			}
			if (isLogin) {
				// Same split as main_fab_1: home opens group adding, and video opens device choice
				// for a live broadcast.
				if (clickIndex == 1) {// 分组添加
					main_fab_menu.close(true);
					view_bg.setVisibility(View.GONE);
					startActivity(new Intent(getActivity(), AddGroupActivity.class));
				} else {// 视频直播
					main_fab_menu.close(true);
					view_bg.setVisibility(View.GONE);
					startActivity(new Intent(getActivity(), ChooseDeviceActivity.class));
				}
				
			} else {
				startActivity(new Intent(TheApp.instance, LoginActivity.class));
			}

			break;

		default:
			break;
		}

	}

	/**
	 * Flips a view between VISIBLE and GONE. A view that is INVISIBLE also counts as not visible
	 * and becomes VISIBLE, and a null view is ignored.
	 */
	public void showView(View v) {
		if (v != null) {
			if (v.getVisibility() == View.VISIBLE) {
				v.setVisibility(View.GONE);
			} else {
				v.setVisibility(View.VISIBLE);
			}
		}
	}
	
	private void startHomeAnim() {
		iv_more_button.startAnimation(animationSet1);
	}

	private void StopAnim() {

		startHomeAnim();
		isClick = false;
		isExpand = false;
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
			objectAnimator.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
				}
			});

			objectAnimator.start();
		}
	}

	private void startAnim() {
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
	 * Paints all three tabs as unselected. Callers then paint the chosen tab orange, so this call
	 * has to come before that.
	 */
	private void setBackGroud() {
		
		tv_home.setTextColor(getResources().getColor(R.color.text_color_black02));
		tv_video.setTextColor(getResources().getColor(R.color.text_color_black02));
		tv_message.setTextColor(getResources().getColor(R.color.text_color_black02));
	
		iv_home.setImageResource(R.drawable.ic_mine_blcak_24dp);
		iv_video.setImageResource(R.drawable.ic_videocam_black_24dp);
		iv_message.setImageResource(R.drawable.ic_message_black_24dp);
	}
	
	/**
	 * Registered in onCreate for the "CHANGE" action only, and the action is checked again below,
	 * so any other action does nothing.
	 */
	public class MyReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// This is the only path besides a tab click that changes clickIndex; it selects the
			// video tab (page 1), with its menu labels and clickable menu, unless video is already
			// current, so repeated broadcasts do nothing.
			if ("CHANGE".equals(action)&&clickIndex != 2) {
				// Unlike the rl_video click, this path neither closes the menu nor hides view_bg,
				// so a menu that is open stays open across the switch.
				fl_parent.setVisibility(View.VISIBLE);
				setBackGroud();
				main_fab_1.setLabelText("搜索直播");
				main_fab_1.setImageResource(R.drawable.fab_serch_more_blue_58dp);
				main_fab_2.setLabelText("我要直播");
				main_fab_2.setImageResource(R.drawable.fab_add_film_yellow_58dp_a);
				main_fab_1.setClickable(true);
				main_fab_2.setClickable(true);
				main_fab_menu.getmMenuButton().setClickable(true);
				isClick = false;
				clickIndex = 2;
				tv_video.setTextColor(getResources().getColor(R.color.orange_main_mode));
				iv_video.setImageResource(R.drawable.ic_videocam_orange_24dp);
				// The page moves last here, after the repaint, whereas onClick moves it first.
				// Both orders leave the same final state.
				mViewPager.setCurrentItem(1);
			}
		}
		
	}
}
