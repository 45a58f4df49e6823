/*
 * Shows an SD card's state passed in by the caller and formats the card through EZOpenSDK on
 * request. The confirm button starts formatStorage, which asks the SDK to format the card at the
 * intent's index and, one second later, starts getStorageStatus. Each status poll reads the first
 * storage entry into the shared status field. Status 3 shows the format percentage and queues
 * another poll a second later, and status 0 shows completion. Any other value, including -1 after
 * a failed request, ends the chain.
 */
package com.cysato.device;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cysato.R;
import com.cysato.util.AsyncTaskUtil;
import com.ugiant.AbActivity;
import com.ugiant.util.AbToastUtil;
import com.videogo.exception.BaseException;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.bean.EZStorageStatus;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SdCardStorageActivity extends AbActivity implements View.OnClickListener {
	private Button bt_title_left;
	private TextView tv_title_name;
	private TextView tv_title_right;
	
	private String device_name;
	private String device_serial;
	/**
	 * Starts as the intent's status (default -1) for the label, then is overwritten by each poll;
	 * both uses share this field.
	 */
	private int status;
	private int index;
	private List<EZStorageStatus> storageList;

	private Button bt_confirm;
	private TextView tv_sd_card_storage_status;
	private TextView tv_show_rate;
	private Timer mTimer;
	private static final int TIMER_PERIODS = 1000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sd_card_storage);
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
		tv_title_name.setText("初始化内存卡");
		bt_confirm = (Button) findViewById(R.id.bt_confirm);
		tv_sd_card_storage_status = (TextView) findViewById(
				R.id.tv_sd_card_storage_status);
		tv_show_rate = (TextView) findViewById(R.id.tv_show_rate);
		device_name = getIntent().getStringExtra("device_name");
		device_serial = getIntent().getStringExtra("device_serial");
		// Only 0, 1 and 2 map to a label; other values leave the layout's text.
		status = getIntent().getIntExtra("status", -1);
		index=getIntent().getIntExtra("index", -1);
		if(status==0){
			tv_sd_card_storage_status.setText("正常");
		}else if(status==1){
			tv_sd_card_storage_status.setText("存储介质错");
		}else if(status==2){
			tv_sd_card_storage_status.setText("未格式化");
		}
	}

	@Override
	public void initData() {
		
	}

	@Override
	public void setListeners() {
		bt_title_left.setOnClickListener(this);
		tv_title_right.setOnClickListener(this);
		bt_confirm.setOnClickListener(this);
		tv_show_rate.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_confirm:
			formatStorage();
			// The button is hidden once the request starts; the progress text takes its place and
			// closes the screen when tapped.
			bt_confirm.setVisibility(View.GONE);
			tv_show_rate.setVisibility(View.VISIBLE);
			tv_show_rate.setText("正在格式化...");
			break;
		case R.id.tv_show_rate:
			finish();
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
					storageList = EZOpenSDK.getInstance()
							.getStorageStatus(device_serial);
					// Only the first entry of the list is read; its status drives refresh.
					status=storageList.get(0).getStatus();
					int formatRate=storageList.get(0).getFormatRate();
				} catch (BaseException e) {
					e.printStackTrace();
					// A failed poll ends the polling: refresh does nothing for status -1.
					status = -1;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							AbToastUtil.showToast(SdCardStorageActivity.this, "获取存储信息失败!");
							tv_show_rate.setText("格式化失败!");
						}
					});
				}
				return storageList;
			}

			@Override
			public void refresh(Object result) {
				
				if(status==0){
					tv_show_rate.setText("完成");
				}else if(status==3){
					// Example: a rate of 25 shows 格式化: 25% and schedules the next poll 1000 ms
					// later.
					int rate=storageList.get(0).getFormatRate();
					tv_show_rate.setText("格式化: "+rate+"%");
					mTimer = new Timer();
					mTimer.schedule(new TimerTask() {
						
						@Override
						public void run() {
							getStorageStatus();
						}
					}, TIMER_PERIODS);
				}
			}
		};
		new AsyncTaskUtil(callback).execute();
	}

	private void formatStorage(){
		AsyncTaskUtil.Callback callback = new AsyncTaskUtil.Callback() {

			boolean formatResult;
			@Override
			public Object method() {
				try {
					// Polling is scheduled one second later whatever the returned flag is; only
					// refresh looks at the flag.
					formatResult=EZOpenSDK.getInstance().formatStorage(device_serial, index);
					mTimer = new Timer();
					mTimer.schedule(new TimerTask() {
						
						@Override
						public void run() {
							getStorageStatus();
						}
					}, TIMER_PERIODS);
				} catch (BaseException e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							AbToastUtil.showToast(SdCardStorageActivity.this, "格式化失败!");
							tv_show_rate.setText("格式化失败");
						}
					});
				}
				// On an exception formatResult keeps its default false, so refresh adds a second
				// failure toast after the one posted here.
				return formatResult;
			}

			@Override
			public void refresh(Object result) {
				if(formatResult==false){
					AbToastUtil.showToast(SdCardStorageActivity.this, "格式化失败!");
				}
			}
		};
		new AsyncTaskUtil(callback).execute();
	}

}
