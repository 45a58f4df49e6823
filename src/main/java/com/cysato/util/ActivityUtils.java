package com.cysato.util;

import android.app.Activity;
import android.content.Intent;

import com.cysato.my.LoginActivity;
import com.ugiant.util.AbToastUtil;

/**
 * 相机云错误处理: cloud errors that need a new login.
 */
public class ActivityUtils {

	/** The cloud session expired (10002): ask for a new login. */
	public static void handleSessionException(Activity activity) {
		AbToastUtil.showToast(activity, "您的帐号已过期,请重新登录!");
		// The current activity is not finished, so LoginActivity opens on top of it. The same is
		// true in handleHardwareError.
		activity.startActivity(new Intent(activity, LoginActivity.class));
	}

	/** The hardware signature check failed (106002): show tip (or a default) and ask for a new login. */
	public static void handleHardwareError(Activity activity, String tip) {
		AbToastUtil.showToast(activity, tip == null ? "硬件特征码校验失败,请重新登录!" : tip);
		activity.startActivity(new Intent(activity, LoginActivity.class));
	}
}
