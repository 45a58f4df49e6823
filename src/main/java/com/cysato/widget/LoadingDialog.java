/*
 * Builds an undecorated dialog holding a spinner, and below it the message when one is given, on a
 * rounded translucent dark panel. The caller shows and dismisses it.
 */
package com.cysato.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** A spinner dialog with an optional message. */
public class LoadingDialog {

	public static Dialog createLoadingDialog(Context context, String msg) {
		// Padding is 16 dp in pixels. At density 2.0 that is 32 px, which makes the corner radius
		// 16 px.
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		LinearLayout ll = new LinearLayout(context);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setGravity(Gravity.CENTER);
		ll.setPadding(pad, pad, pad, pad);
		GradientDrawable bg = new GradientDrawable();
		// Black at alpha 0xCC, about 80% opaque.
		bg.setColor(0xCC000000);
		bg.setCornerRadius(pad / 2f);
		ll.setBackground(bg);
		ll.addView(new ProgressBar(context));
		if (msg != null && msg.length() > 0) {
			TextView tv = new TextView(context);
			tv.setTextColor(Color.WHITE);
			tv.setText(msg);
			ll.addView(tv);
		}
		Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(ll);
		// The clear window background leaves only the rounded panel visible around the content.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Touches outside do not close the dialog, but the back key still cancels it, since it
		// stays cancelable.
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
}
