/*
 * Lets the user type a name, posts it to the backend camera-list endpoint on every text change,
 * and lists the matching devices with the typed text highlighted and a result count. Tapping a row
 * looks the camera up through EZOpenSDK inside an AsyncTaskUtil callback and then opens
 * RealPlayActivity with the camera info, the row id and an ownership type. When the SDK lookup
 * throws, setToken fetches a new token, installs it in the SDK and calls getCameraInfo again. The
 * text watcher writes the key field, which the adapter's convert reads when it highlights matches.
 */
package com.cysato.realplay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cysato.R;
import com.cysato.TheApp;
import com.cysato.entity.GetToken;
import com.cysato.entity.RootCameralList;
import com.cysato.entity.RootCameralList.PageEntity.ListEntity;
import com.cysato.util.AsyncTaskUtil;
import com.cysato.util.Config;
import com.ugiant.AbActivity;
import com.ugiant.http.AbRequestParams;
import com.ugiant.http.AbStringHttpResponseListener;
import com.ugiant.util.AbAdapter;
import com.ugiant.util.AbSharedUtil;
import com.ugiant.util.AbToastUtil;
import com.ugiant.util.AbViewHolder;
import com.ugiant.widget.LinearListView;
import com.videogo.exception.BaseException;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.bean.EZCameraInfo;

import java.util.ArrayList;
import java.util.List;

public class SearchRealPlayActivity extends AbActivity implements View.OnClickListener{
	
	private Button bt_title_left;
	private TextView tv_title_name;
	private TextView tv_title_right;
	private EditText et_name;
	private LinearListView lv;
	/**
	 * Backs the adapter. searchRealPlay replaces it with the server's page list, and the text
	 * watcher clears it when the box is empty.
	 */
	private List<ListEntity> list = new ArrayList<ListEntity>();
	private AbAdapter<ListEntity> mAbAdapter;
	private TextView tv_count;
	/**
	 * Raw, untrimmed text from the latest edit. convert uses it to find the substring to colour in
	 * each row.
	 */
	private String key;
	private int retryCount = 0; 
	private EZCameraInfo cameraInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_real_play);
		
		// initViews must run first, because initData and setListeners read the view fields it
		// assigns.
		initViews();

		initData();

		setListeners();

	}
	
	@Override
	public void initViews() {

		bt_title_left = (Button) findViewById(R.id.bt_title_left);
		tv_title_name = (TextView) findViewById(R.id.tv_title_name);
		tv_title_right = (TextView) findViewById(R.id.tv_title_right);
		// The right title view is hidden, yet setListeners still attaches the click handler to it.
		// A click on it would reach the default branch in onClick, which does nothing.
		tv_title_right.setVisibility(View.INVISIBLE);
		tv_title_name.setText("搜索直播");
		
		et_name = (EditText) findViewById(R.id.et_name);
		lv = (LinearListView) findViewById(R.id.lv);
		tv_count = (TextView) findViewById(R.id.tv_count);

	}

	@Override
	public void initData() {

		// Binds each ListEntity to item_search_realplay. Every bind also installs a fresh click
		// listener that captures that row's item.
		mAbAdapter = new AbAdapter<ListEntity>(
				this, list,
				R.layout.item_search_realplay) {
			@Override
			public void convert(AbViewHolder viewHolder, final ListEntity item, int position) {
				LinearLayout ll_item = (LinearLayout) viewHolder.getView(R.id.ll_item);
				TextView tv_name = (TextView) viewHolder.getView(R.id.tv_name);

				// The display text is "device(channel)", for example "Gate(Ch1)".
				String name = item.getDevice_name() + "(" + item.getChannel_name() + ")";
				if (name == null||"".equals(name.toString())) {
					tv_name.setVisibility(View.GONE);
				} else {
					// Matching ignores case. With name "Gate(Ch1)" and key "ch", indexOf gives 5
					// and fend is 5 + 2 = 7, so "Ch" is coloured. When the key is not found,
					// fstart is -1 and the row shows no highlight.
					int fstart = name.toLowerCase().indexOf(key.toLowerCase());
					int fend = fstart + key.toLowerCase().length();
					SpannableStringBuilder style = new SpannableStringBuilder(name);
					// highlight the search key inside the name
					if (fstart != -1) {
						style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_color_orange)), fstart, fend, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					}
					tv_name.setVisibility(View.VISIBLE);
					tv_name.setText(style);
				}
				ll_item.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						String device_serial = item.getDevice_serial();
						// A row without a device serial ignores the tap.
						if(device_serial!=null){
							final int id = item.getId();
							final String userName = item.getUser_name();
							getCameraInfo(device_serial, id, userName);
						}
					}

					
				});
			}
		};

		lv.setAdapter(mAbAdapter);
		
		
	}

	/**
	 * The object that method() returns is the result passed to refresh(). A null result means the
	 * lookup failed.
	 */
	private void getCameraInfo(final String deviceSerial ,final int id, final String userName){
		AsyncTaskUtil.Callback callback = new AsyncTaskUtil.Callback() {
			@Override
			public Object method() {
				// this lookup's own result: null when it fails
				EZCameraInfo cameraInfo = null;
				try {
					cameraInfo = EZOpenSDK.getInstance().getCameraInfo(deviceSerial);
					String cameraName = cameraInfo.getCameraName();//设备名称
					int channelNo = cameraInfo.getChannelNo();//设备通道号
					int onlineStatus = cameraInfo.getOnlineStatus();//设备是否在线
				} catch (BaseException e) {
					 // retryCount is shared by every lookup in this activity and is never reset, so
					 // after five failed lookups in total no further token refresh is attempted.
					 retryCount++;
					 try {
						// the error code is the third ':'-separated part; refresh the token and retry
						String ErrorStr = e.toString().split(":")[2];
						int errorCode = Integer.parseInt(ErrorStr);
						if(retryCount<=5){
						    // This token refresh runs in addition to the normal failure path.
						    // method() still returns null, so refresh shows the failure toast, and
						    // the lookup that setToken restarts may later open the player.
						    setToken(SearchRealPlayActivity.this, deviceSerial, errorCode, id, userName);
						}
					} catch (Exception e2) {
						e2.printStackTrace();
					}
				}
				
				return cameraInfo;
			}

			@Override
			public void refresh(Object result) {
				// On success the SDK's EZCameraInfo comes back here and is cast back to its type.
				EZCameraInfo cameraInfo = (EZCameraInfo) result;
				if(cameraInfo!=null){
					Intent intent=new Intent(SearchRealPlayActivity.this, RealPlayActivity.class);
					intent.putExtra("com.videogo.EXTRA_CAMERA_INFO", cameraInfo);
					// The type is ACTION_MY_DEVICE only when the row's user name equals the
					// "mobilephone" value stored in AbSharedUtil. A null user name or any other
					// value selects ACTION_UN_MY_DEVICE.
					if(userName!=null&&userName.equals(AbSharedUtil.getString(SearchRealPlayActivity.this, "mobilephone"))){
						intent.putExtra("type", Config.ACTION_MY_DEVICE);
					}else{
						intent.putExtra("type", Config.ACTION_UN_MY_DEVICE);
					}
					intent.putExtra("id", id);
					startActivity(intent);
				}else{
					AbToastUtil.showToast(SearchRealPlayActivity.this, "获取设备信息失败!");
				}
			}
		};
		new AsyncTaskUtil(callback).execute();
	}
	
	/**
	 * Fetches a new third-party token from the backend, installs it in the SDK and repeats the
	 * camera lookup. This forms a loop with getCameraInfo that is bounded only by retryCount.
	 */
	private void setToken(final Context context ,final String deviceSerial ,int errorCode, final int id,final String userName){
		// The request carries no parameters.
		String url = Config.getApi("/common/getThirdToken");
		AbRequestParams params = new AbRequestParams();
		TheApp.mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			
			@Override
			public void onStart() {
				
			}
			
			@Override
			public void onSuccess(int statusCode, String content) {
				Gson gson = new Gson();
				GetToken rootData = gson.fromJson(content, GetToken.class);
				boolean success = rootData.isSuccess();
				// If the token comes back null, the SDK keeps its current token but the lookup is
				// still repeated. A response with success false ends the chain silently.
				if(success){
					String third_token = rootData.getThird_token();
					if(third_token!=null){
						EZOpenSDK.getInstance().setAccessToken(third_token);
					}
					getCameraInfo(deviceSerial, id, userName);
				}
			}
			
			@Override
			public void onFinish() {
				
			}
			
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				// A transport failure only shows the error message, so the camera lookup is not
				// retried from here.
				AbToastUtil.showToast(TheApp.instance, error.getMessage());
			}
		});
	}
	
	@Override
	public void setListeners() {
		bt_title_left.setOnClickListener(this);
		tv_title_right.setOnClickListener(this);
		et_name.addTextChangedListener(new OnTextChangeListener());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_title_left:
			finish();
			break;
		default:
			break;
		}
	}
	
	protected  void searchRealPlay() {
		// The trimmed text is sent as "name". The key used for highlighting keeps any surrounding
		// spaces.
		String url = Config.getApi("/api/camera/getCameralList");
		AbRequestParams params = new AbRequestParams();
		params.put("name", et_name.getText().toString().trim());
		TheApp.mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			@Override
			public void onStart() {

			}

			@Override
			public void onSuccess(int statusCode, String content) {
				Gson gson = new Gson();
				RootCameralList rootData = gson.fromJson(content, RootCameralList.class);
				boolean success = rootData.isSuccess();
				if(success){
					// The field is reassigned to the server's list, so a later clear in the text
					// watcher empties this new list.
					list = rootData.getPage().getList();
					mAbAdapter.updateView(list);
					// With 3 results the label reads "共检索到3条信息". With none it is still shown, with
					// 0.
					int size = list.size();
					if(size>=1){
						tv_count.setVisibility(View.VISIBLE);
						tv_count.setText("共检索到"+ size+"条信息");
					}else{
						tv_count.setVisibility(View.VISIBLE);
						tv_count.setText("共检索到"+ 0 +"条信息");
					}
				}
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
	
	class OnTextChangeListener implements TextWatcher{

		@Override
		public void afterTextChanged(Editable s) {
			// The key is stored before searchRealPlay runs, so rows bound from its response are
			// highlighted with this text.
			key = s.toString();
			// Text that is empty after trimming, including text made only of spaces, sends no
			// request. Instead it clears the list and hides the count label.
			if(!TextUtils.isEmpty(et_name.getText().toString().trim())){
				searchRealPlay();
			}else{
				list.clear();
				mAbAdapter.updateView(list);
				tv_count.setVisibility(View.GONE);
				tv_count.setText("共检索到"+ 0 +"条信息");
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {
			
		}
		
	}
}
