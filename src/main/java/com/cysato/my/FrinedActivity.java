/*
 * Shows the signed-in user's friend list as a paged, pull-to-refresh list built from signed POST
 * requests to the friend-list API. onCreate wires the views, builds an adapter over the shared
 * `list`, and loads page 1. Pulling down reloads page 1 and replaces the rows; pulling up advances
 * pageNumber and appends the next page until it passes totalPage. A successful response is parsed
 * with Gson and handed through an AbTask whose update callback changes `list` and the adapter,
 * while failures switch ll_status to an error view with a retry link. Results coming back from the
 * detail or search screens either reload page 1 or drop one row.
 */
package com.cysato.my;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cysato.R;
import com.cysato.TheApp;
import com.cysato.entity.Root;
import com.cysato.entity.RootFrinedList;
import com.cysato.entity.RootFrinedList.PageEntity.ListEntity;
import com.cysato.message.FriendRequestActivity;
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

import java.util.ArrayList;
import java.util.List;

/***
 * 好友列表
 * 
 */

public class FrinedActivity extends AbActivity implements
		OnClickListener, OnHeaderRefreshListener, OnFooterLoadListener {
	private Button bt_title_left, bt_frined_add;
	private TextView tv_title_right, tv_title_name;
	private LinearListView lv;
	/** 存放网络请求数据的 */
	private List<ListEntity> newList;
	/**
	 * Rebuilt on every request, so it only ever holds the parameters of the latest call.
	 */
	private AbRequestParams params;
	/** 上拉下拉视图*/
	private AbPullToRefreshView mAbPullToRefreshView = null;
	/**
	 * Overwritten with the same endpoint before each request, by both the refresh path and the
	 * load-more path.
	 */
	private String url;
	private MyLinearLayout ll_status;
	/** 当前页数 */
	private int pageNumber=1;
	/**
	 * Only a starting value: every successful response overwrites it, and onFooterLoad compares
	 * pageNumber against it to decide whether another page exists.
	 */
	private int totalPage = 5;
	/** 每页的条数 */
	private int pageSize = 20;
	private OnClickListener mEmptyButtonClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};
	private OnClickListener mErrorClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};


	/** 页面 数据的 */
	List<ListEntity> list;
	/** 适配器 */
	private AbAdapter<ListEntity> adapter;

	/**
	 * initViews must run before initData, because initData uses lv, and the first request it
	 * starts uses ll_status and the refresh view.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_frined);
		initViews();
		initData();
		setListeners();
	}

	@Override
	public void initViews() {
		bt_title_left = (Button) findViewById(R.id.bt_title_left);
		tv_title_right = (TextView) findViewById(R.id.tv_title_right);
		tv_title_name = (TextView) findViewById(R.id.tv_title_name);
		tv_title_name.setText("好友列表");
		tv_title_right.setText("消息");
		mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.mPullRefreshView);
		//设置进度条的样式
		mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(
				this.getResources().getDrawable(R.drawable.progress_circular));
		mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(
				this.getResources().getDrawable(R.drawable.progress_circular));
		//创建监听
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		lv = (LinearListView) findViewById(R.id.lv);
		bt_frined_add = (Button) findViewById(R.id.bt_frined_add);
		ll_status = (MyLinearLayout) findViewById(R.id.ll_status);
	}

	@Override
	public void initData() {
		// This list backs the adapter for the whole life of the screen; refresh clears and refills
		// it, load-more appends to it, and onActivityResult removes from it.
		list = new ArrayList<RootFrinedList.PageEntity.ListEntity>();
		adapter = new AbAdapter<RootFrinedList.PageEntity.ListEntity>(this, list, R.layout.item_frined) {
			@Override
			public void convert(AbViewHolder viewHolder, final ListEntity item, final int position) {
                LinearLayout ll_item = (LinearLayout) viewHolder.getView(R.id.ll_item);
				CircleImageView iv_frined_icon = (CircleImageView) viewHolder.getView(R.id.iv_frined_icon);
				TextView tv_frined_nickName = (TextView) viewHolder.getView(R.id.tv_frined_nickName);
				// Fallback label: it stays when description, nick name and phone are all null or
				// empty.
				tv_frined_nickName.setText(item.getNick_name());
				// The label picks the first non-empty value in this order: description, then nick
				// name, then phone. For example, an empty description with nick name "Tom" shows
				// "Tom", and a row with only a phone shows the phone.
				if(item.getFriend_description()!=null&&!"".equals(item.getFriend_description())){
					tv_frined_nickName.setText(AbUtilStr.setString(item.getFriend_description()));
				}else if(item.getNick_name()!=null&&!"".equals(item.getNick_name())){
					tv_frined_nickName.setText(AbUtilStr.setString(item.getNick_name()));
				}else if(item.getMobilephone()!=null&&!"".equals(item.getMobilephone())){
					tv_frined_nickName.setText(AbUtilStr.setString(item.getMobilephone()));
				}
				//加载图片的
				TheApp.mAbImageLoader.display(iv_frined_icon, item.getHead_img());
				// Opens the detail screen with request code 20. The row position travels in the
				// extras so that a 20/21 result can remove exactly this row without refetching.
				ll_item.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view){
                            //传递后台需要的数据和携带的数据
                            Intent intent = new Intent(FrinedActivity.this, FrinedDetailActivity.class);
                            intent.putExtra("frined_nickname",item.getNick_name());
                            intent.putExtra("frined_phone",item.getMobilephone());
                            intent.putExtra("frined_id",item.getFriend_user_id());
                            intent.putExtra("frined_description",item.getFriend_description());
                            intent.putExtra("action",1);
                            intent.putExtra("position",position);
                            intent.putExtra("head_img",item.getHead_img());
                        startActivityForResult(intent, 20);
                        }
				});
			}
		};
//		添加适配器
		lv.setAdapter(this.adapter);
		//初始页面
		pageNumber=1;
		// The first load always starts at page 1 and shows the loading view.
		initFreshData(pageNumber);
	}
	@Override
	public void setListeners() {
		bt_title_left.setOnClickListener(this);
		tv_title_right.setOnClickListener(this);
		bt_frined_add.setOnClickListener(this);
	}

    /**
     * 第一次进入，更新数据
     * @param page
     */
	private void initFreshData(int page) {
		// Only the full refresh shows the loading view; loadMoreTask leaves the current rows
		// visible while it fetches.
		ll_status.showLoading(R.layout.custom_loading_view);
		url = Config.getApi("/api/logined/friend_invite/getMyFriendList");
		//user_id和token获取
		//顶层为 user_id 和 token ： sign的md5校验
		String sign = MD5String.SignUser(
				AbSharedUtil.getInt(FrinedActivity.this, "user_id"),
				AbSharedUtil.getString(FrinedActivity.this, "token"));
		//内部顶层为 user_id 和 token ： sign
		params = new AbRequestParams();
		// The token itself is not sent; it only goes into the MD5 sign together with user_id, and
		// the plain user_id travels next to that sign.
		params.put("user_id", AbSharedUtil.getInt(FrinedActivity.this, "user_id"));
		params.put("sign",sign);
		params.put("page_number",page);
		params.put("page_size",pageSize);
		params.put("status",2);
		//请求网络获取数据的
		TheApp.mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			@Override
			public void onStart() {

			}

			@Override
			public void onSuccess(int statusCode, String content) {
				Gson gson = new Gson();
				RootFrinedList root = gson.fromJson(content,RootFrinedList.class);
				// On failure the body is parsed again as Root to read msg and pass it to
				// LoginUtils, because the failure branch only needs the generic fields.
				boolean success = root.isSuccess();
				if (!success) {
					//判断用户签名是否错误
					String userTip = gson.fromJson(content, Root.class).msg;
					// Compares the server's message with its signature-error text, so this
					// account-elsewhere notice appears only for that exact message; any other
					// failure shows the generic one.
					if ("用户签名错误".equals(userTip)) {
						ll_status.setText("您的账号在别处登陆，请重新登陆");
						ll_status.showError(R.layout.custom_error_view);
					} else {
						ll_status.setText("请求失败");
						ll_status.showError(R.layout.custom_error_view);
					}
					//其他错误
					Root rootError = gson.fromJson(content, Root.class);
					LoginUtils.showUserTip(FrinedActivity.this, rootError);
				} else {
					//成功
					newList = root.getPage().getList();
					// Taken from the server, so pageNumber matches the page actually returned
					// rather than the one requested.
					pageNumber = root.getPage().getPageNumber();
					totalPage = root.getPage().getTotalPage();
					//更新数据的
					AbTask mAbTask = AbTask.newInstance();
					AbTaskItem item = new AbTaskItem();
					item.setListener(new AbTaskListListener() {
						@Override
						public List<?> getList() {
							return newList;
						}

						@Override
						public void update(List<?> items) {
							List<ListEntity> newList = (List<ListEntity>)items;
							// Clears before filling because a refresh replaces every row. The
							// clear also runs when the page is empty, so stale rows do not remain
							// under the empty view.
							list.clear();
							if(newList!=null&&newList.size()>0){
								//展示列表数据
								if(bt_frined_add.getVisibility()==View.GONE){
									bt_frined_add.setVisibility(View.VISIBLE);
								}
								ll_status.showData();
								list.addAll(newList);
								adapter.updateView(list);
								// Runs after addAll has copied the rows into `list`, so the
								// adapter's data is kept.
								newList.clear();
							}else{
								//数据为空
								//展示空
								if(bt_frined_add.getVisibility()==View.VISIBLE){
									bt_frined_add.setVisibility(View.GONE);
								}
								ll_status.setText("你还没有好友/(ToT)/~~");
								ll_status.setImage(R.drawable.jpg_empty_people_200dp);
								//展示内容之下的提示
								View emptyView=ll_status.showEmpty(R.layout.custom_empty_view2);
								TextView tv_add= (TextView) emptyView.findViewById(R.id.tv_add);
								tv_add.setText("添加好友");
								tv_add.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View view) {
										// Uses request code 1, the same as the add button, so a
										// RESULT_OK from the search screen reloads page 1.
										startActivityForResult(new Intent(FrinedActivity.this, SearchFrinedActivity.class), 1);
									}
								});
							}
							// Stops the pull-down spinner once the rows are applied; onFinish
							// stops it as well.
							mAbPullToRefreshView.onHeaderRefreshFinish();
						}
					});
					//加到队列当中
					mAbTask.execute(item);
				}
			}

			@Override
			public void onFinish() {
				// Stops the header spinner whatever the outcome, since onSuccess and onFailure can
				// both lead here.
				mAbPullToRefreshView.onHeaderRefreshFinish();
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				AbToastUtil.showToast(TheApp.instance, error.getMessage());
				mAbPullToRefreshView.onHeaderRefreshFinish();
				ll_status.setText("网络有点问题！");
				ll_status.setImage(R.drawable.jpg_network_error_200dp);
				// The error layout's retry text is looked up from the view returned by showError,
				// so the click handler is attached to the view that is actually shown.
				View view= ll_status.showError(R.layout.custom_net_error_view);
				TextView tv_updata_again= (TextView) view.findViewById(R.id.tv_updata_again);
				//给textview添加下划线
				tv_updata_again.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
				//给textview设置点击事件
				tv_updata_again.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						// Retrying a failed refresh restarts from page 1 instead of reusing the
						// last pageNumber.
						pageNumber=1;
						initFreshData(pageNumber);
					}
				});
			}
		});
	}

    /**
     * 更新单独请求的网络
     * @param page
     */
	private void loadMoreTask(int page) {
			// Sends the same request as initFreshData but without the loading view, and on success
			// it appends to `list` instead of replacing it.
			url = Config.getApi("/api/logined/friend_invite/getMyFriendList");
			//user_id和token获取
			//顶层为 user_id 和 token ： sign的md5校验
			String sign = MD5String.SignUser(
					AbSharedUtil.getInt(FrinedActivity.this, "user_id"),
					AbSharedUtil.getString(FrinedActivity.this, "token"));
			//内部顶层为 user_id 和 token ： sign
			params = new AbRequestParams();
			params.put("user_id", AbSharedUtil.getInt(FrinedActivity.this, "user_id"));
			params.put("sign",sign);
			params.put("page_number",page);
			params.put("page_size",pageSize);
			params.put("status",2);
			//请求网络获取数据的
			TheApp.mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
				@Override
				public void onStart() {
				}

				@Override
				public void onSuccess(int statusCode, String content) {
					// Stops the footer spinner before parsing, so it also stops when the response
					// is a server-side failure.
					mAbPullToRefreshView.onFooterLoadFinish();
					Gson gson = new Gson();
					RootFrinedList root = gson.fromJson(content,RootFrinedList.class);
					boolean success = root.isSuccess();
					if (!success) {
						//判断用户签名是否错误
						String userTip = gson.fromJson(content, Root.class).msg;
						if ("用户签名错误".equals(userTip)) {
							ll_status.setText("您的账号在别处登陆，请重新登陆");
							ll_status.showError(R.layout.custom_error_view);
						} else {
							ll_status.setText("请求失败");
							ll_status.showError(R.layout.custom_error_view);
						}
						//其他错误
						Root rootError = gson.fromJson(content, Root.class);
						LoginUtils.showUserTip(FrinedActivity.this, rootError);
					} else {
						//成功
						newList = root.getPage().getList();
						// Syncs pageNumber and totalPage with the server, so the next onFooterLoad
						// counts from the page that was really received.
						pageNumber = root.getPage().getPageNumber();
						totalPage = root.getPage().getTotalPage();
						//更新数据的
						AbTask mAbTask = AbTask.newInstance();
						AbTaskItem item = new AbTaskItem();
						item.setListener(new AbTaskListListener() {
							@Override
							public List<?> getList() {
								return newList;
							}

							@Override
							public void update(List<?> items) {
								List<ListEntity> newList = (List<ListEntity>)items;
								// No clear here: each page is added after the rows already shown,
								// so the list grows page by page.
								if(newList!=null&&newList.size()>=0){
									//展示列表数据
									ll_status.showData();
									list.addAll(newList);
									adapter.updateView(list);
									newList.clear();
								}
							}
						});
						//加到队列当中
						mAbTask.execute(item);
					}
				}

				@Override
				public void onFinish() {
					//结束
				}

				@Override
				public void onFailure(int statusCode, String content, Throwable error) {
					AbToastUtil.showToast(TheApp.instance, error.getMessage());
					mAbPullToRefreshView.onFooterLoadFinish();
					ll_status.setText("网络有点问题！");
					ll_status.setImage(R.drawable.jpg_network_error_200dp);
					View view= ll_status.showError(R.layout.custom_net_error_view);
					TextView tv_updata_again= (TextView) view.findViewById(R.id.tv_updata_again);
					//给textview添加下划线
					tv_updata_again.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
					//给textview设置点击事件
					tv_updata_again.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							// onFooterLoad has already advanced pageNumber before this request, so
							// a retry asks for the same page that failed. For example, while
							// showing page 2, a pull-up sets pageNumber to 3; if that fails, the
							// retry requests 3.
							loadMoreTask(pageNumber);
						}
					});
				}
			});
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		// Increments before checking. Example: at pageNumber 5 with totalPage 5, this gives 6 > 5,
		// so no request is made and load-more is turned off. pageNumber stays at 6 until a refresh
		// resets it to 1.
		pageNumber ++;
		if (pageNumber <= totalPage) {
			mAbPullToRefreshView.setLoadMoreEnable(true);
			loadMoreTask(pageNumber);
		} else {
			mAbPullToRefreshView.onFooterLoadFinish();
			mAbPullToRefreshView.setLoadMoreEnable(false);
		}
	}
	
	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		// 下拉刷新监听
		pageNumber=1;
		// Load-more is enabled again because reaching the last page may have disabled it in
		// onFooterLoad.
		initFreshData(pageNumber);
		//设置可以添加
		mAbPullToRefreshView.setLoadMoreEnable(true);
	}

	@Override
	public void onClick(View v) {
		// Dispatches by view id; only the three title and add views registered in setListeners are
		// handled.
		switch (v.getId()) {
		case R.id.bt_frined_add:
			//添加好友
			Intent intent = new Intent(FrinedActivity.this, SearchFrinedActivity.class);
			startActivityForResult(intent, 1);
			break;
		case R.id.tv_title_right:
			//消息列表
			startActivity(new Intent(FrinedActivity.this, FriendRequestActivity.class));
			break;
		case R.id.bt_title_left:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//更改删除和添加界面成功的
		if(resultCode == Activity.RESULT_OK) {
			pageNumber=1;
			initFreshData(pageNumber);
		} else if (requestCode == 20 && resultCode == 21) {
			//好友详情界面删除后的回调
			int position = data.getIntExtra("position", -1);
			list.remove(position);
			adapter.notifyDataSetChanged();
		}
	}
}
