package com.cysato.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ugiant.util.AbSharedUtil;

/**
 * 推送: each notification the push service delivers is a camera's motion alarm; it raises the unread count that the
 * message tab shows and the alarm screens lower.
 */
public class PushReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// Every broadcast adds one, whatever the intent carries. The key must match the one the
		// message tab reads and the alarm screens lower.
		AbSharedUtil.putInt(context, "totalNoReadCount", AbSharedUtil.getInt(context, "totalNoReadCount") + 1);
	}
}
