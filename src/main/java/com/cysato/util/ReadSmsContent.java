/*
 * Watches the SMS provider, and on each change it reads the body of the newest unread inbox
 * message. It writes the first run of 4 to 6 digits in that body into the code field.
 */
package com.cysato.util;

import android.app.Activity;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 读取短信验证码: registered on content://sms/, it writes the digits of the newest inbox message into the code field.
 */
public class ReadSmsContent extends ContentObserver {

	/**
	 * The lookarounds reject runs that touch other digits, so "1234567" gives nothing and "code
	 * 482913." gives 482913.
	 */
	private static final Pattern CODE = Pattern.compile("(?<!\\d)\\d{4,6}(?!\\d)");
	private Activity mActivity;
	private EditText mEditText;

	public ReadSmsContent(Handler handler, Activity activity, EditText editText) {
		super(handler);
		mActivity = activity;
		mEditText = editText;
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		Cursor cursor = mActivity.getContentResolver().query(Uri.parse("content://sms/inbox"), new String[]{"body"},
				"read=?", new String[]{"0"}, "date desc");
		if (cursor == null) {
			return;
		}
		if (cursor.moveToFirst()) {
			String body = cursor.getString(0);
			Matcher m = CODE.matcher(body == null ? "" : body);
			if (m.find()) {
				mEditText.setText(m.group());
				// This puts the caret after the inserted code.
				mEditText.setSelection(m.group().length());
			}
		}
		cursor.close();
	}
}
