/*
 * Shows two grids for the logged-in user: cameras from the camera list endpoint and cameras shared
 * to the user through invites. onCreate finds the views and then starts both loads. Each load
 * attaches a new adapter over an empty list before it sends a signed POST. It swaps in the
 * server's list only when the response parses with isSuccess true. Tapping a shared item opens
 * ShareDetailActivity with that item's fields. The title's left button runs the shared-list load
 * again.
 */
package com.cysato.device;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cysato.R;
import com.cysato.TheApp;
import com.cysato.entity.Root;
import com.cysato.entity.RootCameralList;
import com.cysato.entity.RootGetCameraInviteList;
import com.cysato.my.ShareDetailActivity;
import com.cysato.util.Config;
import com.cysato.util.LoginUtils;
import com.cysato.util.MD5String;
import com.cysato.widget.MyGridView;
import com.ugiant.AbActivity;
import com.ugiant.http.AbRequestParams;
import com.ugiant.http.AbStringHttpResponseListener;
import com.ugiant.util.AbAdapter;
import com.ugiant.util.AbSharedUtil;
import com.ugiant.util.AbToastUtil;
import com.ugiant.util.AbViewHolder;
import com.videogo.openapi.EZOpenSDK;

import java.util.ArrayList;
import java.util.List;

public class CameraListActivity extends AbActivity implements View.OnClickListener {
	
	private EZOpenSDK mEZOpenSDK = null;
	
	private Button bt_title_left;
	private TextView tv_title_name;
	private Button bt_title_right;
	private MyGridView gridview_group;
	private MyGridView gridview_share;
	
	private AbAdapter<RootCameralList.PageEntity.ListEntity> mAbAdapter;
	private AbAdapter<RootGetCameraInviteList.PageEntity.ListEntity> mShareAbAdapter;
	/**
	 * Starts empty so the adapter built in getData has a list to render before the response
	 * arrives; the response list later replaces this reference.
	 */
	private List<RootCameralList.PageEntity.ListEntity> list = new ArrayList<RootCameralList.PageEntity.ListEntity>();
	private List<RootGetCameraInviteList.PageEntity.ListEntity> sharelist = new ArrayList<RootGetCameraInviteList.PageEntity.ListEntity>();
	private List<RootCameralList.PageEntity.ListEntity> newlist = new ArrayList<RootCameralList.PageEntity.ListEntity>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initViews, because findViewById resolves ids against it.
		setContentView(R.layout.activity_camera_list);
		
		// initViews must run before initData, because getData and getShareList call setAdapter on
		// the grids found there.
		initViews();
		initData();
		setListeners();
	}

	@Override
	public void initViews() {
		tv_title_name = (TextView) findViewById(R.id.tv_title_name);
		bt_title_left = (Button) findViewById(R.id.bt_title_left);
		bt_title_right = (Button) findViewById(R.id.bt_title_right);
		// INVISIBLE hides the right button but keeps its space in the title bar, unlike GONE.
		bt_title_right.setVisibility(View.INVISIBLE);
		
		tv_title_name.setText("设备列表");
		
		gridview_group = (MyGridView) findViewById(R.id.gridview_group);
		gridview_share = (MyGridView) findViewById(R.id.gridview_share);
	}

	@Override
	public void initData() {
		getData();
		getShareList();
	}
	
	private void getData() {
		// Built fresh on each call and bound to the current list, so the grid shows no items until
		// the request succeeds.
		mAbAdapter = new AbAdapter<RootCameralList.PageEntity.ListEntity>(this, list, R.layout.adapter_camera_item) {
			@Override
			public void convert(final AbViewHolder viewHolder, final RootCameralList.PageEntity.ListEntity item, final int position) {
				LinearLayout ll_device_item = viewHolder.getView(R.id.ll_device_item);
				TextView tv_name = viewHolder.getView(R.id.tv_device_name);
				ImageView view = viewHolder.getView(R.id.iv_logo);
				String img_url = item.getPic_url();
				String name = item.getDevice_name();
				tv_name.setText(name);
				
				ll_device_item.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
			}
		};

		gridview_group.setAdapter(mAbAdapter);
		
		String url = Config.getApi("/api/logined/camera/getCameralList");
		AbRequestParams params = new AbRequestParams();
		// user_id comes from shared preferences, and the sign below is computed from that same id
		// and the stored token, so both must belong to the same session.
		params.put("user_id", AbSharedUtil.getInt(TheApp.instance, "user_id"));
		// 签名，检测权限
		String sign = MD5String.SignUser(AbSharedUtil.getInt(TheApp.instance, "user_id"),
						AbSharedUtil.getString(TheApp.instance, "token"));
		params.put("sign", sign);
		// Requests only the first page with a size of 2000, so one call covers up to 2000 cameras;
		// no further pages are fetched.
		params.put("page_number", 1);
		params.put("page_size", 2000);
		
		TheApp.mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			@Override
			public void onStart() {}
			
			@Override
			public void onSuccess(int statusCode, String content) {
				Gson gson = new Gson();
				
				// The body is parsed as RootCameralList first; on isSuccess false it is parsed
				// again as Root to build the error tip.
				RootCameralList rootData = gson.fromJson(content, RootCameralList.class);
				
				boolean success = rootData.isSuccess();
				if (!success) {
					Root rootError = gson.fromJson(content, Root.class);
					LoginUtils.showUserTip(CameraListActivity.this, rootError);
				} else {
					// Replaces the field with the server's list, and updateView hands that list to
					// the adapter so the grid redraws.
					list = rootData.getPage().getList();
					mAbAdapter.updateView(list);
				}
			}
			
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				// Uses the application context for the toast; the text is the Throwable's message.
				AbToastUtil.showToast(TheApp.instance, error.getMessage());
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// The left title button reloads the shared list, which rebuilds the adapter and sends
			// the invite request again.
			case R.id.bt_title_left:
				getShareList();
				break;
			default:
				break;
		}
	}

	private void getShareList() {
		// A new adapter is created on every call over the current sharelist, so a reload first
		// shows the previous data until the new response replaces it.
		mShareAbAdapter = new AbAdapter<RootGetCameraInviteList.PageEntity.ListEntity>(this, sharelist, R.layout.adapter_camera_item) {
			@Override
			public void convert(final AbViewHolder viewHolder, final RootGetCameraInviteList.PageEntity.ListEntity item, final int position) {
				LinearLayout ll_device_item = viewHolder.getView(R.id.ll_device_item);
				TextView tv_name = viewHolder.getView(R.id.tv_device_name);
				ImageView view = viewHolder.getView(R.id.iv_logo);
				String img_url = item.getPic_url();
				// Shared items show their title where owned cameras show device_name.
				String name = item.getTitle();
				tv_name.setText(name);
				ll_device_item.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The detail screen receives type "beenshare" together with the item's
						// fields.
						Intent intent = new Intent(CameraListActivity.this, ShareDetailActivity.class);
						intent.putExtra("type", "beenshare");
						intent.putExtra("name", item.getTitle());
						intent.putExtra("Device_serial", item.getDevice_serial());
						intent.putExtra("id", item.getId());
						intent.putExtra("Pic_url", item.getPic_url());
						intent.putExtra("Created", item.getCreated());
						startActivity(intent);
					
					}
				});
			}
		};
		
		gridview_share.setAdapter(mShareAbAdapter);
		
		String url = Config.getApi("/api/logined/camera_invite/getCameraInviteListToMe");
		AbRequestParams params = new AbRequestParams();
		params.put("user_id", AbSharedUtil.getInt(TheApp.instance, "user_id"));
		
		// 签名，检测权限
		String sign = MD5String.SignUser(AbSharedUtil.getInt(TheApp.instance, "user_id"),
						AbSharedUtil.getString(TheApp.instance, "token"));
		params.put("sign", sign);
		
		params.put("page_number", 1);
		params.put("page_size", 2000);
		TheApp.mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				Gson gson = new Gson();
				RootGetCameraInviteList rootData = gson.fromJson(content, RootGetCameraInviteList.class);
				boolean success = rootData.isSuccess();
				if (!success) {
					Root rootError = gson.fromJson(content, Root.class);
					LoginUtils.showUserTip(CameraListActivity.this, rootError);
				} else {
					// The same two-step update as the owned list: replace the field, then push it
					// into the shared adapter.
					sharelist = rootData.getPage().getList();
					mShareAbAdapter.updateView(sharelist);
				}
			}
			
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				AbToastUtil.showToast(TheApp.instance, error.getMessage());
			}
			
			@Override
			public void onFinish() {
			}
		});
	}
	
}
