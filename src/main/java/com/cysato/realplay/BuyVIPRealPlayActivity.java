/*
 * Lets the user pick a price period from a list passed in the intent, plus a start and end date,
 * and keeps a running total of unit price times days. It then submits an order for the camera id
 * and opens PayActivity with the returned code and the total. initViews preselects the first list
 * entry, and initData then builds the date picker and the adapter over that same list. The picker
 * callback, both row listeners and the pay button share currentUnitPrice, buyCount,
 * charge_type_price_id and totalPrice, and each selection recomputes the total from them. A
 * receiver for the "EXIT" broadcast, registered at creation and unregistered in onDestroy, closes
 * the screen.
 */
package com.cysato.realplay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cysato.R;
import com.cysato.TheApp;
import com.cysato.entity.Root;
import com.cysato.entity.RootDeviceInfo.PriceListEntity;
import com.cysato.entity.RootPutOrder;
import com.cysato.my.PayActivity;
import com.cysato.util.Config;
import com.cysato.util.LoginUtils;
import com.cysato.util.MD5String;
import com.ugiant.AbActivity;
import com.ugiant.http.AbRequestParams;
import com.ugiant.http.AbStringHttpResponseListener;
import com.ugiant.util.AbAdapter;
import com.ugiant.util.AbSharedUtil;
import com.ugiant.util.AbToastUtil;
import com.ugiant.util.AbUtilStr;
import com.ugiant.util.AbViewHolder;
import com.ugiant.widget.LinearListView;
import com.ugiant.widget.wheelview.TimePickerView;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class BuyVIPRealPlayActivity extends AbActivity implements
		View.OnClickListener {
	private Button bt_title_left;
	private TextView tv_title_right;
	private TextView tv_title_name;
	private TextView tv_all_day_price;
	private TextView tv_start_time,tv_end_time;
	private TextView tv_pay_immediately;
	private RelativeLayout re_start_time,re_end_time;
	private TextView tv_total_name;
	private LinearListView ll_showPeriodListView;
	private TimePickerView pvTime;
	private AbAdapter<PriceListEntity> buyAdapter;
	/**
	 * Camera id from the "id" extra, sent as camera_id; stays -1 when the extra is absent.
	 */
	private int id=-1;
	/**
	 * Price list from the "list" extra; the row listeners change its checked flags in place and
	 * redraw the adapter from it.
	 */
	private ArrayList<PriceListEntity> priceList;
	private TextView tv_total_price; //总价
	private ExitReceiver mReceiver;
	private double currentUnitPrice ; //当前单价
	private double totalPrice; //总价
	/**
	 * Stays -1 until a period is selected, and the pay button refuses to order while it is -1;
	 * with a non-empty list initViews sets it to the first entry.
	 */
	private int charge_type_price_id =-1; //ID
	private Date startDate,endDate;
	/**
	 * Inclusive day count; it stays 0 until both dates are picked, so until then the total equals
	 * one day's unit price.
	 */
	private int buyCount;
	/**
	 * Chooses which date the shared picker fills: onClick sets 1 for the start date or 2 for the
	 * end date just before showing it.
	 */
	private int flag = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buy_vip_broadcast);
		initViews();
		initData();
		setListeners();
	}

	@Override
	public void initViews() {
		id = getIntent().getIntExtra("id",-1);
		priceList = (ArrayList<PriceListEntity>) getIntent().getSerializableExtra("list");
		bt_title_left = (Button) findViewById(R.id.bt_title_left);
		tv_title_right = (TextView) findViewById(R.id.tv_title_right);
		tv_title_name = (TextView) findViewById(R.id.tv_title_name);
		tv_title_name.setText("购买VIP直播");
		tv_title_right.setVisibility(View.GONE);
		tv_all_day_price = (TextView) findViewById(R.id.tv_all_day_price);
		re_start_time = (RelativeLayout) findViewById(R.id.re_start_time);
		tv_start_time = (TextView) findViewById(R.id.tv_start_time);
		re_end_time = (RelativeLayout) findViewById(R.id.re_end_time);
		tv_end_time = (TextView) findViewById(R.id.tv_end_time);
		tv_total_name = (TextView) findViewById(R.id.tv_total_name);
		tv_pay_immediately = (TextView) findViewById(R.id.tv_pay_immediately);
		ll_showPeriodListView = (LinearListView) findViewById(R.id.ll_show_period);
		tv_total_price = (TextView) findViewById(R.id.tv_total_price);
		
		//默认给一个值
		int size = priceList.size();
		// With an empty list the unit price stays 0, the id stays -1 and the total text is left
		// unset, so paying is refused until a period exists.
		if(size>0) {
			currentUnitPrice = priceList.get(0).getUnit_price(); //默认显示第一个
			charge_type_price_id = priceList.get(0).getCharge_type_price_id();
			priceList.get(0).setChecked(true);
			totalPrice = currentUnitPrice;
			// The pattern always prints two decimals, e.g. 12.5 becomes " ￥12.50".
			tv_total_price.setText(" ￥" + new DecimalFormat("######0.00").format(totalPrice));
		}
		
		mReceiver = new ExitReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("EXIT");
		// The receiver must be unregistered in onDestroy, which is why it is kept in a field.
		registerReceiver(mReceiver, intentFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
	}

	@Override
	public void initData() {
		// 时间选择器
		pvTime = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY);
		// 控制时间范围
		Calendar calendar = Calendar.getInstance();
		// Selectable years run from the current year through three years ahead.
		pvTime.setRange(calendar.get(Calendar.YEAR), calendar.get(Calendar.YEAR)+3);
		pvTime.setTime(new Date());
		pvTime.setCyclic(false);
		pvTime.setCancelable(true);
		// 时间选择后回调
		pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {

			@Override
			public void onTimeSelect(Date date) {
				SimpleDateFormat myFmt=new SimpleDateFormat("yyyy-MM-dd");
				String time = myFmt.format(date);
				if(flag == 1) {
					tv_start_time.setText(time);
					startDate = date;
				} else if (flag == 2){
					tv_end_time.setText(time);
					endDate = date;
				}
				// The total is recomputed only once both dates exist, so picking only one date
				// leaves the earlier total in place.
				if(startDate != null && endDate != null) {
					try {
						// Adding 1 counts both ends: start on day 1 and end on day 3 at the same
						// time of day gives 2 + 1 = 3 days.
						buyCount = daysBetween(startDate, endDate) + 1;
						if (buyCount > 0) {
							totalPrice = currentUnitPrice * buyCount;
						} else {
							totalPrice = currentUnitPrice;
						}
						tv_total_price.setText(" ￥" + new DecimalFormat("######0.00").format(totalPrice));
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			}

		});
		setAdapter();
		ll_showPeriodListView.setAdapter(buyAdapter);
	}

	public static int daysBetween(Date smdate, Date bdate)
			throws ParseException {
		Calendar cal = Calendar.getInstance();
		cal.setTime(smdate);
		long time1 = cal.getTimeInMillis();
		cal.setTime(bdate);
		long time2 = cal.getTimeInMillis();
		// The millisecond gap is divided by 86,400,000 with truncation toward zero, so a gap
		// shorter than a full day counts as 0. The time of day stored in each Date therefore
		// affects the result, and the result is negative when bdate is earlier.
		long between_days = (time2 - time1) / (1000 * 3600 * 24);
		// The long day count is turned into an int by way of its decimal string.
		return Integer.parseInt(String.valueOf(between_days));
	}

	private void setAdapter() {
		buyAdapter = new AbAdapter<PriceListEntity>(this, priceList,
				R.layout.item_buy_vip_period) {

			@Override
			public void convert(AbViewHolder viewHolder, final PriceListEntity item, final int position) {
				LinearLayout ll_item = (LinearLayout) viewHolder
						.getView(R.id.ll_item);
				final CheckBox cBox = (CheckBox) viewHolder.getView(R.id.cb);
				TextView tv_period = (TextView) viewHolder
						.getView(R.id.tv_period);
				TextView tv_price = (TextView) viewHolder
						.getView(R.id.tv_price);
				// Entries with charge_type 2 get the "(全天)" suffix after their time range.
				if(item.getCharge_type()==2) {
					tv_period.setText(AbUtilStr.setString(item.getStart_time()+"-"+item.getEnd_time())+"(全天)");
				}else {
				tv_period.setText(AbUtilStr.setString(item.getStart_time()
						+ "-" + item.getEnd_time()));
				}
				tv_price.setText(AbUtilStr.setString(item.getUnit_price()
						+ "元/天"));
				cBox.setChecked(item.isChecked());
				
				cBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Clears every flag and sets only this row's flag, which makes the
						// selection single-choice. It runs on uncheck as well, so unchecking a box
						// selects its row again.
						for (int i = 0; i < priceList.size(); i++) {
							priceList.get(i).setChecked(false);
							if (i == position) {
								PriceListEntity pItem = priceList
										.get(position);
								priceList.get(i).setChecked(true);
								charge_type_price_id = pItem
										.getCharge_type_price_id();
								currentUnitPrice = pItem.getUnit_price();
								// Before both dates are chosen buyCount is 0, so switching periods
								// shows a single day's price.
								if (buyCount > 0) {
									totalPrice = currentUnitPrice * buyCount;
								} else {
									totalPrice = currentUnitPrice;
								}
								tv_total_price.setText(" ￥"
										+ new DecimalFormat("######0.00")
												.format(totalPrice));
							}
						}
						// Redraws the rows so every checkbox matches the updated flags.
						buyAdapter.updateView(priceList);
					}
				});
				ll_item.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						for (int i = 0; i < priceList.size(); i++) {
							if (i == position) {
								// A tap on an already checked row just reapplies that row's price.
								// A tap on an unchecked row checks its box, which also fires the
								// checkbox listener above and repeats the same update.
								if (cBox.isChecked()) {
									PriceListEntity pItem = priceList
											.get(position);
									pItem.setChecked(true);
									charge_type_price_id = pItem
											.getCharge_type_price_id();
									currentUnitPrice = pItem.getUnit_price();
									if (buyCount > 0) {
										totalPrice = currentUnitPrice
												* buyCount;
									} else {
										totalPrice = currentUnitPrice;
									}
									tv_total_price
											.setText(" ￥"
													+ new DecimalFormat(
															"######0.00")
															.format(totalPrice));
								} else {
									cBox.setChecked(true);
									PriceListEntity pItem = priceList
											.get(position);
									pItem.setChecked(true);
									charge_type_price_id = pItem
											.getCharge_type_price_id();
									currentUnitPrice = pItem.getUnit_price();
									if (buyCount > 0) {
										totalPrice = currentUnitPrice
												* buyCount;
									} else {
										totalPrice = currentUnitPrice;
									}
									tv_total_price
											.setText(" ￥"
													+ new DecimalFormat(
															"######0.00")
															.format(totalPrice));
								}
							} else {
								// All other rows are cleared so only the tapped row stays
								// selected.
								priceList.get(i).setChecked(false);
							}
						}
						buyAdapter.updateView(priceList);
					}
				});
			}
		};
	}

	@Override
	public void setListeners() {
		bt_title_left.setOnClickListener(this);
		tv_pay_immediately.setOnClickListener(this);
		re_start_time.setOnClickListener(this);
		re_end_time.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_title_left:
			finish();
			break;
		case R.id.re_start_time: //开始时间
			flag =1;
			pvTime.show();
			break;
		case R.id.re_end_time: //结束时间
			flag =2;
			pvTime.show();
			break;
		case R.id.tv_pay_immediately:
			String startTime = tv_start_time.getText().toString();
			String endTime = tv_end_time.getText().toString();
			// The checks run in order (start date, end date, selected period), and only the first
			// one that fails is reported.
			if (TextUtils.isEmpty(startTime)) {
				AbToastUtil.showToast(this, "请填写起始时间");
			} else if (TextUtils.isEmpty(endTime)){
				AbToastUtil.showToast(this, "请填写结束时间");
			} else if(charge_type_price_id==-1){
				AbToastUtil.showToast(this, "请选择时间段");
			}
			else{
				// Sends the displayed yyyy-MM-dd strings, not the Date objects.
				putOrder(startTime,endTime);
			}
			break;
		}
	}
	
	private void putOrder(String startTime,String endTime) {
		String url = Config.getApi("/api/logined/order/submitOrder");
		AbRequestParams params = new AbRequestParams();
		// 用户ID
		params.put("user_id",
				AbSharedUtil.getInt(TheApp.instance, "user_id"));
		String sign = MD5String.SignUser(
				AbSharedUtil.getInt(TheApp.instance, "user_id"),
				AbSharedUtil.getString(TheApp.instance, "token"));
		params.put("sign", sign);
		params.put("camera_id", id);
		params.put("start_date", startTime);
		params.put("end_date", endTime);
		params.put("charge_type_price_id", charge_type_price_id);
		
		TheApp.mAbHttpUtil.post(url, params,
				new AbStringHttpResponseListener() {

					@Override
					public void onSuccess(int statusCode, String content) {

						Gson gson = new Gson();
						RootPutOrder rootData = gson.fromJson(content,
								RootPutOrder.class);
						// A rejected order is parsed again as Root so LoginUtils can show the
						// server's message.
						boolean success = rootData.getSuccess();
						if (!success) {
							LoginUtils.showUserTip(BuyVIPRealPlayActivity.this,
									(Root) gson.fromJson(content, Root.class));
						} else {
							String msg = rootData.getMsg();
							String code=rootData.getCode();
							AbToastUtil.showToast(BuyVIPRealPlayActivity.this, msg);
							Intent intent = new Intent(
									BuyVIPRealPlayActivity.this,
									PayActivity.class);
							intent.putExtra("code", code);
							// The price passed to PayActivity is the total computed on this
							// screen; the order request itself does not include it.
							intent.putExtra("price", totalPrice);
							startActivity(intent);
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
					}

					@Override
					public void onFinish() {

					}
				});
	}
	
	/**
	 * Closes this screen when an "EXIT" broadcast arrives; the receiver only exists between
	 * registration in initViews and onDestroy.
	 */
	public class ExitReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("EXIT".equals(action)) {
				finish(); // 接收到exit广播,关闭页面
			}
		}
	}
}
