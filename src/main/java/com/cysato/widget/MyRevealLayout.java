package com.cysato.widget;

import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.RippleDrawable;
import android.view.View;

/** Touch feedback: a ripple drawn over the view from the touch point. */
public class MyRevealLayout {
	private static final ColorStateList RIPPLE = ColorStateList.valueOf(0x33000000);

	/** Tabs: a round ripple that may spread past the view's bounds. */
	public static void setAttributes(View v) {
		// View.setForeground on a plain View needs API 23.
		v.setForeground(new RippleDrawable(RIPPLE, null, null));
	}

	/** Rows and buttons: a ripple kept inside the view's bounds. */
	public static void setLayoutAttributes(View v) {
		// The mask's colour never shows; only its shape, the whole bounds, limits the ripple.
		v.setForeground(new RippleDrawable(RIPPLE, null, new ColorDrawable(0xFFFFFFFF)));
	}
}
