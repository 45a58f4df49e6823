/*
 * Splits Alipay's result text on ";" and keeps the values of resultStatus and result. Empty or
 * null input leaves both as null.
 */
package com.cysato.util.zhifubao;

import android.text.TextUtils;

/**
 * Alipay's result text, resultStatus={..};memo={..};result={..}. Status 9000 paid, 8000 being
 * confirmed, 6001 cancelled by the user, any other failed.
 */
public class PayResult {
	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		if (TextUtils.isEmpty(rawResult)) {
			return;
		}
		for (String part : rawResult.split(";")) {
			// resultStatus must be tested first, because it also starts with "result".
			if (part.startsWith("resultStatus")) {
				resultStatus = value(part);
			} else if (part.startsWith("result")) {
				result = value(part);
			}
		}
	}

	private static String value(String part) {
		// This takes the text between "={" and the last "}", so "resultStatus={9000}" gives
		// "9000".
		return part.substring(part.indexOf("={") + 2, part.lastIndexOf("}"));
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
