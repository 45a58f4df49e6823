/*
 * Sets up process-wide state in onCreate before any activity runs: the static instance, the shared
 * HTTP client and image loader, the screen size in pixels, the screenshot and record folders, and
 * push registration. It then asks for a network location and turns the first fix into a city name
 * with Geocoder off the main thread. It saves that name and its id in shared preferences and
 * broadcasts UPDATECITY.
 */
package com.cysato;

import android.app.Application;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.DisplayMetrics;

import cn.jpush.android.api.JPushInterface;

import com.cysato.my.CityActivity;
import com.cysato.util.AsyncTaskUtil;
import com.cysato.util.Config;
import com.ugiant.http.AbHttpUtil;
import com.ugiant.image.AbImageLoader;
import com.ugiant.util.AbSharedUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * The Application: shared HTTP client, image loader and screen size, set before any activity starts.
 */
public class TheApp extends Application {

	/**
	 * Static, so code without a Context of its own can reach prefs and services, as
	 * FragmentMessage does through TheApp.instance.
	 */
	public static TheApp instance;
	public static AbHttpUtil mAbHttpUtil;
	public static AbImageLoader mAbImageLoader;
	/**
	 * Set only once in onCreate, so these keep the pixel size and orientation at startup.
	 */
	public static int screenWidth;
	public static int screenHeight;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		mAbHttpUtil = AbHttpUtil.getInstance(this);
		mAbImageLoader = AbImageLoader.getInstance(this);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		// screenshots are written straight into these folders
		new File(Config.SCREENSHOT_FILE_PATH).mkdirs();
		// mkdirs also creates any missing parent folders; its result is not checked.
		new File(Config.RECORD_FILE_PATH).mkdirs();
		// Push registration with JPushInterface happens once per process start, here.
		JPushInterface.init(this);
		locate();
	}

	/**
	 * 定位: the city the phone is in (its name without 市, and its id among CityActivity's, 0 for another), kept as
	 * city / cityId for the video tab, which UPDATECITY tells.
	 */
	private void locate() {
		final LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
		// With a 0 ms interval and a 0 m distance, updates come as often as the network provider
		// gives them, until the listener removes itself.
		manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, new LocationListener() {
			@Override
			public void onLocationChanged(final Location location) {
				// Updates are removed at once so that later fixes do not start more geocoding.
				manager.removeUpdates(this);
				new AsyncTaskUtil(new AsyncTaskUtil.Callback() {
					@Override
					public Object method() {
						try {
							// Geocoder.getFromLocation blocks on network I/O, so it runs in
							// AsyncTaskUtil's method rather than on the main thread. Locale.CHINA
							// asks for Chinese place names, and the limit of 1 keeps only the best
							// match.
							List<Address> found = new Geocoder(TheApp.this, Locale.CHINA).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
							// A null or empty result, like an IOException, ends as null, and
							// refresh then leaves the saved city untouched.
							return found == null || found.isEmpty() ? null : found.get(0).getLocality();
						} catch (IOException e) {
							return null;
						}
					}

					@Override
					public void refresh(Object result) {
						if (result != null) {
							// Only a trailing 市 is removed: a locality ending in 市 loses that last
							// character, and any other name is kept whole.
							String city = ((String) result).replaceAll("市$", "");
							AbSharedUtil.putString(TheApp.this, "city", city);
							// cityId is saved together with city, so the two stored values stay in
							// step.
							AbSharedUtil.putInt(TheApp.this, "cityId", CityActivity.idOf(city));
							// The broadcast carries no extras; receivers read the new city from
							// shared preferences.
							sendBroadcast(new Intent("UPDATECITY"));
						}
					}
				}).execute();
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}
		});
	}
}
