package com.cysato.util;

import android.content.Context;

import com.cysato.entity.Root;
import com.cysato.widget.MyLinearLayout;
import com.ugiant.util.AbSharedUtil;
import com.ugiant.util.AbToastUtil;

/**
 * 服务器错误提示: shows the backend's failure message; a bad sign means the login expired.
 */
public class LoginUtils {

	/** The backend's message when the sign no longer matches the token (logged in elsewhere). */
	private static final String SIGN_ERROR = "用户签名错误";

	public static void showUserTip(Context context, Root root) {
		// Matched on the exact message text, so any other wording leaves the user logged in. root
		// must not be null.
		if (SIGN_ERROR.equals(root.msg)) {
			logout(context);
			AbToastUtil.showToast(context, "您的账号在别处登陆，请重新登陆");
		} else {
			AbToastUtil.showToast(context, root.msg == null ? "请求失败" : root.msg);
		}
	}

	/**
	 * Same tip; returns 2 when the login expired (the user is now logged out, so the caller shows the
	 * logged-out "add a device" state), 1 for any other failure. The caller fills ll_status itself.
	 */
	public static int showUserTipNew(Context context, Root root, MyLinearLayout ll_status) {
		showUserTip(context, root);
		return SIGN_ERROR.equals(root.msg) ? 2 : 1;
	}

	/** Clears the login the way the side menu's log-out does. */
	private static void logout(Context context) {
		// These keys and values must match what the rest of the app reads, or it will still see a
		// logged-in user.
		AbSharedUtil.putBoolean(context, "isLogin", false);
		AbSharedUtil.putInt(context, "user_id", -999);
		AbSharedUtil.putString(context, "user_name", "");
		AbSharedUtil.putString(context, "token", "");
		AbSharedUtil.putString(context, "third_token", "");
		AbSharedUtil.putString(context, "head_img", "");
		AbSharedUtil.putInt(context, "user_type", -999);
	}
}
