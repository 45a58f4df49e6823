/*
 * Slide-out menu fragment: it inflates the menu layout, wires its rows, and on every resume reads
 * login state from shared preferences to fill the header and show the member rows. Clicks either
 * open other activities, with most of them gated on the stored isLogin flag, or log the user out
 * by clearing stored session values, the local device and alarm tables and push delivery. A touch
 * listener on the scroll view stretches the header while the list is pulled down from its top, and
 * replyImage animates it back on release. onAttach must run before any click, because onClick and
 * onActivityResult close the menu through the stored MainActivity.
 */
package com.cysato;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.cysato.my.AboutActivity;
import com.cysato.my.AboutMeActivity;
import com.cysato.my.AlbumActivity;
import com.cysato.my.CollectActivity;
import com.cysato.my.FrinedActivity;
import com.cysato.my.FunctionSetActivity;
import com.cysato.my.HelpActivity;
import com.cysato.my.LoginActivity;
import com.cysato.my.OrderActivity;
import com.cysato.my.ShareActivity;
import com.cysato.util.AlarmListSqliteBiz;
import com.cysato.util.CameraListSqliteBiz;
import com.cysato.util.DataCleanManager;
import com.cysato.widget.MyDialog;
import com.cysato.widget.MyRevealLayout;
import com.tencent.tauth.Tencent;
import com.ugiant.image.AbImageLoader;
import com.ugiant.util.AbSharedUtil;
import com.ugiant.util.AbToastUtil;
import com.ugiant.util.AbUtilStr;
import com.ugiant.widget.CircleImageView;

public class FragmentSlideMenu extends Fragment implements View.OnClickListener,View.OnTouchListener{

	
	/**
	 * App id handed to the third-party login client when logging out.
	 */
	public static final String QQ_APP_ID = "222222";
	private View view;
	
	private ScrollView sv;
	private RelativeLayout ll_me;
	private CircleImageView iv_shop_logo;
	private CircleImageView iv_user;
	private TextView tv_userName;
	private TextView tv_phoneNumber;
	private TextView tv_order;
	private RelativeLayout rl_slide_menu_header;
	private RelativeLayout ll_album;
	private RelativeLayout ll_collect;
	private RelativeLayout ll_order;
	private RelativeLayout ll_share;
	private RelativeLayout ll_friend;
	private RelativeLayout ll_set;
	private RelativeLayout ll_exit;
	private RelativeLayout ll_help;
	private RelativeLayout ll_about;
	private RelativeLayout ll_clean;
	/**
	 * Re-read from preferences at each resume and each click, so it reflects the stored flag
	 * rather than a value cached at creation.
	 */
	private boolean isLogin;
	private MyDialog cleanDialog;
	private DataCleanManager dataCleanManager;
	private MainActivity mainActivity;
	private AbImageLoader imageLoader;
	/**
	 * Only refreshed in initDataOnResume while logged in, and it decides whether logout also signs
	 * out of the third-party login client.
	 */
	private boolean qqLogin;
	private AlarmListSqliteBiz sb_als;
	private CameraListSqliteBiz sb_cls; // 设备存储数据表
	/**
	 * Screen size captured once in initView; the header's resting size and the stretch math are
	 * both derived from it.
	 */
	private DisplayMetrics metric;
	  /**
	   * Touch Y at which the current pull started; it is re-recorded on each move while not yet
	   * scaling and scrolled to the top.
	   */
	  private float mFirstPosition = 0F;
	  /**
	   * True from the first accepted downward drag until ACTION_UP or ACTION_CANCEL.
	   */
	  private Boolean mScaling = false;
	  /**
	   * Eleven rows in the fixed order filled at the end of initView; setBackColorItem indexes
	   * into it, so valid positions are 0 to 10.
	   */
	  private RelativeLayout[] rls = new RelativeLayout[11];

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must be a MainActivity or this cast throws ClassCastException.
		mainActivity=(MainActivity)activity;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_content_menu, 
								container, false);
		// initView must run first, because initData, setListeners and onResume all use the view
		// fields it assigns.
		initView();
		initData();
		setListeners();
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Refreshing on every resume makes the header update after returning from the login or
		// profile screens.
		initDataOnResume();
	}
	
	private void initData(){
		dataCleanManager = new DataCleanManager();
		imageLoader = new AbImageLoader(getActivity());
		imageLoader.setLoadingImage(R.drawable.ic_person_black_64dp);
		imageLoader.setEmptyImage(R.drawable.ic_person_black_64dp);
	}
	
	private void initDataOnResume(){
		isLogin =AbSharedUtil.getBoolean(getActivity(), "isLogin", false);
		if(isLogin){
			String user_name = AbSharedUtil.getString(getActivity(), "user_name");
			String head_img = AbSharedUtil.getString(getActivity(), "head_img");
			Log.d("userPic", "侧滑菜单的图片"+head_img);
			String mobilephone = AbSharedUtil.getString(getActivity(), "mobilephone");

			tv_userName.setText(AbUtilStr.setString(user_name));
			tv_phoneNumber.setText(AbUtilStr.setString(mobilephone));
			
			qqLogin = AbSharedUtil.getBoolean(getActivity(), "qqLogin", false);
			
			// Both branches call display, so the avatar is always refreshed; a null or blank URL
			// takes the empty-string branch.
			if(head_img != null && head_img.trim().length()!=0 && head_img.trim()!=""){
				imageLoader.display(iv_user, head_img);
				
			}else{
				imageLoader.display(iv_user, "");
			}
			
			// Value 2 shows the member rows plus the shop logo, value 1 shows the rows without it,
			// and any other value, such as the -999 written on logout, leaves visibility as it
			// was.
			int user_type =AbSharedUtil.getInt(getActivity(), "user_type");
			
			if(user_type==2){
				ll_album.setVisibility(View.VISIBLE);
				ll_order.setVisibility(View.VISIBLE);
				ll_collect.setVisibility(View.VISIBLE);
				ll_share.setVisibility(View.VISIBLE);
				ll_friend.setVisibility(View.VISIBLE);
				iv_shop_logo.setVisibility(View.VISIBLE);
			}else if(user_type==1){
				ll_album.setVisibility(View.VISIBLE);
				ll_order.setVisibility(View.VISIBLE);
				ll_collect.setVisibility(View.VISIBLE);
				ll_share.setVisibility(View.VISIBLE);
				ll_friend.setVisibility(View.VISIBLE);
				iv_shop_logo.setVisibility(View.GONE);
			}
		}else{
			tv_userName.setText("未登录");
			tv_phoneNumber.setText("");
			imageLoader.display(iv_user, "");
		}
	}
	
	private void initView(){
		// Local databases for devices and alarms; both are emptied when the user logs out.
		sb_cls = new CameraListSqliteBiz(getActivity(), "cls.db");
		sb_als = new AlarmListSqliteBiz(getActivity(), "als.db");
		
		metric = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
		sv = (ScrollView)view.findViewById(R.id.sv);
		iv_shop_logo = (CircleImageView)view.findViewById(R.id.iv_shop_logo);
		iv_user = (CircleImageView)view.findViewById(R.id.iv_user);
		tv_userName = (TextView)view.findViewById(R.id.tv_userName);
		tv_phoneNumber = (TextView)view.findViewById(R.id.tv_phoneNumber);
		tv_order = (TextView)view.findViewById(R.id.tv_order);
		ll_album = (RelativeLayout)view.findViewById(R.id.ll_album);
		ll_collect = (RelativeLayout)view.findViewById(R.id.ll_collect);
		ll_order = (RelativeLayout)view.findViewById(R.id.ll_order);
		ll_share = (RelativeLayout)view.findViewById(R.id.ll_share);
		ll_set = (RelativeLayout)view.findViewById(R.id.ll_set);
		ll_friend = (RelativeLayout)view.findViewById(R.id.ll_friend);
		ll_exit = (RelativeLayout)view.findViewById(R.id.ll_exit);
		ll_help = (RelativeLayout)view.findViewById(R.id.ll_help);
		ll_about = (RelativeLayout)view.findViewById(R.id.ll_about);
		ll_clean = (RelativeLayout)view.findViewById(R.id.ll_clean);
		ll_me = (RelativeLayout)view.findViewById(R.id.ll_me);
		rl_slide_menu_header = (RelativeLayout)view.findViewById(R.id.rl_slide_menu_header);
		
		MyRevealLayout.setLayoutAttributes(ll_album);
		MyRevealLayout.setLayoutAttributes(ll_collect);
		MyRevealLayout.setLayoutAttributes(ll_order);
		MyRevealLayout.setLayoutAttributes(ll_share);
		MyRevealLayout.setLayoutAttributes(ll_set);
		MyRevealLayout.setLayoutAttributes(ll_friend);
		MyRevealLayout.setLayoutAttributes(ll_exit);
		MyRevealLayout.setLayoutAttributes(ll_help);
		MyRevealLayout.setLayoutAttributes(ll_about);
		MyRevealLayout.setLayoutAttributes(ll_clean);
		MyRevealLayout.setLayoutAttributes(ll_me);
		
		// Header rests at full screen width and a quarter of the height, e.g. 1080x1920 gives
		// 1080x480; replyImage animates back to exactly these values.
		ViewGroup.LayoutParams lp = rl_slide_menu_header.getLayoutParams();
		lp.width =metric.widthPixels;
		lp.height =metric.heightPixels/4;
		rl_slide_menu_header.setLayoutParams(lp);
		
		rls[0]=ll_me;
		rls[1]=ll_album;
		rls[2]=ll_order;
		rls[3]=ll_collect;
		rls[4]=ll_share;
		rls[5]=ll_friend;
		rls[6]=ll_set;
		rls[7]=ll_exit;
		rls[8]=ll_help;
		rls[9]=ll_about;
		rls[10]=ll_clean;
	}
	
	private void setListeners(){
		ll_me.setOnClickListener(this);
		ll_album.setOnClickListener(this);
		ll_collect.setOnClickListener(this);
		ll_order.setOnClickListener(this);
		ll_share.setOnClickListener(this);
		ll_set.setOnClickListener(this);
		ll_friend.setOnClickListener(this);
		ll_exit.setOnClickListener(this);
		ll_help.setOnClickListener(this);
		ll_about.setOnClickListener(this);
		ll_clean.setOnClickListener(this);
		iv_user.setOnClickListener(this);
		rl_slide_menu_header.setOnClickListener(this);
		// The touch listener on the scroll view, not on the header, drives the pull-to-stretch
		// effect.
		sv.setOnTouchListener(this);
	}
	
	/**
	 * Paints every row white, then marks the one at position gray; a position outside 0 to 10
	 * throws ArrayIndexOutOfBoundsException.
	 */
	private void setBackColorItem(int position){
		for(int i=0;i<rls.length;i++){
			rls[i].setBackgroundColor(getResources().getColor(R.color.background_home_white));
		}
		rls[position].setBackgroundColor(getResources().getColor(R.color.background_home_gray));
	}
	
	@Override
	public void onClick(View v) {
		// Read fresh on each click so the checks below use the stored state even if it changed
		// since onResume.
		isLogin =AbSharedUtil.getBoolean(getActivity(), "isLogin", false);
		switch (v.getId()) {
		case R.id.rl_slide_menu_header:
			if(isLogin){
				startActivity(new Intent(TheApp.instance, AboutMeActivity.class));
			}else{
				startActivity(new Intent(TheApp.instance, LoginActivity.class));
			}
			break;
		case R.id.iv_user:
			if(isLogin){
				startActivity(new Intent(TheApp.instance, AboutMeActivity.class));
			}else{
				startActivity(new Intent(TheApp.instance, LoginActivity.class));
			}
			break;
		case R.id.ll_me:
			mainActivity.clickDisMenu();
			break;
		case R.id.ll_album:
			if(isLogin){
				// Request code 100 is matched in onActivityResult, where a result of 101 closes
				// the menu.
				startActivityForResult(new Intent(TheApp.instance, AlbumActivity.class),100);
			}else{
				startActivity(new Intent(TheApp.instance, LoginActivity.class));
			}
			break;
		case R.id.ll_order:
			if(isLogin){
				startActivityForResult(new Intent(TheApp.instance, OrderActivity.class),100);
			}else{
				startActivity(new Intent(TheApp.instance, LoginActivity.class));
			}
			break;
		case R.id.ll_collect:
			if(isLogin){
				startActivityForResult(new Intent(TheApp.instance, CollectActivity.class),100);
			}else{
				startActivity(new Intent(TheApp.instance, LoginActivity.class));
			}
			break;
		case R.id.ll_share:
			if(isLogin){
				startActivityForResult(new Intent(TheApp.instance, ShareActivity.class),100);
			}else{
				startActivity(new Intent(TheApp.instance, LoginActivity.class));
			}
			break;
		case R.id.ll_friend:
			if(isLogin){
				startActivityForResult(new Intent(TheApp.instance, FrinedActivity.class),100);
			}else{
				startActivity(new Intent(TheApp.instance, LoginActivity.class));
			}
			break;
		case R.id.ll_set:
			startActivity(new Intent(TheApp.instance, FunctionSetActivity.class));
			break;
		case R.id.ll_exit:
			// Logout overwrites the session keys with -999 sentinels and empty strings, so later
			// isLogin and user_type checks see a logged-out user.
			iv_shop_logo.setVisibility(View.GONE);
			AbSharedUtil.putBoolean(getActivity(), "isLogin", false);
			AbSharedUtil.putInt(getActivity(), "user_id", -999);
			AbSharedUtil.putString(getActivity(), "user_name", "");
			AbSharedUtil.putString(getActivity(), "token", "");
			AbSharedUtil.putString(getActivity(), "third_token", "");
			AbSharedUtil.putString(getActivity(), "head_img", "");
			AbSharedUtil.putInt(getActivity(), "user_type", -999);
			// isLogin was read at the top of onClick, before the flag was cleared, so the toast
			// only shows when a session actually existed.
			if(isLogin){
				AbToastUtil.showToast(getActivity(), "已退出登录");
			}
			
			// The third-party sign-out uses the qqLogin value from the last resume.
			if(qqLogin){
				Tencent mTencent = Tencent.createInstance(QQ_APP_ID, getActivity());
				mTencent.logout(getActivity());
				AbSharedUtil.putBoolean(getActivity(), "qqLogin", false);
			}
			tv_userName.setText("未登录");
			tv_phoneNumber.setText("");			
			
			imageLoader.display(iv_user, "");
			mainActivity.clickDisMenu();
			
			// 发送广播
			Intent intent = new Intent();
			// Any receivers registered for the "UPDATA" action are told that the session ended.
			intent.setAction("UPDATA");
			getActivity().sendBroadcast(intent);
			sb_cls.delete();
			sb_als.delete();
			
	        
				// Push delivery is stopped only when it is still running, so repeated logouts do
				// not stop it twice.
				if (!JPushInterface.isPushStopped(TheApp.instance)) {
					JPushInterface.stopPush(TheApp.instance);
				}
				
				
			AbSharedUtil.putInt(getActivity(), "totalNoReadCount", 0);
			AbSharedUtil.putBoolean(getActivity(), "isXingHui",false);
			
			break;
		case R.id.ll_help:
			startActivity(new Intent(TheApp.instance, HelpActivity.class));
			
			break;
		case R.id.ll_about:
			startActivity(new Intent(TheApp.instance, AboutActivity.class));
			break;
		case R.id.ll_clean:
			try {
				// The size is read before clearing so the toast can report what was removed; "0K"
				// is treated as nothing to clean.
				String cacheSize = DataCleanManager.getTotalCacheSize(getActivity());
				DataCleanManager.clearAllCache(getActivity());
				if (cacheSize.equals("0K")) {
					AbToastUtil.showToast(getActivity(), "暂无缓存需要清理");
				}else{
					AbToastUtil.showToast(getActivity(), "已清理缓存共"+cacheSize);
				}
			} catch (Exception e) {
				
				// A failure is only printed; no toast is shown and the menu stays open.
				e.printStackTrace();
			}
			
			break;
	
		default:
			break;
		}
		
	}



	/**
	 * Returns true only while the header is being stretched, which keeps the scroll view from
	 * scrolling; every other path returns false and lets the ScrollView handle the event.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		 ViewGroup.LayoutParams lp = rl_slide_menu_header.getLayoutParams();
		 switch (event.getAction()) {
         case MotionEvent.ACTION_MOVE:
        	

             if (!mScaling) {
                 // At the scroll top the first move records its own Y, giving distance 0, which
                 // starts scaling at the resting size; later moves measure from that point.
                 if (sv.getScrollY() == 0) {
                     mFirstPosition = event.getY();// 滚动到顶部时记录位置，否则正常返回
                 }  else {
                     break;
                 }
             }

             // The 0.6 factor damps the pull, e.g. a 100 px drag gives distance 60, so a 1080x1920
             // screen yields width 1140 and height (1920+60)/4 = 495.
             int distance = (int) ((event.getY() - mFirstPosition) * 0.6); // 滚动距离乘以一个系数
             // Dragging above the start point gives a negative distance and falls through to
             // return false, so the list scrolls normally.
             if (distance < 0) { // 当前位置比记录时候低,不记录
                   break;
             }
             // 处理放大
             mScaling = true;
             lp.width =metric.widthPixels+distance;
             lp.height =(metric.heightPixels+distance)/4;
             rl_slide_menu_header.setLayoutParams(lp);

             return true;
         case MotionEvent.ACTION_CANCEL:
         case MotionEvent.ACTION_UP:
        	
             // Also runs after taps and normal scrolls, in which case the animation goes from the
             // resting size to itself.
             mScaling = false;
             replyImage();
             break;
         default:
             break;
     } 
	return false;
	}
	
	
    @SuppressLint("NewApi")
	public void replyImage() {
    	 final ViewGroup.LayoutParams lp = rl_slide_menu_header.getLayoutParams();
        final float w =rl_slide_menu_header.getLayoutParams().width;// 图片当前宽度
        final float h = rl_slide_menu_header.getLayoutParams().height;// 图片当前高度
        final float newW = metric.widthPixels;// 图片原宽度
        final float newH = metric.heightPixels/4;// 图片原高度
 
        // Animates a plain 0-to-1 fraction; the listener turns each fraction into a width and
        // height.
        ValueAnimator animator = ObjectAnimator.ofFloat(0f, 1f).setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (Float) animation.getAnimatedValue();
                lp.width = (int) (w - (w - newW) * fraction);
                lp.height = (int) (h - (h - newH) * fraction);
                rl_slide_menu_header.setLayoutParams(lp);
            }
        });
        animator.start();
    }
    
    
    /**
	 * 启动其他Activity返回处理事件
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 100 comes from the member rows in onClick; result 101 from those screens closes the
		// menu.
		switch (requestCode) {
		case 100:
			if (resultCode == 101) {
				mainActivity.clickDisMenu();
			}
			break;

		default:
			break;
		}
	}

}
