package com.cysato.util;

import android.os.Environment;

/**
 * 配置类: the backend address and the app's constants.
 */
public class Config {

	/** The backend's address comes from the system property "cysato.api"; it defaults to the local server. */
	public static String getApi(String path) {
		// The property is read on every call. The static fields below call this once, when the
		// class loads, and keep that value.
		String base = System.getProperty("cysato.api", "http://127.0.0.1:8080");
		if (base.endsWith("/")) {
			base = base.substring(0, base.length() - 1);
		}
		return base + path;
	}

	/** Values of RealPlayActivity's "type" extra: a camera of my own, or someone else's. */
	public static final int ACTION_MY_DEVICE = 1;
	public static final int ACTION_UN_MY_DEVICE = 2;

	/** Screenshot and recording folders; the album finds files by these folder names. */
	public static final String SCREENSHOT_FILE_PATH = Environment.getExternalStorageDirectory().getPath() + "/cysato/screenshot";
	public static final String RECORD_FILE_PATH = Environment.getExternalStorageDirectory().getPath() + "/cysato/recordvideo";

	/** Broadcast that carries the WeChat Pay result (int extra "errCode"). */
	public static final String WEIXIN_ACTION = "com.cysato.action.WEIXIN_PAY_RESULT";

	/** Where the app can be downloaded (shown as a QR code in AboutActivity). */
	public static final String downloadUrl = getApi("/download");

	// 分享内容
	public static final String title = "示例应用";
	public static final String titleUrl = downloadUrl;
	public static final String text = "示例应用：随时查看家中摄像头，还能观看身边的视频直播，快来下载吧！";
	public static final String ImageUrl = getApi("/images/logo.png");
	public static final String url = downloadUrl;
	public static final String comment = "看家护院，直播身边事";
	public static final String site = "示例应用";
	public static final String siteUrl = downloadUrl;
}
