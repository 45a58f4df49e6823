/*
 * Robolectric tests that walk the account screens the way a user does: they click views, type
 * text, and check toasts, started activities and the login state the app writes through
 * AbSharedUtil. The app talks to the local backend from AppTestBase, so its replies arrive later
 * on the main looper, and each check that depends on one waits with waitFor. Tests that need an
 * account make a new phone number with newAccount or freshPhone, so none relies on accounts
 * another test left on the shared server.
 */
package com.cysato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysato.my.AboutMeActivity;
import com.cysato.my.ForgetPassword1Activity;
import com.cysato.my.ForgetPassword2Activity;
import com.cysato.my.LoginActivity;
import com.cysato.my.PerfectInfoActivity;
import com.cysato.my.UpdateMeActivity;
import com.cysato.util.DES3Utils;
import com.cysato.util.MD5String;
import com.google.gson.JsonObject;
import com.ugiant.util.AbSharedUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

/** Start, login (phone, SMS code, QQ), forgotten password, profile and log-out, as the user goes through them. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTestBase {

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * The login flag the app keeps; log-in and log-out checks read it instead of the screen.
	 */
	static boolean loggedIn() {
		return AbSharedUtil.getBoolean(app(), "isLogin", false);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Waits for the next activity the app starts and checks which it is. */
	static Intent started(Class<? extends Activity> type) {
		// Peeking waits without taking the intent; nextStarted then removes it, so each call
		// checks exactly one start.
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent intent = nextStarted();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	static Intent intent(Class<? extends Activity> type) {
		return new Intent(app(), type);
	}

	/** A phone number the backend does not know yet. */
	static String freshPhone() {
		// Microseconds mod 10^8, zero-padded: a clock of 123456789012 µs gives 13756789012; the
		// 137 prefix keeps these apart from newAccount's 139 numbers.
		return String.format("137%08d", System.nanoTime() / 1000 % 100000000);
	}

	/** Taps "get code" and waits for the countdown on the button. */
	static void getCode(Activity a) {
		click(a, R.id.tv_get_code);
		waitFor(() -> text(a, R.id.tv_get_code).endsWith("秒后重新获取"));
		assertFalse(a.findViewById(R.id.tv_get_code).isEnabled());
	}

	static JsonObject serverLogin(String phone, String password) throws Exception {
		// The same backend login that AppTestBase.signIn makes, but the whole reply is returned so
		// that fields such as head_img can be read.
		return post("/api/member/login", "username", phone, "password", DES3Utils.encode(password), "reg_type", 1);
	}

	@Test
	public void laterStartGoesFromWelcomeStraightToTheMainScreen() {
		AbSharedUtil.putBoolean(app(), "notFirst", true);
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		started(MainActivity.class);
		assertTrue(welcome.isFinishing());
		idle(2300); // past the splash time: no guide
		// No further activity was started during those 2.3 s of idling.
		assertNull(nextStarted());
	}

	@Test
	public void startWithAccountExtrasLogsInOrShowsTheRefusal() throws Exception {
		String phone = newAccount("secret1");
		AbSharedUtil.putBoolean(app(), "notFirst", true);
		Intent start = intent(WelcomeActivity.class).putExtra("userType", "1").putExtra("username", phone);
		// Each launch copies the start intent, so the wrong and the right pwd extras don't mix.
		Robolectric.buildActivity(WelcomeActivity.class, new Intent(start).putExtra("pwd", "wrong1")).setup();
		waitFor(() -> "授权失败,请稍后重试!".equals(toast()));
		assertFalse(loggedIn());
		// A refused login still ends on the main screen, but logged out.
		started(MainActivity.class);

		Robolectric.buildActivity(WelcomeActivity.class, new Intent(start).putExtra("pwd", "secret1")).setup();
		started(MainActivity.class);
		assertTrue(loggedIn());
		assertEquals(phone, AbSharedUtil.getString(app(), "mobilephone"));
		// The token comes from the server, so only its presence is checked.
		assertTrue(AbSharedUtil.getString(app(), "token").length() > 0);
		assertEquals("登录成功!", toast());
	}

	@Test
	public void registerWithSmsCodeThenLogInWithPassword() throws Exception {
		LoginActivity login = launch(LoginActivity.class, intent(LoginActivity.class));
		// tv_regist switches the form to registration, where tv_login registers; after success the
		// button shows the login label again.
		click(login, R.id.tv_regist);
		String phone = freshPhone();
		type(login, R.id.et_phone_number, phone);
		getCode(login);
		assertEquals("验证码已发送", toast());
		type(login, R.id.et_password, "abc123");
		// sms() makes the backend send again and reads back the code it now holds for that phone.
		type(login, R.id.et_code, sms(phone));
		click(login, R.id.tv_login);
		waitFor(() -> "注册成功".equals(toast()));
		assertEquals("登录", text(login, R.id.tv_login));

		click(login, R.id.tv_login);
		started(MainActivity.class);
		assertTrue(loggedIn());
		assertEquals(phone, AbSharedUtil.getString(app(), "mobilephone"));
		assertTrue(login.isFinishing());
	}

	@Test
	public void loginFormMessages() throws Exception {
		String phone = newAccount("right1");
		LoginActivity login = launch(LoginActivity.class, intent(LoginActivity.class));
		// An empty phone and then an empty password are refused without a server call, so their
		// toasts are read straight after the click; the wrong password needs a wait.
		click(login, R.id.tv_login);
		assertEquals("请输入手机号", toast());
		type(login, R.id.et_phone_number, phone);
		click(login, R.id.tv_login);
		assertEquals("请输入密码", toast());
		type(login, R.id.et_password, "wrong1");
		click(login, R.id.tv_login);
		waitFor(() -> "用户名或密码错误".equals(toast()));
		assertFalse(loggedIn());

		click(login, R.id.tv_regist);
		type(login, R.id.et_phone_number, "");
		// In registration mode the code button checks for an empty number before it checks the
		// format.
		click(login, R.id.tv_get_code);
		assertEquals("请输入手机号", toast());
		type(login, R.id.et_phone_number, "1370000");
		click(login, R.id.tv_get_code);
		assertEquals("请输入正确手机号码", toast());
		click(login, R.id.tv_login);
		assertEquals("请输入验证码", toast());
		type(login, R.id.et_code, "123456");
		click(login, R.id.tv_login);
		// With a code filled in, registering still checks the phone format first, and only the
		// registered number reaches the server.
		assertEquals("请输入正确手机号码", toast());
		type(login, R.id.et_phone_number, phone);
		click(login, R.id.tv_login);
		waitFor(() -> "该手机号已注册".equals(toast()));
		// None of the refused attempts started another screen.
		assertNull(nextStarted());
	}

	@Test
	public void qqLoginBindsAPhoneFirstThenLogsStraightIn() throws Exception {
		LoginActivity login = launch(LoginActivity.class, intent(LoginActivity.class));
		// tv_weixin only toasts when its app isn't installed, and the latest dialog is left
		// closed.
		click(login, R.id.tv_weixin);
		assertEquals("请先安装微信", toast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		click(login, R.id.tv_qq);
		Intent bind = started(PerfectInfoActivity.class);
		// type 2 and an openId are the extras PerfectInfoActivity gets for binding a phone to this
		// login.
		assertEquals(2, bind.getIntExtra("type", 0));
		assertNotNull(bind.getStringExtra("openId"));
		PerfectInfoActivity perfect = launch(PerfectInfoActivity.class, bind);
		String phone = freshPhone();
		type(perfect, R.id.et_phone_number, phone);
		getCode(perfect);
		type(perfect, R.id.et_code, sms(phone));
		click(perfect, R.id.ll_confirm);
		started(MainActivity.class);
		assertTrue(loggedIn());
		assertEquals(phone, AbSharedUtil.getString(app(), "mobilephone"));

		// log out from the side menu, then QQ again: the backend now knows the account
		MainActivity main = launch(MainActivity.class, intent(MainActivity.class));
		// Log-out clears the flag at once, with no wait.
		click(main, R.id.ll_exit);
		assertFalse(loggedIn());
		login = launch(LoginActivity.class, intent(LoginActivity.class));
		click(login, R.id.tv_qq);
		// This time the app logs in directly, so the wait is on the login flag, not on a started
		// screen.
		waitFor(AccountTest::loggedIn);
		assertEquals(phone, AbSharedUtil.getString(app(), "mobilephone"));
		assertTrue(login.isFinishing());
	}

	@Test
	public void forgottenPasswordIsResetWithAnSmsCode() throws Exception {
		String phone = newAccount("old123");
		LoginActivity login = launch(LoginActivity.class, intent(LoginActivity.class));
		click(login, R.id.tv_forget);
		// The intent from started() is launched, so the screen gets the extras the app gave it.
		ForgetPassword1Activity forget1 = launch(ForgetPassword1Activity.class, started(ForgetPassword1Activity.class));
		type(forget1, R.id.et_phone_number, "12345");
		click(forget1, R.id.tv_get_code);
		assertEquals("请输入正确手机号码", toast());
		type(forget1, R.id.et_phone_number, phone);
		click(forget1, R.id.tv_get_code);
		Intent next = started(ForgetPassword2Activity.class);
		assertEquals(phone, next.getStringExtra("phone_no"));
		ForgetPassword2Activity forget2 = launch(ForgetPassword2Activity.class, next);
		type(forget2, R.id.et_input_code, "x");
		type(forget2, R.id.et_password, "new456");
		click(forget2, R.id.tv_reset_password);
		// A wrong code is refused by the server and leaves the password as it was.
		waitFor(() -> "验证码错误".equals(toast()));
		type(forget2, R.id.et_input_code, sms(phone));
		click(forget2, R.id.tv_reset_password);
		started(LoginActivity.class);
		assertEquals("密码已重置", toast());

		// A fresh login screen shows that the new password works against the server.
		login = launch(LoginActivity.class, intent(LoginActivity.class));
		type(login, R.id.et_phone_number, phone);
		type(login, R.id.et_password, "new456");
		click(login, R.id.tv_login);
		started(MainActivity.class);
		assertTrue(loggedIn());
	}

	/** Opens UpdateMeActivity from the profile row, types into it and saves; returns it. */
	static UpdateMeActivity update(AboutMeActivity me, int row, String... texts) {
		click(me, row);
		UpdateMeActivity update = launch(UpdateMeActivity.class, started(UpdateMeActivity.class));
		// Texts fill these fields in order: one text edits a single field, three give the old, new
		// and repeated password.
		int[] fields = { R.id.et_update_me, R.id.et_update_password, R.id.et_update_sure_password };
		for (int i = 0; i < texts.length; i++) {
			type(update, fields[i], texts[i]);
		}
		click(update, R.id.tv_confirm);
		return update;
	}

	@Test
	public void profileChangesShowOnTheProfileAndInTheSideMenu() throws Exception {
		String phone = newAccount("pw1234");
		logIn(phone, "pw1234");
		// The controller is kept so the screen can be paused and resumed later to reload.
		ActivityController<AboutMeActivity> controller = Robolectric.buildActivity(AboutMeActivity.class, intent(AboutMeActivity.class)).setup();
		AboutMeActivity me = controller.get();
		// With no nick name set, the nick row shows the phone number.
		waitFor(() -> phone.equals(text(me, R.id.tv_nick_name)));

		UpdateMeActivity nick = update(me, R.id.rl_nick_name, "小明");
		waitFor(nick::isFinishing);
		// toastOf asserts that the screen stayed open, so the toast is the local refusal of the
		// email.
		assertEquals("请输入正确邮箱!", toastOf(update(me, R.id.rl_email, "mail@")));
		UpdateMeActivity email = update(me, R.id.rl_email, "ming@example.com");
		waitFor(email::isFinishing);
		// head image: pick a picture, it is uploaded and becomes the head image
		click(me, R.id.rl_head);
		// Item 1 of the head dialog opens a GET_CONTENT picker, which is answered with an 8x8 PNG
		// registered under a content Uri.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowActivity.IntentForResult pick = shadowOf(me).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		Uri picture = Uri.parse("content://media/external/images/media/7");
		shadowOf(app().getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(png.toByteArray()));
		shadowOf(me).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));
		// The upload is done once head_img points at the local backend; the file served there must
		// be as long as the PNG sent.
		waitFor(() -> AbSharedUtil.getString(app(), "head_img").startsWith("http://127.0.0.1:"));
		String head = AbSharedUtil.getString(app(), "head_img");
		try (InputStream in = new URL(head).openStream()) {
			assertEquals(png.size(), in.readAllBytes().length);
		}

		// Mismatched new passwords are refused before any request, and the screen stays open.
		assertEquals("新密码确认不一致", toastOf(update(me, R.id.rl_password, "pw1234", "pw5678", "pw9999")));
		UpdateMeActivity password = update(me, R.id.rl_password, "nope12", "pw5678", "pw5678");
		// A wrong old password is refused by the server, so this check needs a wait.
		waitFor(() -> "原密码错误".equals(toast()));
		assertFalse(password.isFinishing());
		password = update(me, R.id.rl_password, "pw1234", "pw5678", "pw5678");
		waitFor(password::isFinishing);

		// Pausing and resuming makes the profile reload, which picks up the saved email.
		controller.pause().resume();
		waitFor(() -> "ming@example.com".equals(text(me, R.id.tv_email)));
		assertEquals("小明", text(me, R.id.tv_nick_name));
		MainActivity main = launch(MainActivity.class, intent(MainActivity.class));
		assertEquals("小明", text(main, R.id.tv_userName));
		assertEquals(phone, text(main, R.id.tv_phoneNumber));
		ImageView avatar = (ImageView) main.findViewById(R.id.iv_user);
		// The side-menu avatar counts as updated once its drawable no longer comes from the
		// placeholder resource.
		waitFor(() -> shadowOf(avatar.getDrawable()).getCreatedFromResId() != R.drawable.ic_person_black_64dp);
		// the new password logs in (a new login, so it comes last), and the login answer has the head image
		JsonObject login = serverLogin(phone, "pw5678");
		assertTrue(login.get("success").getAsBoolean());
		assertEquals(head, login.get("head_img").getAsString());
	}

	static boolean shows(Activity a, String text) {
		return StartApp.collect(a.getWindow().getDecorView(), new StringBuilder(), text) != null;
	}

	static String toastOf(Activity a) {
		assertFalse(a.isFinishing());
		return toast();
	}

	@Test
	public void logOutFromTheSideMenu() throws Exception {
		String phone = newAccount("pw1234");
		logIn(phone, "pw1234");
		// Set beforehand so the log-out can be seen to reset it.
		AbSharedUtil.putBoolean(app(), "isXingHui", true);
		int id = AbSharedUtil.getInt(app(), "user_id");
		String serial = "LO" + System.nanoTime();
		// A camera is bound on the backend with the app's own user_id and token, so the home tab
		// has one to drop.
		post("/api/logined/camera/bindCamera", "user_id", id, "sign", MD5String.SignUser(id, AbSharedUtil.getString(app(), "token")),
				"device_serial", serial);
		MainActivity main = launch(MainActivity.class, intent(MainActivity.class));
		waitFor(() -> shows(main, serial));
		assertEquals(phone, text(main, R.id.tv_phoneNumber));
		click(main, R.id.ll_exit);
		assertEquals("已退出登录", toast());
		assertFalse(loggedIn());
		// The numeric keys are reset to -999 and the string keys below to empty.
		assertEquals(-999, AbSharedUtil.getInt(app(), "user_id"));
		assertEquals(-999, AbSharedUtil.getInt(app(), "user_type"));
		for (String key : new String[] { "user_name", "token", "third_token", "head_img" }) {
			assertEquals(key, "", AbSharedUtil.getString(app(), key));
		}
		// Read with a default of true, so false means the key was written as false.
		assertFalse(AbSharedUtil.getBoolean(app(), "isXingHui", true));
		assertEquals("未登录", text(main, R.id.tv_userName));
		assertEquals("", text(main, R.id.tv_phoneNumber));

		// the home tab drops the user's camera and shows the logged-out state
		waitFor(() -> shows(main, "点击添加新设备"));
		// Checked after the logged-out text appears, so the camera list has been redrawn.
		assertFalse(shows(main, serial));
	}
}
