/*
 * Shows two switchable lists, cameras and camera groups, each fetched from the server and cut down
 * to rows whose defence_status is 8, and lets the user move one row to another mode. Tapping a row
 * copies its id and name into fields, then opens a dialog whose rows and check boxes set
 * defence_status to 8, 16 or 0. On confirm, isGroup decides whether the group or the device update
 * request is posted. A successful update removes the row with the sent id, since that row no
 * longer has status 8. The group list is fetched each time the user switches to it, the device
 * list only when the view is created.
 */
package com.cysato.home;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class FragementModelHome extends Fragment implements View.OnClickListener {

    private TextView tv_change_decice;
    private TextView tv_change_group;
    private LinearListView context_list_device;
    private LinearListView context_list_group;
    /**
     * True while the group list is shown; the dialog reads it to pick its icon, and confirm reads
     * it to choose between setGroupDefence and setDeviceDefence.
     */
    private boolean isGroup = false;
    private View view;
    private AbAdapter<RootCameralList.PageEntity.ListEntity> deviceAbAdapter;
    private List<RootCameralList.PageEntity.ListEntity> device_list;
    private String device_serial;
    private AbAdapter<RootGetCameralGroupList.PageEntity.ListEntity> groupAbAdapter;
    private List<RootGetCameralGroupList.PageEntity.ListEntity> group_list;
    /**
     * Id of the last tapped device row, sent as "id" by setDeviceDefence.
     */
    private int device_id;
    /**
     * Id of the last tapped group row, sent as "id" by setGroupDefence; a group tap leaves
     * device_id unchanged.
     */
    private int groupId;
    /**
     * Mode picked in the dialog and sent by both update requests; each dialog resets it to 8 to
     * match the home box, which is checked when the dialog opens.
     */
    private int defence_status = 8;
    /**
     * Row index of the last tapped device or group. It is shared by both lists; the update
     * callbacks remove their row by the id they sent.
     */
    private int list_position;
    /**
     * Name of the last tapped row, shown as the dialog's title text.
     */
    private String showName;
    Dialog dialog;//设备模式弹框

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_model_home, container, false);
        isGroup = false; // a rebuilt view shows the device list
        // initView must run first: initData sets adapters on the list views it finds, and
        // initListener wires the two switch buttons it finds.
        initView(view);
        initData();
        initListener();
        return view;
    }

    private void initData() {
        // Empty lists give the adapters something to hold until the device request answers; the
        // callbacks then replace these fields with the server's lists.
        device_list = new ArrayList<>();
        group_list = new ArrayList<>();
        //设备
        deviceAbAdapter = new AbAdapter<RootCameralList.PageEntity.ListEntity>(getActivity(), device_list, R.layout.adapter_model_device_item) {
            @Override
            public void convert(AbViewHolder viewHolder, final RootCameralList.PageEntity.ListEntity item, final int position) {
                RelativeLayout rl_choice_device = (RelativeLayout) viewHolder.getView(R.id.rl_choice_device);
                TextView tv_device_name = (TextView) viewHolder.getView(R.id.tv_device_name);
                TextView tv_device_group = (TextView) viewHolder.getView(R.id.tv_device_group);
                tv_device_name.setText(AbUtilStr.setString(item.getDevice_name()));
                tv_device_group.setText(AbUtilStr.setString(item.getCamera_channel_name()));
                rl_choice_device.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        device_serial = item.getDevice_serial();
                        device_id = item.getId();
                        list_position = position;
                        showName = item.getDevice_name();
                        showChoiceModelDialog();
                    }
                });
            }
        };
        //组
        groupAbAdapter = new AbAdapter<RootGetCameralGroupList.PageEntity.ListEntity>(getActivity(), group_list, R.layout.adapter_model_group_item) {
            @Override
            public void convert(AbViewHolder viewHolder, final RootGetCameralGroupList.PageEntity.ListEntity item, final int position) {
                RelativeLayout rl_choice_group = (RelativeLayout) viewHolder.getView(R.id.rl_choice_group);
                TextView tv_group_name = (TextView) viewHolder.getView(R.id.tv_group_name);
                tv_group_name.setText(AbUtilStr.setString(item.getName()));
                rl_choice_group.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        groupId = item.getId();
                        list_position = position;
                        showName = item.getName();
                        showChoiceModelDialog();
                    }
                });
            }
        };
        // Adapters are bound before getDeviceList is called, so its callback updates an adapter
        // already attached to the view.
        context_list_device.setAdapter(deviceAbAdapter);
        context_list_group.setAdapter(groupAbAdapter);
        //获取设备列表
        getDeviceList();
    }

    private void initListener() {
        tv_change_decice.setOnClickListener(this);
        tv_change_group.setOnClickListener(this);

    }

    private void initView(View view) {
        tv_change_decice = (TextView) view.findViewById(R.id.tv_change_decice);
        tv_change_group = (TextView) view.findViewById(R.id.tv_change_group);
        context_list_device = (LinearListView) view.findViewById(R.id.context_list_device);
        context_list_group = (LinearListView) view.findViewById(R.id.context_list_group);
        // The group list starts hidden, so the device list shows first, matching isGroup being
        // false.
        context_list_group.setVisibility(View.GONE);

    }

    @Override
    public void onClick(View v) {
        // Each button hides itself and shows the other, so only one is visible at a time; the
        // device-side button switches to groups and refetches them, while the group-side button
        // switches back without refetching devices.
        switch (v.getId()) {
            case R.id.tv_change_decice:
                isGroup = true;
                tv_change_decice.setVisibility(View.GONE);
                tv_change_group.setVisibility(View.VISIBLE);
                //执行获取组列表数据
                getGroup();
                // getGroup is asynchronous, so the group list is made visible now and filled in
                // when the response arrives.
                context_list_device.setVisibility(View.GONE);
                context_list_group.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_change_group:
                isGroup = false;
                tv_change_decice.setVisibility(View.VISIBLE);
                tv_change_group.setVisibility(View.GONE);
                context_list_device.setVisibility(View.VISIBLE);
                context_list_group.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 获取设备列表
     */
    private void getDeviceList() {
        String url = Config.getApi("/api/logined/camera/getCameralList");
        AbRequestParams params = new AbRequestParams();
        // Every request in this class sends the stored user_id together with a sign built by
        // MD5String.SignUser from that id and the stored token.
        params.put("user_id", AbSharedUtil.getInt(TheApp.instance, "user_id"));
        String sign = MD5String.SignUser(AbSharedUtil.getInt(TheApp.instance, "user_id"), AbSharedUtil.getString(TheApp.instance, "token"));
        params.put("sign", sign);
        // Asks for page 1 with up to 2000 rows, so a single request loads the whole list; rows
        // past 2000 are not fetched.
        params.put("page_number", 1);
        params.put("page_size", 2000);
        params.put("name", "");

        params.put("camera_channel_id", "");
        TheApp.mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                Gson gson = new Gson();
                RootCameralList rootData = gson.fromJson(content, RootCameralList.class);
                boolean success = rootData.isSuccess();
                if (success) {
                    // The server's list replaces device_list, so later removals in
                    // setDeviceDefence act on this same object.
                    device_list = rootData.getPage().getList();
                    // Keeps only rows with status 8. After remove(i) the next row shifts into
                    // index i, so i-- makes the loop test that index again; e.g. statuses
                    // [8,16,0,8]: index 1 (16) is removed, then the 0 now at index 1 is removed,
                    // leaving [8,8].
                    for (int i = 0; i < device_list.size(); i++) {
                        if (device_list.get(i).getDefence_status() != 8) {
                            device_list.remove(i);
                            i--;
                        }
                    }
                    deviceAbAdapter.updateView(device_list);
                } else {
                    // A response with success false leaves the shown list as it was and only shows
                    // a toast.
                    AbToastUtil.showToast(getActivity(), "获取列表失败!");
                }
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                // Network failures toast the error message through the application context rather
                // than the activity.
                AbToastUtil.showToast(TheApp.instance, error.getMessage());
            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * 获取组
     */
    private void getGroup() {
        //获取组列表
        String url = Config.getApi("/api/logined/camera_group/getCameralGroupList");
        AbRequestParams params = new AbRequestParams();
        params.put("user_id", AbSharedUtil.getInt(TheApp.instance, "user_id"));
        String sign = MD5String.SignUser(AbSharedUtil.getInt(TheApp.instance, "user_id"), AbSharedUtil.getString(TheApp.instance, "token"));
        params.put("sign", sign);
        params.put("page_size", "");
        params.put("page_number", "");
        TheApp.mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                Gson gson = new Gson();
                RootGetCameralGroupList rootData = gson.fromJson(content, RootGetCameralGroupList.class);
                boolean success = rootData.isSuccess();
                if (success) {
                    group_list = rootData.getPage().getList();
                    // Same status-8 filter as the device list, with the same i-- step after each
                    // removal.
                    for (int i = 0; i < group_list.size(); i++) {
                        if (group_list.get(i).getDefence_status() != 8) {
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
            public void onFailure(int statusCode, String content, Throwable error) {
                AbToastUtil.showToast(TheApp.instance, error.getMessage());
            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * 设备模式选择
     */
    private void showChoiceModelDialog() {
        // A new view and Dialog are built on every tap, so the dialog always opens fresh; the
        // dialog field points to the latest one, which the cancel and confirm handlers dismiss.
        final View view = getActivity().getLayoutInflater().inflate(R.layout.activity_choice_model, null);
        dialog = new Dialog(getActivity(), R.style.inPutDialog);
        // The dialog is sized from the screen: e.g. a 1080 x 1920 screen gives 972 x 1152 pixels.
        dialog.setContentView(view, new ViewGroup.LayoutParams((int) (TheApp.screenWidth * 0.9), (int) (TheApp.screenHeight * 0.6)));
        dialog.show();
        ImageView  iv_logo = (ImageView) view.findViewById(R.id.iv_logo);
        TextView tv_choice_name = (TextView) view.findViewById(R.id.tv_choice_name);
        TextView tv_clean = (TextView) view.findViewById(R.id.tv_clean);
        TextView tv_confirm = (TextView) view.findViewById(R.id.tv_confirm);
        RelativeLayout rl_home = (RelativeLayout) view.findViewById(R.id.rl_home);
        RelativeLayout rl_goout = (RelativeLayout) view.findViewById(R.id.rl_goout);
        RelativeLayout rl_sleep = (RelativeLayout) view.findViewById(R.id.rl_sleep);
        final CheckBox cb_home = (CheckBox) view.findViewById(R.id.cb_home);
        final CheckBox cb_goout = (CheckBox) view.findViewById(R.id.cb_goout);
        final CheckBox cb_sleep = (CheckBox) view.findViewById(R.id.cb_sleep);
        tv_choice_name.setText("" + showName);
        cb_home.setChecked(true);
        // keep the selected mode in step with the checked box
        defence_status = 8;
        // The icon tells the user whether the chosen row is a group or a device.
        if (isGroup){
            iv_logo.setImageResource(R.drawable.ic_folder_yellow_24dp2x);
        }else{
          iv_logo.setImageResource(R.drawable.ic_switch_video_read_24dp2x);
        }
        tv_clean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both lists hold only rows with status 8, so choosing 8 would not change the row;
                // in that case only a toast is shown and no request is sent.
                if (defence_status == 8) {
                    AbToastUtil.showToast(getActivity(), "设备已在该模式下!");
                } else {
                    // The update request is posted before the dialog is dismissed below; its
                    // answer arrives later in the callback.
                    if (isGroup == true) {
                        setGroupDefence();
                    } else {
                        setDeviceDefence();
                    }

                }
                dialog.dismiss();
            }
        });
        // Each row handler and its box handler make the same three setChecked calls and
        // assignment, so exactly one box stays checked and defence_status follows it: home 8,
        // goout 16, sleep 0.
        rl_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cb_home.setChecked(true);
                cb_goout.setChecked(false);
                cb_sleep.setChecked(false);
                defence_status = 8;
            }
        });
        rl_goout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cb_home.setChecked(false);
                cb_goout.setChecked(true);
                cb_sleep.setChecked(false);
                defence_status = 16;
            }
        });
        rl_sleep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cb_home.setChecked(false);
                cb_goout.setChecked(false);
                cb_sleep.setChecked(true);
                defence_status = 0;
            }
        });
        // A CheckBox toggles itself on click before this listener runs; forcing it back to checked
        // means tapping the already checked box cannot leave none checked.
        cb_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cb_home.setChecked(true);
                cb_goout.setChecked(false);
                cb_sleep.setChecked(false);
                defence_status = 8;
            }
        });
        cb_goout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cb_home.setChecked(false);
                cb_goout.setChecked(true);
                cb_sleep.setChecked(false);
                defence_status = 16;
            }
        });
        cb_sleep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cb_home.setChecked(false);
                cb_goout.setChecked(false);
                cb_sleep.setChecked(true);
                defence_status = 0;
            }
        });
        // Touching outside dismisses the dialog without sending anything, the same as tv_clean.
        dialog.setCanceledOnTouchOutside(true);
    }

    /**
     * 修改设备模式
     */
    private void setDeviceDefence() {
        String url = Config.getApi("/api/logined/camera/updateCameraDetail");
        AbRequestParams params = new AbRequestParams();
        params.put("user_id", AbSharedUtil.getInt(TheApp.instance, "user_id"));
        String sign = MD5String.SignUser(AbSharedUtil.getInt(TheApp.instance, "user_id"), AbSharedUtil.getString(TheApp.instance, "token"));
        params.put("sign", sign);
        params.put("defence_status", defence_status);
        params.put("id", device_id);
        // Copied into a final local so the callback matches the id that was actually sent, even if
        // another row is tapped and device_id changes before the answer arrives.
        final int id = device_id;
        TheApp.mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                Gson gson = new Gson();
                RootData rootData = gson.fromJson(content, RootData.class);
                boolean success = rootData.isSuccess();
                if (!success) {
                    // A false success is parsed again as Root and passed to
                    // LoginUtils.showUserTip; the list is left unchanged.
                    LoginUtils.showUserTip(getActivity(), gson.fromJson(content, Root.class));
                } else {
                    //成功后从列表移除
                    for (int i = 0; i < device_list.size(); i++) {
                        if (device_list.get(i).getId() == id) {
                            device_list.remove(i);
                        }
                    }
                    // The updated row no longer has status 8, so removing it keeps the list in
                    // line with the filter applied in getDeviceList.
                    deviceAbAdapter.updateView(device_list);
                }
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                AbToastUtil.showToast(TheApp.instance, error.getMessage());
            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * 修改组模式
     */
    private void setGroupDefence() {
        String url = Config.getApi("/api/logined/camera_group/updateCameraGroup");
        AbRequestParams params = new AbRequestParams();
        params.put("user_id", AbSharedUtil.getInt(TheApp.instance, "user_id"));
        String sign = MD5String.SignUser(AbSharedUtil.getInt(TheApp.instance, "user_id"), AbSharedUtil.getString(TheApp.instance, "token"));
        params.put("sign", sign);
        params.put("id", groupId);
        params.put("defence_status", defence_status);
        // Captured for the same reason as in setDeviceDefence: a later group tap may change
        // groupId before this answer arrives.
        final int id = groupId;
        TheApp.mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                Gson gson = new Gson();
                RootData rootData = gson.fromJson(content, RootData.class);
                boolean success = rootData.isSuccess();
                if (!success) {
                    // A false success on the group path shows only a fixed toast, unlike the
                    // device path, which passes the response to LoginUtils.
                    AbToastUtil.showToast(getActivity(), "设置模式失败!");
                } else {
                    //成功后从列表移除
                    for (int i = 0; i < group_list.size(); i++) {
                        if (group_list.get(i).getId() == id) {
                            group_list.remove(i);
                        }
                    }
                    // Removing the updated group keeps the list in line with the status-8 filter
                    // applied in getGroup.
                    groupAbAdapter.updateView(group_list);
                }
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                AbToastUtil.showToast(TheApp.instance, error.getMessage());
            }

            @Override
            public void onFinish() {
            }
        });
    }
}
