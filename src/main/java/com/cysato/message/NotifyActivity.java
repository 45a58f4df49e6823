/*
 * Shows the signed-in user's notifications as a paged list loaded from the server. From that list
 * the user can open one notification, which marks it read, or tick several and delete them in one
 * request. onCreate finds the views, builds the adapter and loads page 1, then wires the title-bar
 * buttons. initFreshData replaces the list with page 1 on start, on pull-down and on retry.
 * onFooterLoad advances pageNumber and loadMoreTask appends that page. The adapter's row bindings
 * fill the shared view lists and the ticked-item map that onClick, deleteMsg and onFooterLoad
 * read. After a read or a delete, the remaining unread count is passed back through setResult with
 * code 41.
 */
package com.cysato.message;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cysato.NotifyDetailActivity;
import com.cysato.R;
import com.cysato.TheApp;
import com.cysato.entity.Root;
import com.cysato.entity.RootNotifyData;
import com.cysato.entity.RootNotifyData.PageEntity.ListEntity;
import com.cysato.util.Config;
import com.cysato.util.LoginUtils;
import com.cysato.util.MD5String;
import com.cysato.widget.MyLinearLayout;
import com.cysato.widget.stickyList.StickyListHeadersListView;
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
import com.ugiant.util.AbUtilStr;
import com.ugiant.util.AbViewHolder;
import com.ugiant.view.pullview.AbPullToRefreshView;
import com.ugiant.view.pullview.AbPullToRefreshView.OnFooterLoadListener;
import com.ugiant.view.pullview.AbPullToRefreshView.OnHeaderRefreshListener;
import com.ugiant.widget.LinearListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NotifyActivity extends AbActivity implements View.OnClickListener,
		OnHeaderRefreshListener, OnFooterLoadListener {
	private Button bt_title_left, bt_title_right;
	private TextView tv_title_name, tv_title_right, tv_delete;
	private LinearListView lv;
	private AbAdapter<ListEntity> adapter;
	/**
	 * Backing data of the adapter. Page 1 replaces its contents, later pages are appended, and the
	 * values in mapIdPosition are indexes into it.
	 */
	private ArrayList<ListEntity> list;
	/**
	 * Latest page from the server. The AbTask listener hands it out through getList, and update
	 * empties it after copying its items into list.
	 */
	private List<ListEntity> newList;
	private AbLoadDialogFragment mDialogFragment;
	private String url;
	private AbRequestParams params;
	private boolean isLogin;
	/**
	 * pageNumber is the last page asked for and is overwritten from each successful response, as
	 * is totalPage. The starting totalPage of 5 only bounds load-more until the first response
	 * arrives. pageSize is sent as page_size.
	 */
	private int pageNumber = 1, totalPage = 5, pageSize = 20;
	private AbPullToRefreshView mAbPullToRefreshView = null;
	private MyLinearLayout ll_status;
	private View.OnClickListener mErrorClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

		}
	};
	private View.OnClickListener mEmptyButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};
	/**
	 * Each row binding appends one spacer here and one checkbox to cbList, so both lists grow
	 * together and index i of each comes from the same binding. The edit-mode toggles walk them in
	 * parallel.
	 */
	private ArrayList<TextView> listMargin2 = new ArrayList<TextView>();
	/**
	 * Item id sent by updateToRead. The row click handler sets it just before calling
	 * updateToRead.
	 */
	private int id = 0;
	/**
	 * Both maps are keyed by item id. Binding the same id again replaces the stored view.
	 */
	private Map<Integer, ImageView> mapIdImg = new HashMap<Integer, ImageView>();
	private Map<Integer, CheckBox> mapIdCb = new HashMap<Integer, CheckBox>();
	private ArrayList<CheckBox> cbList = new ArrayList<CheckBox>();
	/**
	 * Ticked rows, mapping item id to adapter position, filled by each row's checkbox listener.
	 * deleteMsg sends the keys as ids and removes the values from list. It is cleared on refresh,
	 * after a delete and when load-more leaves edit mode.
	 */
	private Map<Integer, Integer> mapIdPosition = new HashMap<Integer, Integer>();
	/**
	 * notEditing is true while the checkboxes are hidden and the delete button is gone.
	 */
	private boolean notEditing = true, flag2 = true;
	private StickyListHeadersListView stickyList;
	private SwipeRefreshLayout refreshLayout;
	private StickyListNotifyAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notify);
		flag2 = true;
		// initViews must come first, because initData starts initFreshData, which uses ll_status,
		// tv_delete, tv_title_right and the pull view found there.
		initViews();
		initData();
		setListeners();
	}

	@Override
	public void initViews() {
		bt_title_left = (Button) findViewById(R.id.bt_title_left);
		tv_title_name = (TextView) findViewById(R.id.tv_title_name);
		tv_title_right = (TextView) findViewById(R.id.tv_title_right);
		tv_title_name.setText("通知");
		tv_title_right.setText("编辑");
		tv_delete = (TextView) findViewById(R.id.tv_delete);
		mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.mPullRefreshView);
		mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(
				getResources().getDrawable(R.drawable.progress_circular));
		mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(
				getResources().getDrawable(R.drawable.progress_circular));
		// Pull-down calls onHeaderRefresh and pull-up calls onFooterLoad on this activity.
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		lv = (LinearListView)findViewById(R.id.lv);
		ll_status = (MyLinearLayout) findViewById(R.id.ll_status);
	}

	@Override
	public void initData() {
		list = new ArrayList<ListEntity>();
		// Binds each ListEntity in list to one item_notify_adapter3 row. The callbacks set here
		// capture that row's item, views and position.
		adapter = new AbAdapter<RootNotifyData.PageEntity.ListEntity>(
				NotifyActivity.this, list, R.layout.item_notify_adapter3) {
			@Override
			public void convert(AbViewHolder viewHolder,
					final ListEntity item, final int position) {
				LinearLayout ll_item = (LinearLayout) viewHolder
						.getView(R.id.ll_item);
				final ImageView img_no_read = (ImageView) viewHolder
						.getView(R.id.img_no_read);
				TextView tv_name = (TextView) viewHolder
						.getView(R.id.tv_name);
				TextView tv_time = (TextView) viewHolder
						.getView(R.id.tv_time);
				TextView tv_content = (TextView) viewHolder
						.getView(R.id.tv_content);
				TextView tv_margin1 = (TextView) viewHolder
						.getView(R.id.tv_margin1);
				TextView tv_margin2 = (TextView) viewHolder
						.getView(R.id.tv_margin2);
				CheckBox cb = (CheckBox) viewHolder.getView(R.id.cb);
				// Only the text before the first space of created is shown. The same cut is passed
				// to the detail screen.
				tv_time.setText(AbUtilStr.setString(item.getCreated().split(" ")[0]));
				tv_content.setText(AbUtilStr.setString(item.getContent()));
				tv_name.setText(AbUtilStr.setString(item.getTitle()));
				// Every bind adds to these shared collections, so the edit toggle in onClick
				// reaches every row bound so far.
				cbList.add(cb);
				listMargin2.add(tv_margin2);
				mapIdImg.put(item.getId(), img_no_read);
				mapIdCb.put(item.getId(), cb);
				final int status = item.getStatus();
				// Status 1 shows the unread marker, and any other status hides it.
				if (status == 1) {
					img_no_read.setVisibility(View.VISIBLE);
				} else {
					img_no_read.setVisibility(View.INVISIBLE);
				}
				ll_item.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Edit mode is read from the title text rather than from notEditing. In
						// edit mode a row tap flips its checkbox, which fires the checked listener
						// below and updates mapIdPosition.
						String text = tv_title_right.getText().toString();
						if ("完成".equals(text)) {
							if (cb.isChecked()) {// 已被选中
								cb.setChecked(false);
							} else {
								cb.setChecked(true);
							}
						} else {
							// An unread item hides its marker at once, and the server update
							// follows. The id field must be set before updateToRead, because that
							// method posts the field and not a parameter.
							if (status == 1) {
								img_no_read.setVisibility(View.INVISIBLE);
								id = item.getId();
								updateToRead(position);
							}
							// The detail screen is opened for read and unread items alike.
							Intent intent = new Intent(NotifyActivity.this,
									NotifyDetailActivity.class);
							intent.putExtra("created", item.getCreated().split(" ")[0]);
							intent.putExtra("content", item.getContent());
							intent.putExtra("head_img", item.getHead_img());
							startActivity(intent);
						}
					}
				});
				cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// This local id shadows the field. Ticking maps the item id to its
						// position, and unticking drops it.
						int id = item.getId();
						if (isChecked) {
							mapIdPosition.put(id, position);
						} else {
							if (mapIdPosition.containsKey(id)) {
								mapIdPosition.remove(id);
							}
						}
					}
				});
			}
		};
		lv.setAdapter(adapter);
		pageNumber = 1;
		// The first load is always page 1, whatever pageNumber held.
		initFreshData(pageNumber);
	}

	@Override
	public void setListeners() {
		bt_title_left.setOnClickListener(this);
		tv_title_right.setOnClickListener(this);
		tv_delete.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_delete:
			// Delete needs at least one ticked item. This check also keeps deleteMsg from building
			// its id string from an empty map.
			int size = mapIdPosition.size();
			if (size > 0) {
				deleteMsg();
			} else {
				AbToastUtil.showToast(NotifyActivity.this, "您还未选择要删除的信息");
			}
			break;
		case R.id.tv_title_right:
			// Edit mode cannot be entered or left while the list is empty.
			int sizeList = list.size();
			if (sizeList != 0) {
				// Out of edit mode, the first tap shows the checkboxes and hides
				// the tv_margin2 spacers, and the second tap reverses both.
				if (notEditing) {
					notEditing = false;
					tv_delete.setVisibility(View.VISIBLE);
					tv_title_right.setText("完成");
					for (int i = 0; i < cbList.size(); i++) {
						listMargin2.get(i).setVisibility(View.GONE);
						cbList.get(i).setVisibility(View.VISIBLE);
					}
				} else {
					notEditing = true;
					tv_delete.setVisibility(View.GONE);
					tv_title_right.setText("编辑");
					for (int i = 0; i < cbList.size(); i++) {
						listMargin2.get(i).setVisibility(View.VISIBLE);
						cbList.get(i).setVisibility(View.GONE);
					}
				}
			}
			break;
		case R.id.bt_title_left:
			finish();
			break;
		default:
			break;
		}
	}

	private void deleteMsg() {
		url = Config.getApi("/api/logined/msg/updateMsgStatusBatch");
		// The sign is built from the stored user_id and token, and the same pair is used by every
		// request in this class.
		String sign = MD5String.SignUser(AbSharedUtil.getInt(NotifyActivity.this,
				"user_id"), AbSharedUtil.getString(NotifyActivity.this,
				"token"));
		params = new AbRequestParams();
		params.put("user_id",
				AbSharedUtil.getInt(NotifyActivity.this, "user_id"));
		params.put("sign", sign);
		// Ticked ids are joined with commas and the trailing comma is cut off, for example ids 7
		// and 12 give "7,12," and then "7,12". An empty map would make the substring end negative.
		StringBuffer sb = new StringBuffer();
		for (int key : mapIdPosition.keySet()) {
			sb.append(key).append(",");
		}
		String str = sb.toString();
		String ids = str.substring(0, str.length() - 1);
		params.put("ids", ids);
		// The batch status update sends status 0 for every listed id.
		params.put("status", 0);
		TheApp.mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			@Override
			public void onStart() {

			}

			@Override
			public void onFinish() {

			}

			@Override
			public void onSuccess(int statusCode, final String content) {
				Gson gson = new Gson();
				RootNotifyData root = gson.fromJson(content, RootNotifyData.class);
				boolean success = root.isSuccess();
				if (success) {
					AbToastUtil.showToast(TheApp.instance, root.getMsg());
					// Positions are sorted ascending and then removed from the highest down, so
					// each removal leaves lower indexes in place. For positions 2 and 5, 5 goes
					// first. Removing 2 first would shift the old index 5 to 4.
					ArrayList<Integer> positions = new ArrayList<Integer>();
					for (int value : mapIdPosition.values()) {
						positions.add(value);
					}
					// 按位置升序排序
					Collections.sort(positions, new Comparator<Integer>() {
						@Override
						public int compare(Integer lhs, Integer rhs) {
							return lhs > rhs ? 1 : (lhs == rhs ? 0 : -1);
						}
					});
					// 从后往前删除
					for (int i = positions.size() - 1; i >= 0; i--) {
						// pos is a primitive int, so remove takes it as an index, not as an
						// Integer element to search for.
						int pos = positions.get(i);
						list.remove(pos);
					}
					mapIdPosition.clear();
					adapter.updateView(list);
					notEditing = true;
					tv_delete.setVisibility(View.GONE);
					tv_title_right.setText("编辑");
					// Counts the remaining status-1 items and returns that count as "size" with
					// result code 41.
					int noReadSize = 0;
					for (int i = 0; i < list.size(); i++) {
						int status = list.get(i).getStatus();
						if (status == 1) {
							noReadSize++;
						}
					}
					Intent intent = new Intent();
					intent.putExtra("size", noReadSize);
					setResult(41, intent);
				} else {
					// A failed response is parsed again as Root so LoginUtils can show its tip.
					Root rootError = gson.fromJson(content, Root.class);
					LoginUtils.showUserTip(NotifyActivity.this, rootError);
				}
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				AbToastUtil.showToast(TheApp.instance, error.getMessage());
			}
		});
	}

	private void updateToRead(final int position) {
		url = Config.getApi("/api/logined/msg/updateToRead");
		String sign = MD5String.SignUser(AbSharedUtil.getInt(NotifyActivity.this,
				"user_id"), AbSharedUtil.getString(NotifyActivity.this,
				"token"));
		params = new AbRequestParams();
		params.put("user_id",
				AbSharedUtil.getInt(NotifyActivity.this, "user_id"));
		params.put("sign", sign);
		// The notification id is taken from the field set by the row click.
		params.put("id", id);
		TheApp.mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			@Override
			public void onStart() {

			}

			@Override
			public void onFinish() {

			}

			@Override
			public void onSuccess(int statusCode, final String content) {
				Gson gson = new Gson();
				RootNotifyData root = gson.fromJson(content, RootNotifyData.class);
				boolean success = root.isSuccess();
				if (success) {
					// Status 2 is stored locally, so the next bind of this row hides the unread
					// marker. The unread count is then returned with result code 41, as after a
					// delete.
					list.get(position).setStatus(2);
					adapter.notifyDataSetChanged();
					int noReadSize = 0;
					for (int i = 0; i < list.size(); i++) {
						int status = list.get(i).getStatus();
						if (status == 1) {
							noReadSize++;
						}
					}
					Intent intent = new Intent();
					intent.putExtra("size", noReadSize);
					setResult(41, intent);
				} else {
					Root rootError = gson.fromJson(content, Root.class);
					LoginUtils.showUserTip(NotifyActivity.this, rootError);
				}
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				AbToastUtil.showToast(TheApp.instance, error.getMessage());
			}
		});
	}

	private void initFreshData(int page) {
		// A reload first shows the loading view, leaves edit mode and drops all ticks, because the
		// positions would not match the new list.
		ll_status.showLoading(R.layout.custom_loading_view);
		tv_delete.setVisibility(View.GONE);
		notEditing = true;
		tv_title_right.setText("编辑");
		if (mapIdPosition.size() > 0) {
			mapIdPosition.clear();
		}
		url = Config.getApi("/api/logined/msg/getMsgList");
		String sign = MD5String.SignUser(AbSharedUtil.getInt(NotifyActivity.this,
				"user_id"), AbSharedUtil.getString(NotifyActivity.this,
				"token"));
		params = new AbRequestParams();
		params.put("user_id",
				AbSharedUtil.getInt(NotifyActivity.this, "user_id"));
		params.put("sign", sign);
		params.put("page_number", page);
		params.put("page_size", pageSize);
		TheApp.mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			@Override
			public void onStart() {

			}

			@Override
			public void onFinish() {
				// The header indicator is stopped here for any outcome, and again in update after
				// a successful load.
				mAbPullToRefreshView.onHeaderRefreshFinish();
			}

			@Override
			public void onSuccess(int statusCode, final String content) {
				Gson gson = new Gson();
				RootNotifyData root = gson.fromJson(content, RootNotifyData.class);
				boolean success = root.isSuccess();
				// The server's signature-error message gets its own text, and any other failure
				// gets a generic one. Both show the error layout and then the user tip.
				if (!success) {
					Root root1 = gson.fromJson(content, Root.class);
					String msg = root1.msg;
					if ("用户签名错误".equals(msg)) {
						ll_status.setText("您的账号在别处登陆，请重新登陆");
						ll_status
								.showError(R.layout.custom_error_view);
					} else {
						ll_status.setText("请求失败");
						ll_status
								.showError(R.layout.custom_error_view);
					}
					Root rootError = gson.fromJson(content, Root.class);
					LoginUtils.showUserTip(NotifyActivity.this, rootError);
				} else {
					newList = root.getPage()
							.getList();
					// The page number and total come from the server, so onFooterLoad's limit
					// follows the latest response.
					pageNumber = root.getPage().getPageNumber();
					totalPage = root.getPage().getTotalPage();
					final AbTask mAbTask = AbTask.newInstance();
					AbTaskItem item = new AbTaskItem();
					item.setListener(new AbTaskListListener() {
						@Override
						public List<?> getList() {
							return newList;
						}

						@Override
						public void update(List<?> items) {
							List<ListEntity> pageItems = (List<ListEntity>) items;
							list.clear();
							// list is cleared before the check, so a null or empty page leaves no
							// rows and shows the empty view with its message.
							if (pageItems != null && pageItems.size() > 0) {
								ll_status.showData();
								list.addAll(pageItems);
								adapter.updateView(list);
								// items is newList itself. Its elements were already copied
								// into list by addAll, so clearing it does not affect the
								// displayed rows.
								pageItems.clear();
							} else {
								ll_status.setText("您没有通知信息");
								ll_status
										.showEmpty(R.layout.custom_empty_view);
							}
							mAbPullToRefreshView.onHeaderRefreshFinish();
						}
					});
					mAbTask.execute(item);
				}
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				AbToastUtil.showToast(TheApp.instance, error.getMessage());
				mAbPullToRefreshView.onHeaderRefreshFinish();
				ll_status.setText("网络有点问题！");
				ll_status.setImage(R.drawable.jpg_network_error_200dp);
				View errorView = ll_status
						.showError(R.layout.custom_net_error_view);
				// The retry link on the network-error view reloads from page 1.
				TextView tv_updata_again = (TextView) errorView
						.findViewById(R.id.tv_updata_again);
				tv_updata_again.getPaint().setFlags(
						android.graphics.Paint.UNDERLINE_TEXT_FLAG);
				tv_updata_again.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						pageNumber = 1;
						initFreshData(pageNumber);
					}
				});
			}
		});
	}

	private void loadMoreTask(final int page) {
		url = Config.getApi("/api/logined/msg/getMsgList");
		String sign = MD5String.SignUser(AbSharedUtil.getInt(NotifyActivity.this,
				"user_id"), AbSharedUtil.getString(NotifyActivity.this,
				"token"));
		params = new AbRequestParams();
		params.put("user_id",
				AbSharedUtil.getInt(NotifyActivity.this, "user_id"));
		params.put("sign", sign);
		params.put("page_number", page);
		params.put("page_size", pageSize);
		TheApp.mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			@Override
			public void onStart() {

			}

			@Override
			public void onFinish() {
				mAbPullToRefreshView.onHeaderRefreshFinish();
			}

			@Override
			public void onSuccess(int statusCode, final String content) {
				// The footer indicator is stopped on success here and on failure below, while
				// onFinish stops the header indicator.
				mAbPullToRefreshView.onFooterLoadFinish();
				Gson gson = new Gson();
				RootNotifyData root = gson.fromJson(content, RootNotifyData.class);
				boolean success = root.isSuccess();
				if (!success) {
					Root root1 = gson.fromJson(content, Root.class);
					String msg = root1.msg;
					if ("用户签名错误".equals(msg)) {
						ll_status.setText("您的账号在别处登陆，请重新登陆");
						ll_status
								.showError(R.layout.custom_error_view);
					} else {
						ll_status.setText("请求失败");
						ll_status
								.showError(R.layout.custom_error_view);
					}
					Root rootError = gson.fromJson(content, Root.class);
					LoginUtils.showUserTip(NotifyActivity.this, rootError);
				} else {
					newList = root.getPage()
							.getList();
					pageNumber = root.getPage().getPageNumber();
					totalPage = root.getPage().getTotalPage();
					final AbTask mAbTask = AbTask.newInstance();
					AbTaskItem item = new AbTaskItem();
					item.setListener(new AbTaskListListener() {
						@Override
						public List<?> getList() {
							return newList;
						}

						@Override
						public void update(List<?> items) {
							List<ListEntity> pageItems = (List<ListEntity>) items;
							// The size check cannot fail for a non-null list, so any non-null
							// page, even an empty one, is appended and the data view shown.
							if (pageItems != null && pageItems.size() >= 0) {
								ll_status.showData();
								list.addAll(pageItems);
								adapter.updateView(list);
								pageItems.clear();
							}
						}
					});
					mAbTask.execute(item);
				}
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				AbToastUtil.showToast(TheApp.instance, error.getMessage());
				mAbPullToRefreshView.onFooterLoadFinish();
				// The page that failed is not loaded yet, so the next pull-up asks for it again.
				pageNumber = page - 1;
				ll_status.setText("网络有点问题！");
				ll_status.setImage(R.drawable.jpg_network_error_200dp);
				View errorView = ll_status
						.showError(R.layout.custom_net_error_view);
				TextView tv_updata_again = (TextView) errorView
						.findViewById(R.id.tv_updata_again);
				tv_updata_again.getPaint().setFlags(
						android.graphics.Paint.UNDERLINE_TEXT_FLAG);
				tv_updata_again.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Retry asks for the page that failed.
						loadMoreTask(page);
					}
				});
			}
		});
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		// pageNumber is advanced before the check. With pageNumber 5 and totalPage 5 it becomes 6,
		// so nothing is requested and load-more is turned off. Only onHeaderRefresh resets
		// pageNumber and turns load-more back on.
		pageNumber++;
		if (pageNumber <= totalPage) {
			mAbPullToRefreshView.setLoadMoreEnable(true);
			loadMoreTask(pageNumber);
		} else {
			mAbPullToRefreshView.onFooterLoadFinish();
			mAbPullToRefreshView.setLoadMoreEnable(false);
		}
		// Leaving edit mode on load-more drops the ticked positions and unticks and hides the
		// boxes, because the appended rows would sit alongside a selection made against the old
		// list.
		if (tv_delete.getVisibility() == View.VISIBLE) {
			tv_delete.setVisibility(View.GONE);
			notEditing = true;
			tv_title_right.setText("编辑");
			if (mapIdPosition.size() > 0) {
				mapIdPosition.clear();
			}
			for (int i = 0; i < cbList.size(); i++) {
				// Unticking each box fires its listener. The map has already been cleared, so
				// nothing is left to remove.
				cbList.get(i).setChecked(false);
				listMargin2.get(i).setVisibility(View.VISIBLE);
				cbList.get(i).setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		// Restarts paging at page 1 and turns load-more back on after onFooterLoad may have turned
		// it off at the last page.
		pageNumber = 1;
		initFreshData(pageNumber);
		mAbPullToRefreshView.setLoadMoreEnable(true);
	}

}
