/*
 * Shows a device's current and newest firmware versions and drives an upgrade through EZOpenSDK.
 * getDeviceVersion fetches the version record for the serial from the launching intent and fills
 * the text views. It reveals the upgrade button only when the record says an upgrade is needed.
 * That button runs startUpgrade, which requests the upgrade on a worker thread and starts
 * checkUpgradeStatusPeriodical 3 seconds later. Each check fetches the status on its own thread
 * into mUpgradeStatus and mStatus, then renders it on the UI thread; only status 0 schedules the
 * next check, so polling is a chain of one-shot timers.
 */
package com.cysato.device;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.cysato.R;
import com.cysato.util.AsyncTaskUtil;
import com.ugiant.AbActivity;
import com.ugiant.util.AbToastUtil;
import com.ugiant.util.AbUtilStr;
import com.videogo.exception.BaseException;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.bean.EZDeviceVersion;
import com.videogo.openapi.bean.resp.EZDeviceUpgradeStatus;
import com.videogo.util.LogUtil;

import java.util.Timer;
import java.util.TimerTask;

public class DeviceVersionActivity extends AbActivity implements
		View.OnClickListener {
	private Button bt_title_left;
	private TextView tv_title_name;
	private TextView tv_title_right;

	private TextView tv_name;
	private TextView tv_current_version;
	private TextView tv_new_version;
	private TextView tv_update_content_equipment_version_activity;
	private TextView tv_update_progress;
	private Button bt_update;

	private String device_name;
	private String device_serial;
	private EZDeviceVersion mVersion = null;
	private EZDeviceUpgradeStatus mUpgradeStatus = null;
	/**
	 * Last upgrade status code read from the SDK; it is written on a worker thread and read by the
	 * UI runnable posted after that write.
	 */
	private int mStatus = -2;
	private Timer mTimer;
	/**
	 * Delay in milliseconds for one-shot Timer.schedule calls, so consecutive status checks are at
	 * least 3 s apart plus the request time.
	 */
	private static final int TIMER_PERIODS = 3000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_version);
		initViews();
		initData();
		setListeners();
	}

	@Override
	public void initViews() {
		tv_title_name = (TextView) findViewById(R.id.tv_title_name);
		bt_title_left = (Button) findViewById(R.id.bt_title_left);
		tv_title_right = (TextView) findViewById(R.id.tv_title_right);
		tv_title_right.setVisibility(View.GONE);
		tv_title_name.setText("设备版本");
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_current_version = (TextView) findViewById(R.id.tv_current_version);
		tv_new_version = (TextView) findViewById(R.id.tv_new_version);
		tv_update_content_equipment_version_activity = (TextView) findViewById(R.id.tv_update_content_equipment_version_activity);
		tv_update_progress = (TextView) findViewById(R.id.tv_update_progress);
		bt_update = (Button) findViewById(R.id.bt_update);
		device_name = getIntent().getStringExtra("device_name");
		device_serial = getIntent().getStringExtra("device_serial");
		tv_name.setText(AbUtilStr.setString(device_name));
	}

	@Override
	public void initData() {
		getDeviceVersion();
	}

	@Override
	public void setListeners() {
		bt_title_left.setOnClickListener(this);
		bt_update.setOnClickListener(this);
		tv_update_progress.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_update:
			AbToastUtil.showToast(this, "请等待升级!");
			// The progress text is made visible before the upgrade starts so later status updates
			// have a place to show; tapping it closes the screen.
			tv_update_progress.setVisibility(View.VISIBLE);
			startUpgrade();
			break;
		case R.id.tv_update_progress:
			finish();
			break;
		case R.id.bt_title_left:
			finish();
			break;
		default:
			break;
		}
	}

	private void getDeviceVersion() {
		AsyncTaskUtil.Callback callback = new AsyncTaskUtil.Callback() {
			@Override
			public Object method() {
				// Does the SDK request only; on failure it toasts and leaves mVersion null, and
				// refresh reads that field rather than the returned null, so the views stay
				// untouched.
				try {
					mVersion = EZOpenSDK.getInstance().getDeviceVersion(
							device_serial);
				} catch (BaseException e) {
					e.printStackTrace();
					AbToastUtil.showToastInThread(DeviceVersionActivity.this,
							"获取设备信息失败!");
				}
				return null;
			}

			@Override
			public void refresh(Object result) {
				if (mVersion != null) {
					String newest = mVersion.getNewestVersion();
					String current = mVersion.getCurrentVersion();
					String downloadUrl = mVersion.getDownloadUrl();
					String model = mVersion.getModel();
					String desString = mVersion.getUpgradeDesc();
					int needUpgrade = mVersion.getIsNeedUpgrade();
					int full = mVersion.getFullPackSize();
					int incr = mVersion.getIncrPackSize();
					String md5 = mVersion.getMd5();

					tv_current_version.setText(AbUtilStr.setString(current));
					tv_new_version.setText(AbUtilStr.setString(newest));
					tv_update_content_equipment_version_activity
							.setText(AbUtilStr.setString(desString));
					// Any nonzero flag counts as needing an upgrade; with 0 the button keeps its
					// layout visibility.
					if(mVersion.getIsNeedUpgrade()!=0){
						bt_update.setVisibility(View.VISIBLE);
					}
				}
			}
		};
		new AsyncTaskUtil(callback).execute();
	}

	private void startUpgrade() {
		// Cancelling first drops a still-pending check from an earlier press before a new chain
		// begins.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// Called off the UI thread; if it throws, no timer is scheduled and no status
					// is ever polled.
					EZOpenSDK.getInstance().upgradeDevice(device_serial);
					mTimer = new Timer();
					// One-shot task fired after TIMER_PERIODS: it launches the first status check
					// and hides the upgrade button once the request has been accepted.
					mTimer.schedule(new TimerTask() {

						@Override
						public void run() {
							checkUpgradeStatusPeriodical();
							// views may only be touched on the UI thread
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									bt_update.setVisibility(View.GONE);
								}
							});
						}
					}, TIMER_PERIODS);

				} catch (BaseException e) {
					e.printStackTrace();
				}
			}
		});
		thread.start();
	}

	private void checkUpgradeStatusPeriodical() {
		final Runnable uiUpdate = new Runnable() {

			@Override
			public void run() {
				LogUtil.i("DeviceVersionActivity",
						"checkUpgradeStatusPeriodical: status: " + mStatus);
				// Example: status 0 with progress 40 shows 40% and queues another check in 3 s.
				// Statuses 1, 2, 3 and -1 only show a result and schedule nothing, which ends the
				// chain. Any other code gets just a failure toast.
				switch (mStatus) {
				case 0:
					tv_update_progress.setText("升级进度: "
							+ mUpgradeStatus.getUpgradeProgress() + "%");

					// 继续定时获取升级状态
					mTimer = new Timer();
					mTimer.schedule(new TimerTask() {

						@Override
						public void run() {
							checkUpgradeStatusPeriodical();
						}
					}, TIMER_PERIODS);
					break;
				case 1:
					// Status 1 shows the restart message with progress only when progress is
					// exactly 100; the restart toast follows in either case.
					if (null != mUpgradeStatus
							&& 100 == mUpgradeStatus.getUpgradeProgress()) {
						Toast.makeText(DeviceVersionActivity.this,
								"升级成功，设备正在重启", Toast.LENGTH_SHORT).show();
						tv_update_progress.setText("升级成功，设备正在重启: "
								+ mUpgradeStatus.getUpgradeProgress() + "%");

					}
					AbToastUtil.showToast(DeviceVersionActivity.this, "设备重启");
					break;
				case 2:
					AbToastUtil.showToast(DeviceVersionActivity.this, "升级成功");
					tv_update_progress.setText("升级成功");
					break;
				case 3:
					AbToastUtil.showToast(DeviceVersionActivity.this, "升级失败");
					tv_update_progress.setText("升级失败");
					break;
				case -1:
					AbToastUtil.showToast(DeviceVersionActivity.this, "升级失败");
					tv_update_progress.setText("升级失败");
					break;

				default:
					AbToastUtil.showToast(DeviceVersionActivity.this, "升级失败");
					break;
				}
			}
		};

		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Runs on a fresh thread; a BaseException returns before posting uiUpdate, so
					// a failed fetch stops polling with only a stack trace.
					mUpgradeStatus = EZOpenSDK.getInstance()
							.getDeviceUpgradeStatus(device_serial);
					mStatus = mUpgradeStatus.getUpgradeStatus();
					LogUtil.i("DeviceVersionActivity",
							"checkUpgradeStatusPeriodical: status: " + mStatus);
				} catch (BaseException e) {
					e.printStackTrace();
					return;
				}
				runOnUiThread(uiUpdate);
			}
		});
		thread.start();
	}

}
