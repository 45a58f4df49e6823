package com.cysato;

import android.app.Application;
import android.util.DisplayMetrics;

import com.cysato.util.Config;
import com.ugiant.http.AbHttpUtil;
import com.ugiant.image.AbImageLoader;

import java.io.File;

/**
 * The Application: shared HTTP client, image loader and screen size, set before any activity starts.
 */
public class TheApp extends Application {

	public static TheApp instance;
	public static AbHttpUtil mAbHttpUtil;
	public static AbImageLoader mAbImageLoader;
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
		new File(Config.RECORD_FILE_PATH).mkdirs();
	}
}
