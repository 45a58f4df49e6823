/*
 * Shows the signed-in user's favourite cameras as a paged, pull-to-refresh list, and lets each row
 * either open live playback or remove the favourite. initData builds the adapter over the shared
 * list and requests page 1 through initFreshData, which replaces the rows. Pulling the footer
 * calls onFooterLoad, which advances pageNumber and appends the next page through loadMoreTask
 * until totalPage is passed. Both requests post the user id with a sign built from the stored user
 * id and token. Each successful reply overwrites pageNumber and totalPage, so footer loads
 * continue from the server's position, while ll_status switches among loading, data, empty and
 * error views.
 */
package com.cysato.my;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cysato.R;
import com.cysato.TheApp;
import com.cysato.entity.Root;
import com.cysato.entity.RootCollectList;
import com.cysato.entity.RootCollectList.PageEntity.ListEntity;
import com.cysato.realplay.RealPlayActivity;
import com.cysato.util.AsyncTaskUtil;
import com.cysato.util.Config;
import com.cysato.util.LoginUtils;
import com.cysato.util.MD5String;
import com.cysato.widget.MyLinearLayout;
import com.ugiant.AbActivity;
import com.ugiant.http.AbRequestParams;
import com.ugiant.http.AbStringHttpResponseListener;
import com.ugiant.task.AbTask;
import com.ugiant.task.AbTaskItem;
import com.ugiant.task.AbTaskListListener;
import com.ugiant.util.AbAdapter;
import com.ugiant.util.AbSharedUtil;
import com.ugiant.util.AbToastUtil;
import com.ugiant.util.AbUtilStr;
import com.ugiant.util.AbViewHolder;
import com.ugiant.view.pullview.AbPullToRefreshView;
import com.ugiant.view.pullview.AbPullToRefreshView.OnFooterLoadListener;
import com.ugiant.view.pullview.AbPullToRefreshView.OnHeaderRefreshListener;
import com.ugiant.widget.CircleImageView;
import com.ugiant.widget.LinearListView;
import com.videogo.exception.BaseException;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.bean.EZCameraInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * @title:我的收藏列表
 */
public class CollectActivity extends AbActivity implements OnClickListener, OnHeaderRefreshListener, OnFooterLoadListener{
	private AbPullToRefreshView mAbPullToRefreshView = null;
	private LinearListView lv;
	private TextView tv_title_right;//右侧按钮(隐藏)
	private Button bt_title_left;//返回
	private TextView tv_title_name;//标题
	private AbAdapter<ListEntity> adapter;
	/**
	 * Shown rows; the adapter, cancelCollect and both page callbacks all act on this one instance,
	 * so pages are cleared or appended in place.
	 */
	List<RootCollectList.PageEntity.ListEntity> list;//数据源
	/**
	 * Holds the page just received; the task listener's getList hands it over for the update step.
	 */
	private List<RootCollectList.PageEntity.ListEntity> newList;//刷新、加载数据源
	private String url;//接口
	private AbRequestParams params;
	
	private boolean isLogin;//是否登录
	EZCameraInfo cameraInfo;
	/**
	 * Set from each successful reply, so it mirrors the server's page, and onFooterLoad increments
	 * it before asking for more.
	 */
	private int pageNumber=1;//已加载到的页面
	/**
	 * Starts at 5 until the first reply sets the real count; footer loading stops once pageNumber
	 * goes past it.
	 */
	private int totalPage = 5;//总的页数
	private int pageSize = 5;//每页几条数据
	private boolean firstResume;//第一次进入页面时onResume不必再加载一次数据

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collect);
		// onResume runs right after onCreate; this flag makes that first pass skip reloading,
		// because initData below already requests page 1.
		firstResume = true;
		initViews();
		initData();
		setListeners();
	}

	@Override
	public void initViews() {
		bt_title_left = (Button) findViewById(R.id.bt_title_left);
		tv_title_right = (TextView) findViewById(R.id.tv_title_right);
		tv_title_name = (TextView) findViewById(R.id.tv_title_name);
		tv_title_name.setText("收藏列表");
		tv_title_right.setVisibility(View.INVISIBLE);
		mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.mPullRefreshView);
		mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
		mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);  
		mAbPullToRefreshView.setOnFooterLoadListener(this); 
		lv = (LinearListView) findViewById(R.id.lv);
		ll_status = (MyLinearLayout) findViewById(R.id.ll_status);
	}
	@Override
	public void initData() {
		list = new ArrayList<RootCollectList.PageEntity.ListEntity>();
		// Backed by the same list instance the callbacks change.
		adapter = new AbAdapter<RootCollectList.PageEntity.ListEntity>(CollectActivity.this, list, R.layout.item_collect) {
			@Override
			public void convert(AbViewHolder viewHolder, final RootCollectList.PageEntity.ListEntity item, final int position) {
				LinearLayout ll_item = viewHolder.getView(R.id.ll_item);
				ImageView iv_collect_live = viewHolder.getView(R.id.iv_collect_live);
				TextView tv_collect_name = viewHolder.getView(R.id.tv_collect_name);
				TextView tv_cancel = viewHolder.getView(R.id.tv_cancel);
				TextView tv_collect_person_name = viewHolder.getView(R.id.tv_collect_person_name);
				TextView tv_collect_person_number = viewHolder.getView(R.id.tv_collect_person_number);
				CircleImageView iv_collect_icon = viewHolder.getView(R.id.iv_collect_icon);
				tv_collect_name.setText(AbUtilStr.setString(item.getDevice_name()));
				tv_collect_person_name.setText(AbUtilStr.setString(item.getCamera_owner_nick_name()));
				// Count and unit are joined before display, e.g. a count of 12 shows as "12人".
				tv_collect_person_number.setText(AbUtilStr.setString(item.getLikes_counts()+"人"));
				String head_img = item.getHead_img();
				TheApp.mAbImageLoader.display(iv_collect_icon, head_img);
				String pic_url = item.getPic_url();
				TheApp.mAbImageLoader.display(iv_collect_live, pic_url);
				ll_item.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						String device_serial = item.getDevice_serial();
						final int id = item.getObj_id();
						// Rows without a device serial do nothing on tap; otherwise the camera
						// lookup runs and opens playback only if it gets camera info.
						if (device_serial!= null) {
							getCameraInfo(device_serial, id);				
						}
						}
				});
				tv_cancel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
                           // The row's own item goes along, so the reply removes that row even if the
                           // list has changed in between.
                           cancelCollect(item.getObj_id(),item);
					}
				});
			}

		};
		lv.setAdapter(adapter);
		// Reset to page 1 so a reload from onResume starts over instead of continuing from the
		// last footer load.
		pageNumber = 1;
		initFreshData(pageNumber);
	}
	
	/** 取消收藏
	 * 
	 * @param obj_id
	 * @param item
	 */
	private void cancelCollect(int obj_id, final ListEntity item) {
		// Sends obj_type 1 with the row's id; the row leaves the list only after the server
		// reports success.
		url = Config.getApi("/api/member/logined/cancelCollect");
        // Same sign as the list requests: stored user id and token combined by MD5String.
        String sign = MD5String.SignUser(AbSharedUtil.getInt(this, "user_id"),AbSharedUtil.getString(this, "token"));
		params = new AbRequestParams();
		params.put("user_id", AbSharedUtil.getInt(this, "user_id"));
		params.put("sign", sign);
		params.put("obj_type",1);//1:摄像机;2:广场;3:佳片;4:美聊;
		params.put("obj_id", obj_id);
		TheApp.mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			@Override
			public void onSuccess(int statusCode, String content) {
				Gson gson = new Gson();
				Root root = gson.fromJson(content, Root.class);
				boolean success = root.getSuccess();
				if (!success) {
					Root rootError = gson.fromJson(content, Root.class);
					LoginUtils.showUserTip(CollectActivity.this, rootError);
				} else {
					// Removal matches the item by equals; if it is no longer in the list, nothing
					// is removed and the view is simply redrawn.
					list.remove(item);
					adapter.updateView(list);
					AbToastUtil.showToast(CollectActivity.this, root.getMsg());
				}
			}
			@Override
			public void onStart() {
			}
			@Override
			public void onFinish() {
			}
			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				// Shown through the application context, so the toast does not depend on this
				// screen still being open.
				AbToastUtil.showToast(TheApp.instance, error.getMessage());
			}
			
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Later resumes reload page 1 only while the stored login flag is true; otherwise the
		// previous rows stay as they were.
		if(firstResume){
			firstResume = false;
		}else{
			isLogin = AbSharedUtil.getBoolean(CollectActivity.this, "isLogin", false);
			 if(isLogin){
		    	  initData();//重新获取信息
				}
		}
	}
	@Override
	public void setListeners() {
		bt_title_left.setOnClickListener(this);
	}
	//设空页面的重新加载点击事件
		private View.OnClickListener mEmptyButtonClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				}
		};
		private View.OnClickListener mErrorClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		};
		private MyLinearLayout ll_status;
		
	/** 全新刷新请求
	 * 
	 * @param page
	 */
	private void initFreshData(int page) {
		// Loading view shows at once; the reply replaces it with the data, empty or error view.
		ll_status.showLoading(R.layout.custom_loading_view);
		url = Config.getApi("/api/logined/favorite/getFavoriteList");
        String sign = MD5String.SignUser(AbSharedUtil.getInt(this, "user_id"),AbSharedUtil.getString(this, "token"));
		 params = new AbRequestParams();
		 params.put("user_id", AbSharedUtil.getInt(this, "user_id"));
		 params.put("sign", sign);
		 params.put("page_number", page);//当前页
		 params.put("page_size", pageSize);//每页几条数据
		 params.put("obj_type", 1);
		 TheApp.mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			 @Override
			 public void onSuccess(int statusCode, String content) {
				 Gson gson = new Gson();
				 RootCollectList root = gson.fromJson(content, RootCollectList.class);
				 boolean success = root.isSuccess();
				 if (!success) {
					 // The message is read from the same body as a Root; the sign-error text gets
					 // a re-login hint, anything else a generic failure text.
					 String status = gson.fromJson(content, Root.class).msg;
					 if("用户签名错误".equals(status)){
						 ll_status.setText("您的账号在别处登陆，请重新登陆");
						 ll_status.showError(R.layout.custom_error_view);
					 }else{
						 ll_status.setText("请求失败");
						 ll_status.showError(R.layout.custom_error_view);	
					 }
					 Root rootError = gson.fromJson(content, Root.class);
					 LoginUtils.showUserTip(CollectActivity.this, rootError);
				 } else {
					 // Page position comes from the server: if this reply says totalPage 3, footer
					 // loads fetch pages 2 and 3 and stop when pageNumber becomes 4.
					 newList =	root.getPage().getList();
					 pageNumber = root.getPage().getPageNumber();
					 totalPage = root.getPage().getTotalPage();
					 //UI显示在主线程 耗时操作 new出一个foreach任务
					 //刷新数据 ,来一个foreach任务 子线程 主线程
					 AbTask mAbTask  = AbTask.newInstance();
					 AbTaskItem item = new AbTaskItem();
				 	 item.setListener(new AbTaskListListener() {
						 @Override
						 public List<?> getList() {
							 return newList;//得到任务集合
						 }
					 @Override
					 public void update(List<?> items) {
						 List<RootCollectList.PageEntity.ListEntity> newList =(List<ListEntity>) items;
						 // Clearing first makes a refresh replace the old rows rather than add to
						 // them; an empty page shows the empty view with a link to the live square
						 // instead.
						 list.clear();
						 if (newList!=null&&newList.size()>0) {
							 ll_status.showData();
							 list.addAll(newList);
							 adapter.updateView(list);
							 // The page list is emptied only after its rows have been copied into
							 // list.
							 newList.clear();
						 }else {
							 ll_status.setText("您还没有收藏任何一个直播喔。");
							 ll_status.setImage(R.drawable.jpg_empty_live_telecast_200dp);
							 TextView text =(TextView)ll_status.showEmpty(R.layout.custom_empty_view2).findViewById(R.id.tv_add);
							 text.setText("去直播广场看看");
							 text.setOnClickListener(new OnClickListener() {
								 @Override
								 public void onClick(View v) {
									 // Result code 101 and the CHANGE broadcast are sent before
									 // finishing, so whoever listens can react to the jump.
									 CollectActivity.this.setResult(101);
									 Intent intent = new Intent();
									 intent.setAction("CHANGE");
									 CollectActivity.this.sendBroadcast(intent);
									 finish();
								 }
							 });
						 }
						 // Stopped again once the rows are in place; onFinish below also stops it
						 // when the HTTP call itself ends.
						 mAbPullToRefreshView.onHeaderRefreshFinish();
					}
					 });
					 mAbTask.execute(item);
				 }
			 }
			 @Override
			 public void onStart() {				
			 }
			 @Override
			 public void onFinish() {
				 mAbPullToRefreshView.onHeaderRefreshFinish();
			 }
			 @Override
			 public void onFailure(int statusCode, String content,
					 Throwable error) {
				 AbToastUtil.showToast(TheApp.instance, error.getMessage());	
				 mAbPullToRefreshView.onHeaderRefreshFinish();
				 ll_status.setText("网络有点问题！");
				 ll_status.setImage(R.drawable.jpg_network_error_200dp);
				 TextView tv_updata_again = (TextView)ll_status.showError(R.layout.custom_net_error_view).findViewById(R.id.tv_updata_again);
				 tv_updata_again.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);// 下划线
				 tv_updata_again.setOnClickListener(new OnClickListener() {
					 @Override
					 public void onClick(View v) {
						 // Retry after a network error starts over from page 1.
						 pageNumber = 1;
						 initFreshData(pageNumber);
					 }
				 });
			 }	 
		 });
	}
	   /** 加载更多请求
	 * 
	 */
    private void loadMoreTask(int page) {
		url = Config.getApi("/api/logined/favorite/getFavoriteList");
        String sign = MD5String.SignUser(AbSharedUtil.getInt(this, "user_id"),AbSharedUtil.getString(this, "token"));
		 params = new AbRequestParams();
		 params.put("user_id", AbSharedUtil.getInt(this, "user_id"));
		 params.put("sign", sign);
		 params.put("page_number", page);//当前页
		 params.put("page_size", pageSize);//每页几条数据
		 params.put("obj_type", 1);
		 TheApp.mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			 @Override
			 public void onSuccess(int statusCode, String content) {
				 // Footer spinner stops as soon as any reply arrives, before the body is parsed.
				 mAbPullToRefreshView.onFooterLoadFinish();
				 Gson gson = new Gson();
				 RootCollectList root = gson.fromJson(content, RootCollectList.class);
				 boolean success = root.isSuccess();
				 if (!success) {
					 String status = gson.fromJson(content, Root.class).msg;
					 if("用户签名错误".equals(status)){
						 ll_status.setText("您的账号在别处登陆，请重新登陆");
						 ll_status.showError(R.layout.custom_error_view);
					 }else{
						 ll_status.setText("请求失败");
						 ll_status.showError(R.layout.custom_error_view);	
					 }
					 Root rootError = gson.fromJson(content, Root.class);
					 LoginUtils.showUserTip(CollectActivity.this, rootError);
				 } else {
					 AbToastUtil.showToast(TheApp.instance, "查询成功");
					 newList =	root.getPage().getList();
					 // A successful page moves pageNumber and totalPage to the server's values,
					 // e.g. page 2 of 3.
					 pageNumber = root.getPage().getPageNumber();
					 totalPage = root.getPage().getTotalPage();
					 //UI显示在主线程 耗时操作 new出一个foreach任务
					 //刷新数据 ,来一个foreach任务 子线程 主线程
					 AbTask mAbTask  = AbTask.newInstance();
					 AbTaskItem item = new AbTaskItem();
				 	 item.setListener(new AbTaskListListener() {
						 @Override
						 public List<?> getList() {
							 return newList;
						 }
					 @Override
					 public void update(List<?> items) {
						 List<RootCollectList.PageEntity.ListEntity> newList =(List<ListEntity>) items;
						 if (newList!=null&&newList.size()>=0) {
							 ll_status.showData();
							 // Appended, not replaced, so earlier pages stay above the new rows.
							 list.addAll(newList);		
							 adapter.updateView(list);
							 newList.clear();
						 }
					}
					 });
						 mAbTask.execute(item);
				 }
			 }
			 @Override
			 public void onStart() {				
			 }
			 @Override
			 public void onFinish() {
			 }
			 @Override
			 public void onFailure(int statusCode, String content,
					 Throwable error) {
				 AbToastUtil.showToast(TheApp.instance, error.getMessage());	
				 mAbPullToRefreshView.onFooterLoadFinish();
				 ll_status.setText("网络有点问题！");
				 ll_status.setImage(R.drawable.jpg_network_error_200dp);
				 TextView tv_updata_again = (TextView)ll_status.showError(R.layout.custom_net_error_view).findViewById(R.id.tv_updata_again);
				 tv_updata_again.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);// 下划线
				 tv_updata_again.setOnClickListener(new OnClickListener() {
					 @Override
					 public void onClick(View v) {
						 // Retries with pageNumber, which onFooterLoad has already advanced, so
						 // the failed page is requested again.
						 loadMoreTask(pageNumber);
					 }
				 });
			 }	 
		 });
	}
    @Override
    public void onFooterLoad(AbPullToRefreshView view) {
		// Incremented before the check: with pageNumber 3 and totalPage 3 it becomes 4, no request
		// is sent, and footer loading is switched off until a header refresh turns it back on.
		pageNumber++;
		if (pageNumber<=totalPage) {
			 mAbPullToRefreshView.setLoadMoreEnable(true);
			 loadMoreTask(pageNumber);
		} else {
         	mAbPullToRefreshView.onFooterLoadFinish();
         	mAbPullToRefreshView.setLoadMoreEnable(false);
		}
	}
	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		// Pulling the header always restarts at page 1 and re-enables footer loading.
		pageNumber = 1;
		initFreshData(pageNumber);
		mAbPullToRefreshView.setLoadMoreEnable(true);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_title_left:
			finish();
			break;
		}
	}
	/**
	 * Looks up the serial through EZOpenSDK inside AsyncTaskUtil; method runs the SDK call, and
	 * refresh acts on the shared cameraInfo field rather than on its result argument.
	 */
	private void getCameraInfo(final String deviceSerial, final int id) {
		AsyncTaskUtil.Callback mcallback = new AsyncTaskUtil.Callback() {
			@Override
			public void refresh(Object result) {
				if (cameraInfo != null) {

					Intent intent = new Intent(CollectActivity.this,
							RealPlayActivity.class);
					// Playback gets the camera info under this key, together with the favourite's
					// id and the type constant from Config.
					intent.putExtra("com.videogo.EXTRA_CAMERA_INFO", cameraInfo);
					intent.putExtra("id", id);
					intent.putExtra("type", Config.ACTION_UN_MY_DEVICE);
					startActivity(intent);
				} else {
					AbToastUtil.showToast(CollectActivity.this, "获取设备信息失败!");
				}
			}
			
			@Override
			public Object method() {
				// 清除上一次的结果,避免失败时打开之前的设备
				cameraInfo = null;
				try {
					cameraInfo = EZOpenSDK.getInstance().getCameraInfo(deviceSerial);
					// These getters run inside the try, so a null from the SDK fails here and is
					// caught below; refresh then shows the failure toast.
					cameraInfo.getCameraName();
					cameraInfo.getChannelNo();
					cameraInfo.getOnlineStatus();
				} catch (BaseException | NullPointerException e) {
					e.printStackTrace();
				}
				return cameraInfo;
			}
		};
		new AsyncTaskUtil(mcallback).execute();
	}
}
