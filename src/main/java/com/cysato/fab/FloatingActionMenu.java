/*
 * A vertical layout that, once inflated, wraps each child FloatingActionButton into a hidden row
 * with its label and then appends its own round 56 dp menu button at the bottom. The opened flag
 * is the shared state. Opening shows every row and turns the menu button 45 degrees. Closing fades
 * or hides the rows and turns the button back to 0. Until onFinishInflate has run, rows is empty,
 * so open and close only turn the button.
 */
package com.cysato.fab;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Menu of FloatingActionButtons (its XML children), stacked above a "+" menu button it makes itself.
 * Opening shows the buttons with their labels; closing hides them. A tap on the menu button calls
 * MyCallBack.showViewBg and toggles the menu.
 */
public class FloatingActionMenu extends LinearLayout {
	/**
	 * One row per child button, filled in onFinishInflate; open and close act only on these rows.
	 */
	private final List<View> rows = new ArrayList<View>();
	private final FloatingActionButton mMenuButton;
	private MyCallBack callBack;
	private boolean opened;

	public interface MyCallBack {
		void showViewBg();
	}

	public FloatingActionMenu(Context context) {
		this(context, null);
	}

	public FloatingActionMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.END | Gravity.BOTTOM);
		mMenuButton = new FloatingActionButton(context);
		GradientDrawable bg = new GradientDrawable();
		bg.setShape(GradientDrawable.OVAL);
		bg.setColor(0xFFFF8C00);
		mMenuButton.setBackground(bg);
		mMenuButton.setImageResource(android.R.drawable.ic_input_add);
		// The callback runs before toggle, so it still sees the state from before the tap; when
		// the tap opens the menu, isOpened is still false inside the callback.
		mMenuButton.setOnClickListener(v -> {
			if (callBack != null) {
				callBack.showViewBg();
			}
			toggle(true);
		});
	}

	/** Moves each XML child button into a row with its label, then adds the menu button below. */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Buttons are collected first and removed afterwards, because removing them inside the
		// index loop would shift the children and skip some.
		List<FloatingActionButton> fabs = new ArrayList<FloatingActionButton>();
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof FloatingActionButton) {
				fabs.add((FloatingActionButton) getChildAt(i));
			}
		}
		int gap = mMenuButton.dp(8);
		for (FloatingActionButton fab : fabs) {
			removeView(fab);
			LinearLayout row = new LinearLayout(getContext());
			row.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
			row.setPadding(0, 0, 0, gap);
			// The label is added before the button, so it sits to the left, with an 8 dp gap to
			// the button.
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.rightMargin = gap;
			row.addView(fab.label, lp);
			row.addView(fab);
			row.setVisibility(View.GONE);
			addView(row);
			rows.add(row);
		}
		int size = mMenuButton.dp(56);
		// Added last, so it sits below every row.
		addView(mMenuButton, new LayoutParams(size, size));
	}

	public FloatingActionButton getmMenuButton() {
		return mMenuButton;
	}

	/**
	 * Stores the callback called on each menu-button tap; with null, a tap only toggles.
	 */
	public void getCallBackListener(MyCallBack callBack) {
		this.callBack = callBack;
	}

	public boolean isOpened() {
		return opened;
	}

	public void toggle(boolean animate) {
		if (opened) {
			close(animate);
		} else {
			open(animate);
		}
	}

	public void open(boolean animate) {
		opened = true;
		for (View row : rows) {
			// Cancelling first stops a close fade that is still running, so its end action cannot
			// act on this open.
			row.animate().cancel();
			row.setVisibility(View.VISIBLE);
			if (animate) {
				// Reset to transparent so the fade always starts from 0.
				row.setAlpha(0f);
				row.animate().alpha(1f).setDuration(200);
			} else {
				row.setAlpha(1f);
			}
		}
		rotate(45f, animate);
	}

	public void close(boolean animate) {
		opened = false;
		for (final View row : rows) {
			row.animate().cancel();
			if (animate) {
				// The end action checks opened again, because if the menu is opened during the 200
				// ms fade, the row must stay visible.
				row.animate().alpha(0f).setDuration(200).withEndAction(() -> {
					if (!opened) {
						row.setVisibility(View.GONE);
					}
				});
			} else {
				row.setVisibility(View.GONE);
			}
		}
		rotate(0f, animate);
	}

	private void rotate(float to, boolean animate) {
		// Cancelling a running rotation lets the new one start from the angle where the last one
		// stopped.
		mMenuButton.animate().cancel();
		if (animate) {
			mMenuButton.animate().rotation(to).setDuration(200);
		} else {
			mMenuButton.setRotation(to);
		}
	}
}
