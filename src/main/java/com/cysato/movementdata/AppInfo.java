package com.cysato.movementdata;

/** One app's received mobile-data bytes (decimal strings): today, this month, all time. */
public class AppInfo {
	/**
	 * Each value is String.valueOf of a long byte count, e.g. "1048576" for 1 MiB, so parse it
	 * back as a long.
	 */
	private String app_rev;
	private String app_rev_mouth;
	private String app_rev_history;

	public AppInfo(String app_rev, String app_rev_mouth, String app_rev_history) {
		this.app_rev = app_rev;
		this.app_rev_mouth = app_rev_mouth;
		this.app_rev_history = app_rev_history;
	}

	public String getApp_rev() {
		return app_rev;
	}

	public String getApp_rev_mouth() {
		return app_rev_mouth;
	}

	public String getApp_rev_history() {
		return app_rev_history;
	}
}
