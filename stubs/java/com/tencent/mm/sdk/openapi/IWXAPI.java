// Stand-in for the WeChat SDK (com.tencent.mm.sdk): WeChat is not installed. A pay request is still
// answered, as cancelled by the user (errCode -2), unless a test called setNextResultPaidForTest(true),
// which makes the next one paid (errCode 0). The answer reaches the app as WeChat's does, as an Intent
// (broadcast ACTION_RESP to the app's package) that handleIntent reads.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;

import java.util.concurrent.atomic.AtomicBoolean;

public class IWXAPI {
	public static final String ACTION_RESP = "com.tencent.mm.sdk.openapi.RESP";
	private static final String ERR_CODE = "_wxapi_baseresp_errcode";
	private static final AtomicBoolean nextPaid = new AtomicBoolean();

	private final Context context;

	IWXAPI(Context context) {
		this.context = context.getApplicationContext();
	}

	public static void setNextResultPaidForTest(boolean paid) {
		nextPaid.set(paid);
	}

	public boolean registerApp(String appId) {
		return true;
	}

	public boolean isWXAppInstalled() {
		return false;
	}

	// Only a pay request gets an answer; there is no WeChat to sign in with.
	public boolean sendReq(BaseReq req) {
		if (!(req instanceof PayReq)) {
			return false;
		}
		context.sendBroadcast(new Intent(ACTION_RESP).setPackage(context.getPackageName())
				.putExtra(ERR_CODE, nextPaid.getAndSet(false) ? 0 : -2));
		return true;
	}

	public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
		if (!intent.hasExtra(ERR_CODE)) {
			return false;
		}
		BaseResp resp = new BaseResp();
		resp.errCode = intent.getIntExtra(ERR_CODE, -1);
		handler.onResp(resp);
		return true;
	}
}
