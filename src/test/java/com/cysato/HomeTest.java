/*
 * Drives the app's home screen and the mode and group screens under Robolectric. Each test makes a
 * fresh account with new serials through the helpers at the bottom (serial, account, bind), then
 * drives MainActivity, ModelsChoiceActivity, GroupEditActivity or AddGroupActivity with taps,
 * pulls and broadcasts. It polls with waitFor until the screen, or the backend's lists, show the
 * expected state. Backend state is read back through list, ids, mode and groupMode, and the camera
 * SDK's arming through defence. Screen checks are substring matches on the text of every window
 * root joined together.
 */
package com.cysato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cysato.home.AddGroupActivity;
import com.cysato.home.GroupEditActivity;
import com.cysato.home.ModelsChoiceActivity;
import com.cysato.my.LoginActivity;
import com.cysato.realplay.RealPlayActivity;
import com.cysato.util.Config;
import com.cysato.util.DES3Utils;
import com.cysato.util.MD5String;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ugiant.util.AbSharedUtil;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.bean.EZCameraInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** The home tab's jobs: logged-out state, my and shared cameras, arming, live view, security modes, groups, side menu. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppTestBase {
	/**
	 * Every account this class creates and signs in with uses this password; signInReply encodes
	 * the same value.
	 */
	static final String PWD = "home12";

	@Test
	public void loggedOutHomeLeadsToLogin() {
		MainActivity main = launch(MainActivity.class, new Intent());
		// The home content fills asynchronously, so the test waits for the add-device prompt.
		// While logged out, the shared-devices header must be absent.
		waitFor(() -> texts(main).contains("点击添加新设备"));
		assertFalse(texts(main).contains("分享给我的设备"));
		assertTrue(StartApp.tap(main, "点击添加新设备"));
		assertStarted(LoginActivity.class);
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		main.findViewById(R.id.tv_model_setting).performClick();
		assertStarted(LoginActivity.class);
		main.findViewById(R.id.rl_group).performClick();
		assertStarted(LoginActivity.class);
		// A pull-to-refresh while logged out only toasts, and its text differs from the tap toast
		// by the trailing '!'.
		pull(main);
		assertEquals("请先登录!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void homeShowsMyCamerasWithSnapshotsThoseSharedToMeAndPullsNewOnes() throws Exception {
		String a = serial(), b = serial(), c = serial(), d = serial();
		// a and b are bound to the app's own account. c belongs to a second account that shares it
		// to the app's user_id for one hour under the title 门口.
		account(a, b);
		Object[] friend = signIn(newAccount(PWD), PWD);
		call(friend, "/api/logined/camera/bindCamera", "device_serial", c);
		call(friend, "/api/logined/camera_invite/addCameraInvite", "title", "门口", "shared_hours", 1,
				"camera_ids", ids(friend)[0], "friend_user_ids", AbSharedUtil.getInt(app(), "user_id"));
		MainActivity main = launch(MainActivity.class, new Intent());
		// The shared camera appears by its title. The grid holds only the app's own cameras, in
		// bind order.
		waitFor(() -> texts(main).contains("门口") && grid(main).equals(Arrays.asList(a, b)));
		waitFor(() -> {
			// Polls the backend until each camera's pic_url ends with the snapshot name built from
			// its own serial, so a snapshot filed under the wrong row fails. The trailing quote is
			// there because String.valueOf on a JSON string element keeps its quotes.
			JsonArray l = list(appSign());
			return String.valueOf(l.get(0).getAsJsonObject().get("pic_url")).endsWith("ez_" + a + "_1.png\"")
					&& String.valueOf(l.get(1).getAsJsonObject().get("pic_url")).endsWith("ez_" + b + "_1.png\"");
		});
		// d is bound after launch, so only the pull reload can bring it into the grid.
		bind(d);
		pull(main);
		waitFor(() -> grid(main).equals(Arrays.asList(a, b, d)));
	}

	@Test
	public void loadErrorsShowTheNetworkRetryAndTheLoginElsewhere() throws Exception {
		String a = serial();
		String phone = account(a);
		MainActivity main = launch(MainActivity.class, new Intent());
		waitFor(() -> grid(main).size() == 1);
		// Points the API address at a closed local port, so the CHANGE_DEVICE reload fails and the
		// network-error text shows.
		System.setProperty("cysato.api", "http://127.0.0.1:1");
		main.sendBroadcast(new Intent("CHANGE_DEVICE"));
		waitFor(() -> texts(main).contains("网络有点问题！"));
		startBackend();
		// After startBackend, the retry button reloads the list and the error text goes away.
		main.findViewById(R.id.tv_updata_again).performClick();
		waitFor(() -> texts(main).contains(a) && !texts(main).contains("网络有点问题！"));
		// Signing the same phone in again from the test gives the next UPDATA reload the
		// login-elsewhere reply. The app then shows the logged-out prompt and toasts.
		signIn(phone, PWD);
		main.sendBroadcast(new Intent("UPDATA"));
		waitFor(() -> texts(main).contains("点击添加新设备"));
		assertEquals("您的账号在别处登陆，请重新登陆", ShadowToast.getTextOfLatestToast());
		// getBoolean defaults to true here, so this passes only if the app wrote isLogin as false.
		assertFalse(AbSharedUtil.getBoolean(app(), "isLogin", true));
	}

	@Test
	public void eachLoadArmsTheCamerasByTheModeAndTheirSchedule() throws Exception {
		String a = serial(), b = serial(), c = serial();
		account(a, b, c);
		int[] ids = ids(appSign());
		// An hour two ahead, wrapped with % 24. At 22:xx this gives 00:00:00. Using it as both
		// start and end keeps b's window away from the launch time.
		String later = String.format("%02d:00:00", (new Date().getHours() + 2) % 24);
		call(appSign(), "/api/logined/camera/updateCameraDetail", "id", ids[0], "start_time", "00:00:00", "end_time", "23:59:59");
		call(appSign(), "/api/logined/camera/updateCameraDetail", "id", ids[1], "start_time", later, "end_time", later);
		// 16 is the same value the mode dialog stores for 外出模式, and it is stored as the app's mode
		// below, so c already counts as in the mode.
		call(appSign(), "/api/logined/camera/updateCameraDetail", "id", ids[2], "defence_status", 16);
		// b and c start armed on the SDK, so the wait below passes only if the app disarms them.
		EZOpenSDK.getInstance().setDefence(true, b);
		EZOpenSDK.getInstance().setDefence(true, c);
		AbSharedUtil.putInt(app(), "defence_status", 16);
		launch(MainActivity.class, new Intent());
		// a differs from the mode and is within its hours: armed; b is outside its hours and c is in the mode: disarmed
		waitFor(() -> defence(a) == 1 && defence(b) == 0 && defence(c) == 0);
	}

	@Test
	public void tappingACameraOpensTheLiveViewAfterRefreshingTheToken() throws Exception {
		String a = serial(), d = serial();
		account(a);
		call(appSign(), "/api/logined/camera/bindCamera", "device_serial", d); // not on the camera cloud
		MainActivity main = launch(MainActivity.class, new Intent());
		waitFor(() -> grid(main).size() == 2);
		// Clearing the SDK token forces the tap to refresh it before the live view can start.
		EZOpenSDK.getInstance().setAccessToken(null);
		assertTrue(StartApp.tap(main, a));
		// The live view starts only after the asynchronous refresh, so the test waits for a
		// started intent before reading it.
		waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
		Intent live = nextStarted();
		assertEquals(RealPlayActivity.class.getName(), live.getComponent().getClassName());
		assertEquals(a, live.<EZCameraInfo>getParcelableExtra("com.videogo.EXTRA_CAMERA_INFO").getDeviceSerial());
		// The intent carries the backend id of the first bound camera, the no-share flag and the
		// own-device type.
		assertEquals(ids(appSign())[0], live.getIntExtra("id", 0));
		assertFalse(live.getBooleanExtra("isShow", true));
		assertEquals(Config.ACTION_MY_DEVICE, live.getIntExtra("type", 0));
		// Tapping d only toasts and starts nothing, which nextStarted confirms by returning null.
		assertTrue(StartApp.tap(main, d));
		waitFor(() -> "设备在线，但是未被用户添加".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, nextStarted());
	}

	@Test
	public void modeDialogSavesTheModeAndChangesTheBackground() throws Exception {
		String phone = account(serial());
		MainActivity main = launch(MainActivity.class, new Intent());
		waitFor(() -> grid(main).size() == 1);
		// Opens the mode dialog. Choosing 外出模式 stores 16 locally and swaps the header background
		// to the out-mode drawable.
		main.findViewById(R.id.tv_model_setting).performClick();
		assertTrue(StartApp.tap(main, "外出模式"));
		waitFor(() -> AbSharedUtil.getInt(app(), "defence_status") == 16);
		assertEquals(R.drawable.jpg_pattern_out_360dp, shadowOf(main.findViewById(R.id.rl_choice_mode_home).getBackground()).getCreatedFromResId());
		main.findViewById(R.id.tv_model_setting).performClick();
		assertTrue(StartApp.tap(main, "安防模式设置"));
		assertStarted(ModelsChoiceActivity.class);
		// The choice is also stored on the backend: a fresh login reply carries defence_status 16.
		assertEquals(16, signInReply(phone).get("defence_status").getAsInt());
	}

	@Test
	public void modelsChoiceSetsTheModeOfACameraOrAGroup() throws Exception {
		String a = serial(), b = serial();
		account(a, b);
		int[] ids = ids(appSign());
		// Creates an empty group and keeps its id from the reply's cameraGroup object.
		int g = call(appSign(), "/api/logined/camera_group/addCameraGroup", "name", "客厅").getAsJsonObject("cameraGroup").get("id").getAsInt();
		ModelsChoiceActivity m = launch(ModelsChoiceActivity.class, new Intent());
		m.findViewById(R.id.tv_sleep).performClick();
		waitFor(() -> texts(m).contains(a) && texts(m).contains(b));
		// a group of the sleep tab goes home
		assertTrue(StartApp.tap(m, "查看分组"));
		waitFor(() -> texts(m).contains("客厅"));
		// Taps the group row, then the dialog's home choice, then confirm. The backend then holds
		// 8 for the group, and its row leaves the sleep tab.
		taps(m, "客厅", "@rl_home", "@tv_confirm");
		waitFor(() -> groupMode(g) == 8 && !texts(m).contains("客厅"));
		// back on the tab's devices after another tab, a device goes out
		m.findViewById(R.id.tv_goout).performClick();
		// Switching to another tab and back makes the sleep tab show its devices again, not the
		// group view.
		idle(100);
		m.findViewById(R.id.tv_sleep).performClick();
		waitFor(() -> texts(m).contains(a));
		taps(m, a, "@rl_goout", "@tv_confirm");
		waitFor(() -> mode(ids[0]) == 16 && !texts(m).contains(a));
		assertEquals(8, groupMode(g));
		// confirming the mode the camera is in changes nothing, even after a cancelled choice
		m.findViewById(R.id.tv_goout).performClick();
		waitFor(() -> texts(m).contains(a));
		// tv_clean cancels the first choice. Confirming sleep for a camera already in go-out mode
		// would change it, so only the later confirm on the go-out tab, where a already is at 16,
		// must toast.
		taps(m, a, "@rl_sleep", "@tv_clean");
		taps(m, a, "@tv_confirm");
		assertEquals("设备已在该模式下!", ShadowToast.getTextOfLatestToast());
		// The idle gives any stray request time to land before the mode is read again.
		idle(200);
		assertEquals(16, mode(ids[0]));
	}

	@Test
	public void groupsAreMadeFilterTheGridAndAreEditedAndDeleted() throws Exception {
		String a = serial(), b = serial(), c = serial();
		account(a, b, c);
		// a and b each go into their own group through the real create screen; c stays in no
		// group.
		addGroup("客厅", a);
		addGroup("卧室", b);
		MainActivity main = launch(MainActivity.class, new Intent());
		waitFor(() -> grid(main).size() == 3);
		// the popup lists the groups; a group filters the grid
		View pop = popup(main);
		// Before any group is chosen, the popup has no 全部设备 row. It shows once a group filters the
		// grid.
		assertFalse(texts(pop).contains("全部设备"));
		tapIn(pop, "客厅");
		waitFor(() -> grid(main).equals(Arrays.asList(a)));
		assertEquals("客厅", ((TextView) main.findViewById(R.id.tv_name_group)).getText().toString());
		// opening the popup again and closing it keeps the filter
		assertTrue(texts(popup(main)).contains("全部设备"));
		// Dismissing the popup without a choice must keep the filter, even across a pull reload.
		shadowOf(app()).getLatestPopupWindow().dismiss();
		pull(main);
		waitFor(() -> grid(main).equals(Arrays.asList(a)));
		// the group's 设置: add c, remove a, rename; the home tab follows
		tapIn(popup(main), "客厅", R.id.tv_setting);
		GroupEditActivity edit = launch(GroupEditActivity.class, nextStarted());
		waitFor(() -> texts(edit).contains(a));
		edit.findViewById(R.id.tv_add_device).performClick();
		waitFor(() -> texts(edit).contains("可添加设备") && texts(edit).contains(c));
		// The add list offers only cameras in no group, so b, which sits in 卧室, is absent.
		assertFalse(texts(edit).contains(b));
		assertTrue(StartApp.tap(edit, c));
		assertTrue(StartApp.tap(edit, "确定"));
		// The home grid follows each edit while the edit screen is still on top.
		waitFor(() -> texts(edit).contains(c) && grid(main).equals(Arrays.asList(a, c)));
		assertTrue(StartApp.tap(edit, "移除"));
		waitFor(() -> !texts(edit).contains(a) && grid(main).equals(Arrays.asList(c)));
		((EditText) edit.findViewById(R.id.et_changename)).setText("主客厅");
		edit.findViewById(R.id.tv_keep_group).performClick();
		waitFor(() -> edit.isFinishing());
		assertEquals("主客厅", ((TextView) main.findViewById(R.id.tv_name_group)).getText().toString());
		// deleting it brings back all cameras, and they stay on the next reload
		tapIn(popup(main), "主客厅", R.id.tv_setting);
		GroupEditActivity del = launch(GroupEditActivity.class, nextStarted());
		// tv_title_right is the edit screen's delete action, and 确定 confirms it.
		del.findViewById(R.id.tv_title_right).performClick();
		assertTrue(StartApp.tap(del, "确定"));
		waitFor(() -> del.isFinishing() && grid(main).size() == 3);
		assertEquals("全部设备", ((TextView) main.findViewById(R.id.tv_name_group)).getText().toString());
		// A reload after deleting must not bring back the deleted group's filter.
		main.sendBroadcast(new Intent("CHANGE_DEVICE"));
		waitFor(() -> grid(main).size() == 3);
		// another group, then 全部设备
		tapIn(popup(main), "卧室");
		waitFor(() -> grid(main).equals(Arrays.asList(b)));
		tapIn(popup(main), "全部设备");
		waitFor(() -> grid(main).size() == 3);
	}

	@Test
	public void menuButtonOpensTheSideMenu() {
		MainActivity main = launch(MainActivity.class, new Intent());
		waitFor(() -> main.findViewById(R.id.iv_showmenu) != null);
		main.findViewById(R.id.iv_showmenu).performClick();
		idle(50);
		assertEquals(View.VISIBLE, main.findViewById(R.id.fl_menu).getVisibility());
		// Back closes the open menu, which is then GONE, rather than leaving the screen.
		main.onBackPressed();
		assertEquals(View.GONE, main.findViewById(R.id.fl_menu).getVisibility());
	}

	/** AddGroupActivity: a group of that name with the camera ticked. */
	static void addGroup(String name, String serial) {
		AddGroupActivity add = launch(AddGroupActivity.class, new Intent());
		// The candidate list loads asynchronously, so the test waits for the serial before ticking
		// it.
		waitFor(() -> texts(add).contains(serial));
		((EditText) add.findViewById(R.id.et_group_name)).setText(name);
		assertTrue(StartApp.tap(add, serial));
		assertTrue(StartApp.tap(add, "创建分组"));
		waitFor(() -> add.isFinishing());
	}

	/** Taps each text or "@id" in turn (a row, then the mode dialog's choices). */
	static void taps(Activity a, String... steps) {
		for (String s : steps) {
			// The step doubles as the failure message, naming the text or id that could not be
			// tapped.
			assertTrue(s, StartApp.tap(a, s));
		}
	}

	/** Taps the group button and returns the group popup's content once its rows are shown. */
	static View popup(MainActivity main) {
		// Keeps the previous popup so the wait can tell the newly shown one apart. The idle lets
		// its rows lay out.
		PopupWindow before = shadowOf(app()).getLatestPopupWindow();
		main.findViewById(R.id.rl_group).performClick();
		waitFor(() -> shadowOf(app()).getLatestPopupWindow() != before && shadowOf(app()).getLatestPopupWindow().isShowing());
		idle(50);
		return shadowOf(app()).getLatestPopupWindow().getContentView();
	}

	/** Taps the row showing text in the popup, or its view with the given id. */
	static void tapIn(View pop, String text, int... id) {
		// collect returns the view showing the text, and the loop climbs to the first clickable
		// ancestor, which must exist. With an id, the click goes to that child of the row instead,
		// such as R.id.tv_setting.
		View v = StartApp.collect(pop, new StringBuilder(), text);
		while (!v.isClickable()) {
			v = (View) v.getParent();
		}
		assertTrue((id.length > 0 ? v.findViewById(id[0]) : v).performClick());
		idle(50);
	}

	/** Drags the home tab down: its content goes back to the top, then the header pulls. */
	static void pull(Activity a) {
		ViewGroup v = a.findViewById(R.id.mPullRefreshView);
		// Child 1 is scrolled to its top first, as the header pulls only from there.
		v.getChildAt(1).scrollTo(0, 0);
		long t = SystemClock.uptimeMillis();
		// Four events 1 ms apart at x=100: down at y=10, moves to 100 and 1500, then up at 1500, a
		// drag of 1490 pixels.
		int[] ys = {10, 100, 1500, 1500};
		int[] acts = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		for (int i = 0; i < 4; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i, acts[i], 100, ys[i], 0));
		}
		idle(50);
	}

	/**
	 * Device names in child order. The isShown test sits in the loop condition, so a hidden grid
	 * gives an empty list.
	 */
	static List<String> grid(Activity a) {
		List<String> l = new ArrayList<String>();
		android.widget.GridView g = (android.widget.GridView) a.findViewById(R.id.gridview_group);
		for (int i = 0; g.isShown() && i < g.getChildCount(); i++) {
			l.add(((TextView) g.getChildAt(i).findViewById(R.id.tv_device_name)).getText().toString());
		}
		return l;
	}

	/**
	 * Joins text from every root StartApp.roots reports for the activity, so checks match anywhere
	 * on screen.
	 */
	static String texts(Activity a) {
		StringBuilder sb = new StringBuilder();
		for (View root : StartApp.roots(a)) {
			StartApp.collect(root, sb, null);
		}
		return sb.toString();
	}

	static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		StartApp.collect(v, sb, null);
		return sb.toString();
	}

	/**
	 * Consumes the next started intent and compares its target class; it fails on null if nothing
	 * started.
	 */
	static void assertStarted(Class<?> screen) {
		assertEquals(screen.getName(), nextStarted().getComponent().getClassName());
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * H plus eight digits from the microsecond clock plus the incremented shared counter, modulo
	 * 10^8. For example, 1234567890123 µs with a counter of 4 gives H67890127. The counter keeps
	 * calls within the same microsecond apart.
	 */
	static String serial() {
		return String.format("H%08d", (System.nanoTime() / 1000 + ++accounts) % 100000000);
	}

	/** A new account, logged in in the app, with these cameras on the camera cloud and bound on the server; returns its phone. */
	static String account(String... serials) throws Exception {
		String phone = newAccount(PWD);
		logIn(phone, PWD);
		for (String s : serials) {
			bind(s);
		}
		return phone;
	}

	/** Adds the device on the camera cloud and binds it to the app's user, as AddCameraActivity does. */
	static void bind(String serial) throws Exception {
		// The SDK gets the serial from its fourth character on, upper-cased, so H12345678 gives
		// 2345678.
		EZOpenSDK.getInstance().addDevice(serial, serial.substring(3).toUpperCase());
		call(appSign(), "/api/logined/camera/bindCamera", "device_serial", serial);
	}

	static JsonObject signInReply(String phone) throws Exception {
		// Logs in afresh with the DES3-encoded password and returns the raw reply object.
		return post("/api/member/login", "username", phone, "password", DES3Utils.encode(PWD), "reg_type", 1);
	}

	/**
	 * Checked exceptions become AssertionError so the call fits inside waitFor lambdas. kv adds
	 * request pairs such as camera_group_id.
	 */
	static JsonArray list(Object[] sign, Object... kv) {
		try {
			return call(sign, "/api/logined/camera/getCameralList", kv).getAsJsonObject("page").getAsJsonArray("list");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Ids in the list's order; the tests treat ids[0] as the first camera bound.
	 */
	static int[] ids(Object[] sign) {
		JsonArray l = list(sign);
		int[] ids = new int[l.size()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = l.get(i).getAsJsonObject().get("id").getAsInt();
		}
		return ids;
	}

	/**
	 * Returns the camera's defence_status on the backend; an id absent from the list fails the
	 * test.
	 */
	static int mode(int id) {
		for (JsonElement e : list(appSign())) {
			if (e.getAsJsonObject().get("id").getAsInt() == id) {
				return e.getAsJsonObject().get("defence_status").getAsInt();
			}
		}
		throw new AssertionError("no camera " + id);
	}

	/**
	 * The same lookup in the app user's group list.
	 */
	static int groupMode(int id) {
		JsonArray l;
		try {
			l = call(appSign(), "/api/logined/camera_group/getCameralGroupList").getAsJsonObject("page").getAsJsonArray("list");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		for (JsonElement e : l) {
			if (e.getAsJsonObject().get("id").getAsInt() == id) {
				return e.getAsJsonObject().get("defence_status").getAsInt();
			}
		}
		throw new AssertionError("no group " + id);
	}

	/**
	 * The SDK camera's arming state, which the tests compare with 1 and 0.
	 */
	static int defence(String serial) {
		try {
			return EZOpenSDK.getInstance().getCameraInfo(serial).getDefence();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void snapshotsTakenBeforeAReloadToFewerCamerasGoToTheirOwnCamerasOnly() throws Exception {
		String a = serial(), b = serial(), c = serial();
		account(a, b, c);
		int[] ids = ids(appSign());
		// The camera cloud takes the grid's snapshots only after the list was loaded again, with c alone.
		synchronized (EZOpenSDK.getInstance()) {
			MainActivity main = launch(MainActivity.class, new Intent());
			waitFor(() -> grid(main).size() == 3);
			// a and b are cancelled on the backend while their snapshots are still held back.
			call(appSign(), "/api/logined/camera/cancelCamera", "id", ids[0]);
			call(appSign(), "/api/logined/camera/cancelCamera", "id", ids[1]);
			main.sendBroadcast(new Intent("CHANGE_DEVICE"));
			waitFor(() -> grid(main).equals(Arrays.asList(c)));
		}
		waitFor(() -> String.valueOf(list(appSign()).get(0).getAsJsonObject().get("pic_url")).endsWith("ez_" + c + "_1.png\""));
		// The pause leaves time for any late upload to overwrite c's picture; it must still be c's
		// afterwards.
		idle(300);
		assertTrue(String.valueOf(list(appSign()).get(0).getAsJsonObject().get("pic_url")).endsWith("ez_" + c + "_1.png\""));
	}

	@Test
	public void aScheduleOverMidnightArmsTheCameraAtNight() throws Exception {
		String a = serial();
		account(a);
		// A 22:00 to 06:00 window wraps past midnight. With mode 16 stored and a in no mode, a
		// must be armed at night.
		call(appSign(), "/api/logined/camera/updateCameraDetail", "id", ids(appSign())[0], "start_time", "22:00:00", "end_time", "06:00:00");
		AbSharedUtil.putInt(app(), "defence_status", 16);
		java.util.TimeZone zone = java.util.TimeZone.getDefault();
		// The phone's clock shows 23:00.
		java.util.TimeZone.setDefault(new java.util.SimpleTimeZone((int) (23 * 3600000L - System.currentTimeMillis() % 86400000L), "night"));
		try {
			launch(MainActivity.class, new Intent());
			waitFor(() -> defence(a) == 1);
		} finally {
			java.util.TimeZone.setDefault(zone);
		}
	}

	@Test
	public void everyTapOnACameraRefreshesAnExpiredToken() throws Exception {
		String a = serial();
		account(a);
		MainActivity main = launch(MainActivity.class, new Intent());
		waitFor(() -> grid(main).size() == 1);
		for (int i = 0; i < 6; i++) { // the token has expired again before each tap
			EZOpenSDK.getInstance().setAccessToken(null);
			assertTrue(StartApp.tap(main, a));
			waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
			// Each round consumes the started intent, so the next wait sees only the new one.
			assertStarted(RealPlayActivity.class);
		}
	}

	@Test
	public void aModeAnsweredAfterAnotherRowIsTappedTakesOutItsOwnRow() throws Exception {
		String a = serial(), b = serial();
		account(a, b);
		// Two empty groups whose rows take the same race in the group view.
		call(appSign(), "/api/logined/camera_group/addCameraGroup", "name", "甲组");
		call(appSign(), "/api/logined/camera_group/addCameraGroup", "name", "乙组");
		ModelsChoiceActivity m = launch(ModelsChoiceActivity.class, new Intent());
		m.findViewById(R.id.tv_sleep).performClick();
		waitFor(() -> texts(m).contains(b));
		// a goes home and b's row is tapped (then cancelled) before the answer: a's row goes, b's stays
		taps(m, a, "@rl_home", "@tv_confirm", b, "@tv_clean");
		waitFor(() -> !texts(m).contains(a));
		assertTrue(texts(m).contains(b));
		assertTrue(StartApp.tap(m, "查看分组"));
		waitFor(() -> texts(m).contains("乙组"));
		// The same for groups: 甲组's go-out answer is still pending when 乙组's row is tapped and
		// cancelled.
		taps(m, "甲组", "@rl_goout", "@tv_confirm", "乙组", "@tv_clean");
		waitFor(() -> !texts(m).contains("甲组"));
		assertTrue(texts(m).contains("乙组"));
	}

	@Test
	public void twoCamerasTakenOutOfAGroupBeforeTheFirstReplyBothLeaveIt() throws Exception {
		String a = serial(), b = serial();
		account(a, b);
		int g = call(appSign(), "/api/logined/camera_group/addCameraGroup", "name", "客厅").getAsJsonObject("cameraGroup").get("id").getAsInt();
		int[] ids = ids(appSign());
		// Puts both cameras into the group with one comma-separated id list.
		call(appSign(), "/api/logined/camera_group_camera/addCameraToCameraGroup", "camera_group_id", g, "camera_ids", ids[0] + "," + ids[1]);
		GroupEditActivity edit = launch(GroupEditActivity.class, new Intent().putExtra("groupId", g).putExtra("groupName", "客厅"));
		// the title's delete label has the layout's size
		assertEquals(android.util.TypedValue.applyDimension(android.util.TypedValue.COMPLEX_UNIT_SP, 16, edit.getResources().getDisplayMetrics()),
				((TextView) edit.findViewById(R.id.tv_title_right)).getTextSize(), 0.01f);
		ViewGroup rows = edit.findViewById(R.id.lv_cameralist);
		waitFor(() -> texts(edit).contains(b));
		rows.getChildAt(0).findViewById(R.id.tv_delete).performClick();
		// the first reply is in before the second row is tapped; both are handled after that
		while (list(appSign(), "camera_group_id", g).size() > 1) {
			Thread.sleep(20);
		}
		Thread.sleep(300);
		rows.getChildAt(1).findViewById(R.id.tv_delete).performClick();
		waitFor(() -> !texts(edit).contains(a) && !texts(edit).contains(b));
	}
}
