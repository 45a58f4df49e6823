// Stand-in for the camera cloud SDK (com.videogo): its title bar view (the app only declares a field of it).
package com.videogo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class TitleBar extends LinearLayout {
	public TitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
