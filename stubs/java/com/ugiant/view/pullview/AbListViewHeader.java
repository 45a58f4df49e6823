// Stand-in for the AndBase-style library (com.ugiant): the pull-to-refresh header, built in code.
package com.ugiant.view.pullview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** Header of AbPullToRefreshView (and, with other tips, its footer): a spinner and a tip text. */
public class AbListViewHeader extends LinearLayout {

	public static final int STATE_NORMAL = 0;
	public static final int STATE_READY = 1;
	public static final int STATE_REFRESHING = 2;

	private ProgressBar mProgressBar;
	private TextView mTipsTextView;
	private int mState = -1;
	/** The tip for each state. */
	private final String[] mTips;

	public AbListViewHeader(Context context) {
		this(context, "下拉刷新", "松开刷新", "正在刷新...");
	}

	AbListViewHeader(Context context, String... tips) {
		super(context);
		mTips = tips;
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

	public void setHeaderProgressBarDrawable(Drawable drawable) {
		mProgressBar.setIndeterminateDrawable(drawable);
	}

	public void setState(int state) {
		if (state == mState) {
			return;
		}
		mState = state;
		mProgressBar.setVisibility(state == STATE_REFRESHING ? VISIBLE : GONE);
		mTipsTextView.setText(mTips[state]);
	}

	public int getState() {
		return mState;
	}
}
