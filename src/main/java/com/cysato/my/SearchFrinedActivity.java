/*
 * Looks up another user by an 11-digit mobile number and, if the server finds one, opens
 * FrinedDetailActivity with that user's details. The search icon triggers searchFrined. That
 * method checks the input length, builds a request signed from the stored user_id and token, and
 * posts it to searchUserInfo. When the detail screen returns RESULT_OK, this screen passes
 * RESULT_OK on to its own caller and closes.
 */
package com.cysato.my;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cysato.R;
import com.cysato.TheApp;
import com.cysato.entity.RootSearchFrinedData;
import com.cysato.util.Config;
import com.cysato.util.MD5String;
import com.ugiant.AbActivity;
import com.ugiant.http.AbRequestParams;
import com.ugiant.http.AbStringHttpResponseListener;
import com.ugiant.util.AbSharedUtil;
import com.ugiant.util.AbToastUtil;
import com.ugiant.widget.LinearListView;

public class SearchFrinedActivity extends AbActivity implements View.OnClickListener{

	private Button bt_title_left;
	private TextView tv_title_name;
	private TextView tv_title_right;
	
	private EditText et_name;
	private LinearListView lv;
	private TextView tv_count;
	private ImageView iv_search;
	
	
	private String key;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_real_play);
		initViews();
		initData();
		setListeners();
	}

	@Override
	public void initViews() 
	{
		bt_title_left=(Button) findViewById(R.id.bt_title_left);
		tv_title_name=(TextView) findViewById(R.id.tv_title_name);
		tv_title_right=(TextView) findViewById(R.id.tv_title_right);
		tv_title_right.setVisibility(View.INVISIBLE);
		tv_title_name.setText("搜索好友");
		et_name=(EditText) findViewById(R.id.et_name);
		//手机输入, 暂时只能手机搜索
		et_name.setInputType(InputType.TYPE_CLASS_PHONE);
		lv=(LinearListView) findViewById(R.id.lv);
		tv_count=(TextView) findViewById(R.id.tv_count);
		iv_search=(ImageView) findViewById(R.id.iv_search);
		
		et_name.setHint("搜索好友");
	}

	@Override
	public void initData() {
	}

	@Override
	public void setListeners() 
	{
		bt_title_left.setOnClickListener(this);
		tv_title_right.setOnClickListener(this);
		iv_search.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) 
	{

		switch (v.getId()) 
		{
		case R.id.iv_search://搜索
			searchFrined();
			break;
		case R.id.bt_title_left://返回
			
			finish();
			break;

		default:
			break;
		}
	}
	
	/**
	 * 搜索好友
	 */
	protected void searchFrined() {
		String phone = et_name.getText().toString().trim();
		// The length is checked on the trimmed text, so " 12345678901 " passes as 11 characters;
		// login_name below is read again from the field without trimming.
		if(phone.length()!=11){
			AbToastUtil.showToast(this, "请输入11位正确手机号码");
			return;
		}
			
		//搜索好友
		String url= Config.getApi("/api/member/logined/searchUserInfo");
		AbRequestParams params = new AbRequestParams();
		// The sign comes from MD5String.SignUser applied to the user_id and token kept in shared
		// preferences, and user_id is also sent alongside it.
		String sign = MD5String.SignUser(AbSharedUtil.getInt(SearchFrinedActivity.this,"user_id"), AbSharedUtil.getString(SearchFrinedActivity.this, "token"));
		params.put("user_id", AbSharedUtil.getInt(SearchFrinedActivity.this, "user_id"));
		params.put("sign", sign);
		params.put("login_name", et_name.getText().toString());
		
		TheApp.mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() 
		{
			
			@Override
			public void onSuccess(int statusCode, String content) 
			{
				
				
				Gson gson = new Gson();
				RootSearchFrinedData root = gson.fromJson(content, RootSearchFrinedData.class);
				// Any false success flag is reported to the user as no registered user with that
				// number.
				if(root.isSuccess()){
					
					//进入查看界面
					Intent i =new Intent(SearchFrinedActivity.this,FrinedDetailActivity.class);
					i.putExtra("frined_nickname", root.getUser().getNick_name());
					i.putExtra("frined_phone", root.getUser().getMobilephone());
					i.putExtra("frined_id", root.getUser().getId());
					
					i.putExtra("head_img", root.getUser().getHead_img());
					// The detail screen gets the fixed action value 2 on this search path and is
					// started for a result so that onActivityResult can react to it.
					i.putExtra("action", 2);
					SearchFrinedActivity.this.startActivityForResult(i, 1);
					
					
					
				}else{
					AbToastUtil.showToast(SearchFrinedActivity.this, "没有此用户注册");
				}
			}
			
			@Override
			public void onStart() 
			{

			}
			
			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) 
			{
				// Failures show the throwable's message through the application instance rather
				// than this activity.
				AbToastUtil.showToast(TheApp.instance,error.getMessage());
			}
			
			@Override
			public void onFinish() 
			{
				
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// requestCode is not checked, so any child that returns RESULT_OK closes this screen and
		// reports RESULT_OK upward; other result codes leave it open.
		if(resultCode==RESULT_OK){
			setResult(RESULT_OK);
			this.finish();
		}
	}
	
	
	
}
