/*
 * Runs the welcome screen on a fresh install, with and without account extras, and follows the
 * screens it starts. Each test reads the started intents in order and launches the guide from the
 * intent the welcome screen produced. It then checks the flags left in shared preferences.
 */
package com.cysato;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ugiant.util.AbSharedUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestBase {

	@Test
	public void firstStartGoesThroughTheGuideToTheMainScreen() {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// The welcome screen starts its next screen later, not during setup, so the test waits
		// until one has been started.
		waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null);
		Intent guide = nextStarted();
		assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
		GuideActivity activity = launch(GuideActivity.class, guide);
		activity.findViewById(R.id.bt_start).performClick();
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
		// Leaving the guide records in preferences that the first start is over.
		assertEquals(true, AbSharedUtil.getBoolean(RuntimeEnvironment.getApplication(), "notFirst", false));
	}

	@Test
	public void firstStartWithAccountExtrasLogsInAndStillGoesToTheGuideOnly() throws Exception {
		// The account must already exist on the backend for the login the extras trigger to
		// succeed.
		String phone = newAccount("secret1");
		Intent start = new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class)
				.putExtra("userType", "1").putExtra("username", phone).putExtra("pwd", "secret1");
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, start).setup().get();
		waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null);
		assertEquals(GuideActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals(true, AbSharedUtil.getBoolean(RuntimeEnvironment.getApplication(), "isLogin", false));
		// Gives any second start caused by the login time to happen; none may follow the guide.
		idle(200);
		assertEquals(null, nextStarted());
	}
}
