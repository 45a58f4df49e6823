/*
 * Robolectric tests that drive the friend and camera-sharing screens of the app against a live
 * backend. Each test makes new accounts, sets up friendships, bound cameras and share invites with
 * direct API posts, and only then logs the app in and launches activities. It clicks views, waits
 * for toasts or shown text, and checks the backend's lists afterwards. The helpers share
 * Robolectric's two started-activity queues: `started` and `startedForResult` each take one entry
 * off both, so the next call sees the next screen and not a stale one.
 */
package com.cysato;

import static com.cysato.MessageTest.PW;
import static com.cysato.MessageTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.cysato.message.FriendRequestActivity;
import com.cysato.my.FrinedActivity;
import com.cysato.my.FrinedDetailActivity;
import com.cysato.my.SearchFrinedActivity;
import com.cysato.my.ShareActivity;
import com.cysato.my.ShareDetailActivity;
import com.cysato.my.ShareDeviceActivity;
import com.cysato.util.MD5String;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FriendShareTest extends AppTestBase {

	/** The view showing text, on the activity or its dialog. */
	static View view(Activity a, String text) {
		// Searches every root the activity has, dialogs included; the first root holding the text
		// wins.
		for (View root : StartApp.roots(a)) {
			// The StringBuilder is a throwaway; only the view returned for the text is used.
			View v = StartApp.collect(root, new StringBuilder(), text);
			if (v != null) return v;
		}
		// The message appends everything the activity currently shows, so a failed lookup says
		// what was there instead.
		throw new AssertionError("no view shows " + text + " in" + shown(a));
	}

	/** The next activity started (taken off both of Robolectric's queues), which must wait for a result. */
	static IntentForResult startedForResult(Activity a) {
		// Draining the other queue too keeps both in step; otherwise a later `started` call would
		// return this same intent again.
		nextStarted();
		IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		// A plain startActivity is recorded with request code -1, so a non-negative code proves
		// the screen expects a result back.
		assertTrue("started for a result", r != null && r.requestCode >= 0);
		return r;
	}

	/**
	 * Counterpart of `startedForResult` for screens started without waiting for a result; it still
	 * drains the for-result queue so the two queues stay aligned.
	 */
	static Intent started(Activity a) {
		shadowOf(a).getNextStartedActivityForResult();
		return nextStarted();
	}

	static void toast(String text) {
		// Polls because the toast usually follows a backend reply; only the latest toast counts,
		// so a matching toast already replaced by another one fails.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Makes a and b friends on the backend (a asks, b accepts); before the app logs in as either. */
	static void befriend(String a, String b) throws Exception {
		// Element 1 of each sign-in result is what the other side's request sends as the user id.
		Object[] asA = signIn(a, PW), asB = signIn(b, PW);
		post(asA, "/api/logined/friend_invite/addFriendInvite", "friend_user_id", asB[1]);
		// The invite must exist before b can accept it, so these two posts cannot swap.
		post(asB, "/api/logined/friend_invite/acceptFriendInvite", "my_user_id", asA[1]);
	}

	/** Makes a the friend of b and of c; returns a's signed set-up login. */
	static Object[] befriendBoth(String a, String b, String c) throws Exception {
		// Two separate friendships; the final fresh sign-in is what callers use for further posts
		// as a.
		befriend(a, b);
		befriend(a, c);
		return signIn(a, PW);
	}

	static JsonArray list(Object[] as, String path) throws Exception {
		// A reply with no `page` object throws rather than giving an empty array.
		return post(as, path).getAsJsonObject("page").getAsJsonArray("list");
	}

	@Test
	public void aUserFoundByPhoneIsAskedAcceptedOrRefusedThenDeleted() throws Exception {
		String a = newAccount(PW), b = newAccount(PW);
		logIn(a, PW);
		FrinedActivity friends = launch(FrinedActivity.class, new Intent());
		// A brand-new account has no friends, so the list shows its empty placeholder first.
		waitFor(() -> shown(friends).contains("你还没有好友/(ToT)/~~"));
		friends.findViewById(R.id.bt_frined_add).performClick();
		IntentForResult toSearch = startedForResult(friends);
		SearchFrinedActivity search = launch(SearchFrinedActivity.class, toSearch.intent);
		((TextView) search.findViewById(R.id.et_name)).setText(b);
		search.findViewById(R.id.iv_search).performClick();
		// The search answer arrives asynchronously; the detail screen is only started once the
		// backend has replied.
		waitFor(() -> shadowOf(search).peekNextStartedActivity() != null);
		IntentForResult toDetail = startedForResult(search);
		FrinedDetailActivity found = launch(FrinedDetailActivity.class, toDetail.intent);
		// b is both the shown name and the phone number searched for, followed by the add button.
		assertTrue(shown(found).contains("[" + b + "] [手机号：" + b + "] [添加好友]"));
		found.findViewById(R.id.tv_add_frined).performClick();
		toast("好友申请已发送");
		assertTrue(found.isFinishing());
		// The found user's answer closes the search too, back to the list.
		shadowOf(search).receiveResult(toDetail.intent, shadowOf(found).getResultCode(), shadowOf(found).getResultIntent());
		assertTrue(search.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());

		String c = newAccount(PW);
		// c invites b over the API, so b has two pending requests with a's listed first.
		post(signIn(c, PW), "/api/logined/friend_invite/addFriendInvite", "friend_user_id", signIn(b, PW)[1]);
		logIn(b, PW);
		FriendRequestActivity requests = launch(FriendRequestActivity.class, new Intent());
		waitFor(() -> shown(requests).contains("[" + a + "] [拒绝] [接受] [" + c + "] [拒绝] [接受]"));
		// findViewById returns the first match in the list, which is a's row, so this accepts a.
		requests.findViewById(R.id.bt_receive).performClick();
		toast("已添加好友");
		assertFalse(shown(requests).contains("[" + a + "]"));
		// a's row is gone now, so the first refuse button belongs to c.
		requests.findViewById(R.id.bt_refuse).performClick();
		toast("已拒绝");
		assertFalse(shown(requests).contains("[" + c + "]"));
		FrinedActivity bFriends = launch(FrinedActivity.class, new Intent());
		waitFor(() -> shown(bFriends).contains("[" + a + "]"));
		assertFalse(shown(bFriends).contains("[" + c + "]"));

		// b deletes a: confirmed in the dialog, the row goes and neither is the other's friend any more.
		StartApp.tap(bFriends, a);
		// Opened for a result so the detail screen's outcome can be handed back to the list below.
		IntentForResult toFriend = startedForResult(bFriends);
		FrinedDetailActivity friend = launch(FrinedDetailActivity.class, toFriend.intent);
		friend.findViewById(R.id.tv_delete_frined).performClick();
		// The confirm button lives in a dialog, which `StartApp.tap` reaches by its text.
		StartApp.tap(friend, "确定");
		toast("删除好友成功");
		// The list only drops the row once the detail screen's result is delivered to it.
		shadowOf(bFriends).receiveResult(toFriend.intent, shadowOf(friend).getResultCode(), shadowOf(friend).getResultIntent());
		assertFalse(shown(bFriends).contains("[" + a + "]"));
		// Deletion works both ways: a's friend list on the backend is empty too.
		assertEquals(0, list(signIn(a, PW), "/api/logined/friend_invite/getMyFriendList").size());
	}

	@Test
	public void friendsComeInPagesOfTwenty() throws Exception {
		String me = newAccount(PW);
		// Twenty-one friends is one more than a page, so the second page holds exactly one.
		for (int i = 0; i < 21; i++) befriend(newAccount(PW), me);
		logIn(me, PW);
		FrinedActivity friends = launch(FrinedActivity.class, new Intent());
		android.view.ViewGroup lv = friends.findViewById(R.id.lv);
		waitFor(() -> lv.getChildCount() == 20);
		// Calls the footer-load handler directly in place of a pull gesture.
		friends.onFooterLoad(friends.findViewById(R.id.mPullRefreshView));
		waitFor(() -> lv.getChildCount() == 21);
	}

	@Test
	public void iShareACameraWithAFriendWhoSeesItAndLeaves() throws Exception {
		String a = newAccount(PW), b = newAccount(PW);
		befriend(a, b);
		// Uses nanoTime modulo 100000000, so each run gets a serial of at most eight digits after
		// the prefix.
		post(signIn(a, PW), "/api/logined/camera/bindCamera", "device_serial", "S" + System.nanoTime() % 100000000, "device_name", "客厅");
		logIn(a, PW);
		FrinedActivity friends = launch(FrinedActivity.class, new Intent());
		waitFor(() -> shown(friends).contains("[" + b + "]"));
		StartApp.tap(friends, b);
		FrinedDetailActivity friend = launch(FrinedDetailActivity.class, startedForResult(friends).intent);
		friend.findViewById(R.id.tv_share_device).performClick();
		ShareDeviceActivity share = launch(ShareDeviceActivity.class, started(friend));
		// Waits for both the default one-hour duration and the bound camera to show before filling
		// in the form.
		waitFor(() -> shown(share).contains("[1小时]") && shown(share).contains("[客厅]"));
		((TextView) share.findViewById(R.id.et_group_name)).setText("我家");
		// Tapping the camera's name selects it for the share.
		StartApp.tap(share, "客厅");
		share.findViewById(R.id.tv_share).performClick();
		toast("分享成功!");
		assertTrue(share.isFinishing());

		ShareActivity mine = launch(ShareActivity.class, new Intent());
		waitFor(() -> shown(mine).contains("[我家]"));
		// The share's time starts with "today", and the "shared with me" tab still shows its empty
		// placeholder.
		assertTrue(shown(mine).contains("[今天 ") && shown(mine).contains("[您还没有被分享任何一个设备噢。]"));
		StartApp.tap(mine, "我家");
		Intent detail = started(mine);
		// "myshare" tells the detail screen this is a share a made, not one made to a.
		assertEquals("myshare", detail.getStringExtra("type"));
		ShareDetailActivity shared = launch(ShareDetailActivity.class, detail);
		waitFor(() -> shown(shared).contains("[" + b + "] [取消分享]"));

		logIn(b, PW);
		ShareActivity toMe = launch(ShareActivity.class, new Intent());
		waitFor(() -> shown(toMe).contains("[我家]"));
		// Switches to the "shared with me" tab before picking the share.
		StartApp.tap(toMe, "分享给我的");
		StartApp.tap(toMe, "我家");
		ShareDetailActivity been = launch(ShareDetailActivity.class, started(toMe));
		StartApp.tap(been, "退出分享");
		toast("退出分享成功!");
		// The list refreshes after leaving without being launched again.
		waitFor(() -> shown(toMe).contains("[您还没有被分享任何一个设备噢。]") && !shown(toMe).contains("[我家]"));
		// Leaving ends the invite on the sharer's side as well.
		assertEquals(0, list(signIn(a, PW), "/api/logined/camera_invite/getCameraInviteList").size());
	}

	@Test
	public void iEndAShareWithOneFriendThenWithAll() throws Exception {
		String a = newAccount(PW), b = newAccount(PW), c = newAccount(PW);
		Object[] asA = befriendBoth(a, b, c);
		post(asA, "/api/logined/camera/bindCamera", "device_serial", "T" + System.nanoTime() % 100000000, "device_name", "门口");
		// The account is new and has one camera, so entry 0 is the one just bound.
		int camera = list(asA, "/api/logined/camera/getCameralList").get(0).getAsJsonObject().get("id").getAsInt();
		// Two invites with the same title and camera, one for each friend.
		post(asA, "/api/logined/camera_invite/addCameraInvite", "title", "门口", "camera_ids", camera,
				"friend_user_ids", signIn(b, PW)[1], "shared_hours", 1);
		post(asA, "/api/logined/camera_invite/addCameraInvite", "title", "门口", "camera_ids", camera,
				"friend_user_ids", signIn(c, PW)[1], "shared_hours", 1);
		logIn(a, PW);
		ShareActivity mine = launch(ShareActivity.class, new Intent());
		waitFor(() -> shown(mine).contains("[门口]"));
		StartApp.tap(mine, "门口");
		ShareDetailActivity detail = launch(ShareDetailActivity.class, started(mine));
		waitFor(() -> shown(detail).contains("[" + b + "]") && shown(detail).contains("[" + c + "]"));
		((View) view(detail, b).getParent()).performLongClick();
		// Lets the reveal take effect before the icon is checked.
		idle(50);
		// Looked up again because the row may be rebuilt after the long press.
		View del = ((View) view(detail, b).getParent()).findViewById(R.id.iv_del);
		assertTrue(del.isShown());
		del.performClick();
		toast("取消分享成功!");
		waitFor(() -> !shown(detail).contains("[" + b + "]") && shown(detail).contains("[" + c + "]"));
		JsonArray left = list(appSign(), "/api/logined/camera_invite/getCameraInviteList");
		// One friend is left on the remaining invite after b's removal.
		assertEquals(1, left.get(0).getAsJsonObject().getAsJsonArray("friendList").size());

		// Ending the whole share closes the detail screen and empties a's own tab, whose
		// placeholder wording differs from the other tab's.
		StartApp.tap(detail, "取消分享");
		waitFor(detail::isFinishing);
		waitFor(() -> shown(mine).contains("[您还没有分享任何一个设备喔。]"));
		assertEquals(0, list(appSign(), "/api/logined/camera_invite/getCameraInviteList").size());
	}

	@Test
	public void aRowShowsItsOwnFriendsAfterTheShareAboveEndsAndTheListsStopListeningOnExit() throws Exception {
		String a = newAccount(PW), b = newAccount(PW), c = newAccount(PW);
		Object[] asA = befriendBoth(a, b, c);
		// Two cameras with the same name but different serials, so each share has its own camera.
		for (int i = 0; i < 2; i++) post(asA, "/api/logined/camera/bindCamera", "device_serial", "V" + System.nanoTime() % 100000000, "device_name", "门口");
		JsonArray cameras = list(asA, "/api/logined/camera/getCameralList");
		post(asA, "/api/logined/camera_invite/addCameraInvite", "title", "两人", "camera_ids", cameras.get(0).getAsJsonObject().get("id"),
				"friend_user_ids", signIn(b, PW)[1] + "," + signIn(c, PW)[1], "shared_hours", 1);
		post(asA, "/api/logined/camera_invite/addCameraInvite", "title", "一人", "camera_ids", cameras.get(1).getAsJsonObject().get("id"),
				"friend_user_ids", signIn(b, PW)[1], "shared_hours", 1);
		logIn(a, PW);
		// Built with a controller so the activity's lifecycle can be driven to destroy at the end.
		ActivityController<ShareActivity> screen = Robolectric.buildActivity(ShareActivity.class, new Intent()).setup();
		ShareActivity mine = screen.get();
		waitFor(() -> shown(mine).contains("[一人]") && shown(mine).contains("[两人]"));
		// The one-friend share leaves the third slot in its row hidden.
		assertFalse(((View) view(mine, "一人").getParent()).findViewById(R.id.iv_head03).isShown());
		StartApp.tap(mine, "一人");
		StartApp.tap(launch(ShareDetailActivity.class, started(mine)), "取消分享");
		waitFor(() -> !shown(mine).contains("[一人]"));
		// The row above is reused for the two friends' share: its third slot (the more icon) shows again.
		assertTrue(((View) view(mine, "两人").getParent()).findViewById(R.id.iv_head03).isShown());
		// After destruction the screen must have unregistered its broadcast receivers for both
		// exit actions.
		screen.pause().stop().destroy();
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent("EXIT_SHARE_MY")));
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent("EXIT_SHARE_BEEN")));
	}

	@Test
	public void wrongNumbersAndIncompleteSharesGetTheirMessages() throws Exception {
		String a = newAccount(PW);
		logIn(a, PW);
		SearchFrinedActivity search = launch(SearchFrinedActivity.class, new Intent());
		((TextView) search.findViewById(R.id.et_name)).setText("1380013");
		search.findViewById(R.id.iv_search).performClick();
		assertEquals("请输入11位正确手机号码", ShadowToast.getTextOfLatestToast());
		((TextView) search.findViewById(R.id.et_name)).setText("10000000000");
		search.findViewById(R.id.iv_search).performClick();
		toast("没有此用户注册");
		assertEquals(null, shadowOf(search).peekNextStartedActivity());
		// Myself: found, but the backend won't have me as my own friend.
		((TextView) search.findViewById(R.id.et_name)).setText(a);
		search.findViewById(R.id.iv_search).performClick();
		waitFor(() -> shadowOf(search).peekNextStartedActivity() != null);
		FrinedDetailActivity me = launch(FrinedDetailActivity.class, startedForResult(search).intent);
		me.findViewById(R.id.tv_add_frined).performClick();
		toast("不能添加自己为好友");
		// The screen stays open when the backend refuses the request.
		assertFalse(me.isFinishing());

		// The friend id extra is only carried along; both messages below come from checks made
		// before any request is sent.
		ShareDeviceActivity share = launch(ShareDeviceActivity.class, new Intent().putExtra("frined_Id", 1));
		waitFor(() -> shown(share).contains("[1小时]"));
		share.findViewById(R.id.tv_share).performClick();
		// The name is checked before the device selection, so the empty name's message comes
		// first.
		assertEquals("请输入分享名称!", ShadowToast.getTextOfLatestToast());
		((TextView) share.findViewById(R.id.et_group_name)).setText("我家");
		share.findViewById(R.id.tv_share).performClick();
		assertEquals("请选择分享的设备!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void twoRequestsAnsweredBeforeTheFirstReplyEachTakeOutTheirOwnRow() throws Exception {
		// b is created last, so a's request is the first row and c's the second.
		String a = newAccount(PW), c = newAccount(PW), b = newAccount(PW);
		for (String asking : new String[] {a, c}) {
			post(signIn(asking, PW), "/api/logined/friend_invite/addFriendInvite", "friend_user_id", signIn(b, PW)[1]);
		}
		logIn(b, PW);
		FriendRequestActivity requests = launch(FriendRequestActivity.class, new Intent());
		waitFor(() -> shown(requests).contains("[" + a + "] [拒绝] [接受] [" + c + "] [拒绝] [接受]"));
		android.view.ViewGroup rows = requests.findViewById(R.id.lv);
		// Accepts a by position in the list.
		rows.getChildAt(0).findViewById(R.id.bt_receive).performClick();
		// a's answer is in before c's row is tapped; both replies are handled after that
		while (list(signIn(a, PW), "/api/logined/friend_invite/getMyFriendList").size() == 0) {
			// Polls the backend until a's acceptance is stored there.
			Thread.sleep(20);
		}
		Thread.sleep(300);
		// c's row is refused by position while a's row may still be shown, so each reply has to
		// remove its own row rather than whatever sits at a given index.
		rows.getChildAt(1).findViewById(R.id.bt_refuse).performClick();
		// Both rows must be gone, each removed by its own reply.
		waitFor(() -> !shown(requests).contains("[" + a + "]") && !shown(requests).contains("[" + c + "]"));
	}
}
