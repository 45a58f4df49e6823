/*
 * Shows the signed-in user's pending friend requests in a pull-to-refresh list and lets each one
 * be accepted or refused. onCreate and later resumes (when the stored login flag is set) run
 * initData, which rebuilds the adapter and calls initFreshData for page 1; pulling down repeats
 * that fetch, and pulling up goes through onFooterLoad, which advances pageNumber and calls
 * loadMoreTask while it stays within totalPage. Each request is signed with MD5String.SignUser
 * over the stored user_id and token. The fields url, params, pageNumber and totalPage are shared
 * by all requests and overwritten by each call and each successful response.
 */
package com.cysato.message;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cysato.R;
import com.cysato.TheApp;
import com.cysato.entity.Root;
import com.cysato.entity.RootRequestFrinedList;
import com.cysato.util.Config;
import com.cysato.util.LoginUtils;
import com.cysato.util.MD5String;
import com.cysato.widget.MyLinearLayout;
import com.ugiant.AbActivity;
import com.ugiant.fragment.AbLoadDialogFragment;
import com.ugiant.http.AbRequestParams;
import com.ugiant.http.AbStringHttpResponseListener;
import com.ugiant.task.AbTask;
import com.ugiant.task.AbTaskItem;
import com.ugiant.task.AbTaskListListener;
import com.ugiant.util.AbAdapter;
import com.ugiant.util.AbSharedUtil;
import com.ugiant.util.AbToastUtil;
import com.ugiant.util.AbViewHolder;
import com.ugiant.view.pullview.AbPullToRefreshView;
import com.ugiant.view.pullview.AbPullToRefreshView.OnFooterLoadListener;
import com.ugiant.view.pullview.AbPullToRefreshView.OnHeaderRefreshListener;
import com.ugiant.widget.CircleImageView;
import com.ugiant.widget.LinearListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 朋友请求页面
 */
public class FriendRequestActivity extends AbActivity implements
		OnClickListener, OnHeaderRefreshListener, OnFooterLoadListener {
	private Button bt_title_left;
	private TextView tv_title_name;
	private TextView tv_title_right;
	/**
	 * Rebuilt for every request; the response listeners never read it again, so overwriting it
	 * mid-request does not affect the request already posted.
	 */
	private AbRequestParams params;
	private String url;

	/**
	 * 下拉刷新和加载更多控件
	 */
	private AbPullToRefreshView mAbPullToRefreshView = null;
	/**
	 * Starts at 1, is overwritten with the server's page number after each successful fetch, and
	 * is what every list request sends as page_number.
	 */
	private int pageNumber = 1;
	/**
	 * Holds 5 only until the first successful fetch replaces it with the server's total page
	 * count.
	 */
	private int totalPage = 5;
	private int pageSize = 2;
	/**
	 * Last page of rows from a response, handed to the AbTask through getList.
	 */
	private List<RootRequestFrinedList.PageEntity.ListEntity> newList;
	/** 去加载控件 */
	private MyLinearLayout ll_status;
	private boolean isLogin;
	/**
	 * Set in onCreate so the first onResume skips a reload that onCreate has already started.
	 */
	private boolean firstResume;
	private AbLoadDialogFragment mDialogFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_request);
		// Order matters: initData binds the adapter to views found in initViews, and setListeners
		// needs the title button found there.
		firstResume = true;
		initViews();
		initData();
		setListeners();
	}

	@Override
	public void initViews() {
		tv_title_name = (TextView) findViewById(R.id.tv_title_name);
		bt_title_left = (Button) findViewById(R.id.bt_title_left);
		tv_title_right = (TextView) findViewById(R.id.tv_title_right);
		// The right-hand title text has no use on this screen, so it is hidden but keeps its
		// space.
		tv_title_right.setVisibility(View.INVISIBLE);
		tv_title_name.setText("好友申请");
		// 设置下拉刷新和加载更多样式
		mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.mPullRefreshView);
		mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(
				this.getResources().getDrawable(R.drawable.progress_circular));
		mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(
				this.getResources().getDrawable(R.drawable.progress_circular));
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		lv = (LinearListView) findViewById(R.id.lv);
		/** 去加载控件 */
		ll_status = (MyLinearLayout) findViewById(R.id.ll_status);

	}

	private LinearListView lv;
	/**
	 * Backing list shared with the adapter; fetches replace or extend it, and setFriend removes
	 * answered rows from it.
	 */
	List<RootRequestFrinedList.PageEntity.ListEntity> list;
	private AbAdapter adapter;

	@Override
	public void initData() {
		// Each call creates a new list and adapter, so a reload on resume drops every row shown
		// before and starts again from page 1.
		list = new ArrayList<RootRequestFrinedList.PageEntity.ListEntity>();
		adapter = new AbAdapter<RootRequestFrinedList.PageEntity.ListEntity>(
				this, list, R.layout.item_friend_request_adapter) {

			@Override
			public void convert(AbViewHolder viewHolder,
					final RootRequestFrinedList.PageEntity.ListEntity item, final int position) {
				CircleImageView iv_user = (CircleImageView) viewHolder
						.getView(R.id.iv_user);
				TextView tv_name = (TextView) viewHolder.getView(R.id.tv_name);
				Button bt_refuse = (Button) viewHolder.getView(R.id.bt_refuse);
				Button bt_receive = (Button) viewHolder.getView(R.id.bt_receive);
				// Captured for this binding together with position, so the buttons refer to the
				// request shown in this row.
				final int my_user_id = item.getMy_user_id();

				bt_refuse.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						setFriend(my_user_id,false,position);
					}
				});
				
				bt_receive.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						setFriend(my_user_id,true,position);
					}
				});
				tv_name.setText(item.getMy_user_name());

				String head_img = item.getHead_img();// 网络图片地址
				// The app-wide image loader fills the avatar from the head_img address in the
				// item.
				TheApp.mAbImageLoader.display(iv_user, head_img);

			}
		};
		lv.setAdapter(adapter);
		
		// initFreshData sends the pageNumber field rather than its argument, so the field itself
		// must be reset to 1 here.
		pageNumber = 1;
		initFreshData(pageNumber);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (firstResume) {
			firstResume = false;
		} else {
			// Only later resumes read the flag; if it is false, the rows already shown stay as
			// they are.
			isLogin = AbSharedUtil.getBoolean(this, "isLogin", false);
			if (isLogin) {
				initData();
			}
		}
	}

	/**
	 * Posts an accept or refuse for the requester my_user_id to the endpoint chosen by accept; on
	 * success the answered row leaves the list and the remaining count becomes the activity
	 * result.
	 */
	private void setFriend(final int my_user_id, boolean accept, final int position) {
		if (accept) {
			url = Config.getApi("/api/logined/friend_invite/acceptFriendInvite");
		}else {
			url = Config.getApi("/api/logined/friend_invite/refuseFriendInvite");
		}
		int user_id = AbSharedUtil.getInt(FriendRequestActivity.this, "user_id");
		String token = AbSharedUtil.getString(FriendRequestActivity.this,
				"token");
		// 获取加密字符串
		String sign = MD5String.SignUser(user_id, token);
		params = new AbRequestParams();

		params.put("user_id", AbSharedUtil.getInt(this, "user_id"));
		params.put("sign", sign);
		params.put("my_user_id",my_user_id);
		// the row answered, as the positions shift when an earlier reply removes a row
		final RootRequestFrinedList.PageEntity.ListEntity row = list.get(position);
		
		TheApp.mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

			@Override
			public void onStart() {
			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				// On a network failure the row is kept, so the user can press the button again.
				AbToastUtil.showToast(TheApp.instance, error.getMessage());
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				Gson gson = new Gson();
				final RootRequestFrinedList root = gson.fromJson(content, RootRequestFrinedList.class);
				boolean success = root.isSuccess();
				if (success) {
						AbToastUtil.showToast(TheApp.instance, root.getMsg());
						// Removes the captured row object instead of indexing by position again.
						list.remove(row);
						adapter.notifyDataSetChanged();
						
						Intent intent = new Intent();
						// Carries the remaining request count, e.g. 3 rows and one accept gives
						// size 2; the result is delivered to the caller when this activity
						// finishes.
						intent.putExtra("size", list.size());
						setResult(44, intent);
				} else {
					// The failure body is parsed again as Root so LoginUtils can show the server's
					// message.
					Root rootError = gson.fromJson(content, Root.class);
					LoginUtils.showUserTip(FriendRequestActivity.this, rootError);
				}
			}

		});
	}

	@Override
	public void setListeners() {
		// 添加点击事件
		bt_title_left.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_title_left: {
			// The left title button closes the screen, returning any result set by setFriend.
			finish();
		}
			break;
		default:
			break;
		}
	}

	/**
	 * Shows the loading layout, fetches the first page and replaces all rows with it; used at
	 * start, on pull-down and on retry.
	 */
	private void initFreshData(int page) {
		ll_status.showLoading(R.layout.custom_loading_view);
		url = Config.getApi("/api/logined/friend_invite/getFriendRequestList");
		int user_id = AbSharedUtil.getInt(FriendRequestActivity.this, "user_id");
		String token = AbSharedUtil.getString(FriendRequestActivity.this,
				"token");
		// 获取加密字符串
		String sign = MD5String.SignUser(user_id, token);
		params = new AbRequestParams();

		params.put("user_id", AbSharedUtil.getInt(this, "user_id"));
		params.put("sign", sign);
		params.put("page_number",pageNumber);
		params.put("page_size",pageSize);
		params.put("status",1);
		TheApp.mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

			@Override
			public void onStart() {

			}

			@Override
			public void onFinish() {
				// 加载提示隐藏动画
				mAbPullToRefreshView.onHeaderRefreshFinish();

			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				AbToastUtil.showToast(TheApp.instance, error.getMessage());
				mAbPullToRefreshView.onHeaderRefreshFinish();
				ll_status.setText("网络有点问题！");
				ll_status.setImage(R.drawable.jpg_network_error_200dp);
				View view = ll_status
						.showError(R.layout.custom_net_error_view);
				TextView tv_updata_again = (TextView) view
						.findViewById(R.id.tv_updata_again);
				tv_updata_again.getPaint().setFlags(
						Paint.UNDERLINE_TEXT_FLAG);
				tv_updata_again.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						// Retry from the error layout always restarts at page 1.
						pageNumber = 1;
						initFreshData(pageNumber);
					}
				});
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				Gson gson = new Gson();
				final RootRequestFrinedList root = gson.fromJson(content, RootRequestFrinedList.class);
				boolean success = root.isSuccess();
				if (success) {

					newList = root.getPage().getList();
					// Server values drive paging: with totalPage 3, pull-ups load pages 2 and 3,
					// and the next pull-up makes pageNumber 4 and turns loading off.
					pageNumber = root.getPage().getPageNumber();
					totalPage = root.getPage().getTotalPage();
					// The rows reach the screen through an AbTask item: getList supplies newList
					// and update applies the rows it receives to list.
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
							List<RootRequestFrinedList.PageEntity.ListEntity> newList = (List<RootRequestFrinedList.PageEntity.ListEntity>) items;

							// Cleared before adding, so a refresh replaces the rows instead of
							// appending; an empty page shows the empty layout.
							list.clear();

							if (newList != null && newList.size() > 0) {
								ll_status.showData();
								list.addAll(newList);
								adapter.updateView(list);
								newList.clear();
							} else {
								ll_status.setText("您没有好友申请信息");
								ll_status
										.showEmpty(R.layout.custom_empty_view);
							}
							mAbPullToRefreshView.onHeaderRefreshFinish();
						}

					});
					mAbTask.execute(item);
				} else {
					// The server's signature-error message selects the text asking the user to log
					// in again; any other failure gets the generic text, and both then go to
					// LoginUtils.
					if ("用户签名错误".equals(gson.fromJson(content, Root.class).msg)) {
						ll_status.setText("您的账号在别处登陆，请重新登陆");
						ll_status.showError(R.layout.custom_error_view);
					} else {
						ll_status.setText("请求失败");
						ll_status.showError(R.layout.custom_error_view);
					}
					Root rootError = gson.fromJson(content, Root.class);
					LoginUtils.showUserTip(FriendRequestActivity.this, rootError);
				}
			}
		});
	}

	/**
	 * 加载更多任务
	 */
	private void loadMoreTask(int page) {
		// Same request as initFreshData but without the loading layout; page_number is the field
		// already advanced by onFooterLoad.
		url = Config.getApi("/api/logined/friend_invite/getFriendRequestList");
		int user_id = AbSharedUtil.getInt(FriendRequestActivity.this, "user_id");
		String token = AbSharedUtil.getString(FriendRequestActivity.this,
				"token");
		// 获取加密字符串
		String sign = MD5String.SignUser(user_id, token);
		params = new AbRequestParams();

		params.put("user_id", AbSharedUtil.getInt(this, "user_id"));
		params.put("sign", sign);
		params.put("page_number",pageNumber);
		params.put("page_size",pageSize);
		params.put("status",1);
		TheApp.mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

			@Override
			public void onStart() {

			}

			@Override
			public void onFinish() {

			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {

				AbToastUtil.showToast(TheApp.instance, error.getMessage());
				mAbPullToRefreshView.onFooterLoadFinish();
				ll_status.setText("网络有点问题！");
				ll_status.setImage(R.drawable.jpg_network_error_200dp);
				View view = ll_status
						.showError(R.layout.custom_net_error_view);
				TextView tv_updata_again = (TextView) view
						.findViewById(R.id.tv_updata_again);
				tv_updata_again.getPaint().setFlags(
						Paint.UNDERLINE_TEXT_FLAG);
				tv_updata_again.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// onFooterLoad has already advanced pageNumber, so this retry asks for the
						// same page that failed.
						loadMoreTask(pageNumber);
					}
				});
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				// 加载提示隐藏动画
				mAbPullToRefreshView.onFooterLoadFinish();
				Gson gson = new Gson();
				final RootRequestFrinedList root = gson.fromJson(content, RootRequestFrinedList.class);
				boolean success = root.isSuccess();
				if (success) {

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
							List<RootRequestFrinedList.PageEntity.ListEntity> newList = (List<RootRequestFrinedList.PageEntity.ListEntity>) items;

							if (newList != null && newList.size() >= 0) {
								ll_status.showData();
								// Appends to the rows already shown, unlike initFreshData, which
								// clears them first.
								list.addAll(newList);
								adapter.updateView(list);
								newList.clear();
							}
						}

					});
					mAbTask.execute(item);
				} else {
					if ("用户签名错误".equals(gson.fromJson(content, Root.class).msg)) {
						ll_status.setText("您的账号在别处登陆，请重新登陆");
						ll_status.showError(R.layout.custom_error_view);
					} else {
						ll_status.setText("请求失败");
						ll_status.showError(R.layout.custom_error_view);
					}
					Root rootError = gson.fromJson(content, Root.class);
					LoginUtils.showUserTip(FriendRequestActivity.this, rootError);
				}
			}
		});
	}

	private View.OnClickListener mEmptyButtonClickListener = new View.OnClickListener() {
		public void onClick(View v) {

		}
	};

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		// Advanced before the check, so the value compared is the page about to be requested.
		pageNumber++;
		if (pageNumber <= totalPage) {
			// Loading more stays on while pages remain; past the last page the footer is stopped
			// and disabled.
			mAbPullToRefreshView.setLoadMoreEnable(true);
			loadMoreTask(pageNumber);
		} else {
			mAbPullToRefreshView.onFooterLoadFinish();
			mAbPullToRefreshView.setLoadMoreEnable(false);
		}
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		// Restarts at page 1 and turns load-more back on, since onFooterLoad may have turned it
		// off after the last page.
		pageNumber = 1;
		initFreshData(pageNumber);
		mAbPullToRefreshView.setLoadMoreEnable(true);
	}
}
