package com.cysato;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.cysato.server.BackendServer;
import com.cysato.util.DES3Utils;
import com.cysato.util.MD5String;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ugiant.util.AbSharedUtil;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/** What the app's tests share: the backend replacement on a free port, and waiting for the app's replies. */
public abstract class AppTestBase {
	static BackendServer server;
	static int accounts;

	@Before
	public void startBackend() throws Exception {
		// One server is shared by all tests in the JVM; accounts persist, hence the fresh phone
		// numbers and serials.
		if (server == null) {
			// Port 0 lets the system pick a free port.
			server = BackendServer.start(0, BackendServer.DEFAULT_DATA);
		}
		// Set before every test so cysato.api always holds this server's address.
		System.setProperty("cysato.api", "http://127.0.0.1:" + server.getPort());
		// Frames wait for the clock, which waitFor moves on with real time, so a repeating animation can't spin idle().
		ShadowChoreographer.setPaused(true);
	}

	/** Runs the main looper, where the app's HTTP replies and threads report, until cond holds (10 s at most). */
	protected static void waitFor(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// idleFor advances the looper clock by 20 ms, and the sleep below gives background
			// threads real time to reply. The timeout is checked after cond, so a cond that holds
			// at the deadline still passes.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (cond.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Runs the main looper for ms milliseconds of real time. */
	protected static void idle(long ms) {
		long end = System.currentTimeMillis() + ms;
		// Runs through waitFor, so an ms over about 10000 hits its 10 s timeout and throws.
		waitFor(() -> System.currentTimeMillis() > end);
	}

	/** The next activity the app started (null when none). */
	protected static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** A form POST to the backend, for a test's set-up; returns the JSON reply. */
	protected static JsonObject post(String path, Object... keysAndValues) throws Exception {
		StringBuilder body = new StringBuilder();
		// Keys and values alternate; an odd count throws ArrayIndexOutOfBoundsException. Only the
		// values are URL-encoded.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=')
					.append(URLEncoder.encode(String.valueOf(keysAndValues[i + 1]), "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		// getInputStream throws on an HTTP error status, so set-up fails loudly.
		try (InputStream in = c.getInputStream()) {
			return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
		}
	}

	/** A signed set-up call: keysAndValues after user_id and sign. */
	protected static JsonObject post(Object[] sign, String path, Object... keysAndValues) throws Exception {
		// The sign pairs come first. For example, {"user_id", 5, "sign", s} plus {"title", "x"}
		// gives user_id, 5, sign, s, title, x.
		Object[] all = Arrays.copyOf(sign, sign.length + keysAndValues.length);
		System.arraycopy(keysAndValues, 0, all, sign.length, keysAndValues.length);
		return post(path, all);
	}

	/** A signed set-up call that must succeed; returns its reply. */
	protected static JsonObject call(Object[] sign, String path, Object... keysAndValues) throws Exception {
		JsonObject reply = post(sign, path, keysAndValues);
		// The reply's text becomes the failure message.
		assertTrue(reply.toString(), reply.get("success").getAsBoolean());
		return reply;
	}

	/** user_id and sign of a new backend login of that account (the app's earlier sign for it then fails). */
	protected static Object[] signIn(String phone, String password) throws Exception {
		JsonObject r = post("/api/member/login", "username", phone, "password", DES3Utils.encode(password), "reg_type", 1);
		int id = r.get("user_id").getAsInt();
		return new Object[] {"user_id", id, "sign", MD5String.SignUser(id, r.get("token").getAsString())};
	}

	/** user_id and sign of the user the app is logged in as. */
	protected static Object[] appSign() {
		int id = AbSharedUtil.getInt(RuntimeEnvironment.getApplication(), "user_id");
		return new Object[] {"user_id", id, "sign", MD5String.SignUser(id, AbSharedUtil.getString(RuntimeEnvironment.getApplication(), "token"))};
	}

	/** Registers a new account with the given password on the backend; returns its phone number. */
	protected static String newAccount(String password) throws Exception {
		// ++accounts keeps two calls in the same microsecond apart; the 139 prefix keeps these
		// numbers apart from freshPhone's 137.
		String phone = String.format("139%08d", (System.nanoTime() / 1000 + ++accounts) % 100000000);
		String code = sms(phone);
		post("/api/member/register", "login_name", phone, "password", DES3Utils.encode(password), "reg_type", 1, "code", code);
		return phone;
	}

	/** The code of the SMS the backend sends to phone (what the user reads off the phone). */
	protected static String sms(String phone) throws Exception {
		// The send must come first so the server holds a code to read back.
		post("/common/sms_code/send", "phone_no", phone);
		return server.smsCode(phone);
	}

	/** Logs in as the app does when started with userType/username/pwd extras, leaving its login prefs set. */
	protected static void logIn(String phone, String password) {
		AbSharedUtil.putBoolean(RuntimeEnvironment.getApplication(), "notFirst", true);
		// Cleared first, so that the wait below is for this login and not an earlier one.
		AbSharedUtil.putBoolean(RuntimeEnvironment.getApplication(), "isLogin", false);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class)
				.putExtra("userType", "1").putExtra("username", phone).putExtra("pwd", password);
		Robolectric.buildActivity(WelcomeActivity.class, intent).setup();
		waitFor(() -> AbSharedUtil.getBoolean(RuntimeEnvironment.getApplication(), "isLogin", false));
		// Drains every started intent so later checks see only what the test itself causes.
		while (nextStarted() != null) {
		}
	}

	/** Builds, starts and resumes the activity the intent names. */
	protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
