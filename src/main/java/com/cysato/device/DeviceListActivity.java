/*
 * Shows devices in a ListView backed by EZDeviceInfo items; tapping a name opens RealPlayActivity
 * with that item. initViews binds the adapter to an empty list. initData stores the EZOpenSDK
 * instance and posts a signed request to the camera list endpoint. The outcome of that request is
 * reported only as a toast.
 */
package com.cysato.device;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cysato.R;
import com.cysato.TheApp;
import com.cysato.entity.RootCameralList;
import com.cysato.realplay.RealPlayActivity;
import com.cysato.util.Config;
import com.cysato.util.MD5String;
import com.ugiant.AbActivity;
import com.ugiant.http.AbRequestParams;
import com.ugiant.http.AbStringHttpResponseListener;
import com.ugiant.util.AbAdapter;
import com.ugiant.util.AbSharedUtil;
import com.ugiant.util.AbToastUtil;
import com.ugiant.util.AbViewHolder;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.bean.EZDeviceInfo;

import java.util.ArrayList;
import java.util.List;

public class DeviceListActivity extends AbActivity {
	private ListView lv_camera;
	List<EZDeviceInfo> devicelist = null;
	
	private AbAdapter<EZDeviceInfo> mAbAdapter;
	//萤石SDK
	private EZOpenSDK mEZOpenSDK = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_list);

		initViews();
		initData();
		setListeners();
		
	}
	@Override
	public void initViews() {
		lv_camera = (ListView) findViewById(R.id.camera_list);
		
		// The adapter is bound to this list, so rows show whatever it holds.
		devicelist = new ArrayList<EZDeviceInfo>();
		mAbAdapter = new AbAdapter<EZDeviceInfo>(this, devicelist, R.layout.adapter_camera_item) {
			@Override
			public void convert(AbViewHolder viewHolder, final EZDeviceInfo item, final int position) {
				TextView tv = viewHolder.getView(R.id.tv_name);
				String name = item.getDeviceName();
				// Prefixes the zero-based position, so the first row reads "0    " followed by the
				// name.
				tv.setText(position + "    " + name);
				
				tv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String deviceSerial = item.getDeviceSerial();
					    Intent intent = new Intent(DeviceListActivity.this, RealPlayActivity.class);
						// The whole item goes under this key, so RealPlayActivity must read the
						// same key.
						intent.putExtra("com.videogo.EXTRA_CAMERA_INFO", item);
						startActivity(intent);
					}
				});
			}
		};
		lv_camera.setAdapter(mAbAdapter);
		
		
		
	}

	@Override
	public void initData() {
		mEZOpenSDK = EZOpenSDK.getInstance();
		
		getCaremaList();
	}

	@Override
	public void setListeners() {
		
	}
	
	private void getCaremaList() {
		// No page_number or page_size is sent with this request.
		String url = Config.getApi("/api/logined/camera/getCameralList");
		AbRequestParams params = new AbRequestParams();
		params.put("user_id", AbSharedUtil.getInt(TheApp.instance, "user_id"));
		
		// 签名，检测权限
		String sign = MD5String.SignUser(AbSharedUtil.getInt(TheApp.instance, "user_id"),
						AbSharedUtil.getString(TheApp.instance, "token"));
		params.put("sign", sign);
		
		TheApp.mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			
			@Override
			public void onStart() {}
			
			@Override
			public void onSuccess(int statusCode, String content) {
				Gson gson = new Gson();
				RootCameralList rootData = gson.fromJson(content, RootCameralList.class);
				boolean success = rootData.isSuccess();
				// A successful parse shows a success toast; isSuccess false shows a different
				// failure text.
				if (success) {
					AbToastUtil.showToast(DeviceListActivity.this, "获取列表成功!");
				} else {
					AbToastUtil.showToast(DeviceListActivity.this, "绑定设备失败!");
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
