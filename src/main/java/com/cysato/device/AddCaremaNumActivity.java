/*
 * Lets the user type a device serial number. When the trimmed number is exactly nine characters,
 * it opens AddCameraActivity with type "input" and the number as "result". onCreate finds every
 * widget before any listener is attached. The search icon checks the number and the title's left
 * button closes the screen.
 */
package com.cysato.device;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysato.R;
import com.ugiant.AbActivity;
import com.ugiant.util.AbToastUtil;

/**
 * 设备序列号
 * 输入序列号添加新设备界面
 */
public class AddCaremaNumActivity extends AbActivity implements
		OnClickListener {
	private Button bt_title_left;
	private TextView tv_title_name, tv_title_right;	
	private ImageView iv_search;
	private EditText et_num;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_carema_num);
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
		tv_title_name.setText("添加设备");
		
		iv_search=(ImageView)findViewById(R.id.iv_search);
		et_num=(EditText)findViewById(R.id.et_num);
		// Caps typing at nine characters. Together with the exact-length check in onClick, this
		// makes nine the only length accepted.
		et_num.setFilters(new InputFilter[]{new InputFilter.LengthFilter(9)});
		
	}

	@Override
	public void initData() {

	}

	@Override
	public void setListeners() {
		bt_title_left.setOnClickListener(this);				
		iv_search.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_search:
			String num=et_num.getText().toString().trim();
			// Length is measured after trim, so padding spaces do not count. For example,
			// "12345678 " trims to 8 characters and gets the error toast, as does an empty field.
			if(num.length()!=9){	    		
	    		AbToastUtil.showToast(AddCaremaNumActivity.this,
						"请输入正确序列号!");
	    	}else{
	    		Intent intent = new Intent(AddCaremaNumActivity.this,
						AddCameraActivity.class);
				intent.putExtra("type", "input");
				intent.putExtra("result", num);
				startActivity(intent);
	    	}
			
			
			break;
		case R.id.bt_title_left:
			finish();
			break;		
		}
	}
}
