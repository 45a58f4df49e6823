/*
 * Lists the signed-in user's cameras in a grid and passes the tapped camera's id to
 * ApplyRealPlayActivity. onCreate builds the views. initData then attaches an empty adapter and
 * requests the camera list. The server's reply switches the status layout from loading to an
 * error, empty or data state. Any result from the apply screen closes this one, and only a
 * RESULT_OK result broadcasts UPDATACAMERAINFO first.
 */
package com.cysato.realplay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cysato.R;
import com.cysato.TheApp;
import com.cysato.device.AddDeviceActivity;
import com.cysato.entity.Root;
import com.cysato.entity.RootCameralList;
import com.cysato.util.Config;
import com.cysato.util.LoginUtils;
import com.cysato.util.MD5String;
import com.cysato.widget.MyLinearLayout;
import com.ugiant.AbActivity;
import com.ugiant.http.AbRequestParams;
import com.ugiant.http.AbStringHttpResponseListener;
import com.ugiant.util.AbAdapter;
import com.ugiant.util.AbSharedUtil;
import com.ugiant.util.AbToastUtil;
import com.ugiant.util.AbUtilStr;
import com.ugiant.util.AbViewHolder;

import java.util.ArrayList;

/**
 * 选择设备: one of my cameras to go live with, on to ApplyRealPlayActivity.
 */
public class ChooseDeviceActivity extends AbActivity implements View.OnClickListener {
	private Button bt_title_left;
	private TextView tv_title_name;
	private TextView tv_title_right;
	private MyLinearLayout ll_status;
	private GridView gv;
	/**
	 * Starts empty and is filled only by updateView, when the list request succeeds with at least
	 * one camera.
	 */
	private AbAdapter<RootCameralList.PageEntity.ListEntity> mAbAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_device);
		// initViews must run first, because initData hands its adapter to gv and getCameraList
		// needs ll_status.
		initViews();
		initData();
		setListeners();
	}

	@Override
	public void initViews() {
		bt_title_left = (Button) findViewById(R.id.bt_title_left);
		tv_title_name = (TextView) findViewById(R.id.tv_title_name);
		tv_title_right = (TextView) findViewById(R.id.tv_title_right);
		tv_title_name.setText("选择直播设备");
		tv_title_right.setVisibility(View.INVISIBLE);
		ll_status = (MyLinearLayout) findViewById(R.id.ll_status);
		gv = (GridView) findViewById(R.id.gv);
	}

	@Override
	public void initData() {
		mAbAdapter = new AbAdapter<RootCameralList.PageEntity.ListEntity>(this,
				new ArrayList<RootCameralList.PageEntity.ListEntity>(), R.layout.adapter_camera_item) {
			@Override
			public void convert(AbViewHolder viewHolder, final RootCameralList.PageEntity.ListEntity item, int position) {
				LinearLayout ll_device_item = viewHolder.getView(R.id.ll_device_item);
				TextView tv_device_name = viewHolder.getView(R.id.tv_device_name);
				ImageView iv_logo = viewHolder.getView(R.id.iv_logo);
				tv_device_name.setText(AbUtilStr.setString(item.getDevice_name(), "暂无设备名称"));
				TheApp.mAbImageLoader.display(iv_logo, item.getPic_url());
				ll_device_item.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ChooseDeviceActivity.this, ApplyRealPlayActivity.class);
						intent.putExtra("id", item.getId());
						// onActivityResult does not check request code 1; it reacts to any result
						// that comes back.
						startActivityForResult(intent, 1);
					}
				});
			}
		};
		gv.setAdapter(mAbAdapter);
		// The request goes out only after gv has its adapter, so the async reply always has
		// somewhere to put the list.
		getCameraList();
	}

	@Override
	public void setListeners() {
		bt_title_left.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.bt_title_left) {
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Gone live: the channel lists reload.
		if (resultCode == RESULT_OK) {
			sendBroadcast(new Intent("UPDATACAMERAINFO"));
		}
		// This runs on cancel as well, so backing out of the apply screen also leaves the chooser.
		finish();
	}

	private void getCameraList() {
		// The loading view stays until the reply replaces it; onStart and onFinish do nothing.
		ll_status.showLoading(R.layout.custom_loading_view);
		String url = Config.getApi("/api/logined/camera/getCameralList");
		AbRequestParams params = new AbRequestParams();
		params.put("user_id", AbSharedUtil.getInt(TheApp.instance, "user_id"));
		// The sign is built from the same stored user_id and the stored token.
		params.put("sign", MD5String.SignUser(AbSharedUtil.getInt(TheApp.instance, "user_id"),
				AbSharedUtil.getString(TheApp.instance, "token")));
		params.put("page_number", 1);
		// One page of up to 2000 cameras is asked for and nothing pages further, so a user with
		// more cameras sees only the first 2000.
		params.put("page_size", 2000);
		TheApp.mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			@Override
			public void onSuccess(int statusCode, String content) {
				Gson gson = new Gson();
				// The body is parsed twice: as RootCameralList for the list, and on failure as
				// Root for the tip that LoginUtils shows.
				RootCameralList rootData = gson.fromJson(content, RootCameralList.class);
				if (!rootData.isSuccess()) {
					ll_status.showError(R.layout.custom_error_view);
					LoginUtils.showUserTip(ChooseDeviceActivity.this, gson.fromJson(content, Root.class));
				} else if (rootData.getPage().getList().isEmpty()) {
					ll_status.setText("你还没有设备");
					ll_status.setImage(R.drawable.jpg_equipment_empty_200dp);
					// showEmpty returns the inflated empty view, and the add button is looked up
					// inside it.
					TextView tv_add = (TextView) ll_status.showEmpty(R.layout.custom_empty_view2).findViewById(R.id.tv_add);
					tv_add.setText("添加设备");
					tv_add.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							startActivity(new Intent(ChooseDeviceActivity.this, AddDeviceActivity.class));
							// The chooser closes here, so the user does not come back to a stale
							// empty list.
							finish();
						}
					});
				} else {
					ll_status.showData();
					mAbAdapter.updateView(rootData.getPage().getList());
				}
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				ll_status.showError(R.layout.custom_net_error_view);
				// A failure only shows a toast with the error message; the request is not retried.
				AbToastUtil.showToast(TheApp.instance, error.getMessage());
			}

			@Override
			public void onFinish() {
			}
		});
	}
}
