package com.cysato.util.api;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import com.alipay.sdk.app.PayTask;
import com.cysato.util.Config;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.UUID;

/**
 * Pays an order by WeChat Pay or Alipay. WeChat's answer is broadcast as Config.WEIXIN_ACTION with
 * the int "errCode"; Alipay's result text is posted to the caller's Handler as message 1.
 */
public class PayUtil implements IWXAPIEventHandler {
	private static final String WX_APP_ID = "YOUR_WX_APP_ID";
	private static final String WX_PARTNER_ID = "YOUR_WX_PARTNER_ID";
	private static final String ALIPAY_PARTNER = "YOUR_ALIPAY_PARTNER";
	private static final String ALIPAY_SELLER = "YOUR_ALIPAY_SELLER";
	private static final int SDK_PAY_FLAG = 1;

	private final Context context;
	private final IWXAPI api;

	public PayUtil(Activity activity) {
		// Receivers and broadcasts go through the application context, not the activity.
		context = activity.getApplicationContext();
		api = WXAPIFactory.createWXAPI(activity, WX_APP_ID, true);
		api.registerApp(WX_APP_ID);
	}

	/** The order code stands as the prepay id; body and amount belong to the prepaid order. */
	public void weixinpay(String body, String code, String money) {
		PayReq req = new PayReq();
		req.appId = WX_APP_ID;
		req.partnerId = WX_PARTNER_ID;
		req.prepayId = code;
		req.packageValue = "Sign=WXPay";
		// nonceStr is 32 hex characters, a UUID without its dashes; timeStamp is in seconds.
		req.nonceStr = UUID.randomUUID().toString().replace("-", "");
		req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
		// WeChat answers at the app's pay entry; this one-shot receiver is that entry.
		BroadcastReceiver entry = new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				// Unregisters before handling, so a repeated broadcast cannot reach it again.
				context.unregisterReceiver(this);
				api.handleIntent(intent, PayUtil.this);
			}
		};
		// Not exported: only broadcasts from inside the app reach it.
		context.registerReceiver(entry, new IntentFilter(IWXAPI.ACTION_RESP), Context.RECEIVER_NOT_EXPORTED);
		// If WeChat cannot be started, no answer will come, so the receiver is removed at once.
		if (!api.sendReq(req)) {
			context.unregisterReceiver(entry);
		}
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// setPackage keeps the result inside this app. errCode is WeChat's BaseResp code, where 0
		// means success.
		context.sendBroadcast(new Intent(Config.WEIXIN_ACTION).setPackage(context.getPackageName()).putExtra("errCode", resp.errCode));
	}

	/** Runs Alipay off the main thread and posts its result text to the handler. */
	public static void zhifubaoPay(final Handler handler, final Activity activity, String subject, String body,
			String code, String money) {
		// Values are put in quotes as they stand, so subject, body and code must not contain a
		// double quote.
		final String orderInfo = "partner=\"" + ALIPAY_PARTNER + "\"&seller_id=\"" + ALIPAY_SELLER
				+ "\"&out_trade_no=\"" + code + "\"&subject=\"" + subject + "\"&body=\"" + body
				+ "\"&total_fee=\"" + money + "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\""
				+ "&_input_charset=\"utf-8\"&it_b_pay=\"30m\"";
		// PayTask.pay blocks until the user finishes, so it has to run off the main thread.
		new Thread() {
			@Override
			public void run() {
				String result = new PayTask(activity).pay(orderInfo, true);
				// The handler gets what = 1 and the raw result text as obj, to be read with
				// PayResult.
				handler.sendMessage(handler.obtainMessage(SDK_PAY_FLAG, result));
			}
		}.start();
	}
}
