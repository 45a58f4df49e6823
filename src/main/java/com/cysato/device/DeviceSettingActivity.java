/*
 * Shows and edits one camera's settings. It reads the id, serial, name and picture path from the
 * launching Intent, then fetches the camera's server record and, through EZOpenSDK in background
 * tasks, its camera info and arming state. Rows and title buttons open sub-screens, and
 * onActivityResult folds their results back into the name, reminder window and defence fields. A
 * logo tap leads to an image upload whose path is held in pic_url until the title's save action
 * posts the name and the changed picture. Deletion first unbinds the camera on the server, and
 * only on success removes it through the SDK.
 */
package com.cysato.device;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cysato.MainActivity;
import com.cysato.R;
import com.cysato.TheApp;
import com.cysato.entity.EntityUpload;
import com.cysato.entity.Root;
import com.cysato.entity.RootData;
import com.cysato.entity.RootDeviceInfo;
import com.cysato.realplay.UpdateRealplayInfoBackActivity;
import com.cysato.util.AsyncTaskUtil;
import com.cysato.util.Config;
import com.cysato.util.LoginUtils;
import com.cysato.util.MD5String;
import com.cysato.widget.MyDialog;
import com.ugiant.AbActivity;
import com.ugiant.http.AbRequestParams;
import com.ugiant.http.AbStringHttpResponseListener;
import com.ugiant.util.AbSharedUtil;
import com.ugiant.util.AbToastUtil;
import com.ugiant.util.AbUtilStr;
import com.ugiant.util.api.UploadUtil;
import com.videogo.exception.BaseException;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.bean.EZCameraInfo;

import java.io.File;
import java.util.List;

/**
 * 设备设置的界面
 */
public class DeviceSettingActivity extends AbActivity implements View.OnClickListener {

    private RelativeLayout rl_activity_detection_reminders_equipment_setting_activity;//活动检测提醒
    private RelativeLayout rl_cloud_storage_equipment_setting_activity;//设备云存储
    private RelativeLayout rl_choose_wifi_equipment_setting_activity;//选择Wifi
    private RelativeLayout rl_storage_status_equipment_setting_activity;//存储状态
    private RelativeLayout rl_equipment_version_equipment_setting_activity;//设备版本
    private RelativeLayout rl_equipment_divert_equipment_setting_activity;//设备转移
    private Button bt_delete_equipment_settings_activity;//删除设备
    private Button bt_title_left;
    private TextView tv_title_right;
    private TextView tv_title_name;
    private TextView tv_name;
    private ImageView iv_logo;
    /**
     * Server-relative picture path. An upload replaces it with the new no-domain path, and save
     * sends it only when it no longer equals mPic_Url.
     */
    private String pic_url;
    private String device_name;
    /**
     * Server-side camera id from the Intent, -1 when absent. It keys every app-server request here
     * and is passed to the move and reminder screens.
     */
    private int id;
    private String device_serial;
    /**
     * Request code for the rename screen. onActivityResult treats any code other than this one and
     * REMINDER_CODE as an image-picker result.
     */
    private static final int REQUEST_CODE = 1;
    private static final int REMINDER_CODE = 2;
    /**
     * Arming state. It stays -1 until getDeviceInfo finds this serial in the SDK camera list or
     * the reminder screen returns a value, and is passed to the reminder screen as it is.
     */
    private int defence = -1;
    /**
     * Reminder window. getCameralDetail fills it, defaulting to 08:00:00 to 20:00:00, and the
     * reminder screen's result overwrites it.
     */
    private String start_time;

    private String end_time;
    /**
     * Assigned from the SDK inside getCameraInfo's background step. If that call throws, it stays
     * null and the arming-state lookup is skipped.
     */
    EZCameraInfo cameraInfo;

    /**
     * Error code of the last failed SDK delete. It is written in the background step and read in
     * refresh to choose the toast.
     */
    private int mErrorCode = 0;

    /**
     * Picture path as last known on the server, used as the baseline that pic_url is compared
     * against on save.
     */
    private String mPic_Url;

    private ProgressBar progressBar1;

    /**
     * Replaced on each logo tap. onActivityResult asks the current instance to turn a picker
     * result into a file.
     */
    private UploadUtil uploadUtil = new UploadUtil();//上传类

    /**
     * initViews must run first. It reads the id and device_serial that initData's requests send,
     * and it binds the views that setListeners attaches to.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_setting);
        initViews();
        initData();
        setListeners();
    }

    @Override
    public void initViews() {

        id = getIntent().getIntExtra("id", -1);
        device_serial = getIntent().getStringExtra("device_serial");// 设置设备序列号
        pic_url = getIntent().getStringExtra("pic_url");// 设置图像路径

        // Both paths start equal, so a save with no upload leaves pic_url out of the request.
        mPic_Url = pic_url;

        device_name = getIntent().getStringExtra("device_name");
        rl_activity_detection_reminders_equipment_setting_activity = (RelativeLayout) findViewById(R.id.rl_activity_detection_reminders_equipment_setting_activity);
        rl_cloud_storage_equipment_setting_activity = (RelativeLayout) findViewById(R.id.rl_cloud_storage_equipment_setting_activity);
        rl_choose_wifi_equipment_setting_activity = (RelativeLayout) findViewById(R.id.rl_choose_wifi_equipment_setting_activity);
        rl_storage_status_equipment_setting_activity = (RelativeLayout) findViewById(R.id.rl_storage_status_equipment_setting_activity);
        rl_equipment_version_equipment_setting_activity = (RelativeLayout) findViewById(R.id.rl_equipment_version_equipment_setting_activity);
        rl_equipment_divert_equipment_setting_activity = (RelativeLayout) findViewById(R.id.rl_equipment_divert_equipment_setting_activity);
        bt_delete_equipment_settings_activity = (Button) findViewById(R.id.bt_delete_equipment_settings_activity);
        tv_name = (TextView) findViewById(R.id.tv_name);

        // 获取设备标识
        iv_logo = (ImageView) findViewById(R.id.iv_logo);
        tv_name.setText(AbUtilStr.setString(device_name));
        TheApp.mAbImageLoader.display(iv_logo, pic_url);

        tv_title_name = (TextView) findViewById(R.id.tv_title_name);
        bt_title_left = (Button) findViewById(R.id.bt_title_left);

        tv_title_right = (TextView) findViewById(R.id.tv_title_right);
        // The title's right-hand text serves as the save button, and its click calls
        // updateCameraToChannel.
        tv_title_right.setVisibility(View.VISIBLE);
        tv_title_right.setText("保存");

        tv_title_name.setText("设备设置");
        progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);  // 进度条
    }

    @Override
    public void initData() {
        // Both lookups start at once: getCameraInfo goes through the SDK in a background task, and
        // getCameralDetail posts to the app server. Neither waits for the other, so the fields
        // they set may arrive in either order.
        getCameraInfo();//获取摄像头信息
        getCameralDetail();
    }

    @Override
    public void setListeners() {
        rl_activity_detection_reminders_equipment_setting_activity.setOnClickListener(this);
        rl_cloud_storage_equipment_setting_activity.setOnClickListener(this);
        rl_choose_wifi_equipment_setting_activity.setOnClickListener(this);
        rl_storage_status_equipment_setting_activity.setOnClickListener(this);
        rl_equipment_version_equipment_setting_activity.setOnClickListener(this);
        rl_equipment_divert_equipment_setting_activity.setOnClickListener(this);
        bt_delete_equipment_settings_activity.setOnClickListener(this);
        bt_title_left.setOnClickListener(this);
        tv_title_right.setOnClickListener(this);
        tv_name.setOnClickListener(this);  // 修改名称
        iv_logo.setOnClickListener(this);  // 修改头像
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id. Only the rename and reminder screens are started for a result;
        // the other screens return nothing to this activity.
        switch (v.getId()) {
            case R.id.tv_name: { // 修改设备名称
                Intent renameIntent = new Intent(this,
                        UpdateRealplayInfoBackActivity.class);
                // Type 1 marks a name edit. onActivityResult accepts the returned content only
                // when type 1 comes back.
                renameIntent.putExtra("type", 1);
                renameIntent.putExtra("content", device_name);
                startActivityForResult(renameIntent, REQUEST_CODE);
            }
            break;
            case R.id.iv_logo: { // 选择修改头像
                // A fresh UploadUtil is made for each tap, and upload(this) hands it this
                // activity. Its outcome comes back through onActivityResult under a request code
                // other than 1 or 2.
                uploadUtil = new UploadUtil();
                uploadUtil.upload(this);
            }
            break;

            case R.id.rl_equipment_divert_equipment_setting_activity:
                //进入设备转移界面
                Intent moveIntent = new Intent(this, DeviceMoveActivity.class);
                moveIntent.putExtra("id", id);// 设备id
                startActivity(moveIntent);
                break;
            case R.id.rl_activity_detection_reminders_equipment_setting_activity://进入活动检测提醒的界面
                Intent reminderIntent = new Intent(this, DetectionReminderActivity.class);
                reminderIntent.putExtra("device_name", device_name);
                reminderIntent.putExtra("device_serial", device_serial);
                // Passes the current window and defence. These may still be null and -1 if the
                // detail and SDK lookups have not finished yet.
                reminderIntent.putExtra("start_time", start_time);
                reminderIntent.putExtra("end_time", end_time);
                reminderIntent.putExtra("id", id);
                reminderIntent.putExtra("defence", defence);
                startActivityForResult(reminderIntent, REMINDER_CODE);
                break;
            case R.id.rl_cloud_storage_equipment_setting_activity://进入云存储的界面
                AbToastUtil.showToast(this, "请等待开通!");
                break;
            case R.id.rl_choose_wifi_equipment_setting_activity:// 选择Wifi

                startActivity(new Intent(this, WiFiChoiceActivity.class));

                break;
            case R.id.rl_storage_status_equipment_setting_activity:// 进入存储状态页

                Intent storageIntent = new Intent(this, StorageStatusActivity.class);
                storageIntent.putExtra("device_name", device_name);
                storageIntent.putExtra("device_serial", device_serial);
                startActivity(storageIntent);
                break;
            case R.id.rl_equipment_version_equipment_setting_activity:// 跳转到设备版本
                Intent intent = new Intent(this, DeviceVersionActivity.class);
                intent.putExtra("device_name", device_name);
                intent.putExtra("device_serial", device_serial);
                startActivity(intent);

                break;
            case R.id.bt_delete_equipment_settings_activity:// 点击后删除设备
                // Deletion starts with the server unbind. The SDK delete follows only from
                // cancelCamera's success callback.
                cancelCamera();

                break;
            case R.id.tv_title_right:
                updateCameraToChannel();
                break;
            case R.id.bt_title_left://返回键
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 更改摄像头信息
     */
    private void updateCameraToChannel() {
        // Every app-server request here sends user_id, a sign built by MD5String.SignUser from
        // user_id and the stored token, and the camera id.
        String url = Config.getApi("/api/logined/camera/updateCameraDetail");
        AbRequestParams params = new AbRequestParams();
        params.put("user_id", AbSharedUtil.getInt(TheApp.instance, "user_id"));
        String sign = MD5String.SignUser(AbSharedUtil.getInt(TheApp.instance, "user_id"), AbSharedUtil.getString(TheApp.instance, "token"));
        params.put("sign", sign);
        params.put("id", id);

        // Example: the detail load sets both fields to path P. After an upload, pic_url becomes
        // path Q, so Q is sent. With no upload they match and the field is omitted. A null pic_url
        // is never sent.
        if (pic_url != null && !pic_url.equals(mPic_Url)) {
            params.put("pic_url", pic_url);
        }

        // The check reads the label's text, but the value sent is device_name. onActivityResult
        // keeps the two in step after a rename.
        if (!TextUtils.isEmpty(tv_name.getText().toString().trim())) {
            params.put("device_name", device_name);
        } else {
            AbToastUtil.showToast(this, "请输入修改的设备名!");
        }

        TheApp.mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

            @Override
            public void onSuccess(int statusCode, String content) {
                Gson gson = new Gson();
                RootData rootData = gson.fromJson(content, RootData.class);
                boolean success = rootData.isSuccess();
                // On failure, the same body is parsed again as Root for LoginUtils.showUserTip.
                if (!success) {
                    LoginUtils.showUserTip(DeviceSettingActivity.this, gson.fromJson(
                            content, Root.class));
                } else {
                    // On success a dialog is shown, and the screen reports back only when confirm
                    // is called.
                    new MyDialog(DeviceSettingActivity.this) {

                        @Override
                        public void confirm() {
                            // 修改成功关闭此页面
                            DeviceSettingActivity.this.setResult(RESULT_OK, new Intent().putExtra("type", "update"));
                            // The caller gets RESULT_OK with type "update", and the
                            // UPDATACAMERAINFO broadcast goes to any registered receiver, before
                            // the screen closes.
                            DeviceSettingActivity.this.sendBroadcast(new Intent("UPDATACAMERAINFO"));
                            DeviceSettingActivity.this.finish();
                        }

                    }.setDialog(null, "修改成功", 2);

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
                // A transport failure only shows the error message and leaves every field
                // unchanged.
                AbToastUtil.showToast(TheApp.instance, error.getMessage());
            }

        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result other than RESULT_OK is ignored for all three kinds of request.
        if (resultCode == RESULT_OK) {
            // 处理intent 的返回值
            if (requestCode == REQUEST_CODE) {
                int type = data.getIntExtra("type", -1);
                String content = data.getStringExtra("content");
                // Example: the rename screen returns type 1 and "Hall". The label and device_name
                // both become "Hall", ready for the next save.
                if (content != null && type == 1) {
                    tv_name.setText(content);
                    device_name = content;
                }
            } else if (requestCode == REMINDER_CODE) {

                // Takes whatever the reminder screen returned. A missing defence extra becomes -1.
                start_time = data.getStringExtra("start_time");
                end_time = data.getStringExtra("end_time");
                defence = data.getIntExtra("defence", -1);
            } else {
                // Any request code other than REQUEST_CODE or REMINDER_CODE is treated as an
                // image-picker result.
                File file = uploadUtil.imageResult(this, requestCode, resultCode,
                        data);
                // When imageResult gives null, neither the spinner nor the upload is started.
                if (file != null) {
                    progressBar1.setVisibility(View.VISIBLE);
                    uploadFile(file);
                }
            }
        }
    }

    /**
     * 上传图片
     */
    private void uploadFile(File file) {
        // Sends the chosen file under the imagefile parameter. The spinner shown before this call
        // is hidden on success, on a failed response and on a transport failure.
        String url = Config.getApi("/common/photo/upload");
        AbRequestParams params = new AbRequestParams();
        try {
            String sdcard = Environment.getExternalStorageDirectory()
                    .getAbsolutePath();
            params.put("imagefile", file);
        } catch (Exception e) {
            e.printStackTrace();
        }
        TheApp.mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int statusCode, String content) {

                Gson gson = new Gson();
                // The body is parsed first as EntityUpload to get the success flag and URLs. On
                // failure it is parsed a second time as RootData only to read msg.
                EntityUpload rootData = gson.fromJson(content, EntityUpload.class);

                boolean success = rootData.isSuccess();

                if (!success) {

                    RootData data = gson.fromJson(content, RootData.class);
                    String msg = data.getMsg();

                    // A null msg falls back to a generic try-again message.
                    if (msg != null) {
                        AbToastUtil.showToast(DeviceSettingActivity.this, msg);
                    } else {
                        AbToastUtil.showToast(DeviceSettingActivity.this,
                                "上传失败,请稍后再试!");
                    }
                    if (progressBar1 != null) {
                        progressBar1.setVisibility(View.GONE);
                    }

                } else {
                    if (progressBar1 != null) {
                        progressBar1.setVisibility(View.GONE);
                    }

                    // Two URLs are kept apart: the no-domain path goes into pic_url for the later
                    // save, and the full picUrl is only displayed. The server copy of the camera
                    // changes only when the title save runs.
                    DeviceSettingActivity.this.pic_url = rootData.getNo_domain_picUrl();
                    TheApp.mAbImageLoader.display(iv_logo, rootData.getPicUrl());
                }
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onFailure(int statusCode, String content,
                                  Throwable error) {
                AbToastUtil.showToast(DeviceSettingActivity.this, error.getMessage());
                if (progressBar1 != null) {
                    progressBar1.setVisibility(View.GONE);
                }
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {

            }

        });
    }

    /**
     * 删除摄像头
     */
    private void deleteDevice() {

        // method runs in the background and returns a Boolean, and refresh receives that value to
        // pick the outcome.
        AsyncTaskUtil.Callback callback = new AsyncTaskUtil.Callback() {

            @Override
            public void refresh(Object result) {
                boolean success = (Boolean) result;
                if (success) {
                    AbToastUtil.showToast(DeviceSettingActivity.this, "解除绑定成功!");
                    // On success a CHANGE_DEVICE broadcast is sent and MainActivity is started.
                    // This screen is not finished here.
                    Intent intent = new Intent(DeviceSettingActivity.this, MainActivity.class);
                    intent.putExtra("", "");
                    Intent inten = new Intent();
                    inten.setAction("CHANGE_DEVICE");
                    sendBroadcast(inten);
                    startActivity(intent);
                } else {
                    // mErrorCode holds the code caught in method. 20006 shows a network message,
                    // 20004 and 10002 show nothing, and any other code shows a generic failure.
                    switch (mErrorCode) {
                        case 20006:

                            AbToastUtil.showToast(DeviceSettingActivity.this, "删除失败，请检查您的网络");
                            break;
                        case 20004:
                        case 10002:

                            break;

                        default:
                            AbToastUtil.showToast(DeviceSettingActivity.this, "删除失败");
                            break;
                    }
                }
            }

            @Override
            public Object method() {
                boolean success = false;
                try {
                    // A deleteDevice call that returns without an exception counts as success. A
                    // BaseException records its error code instead.
                    EZOpenSDK.getInstance().deleteDevice(device_serial); // 设备删除
                    success = true;
                } catch (BaseException e) {
                    // 获取失败,并获取错误码
                    mErrorCode = e.getErrorCode();
                    success = false;
                }
                return success;
            }
        };

        AsyncTaskUtil asyncTaskUtil = new AsyncTaskUtil(callback);
        asyncTaskUtil.execute();

    }

    /**
     * 获取摄像头信息
     */
    private void getCameraInfo() {
        // Fetches the EZCameraInfo for device_serial in the background. Once refresh runs, it
        // chains getDeviceInfo with the camera id.
        AsyncTaskUtil.Callback callback = new AsyncTaskUtil.Callback() {

            @Override
            public void refresh(Object result) {
                // 更新该布撤防状态
                if (cameraInfo != null) {
                    // getDeviceInfo receives the camera id, but it searches the list by
                    // device_serial.
                    getDeviceInfo(cameraInfo.getCameraId());
                }
            }

            @Override
            public Object method() {
                try {
                    cameraInfo = EZOpenSDK.getInstance().getCameraInfo(
                            device_serial);

                    String device_name = cameraInfo.getCameraName();
                    int defence = cameraInfo.getDefence();

                    int defence2 = cameraInfo.getDefence();

                } catch (BaseException e) {
                    e.printStackTrace();
                    // The in-thread toast variant is used because this catch runs inside the
                    // background step.
                    AbToastUtil.showToastInThread(DeviceSettingActivity.this, "获取摄像头信息失败!");
                }
                // Returns the shared field. refresh checks that field, not the result, before
                // chaining.
                return cameraInfo;
            }
        };

        AsyncTaskUtil asyncTaskUtil = new AsyncTaskUtil(callback);
        asyncTaskUtil.execute();
    }


    /**
     * 获取设备信息查看设备布撤防状态
     */
    private void getDeviceInfo(String cameraId) {

        AsyncTaskUtil.Callback callback = new AsyncTaskUtil.Callback() {

            // refresh is empty, because the only result is the defence field written in the
            // background step.
            @Override
            public void refresh(Object result) {

            }

            @Override
            public Object method() {
                try {
                    // Only page 0 with up to 20 cameras is requested, so a serial not among them
                    // leaves defence as it was. If several entries match, the last one wins.
                    List<EZCameraInfo> cameraList = EZOpenSDK.getInstance()
                            .getCameraList(0, 20);
                    for (int i = 0; i < cameraList.size(); i++) {
                        if (cameraList.get(i).getDeviceSerial().equals(device_serial)) {
                            defence = cameraList.get(i).getDefence();// 获取布撤防状态
                        }
                    }
                    return null;
                } catch (BaseException e) {
                    e.printStackTrace();
                    AbToastUtil.showToastInThread(DeviceSettingActivity.this, "获取设备信息失败!");
                }
                return null;
            }
        };

        AsyncTaskUtil asyncTaskUtil = new AsyncTaskUtil(callback);
        asyncTaskUtil.execute();

    }

    /**
     * Unbinds the camera from the account on the app server. Only a response that reports success
     * leads to deleteDevice removing it through EZOpenSDK.
     */
    private void cancelCamera() {
        String url = Config.getApi("/api/logined/camera/cancelCamera");
        AbRequestParams params = new AbRequestParams();
        params.put("user_id", AbSharedUtil.getInt(TheApp.instance, "user_id"));
        String sign = MD5String.SignUser(AbSharedUtil.getInt(TheApp.instance, "user_id"), AbSharedUtil.getString(TheApp.instance, "token"));
        params.put("sign", sign);
        params.put("id", id);

        TheApp.mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

            @Override
            public void onSuccess(int statusCode, String content) {

                Gson gson = new Gson();
                RootData rootData = gson.fromJson(content, RootData.class);
                boolean success = rootData.isSuccess();
                if (!success) {
                    AbToastUtil.showToast(DeviceSettingActivity.this, rootData.getMsg() + "");
                } else {
                    deleteDevice();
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
                // A transport failure only shows the error message, and the SDK delete is not
                // attempted.
                AbToastUtil.showToast(TheApp.instance, error.getMessage());
            }

        });
    }

    /**
     * 获取摄像头详情
     */
    private void getCameralDetail() {

        // Loads the server's record for this id and overwrites the serial, picture path and name
        // from the Intent. The on-screen label and logo are not refreshed here.
        String url = Config.getApi("/api/camera/getCameralDetail");
        AbRequestParams params = new AbRequestParams();
        params.put("user_id", AbSharedUtil.getInt(TheApp.instance, "user_id"));
        String sign = MD5String.SignUser(AbSharedUtil.getInt(TheApp.instance, "user_id"), AbSharedUtil.getString(TheApp.instance, "token"));
        params.put("sign", sign);
        params.put("id", id);

        TheApp.mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

            @Override
            public void onSuccess(int statusCode, String content) {
                Gson gson = new Gson();
                RootDeviceInfo rootData = gson.fromJson(content, RootDeviceInfo.class);
                boolean success = rootData.isSuccess();
                if (!success) {

                    RootData data = gson.fromJson(content, RootData.class);
                    LoginUtils.showUserTip(DeviceSettingActivity.this, gson.fromJson(content, Root.class));
                } else {

                    // Later SDK calls, including the delete, use this server-supplied serial from
                    // here on.
                    device_serial = rootData.getCamera().getDevice_serial();

                    pic_url = rootData.getCamera().getPic_url();
                    // Resets the save baseline, so the freshly loaded path does not count as a
                    // change.
                    mPic_Url = pic_url;
                    device_name = rootData.getCamera().getDevice_name();

                    start_time = rootData.getCamera().getStart_time();
                    end_time = rootData.getCamera().getEnd_time();

                    // If either bound is missing, both are replaced. Example: start 09:00:00 with
                    // end null becomes 08:00:00 to 20:00:00.
                    if (start_time == null || end_time == null) {
                        start_time = "08:00:00";
                        end_time = "20:00:00";
                    }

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
