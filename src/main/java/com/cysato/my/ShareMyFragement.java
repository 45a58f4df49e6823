/*
 * Shows the devices the signed-in user has shared as a list with sticky headers, loaded by one
 * signed POST request and drawn through the inner SortAdapter. The status layout switches between
 * loading, data, empty and error views as the response comes in, and a failed request offers a
 * link that repeats it. Rows are grouped into index sections by their creation time, and tapping a
 * row opens a detail screen. A broadcast receiver, alive while the view exists, drops the row that
 * the detail screen reports back and redraws the list through the same adapter.
 */
package com.cysato.my;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cysato.R;
import com.cysato.TheApp;
import com.cysato.entity.Root;
import com.cysato.entity.RootGetCameraInviteList;
import com.cysato.util.Config;
import com.cysato.util.LoginUtils;
import com.cysato.util.MD5String;
import com.cysato.util.NativeImageLoader;
import com.cysato.widget.MyLinearLayout;
import com.cysato.widget.stickyList.StickyListHeadersAdapter;
import com.cysato.widget.stickyList.StickyListHeadersListView;
import com.ugiant.http.AbRequestParams;
import com.ugiant.http.AbStringHttpResponseListener;
import com.ugiant.util.AbDateUtil;
import com.ugiant.util.AbSharedUtil;
import com.ugiant.util.AbToastUtil;
import com.ugiant.util.AbUtilStr;
import com.ugiant.widget.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * 我分享的设备列表Fragment
 */
public class ShareMyFragement extends Fragment {
    private View view;
    private StickyListHeadersListView lv_share;
    private SortAdapter adapter;
    /**
     * Starts empty and is handed to the adapter; after a successful load it is replaced by the
     * server's list, which updateView also gives the adapter, so removals in MyReceiver reach the
     * adapter's data.
     */
    private List<RootGetCameraInviteList.PageEntity.ListEntity> list = new ArrayList<RootGetCameraInviteList.PageEntity.ListEntity>();

    private int pageNumber = 1;
    private int totalPage = 5;
    /**
     * Status container that swaps between the loading, data, empty and error layouts of this
     * screen.
     */
    private MyLinearLayout ll_status;
    /**
     * Created and registered in initData and unregistered in onDestroyView.
     */
    private MyReceiver mReceiver;

    /**
     * initView builds the adapter and starts the request before initData registers the receiver,
     * so the list and adapter already exist when a broadcast can arrive.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_share, container, false);

        initView(view);
        initData();
        initListener();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The receiver registered in initData goes with the view that registered it.
        getActivity().unregisterReceiver(mReceiver);
    }

    private void initListener() {
    }

    private void initData() {
        //注册广播接收器
        mReceiver = new MyReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("EXIT_SHARE_MY"); //只有持有相同的action的接受者才能接收此广播
        // The receiver is registered on the hosting activity until onDestroyView unregisters it.
        getActivity().registerReceiver(mReceiver, intentFilter);
    }

    private void initView(View view) {
        lv_share = (StickyListHeadersListView) view.findViewById(R.id.lv_share);
        ll_status = (MyLinearLayout) view.findViewById(R.id.ll_status);
        // The adapter starts with the empty list. Its section data is computed at this point,
        // and again when updateView hands it the server data.
        adapter = new SortAdapter(getActivity(), list);
        lv_share.setAdapter(adapter);
        getShareList();
    }

    /**
     * Builds a signed request for the share list and turns each outcome into a state of ll_status;
     * it is also the retry action of the network error view.
     */
    private void getShareList() {
        ll_status.showLoading(R.layout.custom_loading_view);
        final String url = Config.getApi("/api/logined/camera_invite/getCameraInviteList");
        AbRequestParams params = new AbRequestParams();
        // The user id and token come from shared preferences; the sign is derived from both, so a
        // changed token on the server makes this request fail with a signature message.
        params.put("user_id", AbSharedUtil.getInt(TheApp.instance, "user_id"));
        String sign = MD5String.SignUser(AbSharedUtil.getInt(TheApp.instance, "user_id"), AbSharedUtil.getString(TheApp.instance, "token"));
        params.put("sign", sign);
        // Only the first page is asked for, with a page size of 2000, so every share up to that
        // count arrives in one response.
        params.put("page_number", 1);
        params.put("page_size", 2000);
        // 通过请求参数,发起post请求
        TheApp.mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

            // 获取数据成功会调用这里
            @Override
            public void onSuccess(int statusCode, String content) {
                final Gson gson = new Gson();
                // The body is parsed once as the list type to read the success flag; on failure it
                // is parsed again as Root to read the message.
                RootGetCameraInviteList rootData = gson.fromJson(content, RootGetCameraInviteList.class);
                boolean success = rootData.isSuccess();
                if (!success) {
                    String message = gson.fromJson(content, Root.class).msg;
                    // One exact server message gets its own text on the error view; any other
                    // failure message shows the generic request failure text.
                    if ("用户签名错误".equals(message)) {
                        ll_status.setText("您的账号在别处登陆，请重新登陆");
                        ll_status.showError(R.layout.custom_error_view);
                    } else {
                        ll_status.setText("请求失败");
                        ll_status.showError(R.layout.custom_error_view);
                    }
                    Root rootError = gson.fromJson(content, Root.class);
                    // Runs for every unsuccessful response, after the error view is already shown.
                    LoginUtils.showUserTip(getActivity(), rootError);
                } else {
                    // Replaces the field with the server's list, so the adapter and MyReceiver
                    // both work on this object from here on.
                    list = rootData.getPage().getList();
                    int size = list.size();
                    if (size > 0) {
                        ll_status.showData();
                        adapter.notifyDataSetChanged();
                        // Hands the new list to the adapter, which recomputes its sections and
                        // notifies the list view again.
                        adapter.updateView(list);
                    } else {
                        ll_status.setText("您还没有分享任何一个设备喔。");
                        ll_status.setImage(R.drawable.jpg_empty_share_me_200dp);
                        // showEmpty returns the inflated empty view; its add link is hidden
                        // because this screen offers no add action.
                        View view = ll_status.showEmpty(R.layout.custom_empty_view2);
                        TextView tv_add = (TextView) view.findViewById(R.id.tv_add);
                        tv_add.setVisibility(View.GONE);
                    }

                }
            }

            // 开始执行前
            @Override
            public void onStart() {

            }

            // 失败，调用
            @Override
            public void onFailure(int statusCode, String content,
                                  Throwable error) {
                // Network failure: the error text is toasted, then the network error layout is
                // shown with an underlined retry link.
                AbToastUtil.showToast(TheApp.instance, error.getMessage());
                ll_status.setText("网络有点问题！");
                ll_status.setImage(R.drawable.jpg_network_error_200dp);
                View view = ll_status.showError(R.layout.custom_net_error_view);
                TextView tv_updata_again = (TextView) view.findViewById(R.id.tv_updata_again);
                tv_updata_again.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                // Retrying calls getShareList again, which first puts ll_status back into its
                // loading state.
                tv_updata_again.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //再次请求
                        getShareList();
                    }
                });


            }

            // 完成后调用，失败，成功
            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * Adapter for the sticky header list. It keeps section start positions and labels built from
     * each row's creation time, formatted to the minute.
     */
    class SortAdapter extends BaseAdapter implements StickyListHeadersAdapter, SectionIndexer {
        private List<RootGetCameraInviteList.PageEntity.ListEntity> shareList = null;
        private Context context;
        private LayoutInflater inflater;
        /**
         * Set from the list at the last section computation; getCount reads the live list size
         * instead.
         */
        private int size;
        private int[] mSectionIndices;
        private String[] mSectionLetters;

        public SortAdapter(Context context, List<RootGetCameraInviteList.PageEntity.ListEntity> shareList) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.shareList = shareList;
            this.size = shareList.size();
            // Section starts and labels are computed from the list given here, and again by
            // updateView. When the list is empty, both arrays are null.
            mSectionIndices = getSectionIndices();
            mSectionLetters = getSectionLetters();
        }

        /**
         * Walks the list once and starts a new section wherever the minute label differs from the
         * previous row's. Example: labels A, A, B, B, B, C give the indices 0, 2, 5. Rows are
         * compared only with their neighbour, so the same label appearing again after a different
         * one starts a new section.
         */
        private int[] getSectionIndices() {
            if (size == 0) {
                return null;
            }
            ArrayList<Integer> sectionIndices = new ArrayList<Integer>();
            String lastTime = AbDateUtil.formatDateStr2Desc(shareList.get(0).getCreated(), "MM月dd日  HH:mm");
            sectionIndices.add(0);
            for (int i = 1; i < shareList.size(); i++) {
                if (!AbDateUtil.formatDateStr2Desc(shareList.get(i).getCreated(), "MM月dd日  HH:mm").equals(lastTime)) {
                    lastTime = AbDateUtil.formatDateStr2Desc(shareList.get(i).getCreated(), "MM月dd日  HH:mm");
                    sectionIndices.add(i);
                }
            }
            int[] sections = new int[sectionIndices.size()];
            for (int i = 0; i < sectionIndices.size(); i++) {
                sections[i] = sectionIndices.get(i);
                Log.i("text", String.valueOf(sectionIndices.get(i)));
            }
            return sections;
        }

        /**
         * Takes the label of the first row of each section, so mSectionLetters lines up with
         * mSectionIndices; it must run after getSectionIndices.
         */
        private String[] getSectionLetters() {
            if (size == 0) {
                return null;
            }
            String[] letters = new String[mSectionIndices.length];
            for (int i = 0; i < mSectionIndices.length; i++) {
                letters[i] = AbDateUtil.formatDateStr2Desc(shareList.get(mSectionIndices[i]).getCreated(), "MM月dd日  HH:mm");

            }
            return letters;
        }

        /**
         * Replaces the data, rebuilds both section arrays in order and then redraws.
         */
        public void updateView(List<RootGetCameraInviteList.PageEntity.ListEntity> shareList) {
            this.shareList = shareList;
            size = shareList.size();
            mSectionIndices = getSectionIndices();
            mSectionLetters = getSectionLetters();
            notifyDataSetChanged();
        }

        public int getCount() {
            return this.shareList.size();
        }

        public Object getItem(int position) {
            return shareList.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses a row through ViewHolder when convertView is given. It then binds the friend
         * avatars, the number text, the logo and title, and a click handler that opens the detail
         * screen.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_share, parent, false);
                holder.rl_share_item = (RelativeLayout) convertView.findViewById(R.id.rl_share_item);
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.iv_logo = (ImageView) convertView.findViewById(R.id.iv_logo);
                holder.tv_number = (TextView) convertView.findViewById(R.id.tv_number);

                holder.iv_head01 = (CircleImageView) convertView.findViewById(R.id.iv_head01);
                holder.iv_head02 = (CircleImageView) convertView.findViewById(R.id.iv_head02);
                holder.iv_head03 = (CircleImageView) convertView.findViewById(R.id.iv_head03);
                holder.iv_head04 = (CircleImageView) convertView.findViewById(R.id.iv_head04);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();

            }

            // At most three friend avatars are loaded. With two friends, the third slot shows
            // the more icon. With one friend, the second slot shows it. Slots after the icon
            // are hidden. With no friends, no slot is set. This runs on every bind, so a recycled
            // row first shows again the slots that its previous friends hid.
            int size = shareList.get(position).getFriendList().size();
            holder.iv_head02.setVisibility(View.VISIBLE);
            holder.iv_head03.setVisibility(View.VISIBLE);
            holder.iv_head04.setVisibility(View.VISIBLE);
            if (size >= 3) {
                TheApp.mAbImageLoader.display(holder.iv_head03, shareList.get(position).getFriendList().get(2).getHead_img());
                TheApp.mAbImageLoader.display(holder.iv_head02, shareList.get(position).getFriendList().get(1).getHead_img());
                TheApp.mAbImageLoader.display(holder.iv_head01, shareList.get(position).getFriendList().get(0).getHead_img());
            } else if (size >= 2) {
                TheApp.mAbImageLoader.display(holder.iv_head02, shareList.get(position).getFriendList().get(1).getHead_img());
                TheApp.mAbImageLoader.display(holder.iv_head01, shareList.get(position).getFriendList().get(0).getHead_img());
                holder.iv_head03.setImageResource(R.drawable.ic_more_greey_24dp);
                holder.iv_head04.setVisibility(View.GONE);

            } else if (size >= 1) {
                TheApp.mAbImageLoader.display(holder.iv_head01, shareList.get(position).getFriendList().get(0).getHead_img());
                holder.iv_head02.setImageResource(R.drawable.ic_more_greey_24dp);
                holder.iv_head03.setVisibility(View.GONE);
                holder.iv_head04.setVisibility(View.GONE);
            }

            final RootGetCameraInviteList.PageEntity.ListEntity share = shareList.get(position);
            final String thumbnailPath = share.getPic_url();

            try {
                // Takes the characters at indices 8 to 10 of the created string. A shorter string
                // throws, the exception is printed, and tv_number keeps whatever text it had
                // before.
                String time = shareList.get(position).getCreated().substring(8, 11);
                holder.tv_number.setText(AbUtilStr.setString(time));
            } catch (Exception e) {
                e.printStackTrace();
            }
            TheApp.mAbImageLoader.display(holder.iv_logo, shareList.get(position).getPic_url());
            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
            formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
            holder.tv_name.setText(shareList.get(position).getTitle());
            // A new listener is set on every bind, so a recycled row always opens the item now at
            // its position.
            holder.rl_share_item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), ShareDetailActivity.class);
                    intent.putExtra("type", "myshare");
                    // This is the row index in shareList. The detail screen sends it back in the
                    // EXIT_SHARE_MY broadcast so MyReceiver can remove the same row.
                    intent.putExtra("position", position);
                    intent.putExtra("name", shareList.get(position).getTitle());
                    intent.putExtra("Device_serial", shareList.get(position).getDevice_serial());
                    intent.putExtra("id", shareList.get(position).getId());
                    intent.putExtra("Pic_url", shareList.get(position).getPic_url());
                    intent.putExtra("Created", shareList.get(position).getCreated());
                    Bundle bundl = new Bundle();
                    bundl.putSerializable("friendlist", shareList.get(position));
                    intent.putExtras(bundl);
                    startActivity(intent);
                }
            });

            // Starts the logo load with a path-based check, so a late image cannot land on a row
            // now showing another item.
            setNativeImageLoader(holder, thumbnailPath);
            return convertView;
        }

        /**
         * The tag is set before loading so the callback's comparison sees the current path.
         */
        private void setNativeImageLoader(final ViewHolder holder, String path) {
            holder.iv_logo.setTag(path);
            Bitmap bitmap = NativeImageLoader.getInstance().loadNativeImage(path, new NativeImageLoader.NativeImageCallBack() {
                @Override
                public void onImageLoader(Bitmap bitmap, String path) {
                    // The callback can run after the holder was bound to another row. The view's
                    // tag holds the path it is bound to now, so a late bitmap for an earlier item
                    // is dropped.
                    if (bitmap != null && holder.iv_logo != null && path.equals(holder.iv_logo.getTag())) {
                        holder.iv_logo.setImageBitmap(bitmap);
                    }
                }
            });

            // A bitmap returned at once is set here; when null, only the callback can set the
            // image.
            if (bitmap != null) {
                holder.iv_logo.setImageBitmap(bitmap);
            }
        }

        /**
         * Reuses the header view through HeaderViewHolder; the text is the creation year and month
         * of the row at this position.
         */
        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            HeaderViewHolder holder;
            if (convertView == null) {
                holder = new HeaderViewHolder();
                convertView = inflater.inflate(R.layout.group, parent, false);
                holder.tv_group_to = (TextView) convertView.findViewById(R.id.tv_group_to);
                convertView.setTag(holder);
            } else {
                holder = (HeaderViewHolder) convertView.getTag();
            }
            //header显示创建时间的年月
            String headerData = AbDateUtil.formatDateStr2Desc(shareList.get(position).getCreated(), "yyyy年MM月");
            holder.tv_group_to.setText(headerData);
            return convertView;
        }

        /**
         * This value is the header id of the row, while getHeaderView decides the text shown for
         * it.
         */
        @Override
        public long getHeaderId(int position) {
            return shareList.get(position).getFirstDay();

        }

        /**
         * Out-of-range sections are clamped to the first or last one. With indices 0, 2, 5,
         * section 7 becomes 2 and returns 5, and section -1 returns 0.
         */
        public int getPositionForSection(int section) {
            if (section >= mSectionIndices.length)
                section = mSectionIndices.length - 1;
            else if (section < 0)
                section = 0;
            return mSectionIndices[section];
        }

        /**
         * Returns the section of the first start that lies beyond the position, minus one. With
         * indices 0, 2, 5, position 3 stops at 5 and returns 1, and position 6 falls through and
         * returns 2.
         */
        public int getSectionForPosition(int position) {
            for (int i = 0; i < mSectionIndices.length; i++) {
                if (position < mSectionIndices[i])
                    return i - 1;
            }
            return mSectionIndices.length - 1;
        }

        /**
         * Returns the minute labels built with the section indices, one per section.
         */
        public Object[] getSections() {
            return mSectionLetters;
        }


        /**
         * Caches the row's child views on the row view so findViewById runs only when a row is
         * first inflated.
         */
        class ViewHolder {
            RelativeLayout rl_share_item;
            TextView tv_name, tv_number;
            ImageView iv_logo;
            CircleImageView iv_head01, iv_head02, iv_head03, iv_head04;
        }

        class HeaderViewHolder {
            TextView tv_group_to;
        }

    }

    /**
     * Handles EXIT_SHARE_MY, which carries the position that the detail screen received from the
     * row's click intent.
     */
    public class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("EXIT_SHARE_MY".equals(action)) {
                int position = intent.getIntExtra("position", -1);
                // A missing extra gives -1, and positions beyond the current list are ignored, so
                // a stale or repeated broadcast removes nothing.
                if (position >= 0 && position < list.size()) {
                    list.remove(position);
                    // Removal shifts later rows up by one; updateView redraws them so their click
                    // listeners get the new positions.
                    adapter.updateView(list);
                    // The same empty state as an empty server response is shown once the last row
                    // is removed.
                    if (list.size() == 0) {
                        ll_status.setText("您还没有分享任何一个设备喔。");
                        ll_status.setImage(R.drawable.jpg_empty_share_me_200dp);
                        View view = ll_status.showEmpty(R.layout.custom_empty_view2);
                        TextView tv_add = (TextView) view.findViewById(R.id.tv_add);
                        tv_add.setVisibility(View.GONE);
                    }
                }

            }
        }
    }
}
