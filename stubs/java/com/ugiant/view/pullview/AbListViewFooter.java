// Stand-in for the AndBase-style library (com.ugiant): the load-more footer, built in code.
package com.ugiant.view.pullview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** Footer of AbPullToRefreshView: a spinner and a tip text. */
public class AbListViewFooter extends LinearLayout {

	public static final int STATE_NORMAL = 0;
	public static final int STATE_READY = 1;
	public static final int STATE_LOADING = 2;

	private ProgressBar mProgressBar;
	private TextView mTipsTextView;
	private int mState = -1;

	public AbListViewFooter(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		mProgressBar = new ProgressBar(context);
		int size = (int) (30 * getResources().getDisplayMetrics().density);
		addView(mProgressBar, new LayoutParams(size, size));
		mTipsTextView = new TextView(context);
		mTipsTextView.setPadding(size / 3, 0, 0, 0);
		addView(mTipsTextView);
		setState(STATE_NORMAL);
	}

	public void setFooterProgressBarDrawable(Drawable drawable) {
		mProgressBar.setIndeterminateDrawable(drawable);
	}

	public void setState(int state) {
		if (state == mState) {
			return;
		}
		mState = state;
		mProgressBar.setVisibility(state == STATE_LOADING ? VISIBLE : GONE);
		mTipsTextView.setText(state == STATE_NORMAL ? "上拉加载更多" : state == STATE_READY ? "松开加载更多" : "正在加载...");
	}

	public int getState() {
		return mState;
	}
}
