/*
 * Lets the user share one camera with chosen friends for a chosen duration. onCreate reads the
 * camera id and serial from the intent, builds a grid of chosen friends that includes an "add"
 * tile, and fetches the duration list, preselecting its first entry. Tapping the add tile fetches
 * the invitable friends on the first tap and shows a check-list dialog; confirming copies the
 * checked friends into showlist and the grid. The share button checks the name, friends and
 * duration, then posts the invite and closes the activity on success. Selection state lives in the
 * check flags of the entity objects held by friendlist, showlist and cameraPlayHoursList.
 */
package com.cysato.realplay;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cysato.R;
import com.cysato.TheApp;
import com.cysato.entity.Root;
import com.cysato.entity.RootCameraPlayHoursList;
import com.cysato.entity.RootCanToBeInviteFriends;
import com.cysato.entity.RootCanToBeInviteFriends.PageEntity.ListEntity;
import com.cysato.entity.RootData;
import com.cysato.util.Config;
import com.cysato.util.LoginUtils;
import com.cysato.util.MD5String;
import com.cysato.widget.MyDialog;
import com.cysato.widget.MyGridView;
import com.ugiant.AbActivity;
import com.ugiant.http.AbRequestParams;
import com.ugiant.http.AbStringHttpResponseListener;
import com.ugiant.util.AbAdapter;
import com.ugiant.util.AbSharedUtil;
import com.ugiant.util.AbToastUtil;
import com.ugiant.util.AbUtilStr;
import com.ugiant.util.AbViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享(设备)
 */
public class ShareDeviceToFriendsActivity extends AbActivity implements
		OnClickListener {
	private TextView tv_title_name;
	private Button bt_title_left;
	private Button bt_title_right;
	private MyGridView gridview_friends;
	private AbAdapter<ListEntity> mAbAdapter;
	private TextView tv_share;
	private EditText et_share_name;
	private AbAdapter<ListEntity> mAbFriendsAdapter;
	/**
	 * True until the invitable-friend list has been requested; both failure paths set it back to
	 * true so the next tap on the add tile requests again.
	 */
	private boolean isFirst = true;
	/**
	 * The open friend-picker dialog, or null; showFriendListDialog builds a new dialog only while
	 * this is null, so cancel, confirm and outside-tap each reset it.
	 */
	private Dialog dialog;
	private RelativeLayout re_time;
	private TextView tv_time;
	private AbAdapter<RootCameraPlayHoursList.ListEntity> mAbAdapterCameraPlayHours;
	private List<RootCameraPlayHoursList.ListEntity> cameraPlayHoursList = new ArrayList<RootCameraPlayHoursList.ListEntity>();
	/**
	 * -1 means no duration is chosen, and the share button refuses to submit while it stays -1; it
	 * is set from the first loaded entry or from the checked entry on confirm.
	 */
	private int cameraPlayHoursId=-1;
	private String device_serial;
	/**
	 * Camera id from the intent, -1 when the extra is absent; it is sent as camera_id when listing
	 * friends and as camera_ids when sharing.
	 */
	private int id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_devicetofriends);
		initViews();
		initData();
		setListeners();
	}
	@Override
	public void initViews() {
		tv_title_name=(TextView) findViewById(R.id.tv_title_name);
		bt_title_left=(Button) findViewById(R.id.bt_title_left);
		bt_title_right=(Button) findViewById(R.id.bt_title_right);
		bt_title_right.setVisibility(View.INVISIBLE);
		tv_title_name.setText("分享设备");
		tv_share=(TextView) findViewById(R.id.tv_share);
		et_share_name=(EditText) findViewById(R.id.et_share_name);
		gridview_friends=(MyGridView) findViewById(R.id.gridview_friends);
		re_time=(RelativeLayout) findViewById(R.id.re_time);
		tv_time=(TextView) findViewById(R.id.tv_time);
		id = getIntent().getIntExtra("id", -1);
		device_serial = getIntent().getStringExtra("device_serial");
	}

	@Override
	public void initData() {
		// The entry with friend_user_id -888 is the "add" tile, not a friend: convert draws it
		// with the add icon and no name, and its tap opens the picker. Its check flag is never set
		// here, so the share loop leaves it out of the ids.
		ListEntity add=new ListEntity();
		add.setFriend_user_id(-888);
		add.setNick_name("添加");
		showlist.add(0, add);
		mAbAdapter=new AbAdapter<ListEntity>(this, showlist, R.layout.adapter_sharedevice_tofriends_item) {

			@Override
			public void convert(AbViewHolder viewHolder,
					final ListEntity item, final int position) {
				TextView tv_frined_nickName=(TextView) viewHolder.getView(R.id.tv_frined_nickName);
				final ImageView iv_user_icon=(ImageView) viewHolder.getView(R.id.iv_user_icon);
				tv_frined_nickName.setText(AbUtilStr.setString(item.getNick_name()));
				if(item.getFriend_user_id()==-888){
					tv_frined_nickName.setVisibility(View.GONE);
					iv_user_icon.setImageResource(R.drawable.bt_add_friend);
				}else{
					tv_frined_nickName.setVisibility(View.VISIBLE);
					TheApp.mAbImageLoader.display(iv_user_icon, item.getHead_img());
				}
				iv_user_icon.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(item.getFriend_user_id()==-888){
							// The friend list is fetched only on the first tap. Later taps reuse
							// the cached friendlist together with its check flags. A request that
							// fails sets isFirst again, so the next tap fetches the list.
							if(isFirst){
								getFriendListCanToBeInvite();
								isFirst=false;
							}else{
								showFriendListDialog(friendlist);
							}
						}
					}
				});
				
			}
			
		};
		
		// Adapter for the duration dialog; tapping a row or its checkbox sets that entry's flag
		// and clears every other entry's flag, then redraws, so after any tap only the tapped
		// entry is flagged.
		mAbAdapterCameraPlayHours=new AbAdapter<RootCameraPlayHoursList.ListEntity>(this, cameraPlayHoursList, R.layout.item_channel_list) {

			@Override
			public void convert(AbViewHolder viewHolder,final RootCameraPlayHoursList.ListEntity item, final int position) {
				final RelativeLayout re_item=(RelativeLayout) viewHolder.getView(R.id.re_item);
				final CheckBox cb=(CheckBox) viewHolder.getView(R.id.cb);
				final TextView tv_name=(TextView) viewHolder.getView(R.id.tv_name);
				String name=item.getRemark();
				tv_name.setText(AbUtilStr.setString(name));
				cb.setChecked(item.isCheck());
				re_item.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						//获取到点击的频道的CheckBox设为true
						cameraPlayHoursList.get(position).setCheck(true);
						cb.setChecked(false);
						//剩下其他的频道的CheckBox设为false
						for(int i=0;i<cameraPlayHoursList.size();i++){
							if(i!=position){
									if(cameraPlayHoursList.get(i).isCheck()){
										cameraPlayHoursList.get(i).setCheck(false);
									}
								}
							}
						mAbAdapterCameraPlayHours.updateView(cameraPlayHoursList);
					}
				});
				cb.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						//获取到点击的频道的CheckBox设为true
						cameraPlayHoursList.get(position).setCheck(true);
						cb.setChecked(false);
						//剩下其他的频道的CheckBox设为false
						for(int i=0;i<cameraPlayHoursList.size();i++){
							if(i!=position){
									if(cameraPlayHoursList.get(i).isCheck()){
										cameraPlayHoursList.get(i).setCheck(false);
									}
								}
							}
						mAbAdapterCameraPlayHours.updateView(cameraPlayHoursList);
					}
				});
			}
		};
		gridview_friends.setAdapter(mAbAdapter);
		// The durations are requested once at start; until a non-empty list arrives, tapping the
		// time row only shows a toast.
		getCameraPlayHoursList();
	
	}

	@Override
	public void setListeners() {
		bt_title_left.setOnClickListener(this);
		tv_share.setOnClickListener(this);
		re_time.setOnClickListener(this);
		tv_time.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_time:
			// The text and its surrounding row share the same behaviour, so either tap opens the
			// duration dialog.
			if(cameraPlayHoursList.size()>=1){
				showCameraPlayHoursList();
			}else{
				AbToastUtil.showToast(this, "暂无时长选择");
			}
			break;
		case R.id.re_time:
			if(cameraPlayHoursList.size()>=1){
				showCameraPlayHoursList();
			}else{
				AbToastUtil.showToast(this, "暂无时长选择");
			}
			break;
		case R.id.tv_share:
			String groupName=et_share_name.getText().toString().trim();
			if(TextUtils.isEmpty(groupName)){
				AbToastUtil.showToast(this, "请输入分享名称!");
				break;
			}
			boolean isOne=true;
			String friendUserIds="";
			// Joins the ids of checked entries in grid order with commas; for example, checked
			// friends 12 and 35 give "12,35". isOne keeps a comma from appearing before the first
			// id.
			for(int i=0;i<showlist.size();i++){
				if(showlist.get(i).isCheck()){
					String friendUserId=String.valueOf(showlist.get(i).getFriend_user_id());
					if(isOne){
						isOne=false;
						friendUserIds=friendUserId;
					}else{
						friendUserIds+=","+friendUserId;
					}
				}
			}
			if(TextUtils.isEmpty(friendUserIds)){
				AbToastUtil.showToast(this, "请选择分享好友");
				break;
			}
			//选择了直播时长之后才传
			if(cameraPlayHoursId==-1){
				AbToastUtil.showToast(this, "请选择时长");
				break;
			}
			addCameraInvite(friendUserIds);
			break;
		case R.id.bt_title_left:
			finish();
			break;
		}
	}
	/**
	 * friendlist keeps the last fetched invitable friends and their check flags for later picker
	 * openings; showlist holds the same objects for the grid, so their flags are shared.
	 */
	private List<ListEntity> friendlist=new ArrayList<ListEntity>();
	private List<ListEntity> showlist=new ArrayList<ListEntity>();
	/**
	 * Requests page 1 with page size 2000, signed from the stored user id and token. On success it
	 * stores the list and opens the picker; a server-reported or transport failure resets isFirst.
	 */
	private void getFriendListCanToBeInvite(){
		String url=Config.getApi("/api/logined/camera_invite/getFriendListCanToBeInvite");
		AbRequestParams params=new AbRequestParams();
		params.put("user_id", AbSharedUtil.getInt(TheApp.instance, "user_id"));
		String sign=MD5String.SignUser(AbSharedUtil.getInt(TheApp.instance, "user_id"), AbSharedUtil.getString(TheApp.instance, "token"));
		params.put("sign", sign);
		params.put("camera_id", id);
		params.put("page_number", 1);
		params.put("page_size", 2000);
		TheApp.mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			
			@Override
			public void onSuccess(int statusCode, String content) {
				Gson gson=new Gson();
				// The body is parsed as the typed list first, then again as Root only to hand the
				// error to LoginUtils.
				RootCanToBeInviteFriends rootData=gson.fromJson(content, RootCanToBeInviteFriends.class);
				boolean success=rootData.isSuccess();
				if(!success){
					isFirst=true;
					Root rootError=gson.fromJson(content, Root.class);
					LoginUtils.showUserTip(ShareDeviceToFriendsActivity.this, rootError);
				}else{
					friendlist=rootData.getPage().getList();
					showFriendListDialog(friendlist);
				}
				
			}
			
			@Override
			public void onStart() {
				
			}
			
			
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				isFirst=true;
				AbToastUtil.showToast(TheApp.instance, error.getMessage());
			}

			@Override
			public void onFinish() {
				
			}
		});
	}
	/**
	 * 显示好友选择弹框
	 * @param friends
	 */
	private void showFriendListDialog(final List<ListEntity> friends){
		// The adapter is rebuilt on every call, but it is attached to a ListView only when a new
		// dialog is created below.
		mAbFriendsAdapter=new AbAdapter<ListEntity>(this, friends, R.layout.adapter_sharedevice_tofriends_cleck_item) {

			@Override
			public void convert(AbViewHolder viewHolder,final ListEntity item, final int position) {
				final CheckBox cb=(CheckBox) viewHolder.getView(R.id.cb);
				ImageView iv_friend_icon=(ImageView) viewHolder.getView(R.id.iv_friend_icon);
				TextView tv_frined_nickName=(TextView) viewHolder.getView(R.id.tv_frined_nickName);
				RelativeLayout rl_frined_item=(RelativeLayout) viewHolder.getView(R.id.rl_frined_item);
				
				TheApp.mAbImageLoader.display(iv_friend_icon, item.getHead_img());
				tv_frined_nickName.setText(item.getNick_name());
				
				friends.get(position).isCheck();
				cb.setChecked(item.isCheck());
				
				rl_frined_item.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Both callers pass friendlist, so friends and friendlist are the same
						// list here; the flag is toggled on the entry and the checkbox is set to
						// match.
						if(item.isCheck()){
							friends.get(position).setCheck(false);
							friendlist.get(position).setCheck(false);
							cb.setChecked(false);
						}else{
							friends.get(position).setCheck(true);
							friendlist.get(position).setCheck(true);
							cb.setChecked(true);
						}	
					}
				});
				
				cb.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(item.isCheck()){
							friends.get(position).setCheck(false);
							friendlist.get(position).setCheck(false);
							cb.setChecked(false);
						}else{
							friends.get(position).setCheck(true);
							friendlist.get(position).setCheck(true);
							cb.setChecked(true);
						}
					}
				});
			}
		};
		
		
		// While a dialog is already showing, the call returns without opening a second one.
		if(dialog==null){
			View view = getLayoutInflater()
					.inflate(R.layout.dialog_view5, null);
			dialog=new Dialog(this,R.style.inPutDialog);
			//这里设置宽度
			dialog.setContentView(view, new ViewGroup.LayoutParams((int)((TheApp.screenWidth)*0.8),ViewGroup.LayoutParams.WRAP_CONTENT));
			dialog.show();
			TextView tv_cancel=(TextView) view.findViewById(R.id.tv_cancel);
			TextView tv_confirm=(TextView) view.findViewById(R.id.tv_confirm);
			ListView lv=(ListView) view.findViewById(R.id.lv);
			
			tv_cancel.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					dialog=null;
				}
			});
			
			tv_confirm.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Rebuilds showlist from the checked friends in list order and then appends
					// the add tile at the end, whereas initData puts it first.
					showlist.clear();
					for(int i=0;i<friends.size();i++){
						if(friends.get(i).isCheck()){
							showlist.add(friends.get(i));
						}
					}
					ListEntity add=new ListEntity();
					add.setFriend_user_id(-888);
					add.setNick_name("添加");
					showlist.add(add);
					mAbAdapter.updateView(showlist);
					dialog.dismiss();
					dialog=null;
				}
			});
			// 点击外部或返回键取消时也要清空引用，否则弹框无法再次打开
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface canceledDialog) {
					dialog=null;
				}
			});
			dialog.setCanceledOnTouchOutside(true);
			lv.setAdapter(mAbFriendsAdapter);
		}
	}
	
	
	/**
	 * 创建分享
	 * @param friendUserIds
	 */
	private void addCameraInvite(String friendUserIds) {
		// Posts the invite with the trimmed title, the camera id, the comma-joined friend ids and
		// the duration id; on success it toasts and finishes, otherwise it shows the server tip or
		// the error message.
		String url = Config
				.getApi("/api/logined/camera_invite/addCameraInvite");
		AbRequestParams params = new AbRequestParams();
		params.put("user_id",
				AbSharedUtil.getInt(TheApp.instance, "user_id"));
		String sign = MD5String.SignUser(
				AbSharedUtil.getInt(TheApp.instance, "user_id"),
				AbSharedUtil.getString(TheApp.instance, "token"));
		params.put("sign", sign);
		params.put("title", et_share_name.getText().toString().trim());
		params.put("camera_ids", id);
		params.put("friend_user_ids", friendUserIds);
		params.put("shared_hours", cameraPlayHoursId);
		TheApp.mAbHttpUtil.post(url, params,
				new AbStringHttpResponseListener() {

					@Override
					public void onSuccess(int statusCode, String content) {
						Gson gson = new Gson();
						RootData rootData = gson.fromJson(content, RootData.class);
						boolean success = rootData.isSuccess();
						if (!success) {
							Root rootError = gson.fromJson(content, Root.class);
							LoginUtils
									.showUserTip(
											ShareDeviceToFriendsActivity.this,
											rootError);
						} else {
							AbToastUtil.showToast(ShareDeviceToFriendsActivity.this, "分享成功!");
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
	 * 显示直播时长
	 */
	private void showCameraPlayHoursList() {
		// confirm copies the id and label of each checked entry in turn, so the last checked entry
		// wins; if none is checked, the previous choice stays.
		MyDialog dialog=new MyDialog(this) {
			
			@Override
			public void confirm() {
				for(int i=0;i<cameraPlayHoursList.size();i++){
					if(cameraPlayHoursList.get(i).isCheck()){
						cameraPlayHoursId=cameraPlayHoursList.get(i).getId();
					tv_time.setText(AbUtilStr.setString(cameraPlayHoursList.get(i).getRemark()));
					}
				}
			}
		};
		dialog.setDialogWithListView("分享时长列表", cameraPlayHoursList, mAbAdapterCameraPlayHours);
	}
	/**
	 * 获取直播时长
	 */
	private void getCameraPlayHoursList() {
		// The duration list is requested with type 1 and without a user signature.
		String url = Config.getApi("/common/getCameraPlayHoursList");
		AbRequestParams params = new AbRequestParams();
		params.put("type", 1);
		TheApp.mAbHttpUtil.post(url, params,
				new AbStringHttpResponseListener() {

					@Override
					public void onSuccess(int statusCode, String content) {
						Gson gson = new Gson();
						RootCameraPlayHoursList rootData = gson.fromJson(content,
								RootCameraPlayHoursList.class);
						boolean success = rootData.isSuccess();
						if (!success) {
							// On failure the body is parsed again as RootData for its message,
							// with fixed text as the fallback when the message is null.
							String msg = gson.fromJson(content, RootData.class).getMsg();
							if (msg != null) {
								AbToastUtil.showToast(ShareDeviceToFriendsActivity.this, msg);
							} else {
								AbToastUtil.showToast(ShareDeviceToFriendsActivity.this,
										"获取分享时长列表失败");
							}
						} else {
							// The field now points at the server's list. When that list is empty,
							// cameraPlayHoursId stays -1 and sharing stays blocked.
							cameraPlayHoursList = rootData.getList();
							if (cameraPlayHoursList.size()>=1) {
										cameraPlayHoursId=cameraPlayHoursList.get(0).getId();
										tv_time.setText(AbUtilStr.setString(cameraPlayHoursList.get(0).getRemark(),"暂无直播播放时长信息"));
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
}
