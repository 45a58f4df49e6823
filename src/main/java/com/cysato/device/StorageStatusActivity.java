/*
 * Shows the storage state of one device and lets the user act on it. The device name and serial
 * arrive as intent extras. initViews reads them and starts an asynchronous storage query. The
 * query's worker writes the first reported entry's status and index into fields; the completion
 * callback turns that status into a label, and onClick reads the same fields later. A tap on the
 * memory-card row opens SdCardStorageActivity only when that status is 2, and passes the name,
 * serial, status and index along. The cloud row only shows a toast, and the title's left button
 * closes the screen.
 */
package com.cysato.device;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysato.R;
import com.cysato.util.AsyncTaskUtil;
import com.ugiant.AbActivity;
import com.ugiant.util.AbToastUtil;
import com.videogo.exception.BaseException;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.bean.EZStorageStatus;

import java.util.List;

public class StorageStatusActivity extends AbActivity implements
		View.OnClickListener {

	private RelativeLayout rl_open_cloud_storage_status,
			rl_insert_sd_card_storage_status;
	private TextView tv_status;
	private Button bt_title_left;
	private TextView tv_title_name, tv_title_right;
	private String device_name, device_serial;
	/**
	 * status and index start at 0 and keep that value until the query fills them. A tap on the
	 * card row before the result arrives therefore shows the toast that the card is normal.
	 */
	int status, index;
	private List<EZStorageStatus> storageList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_storage_status);
		initViews();
		initData();
		setListeners();
	}

	@Override
	public void initViews() {
		tv_title_name = (TextView) findViewById(R.id.tv_title_name);

		bt_title_left = (Button) findViewById(R.id.bt_title_left);

		tv_title_right = (TextView) findViewById(R.id.tv_title_right);
		tv_title_right.setVisibility(View.INVISIBLE);
		tv_title_name.setText("存储状态");

		rl_open_cloud_storage_status = (RelativeLayout) findViewById(R.id.rl_open_cloud_storage_status);
		rl_insert_sd_card_storage_status = (RelativeLayout) findViewById(R.id.rl_insert_sd_card_storage_status);
		tv_status = (TextView) findViewById(R.id.tv_status);
		device_name = getIntent().getStringExtra("device_name");
		device_serial = getIntent().getStringExtra("device_serial");
		// The query starts here, inside initViews, so it is already running before setListeners
		// attaches the click handlers.
		getStorageStatus();

	}

	@Override
	public void initData() {

	}

	@Override
	public void setListeners() {
		bt_title_left.setOnClickListener(this);
		rl_open_cloud_storage_status.setOnClickListener(this);
		rl_insert_sd_card_storage_status.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_insert_sd_card_storage_status:
			// Only status 2, which refresh labels as unformatted, leads to the card screen. Status
			// 0, 1, 3 or any other value shows the toast that no action is needed.
			if (status == 2) {
				Intent intent = new Intent(this, SdCardStorageActivity.class);
				intent.putExtra("device_name", device_name);
				intent.putExtra("device_serial", device_serial);
				intent.putExtra("status", status);
				intent.putExtra("index", index);
				startActivity(intent);
			} else {
				AbToastUtil.showToast(this, "储存卡正常,无需操作!");
			}
			break;
		case R.id.rl_open_cloud_storage_status:
			AbToastUtil.showToast(this, "请等待开通!");
			break;
		case R.id.bt_title_left:
			finish();
			break;

		default:
			break;
		}
	}

	private void getStorageStatus() {
		AsyncTaskUtil.Callback callback = new AsyncTaskUtil.Callback() {

			@Override
			public Object method() {
				try {
					// Runs inside method(), off the main thread, so the toast in the catch block
					// is handed to the main thread.
					storageList = EZOpenSDK.getInstance().getStorageStatus(
							device_serial);
					// A device that reports no storage entries keeps status and index as they are.
					if (!storageList.isEmpty()) {
						status = storageList.get(0).getStatus();
						index = storageList.get(0).getIndex();
					}

				} catch (BaseException e) {
					e.printStackTrace();
					AbToastUtil.showToastInThread(StorageStatusActivity.this, "获取存储信息失败!");
				}
				// The list is returned as the task result, but refresh does not read it.
				return storageList;
			}

			@Override
			public void refresh(Object result) {

				// The label comes from the status field, not from result. A status outside 0 to 3
				// leaves tv_status unchanged.
				if (status == 0) {
					tv_status.setText("正常");

				} else if (status == 1) {
					tv_status.setText("存储介质错");
				} else if (status == 2) {
					tv_status.setText("未格式化");

				} else if (status == 3) {
					tv_status.setText("正在格式化 ");
				}
			}

		};
		new AsyncTaskUtil(callback).execute();
	}

}
