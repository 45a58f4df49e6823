/*
 * Lets the user pick cameras, a share name and a share duration, then sends a camera-share invite
 * to the friend whose id arrives in the launching intent. onCreate runs initViews, initData and
 * setListeners in that order, and initData starts two POST requests: one for the cameras that can
 * be shared with that friend and one for the duration options. Both lists are held in fields, and
 * each entity's check flag records what the user has picked. cameraPlayHoursId holds the chosen
 * duration. Tapping share validates the name, the selected cameras and the duration, then posts
 * the invite and closes the screen on success.
 */
package com.cysato.my;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cysato.R;
import com.cysato.TheApp;
import com.cysato.entity.Root;
import com.cysato.entity.RootCameraPlayHoursList;
import com.cysato.entity.RootCameralList;
import com.cysato.entity.RootData;
import com.cysato.util.Config;
import com.cysato.util.LoginUtils;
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
import com.ugiant.widget.LinearListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 摄像机分享
 * 
 */
public class ShareDeviceActivity extends AbActivity implements OnClickListener {
    private TextView tv_title_name, tv_title_right,tv_share, tv_time;
    private Button bt_title_left;
    private LinearListView context_list;
    private RelativeLayout re_time;
    /**
     * Rows of the camera list; each entity's check flag is its selection state, and the
     * camera-list response replaces this list.
     */
    private List<RootCameralList.PageEntity.ListEntity> list = new ArrayList<>();
    private AbAdapter<RootCameralList.PageEntity.ListEntity> mAbAdapter;
    private EditText et_group_name;
    private AbAdapter<RootCameraPlayHoursList.ListEntity> mAbAdapterCameraPlayHours;
    /**
     * Duration options shown in the picker dialog; each entity's check flag marks the option
     * ticked inside the dialog.
     */
    private List<RootCameraPlayHoursList.ListEntity> cameraPlayHoursList = new ArrayList<>();
    /**
     * Selected duration option id, with -1 meaning none; it is set to the first option when the
     * options load, or by the dialog's confirm.
     */
    private int cameraPlayHoursId=-1;
    /**
     * Friend user id from the intent extra, or -1 when the extra is absent; it is sent as
     * friend_user_id and as friend_user_ids.
     */
    private int frined_Id;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_device);
        // initViews must run first because initData's camera request reads frined_Id and the
        // duration callback writes to tv_time.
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
        tv_title_name.setText("分享设备");
        tv_share = (TextView) findViewById(R.id.tv_share);
        et_group_name = (EditText) findViewById(R.id.et_group_name);
        re_time = (RelativeLayout) findViewById(R.id.re_time);
        tv_time = (TextView) findViewById(R.id.tv_time);
        // Read here so it is already set when initData sends the camera-list request.
        frined_Id = getIntent().getIntExtra("frined_Id", -1);
    }

    /**
     * Builds both adapters and starts both network loads; the results arrive later on the response
     * listeners.
     */
    @Override
    public void initData() {
        context_list = (LinearListView) findViewById(R.id.context_list);
        list=new ArrayList<RootCameralList.PageEntity.ListEntity>();
        mAbAdapter = new AbAdapter<RootCameralList.PageEntity.ListEntity>(this, list,
                R.layout.adapter_choice_item) {

            @Override
            public void convert(AbViewHolder viewHolder, final RootCameralList.PageEntity.ListEntity item, final int position) {
                // Each row holds a camera name and a checkbox.
                RelativeLayout rl_choice = (RelativeLayout) viewHolder.getView(R.id.rl_choice);
                TextView tv_name = (TextView) viewHolder.getView(R.id.tv_name);
                final CheckBox cb_choice_id = (CheckBox) viewHolder.getView(R.id.cb_choice_id);
                cb_choice_id.setChecked(false);
                tv_name.setText(item.getDevice_name());

                // Tapping the row flips the check flag of the entry at this position and mirrors
                // the new state on the checkbox, so the row and its box behave the same.
                rl_choice.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (item.isCheck()) {
                            list.get(position).setCheck(false);
                            cb_choice_id.setChecked(false);
                        } else {
                            list.get(position).setCheck(true);
                            cb_choice_id.setChecked(true);
                        }
                    }
                });

                cb_choice_id.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (item.isCheck()) {
                            list.get(position).setCheck(false);
                            cb_choice_id.setChecked(false);
                        } else {
                            list.get(position).setCheck(true);
                            cb_choice_id.setChecked(true);
                        }
                    }
                });
            }
        };
        // The adapter starts with the empty list; getCamareList fills it when the response
        // arrives.
        context_list.setAdapter(mAbAdapter);
        getCamareList();

        mAbAdapterCameraPlayHours = new AbAdapter<RootCameraPlayHoursList.ListEntity>(this, cameraPlayHoursList,
                R.layout.item_channel_list) {

            @Override
            public void convert(AbViewHolder viewHolder, final RootCameraPlayHoursList.ListEntity item, final int position) {

                RelativeLayout re_item = (RelativeLayout) viewHolder.getView(R.id.re_item);
                final CheckBox cb = (CheckBox) viewHolder.getView(R.id.cb);
                TextView tv_name = (TextView) viewHolder.getView(R.id.tv_name);
                String name = item.getRemark();
                tv_name.setText(AbUtilStr.setString(name));
                // The box is drawn from the entity's flag, so a redraw shows the current
                // selection.
                cb.setChecked(item.isCheck());
                re_item.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Single choice: tick this option, then clear every other checked one.
                        // Example: options 0, 1 and 2 with 0 ticked; tapping 2 leaves the flags as
                        // false, false, true.
                        cameraPlayHoursList.get(position).setCheck(true);
                        cb.setChecked(false);
                        for (int i = 0; i < cameraPlayHoursList.size(); i++) {
                            if (i != position) {
                                if (cameraPlayHoursList.get(i).isCheck()) {
                                    cameraPlayHoursList.get(i).setCheck(false);
                                }
                            }
                        }

                        // Redraws the rows so each box picks up its new flag.
                        mAbAdapterCameraPlayHours.updateView(cameraPlayHoursList);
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
                        mAbAdapterCameraPlayHours.updateView(cameraPlayHoursList);
                    }
                });
            }
        };
        // Runs after the duration adapter exists, because the dialog later shows the loaded list
        // through it.
        getCameraPlayHoursList();
    }

    @Override
    public void setListeners() {
        bt_title_left.setOnClickListener(this);
        tv_share.setOnClickListener(this);
        re_time.setOnClickListener(this);
        // The time row and its label text both open the same picker.
        tv_time.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_title_left:
                finish();
                break;
            case R.id.tv_share:
                // The trimmed name must not be empty; the same trimmed text is sent as the title
                // in addCameraInvite.
                String groupName=et_group_name.getText().toString().trim();
                if(TextUtils.isEmpty(groupName)){
                    AbToastUtil.showToast(this, "请输入分享名称!");
                    return;
                }

                // Joins the ids of the checked cameras with commas, and isOne keeps a comma from
                // going before the first id. Example: checked ids 12 and 40 give "12,40".
                boolean isOne=true;
                String camera_ids = "";
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).isCheck()) {
                        String camera_channel_id=String.valueOf(list.get(i).getId());
                        if(isOne){
                            camera_ids=camera_channel_id;
                            isOne=false;
                        }else{
                            camera_ids=camera_ids+","+camera_channel_id;
                        }
                    }
                }
                // An empty string means no camera was checked.
                if(TextUtils.isEmpty(camera_ids.trim())){
                    AbToastUtil.showToast(this, "请选择分享的设备!");
                    return;
                }
                // The id stays at -1 only if no duration option was ever loaded or chosen.
                if(cameraPlayHoursId==-1){
                    AbToastUtil.showToast(this, "请选择时长");
                    return;
                }
                addCameraInvite(camera_ids);
                break;
            case R.id.re_time:
                // The dialog opens only when at least one duration option has loaded; otherwise a
                // toast says none is available.
                if (cameraPlayHoursList.size() >= 1) {
                    showCameraPlayHoursList();
                } else {
                    AbToastUtil.showToast(ShareDeviceActivity.this, "暂无时长选择");
                }
                break;
            case R.id.tv_time:
                if (cameraPlayHoursList.size() >= 1) {
                    showCameraPlayHoursList();
                } else {
                    AbToastUtil.showToast(ShareDeviceActivity.this, "暂无时长选择");
                }
                break;
            default:
                break;
        }
    }

    /**
     * 获取相机列表
     * */
    private void getCamareList() {
        // Lists the cameras that can be shared with the given friend user.
        String url = Config.getApi("/api/logined/camera_invite/getCameraListCanToBeInvite");
        AbRequestParams params = new AbRequestParams();
        // Authenticates with the stored user id and a sign computed by MD5String.SignUser from
        // that id and the stored token.
        params.put("user_id", AbSharedUtil.getInt(TheApp.instance, "user_id"));
        String sign = MD5String.SignUser(AbSharedUtil.getInt(TheApp.instance, "user_id"),
                AbSharedUtil.getString(TheApp.instance, "token"));
        params.put("sign", sign);
        params.put("friend_user_id", frined_Id);
        params.put("page_number", 1);
        // Asks for page 1 with a page size of 2000, so up to 2000 cameras arrive in a single
        // request.
        params.put("page_size", 2000);
        TheApp.mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
            }

            @SuppressWarnings("static-access")
            @Override
            public void onSuccess(int statusCode, String content) {
                Gson gson = new Gson();
                // The body is parsed as the camera-list type first; if success is false, it is
                // parsed again as Root so LoginUtils.showUserTip can report the error.
                RootCameralList rootData = gson.fromJson(content, RootCameralList.class);
                boolean success = rootData.isSuccess( );
                if (!success) {
                    Root rootError = gson.fromJson(content, Root.class);
                    LoginUtils.showUserTip(ShareDeviceActivity.this, rootError);
                } else {
                    // Replaces the field and hands it to the adapter, so the click handlers'
                    // list.get(position) indexes the same rows the adapter shows.
                    list = rootData.getPage().getList();
                    mAbAdapter.updateView(list);
                }
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                // Network failures show the throwable's message, using the application context.
                AbToastUtil.showToast(TheApp.instance, error.getMessage());
            }
        });
    }

    /**
     * 添加分享
     * */
    private void addCameraInvite(String camera_ids) {
        // Creates the share for the selected cameras, friend and duration.
        String url=Config.getApi("/api/logined/camera_invite/addCameraInvite");
        AbRequestParams params = new AbRequestParams();
        params.put("user_id", AbSharedUtil.getInt(TheApp.instance, "user_id"));
        String sign = MD5String.SignUser(AbSharedUtil.getInt(TheApp.instance, "user_id"),
                AbSharedUtil.getString(TheApp.instance, "token"));
        params.put("sign", sign);
        params.put("title", et_group_name.getText().toString().trim());
        params.put("camera_ids", camera_ids);
        params.put("friend_user_ids", frined_Id);
        // Sends the selected duration option's id, not a count of hours.
        params.put("shared_hours", cameraPlayHoursId);
        TheApp.mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                Gson gson = new Gson();
                RootData rootData = gson.fromJson(content, RootData.class);
                boolean success = rootData.isSuccess( );
                if (!success) {
                    Root rootError = gson.fromJson(content, Root.class);
                    LoginUtils.showUserTip(ShareDeviceActivity.this, rootError);
                    // On failure both the user tip and the server's message are shown.
                    AbToastUtil.showToast(ShareDeviceActivity.this, rootData.getMsg());
                } else {
                    AbToastUtil.showToast(ShareDeviceActivity.this, "分享成功!");
                    // The screen closes only after the server reports success.
                    finish();
                }
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                AbToastUtil.showToast(TheApp.instance, error.getMessage());
            }
        });
    }



    /**
     * 显示分享时长列表
     */
    private void showCameraPlayHoursList() {
        // confirm copies the checked option's id and remark into the selection. If none is
        // checked, the previous choice stays; if several were checked, the last one wins.
        MyDialog dialog = new MyDialog(this) {
            @Override
            public void confirm() {
                for (int i = 0; i < cameraPlayHoursList.size(); i++) {
                    if (cameraPlayHoursList.get(i).isCheck()) {
                        cameraPlayHoursId = cameraPlayHoursList.get(i).getId();
                        tv_time.setText(AbUtilStr.setString(cameraPlayHoursList.get(i).getRemark()));//时长
                    }
                }
            }
        };
        // Shows the current options list through the shared adapter, whose row handlers keep one
        // option ticked.
        dialog.setDialogWithListView("分享时长列表", cameraPlayHoursList, mAbAdapterCameraPlayHours);
    }

    /**
     * 获取分享时长列表
     */
    private void getCameraPlayHoursList() {
        // This endpoint is called without user_id or sign.
        String url = Config.getApi("/common/getCameraPlayHoursList");
        AbRequestParams params = new AbRequestParams();
        // Requests the option list for type 1.
        params.put("type", 1);
        TheApp.mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                Gson gson = new Gson();
                RootCameraPlayHoursList rootData = gson.fromJson(content, RootCameraPlayHoursList.class);
                boolean success = rootData.isSuccess( );
                if (!success) {
                    // On failure the body is parsed again as RootData to read msg; a null msg
                    // falls back to a generic failure text.
                    RootData rootError = gson.fromJson(content, RootData.class);
                    String msg = rootError.getMsg();
                    if (msg != null) {
                        AbToastUtil.showToast(ShareDeviceActivity.this, msg);
                    } else {
                        AbToastUtil.showToast(ShareDeviceActivity.this, "获取分享时长列表失败");
                    }
                } else {
                    // Replaces the field, which showCameraPlayHoursList later passes to the
                    // dialog.
                    cameraPlayHoursList = rootData.getList();
                    if (cameraPlayHoursList.size() >= 1) {
                        // Preselects the first option so a share can go out without opening the
                        // picker, though that option's check flag is not set.
                        cameraPlayHoursId = cameraPlayHoursList.get(0).getId();
                        tv_time.setText(AbUtilStr.setString(cameraPlayHoursList.get(0).getRemark(), "暂无直播播放时长信息"));
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                // Same failure handling as the other requests: a toast with the error message.
                AbToastUtil.showToast(TheApp.instance, error.getMessage());
            }
        });
    }
}
