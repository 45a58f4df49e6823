// Stand-in for the QQ sign-in SDK (com.tencent.connect): the signed-in account's profile, made from its openid;
// the avatar is a small PNG written to the app's cache dir.
package com.tencent.connect;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class UserInfo {
	private final Context context;
	private final QQToken token;

	public UserInfo(Context context, QQToken token) {
		this.context = context;
		this.token = token;
	}

	public void getUserInfo(IUiListener listener) {
		String openId = token.getOpenId();
		if (openId == null || token.getAccessToken() == null) {
			listener.onError(new UiError(100030, "not signed in", null));
			return;
		}
		try {
			// Unlike the QQ SDK, which fetches the profile from the server, this stub builds it
			// locally: nickname from the openid's last six characters, every avatar a local file
			// URL.
			JSONObject info = new JSONObject();
			info.put("ret", 0);
			info.put("msg", "");
			info.put("nickname", "QQ" + openId.substring(openId.length() - 6));
			info.put("gender", openId.hashCode() % 2 == 0 ? "男" : "女");
			String avatar = avatar(openId);
			for (String key : new String[] { "figureurl", "figureurl_1", "figureurl_2", "figureurl_qq_1", "figureurl_qq_2" }) {
				info.put(key, avatar);
			}
			listener.onComplete(info);
		} catch (JSONException | IOException e) {
			listener.onError(new UiError(-1, e.getMessage(), null));
		}
	}

	private String avatar(String openId) throws IOException {
		File file = new File(context.getCacheDir(), "qq_" + openId + ".png");
		Bitmap bmp = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(0xFF000000 | openId.hashCode());
		try (FileOutputStream out = new FileOutputStream(file)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return Uri.fromFile(file).toString();
	}
}
