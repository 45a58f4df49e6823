/*
 * Shows a paged list of system announcements fetched from the getSysNoticeList API, with pull-down
 * refresh and pull-up load-more. onCreate binds the views, then initData builds the adapter and
 * requests page 1 through initFreshData; onHeaderRefresh repeats that, while onFooterLoad advances
 * pageNumber and calls loadMoreTask. Both request paths parse the JSON into RootNotifyData, copy
 * the server's page number and total page count into pageNumber and totalPage, and pass the page's
 * items to an AbTask whose update callback either replaces (refresh) or appends to (load more) the
 * shared list behind the adapter. ll_status switches the screen between loading, data, empty and
 * error views.
 */
package com.cysato.message;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cysato.R;
import com.cysato.TheApp;
import com.cysato.entity.Root;
import com.cysato.entity.RootNotifyData;
import com.cysato.entity.RootNotifyData.PageEntity.ListEntity;
import com.cysato.util.Config;
import com.cysato.util.LoginUtils;
import com.cysato.widget.MyLinearLayout;
import com.cysato.widget.stickyList.StickyListHeadersListView;
import com.ugiant.AbActivity;
import com.ugiant.http.AbRequestParams;
import com.ugiant.http.AbStringHttpResponseListener;
import com.ugiant.task.AbTask;
import com.ugiant.task.AbTaskItem;
import com.ugiant.task.AbTaskListListener;
import com.ugiant.util.AbAdapter;
import com.ugiant.util.AbToastUtil;
import com.ugiant.util.AbUtilStr;
import com.ugiant.util.AbViewHolder;
import com.ugiant.view.pullview.AbPullToRefreshView;
import com.ugiant.view.pullview.AbPullToRefreshView.OnHeaderRefreshListener;
import com.ugiant.widget.LinearListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 公告
 *
 */
public class AnnouncementActivity extends AbActivity implements OnClickListener,OnHeaderRefreshListener,AbPullToRefreshView.OnFooterLoadListener{

	private Button bt_title_left;
	private TextView tv_title_name;
	private TextView tv_title_right;
	private Button bt_title_right;
	private LinearListView lv;
	private StickyListHeadersListView stickyList;
	
	private MyLinearLayout ll_status;
	/**
	 * Backing list shared with the adapter: a refresh clears and refills it, a load-more appends
	 * to it.
	 */
	private ArrayList<ListEntity> list;
	private AbAdapter<ListEntity> adapter;
	/**
	 * Holds the latest page of items from a successful response until the task's getList hands it
	 * over.
	 */
	private List<ListEntity> newList;
	
	private AbPullToRefreshView mAbPullToRefreshView;
	/**
	 * Page to request; reset to 1 on refresh, incremented by onFooterLoad, then overwritten by the
	 * page number the server returns.
	 */
	private int pageNumber = 1;
	/**
	 * Starts at 5 and is replaced by the server's total page count after the first successful
	 * response; onFooterLoad compares pageNumber against it.
	 */
	private int totalPage = 5;
	private int pageSize = 20;
	private String url;
	private AbRequestParams params;
	private SwipeRefreshLayout refreshLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_announcement);
		initViews();
		initData();
		setListeners();
	}

	/**
	 * 初始化 View
	 */
	@Override
	public void initViews() {
		bt_title_left = (Button) findViewById(R.id.bt_title_left);
		tv_title_name = (TextView) findViewById(R.id.tv_title_name);
		tv_title_right = (TextView) findViewById(R.id.tv_title_right);
		
		tv_title_name.setText("公告");
		tv_title_right.setVisibility(View.INVISIBLE);
		ll_status = (MyLinearLayout) findViewById(R.id.ll_status);
		// Registers this activity as both the pull-down refresh listener and the pull-up load
		// listener.
		mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.mPullRefreshView);
		
		mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
		mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		
		lv = (LinearListView) findViewById(R.id.lv);
	}
	
	/**
	 * 初始化数据
	 */
	@Override
	public void initData() {
		list = new ArrayList<RootNotifyData.PageEntity.ListEntity>();
		
		adapter = new AbAdapter<ListEntity>(AnnouncementActivity.this,list,R.layout.item_announcement_adapter2) {			
			@Override
			public void convert(AbViewHolder viewHolder, final ListEntity item, int position) {
				RelativeLayout rl_item = (RelativeLayout) viewHolder.getView(R.id.rl_item);
				TextView tv_name = (TextView) viewHolder.getView(R.id.tv_name);
				TextView tv_time = (TextView) viewHolder.getView(R.id.tv_time);
				// Only the text before the first space is shown, so a value of the form
				// "yyyy-MM-dd HH:mm:ss" displays as "yyyy-MM-dd".
				tv_time.setText(AbUtilStr.setString(item.getCreated().split(" ")[0]));
				tv_name.setText(AbUtilStr.setString(item.getTitle()));
				
				rl_item.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Tapping a row opens the detail screen with the same trimmed date and the
						// item's content as extras.
						Intent intent = new Intent(AnnouncementActivity.this,com.cysato.message.AnnouncementDetailActivity.class);
						intent.putExtra("created", item.getCreated().split(" ")[0]);
						intent.putExtra("content", item.getContext());
						startActivity(intent);
					}
				});
			}
		};
		
		lv.setAdapter(adapter);
		// Resets to page 1 so the first request always loads the start of the list.
		pageNumber = 1;
		initFreshData(pageNumber);
		
	}
	/**
	 * 加载更多
	 */
	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		// The counter is raised before the check. Example: with totalPage 3 and pageNumber 3 it
		// becomes 4, 4 > 3, so the footer spinner stops and load-more is disabled; a later refresh
		// resets it.
		pageNumber++;
		if(pageNumber<=totalPage){
			mAbPullToRefreshView.setLoadMoreEnable(true);
			loadMoreTask(pageNumber);
		}
		else{
			mAbPullToRefreshView.onFooterLoadFinish();
			mAbPullToRefreshView.setLoadMoreEnable(false);
		}
	}
	/**
	 * 加载更多任务
	 * @param page
	 */
	private void loadMoreTask(final int page) {
		// The request sends the pageNumber field rather than the page argument; every call here
		// passes pageNumber, so the two match.
		url = Config.getApi("/common/getSysNoticeList");
		params = new AbRequestParams();
		params.put("page_number", pageNumber);
		params.put("page_size", pageSize);
		
		TheApp.mAbHttpUtil.post(url,params, new AbStringHttpResponseListener() {
			
			@Override
			public void onSuccess(int statusCode, String content) {
				// The footer spinner is stopped before parsing, so it ends whether the server
				// reports success or failure.
				mAbPullToRefreshView.onFooterLoadFinish();
				Gson gson = new Gson();
				RootNotifyData root = gson.fromJson(content, RootNotifyData.class);
				boolean success = root.isSuccess();
				if(!success){
					// A failed response is parsed again as Root to read its msg; one specific
					// server message shows a "logged in elsewhere" prompt, any other shows a
					// generic request-failed error.
					String msg = gson.fromJson(content, Root.class).msg;
					if("用户签名错误".equals(msg)){
						ll_status.setText("您的账号在别处登陆，请重新登陆");
						ll_status.showError(R.layout.custom_error_view);
					}
					else{
						ll_status.setText("请求失败");
						ll_status.showError(R.layout.custom_error_view);
					}
					// LoginUtils.showUserTip receives the parsed error so it can react to the
					// server's reply.
					Root rootError = gson.fromJson(content, Root.class);
					LoginUtils.showUserTip(AnnouncementActivity.this, rootError);
				}
				else{
					newList = root.getPage().getList();
					// Taking the page number from the response keeps the local counter in step
					// with what the server actually returned.
					pageNumber = root.getPage().getPageNumber();
					totalPage = root.getPage().getTotalPage();
					
					AbTask mAbTask = AbTask.newInstance();
					AbTaskItem item = new AbTaskItem();
					// getList supplies the stored page to the task, and update receives a list of
					// items back to show.
					item.setListener(new AbTaskListListener() {
						
						@Override
						public List<?> getList() {
							return newList;
						}
						
						@SuppressWarnings("unchecked")
						@Override
						public void update(List<?> items) {
							List<RootNotifyData.PageEntity.ListEntity> newList = (List<RootNotifyData.PageEntity.ListEntity>) items;
							// The size check passes for any non-null list, so even an empty page
							// switches to the data view and the existing rows stay visible.
							if(newList!=null && newList.size()>=0){
								ll_status.showData();
								list.addAll(newList);
								adapter.updateView(list);
								// Clearing the page list after addAll leaves the references
								// already copied into list untouched.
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
			public void onFailure(int statusCode, String content, Throwable error) {
				// On a network failure a toast shows the error, the footer spinner stops, and the
				// network-error view is shown with an underlined retry text.
				AbToastUtil.showToast(TheApp.instance, error.getMessage());
				mAbPullToRefreshView.onFooterLoadFinish();
				ll_status.setText("网络有点问题！");
				ll_status.setImage(R.drawable.jpg_network_error_200dp);
				View view = ll_status.showError(R.layout.custom_net_error_view);
				TextView tv_updata_again = (TextView) view.findViewById(R.id.tv_updata_again);
				// The underline flag makes the retry text look like a link;
				// setFlags replaces any other paint flags already set.
				tv_updata_again.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
				
				tv_updata_again.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Retry requests the same pageNumber again, appending onto the rows
						// already loaded.
						loadMoreTask(pageNumber);
					}
				});
			}
		});
		
	}
	/**
	 * 下拉刷新
	 */
	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		// Refresh starts again from page 1 and re-enables load-more, which onFooterLoad may have
		// turned off after the last page.
		pageNumber = 1;
		initFreshData(pageNumber);
		mAbPullToRefreshView.setLoadMoreEnable(true);
	}
	
	/**
	 * 刷新任务
	 * @param page
	 */
	private void initFreshData(final int page) {
		// The loading view is shown before the request so the screen is never left blank while
		// waiting.
		ll_status.showLoading(R.layout.custom_loading_view);
		url = Config.getApi("/common/getSysNoticeList");
		params = new AbRequestParams();
		params.put("page_number", pageNumber);
		params.put("page_size", pageSize);
		
		TheApp.mAbHttpUtil.post(url,params, new AbStringHttpResponseListener() {
			
			@Override
			public void onSuccess(int statusCode, String content) {
				Gson gson = new Gson();
				RootNotifyData root = gson.fromJson(content, RootNotifyData.class);
				boolean success = root.isSuccess();
				if(!success){
					String msg = gson.fromJson(content, Root.class).msg;
					if("用户签名错误".equals(msg)){
						ll_status.setText("您的账号在别处登陆，请重新登陆");
						ll_status.showError(R.layout.custom_error_view);
					}
					else{
						ll_status.setText("请求失败");
						ll_status.showError(R.layout.custom_error_view);
					}
					Root rootError = gson.fromJson(content, Root.class);
					LoginUtils.showUserTip(AnnouncementActivity.this, rootError);
				}
				else{
					newList = root.getPage().getList();
					pageNumber = root.getPage().getPageNumber();
					totalPage = root.getPage().getTotalPage();
					
					AbTask mAbTask = AbTask.newInstance();
					AbTaskItem item = new AbTaskItem();
					item.setListener(new AbTaskListListener() {
						
						@Override
						public List<?> getList() {
							return newList;
						}
						
						@SuppressWarnings("unchecked")
						@Override
						public void update(List<?> items) {
							List<RootNotifyData.PageEntity.ListEntity> newList = (List<RootNotifyData.PageEntity.ListEntity>) items;
							// The list is cleared first, so a refresh replaces the rows; if the
							// returned page is null or empty, the empty-announcement view is shown
							// instead.
							list.clear();
							if(newList!=null && newList.size()>0){
								ll_status.showData();
								list.addAll(newList);
								adapter.updateView(list);
								newList.clear();
							}
							else{
								ll_status.setText("还没有任何公告");
								ll_status.setImage(R.drawable.jpg_empty_announcement_200dp);
								ll_status.showEmpty(R.layout.custom_empty_view3);
							}
							// The header spinner is stopped here and again in onFinish, so the
							// pull-down indicator ends after either path.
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
			public void onFailure(int statusCode, String content, Throwable error) {
				// A failed refresh shows the network-error view with a retry that restarts from
				// page 1.
				AbToastUtil.showToast(TheApp.instance, error.getMessage());
				mAbPullToRefreshView.onHeaderRefreshFinish();
				ll_status.setText("网络有点问题！");
				ll_status.setImage(R.drawable.jpg_network_error_200dp);
				View view = ll_status.showError(R.layout.custom_net_error_view);
				TextView tv_updata_again = (TextView) view.findViewById(R.id.tv_updata_again);
				tv_updata_again.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
				
				tv_updata_again.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						pageNumber = 1;
						initFreshData(pageNumber);
					}
				});
			}
		});
		
	}
	
	/**
	 * 监听
	 */
	@Override
	public void setListeners() {
		// Only the title bar's left button is wired to the click handler below.
		bt_title_left.setOnClickListener(this);
		
	}
	@Override
	public void onClick(View v) {
		// Dispatches on view id; the left title button closes this screen and any other id is
		// ignored.
		switch (v.getId()) {
		case R.id.bt_title_left:
			finish();
			break;

		default:
			break;
		}
		
	}
	
	/**
	 * 空数据视图按钮点击回调
	 */
	private OnClickListener mEmptyButtonClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			
		}
	};
	/**
	 * 错误视图点击回调
	 */
	private OnClickListener mErrorClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
		}
	};
}
