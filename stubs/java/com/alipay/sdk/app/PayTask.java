// Stand-in for the Alipay SDK (com.alipay.sdk): answers every payment as cancelled by the user (6001),
// unless a test called setNextResultPaidForTest(true), which makes the next one paid (9000).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.concurrent.atomic.AtomicBoolean;

public class PayTask {
	private static final AtomicBoolean nextPaid = new AtomicBoolean();

	/**
	 * The activity is unused here; Alipay's PayTask opens its payment page from it.
	 */
	public PayTask(Activity activity) {
	}

	public static void setNextResultPaidForTest(boolean paid) {
		nextPaid.set(paid);
	}

	// The result text: resultStatus={..};memo={..};result={..}.
	public String pay(String orderInfo, boolean isShowPayLoading) {
		if (nextPaid.getAndSet(false)) {
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		}
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}
}
