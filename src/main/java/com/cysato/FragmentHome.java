/*
 * Runs the home screen of a camera app. It shows a grid of the user's own devices, a grid of
 * devices shared with them, a group picker popup and an arming-mode dialog. Loads start from lazy
 * load, pull-to-refresh, broadcasts, group choice or mode change, and all go through
 * initFreshData. On success it fills `list`, writes each device's defence data to a local SQLite
 * store, starts one snapshot thread per device and arms or disarms devices through EZOpenSDK.
 * Snapshots come back through mHandler and are uploaded by updateCameraToChannel. The code shares
 * groupId, isGroup, list and the stored "isLogin" and "defence_status" preferences.
 */
package com.cysato;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.cysato.device.AddDeviceActivity;
import com.cysato.entity.GetToken;
import com.cysato.entity.Root;
import com.cysato.entity.RootCameralList;
import com.cysato.entity.RootData;
import com.cysato.entity.RootGetCameraInviteList;
import com.cysato.entity.RootGetCameralGroupList;
import com.cysato.home.GroupEditActivity;
import com.cysato.home.ModelsChoiceActivity;
import com.cysato.my.LoginActivity;
import com.cysato.my.ShareDetailActivity;
import com.cysato.realplay.RealPlayActivity;
import com.cysato.util.AsyncTaskUtil;
import com.cysato.util.CameraListSqliteBiz;
import com.cysato.util.Config;
import com.cysato.util.LoginUtils;
import com.cysato.util.MD5String;
import com.cysato.video.BaseFragment;
import com.cysato.widget.MyGridView;
import com.cysato.widget.MyLinearLayout;
import com.cysato.widget.MyRevealLayout;
import com.ugiant.http.AbRequestParams;
import com.ugiant.http.AbStringHttpResponseListener;
import com.ugiant.image.AbImageLoader;
import com.ugiant.task.AbTask;
import com.ugiant.task.AbTaskItem;
import com.ugiant.task.AbTaskListListener;
import com.ugiant.util.AbAdapter;
import com.ugiant.util.AbSharedUtil;
import com.ugiant.util.AbToastUtil;
import com.ugiant.util.AbUtilStr;
import com.ugiant.util.AbViewHolder;
import com.ugiant.view.pullview.AbPullToRefreshView;
import com.videogo.exception.BaseException;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.bean.EZCameraInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FragmentHome extends BaseFragment implements OnClickListener, AbPullToRefreshView.OnHeaderRefreshListener {
    private String url;
    /**
     * When true, initFreshData adds camera_group_id to the request, and a successful load keeps
     * the local camera table instead of clearing it first. It is true only after a real group, not
     * a pseudo group, is picked in the popup.
     */
    boolean isGroup = false;
    /**
     * When true, getGroup puts the all-devices pseudo group (-888) at the top of the fetched group
     * list. Picking all devices clears it, so that entry is only offered while another group or
     * the shared pseudo group is current.
     */
    boolean isAllDevice = false;
    private boolean isClick = false;
    private SharedPreferences preferences;
    private TextView tv_model_setting;
    private TextView tv_name_group;
    private ImageView iv_showmenu;
    private TextView tv_next;
    private RelativeLayout rl_group;
    private RotateAnimation rotateAnimation;
    private List<LinearLayout> ivList = new ArrayList<LinearLayout>();
    /**
     * Inflated once and reused by later onCreateView calls, so the widgets found in initView stay
     * valid across view recreation.
     */
    private View view;
    /**
     * Taken from the hosting MainActivity; iv_showmenu sends it an empty message with what = 100.
     */
    private Handler handler;
    private EZOpenSDK mEZOpenSDK = null;
    private Dialog dialog = null;
    private AbPullToRefreshView mAbPullToRefreshView = null;
    /**
     * Time in milliseconds of the last pull-to-refresh, used by onHeaderRefresh to ignore pulls
     * closer than 1.5 s apart.
     */
    private long lastTime;
    /**
     * Static and assigned in initData. Both grid adapters call display on it for every bound row.
     */
    public static AbImageLoader mAbImageLoader;
    /**
     * Backing list of mAbAdapter, changed in place by clear and addAll. Its indices are the
     * positions that MyThread messages and updateCameraToChannel refer to.
     */
    private List<RootCameralList.PageEntity.ListEntity> list = new ArrayList<RootCameralList.PageEntity.ListEntity>();
    private List<RootGetCameraInviteList.PageEntity.ListEntity> sharelist = new ArrayList<RootGetCameraInviteList.PageEntity.ListEntity>();
    /**
     * Holds the list parsed from the last successful response until the AbTask listener copies it
     * into list and clears it.
     */
    private List<RootCameralList.PageEntity.ListEntity> newlist = new ArrayList<RootCameralList.PageEntity.ListEntity>();
    private MyGridView gridview_group;
    private MyGridView gridview_share;
    private LinearLayout ll_share;
    private PopupWindow mPopupWindow;
    private AbAdapter<RootCameralList.PageEntity.ListEntity> mAbAdapter;
    private AbAdapter<RootGetCameraInviteList.PageEntity.ListEntity> mShareAbAdapter;
    /**
     * Overwritten from each response. Every request asks for page_size 2000 and load-more is
     * disabled, so one page normally holds every device.
     */
    private int pageNumber = 1;
    private int totalPage = 5;
    private RelativeLayout rl_choice_mode_home;
    private TextView tv_choice_mode_home;
    private MyReceiver mReceiver;
    /**
     * Last group chosen in the popup, including the pseudo ids -888 and -999. Refreshes from
     * broadcasts, pull-to-refresh and the retry link reuse it.
     */
    private int groupId;
    private MyLinearLayout ll_status;
    /**
     * Local SQLite store of each device's defence status and time window, opened on the "cls.db"
     * file in initView.
     */
    private CameraListSqliteBiz sb;

    /**
     * isPrepared is set once the view and widgets exist. mHasLoadedOnce is set on the first
     * response that reaches onSuccess. Together with isVisible they let initData load only once.
     */
    private boolean isPrepared;
    private boolean mHasLoadedOnce;

    /**
     * Rebuilt on every successful load: openlist holds devices whose defence_status differs from
     * the current mode, and closelist holds those that match it.
     */
    List<RootCameralList.PageEntity.ListEntity> openlist = new ArrayList<RootCameralList.PageEntity.ListEntity>();
    List<RootCameralList.PageEntity.ListEntity> closelist = new ArrayList<RootCameralList.PageEntity.ListEntity>();
    /**
     * Created in initView, so its messages are handled on the thread that ran initView. The
     * capture threads post snapshot URLs to it.
     */
    private Handler mHandler;

    private boolean isLogin;

    /**
     * Click handler for the empty-state view: logged-in users go to add a device, and others get a
     * toast and the login screen.
     */
    private View.OnClickListener mEmptyButtonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Read again on each click instead of using a cached value, so a login made after the
            // view was shown is seen.
            isLogin = AbSharedUtil.getBoolean(getActivity(), "isLogin", false);
            if (isLogin) {
                startActivity(new Intent(getActivity(), AddDeviceActivity.class));
            } else {
                AbToastUtil.showToast(getActivity(), "请先登录");
                startActivity(new Intent(getActivity(), LoginActivity.class));
            }

        }

    };

    /**
     * Builds the view only on the first call. Later calls return the same view, detached from its
     * old parent first, because a View can have only one parent and adding it again would throw.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (view == null) {
            view = inflater.inflate(R.layout.fragment_home, container, false);

            initView(view);
            mEZOpenSDK = EZOpenSDK.getInstance();
            // The cast requires the hosting activity to be MainActivity; any other host throws
            // ClassCastException here.
            MainActivity activity = (MainActivity) getActivity();
            handler = activity.handler;
            // Set before onStart runs initData, which checks it before loading.
            isPrepared = true;
            setListeners();
        }
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    /**
     * Handles the app-wide actions registered in onCreate. Most of them reload the device list for
     * the current groupId.
     */
    public class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {


            final String action = intent.getAction();
            // After a device or camera update, reloads page 1 of the current group and also the
            // shared-device list.
            if ("UPDATA".equals(action) || "UPDATACAMERA".equals(action) || "UPDATACAMERAINFO".equals(action)) {
                pageNumber = 1;
                initFreshData(pageNumber,groupId);
                getShareList();

            } else if ("DELET_EGROUP".equals(action)) {

                // The current group was deleted, so the list falls back to all devices, with no
                // group filter.
                tv_name_group.setText("全部设备");
                // With isGroup false, the reload below sends no camera_group_id and clears the
                // local table before refilling it.
                isGroup = false;
                initFreshData(1,0);
            } else if ("CHANGE_EGROUP_NAME".equals(action)) {
                // Only the label changes; the list is not reloaded, since the group's members are
                // unchanged.
                String name = intent.getStringExtra("changeName");
                tv_name_group.setText(AbUtilStr.setString(name));
            } else if ("CHANGE_EGROUP".equals(action)) {
                // Reloads page 1 of the current group, but the shared list is left as it is.
                initFreshData(1,groupId);
            }else if ("CHANGE_DEVICE".equals(action)) {
                pageNumber = 1;
                initFreshData(pageNumber,groupId);

            }
        }

    }

    /**
     * Registers MyReceiver on the hosting activity for the seven actions it handles. onDestroy
     * unregisters the same instance, so each fragment instance holds one registration.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mReceiver = new MyReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("UPDATA");
        intentFilter.addAction("DELET_EGROUP");
        intentFilter.addAction("CHANGE_EGROUP_NAME");
        intentFilter.addAction("CHANGE_EGROUP");
        intentFilter.addAction("CHANGE_DEVICE");
        intentFilter.addAction("UPDATACAMERA");
        intentFilter.addAction("UPDATACAMERAINFO");
        getActivity().registerReceiver(mReceiver, intentFilter);
    }

    /**
     * Runs lazyLoad, and so initData, on every start. initData itself decides whether to load.
     */
    @Override
    public void onStart() {
        super.onStart();
        lazyLoad();
    }

    /**
     * Finds the widgets, sets up pull-to-refresh with load-more off, picks the mode background,
     * and builds mHandler and the two grid adapters.
     */
    private void initView(View view) {

        sb = new CameraListSqliteBiz(getActivity(), "cls.db");
        tv_model_setting = (TextView) view.findViewById(R.id.tv_model_setting);
        tv_name_group = (TextView) view.findViewById(R.id.tv_name_group);
        iv_showmenu = (ImageView) view.findViewById(R.id.iv_showmenu);
        tv_next = (TextView) view.findViewById(R.id.tv_next);
        rl_group = (RelativeLayout) view.findViewById(R.id.rl_group);
        rl_choice_mode_home = (RelativeLayout) view.findViewById(R.id.rl_choice_mode_home);
        gridview_group = (MyGridView) view.findViewById(R.id.gridview_group);
        gridview_share = (MyGridView) view.findViewById(R.id.gridview_share);
        ll_share = (LinearLayout) view.findViewById(R.id.ll_share);
        mAbPullToRefreshView = (AbPullToRefreshView) view.findViewById(R.id.mPullRefreshView);
        mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
        mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
        mAbPullToRefreshView.setOnHeaderRefreshListener(this);
        mAbPullToRefreshView.setLoadMoreEnable(false);
        ll_status = (MyLinearLayout) view.findViewById(R.id.ll_status);


        // Background follows the stored defence_status, the same three values ChoiceModelListener
        // stores. Any other value leaves the layout's default background.
        if (AbSharedUtil.getInt(getActivity(), "defence_status") == 0) {
            rl_choice_mode_home.setBackgroundResource(R.drawable.jpg_pattern_light_360dp);
        } else if (AbSharedUtil.getInt(getActivity(), "defence_status") == 8) {
            rl_choice_mode_home.setBackgroundResource(R.drawable.jpg_pattern_morning_360dp);
        } else if (AbSharedUtil.getInt(getActivity(), "defence_status") == 16) {
            rl_choice_mode_home.setBackgroundResource(R.drawable.jpg_pattern_out_360dp);
        }

        // Receives captured snapshot URLs (what = list position) and uploads them, if that row
        // still holds the device captured: the list may have been reloaded meanwhile.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                int what = msg.what;
                // Both the bounds and serial checks must pass. For example, a message with what =
                // 3 after a reload left two rows fails what < list.size() and is dropped before
                // list.get runs.
                if (what >= 0 && list != null && what < list.size()
                        && msg.getData().getString("device_serial").equals(list.get(what).getDevice_serial())) {
                    RootCameralList.PageEntity.ListEntity listEntity = list.get(what);

                    if (listEntity != null) {
                        int id = listEntity.getId();
                        String pic_url = (String) msg.obj;
                        if (pic_url != null) {
                            updateCameraToChannel(id, what, pic_url);
                        }
                    }

                }
            }
        };
        // A fresh list is created right before the adapter is built so the adapter and the
        // fragment share this instance. Later loads change it in place to keep that link.
        list = new ArrayList<RootCameralList.PageEntity.ListEntity>();
        mAbAdapter = new AbAdapter<RootCameralList.PageEntity.ListEntity>(getActivity(), list,
                R.layout.adapter_camera_item) {
            @Override
            public void convert(AbViewHolder viewHolder, final RootCameralList.PageEntity.ListEntity item, final int position) {
                LinearLayout ll_device_item = (LinearLayout) viewHolder.getView(R.id.ll_device_item);
                TextView tv_name = (TextView) viewHolder.getView(R.id.tv_device_name);
                ImageView iv_logo = (ImageView) viewHolder.getView(R.id.iv_logo);
                String picUrl = item.getPic_url();
                // Rows whose picture URL was patched by updateCameraToChannel show the new
                // snapshot on the next updateView.
                mAbImageLoader.display(iv_logo, picUrl);

                String name = item.getDevice_name();
                tv_name.setText(name);

                ll_device_item.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Tapping a device first fetches its camera info in the background. The
                        // live view opens only if that fetch returns a result. Each tap has its
                        // own token retries.
                        retryCount = 0;
                        // Serial, row id and channel id are passed on so that a retry after a
                        // token refresh can call getCameraInfo again with the same values.
                        getCameraInfo(item.getDevice_serial(), item.getId(), item.getCamera_channel_id());
                    }
                });
            }
        };

        gridview_group.setAdapter(mAbAdapter);

        sharelist = new ArrayList<RootGetCameraInviteList.PageEntity.ListEntity>();
        // Starts with an empty list. getShareList later replaces the field with the server's list
        // and hands that to updateView.
        mShareAbAdapter = new AbAdapter<RootGetCameraInviteList.PageEntity.ListEntity>(getActivity(), sharelist,
                R.layout.adapter_share_item) {
            @Override
            public void convert(AbViewHolder viewHolder, final RootGetCameraInviteList.PageEntity.ListEntity item, int position) {
                LinearLayout ll_device_item = (LinearLayout) viewHolder.getView(R.id.ll_device_item);
                TextView tv_name = (TextView) viewHolder.getView(R.id.tv_device_name);
                ImageView iv_logo = (ImageView) viewHolder.getView(R.id.iv_logo);
                String picUrl = item.getPic_url();
                mAbImageLoader.display(iv_logo, picUrl);
                String name = item.getTitle();
                tv_name.setText(name);
                ll_device_item.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the share detail screen with "beenshare" as the type and the
                        // invite's fields as extras.
                        Intent intent = new Intent(getActivity(), ShareDetailActivity.class);
                        intent.putExtra("type", "beenshare");
                        intent.putExtra("name", item.getTitle());
                        intent.putExtra("Device_serial", item.getDevice_serial());
                        intent.putExtra("id", item.getId());
                        intent.putExtra("Pic_url", item.getPic_url());
                        intent.putExtra("Created", item.getCreated());
                        startActivity(intent);
                    }
                });
            }
        };

        gridview_share.setAdapter(mShareAbAdapter);

    }

    /**
     * Saves the new snapshot URL for device id on the server. On success it also patches the row
     * at position, but only if that row is still device id, because the list may have been
     * reloaded while the request was in flight.
     */
    private void updateCameraToChannel(final int id, final int position, final String pic_url) {

        // Logged-in requests in this file sign the stored user_id with the stored token through
        // MD5String.SignUser and send both.
        String url = Config.getApi("/api/logined/camera/updateCameraDetail");
        AbRequestParams params = new AbRequestParams();
        params.put("user_id", AbSharedUtil.getInt(TheApp.instance, "user_id"));
        String sign = MD5String.SignUser(AbSharedUtil.getInt(TheApp.instance, "user_id"), AbSharedUtil.getString(TheApp.instance, "token"));
        params.put("sign", sign);
        params.put("id", id);
        params.put("pic_url", pic_url);

        TheApp.mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int statusCode, String content) {
                Gson gson = new Gson();
                RootData rootData = gson.fromJson(content, RootData.class);
                boolean success = rootData.isSuccess();
                if (success) {
                    int size = list.size();
                    // For example, if a reload shrank list to 2 rows and position is 4, the size
                    // check fails and nothing is patched. The id check skips a row that now holds
                    // another device.
                    if (size > position && list.get(position).getId() == id) {
                        list.get(position).setPic_url(pic_url);
                        mAbAdapter.updateView(list);

                    }
                }
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                // Upload failures only show a toast; the row keeps its old picture.
                AbToastUtil.showToast(TheApp.instance, error.getMessage());
            }

            @Override
            public void onFinish() {

            }

        });
    }

    /**
     * All four header controls go to this fragment's onClick, which switches on the view id.
     */
    private void setListeners() {
        tv_model_setting.setOnClickListener(FragmentHome.this);
        iv_showmenu.setOnClickListener(FragmentHome.this);
        tv_next.setOnClickListener(FragmentHome.this);
        rl_group.setOnClickListener(FragmentHome.this);
    }

    /**
     * Creates the mode dialog and sets up the shared image loader on every call. Only the first
     * call made while prepared, visible and not yet loaded fetches page 1 and the shared list.
     */
    private void initData() {
        dialog = new Dialog(getActivity(), R.style.inPutDialog);
        mAbImageLoader = AbImageLoader.getInstance(getActivity());
        mAbImageLoader.setErrorImage(R.drawable.jpg_loading_s_move);
        mAbImageLoader.setEmptyImage(R.drawable.ic_decice_default);
        if (isPrepared && isVisible && !mHasLoadedOnce) {
            pageNumber = 1;
            initFreshData(pageNumber,groupId);
            getShareList();
        }


    }

    @Override
    public void onHeaderRefresh(AbPullToRefreshView view) {
        // For example, a pull at 10 000 ms and another at 11 200 ms differ by 1200, which is at
        // most 1500, so the second only closes the header. lastTime is updated either way, so a
        // run of quick pulls keeps blocking reloads.
        if (System.currentTimeMillis() - lastTime <= 1500) {
            mAbPullToRefreshView.onHeaderRefreshFinish();
        } else {
            pageNumber = 1;
            initFreshData(pageNumber,groupId);
            getShareList();

        }
        lastTime = System.currentTimeMillis();

    }

    /**
     * Shows the loading view, then either shows the logged-out empty state or posts the list
     * request. The pager argument becomes page_number. groupId is sent only when isGroup is true,
     * so the pseudo ids never reach the server.
     */
    private void initFreshData(int pager, int groupId) {
        View showLoading = ll_status.showLoading(R.layout.custom_loading_view);
        ViewGroup.LayoutParams lp = showLoading.getLayoutParams();
        // The loading view takes 60% of the screen height; the empty and error views below use
        // 40%.
        lp.height = (int) (TheApp.screenHeight * 0.6);
        showLoading.setLayoutParams(lp);
        // Logged-out path: shows the add-device empty view, stops push if running and resets the
        // stored unread count, without any request.
        if (!AbSharedUtil.getBoolean(getActivity(), "isLogin", false)) {
            ll_status.setText("点击添加新设备");
            ll_status.setImage(R.drawable.jpg_empty_150dp);
            View showEmpty = ll_status.showEmpty(R.layout.custom_empty_view);
            showEmpty.setBackgroundColor(getResources().getColor(R.color.background_home_white));
            showEmpty.setOnClickListener(mEmptyButtonClickListener);

            ViewGroup.LayoutParams layoutParams = showEmpty.getLayoutParams();
            layoutParams.height = (int) (TheApp.screenHeight * 0.4);
            showEmpty.setLayoutParams(layoutParams);
            // "install" defaults to true, so the first logged-out load only flips it to false.
            // Every later logged-out load shows the login toast.
            boolean install = AbSharedUtil.getBoolean(getActivity(), "install", true);
            if (install) {
                AbSharedUtil.putBoolean(getActivity(), "install", false);
            } else {
                AbToastUtil.showToast(getActivity(), "请先登录!");

            }
            mAbPullToRefreshView.onHeaderRefreshFinish();
            if (!JPushInterface.isPushStopped(TheApp.instance)) {
                JPushInterface.stopPush(TheApp.instance);
            }
            AbSharedUtil.putInt(getActivity(), "totalNoReadCount", 0);

        } else {
            String url = Config.getApi("/api/logined/camera/getCameralList");
            AbRequestParams params = new AbRequestParams();
            params.put("user_id", AbSharedUtil.getInt(TheApp.instance, "user_id"));
            String sign = MD5String.SignUser(AbSharedUtil.getInt(TheApp.instance, "user_id"), AbSharedUtil.getString(TheApp.instance, "token"));
            params.put("sign", sign);
            params.put("page_number", pager);
            // Large page size so that one request returns all devices; there is no load-more.
            params.put("page_size", 2000);
            params.put("name", "");
            params.put("camera_channel_id", "");
            if (isGroup){
                params.put("camera_group_id", groupId);
            }


            TheApp.mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
                private View showError;

                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(int statusCode, String content) {
                    // Only an ungrouped load clears the local table, so the table is refilled from
                    // the full device list. Grouped loads insert their rows without clearing.
                    if (!isGroup) {
                        sb.delete();
                    }
                    // Set even when the response reports failure, so initData does not load by
                    // itself again after any reply.
                    mHasLoadedOnce = true;
                    Gson gson = new Gson();
                    RootCameralList rootData = gson.fromJson(content, RootCameralList.class);
                    boolean success = rootData.isSuccess();
                    if (!success) {
                        Root root = gson.fromJson(content, Root.class);
                        // A return of 2 shows the add-device empty view; any other value shows the
                        // generic failure view.
                        int showUserTipNew = LoginUtils.showUserTipNew(getActivity(), root, ll_status);
                        if (showUserTipNew == 2) {
                            ll_status.setText("点击添加新设备");
                            ll_status.setImage(R.drawable.jpg_empty_150dp);
                            View showEmpty = ll_status.showEmpty(R.layout.custom_empty_view);
                            showEmpty.setBackgroundColor(getResources().getColor(R.color.background_home_white));
                            showEmpty.setOnClickListener(mEmptyButtonClickListener);

                            ViewGroup.LayoutParams layoutParams = showEmpty.getLayoutParams();
                            layoutParams.height = (int) (TheApp.screenHeight * 0.4);
                            showEmpty.setLayoutParams(layoutParams);
                        } else {
                            ll_status.setText("请求失败");
                            showError = ll_status.showError(R.layout.custom_error_view);
                            ViewGroup.LayoutParams layoutParams = showError.getLayoutParams();
                            layoutParams.height = (int) (TheApp.screenHeight * 0.4);
                            showError.setLayoutParams(layoutParams);

                            showError.setBackgroundColor(getResources().getColor(R.color.background_home_white));
                        }
                    } else {
                        newlist = rootData.getPage().getList();

                        // Overwritten with the server's paging values. Nothing in this class reads
                        // totalPage afterwards.
                        pageNumber = rootData.getPage().getPageNumber();
                        totalPage = rootData.getPage().getTotalPage();


                        // The listener gives newlist through getList, and update takes the items,
                        // rebuilds list and the views, and runs the arming pass.
                        AbTask mAbTask = AbTask.newInstance();
                        AbTaskItem item = new AbTaskItem();
                        item.setListener(new AbTaskListListener() {

                            @Override
                            public List<?> getList() {
                                return newlist;
                            }

                            @Override
                            public void update(List<?> items) {
                                List<RootCameralList.PageEntity.ListEntity> newList = (List<RootCameralList.PageEntity.ListEntity>) items;

                                // Cleared in place so the adapter keeps its reference. A null or
                                // empty result leaves it empty and falls to the empty view.
                                list.clear();

                                if (newList != null && newList.size() > 0) {
                                    ll_status.showData();
                                    list.addAll(newList);
                                    mAbAdapter.updateView(list);
                                    // Clears the list that was handed in. list already holds the
                                    // same entries through addAll, so its rows stay.
                                    newList.clear();

                                    // Devices whose defence status differs from the current mode are scheduled, the rest are disarmed
                                    int nowstatus = AbSharedUtil.getInt(getActivity(), "defence_status");
                                    openlist.clear();
                                    closelist.clear();
                                    int size = list.size();
                                    // For each device: sort it into openlist or closelist, store
                                    // its defence data locally and start a snapshot capture for
                                    // its row index.
                                    for (int i = 0; i < size; i++) {
                                        if (size > i) {
                                            if (list.get(i).getDefence_status() != nowstatus) {
                                                openlist.add(list.get(i));
                                            } else {
                                                closelist.add(list.get(i));
                                            }


                                            ContentValues cv = new ContentValues();
                                            cv.put("defence_status", list.get(i).getDefence_status());
                                            String startTime = list.get(i).getStart_time();
                                            String endTime = list.get(i).getEnd_time();
                                            String device_serial = list.get(i).getDevice_serial();

                                            if (startTime != null && endTime != null) {
                                                cv.put("defence_start_time", startTime);
                                                cv.put("defence_end_time", endTime);
                                            } else {
                                                // A device with no window is stored with the whole
                                                // day. The arming pass below uses a different
                                                // default for the same case.
                                                cv.put("defence_start_time", "00:00:00");
                                                cv.put("defence_end_time", "23:59:59");
                                            }
                                            cv.put("device_serial", device_serial);
                                            sb.insert(cv);

                                            // Channel number is fixed at 1. The index i is the row
                                            // the snapshot message will point back to.
                                            MyThread myThread = new MyThread(device_serial, 1, i);
                                            myThread.start();

                                        }

                                    }


                                    long currentTime = System.currentTimeMillis();
                                    int openListSize = openlist.size();
                                    // For each device whose status differs from the current mode,
                                    // arms it if the current local time is inside its window and
                                    // disarms it otherwise.
                                    for (int i = 0; i < openListSize; i++) {
                                        if (openListSize > i) {
                                            String defence_start_time = openlist.get(i).getStart_time();
                                            String defence_end_time = openlist.get(i).getEnd_time();

                                            // Missing window defaults to 08:00–20:00 for this
                                            // decision only.
                                            if (defence_start_time == null || defence_end_time == null) {
                                                defence_start_time = "08:00:00";
                                                defence_end_time = "20:00:00";
                                            }


                                            if (defence_start_time != null && defence_end_time != null) {
                                                // Expects "HH:MM" with optional seconds; a value
                                                // without ':' or with non-digits would throw here,
                                                // and nothing in this loop catches it.
                                                int startTimeHours = Integer.parseInt(defence_start_time.split(":")[0]);
                                                int startTimeMinutes = Integer.parseInt(defence_start_time.split(":")[1]);
                                                int endTimeHours = Integer.parseInt(defence_end_time.split(":")[0]);
                                                int endTimeMinutes = Integer.parseInt(defence_end_time.split(":")[1]);

                                                // Hours and minutes come from the default time zone
                                                // of the device running the app.
                                                int hours = new Date(currentTime).getHours();
                                                int minutes = new Date(currentTime).getMinutes();

                                                // Times compared as HHMM integers
                                                int startTime = startTimeHours * 100 + startTimeMinutes;
                                                int endTime = endTimeHours * 100 + endTimeMinutes;
                                                // Example: window 08:00:00–20:00:00 gives start 800
                                                // and end 2000. At 07:45 alarmTime is 745, below
                                                // 800, so the device is disarmed. At 20:00 it is
                                                // 2000 and is armed, since seconds are dropped and
                                                // both ends are inclusive.
                                                int alarmTime = hours * 100 + minutes;


                                                // A window whose end comes before its start runs
                                                // past midnight, such as 22:00 to 06:00.
                                                if (startTime <= endTime ? alarmTime >= startTime && alarmTime <= endTime
                                                        : alarmTime >= startTime || alarmTime <= endTime) {

                                                    doChange(true, openlist.get(i).getDevice_serial());
                                                } else {
                                                    doChange(false, openlist.get(i).getDevice_serial());

                                                }
                                            }
                                        }
                                    }

                                    int closeListSize = closelist.size();
                                    // Devices whose status already matches the current mode are
                                    // always disarmed.
                                    for (int i = 0; i < closeListSize; i++) {
                                        if (closeListSize > i) {
                                            doChange(false, closelist.get(i).getDevice_serial());

                                        }
                                    }


                                } else {
                                    // No devices: shows the add-device empty view with the same
                                    // click handler as the logged-out case.
                                    ll_status.setText("点击添加新设备");

                                    ll_status.setImage(R.drawable.jpg_empty_150dp);

                                    View showEmpty = ll_status.showEmpty(R.layout.custom_empty_view);
                                    ViewGroup.LayoutParams layoutParams = showEmpty.getLayoutParams();
                                    layoutParams.height = (int) (TheApp.screenHeight * 0.4);
                                    showEmpty.setLayoutParams(layoutParams);

                                    showEmpty.setBackgroundColor(getResources().getColor(R.color.background_home_white));
                                    showEmpty.setOnClickListener(mEmptyButtonClickListener);
                                }
                                // Closes the header after both the filled and the empty case.
                                mAbPullToRefreshView.onHeaderRefreshFinish();
                            }
                        });

                        mAbTask.execute(item);
                    }

                }

                // On a network failure the local table is cleared even for grouped loads, and the
                // error view offers a retry link handled by MClick.
                @Override
                public void onFailure(int statusCode, String content, Throwable error) {
                    AbToastUtil.showToast(TheApp.instance, error.getMessage());
                    sb.delete();
                    mAbPullToRefreshView.onHeaderRefreshFinish();
                    ll_status.setText("网络有点问题！");
                    ll_status.setImage(R.drawable.jpg_network_error_200dp);
                    showError = ll_status.showError(R.layout.custom_net_error_view);
                    ViewGroup.LayoutParams layoutParams = showError.getLayoutParams();
                    layoutParams.height = (int) (TheApp.screenHeight * 0.4);
                    showError.setLayoutParams(layoutParams);
                    TextView tv_updata_again = (TextView) showError.findViewById(R.id.tv_updata_again);
                    // Underlines the retry text by setting the paint flag directly.
                    tv_updata_again.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                    tv_updata_again.setOnClickListener(new MClick());

                    showError.setBackgroundColor(getResources().getColor(R.color.background_home_white));
                }

                @Override
                public void onFinish() {
                    // Closes the header whatever the outcome; onFailure and the list task also
                    // close it.
                    mAbPullToRefreshView.onHeaderRefreshFinish();
                }

            });
        }

    }

    /**
     * Login is checked once per click. The group controls and the mode button send logged-out
     * users to the login screen instead.
     */
    @Override
    public void onClick(View v) {
        boolean isLogin = AbSharedUtil.getBoolean(getActivity(), "isLogin", false);
        switch (v.getId()) {


            case R.id.tv_next:

                if (isLogin) {
                    getGroup();
                } else {
                    startActivity(new Intent(TheApp.instance, LoginActivity.class));
                }
                break;
            case R.id.tv_model_setting:
                if (!AbSharedUtil.getBoolean(getActivity(), "isLogin", false)) {
                    startActivity(new Intent(TheApp.instance, LoginActivity.class));
                } else {
                    showChoiceModel();
                }
                break;
            case R.id.iv_showmenu:
                handler.sendEmptyMessage(100);
                break;
            case R.id.rl_group:
                // Dropping the popup makes showGroupPopWindow build a new one from the freshly
                // fetched groups. A tap on tv_next keeps an existing popup, which then reopens
                // with the groups it was built with.
                mPopupWindow = null;

                if (isLogin) {
                    getGroup();
                } else {
                    startActivity(new Intent(TheApp.instance, LoginActivity.class));
                }
                break;
        }
    }

    /**
     * Each time the dialog is not showing, new content is inflated and sized to 90% of the screen,
     * and every region gets its own ChoiceModelListener.
     */
    private void showChoiceModel() {
        if (!dialog.isShowing() || dialog == null) {
            View view = getActivity().getLayoutInflater().inflate(R.layout.activity_choice_model_item, null);
            dialog.setContentView(view, new LayoutParams((int) (TheApp.screenWidth * 0.9), (int) (TheApp.screenHeight * 0.9)));
            dialog.show();
            RelativeLayout rl_setting = (RelativeLayout) view.findViewById(R.id.rl_setting);
            RelativeLayout rl_close = (RelativeLayout) view.findViewById(R.id.rl_close);
            MyRevealLayout.setLayoutAttributes(rl_setting);
            MyRevealLayout.setLayoutAttributes(rl_close);
            RelativeLayout rl_choice_mode_sleep = (RelativeLayout) view.findViewById(R.id.rl_choice_mode_sleep);
            RelativeLayout rl_choice_mode_goout = (RelativeLayout) view.findViewById(R.id.rl_choice_mode_goout);
            // This local has the same name as the field, but ChoiceModelListener writes to the
            // field, so a choice changes the home screen's background, not the dialog's.
            RelativeLayout rl_choice_mode_home = (RelativeLayout) view.findViewById(R.id.rl_choice_mode_home);
            rl_setting.setOnClickListener(new ChoiceModelListener());
            rl_close.setOnClickListener(new ChoiceModelListener());
            rl_choice_mode_sleep.setOnClickListener(new ChoiceModelListener());
            rl_choice_mode_goout.setOnClickListener(new ChoiceModelListener());
            rl_choice_mode_home.setOnClickListener(new ChoiceModelListener());
            dialog.setCanceledOnTouchOutside(true);


        }
    }

    /**
     * Each mode choice changes the background at once, before the server confirms, then calls
     * ChangeModel and closes the dialog. The settings entry opens the mode settings screen
     * instead.
     */
    private class ChoiceModelListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl_choice_mode_sleep:
                    rl_choice_mode_home.setBackgroundResource(R.drawable.jpg_pattern_light_360dp);
                    ChangeModel(0);
                    dialog.dismiss();

                    break;
                case R.id.rl_choice_mode_goout:
                    rl_choice_mode_home.setBackgroundResource(R.drawable.jpg_pattern_out_360dp);
                    ChangeModel(16);
                    dialog.dismiss();
                    break;
                case R.id.rl_choice_mode_home:
                    rl_choice_mode_home.setBackgroundResource(R.drawable.jpg_pattern_morning_360dp);
                    ChangeModel(8);
                    dialog.dismiss();
                    break;
                case R.id.rl_setting:
                    startActivity(new Intent(getActivity(), ModelsChoiceActivity.class));
                    dialog.dismiss();
                    break;
                case R.id.rl_close:
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    break;
            }
        }

        /**
         * Sends the new defence_status to the server. Only on success is it stored locally and
         * page 1 reloaded, which reruns the arming pass against the new mode.
         */
        private void ChangeModel(final int defence_status) {
            // The unread count is reset before the request is made and stays reset even if the
            // request fails.
            AbSharedUtil.putInt(getActivity(), "totalNoReadCount", 0);

            String url = Config.getApi("/api/member/logined/update");
            AbRequestParams params = new AbRequestParams();
            params.put("user_id", AbSharedUtil.getInt(TheApp.instance, "user_id"));
            String sign = MD5String.SignUser(AbSharedUtil.getInt(TheApp.instance, "user_id"), AbSharedUtil.getString(TheApp.instance, "token"));
            params.put("sign", sign);
            params.put("update_type", "defence_status");
            params.put("defence_status", defence_status);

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
                        Root root = gson.fromJson(content, Root.class);
                        LoginUtils.showUserTip(getActivity(), root);

                    } else {
                        // Stored before the reload so that the arming pass in initFreshData
                        // compares devices against the new mode.
                        AbSharedUtil.putInt(getActivity(), "defence_status", defence_status);
                        initFreshData(1,0);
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

    /**
     * Fetches the user's groups and, when there are any, turns the arrow and opens the group
     * popup. Logged-out calls only close the refresh header.
     */
    private void getGroup() {
        if (!AbSharedUtil.getBoolean(getActivity(), "isLogin", false)) {
            mAbPullToRefreshView.onHeaderRefreshFinish();
        } else {

            String url = Config.getApi("/api/logined/camera_group/getCameralGroupList");
            AbRequestParams params = new AbRequestParams();
            params.put("user_id", AbSharedUtil.getInt(TheApp.instance, "user_id"));
            String sign = MD5String.SignUser(AbSharedUtil.getInt(TheApp.instance, "user_id"), AbSharedUtil.getString(TheApp.instance, "token"));
            params.put("sign", sign);
            // Empty paging values are sent here, unlike the numbers sent by the list requests.
            params.put("page_size", "");
            params.put("page_number", "");

            TheApp.mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(int statusCode, String content) {
                    Gson gson = new Gson();
                    RootGetCameralGroupList rootData;
                    // Pseudo groups: -888 = all devices, -999 = shared devices
                    RootGetCameralGroupList.PageEntity.ListEntity allDevicesGroup = new RootGetCameralGroupList.PageEntity.ListEntity();
                    allDevicesGroup.setName("全部设备");
                    allDevicesGroup.setId(-888);
                    RootGetCameralGroupList.PageEntity.ListEntity sharedDevicesGroup = new RootGetCameralGroupList.PageEntity.ListEntity();
                    sharedDevicesGroup.setName("分享设备");
                    sharedDevicesGroup.setId(-999);
                    rootData = gson.fromJson(content, RootGetCameralGroupList.class);

                    if (isAllDevice) {
                        // Added at the front before the success check, so the pseudo entry counts
                        // toward the size test below.
                        rootData.getPage().getList().add(0, allDevicesGroup);
                    }

                    boolean success = rootData.isSuccess();

                    if (!success) {
                        AbToastUtil.showToast(getActivity(), "获取组失败!");
                    } else {
                        int size = rootData.getPage().getList().size();
                        if (size > 0) {
                            // Turns the arrow 0→180° over 300 ms and keeps the end state. The
                            // popup's dismiss listener turns it 180→360°.
                            rotateAnimation = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
                            rotateAnimation.setInterpolator(new LinearInterpolator());
                            rotateAnimation.setFillAfter(true);
                            rotateAnimation.setDuration(300);
                            tv_next.startAnimation(rotateAnimation);
                            showGroupPopWindow(rootData);
                        } else {
                            AbToastUtil.showToast(getActivity(), "您目前还没有分组");
                        }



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

    /**
     * Builds the popup and its list only when mPopupWindow is null. Otherwise it reshows the
     * existing popup, and the group list passed in is not used.
     */
    private void showGroupPopWindow(final RootGetCameralGroupList cameralGroupList) {


        if (mPopupWindow == null) {
            View contentview = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.activity_group_list, null);
            contentview.setFocusable(true);
            contentview.setFocusableInTouchMode(true);
            mPopupWindow = new PopupWindow(getActivity());
            mPopupWindow.setContentView(contentview);
            mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mPopupWindow.setWidth(LayoutParams.MATCH_PARENT);
            mPopupWindow.setHeight(LayoutParams.WRAP_CONTENT);
            mPopupWindow.setAnimationStyle(R.style.categoryAnim);
            mPopupWindow.setFocusable(true);

            mPopupWindow.setOutsideTouchable(false);
            // Any touch that reaches the content view itself dismisses the popup; touches taken by
            // the list rows go to their own click handlers.
            contentview.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    mPopupWindow.dismiss();
                    return true;
                }
            });

            // The group name turns orange while the popup is open and back to black in onDismiss.
            tv_name_group.setTextColor(getResources().getColor(R.color.text_color_orange));

            mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    rotateAnimation = new RotateAnimation(180, 360, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
                    rotateAnimation.setInterpolator(new LinearInterpolator());
                    rotateAnimation.setFillAfter(true);
                    rotateAnimation.setDuration(300);
                    tv_next.startAnimation(rotateAnimation);

                    tv_name_group.setTextColor(getResources().getColor(R.color.text_color_black01));
                }
            });

            final ListView lv_group = (ListView) contentview.findViewById(R.id.lv_group);

            final AbAdapter<RootGetCameralGroupList.PageEntity.ListEntity> groupAbAdapter = new AbAdapter<RootGetCameralGroupList.PageEntity.ListEntity>(
                    getActivity(), cameralGroupList.getPage().getList(), R.layout.adapter_group_item) {
                @Override
                public void convert(AbViewHolder viewHolder, final RootGetCameralGroupList.PageEntity.ListEntity item, int position) {
                    RelativeLayout rl_choice = (RelativeLayout) viewHolder.getView(R.id.rl_choice);
                    final TextView tv_name = (TextView) viewHolder.getView(R.id.tv_name);
                    TextView tv_setting = (TextView) viewHolder.getView(R.id.tv_setting);
                    tv_name.setText("" + item.getName());
                    // Pseudo groups get no settings button, since they cannot be edited.
                    if (item.getId() == -888 || item.getId() == -999) {
                        tv_setting.setVisibility(View.INVISIBLE);
                    } else {
                        tv_setting.setVisibility(View.VISIBLE);
                    }
                    tv_setting.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // groupId changes before the editor opens, so broadcasts the editor
                            // may send, such as CHANGE_EGROUP, reload this group.
                            groupId = item.getId();
                            if (groupId != -888) {
                                Intent intent = new Intent(getActivity(), GroupEditActivity.class);
                                intent.putExtra("groupId", item.getId());
                                intent.putExtra("groupName", item.getName());
                                startActivity(intent);
                            }
                            mPopupWindow.dismiss();
                            mPopupWindow = null;
                        }
                    });
                    rl_choice.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            tv_name_group.setText("" + item.getName());
                            groupId = item.getId();
                            // -888 shows all devices and stops offering that pseudo entry. -999
                            // refreshes the shared list and loads all devices without a group
                            // filter. Any other id filters by that group. In each case the list is
                            // then reloaded from page 1.
                            if (groupId == -888) {
                                isGroup = false;
                                isAllDevice = false;
                                initFreshData(1,item.getId());

                            }else if (groupId == -999){
                                isGroup = false;
                                isAllDevice = true;
                                getShareList();
                            }else{
                                isGroup = true;
                                isAllDevice = true;
                            }

                            initFreshData(1,item.getId());

                            // Nulled after dismissing so the next open builds the popup from a
                            // fresh group list.
                            mPopupWindow.dismiss();
                            mPopupWindow = null;
                        }
                    });

                }
            };
            lv_group.setAdapter(groupAbAdapter);

            mPopupWindow.showAsDropDown(rl_group);
        } else {
            mPopupWindow.showAsDropDown(rl_group);
        }
    }

    /**
     * Reloads the invites shared with this user and shows the shared section only when there is at
     * least one.
     */
    private void getShareList() {

        // Cleared first, so a logged-out user or a failed request leaves the field empty.
        sharelist.clear();

        if (!AbSharedUtil.getBoolean(getActivity(), "isLogin", false)) {
            if (ll_share.getVisibility() == View.VISIBLE) {
                ll_share.setVisibility(View.GONE);
            }
            mAbPullToRefreshView.onHeaderRefreshFinish();
        } else {

            String url = Config.getApi("/api/logined/camera_invite/getCameraInviteListToMe");
            AbRequestParams params = new AbRequestParams();
            params.put("user_id", AbSharedUtil.getInt(TheApp.instance, "user_id"));
            String sign = MD5String.SignUser(AbSharedUtil.getInt(TheApp.instance, "user_id"), AbSharedUtil.getString(TheApp.instance, "token"));
            params.put("sign", sign);
            params.put("page_number", 1);
            params.put("page_size", 2000);
            TheApp.mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(int statusCode, String content) {
                    // The header is closed as soon as a reply arrives, before parsing.
                    mAbPullToRefreshView.onHeaderRefreshFinish();
                    Gson gson = new Gson();
                    RootGetCameraInviteList rootData = gson.fromJson(content, RootGetCameraInviteList.class);
                    boolean success = rootData.isSuccess();
                    if (success) {
                        // The field now points to the server's list, which is also what the
                        // adapter receives.
                        sharelist = rootData.getPage().getList();
                        int size = sharelist.size();
                        if (size > 0) {
                            ll_share.setVisibility(View.VISIBLE);
                            mShareAbAdapter.updateView(sharelist);

                        } else {
                            ll_share.setVisibility(View.GONE);
                        }


                    }

                }

                @Override
                public void onFailure(int statusCode, String content, Throwable error) {
                    AbToastUtil.showToast(TheApp.instance, error.getMessage());
                    mAbPullToRefreshView.onHeaderRefreshFinish();
                }

                @Override
                public void onFinish() {
                    mAbPullToRefreshView.onHeaderRefreshFinish();
                }

            });
        }
    }

    /**
     * Looks up the camera in the background and opens live view when the result is not null. A
     * BaseException makes method return null and hands the error to handlerError. A token error
     * there can loop back here through setToken.
     */
    private void getCameraInfo(final String deviceSerial, final int id, final Integer camera_channel_id) {

        AsyncTaskUtil.Callback callback = new AsyncTaskUtil.Callback() {

            @Override
            public Object method() {
                EZCameraInfo cameraInfo = null;
                try {
                    // Remote SDK call, made inside the background method and not on the main
                    // thread.
                    cameraInfo = mEZOpenSDK.getCameraInfo(deviceSerial);

                    cameraInfo.getCameraName();
                    cameraInfo.getChannelNo();
                    cameraInfo.getOnlineStatus();
                    cameraInfo.getDefence();
                    cameraInfo.getDefence();

                } catch (BaseException e) {

                    // Runs inside method, off the main thread, which is why handlerError uses
                    // showToastInThread.
                    handlerError(deviceSerial, id, camera_channel_id, e);


                }
                return cameraInfo;

            }

            @Override
            public void refresh(Object result) {
                EZCameraInfo cameraInfo = (EZCameraInfo) result;
                if (cameraInfo != null) {

                    Intent intent = new Intent(getActivity(), RealPlayActivity.class);
                    intent.putExtra("com.videogo.EXTRA_CAMERA_INFO", cameraInfo);
                    intent.putExtra("id", id);
                    // The isShow extra is set to false only for devices with no channel id;
                    // otherwise it is not put.
                    if (camera_channel_id == null) {
                        intent.putExtra("isShow", false);
                    }
                    intent.putExtra("type", Config.ACTION_MY_DEVICE);
                    startActivity(intent);
                }
            }
        };

        new AsyncTaskUtil(callback).execute();

    }

    /**
     * Counts token-refresh retries since the last tap on a device, which resets it, so the limit
     * of five applies per tap.
     */
    private int retryCount = 0;

    /**
     * Takes the error code from the third ':'-separated field of the exception's string. For
     * example, "Ex:msg:10002" splits into three parts, and part [2] gives 10002. Fewer fields or a
     * non-number throws, which is caught and only printed.
     */
    private void handlerError(final String deviceSerial, final int id, final Integer camera_channel_id, BaseException e) {
        try {

            String ErrorStr = e.toString().split(":")[2];
            int errorCode = Integer.parseInt(ErrorStr);


            // Token errors: refresh the access token and retry, at most 5 times
            if (errorCode == 10002 || errorCode == 10003) {
                retryCount++;
                // Example: a tap sets retryCount to 0. Five token errors each start a refresh, and
                // the sixth makes it 6 and stops retrying.
                if (retryCount <= 5) {
                    setToken(getActivity(), deviceSerial, errorCode, id, camera_channel_id);
                }


            } else if (errorCode == 20023) {
                // Both device-not-added codes only show a toast, and live view does not open.
                AbToastUtil.showToastInThread(getActivity(), "设备不在线，但是未被用户添加");
            } else if (errorCode == 20021) {
                AbToastUtil.showToastInThread(getActivity(), "设备在线，但是未被用户添加");
            }

        } catch (Exception e1) {
            e1.printStackTrace();
        }


    }


    /**
     * Asks the server for a new SDK access token and, on a successful reply, sets it when present,
     * then calls getCameraInfo again. A failed reply or response ends the chain.
     */
    private void setToken(Context context, final String deviceSerial, final int errorCode, final int id, final Integer camera_channel_id) {

        String url = Config.getApi("/common/getThirdToken");
        AbRequestParams params = new AbRequestParams();

        TheApp.mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int statusCode, String content) {
                Gson gson = new Gson();
                GetToken rootData = gson.fromJson(content, GetToken.class);

                boolean success = rootData.isSuccess();
                if (success) {
                    String third_token = rootData.getThird_token();

                    if (third_token != null) {
                        // Set on the shared SDK instance, so every later SDK call, including
                        // doChange and captures, uses the new token.
                        EZOpenSDK.getInstance().setAccessToken(third_token);

                    }
                    getCameraInfo(deviceSerial, id, camera_channel_id);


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
     * Called from onStart here. The load itself is gated in initData.
     */
    @Override
    protected void lazyLoad() {
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration made in onCreate.
        getActivity().unregisterReceiver(mReceiver);
    }

    /**
     * Written by any failing doChange call, so it holds the code of the most recent failure across
     * all devices.
     */
    private int mErrorCode = 0;

    /**
     * Arms (open true) or disarms one device through EZOpenSDK off the main thread. On an SDK
     * error the result stays false and only mErrorCode is set.
     */
    private void doChange(final boolean open, final String device_serial) {

        AsyncTaskUtil.Callback callback = new AsyncTaskUtil.Callback() {
            // One result per callback instance, so concurrent doChange calls do not share it.
            Boolean result = false;

            @Override
            public Object method() {
                try {

                    // Blocking SDK call inside the background method. A BaseException leaves
                    // result false.
                    result = EZOpenSDK.getInstance().setDefence(open, device_serial);
                    System.out.println("===============Open==" + open + "=====" + device_serial + "===result==" + result + "==");
                    if (result) {

                    }
                } catch (BaseException e) {
                    mErrorCode = e.getErrorCode();
                    e.printStackTrace();
                }
                return result;

            }

            @Override
            public void refresh(Object res) {

            }
        };
        new AsyncTaskUtil(callback).execute();

    }

    /**
     * Captures one snapshot per device on its own thread. A URL is posted to mHandler with what =
     * position and the device's serial. A null URL or a capture error posts nothing.
     */
    class MyThread extends Thread {
        /**
         * Captured by value at construction, so later changes to list do not affect which device
         * or row this thread reports.
         */
        private String deviceSerial;
        private int channelNo;
        private int position;

        public MyThread(String deviceSerial, int channelNo, int position) {
            this.deviceSerial = deviceSerial;
            this.channelNo = channelNo;
            this.position = position;
        }

        /**
         * Runs the blocking capture on this thread. The URL is posted to mHandler, not applied to
         * the views from here.
         */
        @Override
        public void run() {
            try {


                // Each capture thread keeps its own URL, with the device it belongs to.
                String url = mEZOpenSDK.capturePicture(deviceSerial, channelNo);

                if (url != null) {
                    Message message = Message.obtain();
                    message.what = position;
                    message.obj = url;
                    message.getData().putString("device_serial", deviceSerial);
                    mHandler.sendMessage(message);
                }


            } catch (BaseException e) {

                e.printStackTrace();
            }
        }
    }
    /**
     * Retry link on the network-error view: reloads page 1 of the current group and the shared
     * list.
     */
    class MClick implements OnClickListener {
        @Override
        public void onClick(View v) {
            pageNumber = 1;
            initFreshData(pageNumber,groupId);
            getShareList();

        }
    }
}
