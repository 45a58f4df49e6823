/*
 * Lets the user edit one camera group, chosen by the groupId and groupName intent extras: rename
 * it, delete it, remove cameras from it, or add cameras picked from a server list. Each server
 * call posts the stored user_id plus an MD5String.SignUser signature built from user_id and token,
 * parses the reply with Gson and shows a toast when the reply or the request fails. The group's
 * cameras sit in list behind mAbAdapter and are fetched again by getCameraList after each add.
 * Candidates go through addlist, whose check flags are joined into camera_ids before
 * addCameraToCameraGroup runs. Changes are announced through the broadcasts CHANGE_EGROUP,
 * CHANGE_EGROUP_NAME and DELET_EGROUP.
 */
package com.cysato.home;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cysato.R;
import com.cysato.TheApp;
import com.cysato.entity.RootCameralList;
import com.cysato.entity.RootCameralList.PageEntity.ListEntity;
import com.cysato.entity.RootData;
import com.cysato.util.Config;
import com.cysato.util.MD5String;
import com.cysato.widget.MyDialog;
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
 * @功能 编辑分组
 */
public class GroupEditActivity extends AbActivity implements View.OnClickListener {

	/**
	 * tv_add_device starts the add-camera flow and tv_keep_group saves the edited name; both are
	 * wired in setListeners and dispatched in onClick.
	 */
	private TextView tv_title_name, tv_title_right, tv_add_device,
			tv_keep_group;
	private Button bt_title_left;
	private ListView lv_cameralist;
	/**
	 * 获取到的传来的值
	 */
	private int groupId;
	/**
	 * Compared with the literal text "null" in initViews; any other value is written into the name
	 * field.
	 */
	private String groupName;
	private EditText et_changename;

	/**
	 * 这个分组有的摄像头列表
	 */
	private List<ListEntity> list = new ArrayList<ListEntity>();
	/**
	 * adapter
	 */
	private AbAdapter<ListEntity> mAbAdapter;
	
	/**
	 * 网络请求到的可添加设备列表
	 */
	private List<ListEntity> addlist = new ArrayList<ListEntity>();
	/**
	 * Rebuilt on every showCameraListDialog call around the addlist of that moment.
	 */
	private AbAdapter<ListEntity> maddAbAdapter;
	
	/**
	 * 添加摄像头集合 和参数
	 */
	private String camera_channel_id;
	/**
	 * Comma-separated ids of the checked candidate rows, for example "5,9"; reset to empty on each
	 * dialog confirm, so an empty string is posted when nothing is checked.
	 */
	private String camera_ids="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_group);
		// Order matters: initData attaches the adapter to lv_cameralist and sends groupId to the
		// server, so the views and extras from initViews must already be set.
		initViews();
		initData();
		setListeners();
	}

	@Override
	public void initViews() {

		tv_title_name = (TextView) findViewById(R.id.tv_title_name);
		bt_title_left = (Button) findViewById(R.id.bt_title_left);
		tv_title_right = (TextView) findViewById(R.id.tv_title_right);
		tv_title_right.setText("删除分组");
		tv_title_right.setTextSize(16);
		tv_title_name.setText("编辑组");
		tv_add_device = (TextView) findViewById(R.id.tv_add_device);
		tv_keep_group = (TextView) findViewById(R.id.tv_keep_group);
		lv_cameralist = (ListView) findViewById(R.id.lv_cameralist);
		et_changename = (EditText) findViewById(R.id.et_changename);

		// 获取传来的值
		groupId = getIntent().getIntExtra("groupId", -1);
		groupName = getIntent().getStringExtra("groupName");
		// groupId above falls back to -1 when the extra is absent, and that value is then sent to
		// the server unchanged.
		if (!groupName.equals("null")) {
			et_changename.setText(groupName);
		}
	}

	@Override
	public void initData() {
		// The adapter starts with an empty list, so the screen shows no rows until the
		// getCameraList reply arrives.
		list = new ArrayList<ListEntity>();
		mAbAdapter = new AbAdapter<ListEntity>(this, list,
				R.layout.adapter_delete_group_camera_item) {

			@Override
			public void convert(AbViewHolder viewHolder, final ListEntity item,
					final int position) {
				TextView tv_name = (TextView) viewHolder.getView(R.id.tv_name);
				TextView tv_delete = (TextView) viewHolder
						.getView(R.id.tv_delete);
				tv_name.setText(AbUtilStr.setString(item.getDevice_name()));

				// The listener captures this row's item and position; the item id goes to the
				// server as camera_ids, and the position picks the row to drop on success.
				tv_delete.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						delCameraFromCameraGroup(
								String.valueOf(item.getId()), position);
					}
				});
			}
		};
		lv_cameralist.setAdapter(mAbAdapter);

		getCameraList();
	}

	/**
	 * @方法 获取此分组的摄像头列表
	 */
	private void getCameraList() {
		// Requests page 1 of the camera list filtered only by camera_group_id = groupId, with the
		// name and channel filters left blank.
		String url = Config.getApi("/api/logined/camera/getCameralList");
		AbRequestParams params = new AbRequestParams();
		params.put("user_id", AbSharedUtil.getInt(TheApp.instance, "user_id"));
		String sign = MD5String.SignUser(
				AbSharedUtil.getInt(TheApp.instance, "user_id"),
				AbSharedUtil.getString(TheApp.instance, "token"));
		params.put("sign", sign);
		params.put("page_size", 1000);
		params.put("name", "");
		params.put("camera_channel_id", "");
		params.put("camera_group_id", groupId);
		params.put("page_number", "1");
		params.put("page_size", 2000);

		TheApp.mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

			@Override
			public void onSuccess(int statusCode, String content) {
				Gson gson = new Gson();
				RootCameralList rootData = gson.fromJson(content,
						RootCameralList.class);
				boolean success = rootData.isSuccess();
				if (!success) {
					AbToastUtil.showToast(GroupEditActivity.this, "获取列表失败!");
				} else {
					list = new ArrayList<ListEntity>();
					// The field list now refers to the reply's own list, the same one handed to
					// the adapter, so delCameraFromCameraGroup reads and removes rows from what is
					// on screen.
					list = rootData.getPage().getList();
					mAbAdapter.updateView(list);
				}
			}

			@Override
			public void onStart() {

			}

			@Override
			public void onFinish() {

			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				// Transport failures show the error message through the application context.
				AbToastUtil.showToast(TheApp.instance, error.getMessage());
			}

		});

	}
	
	@Override
	public void setListeners() {
		bt_title_left.setOnClickListener(this);
		tv_title_right.setOnClickListener(this);
		tv_add_device.setOnClickListener(this);
		tv_keep_group.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_keep_group:// 保存分组
			// A blank or all-space name makes the save click do nothing; no request is sent.
			if(!TextUtils.isEmpty(et_changename.getText().toString().trim())){
				ChangeGroupName();
			}
			break;
		case R.id.tv_add_device:// 点击，显示摄像头列表以添加
			// The dialog opens only after a successful reply, from inside getAddCameraList.
			getAddCameraList();
			break;
		case R.id.tv_title_right:
			showDelGroup();
			break;
		case R.id.bt_title_left:
			finish();
			break;
		}

	}
	
	/**
	 * @方法 弹出让用户决定是否删除组
	 */
	private void showDelGroup() {
		// Deletion runs only from the dialog's confirm(), so nothing is sent unless the user
		// accepts.
		new MyDialog(GroupEditActivity.this) {
			public void confirm() {
				delCameraGroup();
			}
		}.setDialog("", "删除的分组不可恢复,确认要删除吗?", 3);
	}

	/**
	 * 获取可添加的摄像头
	 */
	private void getAddCameraList() {
		// Same endpoint as getCameraList, but with no group filter and is_added_to_group set to 0.
		String url = Config.getApi("/api/logined/camera/getCameralList");
		AbRequestParams params = new AbRequestParams();
		params.put("user_id", AbSharedUtil.getInt(TheApp.instance, "user_id"));
		String sign = MD5String.SignUser(
				AbSharedUtil.getInt(TheApp.instance, "user_id"),
				AbSharedUtil.getString(TheApp.instance, "token"));
		params.put("sign", sign);
		params.put("name", "");
		params.put("camera_channel_id", "");
		params.put("camera_group_id", "");
		params.put("is_added_to_group", 0);
		params.put("page_number", "1");
		params.put("page_size", 2000);

		TheApp.mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

			@Override
			public void onSuccess(int statusCode, String content) {
				Gson gson = new Gson();
				RootCameralList rootData = gson.fromJson(content,
						RootCameralList.class);
				boolean success = rootData.isSuccess();
				if (!success) {
					AbToastUtil.showToast(GroupEditActivity.this, "获取列表失败!");
				} else {
					// addlist is replaced on each fetch, so checks made in an earlier dialog do
					// not carry over to the new entities.
					addlist = rootData.getPage().getList();
					showCameraListDialog();
				}

			}

			@Override
			public void onStart() {

			}

			@Override
			public void onFinish() {

			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				AbToastUtil.showToast(TheApp.instance, error.getMessage());
			}
		});

	}

	/**
	 * @方法 显示可添加的摄像头列表（dialog）
	 */
	private void showCameraListDialog() {

		// Built fresh each time because addlist has just been replaced.
		maddAbAdapter = new AbAdapter<ListEntity>(GroupEditActivity.this,
				addlist, R.layout.item_channel_list) {

			@Override
			public void convert(AbViewHolder viewHolder,
					final ListEntity item, final int position) {
				TextView tv_name = (TextView) viewHolder.getView(R.id.tv_name);
				final CheckBox cb = (CheckBox) viewHolder.getView(R.id.cb);
				RelativeLayout re_item = (RelativeLayout) viewHolder.getView(R.id.re_item);

				tv_name.setText(AbUtilStr.setString(item.getDevice_name()));
				
				// A tap on the row and a tap on the box both flip the same check flag in addlist
				// and set the box to match; confirm reads the flag, not the CheckBox.
				re_item.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(item.isCheck()){
							addlist.get(position).setCheck(false);
							cb.setChecked(false);
						}else{
							addlist.get(position).setCheck(true);
							cb.setChecked(true);
						}
					}
				});
				
				// The CheckBox toggles itself before this listener runs, so setChecked here brings
				// it back in line with the flag.
				cb.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if(item.isCheck()){
							addlist.get(position).setCheck(false);
							cb.setChecked(false);
						}else{
							addlist.get(position).setCheck(true);
							cb.setChecked(true);
						}
					}
				});
			}
		};
		
		MyDialog dialog = new MyDialog(GroupEditActivity.this) {

			@Override
			public void confirm() {
				// Resetting camera_ids and isOne first keeps ids from an earlier confirm out of
				// the new string; checked ids 5 and 9, in list order, give "5" and then "5,9".
				camera_ids = "";
				isOne = true;
				for(int i=0;i<addlist.size();i++){
					if(addlist.get(i).isCheck()){
						camera_channel_id = String.valueOf(addlist.get(i).getId());
						if(isOne){
							camera_ids = camera_channel_id;
							isOne = false;
						}else{
							camera_ids = camera_ids+","+camera_channel_id;
						}
					}
				}
				
				// Called even when no row is checked, with camera_ids empty.
				addCameraToCameraGroup();
			}

			
		};
		dialog.setDialogWithListView("可添加设备", addlist, maddAbAdapter);

	}
	// 是否为拼接的第一个摄像头ID
	 boolean isOne=true;
	
	/**
	 * @方法 添加摄像头到组
	 */
	private void addCameraToCameraGroup() {
		// Posts the group id with the joined camera_ids; on success the group list is fetched
		// again rather than updated locally.
		String url = Config.getApi("/api/logined/camera_group_camera/addCameraToCameraGroup");
		AbRequestParams params = new AbRequestParams();
		params.put("user_id", AbSharedUtil.getInt(TheApp.instance, "user_id"));
		String sign = MD5String.SignUser(
				AbSharedUtil.getInt(TheApp.instance, "user_id"),
				AbSharedUtil.getString(TheApp.instance, "token"));
		params.put("sign", sign);
		params.put("camera_group_id", groupId);
		params.put("camera_ids", camera_ids);

		TheApp.mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

			@Override
			public void onSuccess(int statusCode, String content) {
				Gson gson = new Gson();
				RootData rootData = gson.fromJson(content, RootData.class);
				boolean success = rootData.isSuccess();
				if (!success) {
					AbToastUtil.showToast(GroupEditActivity.this, "添加设备到组失败!");
				} else {
					getCameraList();
					Intent intent = new Intent();
					intent.setAction("CHANGE_EGROUP");
					sendBroadcast(intent);
				}

			}

			@Override
			public void onStart() {

			}

			@Override
			public void onFinish() {

			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				AbToastUtil.showToast(TheApp.instance, error.getMessage());
			}
		});
	}


	/**
	 * @方法 从组里删除摄像头(参数:摄像头ID-device_id, 列表位置-position)
	 */
	private void delCameraFromCameraGroup(String device_id, final int position) {
		// device_id is the row item's id, sent as a single-entry camera_ids value.
		String url = Config.getApi("/api/logined/camera_group_camera/delCameraFromCameraGroup");
		AbRequestParams params = new AbRequestParams();
		params.put("user_id", AbSharedUtil.getInt(TheApp.instance, "user_id"));
		String sign = MD5String.SignUser(
				AbSharedUtil.getInt(TheApp.instance, "user_id"),
				AbSharedUtil.getString(TheApp.instance, "token"));
		params.put("sign", sign);
		params.put("camera_group_id", groupId);
		params.put("camera_ids", device_id);
		// the row removed, as the positions shift when an earlier reply removes a row
		final ListEntity row = list.get(position);

		TheApp.mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

			@Override
			public void onSuccess(int statusCode, String content) {
				Gson gson = new Gson();
				RootData rootData = gson.fromJson(content, RootData.class);
				boolean success = rootData.isSuccess();
				if (!success) {
					AbToastUtil.showToast(GroupEditActivity.this, "删除失败!");
				} else {
					AbToastUtil.showToast(GroupEditActivity.this, "删除成功!");
					// The captured entry is removed and the list redrawn without another fetch,
					// then CHANGE_EGROUP is broadcast as after an add.
					list.remove(row);
					mAbAdapter.updateView(list);
					
					Intent intent = new Intent();
					intent.setAction("CHANGE_EGROUP");
					sendBroadcast(intent);
				}
			}

			@Override
			public void onStart() {

			}

			@Override
			public void onFinish() {

			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				AbToastUtil.showToast(TheApp.instance, error.getMessage());
			}
		});

	}

	/**
	 * @方法 删除摄像头分组
	 */
	private void delCameraGroup() {
		// Posts groupId as id; on success DELET_EGROUP is broadcast and the screen closes, while a
		// failed reply leaves it open.
		String url = Config.getApi("/api/logined/camera_group/delCameraGroup");
		AbRequestParams params = new AbRequestParams();
		params.put("user_id", AbSharedUtil.getInt(TheApp.instance, "user_id"));
		String sign = MD5String.SignUser(
				AbSharedUtil.getInt(TheApp.instance, "user_id"),
				AbSharedUtil.getString(TheApp.instance, "token"));
		params.put("sign", sign);
		params.put("id", groupId);

		TheApp.mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

			@Override
			public void onSuccess(int statusCode, String content) {
				Gson gson = new Gson();
				RootData rootData = gson.fromJson(content, RootData.class);
				boolean success = rootData.isSuccess();
				if (!success) {
					AbToastUtil.showToast(GroupEditActivity.this, "删除失败!");
				} else {
					AbToastUtil.showToast(GroupEditActivity.this, "删除成功!");

					Intent intent = new Intent();
					intent.setAction("DELET_EGROUP");
					sendBroadcast(intent);

					GroupEditActivity.this.finish();
				}
			}

			@Override
			public void onStart() {

			}

			@Override
			public void onFinish() {

			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				AbToastUtil.showToast(TheApp.instance, error.getMessage());
			}
		});
	}

	/**
	 * @方法 修改分组名称
	 */
	private void ChangeGroupName() {
		// Sends the trimmed field text as the new name; on success the changeName extra is read
		// from the field again when the reply arrives, then the screen closes.
		String url = Config.getApi("/api/logined/camera_group/updateCameraGroup");
		AbRequestParams params = new AbRequestParams();
		params.put("user_id", AbSharedUtil.getInt(TheApp.instance, "user_id"));
		String sign = MD5String.SignUser(
				AbSharedUtil.getInt(TheApp.instance, "user_id"),
				AbSharedUtil.getString(TheApp.instance, "token"));
		params.put("sign", sign);
		params.put("id", groupId);
		params.put("name", et_changename.getText().toString().trim());

		TheApp.mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

			@Override
			public void onSuccess(int statusCode, String content) {
				Gson gson = new Gson();
				RootData rootData = gson.fromJson(content, RootData.class);
				boolean success = rootData.isSuccess();
				if (!success) {
					AbToastUtil.showToast(GroupEditActivity.this, "修改失败!");
				} else {
					AbToastUtil.showToast(GroupEditActivity.this, "修改成功!");

					Intent intent = new Intent();
					intent.setAction("CHANGE_EGROUP_NAME");
					intent.putExtra("changeName", et_changename.getText()
							.toString().trim());
					sendBroadcast(intent);

					GroupEditActivity.this.finish();
				}
			}

			@Override
			public void onStart() {

			}

			@Override
			public void onFinish() {

			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				AbToastUtil.showToast(TheApp.instance, error.getMessage());
			}
		});

	}
}
