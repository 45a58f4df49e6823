/*
 * Looks up a user by the login name passed in the intent, shows that user's nickname, phone and
 * avatar, and transfers a device to them. initViews reads the number and device id extras and
 * immediately starts searchFriend. A successful reply is parsed with Gson and shown by showDatail.
 * The transfer control calls transferDevice only when an id was supplied. It posts the same signed
 * user fields plus the target name, device id and a code extra, and on success broadcasts
 * CHANGE_DEVICE and opens MainActivity.
 */
package com.cysato.device;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cysato.MainActivity;
import com.cysato.R;
import com.cysato.TheApp;
import com.cysato.entity.RootData;
import com.cysato.entity.RootSearchFrinedData;
import com.cysato.util.Config;
import com.cysato.util.MD5String;
import com.ugiant.AbActivity;
import com.ugiant.http.AbRequestParams;
import com.ugiant.http.AbStringHttpResponseListener;
import com.ugiant.util.AbSharedUtil;
import com.ugiant.util.AbToastUtil;
import com.ugiant.util.AbUtilStr;
import com.ugiant.widget.CircleImageView;

public class SearchFriendDetailActivity extends AbActivity implements
		View.OnClickListener {
	private Button bt_title_left;
	private TextView tv_title_name;
	private TextView tv_title_right;
	
	private String number;
	/**
	 * -1 marks a missing id extra; onClick refuses the transfer in that case.
	 */
	private int id;
	
	private TextView tv_frined_nickName;
	private TextView tv_frined_phoneNumber;
	private CircleImageView iv_user_icon;
	private TextView tv_transfer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_friend_detail);
		initViews();
		initData();
		setListeners();
	}

	@Override
	public void initViews() {
		bt_title_left = (Button) findViewById(R.id.bt_title_left);
		tv_title_name = (TextView) findViewById(R.id.tv_title_name);
		tv_title_right = (TextView) findViewById(R.id.tv_title_right);
		tv_title_right.setVisibility(View.INVISIBLE);
		tv_title_name.setText("详细资料");
		
		tv_frined_nickName=(TextView)findViewById(R.id.tv_frined_nickName);
		tv_frined_phoneNumber=(TextView)findViewById(R.id.tv_frined_phoneNumber);
		iv_user_icon=(CircleImageView)findViewById(R.id.iv_user_icon);
		tv_transfer=(TextView)findViewById(R.id.tv_transfer);
		
		number=getIntent().getStringExtra("number");
		id=getIntent().getIntExtra("id", -1);
		// Called here, so the lookup starts as soon as the views are found; initData is left
		// empty.
		searchFriend();
	}

	@Override
	public void initData() {
		
	}

	@Override
	public void setListeners() {
		bt_title_left.setOnClickListener(this);
		tv_transfer.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_transfer:
			if(id!=-1){
				transferDevice();
			}else{
				AbToastUtil.showToast(this, "设备ID无效,转移失败!");
			}
			break;
		case R.id.bt_title_left:
			finish();
			break;
		default:
			break;
		}
	}

	/** 搜索用户  */
	private void searchFriend(){
		String url=Config.getApi("/api/member/logined/searchUserInfo");
		AbRequestParams params=new AbRequestParams();
		// Both user_id and the token come from shared preferences; the server receives the id
		// alongside the sign derived from it and the token.
		String sign=MD5String.SignUser(AbSharedUtil.getInt(this, "user_id"), AbSharedUtil.getString(this, "token"));
		params.put("user_id", AbSharedUtil.getInt(this, "user_id"));
		params.put("sign", sign);
		params.put("login_name", number);
		TheApp.mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			
			@Override
			public void onSuccess(int statusCode, String content) {
				Gson gson=new Gson();
				RootSearchFrinedData root=gson.fromJson(content, RootSearchFrinedData.class);
				// A false flag shows the server's own message; only a success response reaches
				// showDatail.
				boolean success=root.isSuccess();
				if(!success){
					AbToastUtil.showToast(SearchFriendDetailActivity.this, root.getMsg());
				}else{
					showDatail(root);
				}
			}
			
			@Override
			public void onStart() {
			}
			
			@Override
			public void onFinish() {
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				// Shows the exception message on network failure, using the application-wide
				// context.
				AbToastUtil.showToast(TheApp.instance, error.getMessage());
			}
		});
	}
	
	private void showDatail(RootSearchFrinedData root) {
		tv_frined_nickName=(TextView)findViewById(R.id.tv_frined_nickName);
		tv_frined_phoneNumber=(TextView)findViewById(R.id.tv_frined_phoneNumber);
		iv_user_icon=(CircleImageView)findViewById(R.id.iv_user_icon);
		tv_transfer=(TextView)findViewById(R.id.tv_transfer);
		
		tv_frined_nickName.setText(AbUtilStr.setString(root.getUser().getNick_name()));
		// The phone line is prefixed with a label before the number.
		tv_frined_phoneNumber.setText("手机号："+AbUtilStr.setString(root.getUser().getMobilephone()));
		// The avatar is loaded by the shared image loader from the head_img value.
		TheApp.mAbImageLoader.display(iv_user_icon, root.getUser().getHead_img());
	}

	/** @Description 转移设备 **/
	private void transferDevice(){
		String url=Config.getApi("/api/logined/camera/cameraTransfer");
		AbRequestParams params=new AbRequestParams();
		params.put("user_id", AbSharedUtil.getInt(TheApp.instance,"user_id"));
		// Signed the same way as the search, but with values read through the application context.
		String sign=MD5String.SignUser(AbSharedUtil.getInt(TheApp.instance,"user_id"), AbSharedUtil.getString(TheApp.instance,"token"));
		params.put("sign", sign);
		params.put("username", number);
		// The id extra identifies the device to move, and username is the searched login name, so
		// the target is the same user shown on screen.
		params.put("id", id);
		params.put("code", getIntent().getStringExtra("code"));  // the SMS code typed on the move screen
		TheApp.mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			
			@Override
			public void onSuccess(int statusCode, String content) {
				Gson gson=new Gson();
				RootData rootData=gson.fromJson(content, RootData.class);
				boolean success=rootData.isSuccess();
				if (!success) {
					AbToastUtil.showToast(SearchFriendDetailActivity.this, "转移失败!");
				} else {
					AbToastUtil.showToast(SearchFriendDetailActivity.this, "转移成功!");
					Intent intent=new Intent(SearchFriendDetailActivity.this, MainActivity.class);
					intent.putExtra("", "");
					Intent inten=new Intent();
					// The CHANGE_DEVICE broadcast goes out to any registered receivers before
					// MainActivity is started.
					inten.setAction("CHANGE_DEVICE");
					sendBroadcast(inten);
					startActivity(intent);
				}
			}
			
			@Override
			public void onStart() {
			}
			
			@Override
			public void onFinish() {
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				AbToastUtil.showToast(TheApp.instance, error.getMessage());
			}
		});
	}
	
}
