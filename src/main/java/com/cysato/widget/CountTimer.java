package com.cysato.widget;

import android.os.CountDownTimer;
import android.widget.TextView;

/** 60 s countdown on the "get code" button: disabled and showing the seconds left, then restored. */
public class CountTimer extends CountDownTimer {
	private final TextView tv;
	private final CharSequence text;

	public CountTimer(TextView tv) {
		super(60000, 1000);
		this.tv = tv;
		// Keeps the label shown before counting, to put back in onFinish.
		this.text = tv.getText();
	}

	@Override
	public void onTick(long millisUntilFinished) {
		tv.setEnabled(false);
		// Seconds round down: 59999 ms left shows 59.
		tv.setText(millisUntilFinished / 1000 + "秒后重新获取");
	}

	@Override
	public void onFinish() {
		tv.setEnabled(true);
		tv.setText(text);
	}
}
