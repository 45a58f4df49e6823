/*
 * Robolectric tests for the camera screens. Each test makes and logs in an account with user() and
 * chains screens with next(), which launches whatever intent the last screen queued, or with
 * forResult(), which runs a child screen and hands its result back. Outcomes are checked on
 * screen, in the backend's camera list through cameras() and camera(), and in the EZOpenSDK
 * instance. Serials come from newSerial and accounts from newAccount, so tests on the static
 * backend don't share data.
 */
package com.cysato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.cysato.device.AddCameraActivity;
import com.cysato.device.AddCaremaNumActivity;
import com.cysato.device.AddDeviceActivity;
import com.cysato.device.AutoWifiNetActivity;
import com.cysato.device.AutoWifiOneActivity;
import com.cysato.device.AutoWifiRestartActivity;
import com.cysato.device.AutoWifiTwoActivity;
import com.cysato.device.CameraListActivity;
import com.cysato.device.DetectionReminderActivity;
import com.cysato.device.DeviceMoveActivity;
import com.cysato.device.DeviceSettingActivity;
import com.cysato.device.DeviceVersionActivity;
import com.cysato.device.SdCardStorageActivity;
import com.cysato.device.SearchFriendDetailActivity;
import com.cysato.device.StorageStatusActivity;
import com.cysato.device.WiFiChoiceActivity;
import com.cysato.realplay.RealPlayActivity;
import com.cysato.realplay.UpdateRealplayInfoBackActivity;
import com.cysato.util.Config;
import com.cysato.util.DES3Utils;
import com.cysato.util.MD5String;
import com.cysato.util.qrcode.CaptureActivity;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ugiant.util.AbSharedUtil;
import com.videogo.exception.BaseException;
import com.videogo.openapi.EZOpenSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;

/** Adding cameras (serial, QR code, Wi-Fi pairing) and their settings, driven through the app's screens. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest extends AppTestBase {
	/**
	 * A counter added to the clock in newSerial, so two calls within one microsecond still differ.
	 */
	static int serials;
	final Application app = RuntimeEnvironment.getApplication();

	/** A serial no other test uses; its verify code is its last six characters. */
	static String newSerial() {
		// D plus eight digits: a clock of 123456789012 µs with the counter at 1 gives D56789013,
		// whose substring(3), 789013, is the code the tests type.
		return String.format("D%08d", (System.nanoTime() / 1000 + ++serials) % 100000000);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The view under root showing text, or null. */
	static View find(View root, String text) {
		// Depth-first: the first TextView whose whole text matches wins.
		if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
			return root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View v = find(((ViewGroup) root).getChildAt(i), text);
			if (v != null) {
				return v;
			}
		}
		return null;
	}

	static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** Launches the screen a started, where the intent names it. */
	static <T extends Activity> T next(Class<T> type) {
		// Unlike waitForMain, this doesn't wait: the start must already be queued when it is
		// called.
		Intent intent = nextStarted();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return launch(type, intent);
	}

	/** A new account, logged in as the app does; returns its phone. */
	String user() throws Exception {
		String phone = newAccount("123456");
		logIn(phone, "123456");
		return phone;
	}

	/** The cameras the server holds for an account: the app's own sign for its user, a login for another. */
	static JsonElement[] cameras(String phone) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// For the logged-in phone the app's stored token is used, since a new login would make the
		// app's sign fail; other accounts log in with 123456, the password user() and the tests
		// give them.
		JsonObject me = phone.equals(AbSharedUtil.getString(app, "mobilephone")) ? null
				: post("/api/member/login", "username", phone, "password", DES3Utils.encode("123456"));
		int id = me == null ? AbSharedUtil.getInt(app, "user_id") : me.get("user_id").getAsInt();
		String token = me == null ? AbSharedUtil.getString(app, "token") : me.get("token").getAsString();
		JsonObject r = post("/api/logined/camera/getCameralList", "user_id", id, "sign", MD5String.SignUser(id, token));
		return new Gson().fromJson(r.getAsJsonObject("page").get("list"), JsonElement[].class);
	}

	static JsonObject camera(String phone, String serial) throws Exception {
		for (JsonElement c : cameras(phone)) {
			if (c.getAsJsonObject().get("device_serial").getAsString().equals(serial)) {
				return c.getAsJsonObject();
			}
		}
		// Null when the account has no camera with that serial, which the unbinding and moving
		// tests check for.
		return null;
	}

	/** Opens AddCameraActivity as the serial screen or the QR scanner does and waits for the query's answer. */
	AddCameraActivity query(String type, String result) {
		AddCameraActivity a = launch(AddCameraActivity.class,
				new Intent(app, AddCameraActivity.class).putExtra("type", type).putExtra("result", result));
		// Whichever label the answer fills, the sum of the lengths turns positive once the answer
		// has come.
		waitFor(() -> text(a, R.id.tv_carema_name).length() + text(a, R.id.tv_carema_state).length() > 0);
		return a;
	}

	/** Types the verify code into the dialog that 添加该设备 opens and confirms it. */
	static void enterCode(String code) {
		View d = dialog().getWindow().getDecorView();
		((TextView) d.findViewById(R.id.et_verifycode)).setText(code);
		d.findViewById(R.id.bt_confirm).performClick();
	}

	static void waitForMain() {
		// Waits for the start, then takes it off the queue and checks that it is MainActivity.
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	/** Adds and binds a camera as a scanned QR code does. */
	void addCamera(String serial) {
		// A scanned result is a carriage return, the serial, a space and its code; with the code
		// given, no verify-code dialog is answered here.
		AddCameraActivity a = query("scan", "\r" + serial + " " + serial.substring(3));
		click(a, R.id.bt_add_carema);
		waitForMain();
	}

	/** My camera's settings, opened as the app does: live view, then 设置. Waits for its details. */
	DeviceSettingActivity settings(String phone, String serial) throws Exception {
		// RealPlayActivity is given the server's camera id and the SDK's camera info for the
		// serial, as for one of the user's own devices.
		Intent play = new Intent(app, RealPlayActivity.class).putExtra("id", camera(phone, serial).get("id").getAsInt())
				.putExtra("com.videogo.EXTRA_CAMERA_INFO", EZOpenSDK.getInstance().getCameraInfo(serial))
				.putExtra("isShow", false).putExtra("type", Config.ACTION_MY_DEVICE);
		click(launch(RealPlayActivity.class, play), R.id.tv_title_right);
		DeviceSettingActivity s = next(DeviceSettingActivity.class);
		// start_time, a private field read by reflection, turns non-null once the details arrive.
		waitFor(() -> ReflectionHelpers.getField(s, "start_time") != null);
		return s;
	}

	/** A small picture in a's cache, as the gallery hands it over. */
	static File png(Activity a) throws Exception {
		File png = new File(a.getCacheDir(), "pick.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
					.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		}
		return png;
	}

	/** Runs the screen that a started for a result through act, then hands its result back to a. */
	static <T extends Activity> void forResult(Activity a, Class<T> type, java.util.function.Consumer<T> act) {
		// Takes the request the activity queued and runs the child on that intent, then feeds back
		// the child's result code and data as the framework would.
		IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		T screen = launch(type, started.intent);
		act.accept(screen);
		shadowOf(a).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	@Test
	public void addsACameraBySerialNumber() throws Exception {
		String phone = user(), serial = newSerial();
		// An empty intent is enough for AddDeviceActivity; rl_input leads to serial entry.
		click(launch(AddDeviceActivity.class, new Intent()), R.id.rl_input);
		AddCaremaNumActivity num = next(AddCaremaNumActivity.class);
		((TextView) num.findViewById(R.id.et_num)).setText(serial);
		click(num, R.id.iv_search);
		AddCameraActivity add = next(AddCameraActivity.class);
		waitFor(() -> text(add, R.id.tv_carema_name).equals(serial));
		click(add, R.id.bt_add_carema);
		enterCode(serial.substring(3));
		waitForMain();
		assertEquals("绑定设备成功!", toast());
		// A camera bound this way is named C2 followed by its serial in brackets.
		assertEquals("C2(" + serial + ")", camera(phone, serial).get("device_name").getAsString());
	}

	@Test
	public void wrongSerialWrongCodeAndAddedCameraGetTheirMessages() throws Exception {
		user();
		AddCaremaNumActivity num = launch(AddCaremaNumActivity.class, new Intent());
		((TextView) num.findViewById(R.id.et_num)).setText("12345678");
		click(num, R.id.iv_search);
		assertEquals("请输入正确序列号!", toast());
		assertNull(nextStarted());

		String serial = newSerial();
		AddCameraActivity add = query("input", serial);
		click(add, R.id.bt_add_carema);
		enterCode("000000");
		waitFor(() -> "您输入的验证码不正确，请重新输入".equals(toast()));
		// The dialog stays open after a wrong code, so the right one is typed into the same
		// dialog.
		assertTrue(dialog().isShowing());
		enterCode(serial.substring(3));
		waitForMain();

		add = query("input", serial);
		// A second query for a bound serial shows the already-added message in the name label and
		// hides the add button.
		assertEquals("此设备已被添加,请添加其他设备", text(add, R.id.tv_carema_name));
		assertEquals(View.GONE, add.findViewById(R.id.bt_add_carema).getVisibility());
	}

	@Test
	public void addsACameraByQrCode() throws Exception {
		String phone = user(), serial = newSerial();
		click(launch(AddDeviceActivity.class, new Intent()), R.id.rl_scan);
		CaptureActivity scan = next(CaptureActivity.class);
		((TextView) scan.findViewById(R.id.et_code)).setText("CAMERA\n" + serial + "\n" + serial.substring(3) + "\nC2");
		click(scan, R.id.bt_confirm);
		AddCameraActivity add = next(AddCameraActivity.class);
		waitFor(() -> text(add, R.id.tv_carema_name).equals(serial));
		click(add, R.id.bt_add_carema);
		// The code came with the scan, so the add button binds without asking for one.
		waitForMain();
		assertNotNull(camera(phone, serial));
	}

	@Test
	public void anOfflineCameraJoinsTheWifiAndIsAdded() throws Exception {
		String phone = user(), serial = newSerial();
		// The ez.offline property makes this serial report offline, as the state label shows;
		// finally clears it so later tests see their cameras online.
		System.setProperty("ez.offline", serial);
		try {
			AddCameraActivity add = query("input", serial);
			assertEquals("尚未连接好网络", text(add, R.id.tv_carema_state));
			// Activation goes through the restart screen to AutoWifiTwo with the serial, and it
			// relabels the add button.
			click(add, R.id.bt_activation_carema);
			click(next(AutoWifiRestartActivity.class), R.id.bt_next);
			assertEquals(serial, next(AutoWifiTwoActivity.class).getIntent().getStringExtra("mSerialNoStr"));
			assertEquals("连接网络", text(add, R.id.bt_add_carema));
			click(add, R.id.bt_add_carema);
			// The relabelled add button leads through AutoWifiOne and AutoWifiTwo to AutoWifiNet,
			// which finishes itself and queues a new AddCameraActivity.
			click(next(AutoWifiOneActivity.class), R.id.bt_next);
			AutoWifiTwoActivity two = next(AutoWifiTwoActivity.class);
			((TextView) two.findViewById(R.id.tv_wifi_pwd)).setText("12345678");
			click(two, R.id.bt_next);
			AutoWifiNetActivity net = next(AutoWifiNetActivity.class);
			waitFor(() -> net.isFinishing());
			add = next(AddCameraActivity.class);
			// add is reassigned, so the lambda needs this effectively final copy.
			AddCameraActivity again = add;
			waitFor(() -> text(again, R.id.tv_carema_name).equals(serial));
			click(add, R.id.bt_add_carema);
			enterCode(serial.substring(3));
			waitForMain();
			assertNotNull(camera(phone, serial));
		} finally {
			System.clearProperty("ez.offline");
		}
	}

	@Test
	public void renamesTheCameraAndChangesItsPicture() throws Exception {
		String phone = user(), serial = newSerial();
		addCamera(serial);
		DeviceSettingActivity s = settings(phone, serial);
		click(s, R.id.tv_name);
		forResult(s, UpdateRealplayInfoBackActivity.class, u -> {
			// The rename screen opens with the current name.
			assertEquals("C2(" + serial + ")", text(u, R.id.et_content));
			((TextView) u.findViewById(R.id.et_content)).setText("客厅");
			click(u, R.id.tv_title_right);
		});
		assertEquals("客厅", text(s, R.id.tv_name));

		click(s, R.id.iv_logo);
		((AlertDialog) dialog()).getListView().performItemClick(null, 1, 1);
		File png = png(s);
		IntentForResult pick = shadowOf(s).getNextStartedActivityForResult();
		shadowOf(s).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		// pic_url holds the server path once the upload returns; String.valueOf turns null into
		// text so that startsWith can run before then.
		waitFor(() -> String.valueOf(ReflectionHelpers.<String>getField(s, "pic_url")).startsWith("/upload/"));
		click(s, R.id.tv_title_right);
		// The answer to saving is an AlertDialog with the success text; its positive button
		// finishes the screen.
		waitFor(() -> dialog() instanceof AlertDialog && find(dialog().getWindow().getDecorView(), "修改成功") != null);
		((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(s::isFinishing);
		JsonObject c = camera(phone, serial);
		assertEquals("客厅", c.get("device_name").getAsString());
		assertTrue(c.get("pic_url").getAsString().contains("/upload/"));
	}

	@Test
	public void armsTheCameraAndSetsTheReminderHours() throws Exception {
		String phone = user(), serial = newSerial();
		addCamera(serial);
		DeviceSettingActivity s = settings(phone, serial);
		click(s, R.id.rl_activity_detection_reminders_equipment_setting_activity);
		forResult(s, DetectionReminderActivity.class, r -> {
			// The reminder screen starts at 08:00.
			assertEquals("08:00", text(r, R.id.tv_start_time));
			((CompoundButton) r.findViewById(R.id.sw_set_remind)).performClick();
			waitFor(() -> "开启成功".equals(toast()));
			click(r, R.id.tv_end_time);
			// An end of 07:30, before the 08:00 start, is refused when saving.
			pick(7, 30);
			assertEquals("07:30", text(r, R.id.tv_end_time));
			click(r, R.id.tv_title_right);
			assertEquals("请选择正确时间!", toast());
			click(r, R.id.tv_start_time);
			// 06:45 to 07:30 is accepted, and the screen finishes with its result.
			pick(6, 45);
			click(r, R.id.tv_title_right);
			waitFor(r::isFinishing);
		});
		// Defence 1 on the SDK side shows the arming reached the camera; the server stores the
		// hours with seconds added.
		assertEquals(1, EZOpenSDK.getInstance().getCameraInfo(serial).getDefence());
		JsonObject c = camera(phone, serial);
		assertEquals("06:45:00", c.get("start_time").getAsString());
		assertEquals("07:30:00", c.get("end_time").getAsString());

		// A rename result leaves what the settings screen knows of the arming as it was.
		click(s, R.id.tv_name);
		forResult(s, UpdateRealplayInfoBackActivity.class, u -> {
			((TextView) u.findViewById(R.id.et_content)).setText("车库");
			click(u, R.id.tv_title_right);
		});
		click(s, R.id.rl_activity_detection_reminders_equipment_setting_activity);
		// -1 is only the fallback when the extra is absent; 1 shows the armed state is still
		// passed on after the rename.
		assertEquals(1, shadowOf(s).getNextStartedActivityForResult().intent.getIntExtra("defence", -1));
	}

	/** Picks hour:minute in the time picker that is showing and confirms. */
	static void pick(int hour, int minute) {
		View root = dialog().getWindow().getDecorView();
		// The first NumberPicker's parent is taken to hold the hour wheel and then the minute
		// wheel as its first two children.
		ViewGroup wheels = (ViewGroup) ((NumberPicker) findPicker(root)).getParent();
		((NumberPicker) wheels.getChildAt(0)).setValue(hour);
		((NumberPicker) wheels.getChildAt(1)).setValue(minute);
		// The confirm button is found by its text.
		find(root, "确定").performClick();
	}

	static View findPicker(View v) {
		// Stops descending at a NumberPicker and returns the first one found depth-first, or null.
		for (int i = 0; !(v instanceof NumberPicker) && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View p = findPicker(((ViewGroup) v).getChildAt(i));
			if (p != null) {
				return p;
			}
		}
		return v instanceof NumberPicker ? v : null;
	}

	@Test
	public void formatsTheStorageCard() throws Exception {
		String phone = user(), serial = newSerial();
		addCamera(serial);
		click(settings(phone, serial), R.id.rl_storage_status_equipment_setting_activity);
		StorageStatusActivity status = next(StorageStatusActivity.class);
		// The card starts out unformatted; once formatting reaches its done text, a new status
		// screen on the same intent shows it as normal.
		waitFor(() -> text(status, R.id.tv_status).equals("未格式化"));
		click(status, R.id.rl_insert_sd_card_storage_status);
		SdCardStorageActivity card = next(SdCardStorageActivity.class);
		click(card, R.id.bt_confirm);
		waitFor(() -> text(card, R.id.tv_show_rate).equals("完成"));

		StorageStatusActivity after = launch(StorageStatusActivity.class, status.getIntent());
		waitFor(() -> text(after, R.id.tv_status).equals("正常"));
		click(after, R.id.rl_insert_sd_card_storage_status);
		// A normal card only toasts, and nothing is started.
		assertEquals("储存卡正常,无需操作!", toast());
		assertNull(nextStarted());
	}

	@Test
	public void aFailedPollOfTheFormatShowsTheFailureAndEndsThePolling() throws Exception {
		user();
		String serial = newSerial();
		// The device is added on the SDK only, not bound on the server; the extras are what the
		// format screen reads.
		EZOpenSDK.getInstance().addDevice(serial, serial.substring(3));
		SdCardStorageActivity card = launch(SdCardStorageActivity.class,
				new Intent(app, SdCardStorageActivity.class).putExtra("device_serial", serial).putExtra("status", 2).putExtra("index", 0));
		click(card, R.id.bt_confirm);
		waitFor(() -> text(card, R.id.tv_show_rate).equals("格式化: 25%"));
		EZOpenSDK.getInstance().deleteDevice(serial); // the next poll fails
		waitFor(() -> text(card, R.id.tv_show_rate).equals("格式化失败!"));
		// A further 1.5 s of polling time must not replace the failure text.
		idle(1500);
		assertEquals("格式化失败!", text(card, R.id.tv_show_rate));
	}

	@Test
	public void upgradesTheFirmware() throws Exception {
		String phone = user(), serial = newSerial();
		addCamera(serial);
		click(settings(phone, serial), R.id.rl_equipment_version_equipment_setting_activity);
		DeviceVersionActivity version = next(DeviceVersionActivity.class);
		// The update button appears once a newer version is known.
		waitFor(() -> version.findViewById(R.id.bt_update).getVisibility() == View.VISIBLE);
		assertEquals("C2(" + serial + ")", text(version, R.id.tv_name));
		click(version, R.id.bt_update);
		waitFor(() -> text(version, R.id.tv_update_progress).equals("升级进度: 50%"));
		waitFor(() -> text(version, R.id.tv_update_progress).equals("升级成功"));

		DeviceVersionActivity after = launch(DeviceVersionActivity.class, version.getIntent());
		waitFor(() -> text(after, R.id.tv_current_version).length() > 0);
		// After the upgrade the current version equals the new one and the button is hidden.
		assertEquals(text(after, R.id.tv_new_version), text(after, R.id.tv_current_version));
		assertEquals(View.GONE, after.findViewById(R.id.bt_update).getVisibility());
	}

	@Test
	public void movesTheCameraToAnotherAccount() throws Exception {
		// other is made first without logging in, so the app stays logged in as phone.
		String other = newAccount("123456"), phone = user(), serial = newSerial();
		addCamera(serial);
		click(settings(phone, serial), R.id.rl_equipment_divert_equipment_setting_activity);
		DeviceMoveActivity move = next(DeviceMoveActivity.class);
		click(move, R.id.tv_get_code);
		waitFor(() -> "验证码已发送".equals(toast()));
		((TextView) move.findViewById(R.id.et_number)).setText(other);
		// The server checks the SMS code: a wrong one fails the transfer.
		((TextView) move.findViewById(R.id.et_code)).setText("x");
		click(move, R.id.tv_title_right);
		click(next(SearchFriendDetailActivity.class), R.id.tv_transfer);
		waitFor(() -> "转移失败!".equals(toast()));
		// The failed transfer leaves the camera with its owner.
		assertNotNull(camera(phone, serial));
		((TextView) move.findViewById(R.id.et_code)).setText(sms(phone));
		click(move, R.id.tv_title_right);
		SearchFriendDetailActivity friend = next(SearchFriendDetailActivity.class);
		waitFor(() -> text(friend, R.id.tv_frined_phoneNumber).equals("手机号：" + other));
		click(friend, R.id.tv_transfer);
		waitForMain();
		assertEquals("转移成功!", toast());
		assertNull(camera(phone, serial));
		// camera() logs in as other to see the moved camera.
		assertNotNull(camera(other, serial));

		// No account has this number: the transfer fails.
		SearchFriendDetailActivity nobody = launch(SearchFriendDetailActivity.class,
				new Intent(friend.getIntent()).putExtra("number", "13000000000"));
		// The unknown number is reported as soon as the friend screen loads, and a transfer from
		// it fails.
		waitFor(() -> "用户不存在".equals(toast()));
		click(nobody, R.id.tv_transfer);
		waitFor(() -> "转移失败!".equals(toast()));
	}

	@Test
	public void theCameraListShowsMyCamerasAndThoseSharedToMeOnly() throws Exception {
		String other = newAccount("123456");
		// other's camera is bound, listed and shared through its own backend sign; the app never
		// logs in as other.
		Object[] asOther = signIn(other, "123456");
		call(asOther, "/api/logined/camera/bindCamera", "device_serial", newSerial(), "device_name", "门口");
		JsonElement shared = call(asOther, "/api/logined/camera/getCameralList").getAsJsonObject("page").getAsJsonArray("list").get(0);
		user();
		// appSign()[1] is the app user's id, the friend the camera is shared with.
		call(asOther, "/api/logined/camera_invite/addCameraInvite", "title", "门口", "camera_ids", shared.getAsJsonObject().get("id"),
				"friend_user_ids", appSign()[1], "shared_hours", 1);
		call(appSign(), "/api/logined/camera/bindCamera", "device_serial", newSerial(), "device_name", "客厅");
		CameraListActivity list = launch(CameraListActivity.class, new Intent());
		Adapter mine = ((GridView) list.findViewById(R.id.gridview_group)).getAdapter();
		waitFor(() -> mine.getCount() > 0 && ((GridView) list.findViewById(R.id.gridview_share)).getAdapter().getCount() > 0);
		// Exactly one each: the other account's camera shows only among the shared ones.
		assertEquals(1, mine.getCount());
		assertEquals(1, ((GridView) list.findViewById(R.id.gridview_share)).getAdapter().getCount());
	}

	/** A picture picked for the camera comes back to a settings screen made anew (turned phone). */
	@Test
	public void aPictureComesBackToTheSettingsScreenMadeAnew() throws Exception {
		String phone = user(), serial = newSerial();
		addCamera(serial);
		DeviceSettingActivity s = settings(phone, serial);
		File png = png(s);
		// Calls the private onActivityResult directly, as for an activity made anew, so no pick
		// request from this screen exists in the shadow.
		ReflectionHelpers.callInstanceMethod(s, "onActivityResult", ClassParameter.from(int.class, 3022),
				ClassParameter.from(int.class, Activity.RESULT_OK), ClassParameter.from(Intent.class, new Intent().setData(Uri.fromFile(png))));
		waitFor(() -> String.valueOf(ReflectionHelpers.<String>getField(s, "pic_url")).startsWith("/upload/"));
	}

	@Test
	public void unbindsTheCamera() throws Exception {
		String phone = user(), serial = newSerial();
		addCamera(serial);
		DeviceSettingActivity s = settings(phone, serial);
		click(s, R.id.bt_delete_equipment_settings_activity);
		waitForMain();
		assertEquals("解除绑定成功!", toast());
		assertNull(camera(phone, serial));
		try {
			EZOpenSDK.getInstance().getCameraInfo(serial);
			// The SDK must have dropped the serial and fail with code 20021.
			throw new AssertionError("still on the camera cloud");
		} catch (BaseException e) {
			assertEquals(20021, e.getErrorCode());
		}
		// Unbinding again from the same screen gets the server's not-found toast.
		click(s, R.id.bt_delete_equipment_settings_activity);
		waitFor(() -> "设备不存在".equals(toast()));
	}

	@Test
	public void putsTheCameraOnAnotherWifi() throws Exception {
		String phone = user(), serial = newSerial();
		addCamera(serial);
		click(settings(phone, serial), R.id.rl_choose_wifi_equipment_setting_activity);
		WiFiChoiceActivity wifi = next(WiFiChoiceActivity.class);
		((TextView) wifi.findViewById(R.id.et_wifi_name)).setText("");
		click(wifi, R.id.tv_title_right);
		assertEquals("请选择Wi-Fi", toast());
		((TextView) wifi.findViewById(R.id.et_wifi_name)).setText("home");
		((TextView) wifi.findViewById(R.id.et_wifi_password)).setText("12345678");
		click(wifi, R.id.tv_title_right);
		// A named network with a password is accepted, and the screen finishes and toasts.
		waitFor(wifi::isFinishing);
		assertEquals("设备已连接到Wi-Fi", toast());
	}
}
