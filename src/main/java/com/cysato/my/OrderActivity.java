/*
 * Shows the signed-in user's paged order list and lets a type-1 user cancel or pay an order that
 * is awaiting payment. onCreate binds the views, builds the adapter over the shared list and
 * requests page 1. Pull-down calls initFreshData, which replaces the rows; pull-up calls
 * onFooterLoad, which advances pageNumber against totalPage and calls loadMoreTask to append a
 * page. Both loaders sign their request with the stored user id and token and hand the parsed page
 * to an AbTask, whose update callback changes list and redraws it through adapter.updateView.
 * pageNumber, totalPage, newList, url and params are shared by these paths, and each successful
 * response overwrites the page counters with the server's values.
 */
package com.cysato.my;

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
import com.cysato.entity.RootData;
import com.cysato.entity.RootOrderList;
import com.cysato.entity.RootOrderList.PageEntity.ListEntity;
import com.cysato.util.Config;
import com.cysato.util.LoginUtils;
import com.cysato.util.MD5String;
import com.cysato.widget.MyDialog;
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
import com.ugiant.widget.LinearListView;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 订单列表
 */
public class OrderActivity extends AbActivity implements OnClickListener,
		OnHeaderRefreshListener, OnFooterLoadListener {

	private int user_type; // 用户类型 0：游客，1：普通用户，2：企业用户
	
	private Button bt_title_left;
	private TextView tv_title_name;
	private TextView tv_title_right;

	private MyDialog cancelDialog;
	
	private String url;
	private AbRequestParams params;

	private AbPullToRefreshView mAbPullToRefreshView = null;
	/**
	 * Page counter starting at 1. A refresh resets it to 1, onFooterLoad increments it, and each
	 * successful response replaces it with the page number the server reports.
	 */
	private int pageNumber = 1;
	/**
	 * Starts at 5 and is replaced by the server's total page count on each successful load;
	 * onFooterLoad stops requesting pages past it.
	 */
	private int totalPage = 5;
	private int pageSize = 5;
	private LinearListView lv;
	private MyLinearLayout ll_status;
	/**
	 * Backing list handed to the adapter. Both loaders change it in place before calling
	 * updateView, and cancelOrder indexes into it by row position.
	 */
	List<ListEntity> list;
	private AbAdapter<ListEntity> adapter;
	
	/**
	 * Holds the page from the last response so that the AbTask's getList can return it to update.
	 */
	private List<ListEntity> newList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order);
		initViews();
		initData();
		setListeners();
	}

	public void initViews() {
		// Read once here; the guest redirect, the endpoint choice and the per-row cancel and pay
		// controls all branch on this value.
		user_type = AbSharedUtil.getInt(this, "user_type");
		bt_title_left = (Button) this.findViewById(R.id.bt_title_left);
		tv_title_right = (TextView) this.findViewById(R.id.tv_title_right);
		tv_title_name = (TextView) this.findViewById(R.id.tv_title_name);
		tv_title_name.setText("订单列表");
		tv_title_right.setVisibility(View.INVISIBLE);
		
		mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.mPullRefreshView);
		mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(
				this.getResources().getDrawable(
						R.drawable.progress_circular));
		mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(
				this.getResources().getDrawable(
						R.drawable.progress_circular));
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setOnFooterLoadListener(this);

		lv = (LinearListView) this.findViewById(R.id.lv);
		ll_status = (MyLinearLayout) this.findViewById(R.id.ll_status);
	}

	public void initData() {
		list = new ArrayList<ListEntity>();
		// Fills each row from its ListEntity: order code, shop name, total money, a content line
		// built from the dates and times, and controls that depend on the status.
		adapter = new AbAdapter<ListEntity>(this, list, R.layout.item_order) {

			@Override
			public void convert(AbViewHolder viewHolder, final ListEntity item,
					final int position) {
				LinearLayout view = viewHolder.getView(R.id.ll_item);
				TextView tv_order_number = viewHolder
						.getView(R.id.tv_order_number);
				TextView tv_order_status = viewHolder
						.getView(R.id.tv_order_status);
				TextView tv_order_content = viewHolder
						.getView(R.id.tv_order_content);
				TextView tv_order_shopName = viewHolder
						.getView(R.id.tv_order_shopName);
				TextView tv_order_money = viewHolder
						.getView(R.id.tv_order_money);
				
				TextView tv_pay = viewHolder.getView(R.id.tv_pay);
				final TextView tv_cancel_order = viewHolder
						.getView(R.id.tv_cancel_order);
				
				tv_order_number.setText(AbUtilStr.setString(item.getCode()));// 订单编号
				tv_order_shopName.setText(AbUtilStr
								.setString(item.getShop_name())+"企业会员资格");
				tv_order_money.setText("¥ "+item
						.getTotal_money());// 合计

				// The content line is built only when both dates are non-null. A literal
				// "00:00:00" is removed and the rest trimmed, so a date followed by " 00:00:00"
				// keeps only its date part.
				String startDate = item.getStart_date();
				String endDate = item.getEnd_date();
				if (startDate!=null&&endDate!=null) {
					String start_date = AbUtilStr.setString(startDate
							.replace("00:00:00", "")).trim();
					String end_date = AbUtilStr.setString(endDate.replace(
							"00:00:00", "")).trim();
					String start_time = AbUtilStr.setString(item
							.getStart_time());
					String end_time = AbUtilStr.setString(item.getEnd_time());

					tv_order_content.setText("订单内容: " + start_date + "到"
							+ end_date + "的" + start_time + "到" + end_time
							+ "时间段内可以观看直播");
				}else{
					tv_order_content.setText("订单内容: " + "暂无内容");

				}
				
				// Per the case labels, status 1 is awaiting payment, 2 is completed and 3 is
				// cancelled; any other value sets no status text or visibility here.
				final int status = item.getStatus();
				
				switch (status) {
				case 1:// 待付款
					tv_order_status.setText("待付款");
					tv_order_money.setTextColor(OrderActivity.this.getResources().getColor(R.color.text_color_red01));
					// Only a type-1 user gets the cancel control. Other users have it hidden, and
					// their pay view shows the awaiting-payment text instead.
					if (user_type==1) {
						tv_cancel_order.setVisibility(View.VISIBLE);
						tv_cancel_order.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								int id = item.getId();

								String orderCode = item.getCode();
								
								// 确认后再调用取消订单的接口
								if (id!=0) {
									showDialog(id,position,orderCode);
								}
								
							}
						});
					}else {
						tv_cancel_order.setVisibility(View.GONE);
						tv_pay.setText("待付款");
					}
					
					
					break;
				case 2:// 交易成功
					tv_order_status.setText("交易成功");
					tv_cancel_order.setVisibility(View.GONE);
					tv_pay.setVisibility(View.GONE);
					break;
				case 3:// 订单已取消
					tv_order_status.setText("订单已取消");
					tv_cancel_order.setVisibility(View.GONE);
					tv_pay.setVisibility(View.GONE);
					break;

				}// switch结束
				// The pay listener is attached on every row for type-1 users, but it opens
				// PayActivity only when that row's status is 1, passing the order code and total
				// money.
				if (user_type==1) {
						tv_pay.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								if (status==1) {
									Intent intent = new Intent(OrderActivity.this,PayActivity.class);
									intent.putExtra("code", item.getCode());
									intent.putExtra("price", item.getTotal_money());
									startActivity(intent);
								}
							}
						});
					}
					
				}
		};
		

		// The adapter is attached before the first request so rows appear as soon as list is
		// filled.
		lv.setAdapter(adapter);
		pageNumber = 1;
		initFreshData(pageNumber);
	}
	
	/**
	 * Builds a new MyDialog on each call. Its confirm callback cancels by order id and carries
	 * position so that the success handler can update the same row.
	 */
	private void showDialog(final int id, final int position, String orderCode) {
		cancelDialog = new MyDialog(this) {
			
			@Override
			public void confirm() {
				cancelOrder(id,position);
			}
		};
		cancelDialog.setDialog("取消订单",
				"确认要取消订单 "+orderCode+" 吗？", 1,
				"确认取消", "放弃");		
	}

	/**
	 * Posts the order id with the stored user id and signature. On success, the row at position is
	 * set to status 3 locally and redrawn without reloading from the server, so position must
	 * still point at the same order when the response arrives.
	 */
	private void cancelOrder(int id, final int position) {
		
		String url = Config.getApi("/api/logined/order/cancelOrder");
		AbRequestParams params = new AbRequestParams();
		params.put("user_id",
				AbSharedUtil.getInt(TheApp.instance, "user_id"));
		String sign = MD5String.SignUser(AbSharedUtil.getInt(
				TheApp.instance, "user_id"), AbSharedUtil
				.getString(TheApp.instance, "token"));
			params.put("sign", sign);
			params.put("id", id);
			
			TheApp.mAbHttpUtil.post(url, params,
					new AbStringHttpResponseListener() {

						@Override
						public void onStart() {
						}

						@Override
						public void onSuccess(int statusCode, String content) {
							Gson gson = new Gson();							
							RootData rootData = gson.fromJson(content, RootData.class);
							boolean success = rootData.isSuccess();
							// When the success flag is false, the body is parsed again as Root and
							// passed to LoginUtils.showUserTip for the user-facing message.
							if (!success) {
								Root rootError = gson
										.fromJson(content, Root.class);
								LoginUtils.showUserTip(OrderActivity.this, rootError);
							} else {
								AbToastUtil.showToast(OrderActivity.this, "订单取消成功");
								list.get(position).setStatus(3);
								adapter.updateView(list);
							}	
							
						}// onSuccess结束

						@Override
						public void onFailure(int statusCode, String content,
								Throwable error) {
							AbToastUtil.showToast(TheApp.instance,
									error.getMessage());
						}

						@Override
						public void onFinish() {
						
						}
					});
		}

	@Override
	public void setListeners() {
		bt_title_left.setOnClickListener(this);
	}

	/**
	 * Shows the loading view first. A guest is sent to LoginActivity and this screen finishes;
	 * type 1 and type 2 users each post to their own list endpoint.
	 */
	private void initFreshData(int page) {
		ll_status.showLoading(R.layout.custom_loading_view);
		// 在这里需要判断用户身份
		if (user_type==0) {//游客
			//跳转到登录页面
			startActivity(new Intent(OrderActivity.this, LoginActivity.class));
			finish();
		}else {
			if (user_type==1) {//普通用户
				url = Config.getApi("/api/logined/order/getOrderList");
			}else  if (user_type==2) {//企业用户
				url = Config.getApi("/api/logined/order/getOrderListShop");
			}
			// The signature comes from MD5String.SignUser over the stored user id and token, as in
			// every other request here.
			String sign = MD5String.SignUser(AbSharedUtil.getInt(this,
					"user_id"), AbSharedUtil.getString(this, "token"));
			params = new AbRequestParams();
			params.put("user_id",
					AbSharedUtil.getInt(this, "user_id"));
			params.put("sign", sign);
			params.put("page_number", page);
			params.put("page_size", pageSize);
			
			TheApp.mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

				@Override
				public void onStart() {
				}

				@Override
				public void onSuccess(int statusCode, String content) {
					Gson gson = new Gson();
					RootOrderList root = gson
							.fromJson(content, RootOrderList.class);
					boolean success = root.isSuccess();
					if (!success) {
						Root rootError = gson.fromJson(content, Root.class);
						String msg = rootError.msg;
						// A signature-error message is shown as the account having been signed in
						// elsewhere, and any other failure gets a generic text; both cases then go
						// through showUserTip.
						if ("用户签名错误".equals(msg)) {
							ll_status.setText("您的账号在别处登陆，请重新登陆");
							ll_status.showError(R.layout.custom_error_view);
						}else {
							ll_status.setText("请求失败");
							ll_status.showError(R.layout.custom_error_view);
						}
						Root rootErrors = gson.fromJson(content, Root.class);
						LoginUtils.showUserTip(OrderActivity.this, rootErrors);
					}else {
						newList = root.getPage()
								.getList();
						// These server values drive onFooterLoad's comparison, so paging follows
						// what the server reports rather than the local count.
						pageNumber = root.getPage().getPageNumber();
						totalPage = root.getPage().getTotalPage();
						
						AbTask mAbTask = AbTask.newInstance();

						final AbTaskItem item = new AbTaskItem();

						item.setListener(new AbTaskListListener() {

							@Override
							public List<?> getList() {
								return newList;
							}

							@Override
							public void update(List<?> data) {
								// list is cleared first, so a refresh replaces the rows instead of
								// appending. An empty page shows the empty view; its button sets
								// result 101, broadcasts the action "CHANGE" and finishes the
								// screen.
								List<ListEntity> newList = (List<ListEntity>) data;
								list.clear();
								if (newList != null && newList.size() > 0) {
									ll_status.showData();
									list.addAll(newList);
									adapter.updateView(list);
									newList.clear();
								} else {
									ll_status
											.setText("成为企业VIP客户，就会有订单，要来一发吗？:)");
									ll_status.setImage(R.drawable.jpg_empty_indent_200dp);
									View emptyView = ll_status.showEmpty(R.layout.custom_empty_view2);
									TextView tv_add = (TextView) emptyView.findViewById(R.id.tv_add);
									tv_add.setText("查看VIP直播");
									tv_add.setOnClickListener(new OnClickListener() {
										
										@Override
										public void onClick(View v) {
											setResult(101);
											Intent intent = new Intent();
											intent.setAction("CHANGE");
											sendBroadcast(intent);
											finish();
										}
									});
								}
								// The header is closed here after the rows change, and again in
								// onFinish.
								mAbPullToRefreshView.onHeaderRefreshFinish();

							}
						});
						mAbTask.execute(item);
				}
				}

				@Override
				public void onFailure(int statusCode, String content,
						Throwable error) {
					AbToastUtil.showToast(TheApp.instance,
							error.getMessage());
					mAbPullToRefreshView.onHeaderRefreshFinish();
					ll_status.setText("网络有点问题！");
					ll_status.setImage(R.drawable.jpg_network_error_200dp);
					View netErrorView = ll_status.showError(R.layout.custom_net_error_view);
					TextView tv_updata_again = (TextView) netErrorView.findViewById(R.id.tv_updata_again);
					tv_updata_again.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
					// Retry after a network failure always reloads from page 1.
					tv_updata_again.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							pageNumber = 1;
							initFreshData(pageNumber);
						}
					});
				}

				@Override
				public void onFinish() {
					mAbPullToRefreshView.onHeaderRefreshFinish();
				}
			});
		}
		
	}
	/**
	 * Requests one more page and appends it. The footer is closed as soon as a response arrives,
	 * before the body is parsed.
	 */
	private void loadMoreTask(int page) {
		// The same list endpoint as initFreshData: an enterprise user (type 2) pages its shop's orders.
		url = Config.getApi(user_type == 2 ? "/api/logined/order/getOrderListShop" : "/api/logined/order/getOrderList");
		String sign = MD5String.SignUser(AbSharedUtil.getInt(this,
				"user_id"), AbSharedUtil.getString(this, "token"));
		params = new AbRequestParams();
		params.put("user_id",
				AbSharedUtil.getInt(this, "user_id"));
		params.put("sign", sign);
		params.put("page_number", page);
		params.put("page_size", pageSize);
		TheApp.mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				mAbPullToRefreshView.onFooterLoadFinish();
				Gson gson = new Gson();
				RootOrderList root = gson
						.fromJson(content, RootOrderList.class);
				boolean success = root.isSuccess();
				if (!success) {
					Root rootError = gson.fromJson(content, Root.class);
					String msg = rootError.msg;
					if ("用户签名错误".equals(msg)) {
						ll_status.setText("您的账号在别处登陆，请重新登陆");
						ll_status.showError(R.layout.custom_error_view);
					}else {
						ll_status.setText("请求失败");
						ll_status.showError(R.layout.custom_error_view);
					}
					Root rootErrors = gson.fromJson(content, Root.class);
					LoginUtils.showUserTip(OrderActivity.this, rootErrors);
				}else {
					newList = root.getPage()
							.getList();
					pageNumber = root.getPage().getPageNumber();
					totalPage = root.getPage().getTotalPage();
					AbTask mAbTask = AbTask.newInstance();

					final AbTaskItem item = new AbTaskItem();

					item.setListener(new AbTaskListListener() {

						@Override
						public List<?> getList() {
							return newList;
						}

						@Override
						public void update(List<?> data) {
							List<ListEntity> newList = (List<ListEntity>) data;
							// Unlike initFreshData, update does not clear list, so the new page is
							// added after the rows already shown.
							if (newList != null && newList.size() >= 0) {
								ll_status.showData();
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
			public void onFailure(int statusCode, String content,
					Throwable error) {
				AbToastUtil.showToast(TheApp.instance,
						error.getMessage());
				mAbPullToRefreshView.onFooterLoadFinish();
				ll_status.setText("网络有点问题！");
				ll_status.setImage(R.drawable.jpg_network_error_200dp);
				View netErrorView = ll_status.showError(R.layout.custom_net_error_view);
				TextView tv_updata_again = (TextView) netErrorView.findViewById(R.id.tv_updata_again);
				tv_updata_again.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
				tv_updata_again.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Retries the same pageNumber that onFooterLoad advanced to. For example,
						// if the pull-up for page 3 fails, the retry asks for page 3 again.
						loadMoreTask(pageNumber);
					}
				});

			}

			@Override
			public void onFinish() {
			}
		});

	}
	/**
	 * 按订单号取消订单
	 * 
	 * @param code
	 */
	private void delectOrder(String code) {
		// Sends the code as the id parameter and reads success through Root.getSuccess. Either way
		// the server message is shown as a toast; on success the list reloads from page 1 rather
		// than editing a row. The failure callback does nothing.
		url = Config.getApi("/api/logined/order/cancelOrder");
		String sign = MD5String.SignUser(AbSharedUtil.getInt(this,
				"user_id"), AbSharedUtil.getString(this, "token"));
		AbRequestParams params = new AbRequestParams();
		params.put("user_id",
				AbSharedUtil.getInt(this, "user_id"));
		params.put("sign", sign);
		params.put("id", code);
		
		TheApp.mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

			@Override
			public void onStart() {}

			@Override
			public void onSuccess(int statusCode, String content) {
				Gson gson = new Gson();
				Root rootError = gson.fromJson(content, Root.class);
				boolean success = rootError.getSuccess();
				if (!success) {
					AbToastUtil.showToast(OrderActivity.this, rootError.getMsg());
				} else {
					AbToastUtil.showToast(OrderActivity.this, rootError.getMsg());
					pageNumber = 1;
					initFreshData(pageNumber);
				}
			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
			}
		});

	}
	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		// Example: with totalPage 3 after page 3 has loaded, the increment gives 4, so the footer
		// is closed and load-more disabled. pageNumber stays at 4 until a refresh resets it or a
		// response overwrites it.
		pageNumber++;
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
		pageNumber = 1;
		initFreshData(pageNumber);
		// Re-enables load-more, which onFooterLoad switches off after the last page.
		mAbPullToRefreshView.setLoadMoreEnable(true);
	}

	@Override
	public void onClick(View view) {
		// Only the title back button is registered with this listener, and it closes the screen.
		switch (view.getId()) {
		case R.id.bt_title_left:
			finish();
			break;
		}
	}
	
}
