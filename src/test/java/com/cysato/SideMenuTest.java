/*
 * Drives the side menu and each screen it opens under Robolectric. Tests log in a fresh account
 * where needed, launch the screen, tap rows by their text, and check the started intents, toasts,
 * dialogs and backend replies. The phone's services are stood in locally: MediaStoreStandIn for
 * the album, a Wi-Fi NetworkInfo, a preferences file of traffic counts, and a small HttpServer
 * posing as a login page. Helpers at the bottom read texts, decode QR codes from bitmaps, upload
 * JPEGs as multipart posts, and make owners whose cameras are published to a channel.
 */
package com.cysato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cysato.my.*;
import com.cysato.realplay.RealPlayActivity;
import com.cysato.realplay.VideoPlayBackActivity;
import com.cysato.util.Config;
import com.cysato.util.DES3Utils;
import com.cysato.util.MD5String;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.sun.net.httpserver.HttpServer;
import com.ugiant.util.AbSharedUtil;
import com.videogo.openapi.EZOpenSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

/** The side menu's jobs: header and login gate, album, orders and payment, favourites, settings, help, about, cache. */
@RunWith(RobolectricTestRunner.class)
public class SideMenuTest extends AppTestBase {
	/**
	 * Every account this class creates uses this password.
	 */
	static final String PWD = "abc123";

	@Test
	public void menuShowsTheUserAndAsksForLoginForPersonalRows() throws Exception {
		// Built with a controller instead of launch, so the test can pause and resume it after
		// logging in.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = c.get();
		openMenu(main);
		assertTrue(texts(main).contains("[未登录]"));
		// While logged out, personal rows lead to LoginActivity; settings, help and about open
		// regardless.
		assertStarts(main, "我的相册", LoginActivity.class);
		assertStarts(main, "我的收藏", LoginActivity.class);
		assertStarts(main, "设置", FunctionSetActivity.class);
		assertStarts(main, "帮助", HelpActivity.class);
		assertStarts(main, "关于", AboutActivity.class);
		String phone = newAccount(PWD);
		Object[] sign = signIn(phone, PWD); // the profile as the user set it
		call(sign, "/api/member/logined/update", "update_type", "nick_name", "nick_name", "小王");
		// The head image is uploaded first, and its path without the domain is what the profile
		// stores.
		call(sign, "/api/member/logined/update", "update_type", "head_img", "head_img", upload(jpeg(40)).get("no_domain_picUrl").getAsString());
		logIn(phone, PWD);
		// Pausing and resuming makes the menu show the profile of the account logged in after
		// launch.
		c.pause().resume();
		assertEquals("小王", text(main, R.id.tv_userName));
		assertEquals(phone, text(main, R.id.tv_phoneNumber));
		ImageView head = main.findViewById(R.id.iv_user);
		// The avatar loads asynchronously; a width of 40 proves it is the uploaded picture.
		waitFor(() -> head.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 40);
		assertStarts(main, "我的相册", AlbumActivity.class);
		assertStarts(main, "我的订单", OrderActivity.class);
		assertStarts(main, "我的收藏", CollectActivity.class);
	}

	@Test
	public void albumGroupsScreenshotsAndRecordingsByMonthThenViewsPlaysAndDeletes() throws Exception {
		Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
		logIn(newAccount(PWD), PWD);
		// Empties both folders so the file counts below are exact.
		for (String dir : new String[] {Config.SCREENSHOT_FILE_PATH, Config.RECORD_FILE_PATH}) {
			new File(dir).mkdirs();
			for (File f : new File(dir).listFiles()) f.delete();
		}
		String serial = serial();
		EZOpenSDK.getInstance().addDevice(serial, serial.substring(3).toUpperCase());
		RealPlayActivity live = launch(RealPlayActivity.class, new Intent()
				.putExtra("com.videogo.EXTRA_CAMERA_INFO", EZOpenSDK.getInstance().getCameraInfo(serial)).putExtra("type", Config.ACTION_MY_DEVICE));
		waitFor(() -> text(live, R.id.tv_status).isEmpty());
		for (int i = 0; i < 2; i++) {
			long second = System.currentTimeMillis() / 1000;
			waitFor(() -> System.currentTimeMillis() / 1000 > second); // screenshots are named by the second
			live.findViewById(R.id.bt_capture).performClick();
			assertEquals("截图已保存到相册", ShadowToast.getTextOfLatestToast());
		}
		File[] shots = new File(Config.SCREENSHOT_FILE_PATH).listFiles();
		assertEquals(2, shots.length);
		// Forty days back always lands in an earlier month, so the album shows a second month
		// header.
		long lastMonth = System.currentTimeMillis() - 40L * 86400000;
		File old = shots[0];
		old.setLastModified(lastMonth);
		File video = new File(Config.RECORD_FILE_PATH, "20170301120000.mp4"); // as the camera's recording would leave it
		try (FileOutputStream out = new FileOutputStream(video)) {
			out.write(new byte[2048]);
		}
		// The video's modification time matches the time in its name, which the video tab groups
		// it under.
		video.setLastModified(new SimpleDateFormat("yyyyMMddHHmm").parse("201703011200").getTime());

		AlbumActivity album = launch(AlbumActivity.class, new Intent());
		String thisMonth = new SimpleDateFormat("yyyy年MM月").format(System.currentTimeMillis());
		waitFor(() -> texts(album).contains(thisMonth));
		String oldDay = new SimpleDateFormat("MM月dd日").format(lastMonth);
		assertTrue(texts(album).contains("[" + new SimpleDateFormat("yyyy年MM月").format(lastMonth) + "]"));
		// Rows are labelled month and day; tapping the old one starts LookPhotoActivity with its
		// path.
		assertTrue(StartApp.tap(album, oldDay));
		Intent look = nextStarted();
		assertEquals(old.getPath(), look.getStringExtra("path"));
		LookPhotoActivity photo = launch(LookPhotoActivity.class, look);
		assertTrue(texts(photo).contains("[图片详情]") && texts(photo).contains("[截图]"));
		assertTrue(((ImageView) photo.findViewById(R.id.pv)).getDrawable() instanceof BitmapDrawable);

		// In edit mode, a tap selects the row instead of opening it. Delete plus the dialog's
		// positive button removes the file from disk.
		assertTrue(StartApp.tap(album, "编辑"));
		assertTrue(StartApp.tap(album, oldDay));
		album.findViewById(R.id.bt_album_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> !texts(album).contains(oldDay));
		assertFalse(old.exists());
		assertEquals(1, new File(Config.SCREENSHOT_FILE_PATH).listFiles().length);

		// The title's right button switches the album to videos.
		album.findViewById(R.id.bt_title_right).performClick();
		waitFor(() -> texts(album).contains("[视频]") && texts(album).contains("[03月01日]"));
		assertTrue(StartApp.tap(album, "03月01日"));
		VideoPlayBackActivity play = launch(VideoPlayBackActivity.class, nextStarted());
		assertEquals(video.getPath(), shadowOf((android.widget.VideoView) play.findViewById(R.id.videoView)).getVideoURIString());
	}

	@Test
	public void albumShowsTheErrorWhenAnImageRowHasNoPath() throws Exception {
		MatrixCursor rows = new MatrixCursor(new String[] {"_data", "datetaken"});
		rows.addRow(new Object[] {null, 0}); // a row the media scanner has not given a path yet
		// The latch holds the provider's query until the activity exists, so the rows are read
		// after launch.
		CountDownLatch go = new CountDownLatch(1);
		ShadowContentResolver.registerProviderInternal("media", new MediaStoreStandIn() {
			@Override
			public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
				try {
					go.await();
				} catch (InterruptedException e) {
				}
				return rows;
			}
		});
		AlbumActivity album = launch(AlbumActivity.class, new Intent());
		go.countDown();
		Thread.sleep(300); // the album's worker reads the rows while the main looper stands still
		assertFalse(texts(album).contains("[请求失败]")); // it touches no view itself
		waitFor(() -> texts(album).contains("[请求失败]"));
		// The album must close the cursor even when reading a row fails.
		assertTrue(rows.isClosed());
	}

	@Test
	public void ordersLoadFiveAPageAndOneIsCancelled() throws Exception {
		String me = newAccount(PWD);
		logIn(me, PWD);
		// Seven orders from the logged-in user for a camera of a new owner; the helper checks the
		// paging.
		ViewGroup lv = sevenOrdersInTwoPages(appSign(), liveCamera(serial()));
		Set<String> codes = new HashSet<String>();
		// The seven rows must carry seven different order numbers.
		for (int i = 0; i < 7; i++) codes.add(text(lv.getChildAt(i), R.id.tv_order_number));
		assertEquals(7, codes.size());

		lv.getChildAt(0).findViewById(R.id.tv_cancel_order).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> "订单取消成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("订单已取消", text(lv.getChildAt(0), R.id.tv_order_status));
		JsonObject first = call(appSign(), "/api/logined/order/getOrderList").getAsJsonObject("page").getAsJsonArray("list").get(0).getAsJsonObject();
		// After cancelling, the backend holds status 3 for the first order.
		assertEquals(3, first.get("status").getAsInt());
	}

	@Test
	public void enterpriseOrdersLoadTheirNextPageFromTheShopsOrders() throws Exception {
		logIn(newAccount(PWD), PWD);
		AbSharedUtil.putInt(RuntimeEnvironment.getApplication(), "user_type", 2); // as an enterprise account's login stores it
		// Here a new owner places the orders for a camera the logged-in user owns.
		sevenOrdersInTwoPages(newOwner(), liveCamera(appSign(), serial()));
	}

	/** Seven orders that buyer places for the camera; the order list shows five, and seven once the footer loads. */
	static ViewGroup sevenOrdersInTwoPages(Object[] buyer, int camera) throws Exception {
		// Days 1 to 7, one day each, one order per day.
		for (int i = 1; i <= 7; i++) {
			call(buyer, "/api/logined/order/submitOrder", "camera_id", camera, "charge_type_price_id", 1,
					"start_date", "2030-01-0" + i, "end_date", "2030-01-0" + i);
		}
		OrderActivity orders = launch(OrderActivity.class, new Intent());
		ViewGroup lv = orders.findViewById(R.id.lv);
		// The first page shows five rows.
		waitFor(() -> lv.getChildCount() == 5);
		// Calls the footer handler directly, in place of scrolling to the end.
		orders.onFooterLoad(orders.findViewById(R.id.mPullRefreshView));
		waitFor(() -> lv.getChildCount() == 7);
		return lv;
	}

	@Test
	public void payingAnOrderStaysUnpaidWhenThePaymentIsNotMade() throws Exception {
		String me = newAccount(PWD);
		logIn(me, PWD);
		OrderActivity empty = launch(OrderActivity.class, new Intent());
		// With no orders yet, the empty-list prompt shows.
		waitFor(() -> texts(empty).contains("成为企业VIP客户，就会有订单，要来一发吗？:)"));
		call(appSign(), "/api/logined/order/submitOrder", "camera_id", liveCamera(serial()), "charge_type_price_id", 1,
				"start_date", "2030-02-01", "end_date", "2030-02-02");
		OrderActivity orders = launch(OrderActivity.class, new Intent());
		ViewGroup lv = orders.findViewById(R.id.lv);
		waitFor(() -> lv.getChildCount() == 1);
		lv.getChildAt(0).findViewById(R.id.tv_pay).performClick();
		Intent payIntent = nextStarted();
		// The pay intent carries the price, which PayActivity shows as ¥10.00.
		assertEquals(10.0, payIntent.getDoubleExtra("price", 0), 0.001);
		PayActivity pay = launch(PayActivity.class, payIntent);
		assertEquals("¥10.00", text(pay, R.id.tv_pay_money));
		// Each pair is the option to tap (null taps none) and the toast expected after confirming:
		// first no choice, then three options, none of which completes a payment.
		String[][] methods = {{null, "请选择支付方式"}, {"re_yinlian", "暂未开通,敬请期待!"}, {"re_weixin", "用户取消支付!"}, {"re_zhifubao", "您取消了支付"}};
		for (String[] m : methods) {
			if (m[0] != null) assertTrue(StartApp.tap(pay, "@" + m[0]));
			pay.findViewById(R.id.tv_pay_confirm).performClick();
			waitFor(() -> m[1].equals(ShadowToast.getTextOfLatestToast()));
		}
		assertFalse(pay.isFinishing());
		// The order is still at status 1 after all attempts, and the pay screen stays open.
		assertEquals(1, call(appSign(), "/api/logined/order/getOrderList").getAsJsonObject("page").getAsJsonArray("list")
				.get(0).getAsJsonObject().get("status").getAsInt());
	}

	@Test
	public void favouritesMadeInTheLiveViewAreListedOpenedAndCancelled() throws Exception {
		logIn(newAccount(PWD), PWD);
		String[] serials = {serial(), serial()};
		for (String serial : serials) {
			// Each camera belongs to a new owner and is opened with the not-my-device type.
			RealPlayActivity live = launch(RealPlayActivity.class, new Intent().putExtra("id", liveCamera(serial))
					.putExtra("com.videogo.EXTRA_CAMERA_INFO", EZOpenSDK.getInstance().getCameraInfo(serial)).putExtra("type", Config.ACTION_UN_MY_DEVICE));
			live.findViewById(R.id.bt_collect).performClick();
			waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
			// Resets toasts so the next wait cannot match the first success.
			ShadowToast.reset();
		}
		CollectActivity collect = launch(CollectActivity.class, new Intent());
		ViewGroup lv = collect.findViewById(R.id.lv);
		waitFor(() -> lv.getChildCount() == 2);
		// Each row shows its camera's serial.
		assertTrue(texts(collect).contains("[" + serials[0] + "]") && texts(collect).contains("[" + serials[1] + "]"));
		lv.getChildAt(0).findViewById(R.id.ll_item).performClick();
		waitFor(() -> shadowOf(collect).peekNextStartedActivity() != null);
		Intent open = nextStarted();
		assertEquals(RealPlayActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(Config.ACTION_UN_MY_DEVICE, open.getIntExtra("type", 0));
		lv.getChildAt(0).findViewById(R.id.tv_cancel).performClick();
		for (int i = 0; i < 500 && favourites() != 1; i++) Thread.sleep(20); // its reply waits, unread, while the second row is cancelled
		lv.getChildAt(1).findViewById(R.id.tv_cancel).performClick();
		waitFor(() -> lv.getChildCount() == 0);
		assertEquals(0, favourites());
	}

	/**
	 * Reads totalRow from the first page of the user's favourites with obj_type 1.
	 */
	static int favourites() throws Exception {
		return call(appSign(), "/api/logined/favorite/getFavoriteList", "obj_type", 1).getAsJsonObject("page").get("totalRow").getAsInt();
	}

	@Test
	public void settingsKeepTheTrafficReminderItsValueAndTheOperator() {
		FunctionSetActivity set = launch(FunctionSetActivity.class, new Intent());
		CompoundButton remind = set.findViewById(R.id.sw_set_remind);
		// The traffic row shows only while the reminder switch is on.
		assertEquals(remind.isChecked(), set.findViewById(R.id.rl_set_flow).isShown());
		remind.setChecked(true);
		set.findViewById(R.id.rl_set_flow).performClick();
		// Picks the option the reopened screen shows as 5MB, then the operator option shown as
		// 中国联通.
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_cb1_movement).performClick();
		set.findViewById(R.id.rl_set_operate).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_cb3).performClick();
		remind.setChecked(false);
		assertFalse(set.findViewById(R.id.rl_set_flow).isShown());

		// A second launch must read the saved values back, with the reminder left off.
		FunctionSetActivity again = launch(FunctionSetActivity.class, new Intent());
		assertFalse(((CompoundButton) again.findViewById(R.id.sw_set_remind)).isChecked());
		assertFalse(again.findViewById(R.id.rl_set_flow).isShown());
		assertEquals("5MB", text(again, R.id.tv_set_flow_number));
		assertEquals("中国联通", text(again, R.id.tv_set_operate_name));
		assertStarts(again, "WIFI配置工具", WifiSetActivity.class);
	}

	@Test
	public void wifiToolShowsTheNetworkAsAQrCodeOnceAPasswordIsTyped() throws Exception {
		// The phone is on Wi-Fi; the system names the network in quotes.
		NetworkInfo home = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		home.setExtraInfo("\"HomeNet\"");
		// Registers the network as the Wi-Fi one the connectivity service reports.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI, home);
		WifiSetActivity wifi = launch(WifiSetActivity.class, new Intent());
		// The name shows without its quotes.
		assertEquals("HomeNet", text(wifi, R.id.et_wifi_name));
		wifi.findViewById(R.id.tv_title_right).performClick();
		// Without a password, the title button starts nothing.
		assertEquals(null, nextStarted());
		((TextView) wifi.findViewById(R.id.et_wifi_password)).setText("pass1234");
		wifi.findViewById(R.id.tv_title_right).performClick();
		Intent started = nextStarted();
		WifiCodeActivity code = launch(WifiCodeActivity.class, started);
		// The code joins the name and the password with &&.
		assertEquals("HomeNet&&pass1234", qr(code));
		code.findViewById(R.id.tv_title_right).performClick();
		assertTrue(code.isFinishing());
		// RESULT_OK from the code screen finishes the Wi-Fi screen too.
		shadowOf(wifi).receiveResult(started, Activity.RESULT_OK, null);
		assertTrue(wifi.isFinishing());
	}

	@Test
	public void trafficStatisticsShowTheServiceCountsAndClear() {
		// Lets Robolectric bind the app's real service; the property is cleared in finally.
		System.setProperty("robolectric.bindRealServices", "true");
		try {
			int uid = RuntimeEnvironment.getApplication().getApplicationInfo().uid;
			// what the service counted before: 3.5M today, 12M this month, 100M in all
			RuntimeEnvironment.getApplication().getSharedPreferences("shadow_traffic", 0).edit()
					.putLong(uid + "rev", 3670016).putLong(uid + "revMouth", 12582912).putLong(uid + "revHistory", 104857600).commit();
			// Counts are stored under the uid followed by rev, revMouth or revHistory. 3670016
			// bytes is 3.5 × 1048576, shown as 3.5M.
			ActivityController<MoveMentDataStatistics> c = Robolectric.buildActivity(MoveMentDataStatistics.class).setup();
			MoveMentDataStatistics stats = c.get();
			waitFor(() -> !texts(stats).contains("正在统计中，请稍后"));
			assertEquals("3.5M", text(stats, R.id.tv_today));
			assertEquals("12.0M", text(stats, R.id.tv_this_mouth));
			assertEquals("100.0M", text(stats, R.id.tv_history_all));
			stats.findViewById(R.id.tv_clear).performClick();
			// Clearing zeroes today and the stored history; zero is shown as 0k.
			assertEquals("0k", text(stats, R.id.tv_today));
			assertEquals(0, RuntimeEnvironment.getApplication().getSharedPreferences("shadow_traffic", 0).getLong(uid + "revHistory", -1));
			c.pause().stop().destroy();
			// Destroying the activity must leave no bound service connection.
			assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
		} finally {
			System.clearProperty("robolectric.bindRealServices");
		}
	}

	@Test
	public void helpShowsTheOperatorsQuestionsAndFeedbackNeedsLoginAndText() throws Exception {
		HelpActivity help = launch(HelpActivity.class, new Intent());
		help.findViewById(R.id.rl_help_question).performClick();
		QuestionActivity categories = launch(QuestionActivity.class, nextStarted());
		// The lists come from the backend, and the disabled category and question are left out.
		waitFor(() -> texts(categories).contains("[设备添加]") && texts(categories).contains("[直播与分享]"));
		assertFalse(texts(categories).contains("已停用的分类"));
		assertTrue(StartApp.tap(categories, "设备添加"));
		QuestionSecondActivity questions = launch(QuestionSecondActivity.class, nextStarted());
		waitFor(() -> texts(questions).contains("[如何添加设备？]") && texts(questions).contains("[设备离线怎么办？]"));
		assertFalse(texts(questions).contains("旧版配网说明"));
		assertTrue(StartApp.tap(questions, "如何添加设备？"));
		QuestionContentActivity answer = launch(QuestionContentActivity.class, nextStarted());
		assertTrue(texts(answer).contains("[如何添加设备？]"));
		// The answer's HTML reaches the WebView through loadDataWithBaseURL.
		assertTrue(shadowOf((WebView) answer.findViewById(R.id.wv_content)).getLastLoadDataWithBaseURL().data.contains("扫描设备底部的二维码"));

		help.findViewById(R.id.rl_help_feedback).performClick();
		FeedbackActivity feedback = launch(FeedbackActivity.class, nextStarted());
		// Submitting while logged out only toasts; after logging in on the open screen, an empty
		// text toasts instead.
		feedback.findViewById(R.id.tv_title_right).performClick();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		logIn(newAccount(PWD), PWD);
		feedback.findViewById(R.id.tv_title_right).performClick();
		assertEquals("请填写内容!", ShadowToast.getTextOfLatestToast());
		((TextView) feedback.findViewById(R.id.et_idea)).setText("直播有时卡顿");
		feedback.findViewById(R.id.tv_title_right).performClick();
		waitFor(feedback::isFinishing);
		assertEquals("提交成功!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aboutShowsTheVersionTheDownloadQrCodeAndTheNewerVersion() throws Exception {
		AboutActivity about = launch(AboutActivity.class, new Intent());
		assertEquals("当前版本号:1.0", text(about, R.id.tv_current_version));
		// The QR code carries Config.downloadUrl.
		assertEquals(Config.downloadUrl, qr(about));
		about.findViewById(R.id.rl_update_version).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The version reply names a newer version, and its notes are the dialog's two list lines.
		assertEquals("有新版本啦(v1.0.1)", shadowOf(dialog).getTitle().toString());
		ListView lines = (ListView) shadowOf(dialog).getView();
		assertEquals(2, lines.getAdapter().getCount());
		assertEquals("优化直播体验", lines.getAdapter().getItem(1));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(50);
		Intent browser = nextStarted();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		// Accepting opens a VIEW intent on the apk's upload path.
		assertTrue(browser.getDataString().endsWith("/upload/app-v1.0.1.apk"));
	}

	@Test
	public void aFailedHelpListOrAnUnreadableVersionReplyIsNoCrash() throws Exception {
		HttpServer portal = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0); // a Wi-Fi login page answers
		portal.createContext("/", x -> {
			// Every path answers 200 with an HTML page, so the version reply cannot be read as
			// JSON.
			x.sendResponseHeaders(200, 0);
			x.getResponseBody().write("<html>请登录</html>".getBytes(StandardCharsets.UTF_8));
			x.close();
		});
		portal.start();
		// Points the app's API address at the portal.
		System.setProperty("cysato.api", "http://127.0.0.1:" + portal.getAddress().getPort());
		AboutActivity about = launch(AboutActivity.class, new Intent());
		about.findViewById(R.id.rl_update_version).performClick();
		idle(500);
		// An unreadable reply shows no dialog and does not crash.
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
		portal.stop(0); // then no network answers
		launch(QuestionSecondActivity.class, new Intent());
		waitFor(() -> "获取失败!".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void cleaningTheCacheTellsItsSizeThenThatNothingIsLeft() throws Exception {
		MainActivity main = launch(MainActivity.class, new Intent());
		File cache = main.getCacheDir();
		// Empties the internal and external caches so the reported size is exactly the one file
		// written.
		for (File dir : new File[] {cache, main.getExternalCacheDir()}) for (File f : dir.listFiles()) f.delete();
		try (FileOutputStream out = new FileOutputStream(new File(cache, "upload_1.jpg"))) { // a photo picked for upload
			out.write(new byte[3072]);
		}
		openMenu(main);
		assertTrue(StartApp.tap(main, "清理缓存"));
		// 3072 bytes are reported as 3KB, and the file is gone afterwards.
		assertEquals("已清理缓存共3KB", ShadowToast.getTextOfLatestToast());
		assertEquals(0, cache.listFiles().length);
		assertTrue(StartApp.tap(main, "清理缓存"));
		assertEquals("暂无缓存需要清理", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void alarmPictureOfHalfAMegabyteOrMoreIsDownloadedWhole() throws Exception {
		logIn(newAccount(PWD), PWD);
		String serial = serial();
		// The camera belongs to a new owner and is bound with a password.
		call(newOwner(), "/api/logined/camera/bindCamera", "device_serial", serial, "password", "ABCDEF");
		String url = upload(Arrays.copyOf(jpeg(64), 600000)).get("picUrl").getAsString(); // a picture padded past 512000 bytes
		// the camera cloud's alarm pictures are https addresses; the backend replacement serves http, so https:// rides in the query
		LookPhotoActivity photo = launch(LookPhotoActivity.class, new Intent().putExtra("title", "induction")
				.putExtra("path", url + "?https://").putExtra("deviceSerial", serial).putExtra("longDate", 0L));
		// The progress bar hides once the whole download has been decoded.
		waitFor(() -> !photo.findViewById(R.id.pb).isShown());
		assertTrue(((ImageView) photo.findViewById(R.id.pv)).getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void savingAnAlarmPictureShownFromItsAddressDownloadsIt() throws Exception {
		String url = upload(jpeg(64)).get("picUrl").getAsString();
		LookPhotoActivity photo = launch(LookPhotoActivity.class, new Intent().putExtra("title", "induction").putExtra("path", url).putExtra("longDate", 0L));
		File dir = new File(Config.SCREENSHOT_FILE_PATH);
		// Counts the saved files so the download shows as exactly one more.
		int saved = dir.list().length;
		photo.findViewById(R.id.bt_title_right).performClick();
		// The title's right button opens a menu whose 存至本地 row saves the picture.
		assertTrue(StartApp.tap(photo, "存至本地"));
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("下载完成!"));
		assertEquals(saved + 1, dir.list().length);
	}

	static void openMenu(MainActivity main) {
		waitFor(() -> main.findViewById(R.id.iv_showmenu) != null);
		main.findViewById(R.id.iv_showmenu).performClick();
		idle(50);
	}

	static String texts(Activity a) {
		StringBuilder sb = new StringBuilder();
		for (View root : StartApp.roots(a)) StartApp.collect(root, sb, null);
		return sb.toString();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Taps the row, then checks the next started intent's target.
	 */
	static void assertStarts(Activity a, String row, Class<?> screen) {
		assertTrue(StartApp.tap(a, row));
		assertEquals(screen.getName(), nextStarted().getComponent().getClassName());
	}

	static String serial() {
		// The same scheme as HomeTest.serial, but the S prefix keeps this class's serials apart
		// from that one's.
		return String.format("S%08d", (System.nanoTime() / 1000 + ++accounts) % 100000000);
	}

	/** The text of the QR code the screen shows in iv_qrcode. */
	static String qr(Activity a) throws Exception {
		// Reads the shown bitmap's ARGB pixels and decodes them with ZXing's QR reader, which
		// throws when no code is found.
		Bitmap b = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.iv_qrcode)).getDrawable()).getBitmap();
		int[] px = new int[b.getWidth() * b.getHeight()];
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
	}

	static Object[] newOwner() throws Exception {
		return signIn(newAccount(PWD), PWD);
	}

	static byte[] jpeg(int width) {
		ByteArrayOutputStream jpg = new ByteArrayOutputStream();
		// A blank picture width × 30 at JPEG quality 90; the width lets tests tell pictures apart.
		Bitmap.createBitmap(width, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpg);
		return jpg.toByteArray();
	}

	/** A picture uploaded as the app's photo upload sends it. */
	static JsonObject upload(byte[] img) throws Exception {
		// Posts one multipart part named imagefile, with boundary XyZ, straight to the backend's
		// port, then parses the JSON reply, where picUrl and no_domain_picUrl are read.
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + "/common/photo/upload").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
		try (OutputStream o = c.getOutputStream()) {
			o.write("--XyZ\r\nContent-Disposition: form-data; name=\"imagefile\"; filename=\"a.jpg\"\r\n\r\n".getBytes());
			o.write(img);
			o.write("\r\n--XyZ--\r\n".getBytes());
		}
		return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), "UTF-8")).getAsJsonObject();
	}

	/** A camera (named by its serial) of a new owner, on the camera cloud and live on the operator's VIP channel 2; returns its id. */
	static int liveCamera(String serial) throws Exception {
		return liveCamera(newOwner(), serial);
	}

	/** The same, of the owner that signs. */
	static int liveCamera(Object[] sign, String serial) throws Exception {
		call(sign, "/api/logined/camera/bindCamera", "device_serial", serial);
		// The owner's list is taken to hold only this camera, so its first id is the one just
		// bound.
		JsonArray mine = call(sign, "/api/logined/camera/getCameralList").getAsJsonObject("page").getAsJsonArray("list");
		int id = mine.get(0).getAsJsonObject().get("id").getAsInt();
		// Publishes the camera to channel 2 for one hour before adding it to the SDK, whose second
		// argument is derived as in bind.
		call(sign, "/api/logined/camera/publishCameraToChannel", "id", id, "camera_channel_id", 2, "channel_hours", 1, "city", 15020);
		EZOpenSDK.getInstance().addDevice(serial, serial.substring(3).toUpperCase());
		return id;
	}
}
