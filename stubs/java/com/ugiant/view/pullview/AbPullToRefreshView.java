// Stand-in for the AndBase-style library (com.ugiant): pull-down refresh and pull-up load-more around one scrollable child.
package com.ugiant.view.pullview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * Vertical layout: header (hidden above by a negative top margin), the child from XML, footer (below the
 * bottom). Dragging moves the header's top margin; past one header height on release it refreshes or loads.
 */
public class AbPullToRefreshView extends LinearLayout {

	private static final int PULL_NONE = 0, PULL_DOWN = 1, PULL_UP = 2;

	private AbListViewHeader mHeaderView;
	private AbListViewFooter mFooterView;
	private View mContentView;
	private int mHeaderHeight;
	private int mTouchSlop;
	private int mLastY;
	private int mPullState = PULL_NONE;
	private boolean mEnablePullRefresh = true;
	private boolean mEnableLoadMore = true;
	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterLoadListener mOnFooterLoadListener;

	public AbPullToRefreshView(Context context) {
		this(context, null);
	}

	public AbPullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeaderHeight = (int) (60 * getResources().getDisplayMetrics().density);
		mHeaderView = new AbListViewHeader(context);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight);
		lp.topMargin = -mHeaderHeight;
		addView(mHeaderView, lp);
		mFooterView = new AbListViewFooter(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight));
		for (int i = 1; i < getChildCount() - 1 && mContentView == null; i++) {
			if (getChildAt(i) instanceof AdapterView || getChildAt(i) instanceof ScrollView) {
				mContentView = getChildAt(i);
			}
		}
		if (mContentView == null) {
			mContentView = getChildAt(1);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		int y = (int) e.getY();
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = y;
			mPullState = PULL_NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			if (startPull(y - mLastY)) {
				mLastY = y;
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		int y = (int) e.getY();
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = y;
			mPullState = PULL_NONE;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mPullState == PULL_NONE) {
				if (startPull(y - mLastY)) {
					mLastY = y;
				}
				return true;
			}
			moveBy((y - mLastY) / 2);
			mLastY = y;
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			release();
			return true;
		}
		return super.onTouchEvent(e);
	}

	/** Starts a pull when the drag passes the touch slop and the child is at its top (down) or bottom (up). */
	private boolean startPull(int dy) {
		if (Math.abs(dy) < mTouchSlop || mContentView == null
				|| mHeaderView.getState() == AbListViewHeader.STATE_REFRESHING
				|| mFooterView.getState() == AbListViewFooter.STATE_LOADING) {
			return false;
		}
		if (dy > 0 && mEnablePullRefresh && !mContentView.canScrollVertically(-1)) {
			mPullState = PULL_DOWN;
		} else if (dy < 0 && mEnableLoadMore && !mContentView.canScrollVertically(1)) {
			mPullState = PULL_UP;
		}
		return mPullState != PULL_NONE;
	}

	private void moveBy(int dy) {
		int top = getHeaderTopMargin() + dy;
		if (mPullState == PULL_DOWN) {
			setHeaderTopMargin(Math.max(top, -mHeaderHeight));
			mHeaderView.setState(top >= 0 ? AbListViewHeader.STATE_READY : AbListViewHeader.STATE_NORMAL);
		} else if (mPullState == PULL_UP) {
			setHeaderTopMargin(Math.min(top, -mHeaderHeight));
			mFooterView.setState(top <= -2 * mHeaderHeight ? AbListViewFooter.STATE_READY : AbListViewFooter.STATE_NORMAL);
		}
	}

	private void release() {
		int top = getHeaderTopMargin();
		if (mPullState == PULL_DOWN && top >= 0) {
			setHeaderTopMargin(0);
			mHeaderView.setState(AbListViewHeader.STATE_REFRESHING);
			if (mOnHeaderRefreshListener != null) {
				mOnHeaderRefreshListener.onHeaderRefresh(this);
			}
		} else if (mPullState == PULL_UP && top <= -2 * mHeaderHeight) {
			setHeaderTopMargin(-2 * mHeaderHeight);
			mFooterView.setState(AbListViewFooter.STATE_LOADING);
			if (mOnFooterLoadListener != null) {
				mOnFooterLoadListener.onFooterLoad(this);
			}
		} else if (mPullState != PULL_NONE) {
			setHeaderTopMargin(-mHeaderHeight);
			mHeaderView.setState(AbListViewHeader.STATE_NORMAL);
			mFooterView.setState(AbListViewFooter.STATE_NORMAL);
		}
		mPullState = PULL_NONE;
	}

	private int getHeaderTopMargin() {
		return ((LayoutParams) mHeaderView.getLayoutParams()).topMargin;
	}

	private void setHeaderTopMargin(int topMargin) {
		LayoutParams lp = (LayoutParams) mHeaderView.getLayoutParams();
		lp.topMargin = topMargin;
		mHeaderView.setLayoutParams(lp);
	}

	public void onHeaderRefreshFinish() {
		setHeaderTopMargin(-mHeaderHeight);
		mHeaderView.setState(AbListViewHeader.STATE_NORMAL);
	}

	public void onFooterLoadFinish() {
		setHeaderTopMargin(-mHeaderHeight);
		mFooterView.setState(AbListViewFooter.STATE_NORMAL);
	}

	public void setLoadMoreEnable(boolean enable) {
		mEnableLoadMore = enable;
		mFooterView.setVisibility(enable ? VISIBLE : GONE);
	}

	public AbListViewHeader getHeaderView() {
		return mHeaderView;
	}

	public AbListViewFooter getFooterView() {
		return mFooterView;
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		mOnHeaderRefreshListener = listener;
	}

	public void setOnFooterLoadListener(OnFooterLoadListener listener) {
		mOnFooterLoadListener = listener;
	}

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(AbPullToRefreshView view);
	}

	public interface OnFooterLoadListener {
		void onFooterLoad(AbPullToRefreshView view);
	}
}
