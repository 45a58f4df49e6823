/*
 * Collects the settings for putting one camera device on a live channel and submits them to the
 * server. onCreate reads the device id from the intent and builds the views. initData then starts
 * three separate POST requests, for the channel list, the play-duration list and the device
 * detail; their callbacks fill the shared lists, preselect the first channel and duration, and
 * show the device name, brief and cover. Taps open editor screens, a city picker, an image picker
 * or list dialogs, and onActivityResult and the dialog confirm callbacks write the chosen values
 * back into fields. The title-bar finish button checks the agreement box and both selections
 * before publishCameraToChannel sends everything, with the city checked last.
 */
package com.cysato.realplay;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cysato.R;
import com.cysato.TheApp;
import com.cysato.entity.ChannelList;
import com.cysato.entity.EntityUpload;
import com.cysato.entity.RootCameraPlayHoursList;
import com.cysato.entity.RootData;
import com.cysato.entity.RootDeviceInfo;
import com.cysato.my.CityActivity;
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
import com.ugiant.util.api.UploadUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 申请直播
 */
public class ApplyRealPlayActivity extends AbActivity implements
        android.view.View.OnClickListener {

    /**
     * Device id from the "id" intent extra. It is -1 when the extra is absent, and onCreate then
     * closes the screen.
     */
    private int id;// 设备列表项id
    /**
     * Seeded with the device name from the detail response and replaced by the text returned from
     * the name editor. It is sent only when non-null.
     */
    private String channel_name;// 频道名称
    private String channel_remark;// 频道简介
    private Button bt_title_left;
    private TextView tv_title_name;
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
    private CheckBox cb;
    /**
     * Read from the "chooseCity" preference at start and replaced by the city picker result. When
     * it is null the row shows the prompt text instead of a city.
     */
    private String chooseCity;// 当前选中的城市
    /**
     * City id sent with the publish request. Any value of 0 makes publishCameraToChannel stop with
     * a prompt instead of sending.
     */
    private int chooseCityId;// 当前选中的城市
    /**
     * A new instance is created on every cover tap, and onActivityResult asks this same field to
     * resolve the picked image.
     */
    private UploadUtil uploadUtil = new UploadUtil();
    private ProgressBar progressBar1;
    /**
     * Domain-less path of the uploaded cover, taken from the upload response. It is sent as
     * pic_url only after an upload has succeeded.
     */
    private String pic_url;

    /**
     * Selected channel id. It stays -1 until the channel list loads with at least one entry or the
     * dialog confirms a choice, and the finish button refuses to publish while it is -1.
     */
    private int camera_channel_id = -1;
    private AbAdapter<ChannelList.Page.ItemList> mAbAdapter;
    private List<ChannelList.Page.ItemList> channelList = new ArrayList<ChannelList.Page.ItemList>();

    /**
     * Selected duration id. It follows the same -1 rule as camera_channel_id.
     */
    private int cameraPlayHoursId = -1;
    private AbAdapter<RootCameraPlayHoursList.ListEntity> mAbAdapterCameraPlayHours;
    private List<RootCameraPlayHoursList.ListEntity> cameraPlayHoursList = new ArrayList<RootCameraPlayHoursList.ListEntity>();
    /**
     * Device detail response, kept in a field after a successful load.
     */
    private RootDeviceInfo rootData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_real_play);

        // initViews must come first because it reads id from the intent. Without it id would still
        // be the field default 0, not -1, and the check below would pass.
        initViews();
        // No request can be made without a device id, so the screen closes before any data loads
        // or any listener is wired.
        if (id == -1) {
            AbToastUtil.showToast(this,"设备Id有误,请重试!");
            finish();
        }else {
            initData();
            setListeners();
        }
    }

    @Override
    public void initViews() {
        id = getIntent().getIntExtra("id", -1);
        // The city shown and sent starts from the values stored under "chooseCity" and
        // "chooseCityId".
        chooseCity = AbSharedUtil.getString(this, "chooseCity");
        chooseCityId = AbSharedUtil.getInt(this, "chooseCityId");

        bt_title_left = (Button) findViewById(R.id.bt_title_left);
        tv_title_name = (TextView) findViewById(R.id.tv_title_name);
        tv_title_right = (TextView) findViewById(R.id.tv_title_right);

        tv_title_name.setText("申请直播");
        tv_title_right.setText("完成");

        tv_name = (TextView) findViewById(R.id.tv_name);
        iv_logo = (ImageView) findViewById(R.id.iv_logo);
        re_brief = (RelativeLayout) findViewById(R.id.re_brief);
        tv_brief = (TextView) findViewById(R.id.tv_brief);
        re_address = (RelativeLayout) findViewById(R.id.re_address);
        tv_city = (TextView) findViewById(R.id.tv_city);
        re_time = (RelativeLayout) findViewById(R.id.re_time);
        tv_time = (TextView) findViewById(R.id.tv_time);
        re_channel = (RelativeLayout) findViewById(R.id.re_channel);
        tv_channel = (TextView) findViewById(R.id.tv_channel);
        cb = (CheckBox) findViewById(R.id.cb);
        progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);

        // A stored city name shows as the current city, otherwise the row invites the user to pick
        // one.
        if (chooseCity != null) {
            tv_city.setText("当前城市-" + chooseCity);
        } else {
            tv_city.setText("点击进入选择城市");
        }
    }

    @Override
    public void initData() {
        // 初始化频道列表
        mAbAdapter = new AbAdapter<ChannelList.Page.ItemList>(this, channelList,
                R.layout.item_channel_list) {
            // Binds one channel row. position is captured as final so both click handlers below
            // act on this row's entry in channelList.
            public void convert(AbViewHolder viewHolder, final ChannelList.Page.ItemList item,
                    final int position) {
                RelativeLayout re_item = (RelativeLayout) viewHolder.getView(R.id.re_item);
                final CheckBox cb = (CheckBox) viewHolder.getView(R.id.cb);
                TextView tv_name = (TextView) viewHolder.getView(R.id.tv_name);

                String name = item.getName();

                tv_name.setText(AbUtilStr.setString(name));
                cb.setChecked(item.isCheck());

                // Tapping the row makes this entry the only checked one: it is marked, every other
                // checked entry is cleared, and the adapter redraws. For example, with entry 0
                // checked, tapping row 2 leaves only entry 2 checked.
                re_item.setOnClickListener(new View.OnClickListener() {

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

                        // The redraw runs convert again for each row, so every checkbox shows its
                        // entry's isCheck flag.
                        mAbAdapter.updateView(channelList);
                    }
                });
                // The checkbox repeats the row's single-selection logic, so tapping the box and
                // tapping the row give the same result.
                cb.setOnClickListener(new View.OnClickListener() {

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
        // 初始化直播播放时长列表
        mAbAdapterCameraPlayHours = new AbAdapter<RootCameraPlayHoursList.ListEntity>(this,
                cameraPlayHoursList, R.layout.item_channel_list) {
            // Duration rows reuse the channel row layout and show the entry's remark as the label.
            public void convert(AbViewHolder viewHolder, final RootCameraPlayHoursList.ListEntity item,
                    final int position) {
                RelativeLayout re_item = (RelativeLayout) viewHolder.getView(R.id.re_item);
                final CheckBox cb = (CheckBox) viewHolder.getView(R.id.cb);
                TextView tv_name = (TextView) viewHolder.getView(R.id.tv_name);

                String name = item.getRemark();

                tv_name.setText(AbUtilStr.setString(name));
                cb.setChecked(item.isCheck());

                // Applies the same single-choice rule as the channel rows, but to
                // cameraPlayHoursList and its own adapter.
                re_item.setOnClickListener(new View.OnClickListener() {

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
                // The duration checkbox repeats the row handler, so a tap on either selects the
                // entry.
                cb.setOnClickListener(new View.OnClickListener() {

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

        // 获取频道列表
        getChannlList();
        // 获取直播播放时长列表
        getCameraPlayHoursList();
        // 获取设备信息
        getDeviceInfo();
    }

    /**
     * 获取设备信息
     */
    private void getDeviceInfo() {
        // The three loads started by initData run with no fixed order. This one fills the header
        // views only when the response reports success.
        String url = Config.getApi("/api/camera/getCameralDetail");
        AbRequestParams params = new AbRequestParams();
        params.put("id", id);
        TheApp.mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

            @Override
            public void onSuccess(int statusCode, String content) {
                Gson gson = new Gson();
                rootData = gson.fromJson(content, RootDeviceInfo.class);
                // On failure the body is parsed again as the generic RootData to read its message,
                // with a fixed text used when msg is null.
                boolean success = rootData.isSuccess();
                if (!success) {
                    String msg = gson.fromJson(content, RootData.class).getMsg();
                    if (msg != null) {
                        AbToastUtil.showToast(ApplyRealPlayActivity.this, msg);
                    } else {
                        AbToastUtil.showToast(ApplyRealPlayActivity.this, "请求失败");
                    }
                } else {
                    setView(rootData);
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
                // A transport failure shows the throwable's message through the application
                // context.
                AbToastUtil.showToast(TheApp.instance, error.getMessage());
            }
        });
    }

    /**
     * 获取设备信息成功后填充控件
     * 
     * @param rootData
     */
    protected void setView(RootDeviceInfo rootData) {
        // The camera entity supplies everything shown in the header.
        RootDeviceInfo.CameraEntity camera = rootData.getCamera();
        rootData.getPriceList();

        // 设置数据
        tv_name.setText(AbUtilStr.setString(camera.getDevice_name()));
        tv_brief.setText(AbUtilStr.setString(camera.getRemark()));
        // The cover comes from the camera's pic_url until a new image is uploaded.
        TheApp.mAbImageLoader.display(iv_logo, camera.getPic_url());

        // Seeds the publish parameters, so an unedited name and remark are still sent. tv_brief
        // shows the camera remark, while channel_remark is seeded from the camera's channel
        // remark.
        channel_name = camera.getDevice_name();
        channel_remark = camera.getChannel_remark();
    }

    @Override
    public void setListeners() {
        // Every tappable view routes to this activity's onClick switch.
        bt_title_left.setOnClickListener(this);
        tv_title_right.setOnClickListener(this);

        iv_logo.setOnClickListener(this);
        tv_name.setOnClickListener(this);
        re_brief.setOnClickListener(this);
        re_address.setOnClickListener(this);
        re_time.setOnClickListener(this);
        re_channel.setOnClickListener(this);

        cb.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // The name editor, the brief editor and the city picker all use request code 1.
        // onActivityResult tells them apart by which extras come back.
        switch (v.getId()) {
        case R.id.tv_name:// 修改名称
            intent = new Intent(this, UpdateRealplayInfoBackActivity.class);
            // The type extra (1 for name, 2 for brief) is read back from the result to decide
            // which field to update.
            intent.putExtra("type", 1);
            startActivityForResult(intent, 1);
            break;
        case R.id.iv_logo:// 修改封面
            // The picker result comes back with a request code other than 1, which
            // onActivityResult sends to uploadUtil.
            uploadUtil = new UploadUtil();
            uploadUtil.upload(this);
            break;
        case R.id.re_brief:// 修改简介
            intent = new Intent(this, UpdateRealplayInfoBackActivity.class);
            intent.putExtra("type", 2);
            startActivityForResult(intent, 1);
            break;
        case R.id.re_address:// 选择城市
            intent = new Intent(this, CityActivity.class);
            intent.putExtra("fromWhere", "apply");
            intent.putExtra("chooseCity", chooseCity);
            startActivityForResult(intent, 1);
            break;
        case R.id.re_time:// 选择时长
            // The duration dialog opens only when the list has loaded at least one entry;
            // otherwise a toast explains there is nothing to choose.
            if (cameraPlayHoursList.size() >= 1) {
                showCameraPlayHoursList();
            } else {
                AbToastUtil.showToast(this, "暂无时长选择");
            }
            break;
        case R.id.re_channel:// 选择频道
            if (channelList.size() >= 1) {
                showChannelList();
            } else {
                AbToastUtil.showToast(this, "暂无频道选择");
            }
            break;
        case R.id.tv_title_right:// 完成

            // Checks run in this order: agreement, channel, duration. Each failed check shows one
            // prompt and stops, so only the first missing item is reported. The city is checked
            // later, inside publishCameraToChannel.
            if (cb.isChecked()) {
                if (camera_channel_id == -1) {
                    AbToastUtil.showToast(this, "请选择一个频道");
                } else {
                    if (cameraPlayHoursId == -1) {
                        AbToastUtil.showToast(this, "请选择时长");
                    } else {
                        publishCameraToChannel();
                    }
                }
            } else {
                AbToastUtil.showToast(this, "请先同意直播协议");
            }
            break;
        case R.id.bt_title_left:
            finish();
            break;
        default:
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results other than RESULT_OK, such as a cancelled editor or picker, change nothing.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                int type = data.getIntExtra("type", -1);
                String content = data.getStringExtra("content");
                // A non-null content extra means the result came from the name or brief editor.
                // Any other request-code-1 result is treated as the city picker.
                if (content != null) {
                    if (type == 1) {
                        tv_name.setText(content);
                        channel_name = content;
                    } else if (type == 2) {
                        tv_brief.setText(content);
                        channel_remark = content;
                    }
                } else {
                    String cityStr = data.getStringExtra("city");
                    if (cityStr != null) {
                        chooseCity = cityStr;
                        tv_city.setText("当前城市-" + chooseCity);
                        // cityId defaults to 0 when absent, and publishing later rejects 0.
                        chooseCityId = data.getIntExtra("cityId", 0);
                    } else {
                        AbToastUtil.showToast(this,"您所选择的城市数据有误!");
                    }

                }
            } else {
                // Any other request code goes to UploadUtil to resolve the chosen image. A null
                // file means there is nothing to upload.
                File file = uploadUtil.imageResult(this, requestCode, resultCode, data);
                if (file != null) {
                    // The progress bar shown here is hidden again on every outcome of the upload
                    // request.
                    progressBar1.setVisibility(View.VISIBLE);
                    uploadFile(file);
                }
            }

        }
    }

    /**
     * 上传封面图片
     * 
     * @param myfile
     *            图片文件
     */
    private void uploadFile(File myfile) {
        String url = Config.getApi("/common/photo/upload");
        AbRequestParams params = new AbRequestParams();
        try {
            File tmpFile = Environment.getExternalStorageDirectory();
            tmpFile.getAbsolutePath();
            // The image is posted in the "imagefile" field.
            params.put("imagefile", myfile);
        } catch (Exception e) {
            e.printStackTrace();
        }

        TheApp.mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

            @Override
            public void onSuccess(int statusCode, String content) {
                Gson gson = new Gson();
                EntityUpload rootData = gson.fromJson(content, EntityUpload.class);
                boolean success = rootData.isSuccess();
                if (!success) {
                    String msg = gson.fromJson(content, RootData.class).getMsg();
                    if (msg != null) {
                        AbToastUtil.showToast(ApplyRealPlayActivity.this, msg);
                    } else {
                        AbToastUtil.showToast(ApplyRealPlayActivity.this, "上传失败,请稍后再试!");
                    }
                    // The progress bar is hidden on both the failure and success branches.
                    if (progressBar1 != null) {
                        progressBar1.setVisibility(View.GONE);
                    }
                } else {
                    if (progressBar1 != null) {
                        progressBar1.setVisibility(View.GONE);
                    }
                    // The bare path is stored for publishing, while the full picUrl is only used
                    // to display the new cover.
                    pic_url = rootData.getNo_domain_picUrl();
                    TheApp.mAbImageLoader.display(iv_logo, rootData.getPicUrl());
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
                // A transport failure also hides the progress bar, so it never stays visible after
                // a failed upload.
                AbToastUtil.showToast(ApplyRealPlayActivity.this, error.getMessage());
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
     * 选择时长对话框
     */
    private void showCameraPlayHoursList() {
        // confirm copies the checked entry's id and remark into the selection. If nothing is
        // checked, the previous selection stays, and because the loop never stops early, the last
        // checked entry would win.
        MyDialog dialog = new MyDialog(this) {

            @Override
            public void confirm() {
                for (int i = 0; i < cameraPlayHoursList.size(); i++) {
                    if (cameraPlayHoursList.get(i).isCheck()) {
                        cameraPlayHoursId = cameraPlayHoursList.get(i).getId();
                        tv_time.setText(AbUtilStr.setString(cameraPlayHoursList.get(i).getRemark()));
                    }
                }
            }
        };
        // The dialog lists cameraPlayHoursList through the shared adapter, so the single-selection
        // handlers from initData apply inside it.
        dialog.setDialogWithListView("选择播放时长", cameraPlayHoursList, mAbAdapterCameraPlayHours);
    }

    /**
     * 选择频道对话框
     */
    private void showChannelList() {
        // Same confirm rule as the duration dialog, applied to channelList and camera_channel_id.
        MyDialog dialog = new MyDialog(this) {

            @Override
            public void confirm() {
                for (int i = 0; i < channelList.size(); i++) {
                    if (channelList.get(i).isCheck()) {
                        camera_channel_id = channelList.get(i).getId();
                        tv_channel.setText(AbUtilStr.setString(channelList.get(i).getName()));
                    }

                }
            }
        };
        // The current channelList reference is passed, so the dialog shows the list as replaced
        // and filtered by getChannlList.
        dialog.setDialogWithListView("选择频道", channelList, mAbAdapter);
    }

    /**
     * 申请直播
     */
    private void publishCameraToChannel() {
        String url = Config.getApi("/api/logined/camera/publishCameraToChannel");
        // 创建请求的参数
        AbRequestParams params = new AbRequestParams();
        // user_id is sent as-is and also combined with the stored token by MD5String.SignUser to
        // build sign.
        params.put("user_id", AbSharedUtil.getInt(TheApp.instance, "user_id"));
        String sign = MD5String.SignUser(AbSharedUtil.getInt(TheApp.instance, "user_id"),
                AbSharedUtil.getString(TheApp.instance, "token"));
        params.put("sign", sign);
        // The device, channel and duration ids are always sent. Before this method runs, onClick
        // has already ensured that the channel and duration ids are not -1.
        params.put("id", id);// 设备ID
        params.put("camera_channel_id", camera_channel_id);// 设备频道ID
        params.put("channel_hours", cameraPlayHoursId);// 设备播放时长
        // 选填参数
        if (pic_url != null) {
            params.put("pic_url", pic_url);
        }
        if (channel_name != null) {
            params.put("channel_name", channel_name);// 频道名称
        }
        if (channel_remark != null) {
            params.put("channel_remark", channel_remark);// 频道简介
        }
        // The city is checked after the parameters are built. With an id of 0 nothing is sent, and
        // the user stays on the screen.
        if (chooseCityId == 0) {
            AbToastUtil.showToast(this, "请选择城市!");
        } else {
            params.put("city", chooseCityId);// 城市ID
            TheApp.mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

                @Override
                public void onSuccess(int statusCode, String content) {
                    Gson gson = new Gson();
                    RootData rootData = gson.fromJson(content, RootData.class);
                    boolean success = rootData.isSuccess();
                    if (!success) {
                        // A failed result is parsed again for its message, and a fixed text is
                        // used when msg is null.
                        String msg = gson.fromJson(content, RootData.class).getMsg();
                        if (msg != null) {
                            AbToastUtil.showToast(ApplyRealPlayActivity.this, msg);
                        } else {
                            AbToastUtil.showToast(ApplyRealPlayActivity.this, "申请失败,请稍后再试!");
                        }
                    } else {
                        // On success a dialog is shown. Its confirm returns RESULT_OK to the
                        // caller and closes this screen.
                        MyDialog dialog = new MyDialog(ApplyRealPlayActivity.this) {

                            @Override
                            public void confirm() {
                                Intent intent = new Intent();
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        };
                        dialog.setDialog(null, getResources().getString(R.string.dialog_apply_succeed),
                                2);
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
                    // A transport failure only shows a toast, so the form stays filled and the
                    // user can press finish again.
                    AbToastUtil.showToast(TheApp.instance, error.getMessage());
                }
            });
        }

    }

    /**
     * 获取直播频道列表
     */
    private void getChannlList() {
        // The channel list request carries no parameters.
        String url = Config.getApi("/api/camera_channel/getCameraChannelList");
        AbRequestParams params = new AbRequestParams();
        TheApp.mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

            @Override
            public void onSuccess(int statusCode, String content) {
                Gson gson = new Gson();
                ChannelList rootData = gson.fromJson(content, ChannelList.class);
                boolean success = rootData.getSuccess();
                if (success) {
                    ChannelList.Page page = rootData.getPage();
                    // Replaces the list object held by the field. The dialog and updateView later
                    // receive this field, so they work on the new list.
                    channelList = page.getList();
                    // Walks backwards so removing an entry does not shift the ones not yet
                    // visited. For example, with statuses [1, 2, 2], i=2 removes, i=1 removes and
                    // i=0 keeps, leaving one entry. A forward loop would skip the entry after each
                    // removal.
                    for (int i = channelList.size()-1; i >= 0; i--) {
                        // 移除status为2的频道
                        if (channelList.get(i).getStatus() == 2) {
                            channelList.remove(i);
                        }
                    }
                    // Preselects the first remaining channel so publishing works without opening
                    // the dialog. Its isCheck flag is not set here, so the dialog shows no tick
                    // for it unless the data already carries one.
                    if (channelList.size() >= 1) {
                        camera_channel_id = channelList.get(0).getId();
                        tv_channel.setText(AbUtilStr.setString(channelList.get(0).getName(), "暂无频道"));
                    }
                } else {
                    // When the response reports failure, the body is parsed again as RootData to
                    // show its message or a fixed fallback.
                    String msg = gson.fromJson(content, RootData.class).getMsg();
                    if (msg != null) {
                        AbToastUtil.showToast(ApplyRealPlayActivity.this, msg);
                    } else {
                        AbToastUtil.showToast(ApplyRealPlayActivity.this, "获取频道列表失败");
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
            public void onFailure(int statusCode, String content, Throwable error) {
                // A transport failure shows the error message, and camera_channel_id stays -1.
                AbToastUtil.showToast(TheApp.instance, error.getMessage());
            }
        });
    }

    /**
     * 获取直播播放时长列表
     */
    private void getCameraPlayHoursList() {
        String url = Config.getApi("/common/getCameraPlayHoursList");
        AbRequestParams params = new AbRequestParams();
        params.put("type", 1);
        TheApp.mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

            @Override
            public void onSuccess(int statusCode, String content) {
                Gson gson = new Gson();
                RootCameraPlayHoursList rootData = gson.fromJson(content, RootCameraPlayHoursList.class);
                boolean success = rootData.isSuccess();
                if (!success) {
                    String msg = gson.fromJson(content, RootData.class).getMsg();
                    if (msg != null) {
                        AbToastUtil.showToast(ApplyRealPlayActivity.this, msg);
                    } else {
                        AbToastUtil.showToast(ApplyRealPlayActivity.this, "获取直播播放时长列表失败");
                    }
                } else {
                    // Replaces the list object, and the dialog later reads the field, so it sees
                    // this list.
                    cameraPlayHoursList = rootData.getList();
                    if (cameraPlayHoursList.size() >= 1) {
                        // As with channels, the first duration is preselected by id only, without
                        // setting its isCheck flag.
                        cameraPlayHoursId = cameraPlayHoursList.get(0).getId();
                        tv_time.setText(AbUtilStr.setString(cameraPlayHoursList.get(0).getRemark(), "暂无直播播放时长信息"));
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
            public void onFailure(int statusCode, String content, Throwable error) {
                AbToastUtil.showToast(TheApp.instance, error.getMessage());
            }
        });
    }

}
