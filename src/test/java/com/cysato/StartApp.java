package com.cysato;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cysato.server.BackendServer;
import com.ugiant.view.pullview.AbPullToRefreshView;
import com.videogo.openapi.EZOpenSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Deque;
import java.util.List;

/**
 * Starts the app as the phone would: the backend replacement (unless one answers at the configured address), then
 * the launcher activity that the manifest names, following each activity the app starts and printing each screen
 * with its visible texts and the latest toast. -Dtap=a,b,... acts as the user, one step per settled screen: a text taps
 * the view showing it (a list's row by the list's item click), "@name" taps the view with that id, "@name=text" types
 * text into it, "?text" taps only if the text shows, "~down"/"~up" pull the list seen, "!back" presses Back,
 * "!pick=FILE" answers a request for a picture, "!alarm=SERIAL" raises a camera's motion alarm, "!start" starts
 * the launcher activity again. -Dextras=k=v,... are put on the launcher's intent as an outside app would;
 * -Dlocation=LATITUDE,LONGITUDE is where the phone's location service finds the phone.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		// A backend that already answers at this address is used as it is; otherwise the
		// replacement starts on its port.
		String api = System.getProperty("cysato.api", "http://127.0.0.1:8080");
		if (!answers(api)) {
			BackendServer.start(new URL(api).getPort(), System.getProperty("data", "stubs/server/data.json"));
		}
		List<String> taps = new ArrayList<String>();
		// Steps are split at commas, so no step can contain one.
		if (System.getProperty("tap", "").length() > 0) {
			taps.addAll(Arrays.asList(System.getProperty("tap").split(",")));
		}
		// Frame callbacks then wait for the main looper's clock, which settle moves in 100 ms
		// steps.
		ShadowChoreographer.setPaused(true);
		// As on the phone: the app's own services bind (the traffic statistics bind theirs), and the windows shown are
		// drawn, so that scrolls such as the tabs' pages move on.
		System.setProperty("robolectric.bindRealServices", "true");
		System.setProperty("robolectric.areWindowsMarkedVisible", "true");
		Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
		if (System.getProperty("location") != null) {
			locate(System.getProperty("location"));
		}
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// Each extra is split at its first '=' and put as a string; entries without '=', as the
		// empty default, are skipped.
		for (String extra : System.getProperty("extras", "").split(",")) {
			if (extra.contains("=")) {
				intent.putExtra(extra.substring(0, extra.indexOf('=')), extra.substring(extra.indexOf('=') + 1));
			}
		}
		Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<ActivityController<? extends Activity>>();
		// At most 60 steps, so a loop of screens cannot run forever.
		for (int step = 0; step < 60; step++) {
			if (intent != null) {
				if (!stack.isEmpty()) {
					// The screen below pauses before the new one is built, as on the phone.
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
			// A screen that starts another and finishes in the same step leaves the stack.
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
				// receiveResult throws when the finished screen was not started for a result by
				// this one; then no result is given.
				try {
					// The result goes back to the screen that started this one for a result.
					shadowOf(stack.peek().get()).receiveResult(activity.getIntent(), shadowOf(activity).getResultCode(),
							shadowOf(activity).getResultIntent());
				} catch (RuntimeException notForResult) {
				}
				stack.peek().resume();
				continue;
			}
			if (!taps.isEmpty() && taps.get(0).equals("!start")) {
				// A later start: the user leaves every screen and starts the launcher activity again; the prefs stay.
				taps.remove(0);
				// The top screen pauses before all are stopped and destroyed.
				stack.peek().pause();
				while (!stack.isEmpty()) {
					stack.pop().stop().destroy();
				}
				intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
				continue;
			}
			// A step that finds nothing to act on ends the run.
			if (taps.isEmpty() || !tap(activity, taps.remove(0))) {
				break;
			}
		}
	}

	/**
	 * Lets the main looper, the app's threads and its HTTP calls run until a new activity starts or 3.5 s pass (the
	 * traffic statistics count for 3 s).
	 */
	static Intent settle(Activity activity) throws InterruptedException {
		// 35 steps of 100 ms looper time make the 3.5 s; the 100 ms sleeps give the app's threads
		// real time, about 7 s in all.
		for (int i = 0; i < 35; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Intent next = shadowOf(activity.getApplication()).getNextStartedActivity();
			// Starts without a component, such as a browser view, are taken off the queue and not
			// followed.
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
			// Any HTTP status counts as answering; a refusal, or no connection within 500 ms, does
			// not.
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
			// Dialogs and popups go first, so a tap finds the topmost view showing a text.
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
		// A hidden view's children are skipped with it.
		if (!view.isShown()) {
			return null;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			String text = ((TextView) view).getText().toString();
			// Only an exact whole text matches, and it returns before being printed.
			if (text.equals(wanted)) {
				return view;
			}
			// Newlines become spaces so each screen prints on one line.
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
		if (text.startsWith("?")) {
			// Taps the text only if it shows; the run goes on either way.
			tap(activity, text.substring(1));
			return true;
		} else if (text.equals("!back")) {
			System.out.println("-- back");
			// Back goes to the topmost window.
			View window = roots(activity).get(0).getRootView();
			window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			return true;
		} else if (text.startsWith("!alarm=")) {
			// The camera saw motion: it raises its own alarm, if it is armed.
			System.out.println("-- alarm " + text.substring(7));
			// An alarm not raised makes the step fail, which ends the run.
			return EZOpenSDK.getInstance().raiseAlarm(text.substring(7), Calendar.getInstance()) != null;
		} else if (text.startsWith("!pick=")) {
			// The gallery answers the latest request for a picture with the file.
			IntentForResult asked = null;
			// Every start for a result is drained; only the last picture request is answered.
			for (IntentForResult next; (next = shadowOf(activity).getNextStartedActivityForResult()) != null;) {
				if (Intent.ACTION_GET_CONTENT.equals(next.intent.getAction()) || Intent.ACTION_PICK.equals(next.intent.getAction())) {
					asked = next;
				}
			}
			System.out.println("-- pick " + text.substring(6) + (asked == null ? ": no screen asks for a picture" : ""));
			if (asked != null) {
				shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK,
						new Intent().setData(Uri.fromFile(new File(text.substring(6)).getAbsoluteFile())));
			}
			return asked != null;
		} else if (text.equals("~down") || text.equals("~up")) {
			return pull(activity, text.equals("~down"));
		} else if (text.startsWith("@")) {
			String[] idAndText = text.substring(1).split("=", 2);
			// With no view of that id in any window, the text search below runs on the whole step.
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
			// Climbs to the nearest clickable ancestor but stops at a list, so the row stays the
			// target.
			while (view != null && !view.isClickable() && view.getParent() instanceof View && !(view.getParent() instanceof AdapterView)) {
				view = (View) view.getParent();
			}
			if (view != null) {
				System.out.println("-- tap " + text);
				if (!view.isClickable() && view.getParent() instanceof AdapterView) {
					// A row of a list: the finger's tap is the list's item click.
					AdapterView<?> list = (AdapterView<?>) view.getParent();
					int position = list.getPositionForView(view);
					list.performItemClick(view, position, list.getItemIdAtPosition(position));
				} else {
					view.performClick();
				}
				return true;
			}
		}
		System.out.println("-- no view shows " + text);
		return false;
	}

	/** Drags the pull-to-refresh view the user sees down at its top (refresh) or up at its end (next page). */
	static boolean pull(Activity activity, boolean down) {
		for (View root : roots(activity)) {
			AbPullToRefreshView pull = seen(root);
			if (pull != null) {
				System.out.println("-- pull " + (down ? "down" : "up"));
				drag(pull, down);
				return true;
			}
		}
		System.out.println("-- no list to pull");
		return false;
	}

	/** Drags the pull-to-refresh view down at its content's top (refresh) or up at its end (next page), as a finger does. */
	static void drag(ViewGroup pull, boolean down) {
		// The second child is taken as the scrolled content.
		ViewGroup content = (ViewGroup) pull.getChildAt(1);
		// Scrolled to its top for a pull down, or by its first child's height to its end for a
		// pull up.
		content.scrollTo(0, down ? 0 : content.getChildAt(0).getHeight());
		// A pull down moves the finger 300 px down from y 10; a pull up moves it 300 px up from y
		// 200; the repeated last y is where it lifts.
		int[] ys = down ? new int[] {10, 20, 110, 310, 310} : new int[] {200, 190, 100, -100, -100};
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < ys.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 100, ys[i], 0));
		}
	}

	/** The first pull-to-refresh view under view that shows on the screen. */
	static AbPullToRefreshView seen(View view) {
		if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
			return null;
		}
		if (view instanceof AbPullToRefreshView) {
			return (AbPullToRefreshView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			AbPullToRefreshView found = seen(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The phone's location service finds the phone at "latitude,longitude", as its GPS would. */
	static void locate(String latitudeLongitude) {
		// The text must hold two numbers, latitude first; otherwise parsing throws.
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(Double.parseDouble(latitudeLongitude.split(",")[0]));
		location.setLongitude(Double.parseDouble(latitudeLongitude.split(",")[1]));
		// Stamped with the current time, so it counts as a fresh fix.
		location.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
	}
}
