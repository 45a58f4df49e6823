/*
 * Lists the cameras, or camera groups, that the server reports in go-out mode (defence status 16)
 * and lets the user move one of them into another mode. onCreateView builds the views, attaches
 * two adapters and fetches the device list, while a header toggle swaps to the group list and
 * fetches it on each switch. Tapping a row stores that item's id and name in fields and opens a
 * mode dialog, which keeps the chosen mode in defence_status. Confirming posts the change through
 * setDeviceDefence or setGroupDefence, chosen by isGroup. A successful change removes the row,
 * because the lists hold only items still in mode 16.
 */
package com.cysato.home;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cysato.R;
import com.cysato.TheApp;
import com.cysato.entity.Root;
import com.cysato.entity.RootCameralList;
import com.cysato.entity.RootData;
import com.cysato.entity.RootGetCameralGroupList;
import com.cysato.util.Config;
import com.cysato.util.LoginUtils;
import com.cysato.util.MD5String;
import com.ugiant.http.AbRequestParams;
import com.ugiant.http.AbStringHttpResponseListener;
import com.ugiant.util.AbAdapter;
import com.ugiant.util.AbSharedUtil;
import com.ugiant.util.AbToastUtil;
import com.ugiant.util.AbUtilStr;
import com.ugiant.util.AbViewHolder;
import com.ugiant.widget.LinearListView;

import java.util.ArrayList;
import java.util.List;

//外出模式
public class FragementModelGoOut extends Fragment implements OnClickListener {

	/**
	 * Besides tracking the visible list, this is read by the mode dialog to choose its icon and to
	 * decide which update request confirm sends.
	 */
	private boolean isGroup=false;//当前显示的列表是否为群组
	private View view;
	private LinearListView context_list_device,context_list_group;
	
	private int defence_status=16;//布防状态  0睡眠模式   8在家模式   16外出模式
	
	private TextView tv_change_decice,tv_change_group;
	
	private List<RootCameralList.PageEntity.ListEntity> device_list;//设备列表数据
	
	private List<RootGetCameralGroupList.PageEntity.ListEntity> group_list;//群组列表数据
	
	private AbAdapter<RootGetCameralGroupList.PageEntity.ListEntity> groupAbAdapter;
	
	private AbAdapter<RootCameralList.PageEntity.ListEntity>  deviceAbAdapter ;
	
	private String device_serial;
	/**
	 * device_id and groupId hold the row last tapped; a later tap overwrites them, and they are
	 * only read when confirm builds its request.
	 */
	private int device_id;
	private int groupId;
	
	private String showName;
	
	private int list_position;
	
	/**
	 * Kept as a field so the dialog's own click handlers can dismiss it; each new dialog replaces
	 * the previous reference.
	 */
	Dialog dialog;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_model_goout, container, false);
		isGroup = false; // a rebuilt view shows the device list
		// initView must run first, because initData attaches adapters to the list views it looks
		// up and then starts the device fetch.
		initView(view);
		initData();
		initListener();
		return view;
	}

	private void initData() {
		device_list = new ArrayList<RootCameralList.PageEntity.ListEntity>();
		group_list = new ArrayList<RootGetCameralGroupList.PageEntity.ListEntity>();
		// Each row's click handler closes over its own final item and position, so a tap records
		// that row's values rather than whatever was bound last.
		deviceAbAdapter = new AbAdapter<RootCameralList.PageEntity.ListEntity>(getActivity(), device_list, R.layout.adapter_model_device_item) {
			@Override
			public void convert(AbViewHolder viewHolder, final RootCameralList.PageEntity.ListEntity item,final int position) {
				RelativeLayout rl_choice_device = (RelativeLayout) viewHolder.getView(R.id.rl_choice_device);
				TextView tv_device_name = (TextView) viewHolder.getView(R.id.tv_device_name);
				TextView tv_device_group= (TextView) viewHolder.getView(R.id.tv_device_group);
				
				tv_device_name.setText(AbUtilStr.setString(item.getDevice_name()));
				tv_device_group.setText(AbUtilStr.setString(item.getCamera_channel_name()));
				rl_choice_device.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						device_serial= item.getDevice_serial();
						device_id = item.getId();
						list_position = position;
						showName = item.getDevice_name();
						showChoiceModelDialog();
					}
				});
				
			}
		};
		groupAbAdapter = new AbAdapter<RootGetCameralGroupList.PageEntity.ListEntity>(getActivity(), group_list, R.layout.adapter_model_group_item) {
			@Override
			public void convert(AbViewHolder viewHolder, final RootGetCameralGroupList.PageEntity.ListEntity item,final int position) {
				RelativeLayout rl_choice_group = (RelativeLayout) viewHolder.getView(R.id.rl_choice_group);
				TextView tv_group_name = (TextView) viewHolder.getView(R.id.tv_group_name);
				
				tv_group_name.setText(AbUtilStr.setString(item.getName()));
				rl_choice_group.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// A group tap sets groupId but leaves device_id as it was; this is
						// harmless because confirm sends only the id that matches isGroup.
						groupId = item.getId();
						list_position = position;
						showName = item.getName();
						showChoiceModelDialog();
					}
				});
			}
		};
		context_list_device.setAdapter(deviceAbAdapter);
		context_list_group.setAdapter(groupAbAdapter);
		// Only devices load at start; groups are fetched lazily, the first time the user switches
		// to them.
		getDeviceList();
	}
	private void initListener() {
		tv_change_decice.setOnClickListener(this);
		tv_change_group.setOnClickListener(this);
	}
	private void initView(View view) {
		tv_change_decice = (TextView) view.findViewById(R.id.tv_change_decice);
		tv_change_group = (TextView) view.findViewById(R.id.tv_change_group);
		context_list_device=(LinearListView) view.findViewById(R.id.context_list_device);
		context_list_group=(LinearListView) view.findViewById(R.id.context_list_group);
		
		// Hiding the group list here matches isGroup being false, so the device list is what first
		// appears.
		context_list_group.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_change_decice:
			// Switching to groups fetches them again on every switch, so the group list reflects
			// the server each time; the two toggle labels swap so that only one shows.
			isGroup = true;
			tv_change_decice.setVisibility(View.GONE);
			tv_change_group.setVisibility(View.VISIBLE);
			getGroup(); 
			context_list_device.setVisibility(View.GONE);
			context_list_group.setVisibility(View.VISIBLE);
			break;
		case R.id.tv_change_group:
			// Returning to devices does not refetch; the list stays as it was last updated.
			isGroup = false;
			tv_change_decice.setVisibility(View.VISIBLE);
			tv_change_group.setVisibility(View.GONE);
			context_list_device.setVisibility(View.VISIBLE);
			context_list_group.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
	
	 /**
     * 获得设备列表
     */
	private void getDeviceList(){
		// A single request for page 1 with a page size of 2000 is used to bring back the whole
		// device list at once.
		String url = Config.getApi("/api/logined/camera/getCameralList");
		AbRequestParams params = new AbRequestParams();
		params.put("user_id", AbSharedUtil.getInt(TheApp.instance, "user_id"));
		// The sign is built from the user_id and token stored in shared preferences; every request
		// in this class sends the same pair.
		String sign = MD5String.SignUser(AbSharedUtil.getInt(TheApp.instance, "user_id"), AbSharedUtil.getString(TheApp.instance, "token"));
		params.put("sign", sign);
		params.put("page_number", 1);
		params.put("page_size", 2000);
		params.put("name", "");
		params.put("camera_channel_id", "");
		TheApp.mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			@Override
			public void onSuccess(int statusCode, String content) {
				Gson gson = new Gson();
				RootCameralList rootData = gson.fromJson(content, RootCameralList.class);
				boolean success = rootData.isSuccess();
				if (success) {
					// The field now points at the parsed server list, which is filtered in place
					// before it is handed to the adapter.
					device_list = rootData.getPage().getList();
					for(int i=0;i<device_list.size();i++){
						// Stepping i back after a removal re-checks the element that slid into
						// slot i. For example, statuses [16, 8, 0, 16] keep index 0, remove the 8,
						// then remove the 0 now at index 1, leaving [16, 16].
						if(device_list.get(i).getDefence_status() != 16){
							device_list.remove(i);
							i--;
						}
					}
					deviceAbAdapter.updateView(device_list);
				} else {
					AbToastUtil.showToast(getActivity(), "获取列表失败!");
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
				// Network failures show the throwable's message rather than a fixed text.
				AbToastUtil.showToast(TheApp.instance, error.getMessage());
			}
		});
	}
	   /**
     * 获得群组列表
     */
	private void getGroup(){
		 String url = Config.getApi("/api/logined/camera_group/getCameralGroupList");
		 AbRequestParams params = new AbRequestParams();
		 params.put("user_id", AbSharedUtil.getInt(TheApp.instance, "user_id"));
		 String sign = MD5String.SignUser(AbSharedUtil.getInt(TheApp.instance, "user_id"), AbSharedUtil.getString(TheApp.instance, "token"));
		 params.put("sign", sign);
		 // The group request sends empty paging values, unlike the device request's explicit page
		 // 1 of 2000.
		 params.put("page_size", "");
		 params.put("page_number", "");
		 TheApp.mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			 @Override
			 public void onSuccess(int statusCode, String content) {
				 Gson gson = new Gson();
				 RootGetCameralGroupList rootData = gson.fromJson(content, RootGetCameralGroupList.class);
				 boolean success = rootData.isSuccess();
				 if (success) {
					 group_list = rootData.getPage().getList();
					 for(int i=0;i<group_list.size();i++){
						 // Same in-place filter as the device list, keeping only groups in mode
						 // 16.
						 if(group_list.get(i).getDefence_status() != 16){
							 group_list.remove(i);
							 i--;
						 }
					 }
					 groupAbAdapter.updateView(group_list);
				 } else {
					 AbToastUtil.showToast(getActivity(), "获取组失败!");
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
	/** 
	 * 更改模式对话框
	 */
	private void showChoiceModelDialog() {
		// A fresh view and Dialog are built on every row tap, so no check state carries over
		// between dialogs.
		View view = getActivity().getLayoutInflater().inflate(R.layout.activity_choice_model, null);
		dialog = new Dialog(getActivity(), R.style.inPutDialog);
		// The dialog is sized from the screen, at 90% of its width and 60% of its height; on a
		// 1080x1920 screen that gives 972x1152.
		dialog.setContentView(view, new LayoutParams((int) (TheApp.screenWidth * 0.9), (int) (TheApp.screenHeight *0.6)));
		dialog.show();
		
		final ImageView iv_logo=(ImageView) view.findViewById(R.id.iv_logo);
		final TextView tv_choice_name=(TextView) view.findViewById(R.id.tv_choice_name);
		final TextView tv_clean=(TextView) view.findViewById(R.id.tv_clean);
		final TextView tv_confirm=(TextView) view.findViewById(R.id.tv_confirm);
		
		RelativeLayout rl_home=(RelativeLayout) view.findViewById(R.id.rl_home);
		RelativeLayout rl_goout=(RelativeLayout) view.findViewById(R.id.rl_goout);
		RelativeLayout rl_sleep=(RelativeLayout) view.findViewById(R.id.rl_sleep);
		
		final CheckBox cb_home=(CheckBox) view.findViewById(R.id.cb_home);
		final CheckBox cb_goout=(CheckBox) view.findViewById(R.id.cb_goout);
		final CheckBox cb_sleep=(CheckBox) view.findViewById(R.id.cb_sleep);
		
		tv_choice_name.setText(""+showName);
		// Every row listed here is in mode 16, so the dialog opens with go-out selected.
		cb_goout.setChecked(true);
		defence_status = 16; // in step with the checked box
		
		if(isGroup){
			iv_logo.setImageResource(R.drawable.ic_folder_yellow_24dp2x);
		}else{
			iv_logo.setImageResource(R.drawable.ic_switch_video_read_24dp2x);
		}
		
		tv_clean.setOnClickListener(new OnClickListener() {
			   @Override
			   public void onClick(View v) {
				   dialog.dismiss();
			   }
		});
		tv_confirm.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Confirming with mode 16 still chosen sends nothing and only shows the toast; the
				// dialog is dismissed on both paths.
				if(defence_status == 16){
					AbToastUtil.showToast(getActivity(), "设备已在该模式下!");
				}else{
					if(isGroup){
						setGroupDefence();
					}else{
						setDeviceDefence();
					}
				}
				dialog.dismiss();
			}
		});
		rl_home.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each row and each checkbox sets all three boxes itself, so exactly one stays
				// checked and defence_status always matches it (8 home, 16 go-out, 0 sleep).
				cb_home.setChecked(true);
				cb_goout.setChecked(false);
				cb_sleep.setChecked(false);
				defence_status=8;
			}
		});
		rl_goout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cb_home.setChecked(false);
				cb_goout.setChecked(true);
				cb_sleep.setChecked(false);
				defence_status=16;
			}
		});
		rl_sleep.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cb_home.setChecked(false);
				cb_goout.setChecked(false);
				cb_sleep.setChecked(true);
				defence_status=0;
			}
		});
		// A CheckBox toggles itself before its click listener runs, so tapping an already checked
		// box would uncheck it; this handler sets it back to checked and keeps the choice
		// exclusive.
		cb_home.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cb_home.setChecked(true);
				cb_goout.setChecked(false);
				cb_sleep.setChecked(false);
				defence_status=8;
			}
		});
		cb_goout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cb_home.setChecked(false);
				cb_goout.setChecked(true);
				cb_sleep.setChecked(false);
				defence_status=16;
			}
		});
		cb_sleep.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cb_home.setChecked(false);
				cb_goout.setChecked(false);
				cb_sleep.setChecked(true);
				defence_status=0;
			}
		});
			// Tapping outside cancels the dialog just as the cancel label does, and no request is
			// sent.
			dialog.setCanceledOnTouchOutside(true);
	}
	
	/**
	 * 设备设置模式
	 */
    private void setDeviceDefence() {
    	String url = Config.getApi("/api/logined/camera/updateCameraDetail");
    	AbRequestParams params = new AbRequestParams();
    	params.put("user_id", AbSharedUtil.getInt(TheApp.instance, "user_id"));
    	String sign = MD5String.SignUser(AbSharedUtil.getInt(TheApp.instance, "user_id"), AbSharedUtil.getString(TheApp.instance, "token"));
    	params.put("sign", sign);
    	// Sends the mode chosen in the dialog at the moment confirm was pressed.
    	params.put("defence_status", defence_status);
    	params.put("id", device_id);
    	// The id is copied before the asynchronous post, so if another row is tapped before the
    	// response arrives, device_id changes but the callback still looks for this device.
    	final int id = device_id;
    	TheApp.mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
    		@Override
    		public void onSuccess(int statusCode, String content) {
    			Gson gson = new Gson();
    			RootData rootData = gson.fromJson(content, RootData.class);
    			boolean success = rootData.isSuccess();
    			if (success) {
    				// The request changed this device out of mode 16, so it no longer belongs in
    				// the go-out list. It is found by the id sent, as the list may have changed
    				// since the tap.
    				for (int i = 0; i < device_list.size(); i++) {
    					if (device_list.get(i).getId() == id) {
    						device_list.remove(i);
    					}
    				}
    				deviceAbAdapter.updateView(device_list);
    			} else {
    				// On a server-side failure the body is parsed again as Root and passed to
    				// LoginUtils.showUserTip, instead of showing a fixed message.
    				LoginUtils.showUserTip(getActivity(), gson.fromJson(content, Root.class));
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


    /**
     * 群组设置模式
     */
    private void setGroupDefence(){
    	String url = Config.getApi("/api/logined/camera_group/updateCameraGroup");
    	AbRequestParams params = new AbRequestParams();
    	params.put("user_id", AbSharedUtil.getInt(TheApp.instance, "user_id"));
    	String sign = MD5String.SignUser(AbSharedUtil.getInt(TheApp.instance, "user_id"), AbSharedUtil.getString(TheApp.instance, "token"));
    	params.put("sign", sign);
    	// groupId is the group tapped most recently, captured into id below for the same reason as
    	// in the device request.
    	params.put("id", groupId);
    	params.put("defence_status", defence_status);
    	final int id = groupId;
    	TheApp.mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
    		@Override
    		public void onSuccess(int statusCode, String content) {
    			Gson gson = new Gson();
    			RootData rootData = gson.fromJson(content, RootData.class);
    			boolean success = rootData.isSuccess();
    			if (success) {
    				// As with devices, a successful change takes the group out of mode 16, so its
    				// row, found by the id sent, is removed.
    				for (int i = 0; i < group_list.size(); i++) {
    					if (group_list.get(i).getId() == id) {
    						group_list.remove(i);
    					}
    				}
    				groupAbAdapter.updateView(group_list);
    			} else {
    				// Unlike the device request, a server-side failure here shows only a fixed
    				// message and leaves the list unchanged.
    				AbToastUtil.showToast(getActivity(), "设置模式失败!");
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
    			// The transport-level failure is reported the same way as in the other three
    			// requests.
    			AbToastUtil.showToast(TheApp.instance, error.getMessage());
    		}
    	});
    }

}
