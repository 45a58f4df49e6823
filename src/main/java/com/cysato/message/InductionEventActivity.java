/*
 * Lists alarm events fetched through EZOpenSDK, grouped under sticky month headers, and lets the
 * user select and delete them. onCreate binds the views, starts the fetch and attaches click
 * handlers. The fetch callback filters the SDK list through CameraListSqliteBiz.isExist, copies
 * each remaining EZAlarmInfo into a MyAlarmInfo in myAlarmList, and hands that same list to
 * SortAdapter. The title-right control toggles an edit mode by setting every item's visible flag,
 * and the confirm button collects the checked alarm ids into alarmIdList for deleteAlarm. After a
 * successful delete, the checked items leave myAlarmList, the adapter refreshes and a stored
 * unread counter is lowered.
 */
package com.cysato.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.cysato.R;
import com.cysato.TheApp;
import com.cysato.entity.MyAlarmInfo;
import com.cysato.my.LookPhotoActivity;
import com.cysato.util.AsyncTaskUtil;
import com.cysato.util.CameraListSqliteBiz;
import com.cysato.widget.MyLinearLayout;
import com.cysato.widget.stickyList.StickyListHeadersAdapter;
import com.cysato.widget.stickyList.StickyListHeadersListView;
import com.ugiant.AbActivity;
import com.ugiant.util.AbSharedUtil;
import com.ugiant.util.AbToastUtil;
import com.videogo.exception.BaseException;
import com.videogo.openapi.EZAlarmInfo;
import com.videogo.openapi.EZOpenSDK;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class InductionEventActivity extends AbActivity implements View.OnClickListener {
    private Button bt_title_left, bt_confirm;
    private TextView tv_title_name;
    private TextView tv_title_right;
    private StickyListHeadersListView lv;
    private SortAdapter adapter;

    private MyLinearLayout ll_status;

    protected static final int SCAN_OK = 1;

    /**
     * Scratch values overwritten for each alarm in the filter loop of getInducyionEvent; no other
     * shown code reads them.
     */
    private String deviceSerial;
    private long alarmStartTime;
    private CameraListSqliteBiz sb_cls;

    /**
     * Maps a default-zone "yyyy年MM月" month key to the start time of the first alarm seen in that
     * month. It is filled once per fetch and never cleared.
     */
    private Map<String, Long> monthFirstTime = new HashMap<String, Long>();
    /**
     * Rebuilt from the checked items on each confirm press and read by deleteAlarm's method(),
     * which passes it to the SDK.
     */
    private List<String> alarmIdList = new ArrayList<String>();

    /**
     * The same list object is passed to SortAdapter, so visible and checked flags or removals made
     * here show up once updateView or notifyDataSetChanged runs.
     */
    List<MyAlarmInfo> myAlarmList = new ArrayList<MyAlarmInfo>();

    /**
     * 删除标识位
     */
    boolean isDelete = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: initData and the fetch callback use ll_status and tv_title_right,
        // which initViews binds first, and setListeners needs the buttons it finds.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_induction_event);
        initViews();
        initData();
        setListeners();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void initViews() {
        sb_cls = new CameraListSqliteBiz(getApplicationContext(), "cls.db");
        tv_title_name = (TextView) findViewById(R.id.tv_title_name);
        bt_title_left = (Button) findViewById(R.id.bt_title_left);
        tv_title_right = (TextView) findViewById(R.id.tv_title_right);
        tv_title_name.setText("人体感应事件");
        tv_title_right.setText("编辑");
        // Stays invisible until the filtered fetch leaves at least one alarm, so edit mode cannot
        // be entered on an empty list.
        tv_title_right.setVisibility(View.INVISIBLE);

        lv = (StickyListHeadersListView) findViewById(R.id.lv);
        ll_status = (MyLinearLayout) findViewById(R.id.ll_status);
        bt_confirm = (Button) findViewById(R.id.bt_confirm);
    }

    @Override
    public void initData() {
        // The loading view stays up until refresh() switches ll_status to data or to the empty
        // view.
        ll_status.showLoading(R.layout.custom_loading_view);
        getInducyionEvent();

    }

    /**
     * 获取人体感应事件
     */
    private void getInducyionEvent() {
        // method() builds a one-month query window and returns the SDK list, or null on error.
        // refresh() treats a null or empty result as the empty state, and otherwise filters,
        // converts and binds the alarms.
        AsyncTaskUtil.Callback callback = new AsyncTaskUtil.Callback() {

            @Override
            public void refresh(Object result) {
                if (result == null || ((List<EZAlarmInfo>) result).size() == 0) {
                    ll_status.setText("您沒有人体感应事件哦");
                    ll_status.showEmpty(R.layout.custom_empty_view);
                } else {
                    List<EZAlarmInfo> alarmList = (List<EZAlarmInfo>) result;

                    int size = alarmList.size();
                    // Walks backwards so that removing index i does not shift the indices still to
                    // be visited. Alarms with a null serial are never removed.
                    for (int i = size - 1; i >= 0; i--) {
                        deviceSerial = alarmList.get(i).getDeviceSerial();
                        if (deviceSerial != null) {
                            String alarmStartTimeStr = alarmList.get(i).getAlarmStartTime();

                            if (alarmStartTimeStr != null) {
                                // Parsed as GMT+08:00. A string that fails to parse yields 0
                                // rather than an exception.
                                alarmStartTime = getMilliSecond(alarmStartTimeStr, "yyyy-MM-dd HH:mm:ss");
                            }

                            // Passes the current index and the last index (size - 1 from before
                            // any removal) along with the time and serial. Alarms for which
                            // isExist returns false are dropped.
                            boolean isExist = sb_cls.isExist(alarmStartTime, deviceSerial, i, size - 1);
                            if (!isExist) {
                                alarmList.remove(i);
                            }
                        }
                    }

                    // Recounted after filtering, because every alarm may have been removed.
                    size = alarmList.size();
                    if (size > 0) {
                        ll_status.showData();
                        tv_title_right.setVisibility(View.VISIBLE);
                        // Copies each field across so the list can carry the extra state the UI
                        // needs: startTime, firstDay, visible and checked.
                        for (int i = 0; i < size; i++) {
                            EZAlarmInfo ezAlarmInfo = alarmList.get(i);
                            MyAlarmInfo myAlarmInfo = new MyAlarmInfo();
                            myAlarmInfo.setAlarmId(ezAlarmInfo.getAlarmId());
                            myAlarmInfo.setAlarmName(ezAlarmInfo.getAlarmName());
                            myAlarmInfo.setAlarmPicUrl(ezAlarmInfo.getAlarmPicUrl());
                            myAlarmInfo.setAlarmStartTime(ezAlarmInfo.getAlarmStartTime());
                            myAlarmInfo.setAlarmType(ezAlarmInfo.getAlarmType());
                            myAlarmInfo.setChannelNo(ezAlarmInfo.getChannelNo());
                            myAlarmInfo.setCheckSum(ezAlarmInfo.getCheckSum());
                            myAlarmInfo.setCustomerInfo(ezAlarmInfo.getCustomerInfo());
                            myAlarmInfo.setCustomerType(ezAlarmInfo.getCustomerType());
                            myAlarmInfo.setDelayTime(ezAlarmInfo.getDelayTime());
                            myAlarmInfo.setDeviceName(ezAlarmInfo.getDeviceName());
                            myAlarmInfo.setDeviceSerial(ezAlarmInfo.getDeviceSerial());
                            myAlarmInfo.setEncryption(ezAlarmInfo.getAlarmEncryption());
                            myAlarmInfo.setIsRead(ezAlarmInfo.getIsRead());
                            myAlarmInfo.setPreTime(ezAlarmInfo.getPreTime());

                            String alarmStartTime = ezAlarmInfo.getAlarmStartTime();
                            if (alarmStartTime != null) {
                                // The parsed millisecond start time drives both the row's date
                                // text and the month grouping below.
                                long preTime = getMilliSecond(alarmStartTime, "yyyy-MM-dd HH:mm:ss");
                                myAlarmInfo.setStartTime(preTime);

                                // Groups items by calendar month (e.g. "2019年03月"). The first item
                                // seen in a month stores its start time in monthFirstTime. Every later item
                                // of that month reuses that time as firstDay. This gives all items
                                // in one month the same header id in getHeaderId.
                                String groupData = new SimpleDateFormat("yyyy年MM月").format(preTime);
                                if (!monthFirstTime.containsKey(groupData)) {
                                    myAlarmInfo.setFirstDay(preTime);
                                    monthFirstTime.put(groupData, preTime);
                                } else {
                                    long newTime = monthFirstTime.get(groupData);
                                    myAlarmInfo.setFirstDay(newTime);
                                }
                            }
                            myAlarmList.add(myAlarmInfo);
                        }

                        // Built once here. The adapter captures the list size and the month
                        // sections at this moment.
                        adapter = new SortAdapter(InductionEventActivity.this, myAlarmList);
                        lv.setAdapter(adapter);
                    } else {
                        ll_status.setText("您沒有人体感应事件哦");
                        ll_status.showEmpty(R.layout.custom_empty_view);
                    }
                }
            }

            @Override
            public Object method() {
                List<EZAlarmInfo> alarmList = null;
                // 起始时间：一个月前当天零点
                Calendar mStartTime = Calendar.getInstance();
                // Sets 00:00:00 on the same day one month earlier. A lenient Calendar rolls month
                // -1 into December of the prior year, and a day that the earlier month lacks
                // overflows into the next month (31 March becomes 3 March in a non-leap year).
                mStartTime.set(Calendar.AM_PM, Calendar.AM);
                mStartTime.set(mStartTime.get(Calendar.YEAR), mStartTime.get(Calendar.MONTH) - 1,
                        mStartTime.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
                Calendar mEndTime = Calendar.getInstance();
                // 新建终止时间
                mEndTime.set(Calendar.AM_PM, Calendar.AM);
                // The window ends at 23:59:59 today, so the query covers roughly one month plus
                // the current day.
                mEndTime.set(mEndTime.get(Calendar.YEAR), mEndTime.get(Calendar.MONTH),
                        mEndTime.get(Calendar.DAY_OF_MONTH), 23, 59, 59);
                try {
                    // A BaseException is only printed, which leaves alarmList null so refresh()
                    // shows the empty view.
                    alarmList = EZOpenSDK.getInstance().getAlarmListBySerial(null, 0, 200, mStartTime, mEndTime);
                } catch (BaseException e) {
                    e.printStackTrace();
                }

                return alarmList;
            }
        };

        AsyncTaskUtil asyncTaskUtil = new AsyncTaskUtil(callback);
        asyncTaskUtil.execute();

    }

    /**
     * 日期转成long（毫秒级）
     */
    public long getMilliSecond(String time, String format) {
        // Returns epoch milliseconds for the text read as GMT+08:00 wall time, or 0 if parsing
        // fails. A new SimpleDateFormat is created per call, so no formatter is shared between
        // callers.
        long millis = 0;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
            Date d = sdf.parse(time);
            millis = d.getTime();

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return millis;
    }

    /**
     * Feeds StickyListHeadersListView. Rows come from alarmList, header ids come from each item's
     * firstDay, and the section index is built from month boundaries.
     */
    class SortAdapter extends BaseAdapter implements StickyListHeadersAdapter, SectionIndexer {
        private List<MyAlarmInfo> alarmList;
        private Context context;
        private LayoutInflater inflater;
        /**
         * Built once in the constructor and never rebuilt by updateView, so after deletions they
         * still describe the original list.
         */
        private int[] mSectionIndices;
        private String[] mSectionLetters;
        /**
         * The size at construction time, used only by the two section builders to return null for
         * an empty list.
         */
        private int size;

        public SortAdapter(Context context, List<MyAlarmInfo> alarmList) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            this.alarmList = alarmList;
            this.size = alarmList.size();
            // getSectionLetters reads mSectionIndices, so this call must come first.
            mSectionIndices = getSectionIndices();
            mSectionLetters = getSectionLetters();
        }

        /**
         * Records each index where the default-zone month differs from the previous item's. For
         * example, months [Mar, Mar, Feb, Feb, Jan] give [0, 2, 4].
         */
        private int[] getSectionIndices() {
            if (size == 0) {
                return null;
            }

            ArrayList<Integer> sectionIndices = new ArrayList<Integer>();
            String lastMonth = new SimpleDateFormat("yyyy年MM月").format(alarmList.get(0).getStartTime());
            sectionIndices.add(0);

            for (int i = 1; i < alarmList.size(); i++) {
                // Compares only against the previous item, so a month that appears again later in
                // the list starts another section.
                if (!new SimpleDateFormat("yyyy年MM月").format(alarmList.get(i).getStartTime()).equals(lastMonth)) {
                    lastMonth = new SimpleDateFormat("yyyy年MM月").format(alarmList.get(i).getStartTime());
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
         * Gives one month label per section start. With the indices [0, 2, 4] above, the labels
         * are the months of items 0, 2 and 4.
         */
        private String[] getSectionLetters() {
            if (size == 0) {
                return null;
            }
            String[] letters = new String[mSectionIndices.length];
            for (int i = 0; i < mSectionIndices.length; i++) {
                letters[i] = new SimpleDateFormat("yyyy年MM月").format(alarmList.get(mSectionIndices[i]).getStartTime());
            }
            return letters;
        }

        /**
         * Swaps in the list and either shows the empty view and hides the title control, or shows
         * the data and notifies. The section arrays are left as they were.
         */
        public void updateView(List<MyAlarmInfo> alarmList) {
            this.alarmList = alarmList;
            if (alarmList.size() == 0) {
                tv_title_right.setVisibility(View.GONE);
                ll_status.setText("目前沒有人体感应事件哦");
                ll_status.showEmpty(R.layout.custom_empty_view);
            } else {
                ll_status.showData();
                tv_title_right.setVisibility(View.VISIBLE);
                this.notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return alarmList.size();
        }

        @Override
        public Object getItem(int position) {
            return alarmList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // Reuses recycled rows through ViewHolder. Every field is reset below because a
            // recycled view keeps the previous row's state.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_induction_event, parent, false);
                holder.ll_item = (LinearLayout) convertView.findViewById(R.id.ll_item);
                holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
                holder.tv_duration = (TextView) convertView.findViewById(R.id.tv_duration);
                holder.cb_album = (CheckBox) convertView.findViewById(R.id.cb_album);
                holder.tv_device_name = (TextView) convertView.findViewById(R.id.tv_device_name);
                holder.iv_no_read = (ImageView) convertView.findViewById(R.id.iv_no_read);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final MyAlarmInfo myAlarmInfo = alarmList.get(position);
            final long date = myAlarmInfo.getStartTime();

            final String alarmPicUrl = myAlarmInfo.getAlarmPicUrl();
            final String deviceName = myAlarmInfo.getAlarmName();
            // The time of day is formatted in GMT+08:00. The reassigned formatter used for the
            // month and day has no zone set, so it uses the device default zone.
            SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
            String hms = dateFormat.format(date);
            holder.tv_duration.setText(hms);

            dateFormat = new SimpleDateFormat("MM月dd日");
            String md = dateFormat.format(date);
            holder.tv_date.setText(md);
            holder.tv_device_name.setText(deviceName);

            int isRead = myAlarmInfo.getIsRead();
            Log.d("InductionEventActivity", isRead + "");
            // Only the values 1 and 0 change the unread marker. Any other value leaves whatever
            // visibility the recycled view had.
            if (isRead == 1) {
                holder.iv_no_read.setVisibility(View.INVISIBLE);
            } else if (isRead == 0) {
                holder.iv_no_read.setVisibility(View.VISIBLE);
            }

            // In edit mode the checkbox replaces the unread marker, which is hidden regardless of
            // isRead.
            if (myAlarmInfo.isVisible()) {
                holder.cb_album.setVisibility(View.VISIBLE);
                holder.iv_no_read.setVisibility(View.INVISIBLE);
            } else if (!myAlarmInfo.isVisible()) {
                holder.cb_album.setVisibility(View.GONE);
            }

            // A click listener, unlike a checked-change listener, is not fired by this
            // programmatic setChecked, so binding cannot overwrite the item's checked flag.
            holder.cb_album.setChecked(myAlarmInfo.isChecked());
            holder.cb_album.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (holder.cb_album.isChecked()) {
                        myAlarmInfo.setChecked(true);
                    } else {
                        myAlarmInfo.setChecked(false);
                    }
                }
            });

            // Outside edit mode a row click opens LookPhotoActivity. In edit mode it toggles both
            // the checkbox and the item's checked flag so they stay in step.
            holder.ll_item.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!myAlarmInfo.isVisible()) {
                        Intent intent = new Intent(InductionEventActivity.this, LookPhotoActivity.class);

                        // An alarm counts as read only when a picture URL exists. Without one,
                        // only a toast appears and the item stays unread.
                        if (alarmPicUrl != null) {
                            holder.iv_no_read.setVisibility(View.INVISIBLE);
                            myAlarmInfo.setIsRead(1);
                            // Notifies so that other rows bound to this item redraw with isRead =
                            // 1.
                            adapter.notifyDataSetChanged();
                            intent.putExtra("id", myAlarmInfo.getAlarmId());
                            intent.putExtra("title", "induction");
                            intent.putExtra("longDate", date);
                            intent.putExtra("alarmName", myAlarmInfo.getAlarmName());
                            intent.putExtra("path", alarmPicUrl);
                            intent.putExtra("deviceSerial", myAlarmInfo.getDeviceSerial());
                            InductionEventActivity.this.startActivity(intent);
                        } else {
                            AbToastUtil.showToast(InductionEventActivity.this, "图片资源无效");
                        }
                    } else if (myAlarmInfo.isVisible()) {
                        if (holder.cb_album.isChecked()) {
                            holder.cb_album.setChecked(false);
                            myAlarmInfo.setChecked(false);
                        } else {
                            holder.cb_album.setChecked(true);
                            myAlarmInfo.setChecked(true);
                        }
                    }
                }
            });

            return convertView;
        }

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

            // Header text is the month of the first row in the header's group, formatted in the
            // device default zone.
            long date = alarmList.get(position).getStartTime();
            String headerData = new SimpleDateFormat("yyyy年MM月").format(date);
            holder.tv_group_to.setText(headerData);
            return convertView;
        }

        @Override
        public long getHeaderId(int position) {
            // All items of a month share the firstDay value stored in monthFirstTime, so they get
            // one header even when they are not adjacent in section terms.
            return alarmList.get(position).getFirstDay();
        }

        @Override
        public int getPositionForSection(int section) {
            // Clamps out-of-range sections. With the indices [0, 2, 4], section 5 maps to 4 and
            // section -1 maps to 0. The arrays are null only for an empty list, and the shown code
            // builds the adapter only with a nonempty one.
            if (section >= mSectionIndices.length) {
                section = mSectionIndices.length - 1;
            } else if (section < 0) {
                section = 0;
            }
            return mSectionIndices[section];
        }

        @Override
        public int getSectionForPosition(int position) {
            // Returns the section before the first start greater than position. With [0, 2, 4],
            // position 3 stops at i = 2 and returns 1, while position 5 passes every start and
            // returns 2.
            for (int i = 0; i < mSectionIndices.length; i++) {
                if (position < mSectionIndices[i]) {
                    return i - 1;
                }
            }
            return mSectionIndices.length - 1;
        }

        @Override
        public Object[] getSections() {
            return mSectionLetters;
        }

        class HeaderViewHolder {
            TextView tv_group_to;
        }

        class ViewHolder {
            TextView tv_duration;
            TextView tv_date;
            LinearLayout ll_item;
            CheckBox cb_album;
            TextView tv_device_name;
            ImageView iv_no_read;
        }
    }

    @Override
    public void setListeners() {
        bt_title_left.setOnClickListener(this);
        tv_title_right.setOnClickListener(this);
        bt_confirm.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // The title-right text doubles as the mode flag: its current label decides whether to
        // enter or leave edit mode.
        switch (v.getId()) {
            case R.id.bt_title_left:
                finish();
                break;
            case R.id.tv_title_right:
                int size = myAlarmList.size();
                if (size < 1) {
                    AbToastUtil.showToast(InductionEventActivity.this, "您还没事件消息哦!");
                } else {
                    // Entering edit mode marks every item visible and shows the confirm button.
                    // Leaving it clears the flags and hides the button, while the checked flags
                    // stay as they were.
                    if ("编辑".equals(tv_title_right.getText().toString())) {
                        bt_confirm.setVisibility(View.VISIBLE);
                        tv_title_right.setText("完成");
                        for (int i = 0; i < size; i++) {
                            myAlarmList.get(i).setVisible(true);
                        }
                        adapter.updateView(myAlarmList);
                    } else if ("完成".equals(tv_title_right.getText().toString())) {
                        bt_confirm.setVisibility(View.GONE);
                        tv_title_right.setText("编辑");
                        for (int i = 0; i < size; i++) {
                            myAlarmList.get(i).setVisible(false);
                        }
                        adapter.updateView(myAlarmList);
                    }
                }
                break;
            case R.id.bt_confirm:
                // Cleared first so that ids from an earlier confirm are not sent again.
                alarmIdList.clear();
                int alarmCount = myAlarmList.size();
                for (int i = 0; i < alarmCount; i++) {
                    if (myAlarmList.get(i).isChecked()) {
                        alarmIdList.add(myAlarmList.get(i).getAlarmId());
                    }
                }
                // More than ten checked ids are refused with a toast. Zero checked ids still reach
                // deleteAlarm.
                if (alarmIdList.size() > 10) {
                    AbToastUtil.showToast(InductionEventActivity.this, "最多同时删除十条消息!");
                } else {
                    deleteAlarm();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 批量删除报警消息
     */
    private void deleteAlarm() {
        ll_status.setText("正在删除,请稍等...");
        ll_status.showLoading(R.layout.custom_loading_view);
        AsyncTaskUtil.Callback callback = new AsyncTaskUtil.Callback() {

            @Override
            public void refresh(Object result) {
                // isDelete was written by method() before this runs. On failure the list reappears
                // unchanged and edit mode stays on.
                if (isDelete) {
                    int size = myAlarmList.size();
                    if (size < 1) {

                    } else {
                        int noReadDeleted = 0;
                        // Walks backwards so removals keep the remaining indices valid, and counts
                        // the unread items among those removed. For example, deleting 3 checked
                        // items, 2 of them unread, gives noReadDeleted = 2, and a stored count of
                        // 5 becomes 3.
                        for (int i = size - 1; i >= 0; i--) {
                            myAlarmList.get(i).setVisible(false);
                            if (myAlarmList.get(i).isChecked()) {
                                if (myAlarmList.get(i).getIsRead() == 0) {
                                    noReadDeleted++;
                                }
                                myAlarmList.remove(i);
                            }
                        }
                        bt_confirm.setVisibility(View.GONE);
                        tv_title_right.setText("编辑");
                        adapter.updateView(myAlarmList);
                        // totalNoReadCount is lowered by the number of unread alarms deleted. It
                        // is only changed when it is positive and the result would not be
                        // negative.
                        int totalNoReadCount = AbSharedUtil.getInt(InductionEventActivity.this, "totalNoReadCount");
                        if (totalNoReadCount > 0) {
                            if (totalNoReadCount >= noReadDeleted) {
                                totalNoReadCount = totalNoReadCount - noReadDeleted;
                                AbSharedUtil.putInt(TheApp.instance, "totalNoReadCount", totalNoReadCount);
                            }
                        }
                    }

                } else {
                    ll_status.showData();
                    AbToastUtil.showToast(InductionEventActivity.this, "删除失败,请重试!");
                }
            }

            @Override
            public Object method() {
                // Reset before each call, so a thrown BaseException leaves false and refresh()
                // takes the failure branch.
                isDelete = false;
                try {
                    isDelete = EZOpenSDK.getInstance().deleteAlarm(alarmIdList);
                } catch (BaseException e) {
                    e.printStackTrace();
                }
                return isDelete;
            }
        };
        AsyncTaskUtil asyncTaskUtil = new AsyncTaskUtil(callback);
        asyncTaskUtil.execute();

    }

}
