package com.cysato.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/** Scrolling strip of channel tabs; the caller centres the chosen tab with smoothScrollTo. */
public class ColumnHorizontalScrollView extends HorizontalScrollView {

	public ColumnHorizontalScrollView(Context context) {
		super(context);
	}

	public ColumnHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The tab row spans at least the screen width. */
	public void setParam(Activity activity, int screenWidth, LinearLayout content) {
		// A few tabs still stretch the row across the screen; more tabs make it scroll.
		content.setMinimumWidth(screenWidth);
	}
}
