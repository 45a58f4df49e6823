package com.cysato.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Status container: shows a loading, empty or error view in place of its data children.
 * setText/setImage apply to the state view showing now and to the next one shown.
 */
public class MyLinearLayout extends LinearLayout {
	private View stateView;
	/**
	 * Keeps the data children in order with the visibility each had before the first state view
	 * hid them.
	 */
	private final Map<View, Integer> saved = new LinkedHashMap<View, Integer>();
	private String text;
	private int image;

	public MyLinearLayout(Context context) {
		super(context);
	}

	public MyLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public View showLoading(int layout) {
		return show(layout);
	}

	public View showEmpty(int layout) {
		return show(layout);
	}

	public View showError(int layout) {
		return show(layout);
	}

	/** Removes the state view and gives the data children back their visibility. */
	public void showData() {
		// Nothing to undo while no state view is up.
		if (stateView == null) {
			return;
		}
		removeView(stateView);
		stateView = null;
		for (Map.Entry<View, Integer> e : saved.entrySet()) {
			e.getKey().setVisibility(e.getValue());
		}
		saved.clear();
	}

	public void setText(String text) {
		this.text = text;
		apply();
	}

	public void setImage(int drawable) {
		this.image = drawable;
		apply();
	}

	private View show(int layout) {
		// Only the first state hides and records the children. Going from one state to another
		// keeps those records, so the state view itself is never saved.
		if (stateView != null) {
			removeView(stateView);
		} else {
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				saved.put(child, child.getVisibility());
				child.setVisibility(View.GONE);
			}
		}
		// With attachToRoot false, the view gets this layout's params without being added; addView
		// then puts it last.
		stateView = LayoutInflater.from(getContext()).inflate(layout, this, false);
		addView(stateView);
		// Values set before this call are applied, then cleared so a later state keeps its own
		// layout's text and picture.
		apply();
		text = null;
		image = 0;
		return stateView;
	}

	private void apply() {
		if (stateView == null) {
			return;
		}
		if (text != null) {
			// The message is the first TextView without an id (links like "retry" have one).
			TextView tv = find(stateView, TextView.class, true);
			if (tv == null) {
				// Falls back to any TextView when every one has an id.
				tv = find(stateView, TextView.class, false);
			}
			if (tv != null) {
				tv.setText(text);
			}
		}
		// 0 means no image was set; the first ImageView of the state view gets it.
		ImageView iv = image != 0 ? find(stateView, ImageView.class, false) : null;
		if (iv != null) {
			iv.setImageResource(image);
		}
	}

	private static <T extends View> T find(View v, Class<T> type, boolean noId) {
		// Searches depth first, the view before its children; the first match wins.
		if (type.isInstance(v) && (!noId || v.getId() == View.NO_ID)) {
			return type.cast(v);
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				T found = find(g.getChildAt(i), type, noId);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
