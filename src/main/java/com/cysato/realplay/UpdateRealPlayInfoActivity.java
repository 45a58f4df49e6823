/*
 * Lets the user edit a published live camera's settings (name, brief, cover picture, city,
 * play-hours duration, channel and show flag), then save them or withdraw the camera from its
 * channel. onCreate reads the camera id from the intent. initData then starts three independent
 * POSTs: channel list, play-hours list and camera details. Their responses fill the shared fields
 * camera_channel_id, cameraPlayHoursId, channel_name and the rest. Name, brief and city edits
 * return through onActivityResult under REQUEST_CODE; picked pictures come back under other codes
 * and are uploaded to obtain pic_url. Save sends all fields in one request, and both save and
 * cancel report back to the caller with setResult before finishing.
 */
package com.cysato.realplay;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cysato.R;
import com.cysato.TheApp;
import com.cysato.entity.ChannelList;
import com.cysato.entity.EntityUpload;
import com.cysato.entity.Root;
import com.cysato.entity.RootCameraPlayHoursList;
import com.cysato.entity.RootData;
import com.cysato.entity.RootDeviceInfo;
import com.cysato.my.CityActivity;
import com.cysato.util.Config;
import com.cysato.util.LoginUtils;
import com.cysato.util.MD5String;
import com.cysato.widget.MyDialog;
import com.cysato.widget.SwitchButton;
import com.ugiant.AbActivity;
import com.ugiant.http.AbRequestParams;
import com.ugiant.http.AbStringHttpResponseListener;
import com.ugiant.util.AbAdapter;
import com.ugiant.util.AbSharedUtil;
import com.ugiant.util.AbToastUtil;
import com.ugiant.util.AbUtilStr;
import com.ugiant.util.AbViewHolder;
import com.ugiant.util.api.UploadUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 修改直播信息
 */
public class UpdateRealPlayInfoActivity extends AbActivity implements
		OnClickListener,OnCheckedChangeListener {

	private TextView tv_title_name;
	private Button bt_title_left;
	private TextView tv_title_right;

	private TextView tv_name;
	private ImageView iv_logo;
	private RelativeLayout re_brief;
	private TextView tv_brief;
	private RelativeLayout re_address;
	private TextView tv_city;
	private RelativeLayout re_time;
	private TextView tv_time;
	private RelativeLayout re_channel;
	private TextView tv_channel;
	private TextView tv_exit_realplay;
	private ProgressBar progressBar1;
	private SwitchButton sw_showInSquare;

	/**
	 * Backs the channel dialog. A click on a row or its checkbox leaves only the clicked item
	 * checked, and the dialog's confirm reads that flag from the model items.
	 */
	private AbAdapter<ChannelList.Page.ItemList> mAbAdapter;

	/** 频道集合 */
	private int camera_channel_id = -1;
	/**
	 * Replaced by the server's list in getChannlList, minus items whose status is 2. While
	 * camera_channel_id is -1 no channel is chosen and saving is refused.
	 */
	private List<ChannelList.Page.ItemList> channelList = new ArrayList<ChannelList.Page.ItemList>();
	/** 时间集合 */
	private int cameraPlayHoursId = -1;
	private AbAdapter<RootCameraPlayHoursList.ListEntity> mAbAdapterCameraPlayHours;
	/**
	 * cameraPlayHoursId stays -1 until setView or the play-hours dialog sets it. Saving is refused
	 * while it is -1, and getCameraPlayHoursList only writes the time label while it is -1.
	 */
	private List<RootCameraPlayHoursList.ListEntity> cameraPlayHoursList = new ArrayList<RootCameraPlayHoursList.ListEntity>();
	/**
	 * Camera id from the intent extra "id"; -1 means the extra was missing and the page closes at
	 * once.
	 */
	private int id;
	/**
	 * Last parsed detail response, kept after setView has copied its values into the fields below.
	 */
	private RootDeviceInfo rootData;

	/**
	 * Start from the camera details and are overwritten by the edit screen's result; each is sent
	 * on save only when non-null.
	 */
	private String channel_name;
	private String channel_remark;
	/**
	 * Domain-less picture path from a successful upload; while null, save omits "pic_url".
	 */
	private String pic_url;
	/**
	 * Shared by the name, brief and city screens; onActivityResult tells their answers apart by
	 * the returned extras, not by code.
	 */
	private static final int REQUEST_CODE = 1;
	/**
	 * 1 corresponds to the switch checked and 2 to unchecked; the value is sent as "is_show" on
	 * save.
	 */
	private int is_show = 1;
	
	/**
	 * Passed to CityActivity as the current choice and shown in tv_city; chooseCityId is what save
	 * actually sends as "city".
	 */
	private String chooseCity;
	private int chooseCityId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_real_play_info);
		// initViews must run first because it reads id and finishes the activity when it is
		// missing.
		initViews();
		// 设备Id无效时页面已关闭，视图未初始化
		if (id == -1) {
			return;
		}
		initData();
		setListeners();
	}

	@Override
	public void initViews() {
		// When the extra is missing every view field stays null, which is why onCreate returns
		// before initData and setListeners dereference them.
		id = this.getIntent().getIntExtra("id", -1);
		if (id == -1) {
			AbToastUtil.showToast(this, "设备Id有误,请重试!");
			finish();
		} else {
			bt_title_left = (Button) this.findViewById(R.id.bt_title_left);
			tv_title_name = (TextView) this.findViewById(R.id.tv_title_name);
			tv_title_right = (TextView) this.findViewById(R.id.tv_title_right);
			tv_title_name.setText("修改直播资料");
			tv_title_right.setText("保存");

			tv_name = (TextView) this.findViewById(R.id.tv_name);
			iv_logo = (ImageView) this.findViewById(R.id.iv_logo);
			re_brief = (RelativeLayout) this.findViewById(R.id.re_brief);
			tv_brief = (TextView) this.findViewById(R.id.tv_brief);
			re_address = (RelativeLayout) this.findViewById(R.id.re_address);
			tv_city = (TextView) this.findViewById(R.id.tv_city);
			re_time = (RelativeLayout) this.findViewById(R.id.re_time);
			tv_time = (TextView) this.findViewById(R.id.tv_time);
			re_channel = (RelativeLayout) this.findViewById(R.id.re_channel);
			tv_channel = (TextView) this.findViewById(R.id.tv_channel);
			tv_exit_realplay = (TextView) this
					.findViewById(R.id.tv_exit_realplay);
			progressBar1 = (ProgressBar) this.findViewById(R.id.progressBar1);

			sw_showInSquare = (SwitchButton) this.findViewById(R.id.sw_show_in_square);
			// Matches the default is_show of 1 until the camera details say otherwise.
			sw_showInSquare.setChecked(true);

		}

	}

	@Override
	public void initData() {
		// Both dialogs reuse the item_channel_list row. The checked state lives on the model items
		// and convert redraws each CheckBox from isCheck, so updateView after a click repaints the
		// whole selection.
		mAbAdapter = new AbAdapter<ChannelList.Page.ItemList>(this,
				channelList, R.layout.item_channel_list) {
			@Override
			public void convert(final AbViewHolder viewHolder,
					ChannelList.Page.ItemList item, final int position) {
				RelativeLayout re_item = (RelativeLayout) viewHolder
						.getView(R.id.re_item);
				final CheckBox cb = (CheckBox) viewHolder.getView(R.id.cb);
				TextView tv_name = (TextView) viewHolder
						.getView(R.id.tv_name);

				String name = item.getName();
				tv_name.setText(AbUtilStr.setString(name));

				cb.setChecked(item.isCheck());
				re_item.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Row and checkbox clicks do the same thing. For example, with items A, B,
						// C and B checked, tapping C marks C, clears B and redraws, leaving only C
						// checked.
						channelList.get(position).setCheck(true);
						cb.setChecked(false);
						for (int i = 0; i < channelList.size(); i++) {
							if (i != position) {
								if (channelList.get(i).isCheck()) {
									channelList.get(i).setCheck(false);
								}
							}
						}
						mAbAdapter.updateView(channelList);
					}
				});
				cb.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						channelList.get(position).setCheck(true);
						cb.setChecked(false);
						for (int i = 0; i < channelList.size(); i++) {
							if (i != position) {
								if (channelList.get(i).isCheck()) {
									channelList.get(i).setCheck(false);
								}
							}
						}
						mAbAdapter.updateView(channelList);
					}
				});
			}
		};

		// Same single-choice behaviour as the channel adapter, over play-hours items labelled by
		// their remark.
		mAbAdapterCameraPlayHours = new AbAdapter<RootCameraPlayHoursList.ListEntity>(
				this, cameraPlayHoursList, R.layout.item_channel_list) {
			@Override
			public void convert(final AbViewHolder viewHolder,
					RootCameraPlayHoursList.ListEntity item, final int position) {
				RelativeLayout re_item = (RelativeLayout) viewHolder
						.getView(R.id.re_item);
				final CheckBox cb = (CheckBox) viewHolder.getView(R.id.cb);
				TextView tv_name = (TextView) viewHolder
						.getView(R.id.tv_name);

				String name = item.getRemark();
				tv_name.setText(AbUtilStr.setString(name));

				cb.setChecked(item.isCheck());
				re_item.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						cameraPlayHoursList.get(position).setCheck(true);
						cb.setChecked(false);
						for (int i = 0; i < cameraPlayHoursList.size(); i++) {
							if (i != position) {
								if (cameraPlayHoursList.get(i).isCheck()) {
									cameraPlayHoursList.get(i).setCheck(false);
								}
							}
						}
						mAbAdapterCameraPlayHours
								.updateView(cameraPlayHoursList);
					}
				});
				cb.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						cameraPlayHoursList.get(position).setCheck(true);
						cb.setChecked(false);
						for (int i = 0; i < cameraPlayHoursList.size(); i++) {
							if (i != position) {
								if (cameraPlayHoursList.get(i).isCheck()) {
									cameraPlayHoursList.get(i).setCheck(false);
								}
							}
						}
						mAbAdapterCameraPlayHours
								.updateView(cameraPlayHoursList);
					}
				});
			}
		};

		// The three requests run independently; the time label shows the camera's own play hours
		// once its details arrive, whichever response comes last.
		getChannlList();
		getCameraPlayHoursList();

		getDeviceInfo();
	}

	/**
	 * 获取设备信息
	 */
	private void getDeviceInfo() {
		// Posts the camera id. A successful response goes to setView, a false success flag shows a
		// fixed toast, and a network failure shows the error message.
		String url = Config.getApi("/api/camera/getCameralDetail");
		AbRequestParams params = new AbRequestParams();
		params.put("id", id);
		TheApp.mAbHttpUtil.post(url,params,new AbStringHttpResponseListener() {
			@Override
			public void onStart() {
				
			}
			@Override
			public void onSuccess(int statusCode, String content) {
				Gson gson = new Gson();
				rootData = gson.fromJson(content, RootDeviceInfo.class);
				boolean status = rootData.isSuccess();
				if (status == false) {
					AbToastUtil.showToast(UpdateRealPlayInfoActivity.this, "请求失败!");
				} else {
					setView(rootData);
				}

			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				// Uses the application instance as context for the toast.
				AbToastUtil.showToast(TheApp.instance,  error.getMessage());
			}

			@Override
			public void onFinish() {
				
			}
			
		});

	}
	
	/**
	 * 设置视图信息
	 */
	protected void setView(RootDeviceInfo rootData) {
		// Copies the camera details into both the views and the fields that save later sends, so
		// saving without touching anything resubmits the current values.
		RootDeviceInfo.CameraEntity camera = rootData.getCamera();
		rootData.getPriceList();

		tv_name.setText(AbUtilStr.setString(camera.getChannel_name()));
		tv_brief.setText(AbUtilStr.setString(camera.getChannel_remark()));

		// A null city name shows the prompt text instead; chooseCityId is still taken from the
		// response.
		chooseCity = rootData.getCity_name();
		chooseCityId = rootData.getCity();
		
		if (chooseCity != null) {
			tv_city.setText("当前城市-" + chooseCity);
		} else {
			tv_city.setText("点击进入选择城市");
		}

		TheApp.mAbImageLoader.display(iv_logo, camera.getPic_url());
		channel_name = camera.getChannel_name();
		channel_remark = camera.getChannel_remark();
		// If the channel list already arrived, selectChannel finds this id in it now. If the list
		// arrives later, getChannlList calls selectChannel again, so either response order ends on
		// the camera's own channel.
		camera_channel_id = camera.getCamera_channel_id();
		selectChannel();

		// Once this is no longer -1, a later play-hours list response leaves tv_time alone, so the
		// camera's own duration label wins.
		cameraPlayHoursId = camera.getChannel_hours();
		String channel_hours_name = camera.getChannel_hours_name();
		tv_time.setText(AbUtilStr.setString(channel_hours_name, "永久"));

		// 0 is treated as 1; 1 checks the switch and 2 unchecks it. Any other value leaves the
		// switch as it was while is_show keeps that value for save.
		is_show = camera.getIs_show();
		// 如果is_show获取失败，则默认为显示
		if (is_show == 0){
			is_show = 1;
		}

		if (is_show == 1){
			sw_showInSquare.setChecked(true);
		}else if (is_show == 2){
			sw_showInSquare.setChecked(false);
		}

	}

	@Override
	public void setListeners() {
		// Bound only after a valid id, since all of these views exist only then.
		bt_title_left.setOnClickListener(this);
		tv_title_right.setOnClickListener(this);
		tv_name.setOnClickListener(this);
		iv_logo.setOnClickListener(this);
		re_brief.setOnClickListener(this);
		re_address.setOnClickListener(this);
		re_time.setOnClickListener(this);
		re_channel.setOnClickListener(this);
		tv_exit_realplay.setOnClickListener(this);

		sw_showInSquare.setOnCheckedChangeListener(this);

	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.bt_title_left:
			finish();
			break;
		case R.id.tv_title_right:

			// The channel is checked before the duration, so with neither chosen only the channel
			// message shows.
			if (camera_channel_id == -1) {
				AbToastUtil.showToast(this, "请选择一个频道");
			} else if (cameraPlayHoursId == -1) {
				AbToastUtil.showToast(this, "请选择时长");
			} else {
				updateCameraToChannel();
			}
			break;
		case R.id.tv_name:
			// Type 1 means name and type 2 means brief. The current text is handed to the edit
			// screen, which returns the same type with the new "content".
			intent = new Intent(this, UpdateRealplayInfoBackActivity.class);
			intent.putExtra("type", 1);
			intent.putExtra("content", channel_name);
			this.startActivityForResult(intent, REQUEST_CODE);
			break;
		case R.id.iv_logo:
			// A fresh UploadUtil per tap; its picked image is read back in onActivityResult's else
			// branch through this same field.
			uploadUtil = new UploadUtil();
			uploadUtil.upload(this);
			break;
		case R.id.re_brief:
			intent = new Intent(this, UpdateRealplayInfoBackActivity.class);
			intent.putExtra("type", 2);
			intent.putExtra("content", channel_remark);
			this.startActivityForResult(intent, REQUEST_CODE);
			break;
		case R.id.re_address:
			// The city screen answers with "city" and "cityId" and no "content", which is how
			// onActivityResult recognises it.
			intent = new Intent(this, CityActivity.class);
			intent.putExtra("fromWhere", "update");
			intent.putExtra("chooseCity", chooseCity);
			this.startActivityForResult(intent, REQUEST_CODE);
			break;
		case R.id.re_time:
			// The dialogs open only when their list holds at least one item; otherwise a toast
			// explains there is nothing to pick.
			if (cameraPlayHoursList.size() >= 1) {
				showCameraPlayHoursList();
			} else {
				AbToastUtil.showToast(this, "暂无时长选择");
			}
			break;
		case R.id.re_channel:
			if (channelList.size() >= 1) {
				showChannelList();
			} else {
				AbToastUtil.showToast(this, "暂无频道选择");
			}
			break;
		case R.id.tv_exit_realplay:
			cancelCameraFromChannel();
			break;
		default:
			break;
		}
	}

	/**
	 * 请求从发布到直播频道里退出的接口
	 */
	private void cancelCameraFromChannel() {
		// Signs the request with the stored user_id and token through MD5String.SignUser. On
		// success it returns type "cancel" to the caller and closes.
		String url = Config.getApi("/api/logined/camera/cancelCameraFromChannel");
		AbRequestParams params = new AbRequestParams();
		params.put("user_id",
				AbSharedUtil.getInt(TheApp.instance, "user_id"));
		String sign = MD5String.SignUser(AbSharedUtil.getInt(TheApp.instance,
				"user_id"), AbSharedUtil.getString(TheApp.instance,
				"token"));
		params.put("sign", sign);
		params.put("id", id);
		TheApp.mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

			@Override
			public void onStart() {

			}

			@Override
			public void onSuccess(int statusCode, String content) {
				Gson gson = new Gson();
				RootData rootData = gson.fromJson(content, RootData.class);
				boolean status = rootData.isSuccess();
				if (!status) {
					// A false success flag re-parses the same body as Root so
					// LoginUtils.showUserTip can react to it.
					Root mRoot = gson.fromJson(content, Root.class);
					LoginUtils.showUserTip(
							UpdateRealPlayInfoActivity.this, mRoot);
				} else {
					AbToastUtil.showToast(UpdateRealPlayInfoActivity.this, "取消设备发布成功");
					Intent intent = new Intent();
					intent.putExtra("type", "cancel");
					setResult(RESULT_OK, intent);
					finish();
				}
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				AbToastUtil.showToast(TheApp.instance,  error.getMessage());
			}

			@Override
			public void onFinish() {

			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Cancelled results are ignored, so fields and views keep their values.
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_CODE) {
				// A non-null "content" means a name (type 1) or brief (type 2) edit, and content
				// with any other type is dropped. A null "content" is read as a city result, and a
				// missing "city" then shows an error toast.
				int type = intent.getIntExtra("type", -1);
				String content = intent.getStringExtra("content");
				
				if(content != null){
					if (type == 1) {
						tv_name.setText(content);
						channel_name = content;
					} else if (type == 2) {
						tv_brief.setText(content);
						channel_remark = content;
					}
				}else{
					
					String cityStr = intent.getStringExtra("city");

					if(cityStr != null){
						
						chooseCity = cityStr;
						tv_city.setText("当前城市-" + chooseCity);
						// Defaults to 0 when the city screen sends no id.
						chooseCityId = intent.getIntExtra("cityId", 0);
						
					}else{
						AbToastUtil.showToast(this, "您所选择的城市数据有误!");
					}
					
				}
				
			} else {
				// Any other request code is taken as an image pick. The progress bar stays visible
				// until one of the upload callbacks hides it.
				File result = uploadUtil.imageResult(this, requestCode,resultCode, intent);
				if (result != null) {
					progressBar1.setVisibility(View.VISIBLE);
					uploadFile(result);
				}
			}
		}
	}

	private void uploadFile(File file) {
		// Sends the file as the "imagefile" part. Every outcome callback (success, false flag,
		// network failure) hides the progress bar.
		String url = Config.getApi("/common/photo/upload");
		AbRequestParams params = new AbRequestParams();
		try
        {
            File sdcardDir = Environment.getExternalStorageDirectory();
            String path = sdcardDir.getAbsolutePath();
            params.put("imagefile", file);
        }
        catch(Exception e){
        	e.printStackTrace();
        }
		TheApp.mAbHttpUtil.post(url,params,new AbStringHttpResponseListener() {
			@Override
			public void onSuccess(int statusCode, String content) {
				Gson gson = new Gson();
				EntityUpload rootData = gson.fromJson(content,
						EntityUpload.class);
				boolean status = rootData.isSuccess();
				if (status == false) {
					// A false flag re-parses the body as RootData to read its msg, falling back to
					// a fixed text when msg is null.
					RootData rootData2 = gson.fromJson(content,
							RootData.class);
					String msg = rootData2.getMsg();
					if (progressBar1 != null) {
						progressBar1.setVisibility(View.GONE);
					}
					if (msg != null) {
						AbToastUtil.showToast(UpdateRealPlayInfoActivity.this, msg);
					} else {
						AbToastUtil
								.showToast(UpdateRealPlayInfoActivity.this,
										"上传失败,请稍后再试!");
					}
				} else {
					if (progressBar1 != null) {
						progressBar1.setVisibility(View.GONE);
					}
					// The domain-less path is what save submits, while the full picUrl is used
					// only to show the new cover right away.
					pic_url = rootData.getNo_domain_picUrl();
					TheApp.mAbImageLoader.display(iv_logo,
							rootData.getPicUrl());
				}
			}

			@Override
			public void onStart() {
				
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				AbToastUtil.showToast(UpdateRealPlayInfoActivity.this, error.getMessage());
				if (progressBar1 != null) {
					progressBar1.setVisibility(View.GONE);
				}
			}

			@Override
			public void onFinish() {
				
			}
			
			@Override
			public void onProgress(long bytesWritten, long totalSize) {
			}
			
		});
		
		
	}

	/**
	 * 选择时间
	 */
	private void showCameraPlayHoursList() {
		// Confirm scans the whole list and takes each checked item in turn, so if several are
		// checked the last one wins. With none checked, cameraPlayHoursId and the label stay
		// unchanged.
		MyDialog dialog = new MyDialog(this) {
			@Override
			public void confirm() {
				for (int i = 0; i < cameraPlayHoursList.size(); i++) {
					if (cameraPlayHoursList.get(i).isCheck()) {
						cameraPlayHoursId = cameraPlayHoursList.get(i).getId();
						tv_time.setText(AbUtilStr.setString(cameraPlayHoursList
								.get(i).getRemark()));
					}
				}
			}
		};
		dialog.setDialogWithListView("播放时长列表", cameraPlayHoursList,
				mAbAdapterCameraPlayHours);
	}

	/**
	 * 选择频道
	 */
	private void showChannelList() {
		// Same confirm rule as the play-hours dialog: the last checked channel wins, and none
		// checked keeps camera_channel_id as it was.
		MyDialog dialog = new MyDialog(this) {
			@Override
			public void confirm() {
				for (int i = 0; i < channelList.size(); i++) {
					if (channelList.get(i).isCheck()) {
						camera_channel_id = channelList.get(i).getId();
						tv_channel.setText(AbUtilStr.setString(channelList.get(
								i).getName()));
					}
				}
			}
		};
		dialog.setDialogWithListView(getResources().getString(R.string.title_channel_list), channelList,
				mAbAdapter);
	}

	/**
	 * 请求更新直播频道接口，提交信息
	 */
	private void updateCameraToChannel() {
		// onClick only calls this once camera_channel_id and cameraPlayHoursId are both set, so
		// neither is sent as -1. "city" is always sent and is 0 if the details never arrived and
		// no city was picked.
		String url = Config
				.getApi("/api/logined/camera/updateCameraFromChannel");
		AbRequestParams params = new AbRequestParams();
		params.put("user_id",
				AbSharedUtil.getInt(TheApp.instance, "user_id"));
		String sign = MD5String.SignUser(AbSharedUtil.getInt(TheApp.instance,
				"user_id"), AbSharedUtil.getString(TheApp.instance,
				"token"));
		params.put("sign", sign);
		params.put("id", id);
		params.put("camera_channel_id", camera_channel_id);
		params.put("channel_hours", cameraPlayHoursId);
		params.put("is_show", is_show);
		if (pic_url != null) {
			params.put("pic_url", pic_url);
		}
		if (channel_name != null) {
			params.put("channel_name", channel_name);
		}
		if (channel_remark != null) {
			params.put("channel_remark", channel_remark);
		}
		params.put("city", chooseCityId);
		TheApp.mAbHttpUtil.post(url,params,new AbStringHttpResponseListener() {

			@Override
			public void onStart() {
				
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				Gson gson = new Gson();
				RootData rootData = gson.fromJson(content, RootData.class);
				boolean status = rootData.isSuccess();
				if (!status) {
					Root mRoot = gson.fromJson(content, Root.class);
					LoginUtils.showUserTip(
							UpdateRealPlayInfoActivity.this, mRoot);
				} else {
					// On success the result "update" and the "UPDATACAMERAINFO" broadcast are sent
					// only when the confirmation dialog's confirm runs, just before finishing.
					MyDialog dialog = new MyDialog(
							UpdateRealPlayInfoActivity.this) {
						@Override
						public void confirm() {
							UpdateRealPlayInfoActivity.this.setResult(RESULT_OK,new Intent().putExtra("type", "update"));
							UpdateRealPlayInfoActivity.this.sendBroadcast(new Intent("UPDATACAMERAINFO"));
							UpdateRealPlayInfoActivity.this.finish();
						}
					};
					dialog.setDialog(null, "修改成功", 2);
				}
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				AbToastUtil.showToast(TheApp.instance,  error.getMessage());
			}

			@Override
			public void onFinish() {
				
			}
			
		});
	}

	/**
	 * 获取频道列表信息
	 */
	private void getChannlList() {
		// Posts no parameters; the response replaces channelList and then reselects the camera's
		// channel.
		String url = Config.getApi("/api/camera_channel/getCameraChannelList");
		AbRequestParams params = new AbRequestParams();
		
		TheApp.mAbHttpUtil.post(url,params,new AbStringHttpResponseListener() {
			@Override
			public void onStart() {
				
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				Gson gson = new Gson();
				ChannelList rootData = gson.fromJson(content,
						ChannelList.class);
				boolean status = rootData.getSuccess();
				if (status == false) {
					AbToastUtil
							.showToast(UpdateRealPlayInfoActivity.this, "获取频道列表失败");
				} else {
					ChannelList.Page page = rootData.getPage();
					channelList = page.getList();
					// Walks backwards so remove(i) only shifts items already visited. For example,
					// statuses [1, 2, 2] remove index 2 and then index 1, leaving the first item.
					for (int i = channelList.size() - 1; i >= 0; i--){
						if (channelList.get(i).getStatus() == 2) {
							channelList.remove(i);
						}
					}

					selectChannel();
				}
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				AbToastUtil.showToast(TheApp.instance,  error.getMessage());
			}

			@Override
			public void onFinish() {
				
			}
			
		});
	}

	/**
	 * Preselects the camera's own channel (the first until its details arrive) so that saving
	 * works without opening the dialog; with an empty list camera_channel_id stays as it is.
	 */
	private void selectChannel() {
		for (int i = channelList.size() - 1; i >= 0; i--) {
			// Returns at the first match scanning from the end, and index 0 is taken when nothing
			// matches. With ids [5, 8, 9] and camera_channel_id 8 the result is 8; with 3 it falls
			// back to 5.
			if (i == 0 || channelList.get(i).getId() == camera_channel_id) {
				camera_channel_id = channelList.get(i).getId();
				tv_channel.setText(AbUtilStr.setString(channelList.get(i).getName(), "暂无频道"));
				return;
			}
		}
	}

	/**
	 * 获取直播时间信息
	 */
	private void getCameraPlayHoursList() {
		String url = Config.getApi("/common/getCameraPlayHoursList");
		AbRequestParams params = new AbRequestParams();
		// Requests play-hours type 1. A false flag re-parses the body as RootData for its msg,
		// falling back to a fixed text.
		params.put("type", 1);

		TheApp.mAbHttpUtil.post(url, params,new AbStringHttpResponseListener() {
			@Override
			public void onStart() {
				
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				Gson gson = new Gson();
				RootCameraPlayHoursList rootData = gson.fromJson(
						content, RootCameraPlayHoursList.class);
				boolean status = rootData.isSuccess();
				if (status == false) {
					RootData rootData2 = gson.fromJson(content,
							RootData.class);
					String msg = rootData2.getMsg();
					if (msg != null) {
						AbToastUtil.showToast(UpdateRealPlayInfoActivity.this, msg);
					} else {
						AbToastUtil.showToast(UpdateRealPlayInfoActivity.this,
								"获取直播播放时长列表失败");
					}
				} else {
					// The list field is swapped for the server's list; with an empty result, or
					// once setView has shown the camera's own play hours, the time label keeps
					// what setView or the layout put there.
					cameraPlayHoursList = rootData.getList();
					if (cameraPlayHoursList.size() >= 1 && cameraPlayHoursId == -1) {
						tv_time.setText(AbUtilStr.setString(
								cameraPlayHoursList.get(0).getRemark(),
								"暂无直播播放时长信息"));
					}
				}
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				AbToastUtil.showToast(TheApp.instance,  error.getMessage());
			}

			@Override
			public void onFinish() {
			
			}
			
			
		});
		
	}

	/**
	 * Created with the object, so the image branch of onActivityResult always has an instance even
	 * if the logo was never tapped; each logo tap replaces it.
	 */
	private UploadUtil uploadUtil = new UploadUtil();

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Checked maps to 1 and unchecked to 2, the same mapping setView uses when reading the
		// camera details.
		if (isChecked == true){
			is_show = 1;
		}else{
			is_show = 2;
		}
	}
}
