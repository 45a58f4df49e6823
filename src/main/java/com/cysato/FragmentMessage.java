/*
 * Shows the message tab's three entry rows and keeps two unread badges up to date. onCreateView
 * binds the rows and badges. showCounts refreshes the badges on every onResume and, once the view
 * exists, on lazyLoad: it reads the alarm count from shared preferences and asks the server for
 * the notification count. Clicks open the three list screens, and a signed-out user is sent to
 * login for the two private ones. The notification screen's result sets its badge directly.
 */
package com.cysato;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cysato.entity.Root;
import com.cysato.entity.RootNotifyAllNumData;
import com.cysato.message.AnnouncementActivity;
import com.cysato.message.InductionEventActivity;
import com.cysato.message.NotifyActivity;
import com.cysato.my.LoginActivity;
import com.cysato.util.Config;
import com.cysato.util.LoginUtils;
import com.cysato.util.MD5String;
import com.cysato.video.BaseFragment;
import com.ugiant.http.AbRequestParams;
import com.ugiant.http.AbStringHttpResponseListener;
import com.ugiant.util.AbSharedUtil;
import com.ugiant.util.AbToastUtil;

/**
 * 消息tab: 公告, 通知 and 人体感应事件, with the unread counts of the last two.
 */
public class FragmentMessage extends BaseFragment implements View.OnClickListener {

	/** NotifyActivity answers 41 with the unread count under "size". */
	private static final int REQUEST_NOTIFY = 41;
	/**
	 * Root view, kept so lazyLoad can tell whether onCreateView has run; it stays null until then.
	 */
	private View view;
	private RelativeLayout rl_announcement, rl_notify, rl_induction_event;
	private TextView tv_notify_count, tv_induction_count;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_message, container, false);
		rl_announcement = (RelativeLayout) view.findViewById(R.id.rl_announcement);
		rl_notify = (RelativeLayout) view.findViewById(R.id.rl_notify);
		rl_induction_event = (RelativeLayout) view.findViewById(R.id.rl_induction_event);
		tv_notify_count = (TextView) view.findViewById(R.id.tv_notify_count);
		tv_induction_count = (TextView) view.findViewById(R.id.tv_induction_count);
		rl_announcement.setOnClickListener(this);
		rl_notify.setOnClickListener(this);
		rl_induction_event.setOnClickListener(this);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The counts are read again on each resume, not once, so the badges are current whenever
		// the tab comes back into view.
		showCounts();
	}

	@Override
	protected void lazyLoad() {
		// The null check keeps showCounts from touching the badge TextViews before onCreateView
		// has assigned them.
		if (view != null) {
			showCounts();
		}
	}

	/** Alarm count from the pref the alarm screens keep, notification count from the server. */
	private void showCounts() {
		// When signed out, both badges are hidden (count 0) and no request is sent, since the call
		// needs a stored user_id and token.
		if (!AbSharedUtil.getBoolean(getActivity(), "isLogin", false)) {
			showCount(tv_notify_count, 0);
			showCount(tv_induction_count, 0);
			return;
		}
		// The alarm badge comes straight from the saved totalNoReadCount, with no request.
		showCount(tv_induction_count, AbSharedUtil.getInt(getActivity(), "totalNoReadCount"));
		String url = Config.getApi("/api/logined/msg/getMsgCounts");
		AbRequestParams params = new AbRequestParams();
		params.put("user_id", AbSharedUtil.getInt(TheApp.instance, "user_id"));
		// sign is built from the same stored user_id and token that go with the request;
		// MD5String.SignUser decides its form.
		params.put("sign", MD5String.SignUser(AbSharedUtil.getInt(TheApp.instance, "user_id"), AbSharedUtil.getString(TheApp.instance, "token")));
		TheApp.mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				Gson gson = new Gson();
				RootNotifyAllNumData root = gson.fromJson(content, RootNotifyAllNumData.class);
				// A successful reply changes only the notification badge. A failed reply is parsed
				// again as the generic Root so LoginUtils can show its message.
				if (root.isSuccess()) {
					showCount(tv_notify_count, root.getNo_read_counts());
				} else {
					LoginUtils.showUserTip(TheApp.instance, gson.fromJson(content, Root.class));
				}
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				// A network failure just toasts the error message, and the badge keeps what it
				// showed before.
				AbToastUtil.showToast(TheApp.instance, error.getMessage());
			}

			@Override
			public void onFinish() {
			}
		});
	}

	/**
	 * Zero or less hides the badge, 1 to 99 shows the number, and anything above shows 99+; e.g. 7
	 * gives "7" and 150 gives "99+".
	 */
	private void showCount(TextView tv, int count) {
		tv.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
		tv.setText(count > 99 ? "99+" : String.valueOf(count));
	}

	@Override
	public void onClick(View v) {
		// Login state is read when the row is tapped, so a login finished elsewhere takes effect
		// on the next tap.
		boolean isLogin = AbSharedUtil.getBoolean(getActivity(), "isLogin", false);
		switch (v.getId()) {
		case R.id.rl_announcement:
			// Announcements open without a login check.
			startActivity(new Intent(getActivity(), AnnouncementActivity.class));
			break;
		case R.id.rl_notify:
			if (isLogin) {
				// Started for a result so the badge can be set from the count NotifyActivity hands
				// back, with no second request.
				startActivityForResult(new Intent(getActivity(), NotifyActivity.class), REQUEST_NOTIFY);
			} else {
				startActivity(new Intent(getActivity(), LoginActivity.class));
			}
			break;
		case R.id.rl_induction_event:
			if (isLogin) {
				startActivity(new Intent(getActivity(), InductionEventActivity.class));
			} else {
				startActivity(new Intent(getActivity(), LoginActivity.class));
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both the request code and the result code must be 41; any other result leaves the badge
		// alone.
		if (requestCode == REQUEST_NOTIFY && resultCode == 41) {
			// A missing size extra reads as 0, which hides the badge.
			showCount(tv_notify_count, data.getIntExtra("size", 0));
		}
	}
}
