// Stand-in for the AndBase-style library (com.ugiant): the load-more footer, built in code.
package com.ugiant.view.pullview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/** Footer of AbPullToRefreshView: the header's spinner and tip, with the load-more tips. */
public class AbListViewFooter extends AbListViewHeader {

	public static final int STATE_LOADING = STATE_REFRESHING;

	public AbListViewFooter(Context context) {
		super(context, "上拉加载更多", "松开加载更多", "正在加载...");
	}

	public void setFooterProgressBarDrawable(Drawable drawable) {
		setHeaderProgressBarDrawable(drawable);
	}
}
