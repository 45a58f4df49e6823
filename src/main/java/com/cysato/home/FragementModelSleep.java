/*
 * Lists the user's cameras or camera groups whose defence_status is 0 and lets the user move one
 * of them to status 8 or 16 through a dialog. onCreateView finds the views, builds two adapters
 * and fetches the device list; the two toggle labels swap which list is visible, and switching to
 * groups fetches the group list each time. Tapping a row stores its id and name in fields and
 * opens the dialog, whose confirm handler reads the shared defence_status and isGroup to pick
 * setDeviceDefence or setGroupDefence. A successful update drops that entry from the local list,
 * since it no longer has status 0.
 */
package com.cysato.home;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cysato.R;
import com.cysato.TheApp;
import com.cysato.entity.Root;
import com.cysato.entity.RootCameralList;
import com.cysato.entity.RootData;
import com.cysato.entity.RootGetCameralGroupList;
import com.cysato.util.Config;
import com.cysato.util.LoginUtils;
import com.cysato.util.MD5String;
import com.ugiant.http.AbRequestParams;
import com.ugiant.http.AbStringHttpResponseListener;
import com.ugiant.util.AbAdapter;
import com.ugiant.util.AbSharedUtil;
import com.ugiant.util.AbToastUtil;
import com.ugiant.util.AbUtilStr;
import com.ugiant.util.AbViewHolder;
import com.ugiant.widget.LinearListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Also serves as the click listener for the two toggle labels, dispatched by view id in onClick.
 */
public class FragementModelSleep extends Fragment implements
		OnClickListener {

	/**
	 * Picks the dialog icon and which update request confirm sends; set true when the group list
	 * is shown and false when the device list is shown.
	 */
	private boolean isGroup = false;
	private TextView tv_change_decice, tv_change_group;
	private LinearListView context_list_device;
	/**
	 * Device adapter; each row's click handler copies its item into device_id, showName and the
	 * other selection fields before opening the dialog.
	 */
	private AbAdapter<RootCameralList.PageEntity.ListEntity> deviceAbAdapter;
	private LinearListView context_list_group;
	private AbAdapter<RootGetCameralGroupList.PageEntity.ListEntity> groupAbAdapter;

	/**
	 * Both lists start empty and are replaced by the filtered server lists on each successful
	 * fetch; the update handlers remove entries from whichever list the field holds when the
	 * response arrives.
	 */
	private List<RootCameralList.PageEntity.ListEntity> device_list;
	private List<RootGetCameralGroupList.PageEntity.ListEntity> group_list;
	private String device_serial;
	private String showName;
	/**
	 * groupId and device_id hold the id of the last tapped group or device row, and the update
	 * methods read them when confirm is pressed.
	 */
	private int groupId;
	private int device_id;
	private int list_position;
	/**
	 * Mode chosen in the dialog: 0 goes with the sleep option, 8 with home and 16 with go-out.
	 * Reset to 0 each time the dialog opens.
	 */
	private int defence_status = 0;
	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_model_sleep, container, false);
		isGroup = false; // a rebuilt view shows the device list
		// initView must run first, because initData attaches adapters to the list views it finds
		// and initListener needs the toggle labels.
		initView(view);
		initData();
		initListener();

		return view;
	}
	
	/**
	 * Builds both adapters over empty lists and attaches them, then requests the devices; groups
	 * are fetched only when the user switches to the group view.
	 */
	private void initData() {
		device_list = new ArrayList<>();
		group_list = new ArrayList<>();
		deviceAbAdapter = new AbAdapter<RootCameralList.PageEntity.ListEntity>(
				getActivity(), device_list, R.layout.adapter_model_device_item) {

			@Override
			public void convert(AbViewHolder viewHolder,
					final RootCameralList.PageEntity.ListEntity item, final int position) {
				RelativeLayout rl_choice_device = viewHolder
						.getView(R.id.rl_choice_device);

				TextView tv_device_name = viewHolder
						.getView(R.id.tv_device_name);
				TextView tv_device_group = viewHolder
						.getView(R.id.tv_device_group);

				tv_device_name.setText(AbUtilStr.setString(item.getDevice_name()));
				tv_device_group.setText(AbUtilStr.setString(item
						.getCamera_channel_name()));

				// The listener captures this row's item, so a tap selects exactly the entry the
				// row was bound to.
				rl_choice_device.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						device_serial = item.getDevice_serial();
						device_id = item.getId();
						list_position = position;
						showName=item.getDevice_name();
						showChoiceModelDialog();
					}
				});

			}
		};

		// Group rows set only groupId, so device_id keeps the last device tapped; the dialog
		// relies on isGroup to decide which id is sent.
		groupAbAdapter = new AbAdapter<RootGetCameralGroupList.PageEntity.ListEntity>(
				getActivity(), group_list, R.layout.adapter_model_group_item) {


			@Override
			public void convert(AbViewHolder viewHolder, final RootGetCameralGroupList.PageEntity.ListEntity item, final int position) {
				RelativeLayout rl_choice_group = viewHolder
						.getView(R.id.rl_choice_group);
				TextView tv_group_name = viewHolder
						.getView(R.id.tv_group_name);
				tv_group_name.setText(AbUtilStr.setString(item.getName()));

				rl_choice_group.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						groupId = item.getId();
						list_position = position;
						showName=item.getName();
						showChoiceModelDialog();
					}
				});

			}
		};
		context_list_device.setAdapter(deviceAbAdapter);
		context_list_group.setAdapter(groupAbAdapter);
		getDeviceList();

	}

	private void initListener() {
		tv_change_decice.setOnClickListener(this);
		tv_change_group.setOnClickListener(this);
	}

	private void initView(View view) {
		tv_change_decice = (TextView)view.findViewById(R.id.tv_change_decice);
		tv_change_group = (TextView)view.findViewById(R.id.tv_change_group);
		context_list_device = (LinearListView) view.findViewById(R.id.context_list_device);
		context_list_group = (LinearListView)view.findViewById(R.id.context_list_group);
		// The fragment starts in device mode, so only the device list is visible at first.
		context_list_group.setVisibility(View.GONE);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			// Switches to groups and requests them again on every switch; the request is
			// asynchronous, so the group list is refreshed when its response arrives.
			case R.id.tv_change_decice:
				isGroup = true;
				tv_change_decice.setVisibility(View.GONE);
				tv_change_group.setVisibility(View.VISIBLE);
				getGroup();
				context_list_device.setVisibility(View.GONE);
				context_list_group.setVisibility(View.VISIBLE);

				break;

			// Switching back shows the device list as last loaded; it is not fetched again here.
			case R.id.tv_change_group:
				isGroup = false;
				tv_change_decice.setVisibility(View.VISIBLE);
				tv_change_group.setVisibility(View.GONE);
				context_list_device.setVisibility(View.VISIBLE);
				context_list_group.setVisibility(View.GONE);

				break;



			default:
				break;
		}
	}

	/**
	 * 获取设备列表
	 */
	private void getDeviceList() {
		String url = Config.getApi("/api/logined/camera/getCameralList");
		AbRequestParams params = new AbRequestParams();
		params.put("user_id", AbSharedUtil.getInt(TheApp.instance, "user_id"));
		// The sign sent with every request in this class comes from MD5String.SignUser over the
		// stored user id and token.
		String sign = MD5String.SignUser(
				AbSharedUtil.getInt(TheApp.instance, "user_id"),
				AbSharedUtil.getString(TheApp.instance, "token"));
		params.put("sign", sign);
		// One request for page 1 with page size 2000 asks for up to 2000 cameras at once; name and
		// camera_channel_id are sent empty.
		params.put("page_number", 1);
		params.put("page_size", 2000);
		params.put("name", "");
		params.put("camera_channel_id", "");
		TheApp.mAbHttpUtil.post(url, params,
				new AbStringHttpResponseListener() {

					@Override
					public void onSuccess(int statusCode, String content) {
						Gson gson = new Gson();
						final RootCameralList rootData = gson.fromJson(content,
								RootCameralList.class);
						boolean success = rootData.isSuccess();
						if (success) {
							//只保留defence_status为0的设备
							device_list = rootData.getPage().getList();
							// Removing at i shifts later items left, so i is decremented to
							// recheck the same index. Example: statuses [8, 0, 16, 0] become [0,
							// 16, 0] at i=0, then [0, 0] at i=1, leaving the two status-0 devices.
							for (int i = 0; i < device_list.size(); i++) {
								if (device_list.get(i).getDefence_status() != 0) {
									device_list.remove(i);
									i--;
								}
							}
							deviceAbAdapter.updateView(device_list);

						} else {
							AbToastUtil.showToast(getActivity(),"获取列表失败!");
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
						// A network failure shows the error's message as a toast on the
						// application context.
						AbToastUtil.showToast(TheApp.instance,
								error.getMessage());
					}
				});
	}

	/**
	 * 获取组列表
	 */
	private void getGroup() {
		String url = Config.getApi("/api/logined/camera_group/getCameralGroupList");
		AbRequestParams params = new AbRequestParams();
		params.put("user_id", AbSharedUtil.getInt(TheApp.instance, "user_id"));
		String sign = MD5String.SignUser(
				AbSharedUtil.getInt(TheApp.instance, "user_id"),
				AbSharedUtil.getString(TheApp.instance, "token"));
		params.put("sign", sign);
		// Group paging fields are sent as empty strings, unlike the device request, which asks for
		// page 1 of 2000.
		params.put("page_size", "");
		params.put("page_number", "");
		TheApp.mAbHttpUtil.post(url, params,
				new AbStringHttpResponseListener() {

					@Override
					public void onSuccess(int statusCode, String content) {
						Gson gson = new Gson();
						final RootGetCameralGroupList rootData = gson.fromJson(content,
								RootGetCameralGroupList.class);
						boolean success = rootData.isSuccess();
						if (success) {
							//只保留defence_status为0的组
							group_list = rootData.getPage().getList();
							// Same filtering as the device list: only groups with defence_status 0
							// stay.
							for (int i = 0; i < group_list.size(); i++) {
								if (group_list.get(i).getDefence_status() != 0) {
									group_list.remove(i);
									i--;
								}
							}
							groupAbAdapter.updateView(group_list);

						} else {
							AbToastUtil.showToast(getActivity(),"获取组失败!");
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
						AbToastUtil.showToast(TheApp.instance,
								error.getMessage());
					}
				});
	}

	/**
	 * showChoiceModelDialog是选择模式dialog
	 */
	Dialog dialog;

	/**
	 * Builds a fresh dialog on every tap and stores it in the dialog field, which the cancel and
	 * confirm handlers dismiss.
	 */
	private void showChoiceModelDialog() {
		View layout = getActivity().getLayoutInflater().inflate(
				R.layout.activity_choice_model, null);
		dialog = new Dialog(getActivity(), R.style.inPutDialog);
		// Content size comes from the app's stored screen size, 90 percent of width by 60 percent
		// of height; for example 1080 by 1920 gives 972 by 1152.
		dialog.setContentView(layout, new android.view.ViewGroup.LayoutParams(
				(int) (TheApp.screenWidth * 0.9),
				(int) (TheApp.screenHeight * 0.6)));
		dialog.show();
		ImageView iv_logo = (ImageView) layout.findViewById(R.id.iv_logo);
		TextView tv_choice_name = (TextView) layout
				.findViewById(R.id.tv_choice_name);
		final TextView tv_clean = (TextView) layout.findViewById(R.id.tv_clean);
		final TextView tv_confirm = (TextView) layout
				.findViewById(R.id.tv_confirm);
		RelativeLayout rl_home = (RelativeLayout) layout
				.findViewById(R.id.rl_home);
		RelativeLayout rl_goout = (RelativeLayout) layout
				.findViewById(R.id.rl_goout);
		RelativeLayout rl_sleep = (RelativeLayout) layout
				.findViewById(R.id.rl_sleep);
		final CheckBox cb_home = (CheckBox) layout.findViewById(R.id.cb_home);
		final CheckBox cb_goout = (CheckBox) layout.findViewById(R.id.cb_goout);
		final CheckBox cb_sleep = (CheckBox) layout.findViewById(R.id.cb_sleep);
		// Concatenating with an empty string turns a null name into the text "null" instead of
		// passing null to setText.
		tv_choice_name.setText(""+showName);
		// The dialog opens with sleep selected and defence_status 0, the status every listed entry
		// already has.
		cb_sleep.setChecked(true);
		defence_status = 0;
		if (isGroup) {
			iv_logo.setImageResource(R.drawable.ic_folder_yellow_24dp2x);
		} else {
			iv_logo.setImageResource(R.drawable.ic_switch_video_read_24dp2x);
		}
		tv_clean.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		tv_confirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Confirming without picking another mode sends nothing, because every listed
				// entry already has status 0; the dialog closes in both cases.
				if (defence_status==0) {
					AbToastUtil.showToast(getActivity(),"设备已在该模式下!");
				}else{
					if (isGroup) {
						setGroupDefence();
					}else{
						setDeviceDefence();
					}
				}

				dialog.dismiss();
			}
		});
		// Row and checkbox listeners each set all three boxes so exactly one stays checked, and
		// store the matching status; a direct checkbox click goes through its own listener, which
		// re-checks it even if that click had just unchecked it.
		rl_home.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				cb_home.setChecked(true);
				cb_goout.setChecked(false);
				cb_sleep.setChecked(false);
				defence_status = 8;
			}
		});
		rl_goout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				cb_home.setChecked(false);
				cb_goout.setChecked(true);
				cb_sleep.setChecked(false);
				defence_status = 16;
			}
		});
		rl_sleep.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				cb_home.setChecked(false);
				cb_goout.setChecked(false);
				cb_sleep.setChecked(true);
				defence_status = 0;
			}
		});
		cb_home.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				cb_home.setChecked(true);
				cb_goout.setChecked(false);
				cb_sleep.setChecked(false);
				defence_status = 8;
			}
		});
		cb_goout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				cb_home.setChecked(false);
				cb_goout.setChecked(true);
				cb_sleep.setChecked(false);
				defence_status = 16;
			}
		});
		cb_sleep.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				cb_home.setChecked(false);
				cb_goout.setChecked(false);
				cb_sleep.setChecked(true);
				defence_status = 0;
			}
		});
		dialog.setCanceledOnTouchOutside(true);

	};

	/**
	 * 设置设备防御模式
	 */
	private void setDeviceDefence() {
		String url = Config.getApi("/api/logined/camera/updateCameraDetail");
		AbRequestParams params = new AbRequestParams();
		params.put("user_id", AbSharedUtil.getInt(TheApp.instance, "user_id"));
		String sign = MD5String.SignUser(
				AbSharedUtil.getInt(TheApp.instance, "user_id"),
				AbSharedUtil.getString(TheApp.instance, "token"));
		params.put("sign", sign);
		params.put("defence_status",defence_status);
		params.put("id",device_id);
		// Copied into a final local so the success handler removes the entry that was actually
		// sent, even if another row is tapped before the response arrives.
		final int id = device_id;
		TheApp.mAbHttpUtil.post(url, params,
				new AbStringHttpResponseListener() {

					@Override
					public void onSuccess(int statusCode, String content) {
						Gson gson = new Gson();
						final RootData rootData = gson.fromJson(content,
								RootData.class);
						boolean success = rootData.isSuccess();
						if (success) {
							// The entry leaves the list once it is no longer in mode 0. It is found
							// by the id sent, as the list may have changed since the tap.
							for (int i = 0; i < device_list.size(); i++) {
								if (device_list.get(i).getId() == id) {
									device_list.remove(i);
								}
							}
							deviceAbAdapter.updateView(device_list);

						} else {
							// On failure the body is parsed again as Root and handed to
							// LoginUtils.showUserTip, whereas the group update shows only a fixed
							// toast.
							LoginUtils.showUserTip(getActivity(),gson.fromJson(content, Root.class));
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
						AbToastUtil.showToast(TheApp.instance,
								error.getMessage());
					}


				});
	}

	/**
	 * 设置组防御模式
	 */
	private void setGroupDefence() {
		String url = Config.getApi("/api/logined/camera_group/updateCameraGroup");
		AbRequestParams params = new AbRequestParams();
		params.put("user_id", AbSharedUtil.getInt(TheApp.instance, "user_id"));
		String sign = MD5String.SignUser(
				AbSharedUtil.getInt(TheApp.instance, "user_id"),
				AbSharedUtil.getString(TheApp.instance, "token"));
		params.put("sign", sign);
		params.put("id",groupId);
		params.put("defence_status",defence_status);
		// Captured for the same reason as in setDeviceDefence: the handler must match the group
		// that was sent.
		final int id = groupId;
		TheApp.mAbHttpUtil.post(url, params,
				new AbStringHttpResponseListener() {

					@Override
					public void onSuccess(int statusCode, String content) {
						Gson gson = new Gson();
						final RootData rootData = gson.fromJson(content,
								RootData.class);
						boolean success = rootData.isSuccess();
						if (success) {
							// Removes the group sent, found by its id in the list as it is now.
							for (int i = 0; i < group_list.size(); i++) {
								if (group_list.get(i).getId() == id) {
									// Keeps the group list in step with the server without
									// refetching, since a group moved to status 8 or 16 no longer
									// belongs in this list.
									group_list.remove(i);
								}
							}
							groupAbAdapter.updateView(group_list);

						} else {
							// A failed group update shows a fixed message and leaves the list
							// unchanged.
							AbToastUtil.showToast(getActivity(),"设置模式失败!");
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
						AbToastUtil.showToast(TheApp.instance,
								error.getMessage());
					}


				});
	}

}
