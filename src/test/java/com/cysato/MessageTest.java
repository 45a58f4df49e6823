package com.cysato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.cysato.message.AnnouncementActivity;
import com.cysato.message.AnnouncementDetailActivity;
import com.cysato.message.InductionEventActivity;
import com.cysato.message.NotifyActivity;
import com.cysato.my.LoginActivity;
import com.cysato.my.LookPhotoActivity;
import com.cysato.util.DES3Utils;
import com.cysato.util.MD5String;
import com.google.gson.JsonObject;
import com.ugiant.util.AbSharedUtil;
import com.videogo.openapi.EZOpenSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class MessageTest extends AppTestBase {
	static final String PW = "abc123";

	/** The visible texts of the activity and of its dialog, as StartApp prints them. */
	static String shown(Activity a) {
		StringBuilder b = new StringBuilder();
		for (View root : StartApp.roots(a)) StartApp.collect(root, b, null);
		return b.toString();
	}

	static FragmentMessage messageTab() {
		// A plain host runs the tab without the main screen.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		FragmentMessage tab = new FragmentMessage();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commit();
		// Runs the add now, so the tab's view exists on return.
		host.getSupportFragmentManager().executePendingTransactions();
		return tab;
	}

	static <T extends Activity> T open(Class<T> type) {
		Intent next = nextStarted();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return launch(type, next);
	}

	@Test
	public void noticesOpenFromTheMessageTabAndShowTheirText() {
		messageTab().getView().findViewById(R.id.rl_announcement).performClick();
		AnnouncementActivity list = open(AnnouncementActivity.class);
		waitFor(() -> shown(list).contains("[2017-03-10] [系统维护通知]"));
		assertTrue(StartApp.tap(list, "系统维护通知"));
		AnnouncementDetailActivity detail = open(AnnouncementDetailActivity.class);
		assertEquals("2017-03-10", ((TextView) detail.findViewById(R.id.tv_time)).getText().toString());
		assertEquals("本周六凌晨2点至4点进行系统维护，期间直播可能中断。", ((TextView) detail.findViewById(R.id.tv_content)).getText().toString());
	}

	@Test
	public void notificationsAreCountedReadAndDeleted() throws Exception {
		String me = newAccount(PW), b = newAccount(PW), c = newAccount(PW);
		// Element 1 of the sign-in result is taken as the user id.
		int myId = (Integer) signIn(me, PW)[1];
		post(signIn(b, PW), "/api/logined/friend_invite/addFriendInvite", "friend_user_id", myId);
		post(signIn(c, PW), "/api/logined/friend_invite/addFriendInvite", "friend_user_id", myId);
		logIn(me, PW);
		FragmentMessage tab = messageTab();
		TextView count = (TextView) tab.getView().findViewById(R.id.tv_notify_count);
		waitFor(() -> count.isShown() && "2".equals(count.getText().toString()));

		tab.getView().findViewById(R.id.rl_notify).performClick();
		// The tab starts the list for a result; the plain record is consumed here and the intent
		// is taken from the for-result record.
		nextStarted();
		NotifyActivity list = launch(NotifyActivity.class, shadowOf(tab.getActivity()).getNextStartedActivityForResult().intent);
		waitFor(() -> shown(list).contains(b + "请求添加您为好友") && shown(list).contains(c + "请求添加您为好友"));
		View unread = list.findViewById(R.id.img_no_read);
		assertTrue(unread.isShown());
		assertTrue(StartApp.tap(list, c + "请求添加您为好友"));
		Intent detail = nextStarted();
		assertEquals(NotifyDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(c + "请求添加您为好友", detail.getStringExtra("content"));
		// Code 41 carries the unread count left: one of two after reading c's.
		waitFor(() -> shadowOf(list).getResultCode() == 41);
		assertEquals(1, shadowOf(list).getResultIntent().getIntExtra("size", -1));
		assertFalse(list.findViewById(R.id.img_no_read).isShown());

		// Select both and delete them
		list.findViewById(R.id.tv_title_right).performClick();
		assertEquals("完成", ((TextView) list.findViewById(R.id.tv_title_right)).getText().toString());
		StartApp.tap(list, b + "请求添加您为好友");
		StartApp.tap(list, c + "请求添加您为好友");
		list.findViewById(R.id.tv_delete).performClick();
		waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(shown(list).contains("请求添加您为好友"));
		assertEquals(0, shadowOf(list).getResultIntent().getIntExtra("size", -1));
		JsonObject counts = post(signIn(me, PW), "/api/logined/msg/getMsgCounts");
		assertEquals(0, counts.get("no_read_counts").getAsInt());
		// Deleted notifications stay on the server, counted as deleted.
		assertEquals(2, counts.get("is_deleted_counts").getAsInt());
	}

	@Test
	public void motionAlarmsOfAnArmedCameraAreListedViewedAndDeleted() throws Exception {
		// "M" and 8 digits from the clock.
		String me = newAccount(PW), serial = String.format("M%08d", System.nanoTime() % 100000000);
		Object[] as = signIn(me, PW);
		post(as, "/api/logined/camera/bindCamera", "device_serial", serial, "device_name", "客厅");
		int id = post(as, "/api/logined/camera/getCameralList").getAsJsonObject("page").getAsJsonArray("list").get(0).getAsJsonObject().get("id").getAsInt();
		// Mode 8 with an all-day window; the app's own mode differs, so the load arms the camera.
		post(as, "/api/logined/camera/updateCameraDetail", "id", id, "defence_status", 8, "start_time", "00:00:00", "end_time", "23:59:59");
		logIn(me, PW);
		EZOpenSDK.getInstance().addDevice(serial, serial.substring(3).toUpperCase());
		// The home tab arms the camera (its mode differs from mine) and records its defence window.
		Robolectric.buildActivity(MainActivity.class).setup();
		// Raising returns null until the camera is armed; the first non-null call is the first
		// alarm, the next line the second.
		waitFor(() -> EZOpenSDK.getInstance().raiseAlarm(serial, Calendar.getInstance()) != null);
		EZOpenSDK.getInstance().raiseAlarm(serial, Calendar.getInstance());
		// Each alarm reaches the app's push receiver, which counts it for the message tab.
		waitFor(() -> AbSharedUtil.getInt(RuntimeEnvironment.getApplication(), "totalNoReadCount") == 2);
		assertEquals("2", ((TextView) messageTab().getView().findViewById(R.id.tv_induction_count)).getText().toString());

		InductionEventActivity events = launch(InductionEventActivity.class, new Intent());
		String name = "C2(" + serial + ")";
		// The name contains parentheses, hence the quoting; splitting gives 3 pieces when the name
		// is shown twice.
		waitFor(() -> shown(events).split(Pattern.quote(name)).length == 3);
		Calendar now = Calendar.getInstance();
		assertTrue(shown(events).contains(String.format("[%tY年%<tm月]", now)));
		assertTrue(events.findViewById(R.id.iv_no_read).isShown());
		StartApp.tap(events, name);
		Intent photo = nextStarted();
		assertEquals(LookPhotoActivity.class.getName(), photo.getComponent().getClassName());
		assertEquals("induction", photo.getStringExtra("title"));
		assertTrue(photo.getStringExtra("path").length() > 0);
		launch(LookPhotoActivity.class, photo);
		// Viewing one alarm's photo marks just that one read.
		waitFor(() -> AbSharedUtil.getInt(RuntimeEnvironment.getApplication(), "totalNoReadCount") == 1);
		assertEquals("1", ((TextView) messageTab().getView().findViewById(R.id.tv_induction_count)).getText().toString());
		assertFalse(events.findViewById(R.id.iv_no_read).isShown());

		events.findViewById(R.id.tv_title_right).performClick();
		StartApp.tap(events, name);
		events.findViewById(R.id.bt_confirm).performClick();
		waitFor(() -> shown(events).split(Pattern.quote(name)).length == 2);
		Calendar from = Calendar.getInstance();
		from.add(Calendar.DAY_OF_MONTH, -1);
		// One alarm is left on the camera cloud for the past day.
		assertEquals(1, EZOpenSDK.getInstance().getAlarmListBySerial(serial, 0, 10, from, Calendar.getInstance()).size());

		// A delete that fails shows the list again, not the loading view.
		events.findViewById(R.id.tv_title_right).performClick();
		StartApp.tap(events, name);
		// With no token the cloud delete fails.
		EZOpenSDK.getInstance().setAccessToken(null);
		events.findViewById(R.id.bt_confirm).performClick();
		waitFor(() -> "删除失败,请重试!".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(shown(events).contains(name));
	}

	@Test
	public void emptySelectionsLimitsAndLoggedOutTapsGetTheirAnswers() throws Exception {
		// Logged out, the notification and alarm rows lead to the login screen and no count shows.
		FragmentMessage tab = messageTab();
		assertFalse(tab.getView().findViewById(R.id.tv_notify_count).isShown());
		tab.getView().findViewById(R.id.rl_notify).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

		String me = newAccount(PW), b = newAccount(PW);
		int myId = (Integer) signIn(me, PW)[1];
		post(signIn(b, PW), "/api/logined/friend_invite/addFriendInvite", "friend_user_id", myId);
		logIn(me, PW);
		NotifyActivity list = launch(NotifyActivity.class, new Intent());
		waitFor(() -> shown(list).contains("请求添加您为好友"));
		list.findViewById(R.id.tv_title_right).performClick();
		list.findViewById(R.id.tv_delete).performClick();
		// With nothing selected the delete stops at a toast.
		assertEquals("您还未选择要删除的信息", ShadowToast.getTextOfLatestToast());

		// No alarms: nothing to edit.
		InductionEventActivity none = launch(InductionEventActivity.class, new Intent());
		waitFor(() -> shown(none).contains("您沒有人体感应事件哦"));
		none.findViewById(R.id.tv_title_right).performClick();
		assertEquals("您还没事件消息哦!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aNextPageThatFailedComesWithTheNextPullUp() throws Exception {
		String me = newAccount(PW);
		int myId = (Integer) signIn(me, PW)[1];
		// 21 invites: the first page holds 20, leaving one for the next page.
		for (int i = 0; i < 21; i++) {
			post(signIn(newAccount(PW), PW), "/api/logined/friend_invite/addFriendInvite", "friend_user_id", myId);
		}
		logIn(me, PW);
		NotifyActivity list = launch(NotifyActivity.class, new Intent());
		android.view.ViewGroup rows = list.findViewById(R.id.lv);
		waitFor(() -> rows.getChildCount() == 20);
		// The next-page load fails; the 20 rows must stay and the same page be asked again.
		System.setProperty("cysato.api", "http://127.0.0.1:1");
		list.onFooterLoad(list.findViewById(R.id.mPullRefreshView));
		waitFor(() -> shown(list).contains("网络有点问题！"));
		startBackend();
		list.onFooterLoad(list.findViewById(R.id.mPullRefreshView));
		// 21 rows means the failed page was requested again, not skipped.
		waitFor(() -> rows.isShown() && rows.getChildCount() == 21);
	}
}
