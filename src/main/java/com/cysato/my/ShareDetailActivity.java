/*
 * Shows the details of one camera share passed in through intent extras. The same screen serves
 * the sharer and a recipient: the sharer can cancel the whole share or remove single friends, a
 * recipient can leave the share, and both can tap the camera image to open live view. onCreate
 * runs initViews, then initData, then setListeners; initViews reads the extras, including the type
 * that the later steps branch on. The three share requests post the stored user_id, a sign built
 * from it and the token, and the camera id. On server success they tell other screens through a
 * broadcast that carries the caller's list position.
 */
package com.cysato.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cysato.R;
import com.cysato.TheApp;
import com.cysato.entity.Root;
import com.cysato.entity.RootData;
import com.cysato.entity.RootGetCameraInviteList;
import com.cysato.realplay.RealPlayActivity;
import com.cysato.util.AsyncTaskUtil;
import com.cysato.util.Config;
import com.cysato.util.LoginUtils;
import com.cysato.util.MD5String;
import com.cysato.widget.MyGridView;
import com.ugiant.AbActivity;
import com.ugiant.http.AbRequestParams;
import com.ugiant.http.AbStringHttpResponseListener;
import com.ugiant.util.AbAdapter;
import com.ugiant.util.AbSharedUtil;
import com.ugiant.util.AbToastUtil;
import com.ugiant.util.AbUtilStr;
import com.ugiant.util.AbViewHolder;
import com.videogo.exception.BaseException;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.bean.EZCameraInfo;

/**
 * 分享详情界面
 *
 */
public class ShareDetailActivity extends AbActivity implements View.OnClickListener{
	
	/**
	 * Title bar views; the right-hand title is hidden, and the left button closes the screen.
	 */
	private TextView tv_title_name;
	private Button bt_title_left;
	private TextView tv_title_right;
	
	//已分享
	private ImageView iv_logo;//设备头像
	private TextView tv_name; //设备名称
	private TextView tv_time; //分享时间
	private MyGridView gridview_share;
	
	/**
	 * Written by getCameraInfo's method() and read by its refresh(); it is null until the first
	 * lookup.
	 */
	EZCameraInfo cameraInfo;//设备对象
	
	private TextView tv_cancel;//取消或退出分享
	
	private int id;  //设备ID
	/**
	 * Index of this entry in the calling screen's list, or -1 when the extra is absent; it is only
	 * sent back in broadcasts.
	 */
	private int position;
	/**
	 * Either "myshare" or "beenshare". Any other non-null value leaves tv_cancel's text unchanged
	 * and makes its click do nothing.
	 */
	private String type;
	private String Pic_url;
	private String name;
	private String Device_serial;
	private String Created;
	/**
	 * Set only for "myshare", so it stays null on a received share.
	 */
	RootGetCameraInviteList.PageEntity.ListEntity share;
	
	/**
	 * Created only for "myshare"; CancelShareToOne is reached only through its rows, so it never
	 * runs without the adapter.
	 */
	private AbAdapter<RootGetCameraInviteList.PageEntity.ListEntity.FriendListEntity> mAbFriendsAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_detail);
		initViews();
		initData();
		setListeners();
	}
	
	@Override
	public void initViews() {
		tv_title_name = (TextView)findViewById(R.id.tv_title_name);
		bt_title_left = (Button)findViewById(R.id.bt_title_left);
		tv_title_right = (TextView)findViewById(R.id.tv_title_right);
		tv_title_right.setVisibility(View.GONE);
		tv_title_name.setText("分享详情");
		
		iv_logo = (ImageView)findViewById(R.id.iv_logo);
		tv_name = (TextView)findViewById(R.id.tv_name);
		tv_time = (TextView)findViewById(R.id.tv_time);
		tv_cancel = (TextView)findViewById(R.id.tv_cancel);
		
		// The extras must be present before initData runs. A missing "type" makes the equals calls
		// below throw NullPointerException.
		id = getIntent().getIntExtra("id", -1);
		position = getIntent().getIntExtra("position", -1);
		type = getIntent().getStringExtra("type");
		Device_serial =getIntent().getStringExtra("Device_serial");
		name = getIntent().getStringExtra("name");
		Pic_url = getIntent().getStringExtra("Pic_url");
		Created = getIntent().getStringExtra("Created");
		
		/**
		 * 绑定数据
		 */
		TheApp.mAbImageLoader.display(iv_logo,Pic_url);
		tv_name.setText(AbUtilStr.setString(name));
		tv_time.setText(AbUtilStr.setString(Created));
		
		if(type.equals("myshare")){
			tv_cancel.setText("取消分享");
		}else if(type.equals("beenshare")){
			tv_cancel.setText("退出分享");
		}
		
		// The grid is always looked up, but it gets an adapter only in initData's "myshare"
		// branch.
		gridview_share = (MyGridView)findViewById(R.id.gridview_share);
	}

	
	@Override
	public void initData() {
		//已分享
		if(type.equals("myshare")){
			// Requires the "friendlist" extra for "myshare"; a missing extra makes share null and
			// getFriendList throws.
			share =(RootGetCameraInviteList.PageEntity.ListEntity) getIntent().getSerializableExtra("friendlist");
			// The adapter reads and mutates share.getFriendList() directly, so removals in
			// CancelShareToOne and flag changes in showClick must go through this same list for
			// updateView to reflect them.
			mAbFriendsAdapter = new AbAdapter<RootGetCameraInviteList.PageEntity.ListEntity.FriendListEntity>(this, share.getFriendList(), R.layout.adapter_sharefriend_item) {
				@Override
				public void convert(AbViewHolder viewHolder,
						final RootGetCameraInviteList.PageEntity.ListEntity.FriendListEntity item, int position) {
					TextView tv_frined_nickName = (TextView)viewHolder.getView(R.id.tv_frined_nickName);
					ImageView iv_user_icon = (ImageView)viewHolder.getView(R.id.iv_user_icon);
					ImageView iv_del = (ImageView)viewHolder.getView(R.id.iv_del);					
					LinearLayout ll_item = (LinearLayout)viewHolder.getView(R.id.ll_item);
					
					// The row's delete icon follows the isClick flag, and showClick keeps that
					// flag set on at most one friend.
					if(share.getFriendList().get(position).isIsClick()){
						iv_del.setVisibility(View.VISIBLE);
					}else{
						iv_del.setVisibility(View.GONE);
					}
					
					tv_frined_nickName.setText(AbUtilStr.setString(item.getNick_name()));
					TheApp.mAbImageLoader.display(iv_user_icon,item.getHead_img());  
					
					ll_item.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							showClick();
							return true;
						}
							
						// Clears every flag and then sets the pressed row's. For example, if row 0
						// shows its delete icon and row 2 is long-pressed, the redraw hides row
						// 0's icon and shows row 2's.
						private void showClick() {
							for(int i=0;i<share.getFriendList().size();i++){
								share.getFriendList().get(i).setIsClick(false);
							}
							// This position is convert's parameter, not the activity's field of
							// the same name.
							share.getFriendList().get(position).setIsClick(true);
							mAbFriendsAdapter.updateView(share.getFriendList());
						}
					});
					
					iv_del.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The row's own friend goes with the request, so a reply that comes
							// after another removal still removes that friend.
							CancelShareToOne(item.getId(),item);
						}
					});
				}
			};
			gridview_share.setAdapter(mAbFriendsAdapter);
		}
	}

	@Override
	public void setListeners() {
		bt_title_left.setOnClickListener(this);
		tv_cancel.setOnClickListener(this);
		// Tapping the camera image starts the device lookup that leads to live view.
		iv_logo.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_logo:
			getCameraInfo(Device_serial,id);
			break;
		case R.id.tv_cancel:
			// The same button either cancels the sharer's share or leaves a received share,
			// depending on type.
			if(type.equals("myshare")){
				CancelShare();
			}else if(type.equals("beenshare")){
				ExitShare();
			}
			break;
		case R.id.bt_title_left:
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 退出分享(被分享)
	 */
	private void ExitShare() {
		// Used by a recipient to leave a share; the request carries only user_id, sign and
		// camera_id.
		String url = Config.getApi("/api/logined/camera_invite/cancelCameraInvite");
		AbRequestParams params = new AbRequestParams();
		params.put("user_id", AbSharedUtil.getInt(TheApp.instance, "user_id"));
		// The sign comes from the stored user_id and token. CancelShare and CancelShareToOne build
		// it in the same way.
		String sign = MD5String.SignUser(AbSharedUtil.getInt(TheApp.instance, "user_id"),
				AbSharedUtil.getString(TheApp.instance, "token"));
		params.put("sign", sign);
		params.put("camera_id", id);
		
		TheApp.mAbHttpUtil.post(url, params,
				new AbStringHttpResponseListener() {

					@Override
					public void onSuccess(int statusCode, String content) {
						Gson gson = new Gson();
						// Only the success flag is read from RootData. On failure the same body is
						// parsed again as Root so LoginUtils can show the server's message.
						RootData rootData = gson.fromJson(content, RootData.class);
						boolean success = rootData.isSuccess();
						if (!success) {
							Root rootError = gson.fromJson(content,Root.class);
							LoginUtils.showUserTip(ShareDetailActivity.this, rootError);
						} else {
							AbToastUtil.showToast(ShareDetailActivity.this, "退出分享成功!");
							
							Intent intent = new Intent();
							intent.putExtra("position", position);
							// EXIT_SHARE_BEEN marks a left received share, while CancelShare and
							// CancelShareToOne send EXIT_SHARE_MY. Receivers can tell them apart
							// by the action.
							intent.setAction("EXIT_SHARE_BEEN");
							sendBroadcast(intent);
							
							// The screen closes only on success; on a server refusal or a network
							// failure it stays open.
							finish();
						}
					}

					@Override
					public void onStart() {
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						// Network failures only show the error's message, using the application
						// context.
						AbToastUtil.showToast(TheApp.instance,
								error.getMessage());
					}

					@Override
					public void onFinish() {
					}
				});
		
	}

	/**
	 * 取消分享（分享）
	 */
	private void CancelShare() {
		// Used by the sharer to withdraw the camera from all friends at once.
		String url = Config.getApi("/api/logined/camera_invite/delCameraInvite");
		AbRequestParams params = new AbRequestParams();
		params.put("user_id", AbSharedUtil.getInt(TheApp.instance, "user_id"));
		String sign = MD5String.SignUser(AbSharedUtil.getInt(TheApp.instance, "user_id"),
				AbSharedUtil.getString(TheApp.instance, "token"));
		params.put("sign", sign);
		params.put("camera_id", id);
		
		TheApp.mAbHttpUtil.post(url, params,
				new AbStringHttpResponseListener() {

					@Override
					public void onSuccess(int statusCode, String content) {
						Gson gson = new Gson();
						RootData rootData = gson.fromJson(content, RootData.class);
						boolean success = rootData.isSuccess();
						if (!success) {
							Root rootError = gson.fromJson(content,Root.class);
							LoginUtils.showUserTip(ShareDetailActivity.this, rootError);
						} else {
							AbToastUtil.showToast(ShareDetailActivity.this, "取消分享成功!");
								
							Intent intent = new Intent();
							intent.putExtra("position", position);
							intent.setAction("EXIT_SHARE_MY");
							sendBroadcast(intent);
								
							finish();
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
	 * 取消分享(给某个人)
	 */
	private void CancelShareToOne(int friend_user_id,final RootGetCameraInviteList.PageEntity.ListEntity.FriendListEntity friend) {
		// Removes one friend from the share; friend_user_id is the row item's getId().
		String url = Config.getApi("/api/logined/camera_invite/delCameraInviteToOne");
		AbRequestParams params = new AbRequestParams();
		params.put("user_id", AbSharedUtil.getInt(TheApp.instance, "user_id"));
		String sign = MD5String.SignUser(AbSharedUtil.getInt(TheApp.instance, "user_id"),
				AbSharedUtil.getString(TheApp.instance, "token"));
		params.put("sign", sign);
		params.put("camera_id", id);
		params.put("friend_user_id", friend_user_id);
		
		TheApp.mAbHttpUtil.post(url, params,
				new AbStringHttpResponseListener() {

					@Override
					public void onSuccess(int statusCode, String content) {
						Gson gson = new Gson();
						RootData rootData = gson.fromJson(content, RootData.class);
						boolean success = rootData.isSuccess();
						if (!success) {
							Root rootError = gson.fromJson(content,Root.class);
							LoginUtils.showUserTip(ShareDetailActivity.this, rootError);
						} else {
							// Removal of the friend happens only after the server reports success, so
							// a failed request leaves the local list unchanged.
							share.getFriendList().remove(friend);
							
							// Removing the last friend is handled like cancelling the whole share:
							// it sends the same EXIT_SHARE_MY broadcast and closes the screen.
							if(share.getFriendList().size() == 0){
								AbToastUtil.showToast(ShareDetailActivity.this, "取消分享成功!");
								
								Intent intent = new Intent();
								// This is the activity's position extra, not the friend's; receivers use
								// it to drop the whole entry from their own list. It is -1 when
								// the extra was absent.
								intent.putExtra("position", position);
								intent.setAction("EXIT_SHARE_MY");
								sendBroadcast(intent);
								
								finish();
							}else{
								// With friends still left, the grid is redrawn from the shortened
								// list and the screen stays open.
								mAbFriendsAdapter.updateView(share.getFriendList());
								AbToastUtil.showToast(ShareDetailActivity.this, "取消分享成功!");
							}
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
	 * 获取设备信息
	 */
	private void getCameraInfo(final String deviceSerial,final int id) {
		// method() does the SDK lookup and stores the result in cameraInfo, and refresh() then
		// decides from that field.
		AsyncTaskUtil.Callback callback = new AsyncTaskUtil.Callback(){
			@Override
			public void refresh(Object result) {
				// refresh reads the field rather than its result argument; method() returns that
				// same field, so both hold the same value.
				if(cameraInfo != null){
					Intent intent = new Intent(ShareDetailActivity.this, RealPlayActivity.class);
					intent.putExtra("com.videogo.EXTRA_CAMERA_INFO", cameraInfo);
					intent.putExtra("id", id);
					// The string type becomes a Config constant that tells RealPlayActivity
					// whether the viewer owns the device.
					if(type.equals("myshare")){
						intent.putExtra("type", Config.ACTION_MY_DEVICE);
					}else if(type.equals("beenshare")){
						intent.putExtra("type", Config.ACTION_UN_MY_DEVICE);
					}
					startActivity(intent);
				}else{
					AbToastUtil.showToast(ShareDetailActivity.this, "获取设备信息失败!");
				}
			}

			@Override
			public Object method() {
				// The three getters have no effect except to throw NullPointerException when the
				// SDK returns null.
				try {
					cameraInfo = EZOpenSDK.getInstance().getCameraInfo(deviceSerial);
					// If the SDK returns null without throwing, these calls raise
					// NullPointerException, which is caught below as the SDK's own errors are.
					cameraInfo.getCameraName();
					cameraInfo.getChannelNo();
					cameraInfo.getOnlineStatus();
				} catch (BaseException | NullPointerException e) {
					e.printStackTrace();
				}
				// The field is returned whether or not an exception was caught.
				return cameraInfo;
			}
		};
		new AsyncTaskUtil(callback).execute();
	}
}
