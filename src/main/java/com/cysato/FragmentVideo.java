/*
 * Shows a video tab that pairs a scrollable row of channel tabs with a ViewPager of per-channel
 * fragments, under an ad banner that turns by itself. On start, lazyLoad shows the saved or
 * located city and, once the view exists and the tab is visible, sends the channel and ad
 * requests. The channel reply is filtered, given a city entry at index 0 and turned into tabs and
 * pages by setChangelView. The city entry is rewritten by the city picker's result, by the
 * UPDATECITY broadcast or by the switch dialog, and each of these rebuilds tabs and pages. The
 * banner advances through viewHandler: a delayed runnable sends the next index as a message, and
 * each page change posts the runnable again.
 */
package com.cysato;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cysato.entity.ChannelList;
import com.cysato.entity.RootAdList;
import com.cysato.my.CityActivity;
import com.cysato.util.Config;
import com.cysato.video.BaseFragment;
import com.cysato.video.CategoryAdFragment;
import com.cysato.video.CategoryAdPagerAdapter;
import com.cysato.video.PictureBannerAdapter;
import com.cysato.widget.ChildViewPager;
import com.cysato.widget.ColumnHorizontalScrollView;
import com.cysato.widget.MyDialog;
import com.ugiant.http.AbRequestParams;
import com.ugiant.http.AbStringHttpResponseListener;
import com.ugiant.util.AbAppUtil;
import com.ugiant.util.AbSharedUtil;
import com.ugiant.util.AbToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频tab页 Title: 广告滚动
 * 
 */
public class FragmentVideo extends BaseFragment implements View.OnClickListener {

	private ColumnHorizontalScrollView mColumnHorizontalScrollView; // 自定义控件
	LinearLayout mRadioGroup_content;
	private View view;

	private boolean isPrepared;// 是否初始化
	private boolean mHasLoadedOnce;// 是否已加载过数据

	/**
	 * Channel entries behind both the tab row and the pages; index 0 holds the city entry, and
	 * re_change_city is shown only while that page is selected.
	 */
	private List<ChannelList.Page.ItemList> channelList = new ArrayList<ChannelList.Page.ItemList>();
	/**
	 * Tab that initTabColumn draws as selected; selectTab updates it so that a rebuilt row keeps
	 * the highlight.
	 */
	private int columnSelectIndex = 0; // 当前选中的栏目

	private int mScreenWidth = 0;
	private int mItemWidth = 0;
	private ViewPager mViewPager;

	TextView iv ;	//图片
	TextView  tv ;	
	TextView line ;	
	private View viewItemCategory;

	/**
	 * Pages for mViewPager, one CategoryAdFragment per channel, refilled by initFragment.
	 */
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

	private ChildViewPager viewpager;// 广告自动轮播
	private PictureBannerAdapter pictureCarouseladapter;// ViewPager的适配器
	private LinearLayout ll_dot;// 小点
	private ImageView iv_logo;// 显示默认的图片
	private Runnable runnable;
	/**
	 * Delay in milliseconds before the banner advances; it restarts on every banner page change.
	 */
	private int autoChangeTime = 5 * 1000;// 5秒自动
	private ImageView[] dots;// 小点的动态数组
	private ImageView dot;// 每一个小点
	private String city;//定位城市
	/**
	 * Stays -1 until showNewCity reads the saved value; when a city entry is built, an id of 0
	 * counts as no id.
	 */
	private int cityId = -1;//定位城市id
	private String chooseCity;//选择的城市
	private int chooseCityId = -1;//选择的城市id
	private RelativeLayout re_change_city;//选择城市
	private TextView tv_city;//选择的城市
	private static final int REQUEST_CODE = 0x002;
	private MyReceiver mReceiver;//广播
	/**
	 * Index of the channel page last selected; it is sent to the city picker and is the default
	 * when the picker's result has no position.
	 */
	private int clickPosition = 0;//点击
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		Log.i("FragmentVideo", "onCreateView");
		// The inflated view is kept across onCreateView calls, so widget lookup, isPrepared and
		// listener setup happen once per fragment instance.
		if (view == null) {
			mScreenWidth = AbAppUtil.getScreenWidth(getActivity());
			// For example, a 1080 px screen gives 270 px.
			mItemWidth = mScreenWidth / 4;// 一个Item宽度为屏幕的1/4
			view = inflater.inflate(R.layout.fragment_video, container, false);
			initView(view);
			// 标志位标志已经初始化完成
			isPrepared = true;
			setListeners();
			Log.i("FragmentVideo", "onCreateView");
		}
		//缓存的view需要判断是否已经被加过parent，如果有parent需要从parent删除，要不然会发生这个view已经有parent的错误。
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.i("FragmentVideo", "onActivityCreated");
		mReceiver = new MyReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("UPDATECITY");
		// Registered here and unregistered in onDestroyView, so a view made again registers
		// only its own. The two calls must stay paired on the same activity.
		getActivity().registerReceiver(mReceiver, intentFilter);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		getActivity().unregisterReceiver(mReceiver);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("FragmentVideo", "onCreate");
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start; the city display is refreshed each time, while initData's
		// mHasLoadedOnce guard stops the requests once the channel list has loaded.
		lazyLoad();// 懒加载
		Log.i("FragmentVideo", "onStart");
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i("FragmentVideo", "onResume");
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.i("FragmentVideo", "onPause");
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.i("FragmentVideo", "onStop");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The ad carousel stops turning with the fragment.
		viewHandler.removeCallbacksAndMessages(null);
		Log.i("FragmentVideo", "onDestroy");
	}
	
	/**
	 * Puts the saved chosen city in tv_city ahead of the located one, and falls back to a fixed
	 * label when neither is saved.
	 */
	private void showNewCity(){
		//定位城市
		city = AbSharedUtil.getString(getActivity(), "city");
		cityId = AbSharedUtil.getInt(getActivity(), "cityId");
		
		//选择城市
		chooseCity = AbSharedUtil.getString(getActivity(), "chooseCity");
		chooseCityId = AbSharedUtil.getInt(getActivity(), "chooseCityId");
		
		// The city bar is made visible on each call, even if a later page was showing.
		re_change_city.setVisibility(View.VISIBLE);
			
		if (chooseCity != null) {			
			tv_city.setText(chooseCity);	
			Log.i("FragmentVideo", "1");
		} else if (city!= null) {														//定位不为空
			tv_city.setText(city);
			Log.i("FragmentVideo", "2");
		} else {
			tv_city.setText("未定位");
			Log.i("FragmentVideo", "3");
		}
		
		/**
		 * 如果定位的城市和上次选择的城市不同,弹出框询问是否切换
		 */
		boolean isRefuse = AbSharedUtil.getBoolean(getActivity(), "isRefuse", false);
		// The prompt appears only when the "isRefuse" flag is false, both cities are known and
		// they differ, e.g. chosen A and located B.
		if(!isRefuse&&city!=null&&chooseCity!=null&&!(city.equals(chooseCity))){
			String tip = "上次选择城市是"+chooseCity+",现在定位城市是"+city+"!是否切换?";
		    new MyDialog(getActivity()){
				@Override
				public void confirm() {
					// Confirming saves the located city as the chosen one, then reads it back so
					// that the fields and the channel list match what was stored.
					AbSharedUtil.putString(getActivity(), "chooseCity", city);
					AbSharedUtil.putInt(getActivity(), "chooseCityId", cityId);
					if(city!=null&&tv_city!=null){
						tv_city.setText(city);
						Log.i("FragmentVideo", "4");
					}
					//刷新列表
					if(channelList!=null){						
						int size = channelList.size();
						chooseCity = AbSharedUtil.getString(getActivity(), "chooseCity");
						chooseCityId = AbSharedUtil.getInt(getActivity(), "chooseCityId");
						
						// With channels present, entry 0 (the city channel) is renamed and given
						// the new id; with an empty list a city entry is created, so the rebuild
						// has a city page either way.
						if(size>0){//存在频道
							if(chooseCity != null&&chooseCityId != 0){
								channelList.get(0).setCheck(false);
								channelList.get(0).setName(chooseCity);
								channelList.get(0).setId(chooseCityId);
								channelList.get(0).setStatus(1);
								channelList.get(0).setCheck(false);
							}
							setChangelView();
					   }else if (size == 0){
							ChannelList.Page.ItemList itemList = new ChannelList.Page.ItemList();
							itemList.setCheck(false);
							// Fallback order is the saved choice, then the located city, then a
							// fixed default; an id of 0 counts as missing.
							if(chooseCity != null&&chooseCityId != 0){
								itemList.setName(chooseCity);
								itemList.setId(chooseCityId);							
							}else if(city != null && cityId != 0){
								itemList.setName(city);
								itemList.setId(cityId);							
							}else{
								itemList.setName("肇庆");
								itemList.setId(15020);							
							}
							itemList.setStatus(1);
							channelList.add(0,itemList);
							setChangelView();
							}
						}
					}
				}.setDialog(null, tip, 6);					
			}
	}
	
	private void setListeners() {
		re_change_city.setOnClickListener(this);
	}

	private void initData() {
		// 加载频道列表和广告数据
		if (isPrepared && isVisible && !mHasLoadedOnce) {
			getChannlList();
			getAdList();
		}
	}

	/**
	 * 查询频道列表
	 */
	private void getChannlList() {

		String url = Config.getApi("/api/camera_channel/getCameraChannelList");
		AbRequestParams params = new AbRequestParams();
		// A page size of 999 asks for the channels in a single page.
		params.put("page_size", 999);
		TheApp.mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

			@Override
			public void onStart() {

			}

			@Override
			public void onSuccess(int statusCode, String content) {
				// A reply after the fragment left its activity is dropped; the list loads again next time.
				if (getActivity() == null) {
					return;
				}
				// 将加载完成的状态置为true
				mHasLoadedOnce = true;
				// 获取列表数据成功
				Gson gson = new Gson();
				ChannelList rootData = gson.fromJson(content, ChannelList.class);
				boolean success = rootData.getSuccess();
				if (success) {
					ChannelList.Page page = rootData.getPage();
					channelList = page.getList();//service数据
		            // Walking backwards lets entries with status 2 be removed without shifting the
		            // indexes still to be visited; e.g. removing index 3 of 5 leaves 0 to 2 where
		            // they were.
		            for(int i=channelList.size()-1;i>=0;i--){
		            	if(channelList.get(i).getStatus()==2){
		            		channelList.remove(i);
		            	}
		            }		            
					int size = channelList.size();
					
					// The choice is read again from shared preferences, so the city entry uses the
					// value stored when the reply arrives.
					chooseCity = AbSharedUtil.getString(getActivity(), "chooseCity");
					chooseCityId = AbSharedUtil.getInt(getActivity(), "chooseCityId");
					
					if(size>=0){	
						ChannelList.Page.ItemList itemList = new ChannelList.Page.ItemList();
						itemList.setCheck(false);
						if(chooseCity!= null&&chooseCityId != 0){
							itemList.setName(chooseCity);
							itemList.setId(chooseCityId);							
						}else if(city!= null && cityId != 0){
							itemList.setName(city);
							itemList.setId(cityId);							
						}else{
							itemList.setName("肇庆");
							itemList.setId(15020);							
						}
						itemList.setStatus(1);
						
						// Prepended so that the city channel takes index 0, which the page
						// listeners rely on to show re_change_city.
						channelList.add(0, itemList);
						setChangelView();
					}
				}else{
					// mHasLoadedOnce was already set above, so a reply with success false keeps
					// the old list and is not requested again.
					AbToastUtil.showToast(getActivity(), "获取频道列表失败!");
				}
			}

			@Override
			public void onFailure(int statusCode, String content,
							Throwable error) {
				// Uses the application instance rather than getActivity(), so the toast does not
				// depend on the fragment being attached.
				AbToastUtil.showToast(TheApp.instance, error.getMessage());
			}

			@Override
			public void onFinish() {

			}

		});
	}

	/**
	 * 初始化控件
	 * 
	 * @param view
	 *            Fragment的View对象
	 */
	private void initView(View view) {
		mColumnHorizontalScrollView = (ColumnHorizontalScrollView) view
				.findViewById(R.id.mColumnHorizontalScrollView);
		mRadioGroup_content = (LinearLayout) view
				.findViewById(R.id.mRadioGroup_content);
		mViewPager = (ViewPager) view.findViewById(R.id.mViewPager);
		viewpager = (ChildViewPager) view.findViewById(R.id.viewpager);
		ll_dot = (LinearLayout) view.findViewById(R.id.ll_dot);
		iv_logo = (ImageView) view.findViewById(R.id.iv_logo);
		iv_logo.setVisibility(View.GONE);
		
		re_change_city = (RelativeLayout) view.findViewById(R.id.re_change_city);
		tv_city = (TextView) view.findViewById(R.id.tv_city);
		
		// This listener lasts only until initFragment installs pageListener; unlike pageListener,
		// it does not rebuild the tab row.
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				clickPosition = position;
				if(position==0){					
					// Selecting page 0 records the city channel's name as the current choice,
					// which onClick passes to the city picker.
					chooseCity = channelList.get(position).getName();
					re_change_city.setVisibility(View.VISIBLE);
				}else{					
					re_change_city.setVisibility(View.GONE);
				}
				mViewPager.setCurrentItem(position);
				selectTab(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

		});
		
	}
			
	/**
	 * Installed by initFragment with each new adapter. Besides tracking the city page and the tab
	 * selection, it rebuilds the tab row, so the new columnSelectIndex is drawn with the larger
	 * selected text.
	 */
	public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			clickPosition = position;
			if(position==0){		
				chooseCity = channelList.get(position).getName();
				re_change_city.setVisibility(View.VISIBLE);
			}else{
				re_change_city.setVisibility(View.GONE);
			}
			mViewPager.setCurrentItem(position);
			selectTab(position);
			initTabColumn();
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}

	};
	
	/**
	 * 改变城市和栏目
	 */
	private void setChangelView() {
		// Tabs are drawn first and pages after; both read channelList, so the list must be
		// complete before this is called.
		initTabColumn();
		initFragment();
	}

	/**
	 * 初始化栏目栏
	 */
	private void initTabColumn() {
		// Cleared before drawing so that a rebuild does not append a second row.
		mRadioGroup_content.removeAllViews();
		int count = channelList.size();
		mColumnHorizontalScrollView.setParam(getActivity(), mScreenWidth,
				mRadioGroup_content);
		for (int i = 0; i < count; i++) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.leftMargin = 10;
			params.rightMargin = 10;
			
			viewItemCategory = LayoutInflater.from(getActivity()).inflate(R.layout.item_tab_category, null);
			iv = (TextView) viewItemCategory.findViewById(R.id.iv);	
			tv = (TextView) viewItemCategory.findViewById(R.id.tv);
			line = (TextView) viewItemCategory.findViewById(R.id.line);
			line.setBackgroundResource(R.drawable.line);
			// The text view's id equals its tab index, which the click handler uses to find it
			// again.
			tv.setId(i);
			tv.setText(channelList.get(i).getName());	
			tv.setTextColor(getResources().getColorStateList(R.color.top_category_scroll_text_color_day));
			
			// 选中当前栏目
			if (columnSelectIndex == i) {
				iv.setSelected(true);		
				tv.setSelected(true);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18f);
			    line.setSelected(true);
            }
			// Clicking a tab moves the pager, whose listener then runs selectTab and rebuilds the
			// row.
			viewItemCategory.setOnClickListener(new View.OnClickListener() {
				
						@Override
						public void onClick(View v) {
							// The page index comes from the child's position in the group, which is
							// also the id of that tab's text view.
							for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
								View tab = mRadioGroup_content.getChildAt(i);
								if (tab != v) {
									tab.setSelected(false);
									((TextView) tab.findViewById(i)).setTextSize(TypedValue.COMPLEX_UNIT_DIP,16f);
								} else {
									tab.setSelected(true);
									mViewPager.setCurrentItem(i);
									((TextView) tab.findViewById(i)).setTextSize(TypedValue.COMPLEX_UNIT_DIP,18f);
								}
							}
						}
					});
			mRadioGroup_content.addView(viewItemCategory, i, params);
		}
	}

	/**
	 * 选择的Column里面的Fragment
	 */
	private void initFragment() {
		// Old pages are discarded and a new adapter is set each time, so the pager returns to its
		// first page unless a caller selects another.
		fragments.clear();// 清空
		int count = channelList.size();

		for (int i = 0; i < count; i++) {
			// Each page gets its channel's id and its index in the list.
			fragments.add(CategoryAdFragment.newInstance(
					channelList.get(i).getId(), i));
		}
		CategoryAdPagerAdapter mAdapetr = new CategoryAdPagerAdapter(
				getActivity().getSupportFragmentManager(), fragments);
		mViewPager.setAdapter(mAdapetr);
		mViewPager.setOnPageChangeListener(pageListener);
	}

	/**
	 * 选择Tab
	 * @param tab_postion 位置
	 */
	private void selectTab(int tab_postion) {
		columnSelectIndex = tab_postion;
		for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
			// Centres the selected tab: e.g. left 600 and width 200 on a 1080 px screen scroll to
			// 600 + 100 - 540 = 160.
			View checkView = mRadioGroup_content.getChildAt(tab_postion);
			int width = checkView.getMeasuredWidth();
			int left = checkView.getLeft();
			int scrollX = left + width / 2 - mScreenWidth / 2;
			mColumnHorizontalScrollView.smoothScrollTo(scrollX, 0);
		}
		// 判断是否选中
		for (int j = 0; j < mRadioGroup_content.getChildCount(); j++) {
			View checkView = mRadioGroup_content.getChildAt(j);
			boolean ischeck;
			if (j == tab_postion) {
				ischeck = true;
			} else {
				ischeck = false;
			}
			checkView.setSelected(ischeck);
		}
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
		case R.id.re_change_city:
			// The picker receives the current choice and the page index, and hands its answer back
			// through onActivityResult under REQUEST_CODE.
			Intent intent = new Intent(getActivity(),CityActivity.class);
			intent.putExtra("fromWhere", "broadcast");
			intent.putExtra("chooseCity", chooseCity);			
			intent.putExtra("position", clickPosition);
			startActivityForResult(intent, REQUEST_CODE);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Only RESULT_OK with this request code is handled; a cancelled pick changes nothing.
		switch (resultCode) {
		case Activity.RESULT_OK:
			switch (requestCode) {
			case REQUEST_CODE:
				String newCity = intent.getStringExtra("city");
				// A missing position falls back to the page that was selected when the picker
				// opened.
				int position = intent.getIntExtra("position",clickPosition);
		
				if (newCity != null) {
					// 城市发生改变
					chooseCity = newCity;
					// A missing id becomes 0.
					chooseCityId = intent.getIntExtra("cityId", 0);
					// Only the entry at the returned position is renamed. Rebuilding afterwards
					// resets the adapter, so the page is selected again next. While the channel
					// list has not loaded there is no entry: the list takes the city (saved by
					// the picker) when it loads.
					if (position < channelList.size()) {
						channelList.get(position).setName(chooseCity);
						channelList.get(position).setId(chooseCityId);
					}
					
					tv_city.setText(chooseCity);
					Log.i("FragmentVideo", "5");
					setChangelView();//关键点
					mViewPager.setCurrentItem(position);
				}
				break;
			default:
				break;
			}
			break;
		}
	}
	
	/**
	 * Overrides the base fragment's hook; showNewCity can raise the switch dialog on each call
	 * while its conditions hold.
	 */
	@Override
	protected void lazyLoad() {
		// 显示城市
		showNewCity();
		// 加载频道列表和广告数据
		initData();
	}
	
	/***
	 * 更新城市广播.
	 */
	public class MyReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The located city is shown first and then replaced by any saved choice, so a saved
			// choice wins.
			if("UPDATECITY".equals(action)){
				if(city!=null&&tv_city!=null){
					tv_city.setText(city);
					Log.i("FragmentVideo", "6");
				}	
				//刷新列表	
				if(channelList!=null){						
					int size = channelList.size();
					chooseCity = AbSharedUtil.getString(getActivity(), "chooseCity");
					chooseCityId = AbSharedUtil.getInt(getActivity(), "chooseCityId");
					
					if(chooseCity!=null){			
						tv_city.setText(chooseCity);							
						Log.i("FragmentVideo", "7");
					}
					
					// Same repair as the dialog's confirm: rename entry 0 when a valid choice
					// exists, or create a city entry in an empty list, then rebuild tabs and
					// pages.
					if(size>0){//存在频道
						if(chooseCity != null&&chooseCityId != 0){
							channelList.get(0).setCheck(false);
							channelList.get(0).setName(chooseCity);
							channelList.get(0).setId(chooseCityId);
							channelList.get(0).setStatus(1);
							channelList.get(0).setCheck(false);
						}
						setChangelView();
				   }else if (size ==0){
						ChannelList.Page.ItemList itemList = new ChannelList.Page.ItemList();
						itemList.setCheck(false);
						if(chooseCity != null&&chooseCityId != 0){
							itemList.setName(chooseCity);
							itemList.setId(chooseCityId);							
						}else if(city != null && cityId != 0){
							itemList.setName(city);
							itemList.setId(cityId);							
						}else{
							itemList.setName("肇庆");
							itemList.setId(15020);							
						}
						itemList.setStatus(1);
						channelList.add(0,itemList);
						setChangelView();
					}
				}
			}
		}

	}
	/**
	 * **************************广告轮播 Start**********************************
	 * */
	/**
	 * 获取广告栏列表
	 */
	private void getAdList() {

		String url = Config.getApi("/common/getAdList");
		AbRequestParams params = new AbRequestParams();
		params.put("code", "sys_ad_1");
		TheApp.mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

			@Override
			public void onStart() {

			}

			@Override
			public void onSuccess(int statusCode, String content) {
				if (getActivity() == null) {
					return;
				}
				// 获取列表数据成功
				Gson gson = new Gson();
				RootAdList rootData = gson.fromJson(content, RootAdList.class);
				boolean success = rootData.isSuccess();
				if (success) {
					List<RootAdList.ListEntity> adList = rootData.getList();
					// A null list from the reply is passed on; initViewPager shows the default
					// image for it.
					initViewPager(adList);
				} else {
					AbToastUtil.showToast(getActivity(), "请求出错");
				}
			}

			@Override
			public void onFailure(int statusCode, String content,
							Throwable error) {
				AbToastUtil.showToast(TheApp.instance, error.getMessage());
			}

			@Override
			public void onFinish() {

			}

		});
	}

	
	/**
	 * 设置viewpage的显示
	 * 
	 * @param listAd
	 *            广告条得集合
	 */
	protected void initViewPager(List<RootAdList.ListEntity> listAd) {
		// With no ads the pager is hidden and the default logo shown instead.
		if (listAd == null || listAd.size() == 0) {
			viewpager.setVisibility(View.GONE);
			iv_logo.setVisibility(View.VISIBLE);
		} else {
			viewpager.setVisibility(View.VISIBLE);
			iv_logo.setVisibility(View.GONE);
			pictureCarouseladapter = new PictureBannerAdapter(getActivity(),listAd);
			pictureCarouseladapter.change(listAd);
			viewpager.setAdapter(pictureCarouseladapter);
			viewpager.setOnPageChangeListener(myOnPageChangeListener);
			if (listAd.size() != 0) {
				// 只有一张广告时不轮播
				if (listAd.size() != 1) {
					// 设置小点动态的内容
					initDot();// 添加小圆点
					// The runnable only works out the next index; the page change happens on the
					// handler, and its onPageSelected posts the runnable again, which keeps the
					// loop going.
					runnable = new Runnable() {
						public void run() {// 切换到下一页
							// Wraps to the first page: with 3 ads on page 2, position 3 reaches
							// getCount() and becomes 0.
							int position = viewpager.getCurrentItem() + 1;// 获取当前的位置
							// 超过最右位置时回到第一页
							if (position >= pictureCarouseladapter.getCount()) {
								position = 0;
							}
							// 设置消息处理设置，让它滚动
							viewHandler.sendEmptyMessage(position);
						}
					};
					// 延迟让他滚动
					viewHandler.postDelayed(runnable, autoChangeTime);
				}
			} else {// 为0的时候
				viewpager.setVisibility(View.GONE);
				iv_logo.setVisibility(View.VISIBLE);				
			}
		}
	}

	/**
	 * 小点点,就是轮播图下方的白点动画
	 */
	private void initDot() {
		ll_dot.setVisibility(View.VISIBLE);
		// Each dot is 20 by 20 pixels, with 4 px side margins and 3 px top and bottom margins.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				20, 20);
		layoutParams.setMargins(4, 3, 4, 3);//参数:(int left, int top, int right,int bottom)
		// One dot per adapter page, each tagged with its index so that a click can find its page.
		dots = new ImageView[pictureCarouseladapter.getCount()];
		for (int i = 0; i < pictureCarouseladapter.getCount(); i++) {
			dot = new ImageView(getActivity());
			dot.setLayoutParams(layoutParams);
			dots[i] = dot;// 将这个点空间加入到小点小点空间组里面；其实就是ImageView图片
			dots[i].setTag(i);// 把位置信息设置给他，用于判断是哪一个被点击
			dots[i].setOnClickListener(onClick);// 给小点添加点击事件
			if (i == 0) {
				dots[i].setBackgroundResource(R.drawable.point_pressed);// 默认第一个被选中，所以默认选中第一个小点
			} else {
				dots[i].setBackgroundResource(R.drawable.point_unpressed);// 其它的显示常见情况下的小点界面
			}
			ll_dot.addView(dots[i]);
		}

	}

	@SuppressLint("HandlerLeak")
	private final Handler viewHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			setCurView(msg.what);
		}
	};

	/**
	 * 小点的点击事件
	 */
	View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag is turned back into its index through its string form, e.g. tag 2 gives "2"
			// and then 2.
			int position = Integer.valueOf(v.getTag() + "");// 获取被点击小点的位置
			setCurView(position);// 点谁谁响应
		}

	};

	/**
	 * 设置ViewPager当前选中的页面
	 */
	private void setCurView(int position) {
		// 判断当前的位置的是否小于0和大于分页的总和
		if (position < 0 || position > pictureCarouseladapter.getCount()) {
			return;
		}
		// Moving the pager fires myOnPageChangeListener, which updates the dots and restarts the
		// timer.
		viewpager.setCurrentItem(position);// 设置当前的位置
	}

	/**
	 * 设置当前的小点的位置
	 */
	private void setCurDot(int position) {
		// Highlights only the dot whose index matches the page.
		for (int i = 0; i < dots.length; i++) {
			if (position == i) {
				dots[i].setBackgroundResource(R.drawable.point_pressed);// 设置选中
			} else {
				dots[i].setBackgroundResource(R.drawable.point_unpressed);// 设置没有选中
			}
		}
	}
	
	/**
	 * **************************广告轮播 End**********************************
	 * */
	ViewPager.OnPageChangeListener myOnPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			setCurDot(position);// 设置底部小点选中状态
			// Removing before posting keeps a single pending advance, so a swipe or a dot click
			// restarts the 5 second wait instead of adding a second timer.
			viewHandler.removeCallbacks(runnable);
			viewHandler.postDelayed(runnable, autoChangeTime);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};
}
