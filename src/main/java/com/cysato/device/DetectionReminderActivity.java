/*
 * Edits a camera's activity detection: a defence switch and a start/end time window, all received
 * as intent extras. Flipping the switch calls EZOpenSDK setDefence through AsyncTaskUtil and
 * records the new defence state only on success. Save checks the window and posts it to the update
 * endpoint; on success it returns start, end and defence to the caller with RESULT_OK. Back
 * returns the currently shown values the same way. One TimePickerView serves both fields, and flag
 * tells its callback which field to fill.
 */
package com.cysato.device;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cysato.R;
import com.cysato.TheApp;
import com.cysato.entity.Root;
import com.cysato.entity.RootData;
import com.cysato.util.AsyncTaskUtil;
import com.cysato.util.Config;
import com.cysato.util.LoginUtils;
import com.cysato.util.MD5String;
import com.cysato.widget.SwitchButton;
import com.ugiant.AbActivity;
import com.ugiant.http.AbRequestParams;
import com.ugiant.http.AbStringHttpResponseListener;
import com.ugiant.util.AbSharedUtil;
import com.ugiant.util.AbToastUtil;
import com.ugiant.util.AbUtilStr;
import com.ugiant.widget.wheelview.TimePickerView;
import com.videogo.exception.BaseException;
import com.videogo.openapi.EZOpenSDK;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 功能：活动检测
 */
public class DetectionReminderActivity extends AbActivity implements View.OnClickListener {
	// 标题
	private Button bt_title_left;
	
	private SwitchButton sw_set_remind;
	private TextView tv_warning;
	private TextView tv_title_name;
	private TextView tv_title_right;
	private TextView tv_start_time;
	private TextView tv_end_time;
	
	private String device_serial;
	private String start_time;
	private String end_time;
	/**
	 * -1 when the extra is absent; doChange sets it to 1 or 0 after setDefence succeeds.
	 */
	private int defence = -1;
	private boolean isOpen = false;
	private int id;
	
	/**
	 * 1 routes the picker result to the start field and 2 routes it to the end field.
	 */
	private int flag = 1;
	private Date dt_end;
	private Date dt_star;
	/**
	 * Used both to parse the shown HH:mm text after ":00" is appended and to format the times sent
	 * to the server.
	 */
	SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
	
	private TimePickerView pvTime;
	
	/**
	 * Holds the error code from the last BaseException thrown by setDefence.
	 */
	private int mErrorCode = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detection_reminder);
		
		initViews();
		initData();
		setListeners();
	}

	@Override
	public void initViews() {
		tv_title_name = (TextView) findViewById(R.id.tv_title_name);
		bt_title_left = (Button) findViewById(R.id.bt_title_left);
		tv_title_right = (TextView) findViewById(R.id.tv_title_right);
		tv_title_right.setText("保存");
		tv_title_name.setText("活动检测");

		tv_warning = (TextView) findViewById(R.id.tv_warning);
		sw_set_remind = (SwitchButton) findViewById(R.id.sw_set_remind);
		device_serial = getIntent().getStringExtra("device_serial");
		start_time = getIntent().getStringExtra("start_time");
		end_time = getIntent().getStringExtra("end_time");
		defence = getIntent().getIntExtra("defence", -1);
		// -1 when the caller passed no id; this value is posted as the camera id on save.
		id = getIntent().getIntExtra("id", -1);
		
		// Only 1 turns the switch on; 0, -1 or any other value show it off.
		if (defence == 1) {
			isOpen = true;
		} else {
			isOpen = false;
		}
		// This runs before setListeners attaches the change listener, so setting the initial state
		// does not trigger doChange.
		sw_set_remind.setChecked(isOpen);
		tv_start_time = (TextView) findViewById(R.id.tv_start_time);
		tv_end_time = (TextView) findViewById(R.id.tv_end_time);
		// Keeps the first five characters, so "08:30:00" becomes "08:30". Both extras must be
		// non-null and at least five characters long.
		start_time = start_time.substring(0, 5);
		end_time = end_time.substring(0, 5);
		tv_start_time.setText(AbUtilStr.setString(start_time));
		tv_end_time.setText(AbUtilStr.setString(end_time));

	}

	@Override
	public void initData() {
		pvTime = new TimePickerView(this, TimePickerView.Type.HOURS_MINS);
		//控制时间范围
		Calendar calendar = Calendar.getInstance();
		// Limits the year range to the current year plus three; the HOURS_MINS type means only
		// hours and minutes are picked.
		pvTime.setRange(calendar.get(Calendar.YEAR), calendar.get(Calendar.YEAR) + 3);
		pvTime.setTime(new Date());
		pvTime.setCyclic(false);
		pvTime.setCancelable(true);
		//时间选择后回调
		pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
			@Override
			public void onTimeSelect(Date date) {
				// Formats as HH:mm to match the text set in initViews, because onClick later
				// parses that text.
				String btTime = new SimpleDateFormat("HH:mm").format(date);
				if (flag == 1) {
					tv_start_time.setText(btTime);
					dt_star = date;
				} else if(flag == 2){
					dt_end = date;
					tv_end_time.setText(btTime);
				}
			}
		});
	}
	
	@Override
	public void setListeners() {
		bt_title_left.setOnClickListener(this);
		tv_title_right.setOnClickListener(this);
		tv_warning.setOnClickListener(this);
		tv_start_time.setOnClickListener(this);
		tv_end_time.setOnClickListener(this);
		//布防开关
		sw_set_remind.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					isOpen = true;
				} else {
					isOpen = false;
				}
				doChange(isOpen);
			}
		});
	}

	@Override
	public void onClick(View v) {

		// Every click, including back, reparses both fields first: "08:30" becomes "08:30:00" and
		// a Date on the formatter's base day. If either parse fails, the click is ignored.
		try {
			String star = tv_start_time.getText().toString().trim();
			star += ":00";
			String end  = tv_end_time.getText().toString().trim();
			end += ":00";
			dt_star = df.parse(star);
			dt_end = df.parse(end);
		} catch (ParseException e) {
			e.printStackTrace();
			return;
		}
		
		switch (v.getId()) {
			case R.id.tv_start_time:
				flag = 1;
				pvTime.show();
				break;
			case R.id.tv_end_time:
				flag = 2;
				pvTime.show();
				break;
			case R.id.tv_title_right:
				String starTime = tv_start_time.getText().toString().trim();
				String endTime  = tv_end_time.getText().toString().trim();
				if (TextUtils.isEmpty(tv_start_time.getText().toString().trim())) {
					AbToastUtil.showToast(this, "请选择开始时间!");
				} else if (TextUtils.isEmpty(tv_end_time.getText().toString().trim())) {
					AbToastUtil.showToast(this, "请选择结束时间!");
				} else if(dt_star.getTime() > dt_end.getTime()){
					AbToastUtil.showToast(this, "请选择正确时间!");
				} else {
					updateCameraToChannel();
				}
				break;
			case R.id.bt_title_left:
				// Returns the shown HH:mm strings and the current defence value, even if nothing
				// was saved.
				Intent intent = new Intent(DetectionReminderActivity.this, DeviceSettingActivity.class);
				intent.putExtra("defence", defence);
				intent.putExtra("start_time", tv_start_time.getText().toString().trim());
				intent.putExtra("end_time",	tv_end_time.getText().toString().trim());
				setResult(RESULT_OK, intent);
				finish();
				break;
			default:
				break;
		}
	}
	
	/**
	 * method() runs through AsyncTaskUtil and refresh() runs after it. The toast branch reads
	 * isOpen when refresh runs, not the open argument.
	 */
	private void doChange(boolean open) {
		AsyncTaskUtil.Callback callback = new AsyncTaskUtil.Callback() {
			// Written by method() on the background side and read by refresh(); it stays false if
			// setDefence throws.
			Boolean result = false;
			@Override
			public void refresh(Object res) {
				if (!isOpen) {
					if (result) {
						AbToastUtil.showToast(DetectionReminderActivity.this, "关闭成功");
						defence = 0;
					} else {
						AbToastUtil.showToast(DetectionReminderActivity.this, "关闭失败,请重试!");
					}
				} else {
					if (result) {
						AbToastUtil.showToast(DetectionReminderActivity.this, "开启成功");
						defence = 1;
					} else {
						AbToastUtil.showToast(DetectionReminderActivity.this, "开启失败,请重试!");
					}
				}
			}
			
			@Override
			public Object method() {
				try {
					// open is the value passed in when the switch changed.
					result = EZOpenSDK.getInstance().setDefence(open, device_serial);
				} catch (BaseException e) {
					mErrorCode = e.getErrorCode();
					e.printStackTrace();
				}
				return result;
			}
		};
		new AsyncTaskUtil(callback).execute();
	}
	
	private void updateCameraToChannel() {
		String url = Config.getApi("/api/logined/camera/updateCameraDetail");
		AbRequestParams params = new AbRequestParams();
		params.put("user_id", AbSharedUtil.getInt(TheApp.instance, "user_id"));
		
		// 签名，检测权限
		String sign = MD5String.SignUser(AbSharedUtil.getInt(TheApp.instance, "user_id"),
						AbSharedUtil.getString(TheApp.instance, "token"));
		params.put("sign", sign);
		
		params.put("id", id);
		// Sent as full HH:mm:ss, for example "08:30:00", from the Dates parsed in onClick.
		params.put("start_time", df.format(dt_star));
		params.put("end_time", df.format(dt_end));
		TheApp.mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			
			@Override
			public void onStart() {}
			
			@Override
			public void onSuccess(int statusCode, String content) {
				Gson gson = new Gson();
				RootData rootData = gson.fromJson(content, RootData.class);
				boolean success = rootData.isSuccess();
				if (!success) {
					Root rootError = gson.fromJson(content, Root.class);
					LoginUtils.showUserTip(DetectionReminderActivity.this, rootError);
				} else {
					AbToastUtil.showToast(DetectionReminderActivity.this, "修改成功!");
					Intent intent = new Intent(DetectionReminderActivity.this, DeviceSettingActivity.class);
					// Returns HH:mm:ss strings here, while the back button returns HH:mm.
					intent.putExtra("start_time", df.format(dt_star));
					intent.putExtra("end_time",	df.format(dt_end));
					// Reflects the last switch change that setDefence confirmed, or the original
					// extra if no change succeeded.
					intent.putExtra("defence", defence);
					setResult(RESULT_OK, intent);
					finish();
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
