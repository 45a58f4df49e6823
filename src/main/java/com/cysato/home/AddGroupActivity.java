/*
 * Screen for creating a camera group and optionally filling it with cameras that are not yet in a
 * group. On start it fetches the camera list into a checkable list, and each row click flips a
 * flag on the matching entry. The title's right button posts the new group name. On success it
 * joins the flagged camera ids into one string and posts them with the returned group id, closing
 * the screen when nothing is flagged or when that second call succeeds. All three requests send
 * user_id and a sign built from the stored user_id and token.
 */
package com.cysato.home;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cysato.R;
import com.cysato.TheApp;
import com.cysato.entity.RootAddCameraGroup;
import com.cysato.entity.RootCameralList;
import com.cysato.entity.RootData;
import com.cysato.util.Config;
import com.cysato.util.MD5String;
import com.ugiant.AbActivity;
import com.ugiant.http.AbRequestParams;
import com.ugiant.http.AbStringHttpResponseListener;
import com.ugiant.util.AbAdapter;
import com.ugiant.util.AbSharedUtil;
import com.ugiant.util.AbToastUtil;
import com.ugiant.util.AbViewHolder;
import com.ugiant.widget.LinearListView;

import java.util.ArrayList;
import java.util.List;

public class AddGroupActivity extends AbActivity implements View.OnClickListener {

    private LinearListView context_list;
    private TextView tv_new_group;
    private EditText et_group_name;
    private AbAdapter<RootCameralList.PageEntity.ListEntity> mAbAdapter;
    private Button bt_title_left;
    private TextView tv_title_name, tv_title_right;
    /**
     * Holds the server id of the created group; stays 0 until the create request succeeds.
     */
    private int groupId = 0;

    /**
     * Shared between the adapter's click handlers and the create step, which scans each entry's
     * check flag; the fetch replaces it with the server's list.
     */
    private List<RootCameralList.PageEntity.ListEntity> list = new ArrayList<RootCameralList.PageEntity.ListEntity>();

    /**
     * Only scratch space for the id currently being appended while camera_ids is built.
     */
    String camera_channel_id = "";
    /**
     * Comma-separated ids of the checked cameras, rebuilt from empty on each successful create and
     * then read by groupAddCamera.
     */
    String camera_ids = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_group);
        // Views must be found first, because initData binds the list widget and setListeners
        // attaches handlers to the title views.
        initViews();
        initData();
        setListeners();
    }

    @Override
    public void initViews() {
        tv_title_name = (TextView) findViewById(R.id.tv_title_name);
        bt_title_left = (Button) findViewById(R.id.bt_title_left);
        tv_title_right = (TextView) findViewById(R.id.tv_title_right);
        tv_title_right.setText("创建分组");
        tv_title_name.setText("添加分组");
        tv_new_group = (TextView) findViewById(R.id.tv_new_group);
        et_group_name = (EditText) findViewById(R.id.et_group_name);
    }

    @Override
    public void initData() {
        context_list = (LinearListView) findViewById(R.id.context_list);
        // Starts from an empty list so the widget shows no rows until the fetch replaces it.
        list = new ArrayList<RootCameralList.PageEntity.ListEntity>();
        mAbAdapter = new AbAdapter<RootCameralList.PageEntity.ListEntity>(this, list, R.layout.adapter_choice_item) {
            @Override
            public void convert(AbViewHolder viewHolder, final RootCameralList.PageEntity.ListEntity item, final int position) {
                final RelativeLayout rl_choice = (RelativeLayout) viewHolder.getView(R.id.rl_choice);
                TextView tv_name = (TextView) viewHolder.getView(R.id.tv_name);
                final CheckBox cb_choice_id = (CheckBox) viewHolder.getView(R.id.cb_choice_id);
                // Each bind starts the box unchecked and sets only the name, so the box is not
                // restored from the entry's flag.
                cb_choice_id.setChecked(false);
                tv_name.setText(item.getDevice_name());
                // Tapping the row or the box toggles the same flag: the current state is read from
                // item, and the new one is written to the entry at position in the activity's
                // list.
                rl_choice.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (item.isCheck()) {
                            AddGroupActivity.this.list.get(position).setCheck(false);
                            cb_choice_id.setChecked(false);
                        } else {
                            AddGroupActivity.this.list.get(position).setCheck(true);
                            cb_choice_id.setChecked(true);
                        }
                    }
                });
                // Same toggle as the row handler, so a direct tap on the box and a tap on the row
                // stay in step.
                cb_choice_id.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (item.isCheck()) {
                            AddGroupActivity.this.list.get(position).setCheck(false);
                            cb_choice_id.setChecked(false);
                        } else {
                            AddGroupActivity.this.list.get(position).setCheck(true);
                            cb_choice_id.setChecked(true);
                        }

                    }
                });
            }
        };
        context_list.setAdapter(mAbAdapter);
        // The fetch is asynchronous, and the rows appear only when its response arrives.
        getCamareList();
    }

    @Override
    public void setListeners() {
        bt_title_left.setOnClickListener(this);
        tv_title_right.setOnClickListener(this);
    }

    /**
     * Dispatches on the view id: the right title text creates the group, and the left button
     * closes the screen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_title_right:
                AddGroup();
                break;
            case R.id.bt_title_left:
                finish();
                break;
            default:
                break;
        }
    }


    /**
     * 添加分组
     */
    private void AddGroup() {
        // The name is trimmed first, so input made only of spaces counts as empty, and no request
        // is sent.
        String groupName = et_group_name.getText().toString().trim();
        if (TextUtils.isEmpty(groupName)) {
            AbToastUtil.showToast(this, "请输入组名字!");
            return;
        } else {
            String url = Config.getApi("/api/logined/camera_group/addCameraGroup");
            AbRequestParams params = new AbRequestParams();
            params.put("user_id", AbSharedUtil.getInt(TheApp.instance, "user_id"));
            // The signature comes from MD5String.SignUser applied to the saved user_id and token,
            // and the same pair is used for every request on this screen.
            String sign = MD5String.SignUser(AbSharedUtil.getInt(TheApp.instance, "user_id"), AbSharedUtil.getString(TheApp.instance, "token"));
            params.put("sign", sign);
            params.put("name", groupName);
            // The remark is always sent empty.
            params.put("remark", "");
            TheApp.mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(int statusCode, String content) {
                    Gson gson = new Gson();
                    // The response is parsed with Gson, and the group id is read only when success
                    // is true.
                    RootAddCameraGroup rootData = gson.fromJson(content, RootAddCameraGroup.class);
                    boolean success = rootData.isSuccess();
                    if (success) {
                        groupId = rootData.getCameraGroup().getId();
                        AbToastUtil.showToast(AddGroupActivity.this, "创建组成功!");
                        // isOne keeps a comma off the front: with checked ids 3 and 7 the loop
                        // builds "3" and then "3,7".
                        boolean isOne = true;
                        camera_ids = "";
                        for (int j = 0; j < list.size(); j++) {
                            if (list.get(j).isCheck()) {
                                camera_channel_id = String.valueOf(list.get(j).getId());
                                if (isOne) {
                                    camera_ids = camera_channel_id;
                                    isOne = false;
                                } else {
                                    camera_ids = camera_ids + "," + camera_channel_id;
                                }
                            }
                        }
                        // If no camera is checked, the new group stays empty and the screen closes
                        // without a second request.
                        if (camera_ids.equals("")) {
                            finish();
                            return;
                        }
                        // The id is passed in, so the add call uses the group that was just
                        // created.
                        groupAddCamera(groupId);
                    } else {
                        // On a failed create, the server's message is shown and the screen stays
                        // open for another try.
                        AbToastUtil.showToast(AddGroupActivity.this, rootData.getMsg());
                        return;
                    }
                }

                @Override
                public void onFailure(int statusCode, String content, Throwable throwable) {
                    // Transport failures show the throwable's message through the application
                    // context.
                    AbToastUtil.showToast(TheApp.instance, throwable.getMessage());
                }

                @Override
                public void onFinish() {

                }
            });
        }
    }

    /**
     * Posts the comma-joined camera_ids field together with the given group id. The screen closes
     * only when the server reports success; otherwise a toast is shown and the screen stays open.
     */
    private void groupAddCamera(int groupId) {
        String url = Config.getApi("/api/logined/camera_group_camera/addCameraToCameraGroup");
        AbRequestParams params = new AbRequestParams();
        params.put("user_id", AbSharedUtil.getInt(TheApp.instance, "user_id"));
        String sign = MD5String.SignUser(AbSharedUtil.getInt(TheApp.instance, "user_id"), AbSharedUtil.getString(TheApp.instance, "token"));
        params.put("sign", sign);
        // The groupId parameter hides the field of the same name, although the caller passes that
        // field's value.
        params.put("camera_group_id", groupId);
        params.put("camera_ids", camera_ids);
        TheApp.mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                Gson gson = new Gson();
                RootData rootData = gson.fromJson(content, RootData.class);
                boolean success = rootData.isSuccess();
                // On failure the group already exists on the server but may have no cameras, and
                // the screen stays open.
                if (!success) {
                    AbToastUtil.showToast(AddGroupActivity.this, "添加设备失败!");
                    return;
                } else {
                    finish();
                }
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable throwable) {
                AbToastUtil.showToast(TheApp.instance, throwable.getMessage());
            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * 获取未加入分组的设备列表
     */
    private void getCamareList() {
        // Requests one page of cameras and replaces the shared list with the server's entries, so
        // row positions and later id collection refer to that list.
        String url = Config.getApi("/api/logined/camera/getCameralList");
        AbRequestParams params = new AbRequestParams();
        params.put("user_id", AbSharedUtil.getInt(TheApp.instance, "user_id"));
        String sign = MD5String.SignUser(AbSharedUtil.getInt(TheApp.instance, "user_id"), AbSharedUtil.getString(TheApp.instance, "token"));
        params.put("sign", sign);
        // Asks for page 1 with a size of 2000, so only that first page is ever loaded.
        params.put("page_number", 1);
        params.put("page_size", 2000);
        // is_added_to_group is sent as 0, which limits the request to cameras the server reports
        // as not in a group.
        params.put("is_added_to_group", 0);
        TheApp.mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int statusCode, String content) {
                Gson gson = new Gson();
                RootCameralList rootData = gson.fromJson(content, RootCameralList.class);
                boolean success = rootData.isSuccess();
                if (!success) {
                    AbToastUtil.showToast(AddGroupActivity.this, "获取列表失败!");
                    return;
                } else {
                    // The field is reassigned before the adapter is refreshed, so click handlers
                    // and AddGroup read the new entries.
                    list = rootData.getPage().getList();
                    mAbAdapter.updateView(list);
                }
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable throwable) {
                AbToastUtil.showToast(TheApp.instance, throwable.getMessage());
            }

            @Override
            public void onFinish() {

            }
        });
    }

}
