// Stand-in for the QQ sign-in SDK (com.tencent.tauth): signs in at once with an account of its own,
// whose openid and access token are MD5 digests of the app id.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Tencent {
	private static final long EXPIRES_IN = 7776000; // seconds (90 days)
	private static Tencent instance;

	private final String appId;
	private String openId;
	private String accessToken;
	private long expiresAt;

	private Tencent(String appId) {
		this.appId = appId;
	}

	// One instance per app id, so a sign-in outlives the screen that made it.
	public static synchronized Tencent createInstance(String appId, Context context) {
		if (instance == null || !instance.appId.equals(appId)) {
			instance = new Tencent(appId);
		}
		return instance;
	}

	public boolean isSessionValid() {
		return accessToken != null && openId != null && System.currentTimeMillis() < expiresAt;
	}

	public void login(Activity activity, String scope, IUiListener listener) {
		try {
			JSONObject account = new JSONObject();
			account.put("ret", 0);
			account.put("openid", md5("openid:" + appId).toUpperCase());
			account.put("access_token", md5("access_token:" + appId).toUpperCase());
			account.put("expires_in", EXPIRES_IN);
			listener.onComplete(account);
		} catch (JSONException e) {
			listener.onError(new UiError(-1, e.getMessage(), null));
		}
	}

	public void logout(Context context) {
		openId = null;
		accessToken = null;
		expiresAt = 0;
	}

	public void setAccessToken(String token, String expiresIn) {
		accessToken = token;
		expiresAt = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public QQToken getQQToken() {
		return new QQToken(appId, openId, accessToken);
	}

	// Sign-in answers at once, without a QQ screen, so no screen result belongs to it.
	public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
		return false;
	}

	public void handleLoginData(Intent data, IUiListener listener) {
	}

	static String md5(String text) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes());
			return String.format("%032x", new BigInteger(1, d));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
