/*
 * Drives the video tab, the live camera screens and the VIP purchase against a running backend and
 * the camera SDK. The static helpers build data through the API: me() creates and logs in an
 * account, whose stored user id and token then sign every later call; camera() adds a device to
 * the SDK and binds it; live() also publishes it to a channel and city. Screens are launched from
 * the intents the app started, found with started(), and results are handed back with result(), so
 * each step follows the order a user takes. Calling me() again logs in a new account, which makes
 * the cameras made earlier another user's.
 */
package com.cysato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.cysato.my.AlbumActivity;
import com.cysato.my.CityActivity;
import com.cysato.my.PayActivity;
import com.cysato.my.ShareActivity;
import com.cysato.realplay.AddCommentActivity;
import com.cysato.realplay.ApplyRealPlayActivity;
import com.cysato.realplay.BuyVIPRealPlayActivity;
import com.cysato.realplay.ChooseDeviceActivity;
import com.cysato.realplay.RealPlayActivity;
import com.cysato.realplay.SearchRealPlayActivity;
import com.cysato.realplay.ShareDeviceToFriendsActivity;
import com.cysato.realplay.UpdateRealPlayInfoActivity;
import com.cysato.realplay.UpdateRealplayInfoBackActivity;
import com.cysato.realplay.VideoPlayBackActivity;
import com.cysato.realplay.VideoPlayBackListActivity;
import com.cysato.util.Config;
import com.cysato.util.MD5String;
import com.cysato.util.VisitCitySqliteBiz;
import com.cysato.video.CategoryAdPagerAdapter;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ugiant.util.AbSharedUtil;
import com.videogo.openapi.EZOpenSDK;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The video tab, live cameras and buying VIP. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest extends AppTestBase {
	/**
	 * Counter added to the time in camera() so that two serials made within the same microsecond
	 * still differ.
	 */
	static int serials;

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** A new account, logged in; its phone number. */
	static String me() throws Exception {
		String phone = newAccount("abc123");
		logIn(phone, "abc123");
		return phone;
	}

	static int uid() {
		// Set by logging in, so me() must run first; a later me() replaces it with the new
		// account's id.
		return AbSharedUtil.getInt(app(), "user_id");
	}

	static String sign() {
		// Every logined API call takes this signature of the current user id and token.
		return MD5String.SignUser(uid(), AbSharedUtil.getString(app(), "token"));
	}

	/** A camera of the logged-in user, added to the camera cloud and bound as AddCameraActivity does; its id. */
	static int camera(String name) throws Exception {
		// A "V" and eight digits: with the time at 123456789012 microseconds and serials raised to
		// 1, the sum 123456789013 modulo 100000000 gives "V56789013". The code passed below, and
		// to the SDK, is what follows its first three characters, "789013".
		String serial = String.format("V%08d", (System.nanoTime() / 1000 + ++serials) % 100000000);
		EZOpenSDK.getInstance().addDevice(serial, serial.substring(3).toUpperCase());
		post("/api/logined/camera/bindCamera", "user_id", uid(), "sign", sign(), "device_serial", serial, "device_name", name,
				"password", serial.substring(3).toUpperCase(), "remark", "");
		// The camera's id comes back only from the list, which is filtered by name, so the first
		// row is taken to be the camera just bound.
		JsonArray l = post("/api/logined/camera/getCameralList", "user_id", uid(), "sign", sign(), "name", name)
				.getAsJsonObject("page").getAsJsonArray("list");
		return l.get(0).getAsJsonObject().get("id").getAsInt();
	}

	/** A live camera of the logged-in user in the channel and city. */
	static int live(String name, int channel, int city) throws Exception {
		int id = camera(name);
		post("/api/logined/camera/publishCameraToChannel", "user_id", uid(), "sign", sign(), "id", id,
				"camera_channel_id", channel, "channel_hours", 4, "city", city);
		return id;
	}

	static JsonObject detail(int id) throws Exception {
		// Needs no login; the camera's fields sit in the "camera" object of the reply.
		return post("/api/camera/getCameralDetail", "id", id).getAsJsonObject("camera");
	}

	/** The live view of another's camera, as the lists open it. */
	static Intent view(int id) throws Exception {
		return new Intent(app(), RealPlayActivity.class).putExtra("id", id).putExtra("type", Config.ACTION_UN_MY_DEVICE)
				.putExtra("com.videogo.EXTRA_CAMERA_INFO", EZOpenSDK.getInstance().getCameraInfo(detail(id).get("device_serial").getAsString()));
	}

	static String texts(View root) {
		StringBuilder sb = new StringBuilder();
		// Each shown text is collected in brackets after a space, which is why the assertions look
		// for "[text]".
		StartApp.collect(root, sb, null);
		return sb.toString();
	}

	static String texts(Activity a) {
		StringBuilder sb = new StringBuilder();
		for (View root : StartApp.roots(a)) {
			StartApp.collect(root, sb, null);
		}
		return sb.toString();
	}

	static void tap(Activity a, String text) {
		// A text starting with "@" is not waited for. Any other is waited for until it shows in
		// brackets, so a tap made before a reply arrives does not fail.
		if (!text.startsWith("@")) {
			waitFor(() -> texts(a).contains("[" + text + "]"));
		}
		assertTrue(text, StartApp.tap(a, text));
		// Lets the work queued by the tap run before the test goes on.
		idle(0);
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The next activity the app started that is name (its class, or its action), waiting for it; others are passed over. */
	static Intent started(String name) {
		// A one-element array, because the lambda can only set a captured variable through an
		// effectively final reference.
		Intent[] found = new Intent[1];
		waitFor(() -> {
			Intent i;
			// Each intent read is used up, so intents of other screens before the wanted one are
			// lost to later calls. The loop stops at the first match or when none are left, and
			// waitFor tries again.
			while (found[0] == null && (i = nextStarted()) != null) {
				// Explicit intents are matched by class name and the others by action, as for the
				// camera capture in the apply test.
				if (name.equals(i.getComponent() != null ? i.getComponent().getClassName() : i.getAction())) {
					found[0] = i;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** Taps the row showing text in the list of the dialog shown. */
	static void pick(String text) {
		// The dialog may be shown by a posted task, so queued work runs before the latest dialog
		// is read.
		idle(0);
		ListView lv = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		for (int i = 0; i < lv.getCount(); i++) {
			// Rows are compared by the string of their item; every matching row is clicked, not
			// just the first.
			if (text.equals(String.valueOf(lv.getItemAtPosition(i)))) {
				lv.performItemClick(null, i, i);
			}
		}
		idle(0);
	}

	/** Hands the result to the activity as the activity it started for it finishes. */
	static void result(Activity a, Intent started, Intent data) {
		// The result code is always RESULT_OK; the idle lets the activity handle the result before
		// the test reads its screen.
		shadowOf(a).receiveResult(started, Activity.RESULT_OK, data);
		idle(0);
	}

	/** The main screen on its video tab, with the channel tabs loaded. */
	static MainActivity videoTab() {
		MainActivity main = launch(MainActivity.class, new Intent(app(), MainActivity.class));
		main.findViewById(R.id.rl_video).performClick();
		// The channel tabs are filled only after the channel list answers, so the tab row is
		// waited on until it has children.
		waitFor(() -> ((ViewGroup) main.findViewById(R.id.mRadioGroup_content)).getChildCount() > 0);
		return main;
	}

	/** The view of the channel page shown. */
	static View page(MainActivity main) {
		ViewPager pager = (ViewPager) main.findViewById(R.id.mViewPager);
		// The fragment for the current tab comes from the pager's adapter; its view is null until
		// the fragment has been created.
		return ((Fragment) ((CategoryAdPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem())).getView();
	}

	/** Drags the page's list down at its top (refresh) or up at its end (next page), as a user does. */
	static void drag(View page, boolean down) {
		// The view dragged is the grandparent of ll_status.
		StartApp.drag((ViewGroup) page.findViewById(R.id.ll_status).getParent().getParent(), down);
	}

	/** Edits a text through UpdateRealplayInfoBackActivity, opened by tapping the view. */
	static void edit(Activity a, int view, String text) {
		a.findViewById(view).performClick();
		Intent started = started(UpdateRealplayInfoBackActivity.class.getName());
		UpdateRealplayInfoBackActivity e = launch(UpdateRealplayInfoBackActivity.class, started);
		((TextView) e.findViewById(R.id.et_content)).setText(text);
		e.findViewById(R.id.tv_title_right).performClick();
		result(a, started, shadowOf(e).getResultIntent());
	}

	/** Picks a city in CityActivity, opened by tapping the view. */
	static void city(Activity a, int view, String name) {
		a.findViewById(view).performClick();
		Intent started = started(CityActivity.class.getName());
		CityActivity c = launch(CityActivity.class, started);
		tap(c, name);
		result(a, started, shadowOf(c).getResultIntent());
	}

	/** Opens the live view of another's camera that the intent names, and waits for its picture. */
	static RealPlayActivity plays(Intent view, int id) {
		// Both extras are joined into one string, so a failure shows the id and the type together.
		assertEquals(id + "|" + Config.ACTION_UN_MY_DEVICE, view.getIntExtra("id", -1) + "|" + view.getIntExtra("type", 0));
		RealPlayActivity play = launch(RealPlayActivity.class, view);
		// The picture counts as shown once iv_play has a drawable.
		waitFor(() -> ((ImageView) play.findViewById(R.id.iv_play)).getDrawable() != null);
		return play;
	}

	static int rows(View page) {
		// The number of child views in the grid gv, which the paging test compares with the
		// cameras loaded so far.
		return ((ViewGroup) page.findViewById(R.id.gv)).getChildCount();
	}

	@Test
	public void videoTabShowsTheCityFirstTheBannerAndLiveCamerasPageByPage() throws Exception {
		me();
		// Twenty-one cameras in one city: the first page holds 20, so the 21st shows only after a
		// drag up loads the next page. The camera in another city checks that the city filters the
		// list.
		for (int i = 1; i <= 21; i++) {
			live("珠海" + i, 3, 15004);
		}
		live("广州0", 3, 15001);
		// Chosen city 珠海; the phone was located in 广州 and the user declined to switch.
		AbSharedUtil.putString(app(), "chooseCity", "珠海");
		AbSharedUtil.putInt(app(), "chooseCityId", 15004);
		AbSharedUtil.putString(app(), "city", "广州");
		AbSharedUtil.putInt(app(), "cityId", 15001);
		AbSharedUtil.putBoolean(app(), "isRefuse", true);
		MainActivity main = videoTab();
		// The chosen city, not the located one, is the first tab, ahead of the channel tabs.
		assertEquals(" [珠海] [风景] [课堂] [萌宠]", texts(main.findViewById(R.id.mRadioGroup_content)));
		// The banner's dot row fills once the ads answer; two dots are expected.
		waitFor(() -> ((ViewGroup) main.findViewById(R.id.ll_dot)).getChildCount() == 2);
		View city = page(main);
		waitFor(() -> rows(city) == 20);
		drag(city, false);
		waitFor(() -> rows(city) == 21);
		// The first argument prints the page's text if the check fails.
		assertTrue(texts(city), texts(city).contains("[珠海21]") && !texts(city).contains("广州"));
		tap(main, "萌宠");
		View channel = page(main);
		waitFor(() -> rows(channel) == 20);

		// The API is pointed at a local port that nothing answers on, so the refresh drag fails
		// and the page shows its network error text.
		System.setProperty("cysato.api", "http://127.0.0.1:1");
		drag(channel, true);
		waitFor(() -> texts(channel).contains("[网络有点问题！]"));
	}

	@Test
	public void theLocatedCityComesFirstAndThePromptSwitchesBackToItFromTheChosenOne() throws Exception {
		me();
		live("深圳直播", 1, 15003);
		StartApp.locate("22.55,114.05"); // the phone is in 深圳
		// Locating sets cityId later, so the test waits for it before opening the tab.
		waitFor(() -> AbSharedUtil.getInt(app(), "cityId") == 15003);
		MainActivity main = videoTab();
		View tabs = main.findViewById(R.id.mRadioGroup_content);
		assertTrue(texts(tabs).startsWith(" [深圳]"));
		assertEquals("深圳", ((TextView) main.findViewById(R.id.tv_city)).getText().toString());
		waitFor(() -> texts(page(main)).contains("[深圳直播]"));
		main.findViewById(R.id.re_change_city).performClick();
		Intent pick = started(CityActivity.class.getName());
		CityActivity cities = launch(CityActivity.class, pick);
		tap(cities, "北京");
		result(main, pick, shadowOf(cities).getResultIntent());
		// Picking a city records it once in the visited cities database.
		assertEquals(1, new VisitCitySqliteBiz(app(), "vcs.db").getCount());
		waitFor(() -> texts(tabs).startsWith(" [北京]"));
		assertEquals("北京", ((TextView) main.findViewById(R.id.tv_city)).getText().toString());
		// No camera is published in 北京, so the page shows its empty text and the link to go live.
		waitFor(() -> texts(page(main)).contains("[该频道还没有直播设备喔]"));
		tap(main, "入驻一个");
		started(ChooseDeviceActivity.class.getName());

		// A new main screen finds the chosen 北京 and the located 深圳 differing and asks whether to
		// switch; 切换 makes 深圳 the first tab again.
		MainActivity again = videoTab();
		assertTrue(texts(again).contains("[上次选择城市是北京,现在定位城市是深圳!是否切换?]"));
		tap(again, "切换");
		waitFor(() -> texts(again.findViewById(R.id.mRadioGroup_content)).startsWith(" [深圳]"));
		waitFor(() -> texts(page(again)).contains("[深圳直播]"));
	}

	@Test
	public void anotherUsersLiveCameraOpensFromItsChannelAndBySearchAndPlays() throws Exception {
		me();
		// The camera is made by the first account; the second me() logs in as a new one that only
		// views it.
		int id = live("搜索猫咪", 1, 15021);
		// Another user's app: its camera cloud account is the one every phone signs in to, which knows the camera.
		me();
		MainActivity main = videoTab();
		tap(main, "风景");
		waitFor(() -> texts(page(main)).contains("[搜索猫咪]"));
		tap(main, "搜索猫咪");
		// The channel list and the search both open the same camera as another's.
		plays(started(RealPlayActivity.class.getName()), id);
		SearchRealPlayActivity search = launch(SearchRealPlayActivity.class, new Intent(app(), SearchRealPlayActivity.class));
		((TextView) search.findViewById(R.id.et_name)).setText("搜索猫");
		// Typing alone runs the search, with no button tapped.
		waitFor(() -> texts(search).contains("[共检索到1条信息]"));
		tap(search, "搜索猫咪(搜索猫咪)");
		plays(started(RealPlayActivity.class.getName()), id);
		((TextView) search.findViewById(R.id.et_name)).setText("没有这个直播");
		waitFor(() -> texts(search).contains("[共检索到0条信息]"));
	}

	@Test
	public void myCameraGoesLiveInTheChannelAndCityChosen() throws Exception {
		me();
		// Two cameras, so the choice list must hold both before the first one is picked.
		int id = camera("客厅");
		camera("门口");
		MainActivity main = videoTab();
		tap(main, "课堂");
		ChooseDeviceActivity choose = launch(ChooseDeviceActivity.class, new Intent(app(), ChooseDeviceActivity.class));
		waitFor(() -> texts(choose).contains("[门口]"));
		tap(choose, "客厅");
		Intent started = started(ApplyRealPlayActivity.class.getName());
		ApplyRealPlayActivity apply = launch(ApplyRealPlayActivity.class, started);
		// The apply screen gets the chosen camera's id.
		assertEquals(id, started.getIntExtra("id", -1));
		// Defaults shown before any edit: the camera's name, one hour and the 风景 channel.
		waitFor(() -> texts(apply).contains("[客厅]") && texts(apply).contains("[1小时]") && texts(apply).contains("[风景]"));
		// The agreement is checked before the city, so the first 完成 fails on the checkbox and the
		// second on the missing city.
		tap(apply, "完成");
		assertEquals("请先同意直播协议", toast());
		apply.findViewById(R.id.cb).performClick();
		tap(apply, "完成");
		assertEquals("请选择城市!", toast());
		edit(apply, R.id.tv_name, "客厅直播");
		edit(apply, R.id.re_brief, "看猫");
		city(apply, R.id.re_address, "深圳");
		// Channel and time are each chosen in a dialog confirmed with 确定.
		apply.findViewById(R.id.re_channel).performClick();
		tap(apply, "课堂");
		tap(apply, "确定");
		apply.findViewById(R.id.re_time).performClick();
		tap(apply, "7天");
		tap(apply, "确定");
		apply.findViewById(R.id.iv_logo).performClick();
		pick("拍照");
		// The capture intent has no component, so started() finds it by its action.
		Intent photo = started(MediaStore.ACTION_IMAGE_CAPTURE);
		// Returns an 8-by-8 bitmap in the "data" extra, the way an image capture without an output
		// uri returns a thumbnail.
		result(apply, photo, new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
		// The cover uploads while progressBar1 shows; 完成 is tapped only after it hides.
		waitFor(() -> apply.findViewById(R.id.progressBar1).getVisibility() == View.GONE);
		tap(apply, "完成");
		waitFor(() -> texts(apply).contains("[直播申请已提交,请等待审核!]"));
		tap(apply, "确定");
		// The apply result goes back to the choose screen, and then both screens must be
		// finishing.
		result(choose, started, shadowOf(apply).getResultIntent());
		assertTrue(apply.isFinishing() && choose.isFinishing());
		JsonObject cam = detail(id);
		// Read straight from the server: name, brief, channel id, hours and city. The city is
		// outside the camera object, hence the second request.
		assertEquals("客厅直播|看猫|2|3|15003", cam.get("channel_name").getAsString() + "|" + cam.get("channel_remark").getAsString()
				+ "|" + cam.get("camera_channel_id") + "|" + cam.get("channel_hours") + "|" + post("/api/camera/getCameralDetail", "id", id).get("city"));
		// The stored cover address points into the upload folder.
		assertTrue(cam.get("pic_url").getAsString().contains("/upload/"));

		// It shows in its channel's list, and opens there as my camera with the owner's ways on.
		waitFor(() -> texts(page(main)).contains("[客厅直播]"));
		tap(main, "客厅直播");
		Intent view = started(RealPlayActivity.class.getName());
		// Opened from the channel list, the owner's own camera comes as ACTION_MY_DEVICE, with the
		// owner's actions shown and no comment button.
		assertEquals(Config.ACTION_MY_DEVICE, view.getIntExtra("type", 0));
		RealPlayActivity play = launch(RealPlayActivity.class, view);
		waitFor(() -> texts(play).contains("[修改直播资料]"));
		assertTrue(texts(play).contains("[设置]") && texts(play).contains("[分享给好友]") && !texts(play).contains("[评论]"));
		tap(play, "修改直播资料");
		started(UpdateRealPlayInfoActivity.class.getName());
		tap(play, "分享给好友");
		started(ShareDeviceToFriendsActivity.class.getName());
		tap(play, "回放");
		started(VideoPlayBackListActivity.class.getName());
	}

	@Test
	public void anotherUsersLiveCameraIsFavouritedAndCommented() throws Exception {
		me();
		int id = live("邻居直播", 1, 15002);
		me();
		// A controller is kept so the screen can be paused and resumed later, which loads its
		// counts again.
		ActivityController<RealPlayActivity> controller = Robolectric.buildActivity(RealPlayActivity.class, view(id)).setup();
		RealPlayActivity play = controller.get();
		waitFor(() -> texts(play).contains("[收藏 0    评论 0]"));
		// A viewer of this camera gets neither the owner's 设置 nor 购买VIP.
		assertTrue(!texts(play).contains("[设置]") && !texts(play).contains("[购买VIP]"));
		tap(play, "收藏");
		waitFor(() -> "收藏成功".equals(toast()));
		// A second tap reports the camera as already saved and adds no row, so the favourite list
		// counts one.
		tap(play, "收藏");
		waitFor(() -> "已收藏".equals(toast()));
		assertEquals(1, post("/api/logined/favorite/getFavoriteList", "user_id", uid(), "sign", sign(), "obj_type", 1)
				.getAsJsonObject("page").get("totalRow").getAsInt());

		tap(play, "评论");
		AddCommentActivity comment = launch(AddCommentActivity.class, started(AddCommentActivity.class.getName()));
		tap(comment, "发布");
		// An empty comment is refused before any request is made.
		assertEquals("请填写评论内容", toast());
		((TextView) comment.findViewById(R.id.et_content)).setText("画面很清楚");
		tap(comment, "发布");
		waitFor(() -> comment.isFinishing());
		assertEquals("发布成功", toast());
		// Pausing and resuming the live view fetches the counts again, now one favourite and one
		// comment.
		controller.pause().resume();
		waitFor(() -> texts(play).contains("[收藏 1    评论 1]"));
	}

	@Test
	public void liveInfoKeepsItsChannelWhenSavedAndTheCameraCanLeaveTheChannel() throws Exception {
		me();
		// Published to channel 2 for 4 hours; its city shows as 佛山.
		int id = live("更新直播", 2, 15006);
		Intent intent = new Intent(app(), UpdateRealPlayInfoActivity.class).putExtra("id", id);
		UpdateRealPlayInfoActivity update = launch(UpdateRealPlayInfoActivity.class, intent);
		waitFor(() -> texts(update).contains("[当前城市-佛山]") && texts(update).contains("[课堂]"));
		edit(update, R.id.tv_name, "新名字");
		// Toggles the square switch; afterwards is_show reads 2 and a public search by the new
		// name finds no camera.
		update.findViewById(R.id.sw_show_in_square).performClick();
		tap(update, "保存");
		waitFor(() -> texts(update).contains("[修改成功]"));
		tap(update, "确定");
		assertTrue(update.isFinishing());
		JsonObject cam = detail(id);
		// Saving changes the name but keeps channel 2 and its 4 hours.
		assertEquals("新名字|2|4|2", cam.get("channel_name").getAsString() + "|" + cam.get("camera_channel_id") + "|"
				+ cam.get("channel_hours") + "|" + cam.get("is_show"));
		assertEquals(0, post("/api/camera/getCameralList", "name", "新名字").getAsJsonObject("page").get("totalRow").getAsInt());

		UpdateRealPlayInfoActivity again = launch(UpdateRealPlayInfoActivity.class, intent);
		waitFor(() -> texts(again).contains("[新名字]"));
		// 取消直播 takes the camera out of its channel, so its detail then has no camera_channel_id.
		tap(again, "取消直播");
		waitFor(() -> again.isFinishing());
		assertEquals("取消设备发布成功", toast());
		assertEquals(null, detail(id).get("camera_channel_id"));
	}

	@Test
	public void myCameraIsSharedToAFriend() throws Exception {
		// The first account becomes the friend. Its id and signature are kept because the next
		// me() replaces the stored login.
		String friend = me();
		int friendId = uid();
		String friendSign = sign();
		me();
		int id = camera("分享设备");
		// The friendship is made through the API: one side invites, and the other accepts with its
		// own signature.
		post("/api/logined/friend_invite/addFriendInvite", "user_id", uid(), "sign", sign(), "friend_user_id", friendId);
		post("/api/logined/friend_invite/acceptFriendInvite", "user_id", friendId, "sign", friendSign, "my_user_id", uid());
		ShareDeviceToFriendsActivity share = launch(ShareDeviceToFriendsActivity.class,
				new Intent(app(), ShareDeviceToFriendsActivity.class).putExtra("id", id));
		// Waits for the share screen's time list before tapping.
		waitFor(() -> texts(share).contains("[1小时]"));
		tap(share, "分享");
		// The share name is checked before the friend choice.
		assertEquals("请输入分享名称!", toast());
		((TextView) share.findViewById(R.id.et_share_name)).setText("给朋友看");
		tap(share, "分享");
		assertEquals("请选择分享好友", toast());
		// Opens the friend picker from its icon view.
		tap(share, "@iv_user_icon");
		waitFor(() -> texts(share).contains("[" + friend + "]"));
		tap(share, friend);
		tap(share, "确定");
		tap(share, "分享");
		waitFor(() -> share.isFinishing());
		assertEquals("分享成功!", toast());
		JsonObject row = post("/api/logined/camera_invite/getCameraInviteListToMe", "user_id", friendId, "sign", friendSign)
				.getAsJsonObject("page").getAsJsonArray("list").get(0).getAsJsonObject();
		// The friend's list of shares sent to them carries the share name and the camera's id.
		assertEquals("给朋友看|" + id, row.get("title").getAsString() + "|" + row.get("id"));
	}

	@Test
	public void buyingVipMakesAnUnpaidOrderAndThePaymentIsShownUnpaid() throws Exception {
		me();
		// Published to channel 2, so the second account sees it as VIP and must buy first.
		int id = live("VIP课堂", 2, 15005);
		me();
		RealPlayActivity play = launch(RealPlayActivity.class, view(id));
		waitFor(() -> texts(play).contains("[VIP直播,请先购买]"));
		tap(play, "购买VIP");
		BuyVIPRealPlayActivity buy = launch(BuyVIPRealPlayActivity.class, started(BuyVIPRealPlayActivity.class.getName()));
		// The whole-day slot and price are shown before any choice.
		assertTrue(texts(buy), texts(buy).contains("[00:00:00-23:59:59(全天)] [5.0元/天]") && texts(buy).contains("[ ￥5.00]"));
		tap(buy, "立即支付");
		// Paying with no time slot picked is refused.
		assertEquals("请填写起始时间", toast());
		tap(buy, "19:00:00-22:00:00");
		// Picking the evening slot changes the total to 2.00.
		assertTrue(texts(buy).contains("[ ￥2.00]"));
		// The start and end pickers are confirmed unchanged.
		buy.findViewById(R.id.re_start_time).performClick();
		tap(buy, "确定");
		buy.findViewById(R.id.re_end_time).performClick();
		tap(buy, "确定");
		tap(buy, "立即支付");
		Intent started = started(PayActivity.class.getName());
		// The price travels as a double extra.
		assertEquals("2.0", started.getDoubleExtra("price", 0) + "");
		PayActivity pay = launch(PayActivity.class, started);
		assertTrue(texts(pay).contains("[¥2.00]"));
		tap(pay, "确认支付");
		assertEquals("请选择支付方式", toast());
		// Both payment ways end cancelled, each with its own toast, and neither screen closes.
		tap(pay, "支付宝支付");
		tap(pay, "确认支付");
		waitFor(() -> "您取消了支付".equals(toast()));
		tap(pay, "微信支付");
		tap(pay, "确认支付");
		waitFor(() -> "用户取消支付!".equals(toast()));
		assertTrue(!pay.isFinishing() && !buy.isFinishing());
		// The order still exists, with the code the pay screen got, status 1 and total 2.0, though
		// no payment went through.
		JsonObject order = post("/api/logined/order/getOrderList", "user_id", uid(), "sign", sign())
				.getAsJsonObject("page").getAsJsonArray("list").get(0).getAsJsonObject();
		assertEquals(started.getStringExtra("code") + "|1|2.0", order.get("code").getAsString() + "|" + order.get("status") + "|"
				+ order.get("total_money"));
	}

	@Test
	public void recordingsMadeInTheLiveViewAreListedInPlaybackAndTheAlbumAndPlayed() throws Exception {
		// Registers a content provider for the "media" authority so the album's media queries have
		// something to read.
		Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
		me();
		// Clears earlier recordings so that exactly two are found afterwards.
		for (File f : new File(Config.RECORD_FILE_PATH).exists() ? new File(Config.RECORD_FILE_PATH).listFiles() : new File[0]) {
			f.delete();
		}
		File other = new File(Config.SCREENSHOT_FILE_PATH, "2.mp4"); // not a recording of the app
		other.getParentFile().mkdirs();
		other.createNewFile();
		other.setLastModified(1489111200000L);
		// Opened as the owner's own camera, so recording and 回放 are offered.
		RealPlayActivity live = launch(RealPlayActivity.class, view(camera("录像机")).putExtra("type", Config.ACTION_MY_DEVICE));
		waitFor(() -> ((ImageView) live.findViewById(R.id.iv_play)).getDrawable() != null);
		for (int i = 0; i < 2; i++) {
			long second = System.currentTimeMillis() / 1000;
			// Each recording starts in a new second so it gets its own file.
			waitFor(() -> System.currentTimeMillis() / 1000 > second); // recordings are named by the second
			tap(live, "录像");
			idle(200);
			tap(live, "停止录像");
			assertEquals("录像已保存到相册", toast());
		}
		File[] made = new File(Config.RECORD_FILE_PATH).listFiles();
		assertEquals(2, made.length);
		// The times are formatted at GMT+08:00, the zone the lists are expected to show them in.
		SimpleDateFormat hms = new SimpleDateFormat("HH:mm:ss");
		hms.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		String first = hms.format(made[0].lastModified()), second = hms.format(made[1].lastModified());

		tap(live, "回放");
		VideoPlayBackListActivity list = launch(VideoPlayBackListActivity.class, started(VideoPlayBackListActivity.class.getName()));
		waitFor(() -> texts(list).contains("[" + first + "]") && texts(list).contains("[" + second + "]"));
		// The recordings' month heading shows, and the file outside the recordings folder adds no
		// heading of its own.
		assertTrue(texts(list), texts(list).contains("[" + new SimpleDateFormat("yyyy年MM月").format(made[0].lastModified()) + "]")
				&& !texts(list).contains("2017年03月"));
		tap(list, second);
		Intent started = started(VideoPlayBackActivity.class.getName());
		// Tapping the second time opens that file's path, and the player is given the same path.
		assertEquals(made[1].getPath(), started.getStringExtra("path"));
		VideoPlayBackActivity play = launch(VideoPlayBackActivity.class, started);
		assertEquals(made[1].getPath(), shadowOf((VideoView) play.findViewById(R.id.videoView)).getVideoURIString());

		AlbumActivity album = launch(AlbumActivity.class, new Intent(app(), AlbumActivity.class));
		// bt_title_right switches the album to its videos, which list both recordings.
		album.findViewById(R.id.bt_title_right).performClick();
		waitFor(() -> texts(album).contains("[视频]") && texts(album).contains("[" + first + "]") && texts(album).contains("[" + second + "]"));
	}

	@Test
	public void aPagerBuiltLaterKeepsTheTabCountOfOneBuiltBefore() {
		// ShareActivity's two-page pager fills its pages only after the main screen's three-page one is built.
		ActivityController<ShareActivity> share = Robolectric.buildActivity(ShareActivity.class).create();
		videoTab();
		// Created before the main screen's pager is built and resumed after it.
		share.start().resume().visible();
		idle(0);
		assertTrue(texts(share.get()).contains("[分享动态]"));
	}

	@Test
	public void aCityPickedBeforeTheChannelsLoadIsTheirFirstTab() throws Exception {
		System.setProperty("cysato.api", "http://127.0.0.1:1"); // no channel list yet
		MainActivity main = launch(MainActivity.class, new Intent(app(), MainActivity.class));
		// Waits for the layout with the city button before tapping the video tab.
		waitFor(() -> main.findViewById(R.id.re_change_city) != null);
		main.findViewById(R.id.rl_video).performClick();
		// The city is chosen while the channel tabs are still empty.
		city(main, R.id.re_change_city, "北京");
		assertEquals("北京", ((TextView) main.findViewById(R.id.tv_city)).getText().toString());
		// With the backend back, leaving and reopening the video tab loads the channels, with 北京
		// first.
		startBackend();
		main.findViewById(R.id.rl_home).performClick();
		main.findViewById(R.id.rl_video).performClick();
		waitFor(() -> texts(main.findViewById(R.id.mRadioGroup_content)).startsWith(" [北京]"));
	}

	@Test
	public void repliesAfterTheMainScreenClosedAreDroppedAndTheBannerStops() {
		ActivityController<MainActivity> closed = Robolectric.buildActivity(MainActivity.class, new Intent(app(), MainActivity.class)).setup();
		waitFor(() -> closed.get().findViewById(R.id.re_change_city) != null);
		closed.get().findViewById(R.id.rl_video).performClick();
		// Destroyed before the channel and ad replies come; the idle lets them arrive with no
		// screen left to fill.
		closed.pause().stop().destroy();
		idle(500); // the channels and ads answer

		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, new Intent(app(), MainActivity.class)).setup();
		waitFor(() -> c.get().findViewById(R.id.ll_dot) != null);
		c.get().findViewById(R.id.rl_video).performClick();
		View dots = c.get().findViewById(R.id.ll_dot);
		// A second screen loads its two banner dots, and then it is destroyed.
		waitFor(() -> ((ViewGroup) dots).getChildCount() == 2);
		ViewPager banner = ((View) dots.getParent()).findViewById(R.id.viewpager);
		c.pause().stop().destroy();
		int shown = banner.getCurrentItem();
		// Runs six seconds of main-looper time; the banner must not move once its screen is gone.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6));
		assertEquals(shown, banner.getCurrentItem());
	}

	@Test
	public void theLiveSquareBroadcastGivesTheVideoTabItsMenuFromTheMessageTab() {
		MainActivity main = launch(MainActivity.class, new Intent(app(), MainActivity.class));
		main.findViewById(R.id.rl_message).performClick();
		// The CHANGE broadcast, sent while the message tab shows, gives the video tab's menu.
		main.sendBroadcast(new Intent("CHANGE"));
		idle(0);
		com.cysato.fab.FloatingActionMenu menu = main.findViewById(R.id.main_fab_menu);
		assertTrue(menu.getmMenuButton().isClickable() && main.findViewById(R.id.main_fab_1).isClickable());
		menu.open(false);
		// Opened without animation, the menu offers searching and going live.
		assertEquals(" [搜索直播] [我要直播]", texts(menu));
	}

	@Test
	public void everyTapOnALiveCameraRefreshesAnExpiredToken() throws Exception {
		me();
		live("潮州直播", 1, 15018);
		AbSharedUtil.putString(app(), "chooseCity", "潮州");
		AbSharedUtil.putInt(app(), "chooseCityId", 15018);
		MainActivity main = videoTab();
		waitFor(() -> texts(page(main)).contains("[潮州直播]"));
		for (int i = 0; i < 6; i++) { // the token has expired again before each tap
			// Clearing the SDK token before each tap means every tap must get a new one before it
			// can start the live view.
			EZOpenSDK.getInstance().setAccessToken(null);
			tap(main, "潮州直播");
			started(RealPlayActivity.class.getName());
		}
	}

	@Test
	public void aCoverTakenWhileTheApplyScreenWasRebuiltIsUploaded() throws Exception {
		me();
		Intent intent = new Intent(app(), ApplyRealPlayActivity.class).putExtra("id", camera("封面"));
		ActivityController<ApplyRealPlayActivity> c = Robolectric.buildActivity(ApplyRealPlayActivity.class, intent).setup();
		c.get().findViewById(R.id.iv_logo).performClick();
		pick("拍照");
		// The request code of the capture is kept so the result can go to the rebuilt screen.
		int code = shadowOf(c.get()).getNextStartedActivityForResult().requestCode;
		// The system drops the screen while the camera is open and builds it again for the result.
		android.os.Bundle state = new android.os.Bundle();
		c.pause().saveInstanceState(state).stop().destroy();
		// Rebuilt from the state the old screen saved.
		ApplyRealPlayActivity apply = Robolectric.buildActivity(ApplyRealPlayActivity.class, intent).setup(state).get();
		shadowOf(apply).callOnActivityResult(code, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
		// The upload starts as soon as the rebuilt screen gets the result.
		assertEquals(View.VISIBLE, apply.findViewById(R.id.progressBar1).getVisibility());
		waitFor(() -> apply.findViewById(R.id.progressBar1).getVisibility() == View.GONE);
	}

	@Test
	public void aSearchedCameraWhoseLookupFailsOpensNoOtherOne() throws Exception {
		me();
		int id = live("查找甲", 1, 15021);
		// The second camera is deleted from the SDK, so the app's lookup of its info fails.
		EZOpenSDK.getInstance().deleteDevice(detail(live("查找乙", 1, 15021)).get("device_serial").getAsString());
		me();
		SearchRealPlayActivity search = launch(SearchRealPlayActivity.class, new Intent(app(), SearchRealPlayActivity.class));
		((TextView) search.findViewById(R.id.et_name)).setText("查找");
		tap(search, "查找甲(查找甲)");
		assertEquals(id, started(RealPlayActivity.class.getName()).getIntExtra("id", -1));
		tap(search, "查找乙(查找乙)");
		waitFor(() -> "获取设备信息失败!".equals(toast()));
		// Nothing else is started, so the failed lookup opens no other camera.
		assertEquals(null, nextStarted());
	}

	@Test
	public void theFriendListThatFailedOnTheFirstTapComesOnTheNext() throws Exception {
		String friend = newAccount("abc123"), mine = newAccount("abc123");
		// The two accounts are friends before mine logs in.
		FriendShareTest.befriend(friend, mine);
		logIn(mine, "abc123");
		ShareDeviceToFriendsActivity share = launch(ShareDeviceToFriendsActivity.class,
				new Intent(app(), ShareDeviceToFriendsActivity.class).putExtra("id", camera("分享重试")));
		waitFor(() -> texts(share).contains("[1小时]"));
		System.setProperty("cysato.api", "http://127.0.0.1:1");
		// Counts the toasts so the failed friend fetch is seen as a new one.
		int toasts = ShadowToast.shownToastCount();
		tap(share, "@iv_user_icon");
		waitFor(() -> ShadowToast.shownToastCount() > toasts);
		startBackend();
		// The second tap fetches again, now from the live backend, and shows the friend.
		tap(share, "@iv_user_icon");
		waitFor(() -> texts(share).contains("[" + friend + "]"));
	}

	@Test
	public void theLiveTimeShownStaysTheCamerasOwnWhenTheTimeListAnswersLast() throws Exception {
		me();
		UpdateRealPlayInfoActivity update = launch(UpdateRealPlayInfoActivity.class,
				new Intent(app(), UpdateRealPlayInfoActivity.class).putExtra("id", live("时长直播", 2, 15006)));
		waitFor(() -> texts(update).contains("[当前城市-佛山]"));
		// The list of times answers once more, after the camera's details, as a late reply would.
		java.lang.reflect.Method times = UpdateRealPlayInfoActivity.class.getDeclaredMethod("getCameraPlayHoursList");
		times.setAccessible(true);
		times.invoke(update);
		idle(500);
		// The time shown stays the camera's own, 永久, and is not replaced by the late list.
		assertTrue(texts(update), texts(update).contains("[播放时长] [永久]"));
	}
}
