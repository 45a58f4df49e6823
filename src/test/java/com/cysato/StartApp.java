package com.cysato;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cysato.server.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

/**
 * Starts the app as the phone would: the backend replacement (unless one answers at the configured address), then
 * the launcher activity that the manifest names, following each activity the app starts and printing each screen
 * with its visible texts and the latest toast. -Dtap=a,b,... acts as the user, one step per settled screen: a text taps
 * the view showing it, "@name" taps the view with that id, "@name=text" types text into it. -Dextras=k=v,... are
 * put on the launcher's intent as an outside app would.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		String api = System.getProperty("cysato.api", "http://127.0.0.1:8080");
		if (!answers(api)) {
			BackendServer.start(new URL(api).getPort(), System.getProperty("data", "stubs/server/data.json"));
		}
		List<String> taps = new ArrayList<String>();
		if (System.getProperty("tap", "").length() > 0) {
			taps.addAll(Arrays.asList(System.getProperty("tap").split(",")));
		}
		ShadowChoreographer.setPaused(true);
		Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
		if (System.getProperty("location") != null) {
			locate(System.getProperty("location"));
		}
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		for (String extra : System.getProperty("extras", "").split(",")) {
			if (extra.contains("=")) {
				intent.putExtra(extra.substring(0, extra.indexOf('=')), extra.substring(extra.indexOf('=') + 1));
			}
		}
		Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<ActivityController<? extends Activity>>();
		for (int step = 0; step < 60; step++) {
			if (intent != null) {
				if (!stack.isEmpty()) {
					stack.peek().pause();
				}
				stack.push(Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup());
			}
			Activity activity = stack.peek().get();
			intent = settle(activity);
			print(activity);
			if (ShadowToast.getLatestToast() != null) {
				System.out.println("-- toast: " + ShadowToast.getTextOfLatestToast());
				ShadowToast.reset();
			}
			if (intent != null) {
				if (activity.isFinishing()) {
					stack.pop();
				}
				continue;
			}
			if (activity.isFinishing()) {
				stack.pop();
				if (stack.isEmpty()) {
					break;
				}
				try {
					// The result goes back to the screen that started this one for a result.
					shadowOf(stack.peek().get()).receiveResult(activity.getIntent(), shadowOf(activity).getResultCode(),
							shadowOf(activity).getResultIntent());
				} catch (RuntimeException notForResult) {
				}
				stack.peek().resume();
				continue;
			}
			if (taps.isEmpty() || !tap(activity, taps.remove(0))) {
				break;
			}
		}
	}

	/** Lets the main looper, the app's threads and its HTTP calls run until a new activity starts or 2.5 s pass. */
	static Intent settle(Activity activity) throws InterruptedException {
		for (int i = 0; i < 25; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Intent next = shadowOf(activity.getApplication()).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				return next;
			}
			Thread.sleep(100);
		}
		return null;
	}

	static boolean answers(String api) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(api).openConnection();
			connection.setConnectTimeout(500);
			connection.getResponseCode();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	static List<View> roots(Activity activity) {
		List<View> roots = new ArrayList<View>();
		roots.add(activity.getWindow().getDecorView());
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			roots.add(0, dialog.getWindow().getDecorView());
		}
		PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
		if (popup != null && popup.isShowing()) {
			roots.add(0, popup.getContentView());
		}
		return roots;
	}

	static void print(Activity activity) {
		StringBuilder texts = new StringBuilder();
		for (View root : roots(activity)) {
			collect(root, texts, null);
		}
		System.out.println("== " + activity.getClass().getSimpleName() + ":" + texts);
	}

	/** Gathers the visible texts under view; with a wanted text, returns the first view showing it. */
	static View collect(View view, StringBuilder texts, String wanted) {
		if (!view.isShown()) {
			return null;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			String text = ((TextView) view).getText().toString();
			if (text.equals(wanted)) {
				return view;
			}
			texts.append(" [").append(text.replace('\n', ' ')).append(']');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = collect(((ViewGroup) view).getChildAt(i), texts, wanted);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static boolean tap(Activity activity, String text) {
		if (text.startsWith("@")) {
			String[] idAndText = text.substring(1).split("=", 2);
			int id = activity.getResources().getIdentifier(idAndText[0], "id", activity.getPackageName());
			for (View root : roots(activity)) {
				View view = root.findViewById(id);
				if (view != null && idAndText.length == 2) {
					System.out.println("-- type " + text);
					((TextView) view).setText(idAndText[1]);
					return true;
				} else if (view != null) {
					System.out.println("-- tap " + text);
					view.performClick();
					return true;
				}
			}
		}
		for (View root : roots(activity)) {
			View view = collect(root, new StringBuilder(), text);
			while (view != null && !view.isClickable() && view.getParent() instanceof View) {
				view = (View) view.getParent();
			}
			if (view != null) {
				System.out.println("-- tap " + text);
				view.performClick();
				return true;
			}
		}
		System.out.println("-- no view shows " + text);
		return false;
	}

	/** The phone's location service finds the phone at "latitude,longitude", as its GPS would. */
	static void locate(String latitudeLongitude) {
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(Double.parseDouble(latitudeLongitude.split(",")[0]));
		location.setLongitude(Double.parseDouble(latitudeLongitude.split(",")[1]));
		location.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
	}
}
