/*
 * Shows a paged grid of live cameras for one channel or city, and opens a tapped camera's live
 * view. Pages come from a POST to the camera list API. initFreshData replaces the grid with page 1
 * on create, pull-down, retry or an UPDATACAMERAINFO broadcast, while loadMoreTask appends later
 * pages as the footer is pulled; both take pageNumber and totalPage from the server. A tap records
 * the item in the click fields and fetches its camera info through EZOpenSDK; a failure goes
 * through mHandler to handlerError, which refreshes the SDK token and fetches again. A receiver,
 * registered in onCreate and unregistered in onDestroy, removes the tapped item or reloads the
 * list.
 */
package com.cysato.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cysato.R;
import com.cysato.TheApp;
import com.cysato.device.AddDeviceActivity;
import com.cysato.entity.GetToken;
import com.cysato.entity.Root;
import com.cysato.entity.RootCameralList;
import com.cysato.realplay.ChooseDeviceActivity;
import com.cysato.realplay.RealPlayActivity;
import com.cysato.util.AsyncTaskUtil;
import com.cysato.util.Config;
import com.cysato.widget.MyGridView;
import com.cysato.widget.MyLinearLayout;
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
import com.videogo.exception.BaseException;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.bean.EZCameraInfo;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdFragment extends Fragment implements View.OnClickListener,
		AbPullToRefreshView.OnHeaderRefreshListener, AbPullToRefreshView.OnFooterLoadListener {
	/**
	 * Message code posted by getCameraInfo when the SDK call throws; handleMessage reads the
	 * exception text from msg.obj.
	 */
	protected static final int HANDLER_ERROR = 1;
	/**
	 * Created in onCreate, so its messages run on the thread that ran onCreate rather than on the
	 * thread that posted them.
	 */
	private Handler mHandler;
	private AbPullToRefreshView mAbPullToRefreshView = null;
	private MyGridView gv;
	private AbAdapter<RootCameralList.PageEntity.ListEntity> mAbAdapter;
	private MyLinearLayout ll_status;
	/**
	 * Backing list of the adapter: a fresh load clears and refills it, load-more appends to it,
	 * and the UPDATACAMERA broadcast removes from it.
	 */
	private List<RootCameralList.PageEntity.ListEntity> list = new ArrayList<RootCameralList.PageEntity.ListEntity>();
	/**
	 * Latest page as parsed from the server, handed to the AbTask listener through getList.
	 */
	private List<RootCameralList.PageEntity.ListEntity> newlist = new ArrayList<RootCameralList.PageEntity.ListEntity>();
	/**
	 * Current page; onFooterLoad bumps it before loading, and each successful response overwrites
	 * it with the page number the server reports.
	 */
	private int pageNumber = 1;
	/**
	 * Page cap checked by onFooterLoad; it is 5 only until the first successful response replaces
	 * it with the server's total.
	 */
	private int totalPage = 5;
	/**
	 * The click fields record the last tapped item so the error handler and the UPDATACAMERA
	 * broadcast can act on it after the async call returns; a clickPosition of -1 means nothing
	 * tapped yet, or the tapped item already removed.
	 */
	private int clickPosition = -1;
	private int clickCameraId = -1;
	private int clickId = -1;
	private String clickDeviceSerial;
	private String clickUserName;
	/**
	 * Request code for the live view opened from a tapped item.
	 */
	private static final int REQUEST_CODE = 3;
	/**
	 * Channel or city id from the arguments; with -1 both loaders skip the request, and the
	 * loading view set by initFreshData stays shown.
	 */
	private int id;
	/**
	 * Tab position from the arguments; 0 selects the city filter, and any other value selects the
	 * channel filter.
	 */
	private  int position;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onDestroy unregisters this same instance, so mReceiver must keep this value for the
		// fragment's lifetime.
		mReceiver = new UpdateCameraReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("UPDATACAMERA");
		intentFilter.addAction("UPDATACAMERAINFO");
		getActivity().registerReceiver(mReceiver, intentFilter);
		initHandler();
	}

	private void initHandler() {
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Only HANDLER_ERROR is handled, and the error is applied to the last tapped item
				// held in the click fields, not to values carried in the message.
				switch (msg.what){
				case HANDLER_ERROR:
					String error = (String) msg.obj;
					if (error != null) {
						handlerError(clickDeviceSerial,clickCameraId,clickUserName, error);
					}
					break;
				}
			}
			};
	}

	/**
	 * Stores id and position as arguments; onCreateView reads both through getArguments, so the
	 * fragment has to be created here.
	 */
	public static CategoryAdFragment newInstance(int id,int position) {
		Bundle bundle = new Bundle();
		bundle.putInt("id", id);
		bundle.putInt("position", position);
		CategoryAdFragment categoryAdFragment = new CategoryAdFragment();
		categoryAdFragment.setArguments(bundle);
		return categoryAdFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		// A missing position key reads as 0, which would select the city filter.
		this.id = bundle.getInt("id");
		this.position = bundle.getInt("position");

		View v = inflater.inflate(R.layout.category_ad, container, false);

		gv = (MyGridView) v.findViewById(R.id.gv);

		mAbPullToRefreshView = (AbPullToRefreshView) v
				.findViewById(R.id.mPullRefreshView);
		mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(
				this.getResources().getDrawable(R.drawable.progress_circular));
		mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(
				this.getResources().getDrawable(R.drawable.progress_circular));
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		ll_status = (MyLinearLayout) v.findViewById(R.id.ll_status);

		// Must run after gv and ll_status are found above, because initData sets the adapter and
		// starts the first load.
		initData();

		return v;
	}

	private void initData() {
		// The adapter binds list directly, so later changes to list show once updateView is
		// called.
		mAbAdapter = new AbAdapter<RootCameralList.PageEntity.ListEntity>(
				getActivity(), list, R.layout.adapter_camera_item) {
			@Override
			public void convert(
					final AbViewHolder viewHolder,
					final RootCameralList.PageEntity.ListEntity item,
					final int position) {
				RelativeLayout re_item = (RelativeLayout) viewHolder
						.getView(R.id.re_item);
				TextView tv_device_name = (TextView) viewHolder
						.getView(R.id.tv_device_name);
				TextView tv_realplay_username = (TextView) viewHolder
						.getView(R.id.tv_realplay_username);
				ImageView iv_logo = (ImageView) viewHolder
						.getView(R.id.iv_logo);
				TextView tv_count = (TextView) viewHolder.getView(R.id.tv_count);
				ImageView iv_vip = (ImageView) viewHolder.getView(R.id.iv_vip);
				// Only is_vip equal to 1 shows the badge; every other value hides it, which also
				// resets a recycled view.
				if (item.getIs_vip() == 1) {
					iv_vip.setVisibility(View.VISIBLE);
				} else {
					iv_vip.setVisibility(View.GONE);
				}
				String picUrl = item.getShow_url();
				TheApp.mAbImageLoader.display(iv_logo, picUrl);
				tv_device_name.setText(AbUtilStr.setString(
						item.getChannel_name(), "暂无设备名称"));
				tv_realplay_username.setText(AbUtilStr.setString(
						item.getUser_name(), "暂无直播人昵称"));
				re_item.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// position is the adapter position at bind time; the UPDATACAMERA receiver
						// checks it against clickCameraId before removing anything.
						clickPosition = position;
						clickCameraId = item.getId();
						clickId = CategoryAdFragment.this.id;
						clickDeviceSerial = item.getDevice_serial();
						clickUserName = item.getUser_name();
						// Items without a device serial are not clickable in effect; nothing is
						// fetched or opened. Each tap has its own token retries.
						if (clickDeviceSerial != null) {
							retryCount = 0;
							getCameraInfo(clickDeviceSerial,clickCameraId,clickUserName);
						}
					}
				});

			}
		};
		gv.setAdapter(mAbAdapter);
		// The first load always asks for page 1.
		pageNumber = 1;
		initFreshData(pageNumber);
	}

	
	/**
	 * Fetches EZOpenSDK camera info for deviceSerial through AsyncTaskUtil: method() produces the
	 * result and refresh(result) consumes it. Here id is the tapped camera's id, which shadows the
	 * fragment field and is passed on to the live view.
	 */
	private void getCameraInfo(final String deviceSerial, final int id,final String userName) {
		
		AsyncTaskUtil.Callback callback = new AsyncTaskUtil.Callback() {
			@Override
			public void refresh(Object result) {
				EZCameraInfo cameraInfo = (EZCameraInfo) result;
				// A null result means the SDK call threw; that case goes through mHandler instead,
				// so nothing is opened here.
				if (cameraInfo != null) {
					Intent playIntent = new Intent(getActivity(),
							RealPlayActivity.class);
					playIntent.putExtra("com.videogo.EXTRA_CAMERA_INFO",
							cameraInfo);
					// The owner check compares the item's user name with the value saved under
					// mobilephone; a null user name counts as someone else's device.
					if (userName != null &&userName.equals(AbSharedUtil.getString(getActivity(), "mobilephone"))) {
						playIntent.putExtra("type",Config.ACTION_MY_DEVICE);
					}else {
						playIntent.putExtra("type",Config.ACTION_UN_MY_DEVICE);
					}
					playIntent.putExtra("id", id);
					startActivityForResult(playIntent, REQUEST_CODE);
				}
				

			}

			@Override
			public Object method() {
				EZCameraInfo cameraInfo = null;
				try {
					cameraInfo = EZOpenSDK.getInstance().getCameraInfo(deviceSerial);
					cameraInfo.getCameraName();
					cameraInfo.getChannelNo();
					cameraInfo.getOnlineStatus();
				} catch (BaseException e) {
					Message message = Message.obtain();
					message.obj = e.toString();
					message.what = HANDLER_ERROR;
					mHandler.sendMessage(message);
				}
				
				return cameraInfo;
			}
		};

		new AsyncTaskUtil(callback).execute();
	}
	
	
	/**
	 * Counts retries since the last tap on an item, which resets it, so after five token refreshes
	 * for one tap its later failures go straight to the toast branch.
	 */
	private int retryCount = 0;
	private UpdateCameraReceiver mReceiver;
	/**
	 * Takes the error code from the third colon-separated field of the exception text: text that
	 * splits into x, y and 20023 gives 20023. Text with fewer than three fields, or a non-numeric
	 * third field, lands in the catch and shows the generic failure toast.
	 */
	private void handlerError(final String deviceSerial, final int id ,final String userName, String error) {
		try {
			String ErrorStr = error.split(":")[2];
			int errorCode = Integer.parseInt(ErrorStr);
			// Incremented before the test, so a tap's fifth failure still refreshes the token and
			// only the sixth reaches the else branch.
			retryCount++;
			if (retryCount <= 5) {
				//重新获取token
				setToken(getActivity(), deviceSerial, errorCode,id,userName);
			}else {
				// Only these two codes show a message once the retries are spent; any other code
				// ends without feedback.
				if (errorCode == 20023) {
					AbToastUtil.showToast(getActivity(), "设备不在线，但是未被用户添加");
				} else if (errorCode == 20021) {
					AbToastUtil.showToast(getActivity(), "设备在线，但是未被用户添加");
				}
			}
		} catch (Exception e1) {
			e1.printStackTrace();
			AbToastUtil.showToast(getActivity(), "获取设备信息失败!");
		}
	}
	
	/**
	 * Asks the app server for a third-party token, installs it in EZOpenSDK, then calls
	 * getCameraInfo again, which closes the loop started by handlerError.
	 */
	private void setToken(Context context, final String deviceSerial, int errorCode,final int id,final String userName) {
		String url = Config.getApi("/common/getThirdToken");
		AbRequestParams params = new AbRequestParams();
		TheApp.mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

			@Override
			public void onSuccess(int statusCode, String content) {
				Gson gson = new Gson();
				GetToken rootData = gson.fromJson(content, GetToken.class);
				boolean success = rootData.isSuccess();
				// When success is false the loop stops without a toast; when it is true but no
				// token comes back, the fetch still repeats with the SDK's current token.
				if (success) {
					String third_token = rootData.getThird_token();
					if (third_token != null) {
						EZOpenSDK.getInstance().setAccessToken(third_token);
						
					}
					getCameraInfo(deviceSerial,id,userName);
				}
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				// A network failure here ends the retry loop for this tap.
				AbToastUtil.showToast(TheApp.instance,
						error.getMessage());
			}

			@Override
			public void onFinish() {

			}

		});

	
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		//初始化数据,第一页
		pageNumber = 1;
		initFreshData(pageNumber);
		// Turns load-more back on, since onFooterLoad turns it off after the last page.
		mAbPullToRefreshView.setLoadMoreEnable(true);
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		
		// Incremented before the check: with totalPage 3 and pageNumber 3 it becomes 4, so the
		// footer finishes and load-more stays off until a header refresh.
		pageNumber++;
		// 如果最后一页没有到，就刷新加载
		if (pageNumber <= totalPage) {
			mAbPullToRefreshView.setLoadMoreEnable(true);
			loadMoreTask(pageNumber);
		} else {
			mAbPullToRefreshView.onFooterLoadFinish();
			mAbPullToRefreshView.setLoadMoreEnable(false);
		}
		
	}

	private void initFreshData(int pager) {
		ll_status.showLoading(R.layout.custom_loading_view);
		String url = Config.getApi("/api/camera/getCameralList");
		AbRequestParams params = new AbRequestParams();
		if (id != -1) {
			if (position == 0) {
				// A saved chooseCityId of 0 is treated as unset, so the fragment's own id is sent
				// as the city.
				int cityId = AbSharedUtil.getInt(getActivity(), "chooseCityId");
				Log.i("CategoryFragment", cityId+"");
				if (cityId == 0) {
					params.put("city", id);
				} else {
					params.put("city", cityId);
				}
			}else {
			params.put("camera_channel_id", id);
			}
			params.put("pageNumber", pager);
			// Pages hold 20 items; loadMoreTask sends the same filter and page size, so appended
			// pages continue this query.
			params.put("pageSize", 20);
			TheApp.mAbHttpUtil.post(url, params,
					new AbStringHttpResponseListener() {
						@Override
						public void onSuccess(int statusCode, String content) {
							Gson gson = new Gson();
							RootCameralList rootData = gson.fromJson(content,
									RootCameralList.class);
							boolean success = rootData.isSuccess();
							// A failed response is parsed again as Root to read msg; the signature
							// error gets its own text and any other message a generic error view,
							// and both show the same toast.
							if (!success) {
								Root root = gson.fromJson(content, Root.class);
								String msg = root.msg;
								if ("用户签名错误".equals(msg)) {
									ll_status
											.setText("您的账号在别处登陆，请重新登陆");
									ll_status
											.showError(R.layout.custom_error_view);
								} else {
									ll_status.setText("请求失败");
									ll_status
											.showError(R.layout.custom_error_view);
								}
								AbToastUtil.showToast(getActivity(), "绑定设备失败!");
							} else {
								// pageNumber and totalPage come from the response, not from the
								// page that was requested.
								newlist = rootData.getPage().getList();
								pageNumber = rootData.getPage().getPageNumber();
								totalPage = rootData.getPage().getTotalPage();
								AbTask mAbTask = AbTask.newInstance();
								AbTaskItem item = new AbTaskItem();
								item.setListener(new AbTaskListListener() {
									@Override
									public List<?> getList() {
										return newlist;
									}

									@SuppressWarnings("unchecked")
									@Override
									public void update(List<?> items) {
										List<RootCameralList.PageEntity.ListEntity> newList = (List<RootCameralList.PageEntity.ListEntity>) items;
										// Clearing before the size check means an empty first page
										// empties the grid and shows the empty view, whose link
										// opens ChooseDeviceActivity.
										list.clear();
										if (newList != null && newList.size() > 0) {
											ll_status.showData();
											list.addAll(newList);
											mAbAdapter.updateView(list);
											// Clearing the received list after copying leaves list
											// intact, because addAll copied its elements.
											newList.clear();
										} else {
											ll_status.setText("该频道还没有直播设备喔");
											ll_status
													.setImage(R.drawable.jpg_equipment_empty_200dp);
											View errorView = ll_status
													.showEmpty(R.layout.custom_empty_view4);
											TextView text = (TextView) errorView
													.findViewById(R.id.tv_updata_again);
											text.getPaint().setFlags(
													Paint.UNDERLINE_TEXT_FLAG);
											text.setText("入驻一个");
											text.setOnClickListener(new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													startActivity(new Intent(getActivity(), ChooseDeviceActivity.class));
												}
											});
											
										}
										mAbPullToRefreshView
												.onHeaderRefreshFinish();
									}

								});
								mAbTask.execute(item);
							}
						}

						@Override
						public void onStart() {
						}

						@Override
						public void onFailure(int statusCode, String content,
								Throwable error) {
							AbToastUtil.showToast(TheApp.instance,
									error.getMessage());
							// Ends the header spinner, then shows a network error view whose retry
							// link reloads from page 1.
							mAbPullToRefreshView.onHeaderRefreshFinish();
							ll_status.setText("网络有点问题！");
							ll_status
									.setImage(R.drawable.jpg_network_error_200dp);
							View errorView = ll_status
									.showError(R.layout.custom_net_error_view);
							TextView tv_updata_again = (TextView) errorView
									.findViewById(R.id.tv_updata_again);
							tv_updata_again.getPaint().setFlags(
									Paint.UNDERLINE_TEXT_FLAG);

							tv_updata_again.setOnClickListener(new View.OnClickListener() {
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

	private void loadMoreTask(int pager) {
		String url = Config.getApi("/api/camera/getCameralList");
		AbRequestParams params = new AbRequestParams();
		if (id != -1) {
			if (position == 0) {
				int cityId = AbSharedUtil.getInt(getActivity(), "chooseCityId");
				if (cityId == 0) {
					params.put("city", id);
				} else {
					params.put("city", cityId);
				}
			}else {
				params.put("camera_channel_id", id);
			}
			params.put("pageNumber", pager);
			params.put("pageSize", 20);
			TheApp.mAbHttpUtil.post(url, params,
					new AbStringHttpResponseListener() {
						@Override
						public void onSuccess(int statusCode, String content) {
							// Ending the footer spinner first stops it on success and on a
							// server-side failure alike.
							mAbPullToRefreshView.onFooterLoadFinish();
							Gson gson = new Gson();
							RootCameralList rootData = gson.fromJson(content,
									RootCameralList.class);
							boolean success = rootData.isSuccess();
							if (!success) {
								Root root = gson.fromJson(content, Root.class);
								String msg = root.msg;
								if ("用户签名错误".equals(msg)) {
									ll_status
											.setText("您的账号在别处登陆，请重新登陆");
									ll_status
											.showError(R.layout.custom_error_view);
								} else {
									ll_status.setText("请求失败");
									ll_status
											.showError(R.layout.custom_error_view);
								}
								AbToastUtil.showToast(getActivity(), "绑定设备失败!");
							} else {
								newlist = rootData.getPage().getList();
								pageNumber = rootData.getPage().getPageNumber();
								totalPage = rootData.getPage().getTotalPage();
								AbTask mAbTask = AbTask.newInstance();
								AbTaskItem item = new AbTaskItem();
								item.setListener(new AbTaskListListener() {
									@Override
									public List<?> getList() {
										return newlist;
									}

									@SuppressWarnings("unchecked")
									@Override
									public void update(List<?> items) {
										List<RootCameralList.PageEntity.ListEntity> newList = (List<RootCameralList.PageEntity.ListEntity>) items;
										if (newList != null
												&& newList.size() >= 0) {
											ll_status.showData();
											// Appends rather than replaces, so pages accumulate
											// after the first page loaded by initFreshData.
											list.addAll(newList);
											mAbAdapter.updateView(list);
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
						public void onFailure(int statusCode, String content,
								Throwable error) {
							AbToastUtil.showToast(TheApp.instance,
									error.getMessage());
							mAbPullToRefreshView.onFooterLoadFinish();
							ll_status.setText("网络有点问题！");
							ll_status
									.setImage(R.drawable.jpg_network_error_200dp);
							View errorView = ll_status
									.showError(R.layout.custom_net_error_view);
							TextView tv_updata_again = (TextView) errorView
									.findViewById(R.id.tv_updata_again);
							tv_updata_again.getPaint().setFlags(
									Paint.UNDERLINE_TEXT_FLAG);
							tv_updata_again.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Retries pageNumber, which onFooterLoad already advanced to
									// the failed page, so the same page is requested again.
									loadMoreTask(pageNumber);
								}
							});
						}

						@Override
						public void onFinish() {

						}
					});
		}
	}

	@Override
	public void onClick(View v) {

	}

	private View.OnClickListener mErrorClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

		}
	};

	private View.OnClickListener mEmptyButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Opens AddDeviceActivity.
			startActivity(new Intent(getActivity(), AddDeviceActivity.class));
		}
	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver registered in onCreate; the two calls must stay paired.
		getActivity().unregisterReceiver(mReceiver);
	}
	
	/**
	 * Handles broadcasts from other screens: UPDATACAMERA removes the last tapped item, and
	 * UPDATACAMERAINFO reloads the list.
	 */
	public class UpdateCameraReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("UPDATACAMERA".equals(action)) {
				
				// Only removes the tapped item when it was tapped in this fragment (same id) and a
				// tap happened, and the grid position recorded at tap time still holds that camera;
				// the tap counts once.
				if (clickId == id && clickPosition != -1 && clickPosition < list.size()
						&& list.get(clickPosition).getId() == clickCameraId) {
					list.remove(clickPosition);
					mAbAdapter.updateView(list);
					clickPosition = -1;
				} 
			}else if ("UPDATACAMERAINFO".equals(action)) {
				// The reload starts again at page 1, which replaces all appended pages.
				pageNumber = 1;
				initFreshData(pageNumber);
			}
		}
	}

}
