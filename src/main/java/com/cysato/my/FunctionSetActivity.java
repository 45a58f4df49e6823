/*
 * Shows a settings screen for a traffic reminder and a network operator choice. Its values live in
 * the private "small_setting" preferences under openProtect, usertraffic and operate_name, plus a
 * mirrored "setRemind" flag kept through AbSharedUtil. onCreate runs initViews, initData and
 * setListeners in that order, because the later two use the views the first one finds. Tapping the
 * flow or operator row builds a fresh dialog whose six rows and check boxes feed MClick and
 * MCheckedChange, which store the chosen value, update the row's label and close the dialog. Both
 * dialogs assign their boxes to the same cb1 to cb6 fields, so those fields point at the boxes of
 * whichever dialog was opened last.
 */
package com.cysato.my;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysato.R;
import com.cysato.TheApp;
import com.cysato.widget.SwitchButton;
import com.ugiant.AbActivity;
import com.ugiant.util.AbSharedUtil;

/**
 * Handles its own screen clicks and the reminder switch; the dialog rows and boxes use the inner
 * listener classes instead.
 */
public class FunctionSetActivity extends AbActivity implements View.OnClickListener ,
		CompoundButton.OnCheckedChangeListener {
	private Button bt_title_left;
	private TextView tv_title_right,tv_title_name;
	private RelativeLayout rl_set_safe,rl_set_wifi,rl_set_count,rl_set_flow,rl_set_operate;
	private SwitchButton sw_set_remind,sw_save_data;
	private TextView tv_set_flow_number,tv_set_operate_name;		
	private String []flowNumber ={"5MB","10MB","15MB","20MB","30MB","50MB"};
	/**
	 * Indexed by the operator dialog: row ll_cb1 or box cb1 maps to entry 0, through ll_cb6 or cb6
	 * to entry 5. Entry 0 is also the default that initData shows when nothing is stored.
	 */
	private String []operateName ={"自动","中国电信","中国联通","中国移动","中国铁通","华数"};
	/**
	 * Each holds the dialog most recently built by dialogFlow or dialogOperate. Each stays null
	 * until that dialog is first opened, which the listeners check before dismissing.
	 */
	private Dialog flowDialog,operatorDialog;
	/**
	 * Shared by both dialogs and reassigned each time either one opens.
	 */
	private CheckBox cb1, cb2, cb3, cb4, cb5, cb6 ;
	private   TelephonyManager telephonyManager;
	private  String IMSI ;
	/**
	 * Reassigned to the same "small_setting" file by setRemind and by both listener classes before
	 * each edit.
	 */
	SharedPreferences preferences;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set);
		initViews();
		initData();
		setListeners();
	}

	@Override
	public void initViews() {
		bt_title_left = (Button) findViewById(R.id.bt_title_left);
		tv_title_right =(TextView)findViewById(R.id.tv_title_right);
		tv_title_name =(TextView)findViewById(R.id.tv_title_name);
		tv_title_name.setText("功能设置");
		tv_title_right.setVisibility(View.INVISIBLE);
		rl_set_safe =(RelativeLayout)findViewById(R.id.rl_set_safe);
		rl_set_wifi =(RelativeLayout)findViewById(R.id.rl_set_wifi);
		rl_set_count =(RelativeLayout)findViewById(R.id.rl_set_count);
		rl_set_flow =(RelativeLayout)findViewById(R.id.rl_set_flow);
		rl_set_operate =(RelativeLayout)findViewById(R.id.rl_set_operate);
		sw_set_remind =(SwitchButton)findViewById(R.id.sw_set_remind);
		sw_save_data =(SwitchButton)findViewById(R.id.sw_save_data);
		tv_set_flow_number =(TextView)findViewById(R.id.tv_set_flow_number);
		tv_set_operate_name =(TextView)findViewById(R.id.tv_set_operate_name);
		// Visibility of the flow row comes from the "setRemind" flag in AbSharedUtil, while the
		// switch itself is restored from "openProtect" in "small_setting". setRemind() writes
		// both; both default to on.
		boolean isRemind =AbSharedUtil.getBoolean(this, "setRemind", true);
		if (isRemind) {
			rl_set_flow.setVisibility(RelativeLayout.VISIBLE);
		}else {
			rl_set_flow.setVisibility(RelativeLayout.GONE);
		}
		
	}

	@Override
	public void initData() {
		preferences = this.getSharedPreferences("small_setting", MODE_PRIVATE);
		//查看是否开启
		boolean state = preferences.getBoolean("openProtect", true);
		// This runs before setListeners attaches the switch listener, so restoring the saved state
		// here does not call setRemind or write anything back.
		sw_set_remind.setChecked(state);
		//读取流量提醒值
		int movementData =preferences.getInt("usertraffic", 1024*1024*50);
		String operate_name =preferences.getString("operate_name", "自动");
		// Two integer divisions turn bytes into whole megabytes, e.g. 52,428,800 / 1024 / 1024 =
		// 50, shown as "50MB". Any remainder below 1 MB is dropped.
		tv_set_flow_number.setText(movementData/1024/1024 + "MB");
		tv_set_operate_name.setText(operate_name);
		
	}

	@Override
	public void setListeners() {
		bt_title_left.setOnClickListener(this);
		rl_set_safe.setOnClickListener(this);
		rl_set_wifi.setOnClickListener(this);
		rl_set_count.setOnClickListener(this);
		// Attached after initData has set the switch, so only later changes reach
		// onCheckedChanged.
		sw_set_remind.setOnCheckedChangeListener(this);
		tv_set_flow_number.setOnClickListener(this);
		tv_set_operate_name.setOnClickListener(this);
		// Only the flow and operator rows open dialogs. The two value labels are registered too,
		// but their cases in onClick take no action.
		rl_set_flow.setOnClickListener(this);
		rl_set_operate.setOnClickListener(this);
	
	}

	@Override
	public void onClick(View v) {
		// Dispatches on view id. The back button finishes, the wifi and count rows start other
		// screens, and the flow and operator rows open dialogs; the remaining ids do nothing.
		switch (v.getId()) {
		case R.id.rl_set_safe:
			break;
		case R.id.rl_set_wifi:
			startActivity(new Intent(this, WifiSetActivity.class));
			break;
		case R.id.rl_set_flow:
			dialogFlow();
			break;
		case R.id.rl_set_count:
			startActivity(new Intent(this, MoveMentDataStatistics.class));
			break;
		case R.id.rl_set_operate:
			dialogOperate();
			break;
		case R.id.tv_set_flow_number:
			break;
		case R.id.tv_set_operate_name:
			break;
		case R.id.bt_title_left:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.sw_set_remind:
			setRemind(isChecked);
			break;

		default:
			break;
		}
	}
	/**
	 * Writes the switch state to openProtect in small_setting and to setRemind through
	 * AbSharedUtil, and shows or hides the flow row to match. On the next start, the row's
	 * visibility (from setRemind in initViews) then agrees with the restored switch (from
	 * openProtect in initData). commit() writes synchronously before returning.
	 */
	private void setRemind(boolean state){
		preferences = this.getSharedPreferences("small_setting", MODE_PRIVATE);
		SharedPreferences.Editor editor =preferences.edit();
		if (state) {
			editor.putBoolean("openProtect", true);
			rl_set_flow.setVisibility(RelativeLayout.VISIBLE);
			AbSharedUtil.putBoolean(this, "setRemind", true);
		} else {
			editor.putBoolean("openProtect", false);
			rl_set_flow.setVisibility(RelativeLayout.GONE);
			AbSharedUtil.putBoolean(this, "setRemind", false);
		}
		editor.commit();
	
	}
	/**
	 * Inflates a new layout and creates a new Dialog on every call, so no check box state carries
	 * over from an earlier opening. The stored usertraffic value is not used to preselect a box.
	 */
	private void dialogFlow() {
		View view = this.getLayoutInflater().inflate(R.layout.dialog_set_flow, null);
		flowDialog = new Dialog(this, R.style.inPutDialog);

		// The width is 80 percent of TheApp.screenWidth, truncated by the cast; e.g. 1080 gives
		// 864 px.
		flowDialog.setContentView(view, new ViewGroup.LayoutParams((int) (TheApp.screenWidth*0.8), ViewGroup.LayoutParams.WRAP_CONTENT));
		LinearLayout ll_cb1  = (LinearLayout) view.findViewById(R.id.ll_cb1_movement);
		LinearLayout ll_cb2  = (LinearLayout) view.findViewById(R.id.ll_cb2_movement);
		LinearLayout ll_cb3 = (LinearLayout) view.findViewById(R.id.ll_cb3_movement);
		LinearLayout ll_cb4 = (LinearLayout) view.findViewById(R.id.ll_cb4_movement);
		LinearLayout ll_cb5 = (LinearLayout) view.findViewById(R.id.ll_cb5_movement);
		LinearLayout ll_cb6 = (LinearLayout) view.findViewById(R.id.ll_cb6_movement);
		// Each row gets its own MClick, but the instances hold no state and work only on the
		// activity's fields, so which instance handles a click makes no difference.
		ll_cb1.setOnClickListener(new MClick());
		ll_cb2.setOnClickListener(new MClick());
		ll_cb3.setOnClickListener(new MClick());
		ll_cb4.setOnClickListener(new MClick());
		ll_cb5.setOnClickListener(new MClick());
		ll_cb6.setOnClickListener(new MClick());
		// These assignments replace any boxes from an earlier operator dialog, so MClick now
		// checks this dialog's boxes.
		cb1 = (CheckBox)view.findViewById(R.id.cb1_movement);
		cb2 = (CheckBox)view.findViewById(R.id.cb2_movement);
		cb3 = (CheckBox)view.findViewById(R.id.cb3_movement);
		cb4 = (CheckBox)view.findViewById(R.id.cb4_movement);
		cb5 = (CheckBox)view.findViewById(R.id.cb5_movement);
		cb6 = (CheckBox)view.findViewById(R.id.cb6_movement);
		cb1.setOnCheckedChangeListener(new MCheckedChange());
		cb2.setOnCheckedChangeListener(new MCheckedChange());
		cb3.setOnCheckedChangeListener(new MCheckedChange());
		cb4.setOnCheckedChangeListener(new MCheckedChange());
		cb5.setOnCheckedChangeListener(new MCheckedChange());
		cb6.setOnCheckedChangeListener(new MCheckedChange());
		// Tapping outside closes the dialog without writing anything; a value is stored only
		// through a row or a box.
		flowDialog.setCanceledOnTouchOutside(true);

		flowDialog.show();
	}
	/**
	 * Has the same structure as dialogFlow, but uses ids without the _movement suffix, which both
	 * listeners route to their operator cases.
	 */
	private void dialogOperate() {
		View view = this.getLayoutInflater().inflate(R.layout.dialog_set_operate, null);
		operatorDialog = new Dialog(this, R.style.inPutDialog);

		operatorDialog.setContentView(view, new ViewGroup.LayoutParams((int) (TheApp.screenWidth*0.8), ViewGroup.LayoutParams.WRAP_CONTENT));
		LinearLayout ll_cb1  = (LinearLayout) view.findViewById(R.id.ll_cb1);
		LinearLayout ll_cb2  = (LinearLayout) view.findViewById(R.id.ll_cb2);
		LinearLayout ll_cb3 = (LinearLayout) view.findViewById(R.id.ll_cb3);
		LinearLayout ll_cb4 = (LinearLayout) view.findViewById(R.id.ll_cb4);
		LinearLayout ll_cb5 = (LinearLayout) view.findViewById(R.id.ll_cb5);
		LinearLayout ll_cb6 = (LinearLayout) view.findViewById(R.id.ll_cb6);
		ll_cb1.setOnClickListener(new MClick());
		ll_cb2.setOnClickListener(new MClick());
		ll_cb3.setOnClickListener(new MClick());
		ll_cb4.setOnClickListener(new MClick());
		ll_cb5.setOnClickListener(new MClick());
		ll_cb6.setOnClickListener(new MClick());
		cb1 = (CheckBox)view.findViewById(R.id.cb1);
		cb2 = (CheckBox)view.findViewById(R.id.cb2);
		cb3 = (CheckBox)view.findViewById(R.id.cb3);
		cb4 = (CheckBox)view.findViewById(R.id.cb4);
		cb5 = (CheckBox)view.findViewById(R.id.cb5);
		cb6 = (CheckBox)view.findViewById(R.id.cb6);
		cb1.setOnCheckedChangeListener(new MCheckedChange());
		cb2.setOnCheckedChangeListener(new MCheckedChange());
		cb3.setOnCheckedChangeListener(new MCheckedChange());
		cb4.setOnCheckedChangeListener(new MCheckedChange());
		cb5.setOnCheckedChangeListener(new MCheckedChange());
		cb6.setOnCheckedChangeListener(new MCheckedChange());
		operatorDialog.setCanceledOnTouchOutside(true);

		operatorDialog.show();
	}
	
	
	/**
	 * Handles taps on whole rows in either dialog by id. Each case checks its box, closes the
	 * dialog, sets the label and commits the value. If the box was unchecked, setChecked first
	 * fires MCheckedChange, which already closes the dialog and commits the same value. The
	 * isShowing test here then skips a second dismiss, and the label and preference are written
	 * again.
	 */
	class MClick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			preferences =FunctionSetActivity.this.getSharedPreferences("small_setting", MODE_PRIVATE);
			// The editor is made before the switch; for an unknown id the default case commits
			// nothing.
			SharedPreferences.Editor  editor  =preferences.edit();
			switch (v.getId()) {
			// Flow rows 1 to 6 map to 5, 25, 50, 80, 100 and 150 MB, stored as bytes. For example,
			// row 4 stores 80 * 1048576 = 83,886,080, which initData later shows as "80MB". The
			// largest value, 157,286,400, fits in an int.
			case R.id.ll_cb1_movement:
				// The null check covers a box field that no dialog has assigned yet.
				if (cb1!=null) {
					cb1.setChecked(true);
				}
				// By this point the dialog is usually closed already by MCheckedChange reacting to
				// the setChecked above.
				if (flowDialog!=null&&flowDialog.isShowing()) {
					flowDialog.dismiss();			
				}
				tv_set_flow_number.setText("5MB");
				editor.putInt("usertraffic", 1024*1024*5);
				editor.commit();
				
				break;
			case R.id.ll_cb2_movement:
				if (cb2!=null) {
					cb2.setChecked(true);
				}
				if (flowDialog!=null&&flowDialog.isShowing()) {
					flowDialog.dismiss();			
				}
				tv_set_flow_number.setText("25MB");
				editor.putInt("usertraffic", 1024*1024*25);
				editor.commit();
				
				break;
			case R.id.ll_cb3_movement:
				if (cb3!=null) {
					cb3.setChecked(true);
				}
				if (flowDialog!=null&&flowDialog.isShowing()) {
					flowDialog.dismiss();			
				}
				tv_set_flow_number.setText("50MB");
				editor.putInt("usertraffic", 1024*1024*50);
				editor.commit();
				
				break;
			case R.id.ll_cb4_movement:
				if (cb4!=null) {
					cb4.setChecked(true);
				}
				if (flowDialog!=null&&flowDialog.isShowing()) {
					flowDialog.dismiss();			
				}
				tv_set_flow_number.setText("80MB");
				editor.putInt("usertraffic", 1024*1024*80);
				editor.commit();
				break;
			case R.id.ll_cb5_movement:
				if (cb5!=null) {
					cb5.setChecked(true);
				}
				if (flowDialog!=null&&flowDialog.isShowing()) {
					flowDialog.dismiss();			
				}
				tv_set_flow_number.setText("100MB");
				editor.putInt("usertraffic", 1024*1024*100);
				editor.commit();
				break;
			case R.id.ll_cb6_movement:
				if (cb6!=null) {
					cb6.setChecked(true);
				}
				if (flowDialog!=null&&flowDialog.isShowing()) {
					flowDialog.dismiss();			
				}
				tv_set_flow_number.setText("150MB");
				editor.putInt("usertraffic", 1024*1024*150);
				editor.commit();
				break;
			// Operator rows store operateName[0] through [5]. The same string goes to the label
			// and to operate_name, which initData shows on the next start.
			case R.id.ll_cb1:
				if (cb1!=null) {
					cb1.setChecked(true);
				}
				if (operatorDialog!=null&&operatorDialog.isShowing()) {
					operatorDialog.dismiss();			
				}
				tv_set_operate_name.setText(operateName[0]);
				editor.putString("operate_name", operateName[0]);
				editor.commit();
			
				break;
			case R.id.ll_cb2:
				if (cb2!=null) {
					cb2.setChecked(true);
				}
				if (operatorDialog!=null&&operatorDialog.isShowing()) {
					operatorDialog.dismiss();			
				}
			tv_set_operate_name.setText(operateName[1]);
			editor.putString("operate_name", operateName[1]);
			editor.commit();
			break;
			case R.id.ll_cb3:
				if (cb3!=null) {
					cb3.setChecked(true);
				}
				if (operatorDialog!=null&&operatorDialog.isShowing()) {
					operatorDialog.dismiss();			
				}
				tv_set_operate_name.setText(operateName[2]);
				editor.putString("operate_name", operateName[2]);
				editor.commit();
				break;
			case R.id.ll_cb4:
				if (cb4!=null) {
					cb4.setChecked(true);
				}
				if (operatorDialog!=null&&operatorDialog.isShowing()) {
					operatorDialog.dismiss();			
				}
				tv_set_operate_name.setText(operateName[3]);
				editor.putString("operate_name", operateName[3]);
				editor.commit();
				break;
			case R.id.ll_cb5:
				if (cb5!=null) {
					cb5.setChecked(true);
				}
				if (operatorDialog!=null&&operatorDialog.isShowing()) {
					operatorDialog.dismiss();			
				}
				tv_set_operate_name.setText(operateName[4]);
				editor.putString("operate_name", operateName[4]);
				editor.commit();
				break;
			case R.id.ll_cb6:
				if (cb6!=null) {
					cb6.setChecked(true);
				}
				if (operatorDialog!=null&&operatorDialog.isShowing()) {
					operatorDialog.dismiss();			
				}
				tv_set_operate_name.setText(operateName[5]);
				editor.putString("operate_name", operateName[5]);
				editor.commit();
				break;
			default:
				break;
			}
			}
	}
	/**
	 * Reacts to box state changes from either dialog, whether from a direct tap or from MClick
	 * calling setChecked. The flow cases close the dialog on any change but store only when the
	 * box becomes checked. The operator cases do not test isChecked, so a change in either
	 * direction stores that row's name.
	 */
	class MCheckedChange implements CompoundButton.OnCheckedChangeListener{
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean  isChecked) {
			// Each change opens a new editor on "small_setting" and commits it within the matching
			// case.
			preferences =FunctionSetActivity.this.getSharedPreferences("small_setting", MODE_PRIVATE);
			SharedPreferences.Editor  editor  =preferences.edit();
			switch (buttonView.getId()) {
			// These sizes match MClick's flow cases row for row, so tapping a row or its box
			// stores the same value.
			case R.id.cb1_movement:
				if (flowDialog!=null&&flowDialog.isShowing()) {
					flowDialog.dismiss();			
				}
		
				// Unchecking a flow box leaves usertraffic and the label unchanged.
				if (isChecked) {
					tv_set_flow_number.setText("5MB");
					editor.putInt("usertraffic", 1024*1024*5);
					editor.commit();
					}
				break;
			case R.id.cb2_movement:
				if (flowDialog!=null&&flowDialog.isShowing()) {
					flowDialog.dismiss();			
				}
				
				if (isChecked) {
					tv_set_flow_number.setText("25MB");
					editor.putInt("usertraffic", 1024*1024*25);
					editor.commit();
				}
				
				break;
			case R.id.cb3_movement:
				if (flowDialog!=null&&flowDialog.isShowing()) {
					flowDialog.dismiss();			
				}
				
				if (isChecked) {
					tv_set_flow_number.setText("50MB");
					editor.putInt("usertraffic", 1024*1024*50);
					editor.commit();
				}
				
				break;
			case R.id.cb4_movement:
				if (flowDialog!=null&&flowDialog.isShowing()) {
					flowDialog.dismiss();			
				}
				
				if (isChecked) {
					tv_set_flow_number.setText("80MB");
					editor.putInt("usertraffic", 1024*1024*80);
					editor.commit();
				}
				
				break;
			case R.id.cb5_movement:
				if (flowDialog!=null&&flowDialog.isShowing()) {
					flowDialog.dismiss();			
				}
				
				if (isChecked) {
					tv_set_flow_number.setText("100MB");
					editor.putInt("usertraffic", 1024*1024*100);
					editor.commit();
				}
				
				break;
			case R.id.cb6_movement:
				if (flowDialog!=null&&flowDialog.isShowing()) {
					flowDialog.dismiss();			
				}
				
				if (isChecked) {
					tv_set_flow_number.setText("150MB");
					editor.putInt("usertraffic", 1024*1024*150);
					editor.commit();
				}
				
				break;
				
			// Operator boxes map cb1 to cb6 onto operateName[0] to [5], the same mapping MClick
			// uses for the rows.
			case R.id.cb1:
				if (operatorDialog!=null&&operatorDialog.isShowing()) {
					operatorDialog.dismiss();			
				}
				tv_set_operate_name.setText(operateName[0]);
				editor.putString("operate_name", operateName[0]);
				editor.commit();
		
				break;
			case R.id.cb2:
				if (operatorDialog!=null&&operatorDialog.isShowing()) {
					operatorDialog.dismiss();			
				}
				tv_set_operate_name.setText(operateName[1]);
				editor.putString("operate_name", operateName[1]);
				editor.commit();
				
				break;
			case R.id.cb3:
				if (operatorDialog!=null&&operatorDialog.isShowing()) {
					operatorDialog.dismiss();			
				}
				tv_set_operate_name.setText(operateName[2]);
				editor.putString("operate_name", operateName[2]);
				editor.commit();
				
				break;
			case R.id.cb4:
				if (operatorDialog!=null&&operatorDialog.isShowing()) {
					operatorDialog.dismiss();			
				}
				// Here the commit comes before the label update. Both happen within this call, so
				// the order makes no visible difference.
				editor.putString("operate_name", operateName[3]);
				editor.commit();
				tv_set_operate_name.setText(operateName[3]);
				
				break;
			case R.id.cb5:
				if (operatorDialog!=null&&operatorDialog.isShowing()) {
					operatorDialog.dismiss();			
				}
				tv_set_operate_name.setText(operateName[4]);
				editor.putString("operate_name", operateName[4]);
				editor.commit();
			
				break;
			case R.id.cb6:
				if (operatorDialog!=null&&operatorDialog.isShowing()) {
					operatorDialog.dismiss();			
				}
				editor.putString("operate_name", operateName[5]);
				editor.commit();
				tv_set_operate_name.setText(operateName[5]);
				
				break;
			default:
				break;
			}
			switch (buttonView.getId()) {
			case R.id.cb1_movement:
				
				break;

			default:
				break;
			}
		}

		
	}

}
