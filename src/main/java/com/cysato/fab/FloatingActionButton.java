/*
 * An image button with no background of its own that owns a rounded white label;
 * FloatingActionMenu moves that label into a row beside the button.
 */
package com.cysato.fab;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

/** A round action button of a FloatingActionMenu; its label is shown beside it by the menu. */
public class FloatingActionButton extends ImageButton {
	/**
	 * Package-private so FloatingActionMenu can add it to the row; it starts hidden.
	 */
	final TextView label;

	public FloatingActionButton(Context context) {
		this(context, null);
	}

	public FloatingActionButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackground(null);
		// Padding and corner radius come from 6 dp: at density 2, pad is 12 px, the vertical
		// padding is 6 px and the radius is 6 px.
		int pad = dp(6);
		label = new TextView(context);
		label.setPadding(pad, pad / 2, pad, pad / 2);
		label.setTextColor(0xFF333333);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(0xFFFFFFFF);
		bg.setCornerRadius(pad / 2f);
		label.setBackground(bg);
		label.setVisibility(View.GONE);
	}

	public void setLabelText(String text) {
		label.setText(text);
		// Null or empty text hides the label, so a button without text shows no empty white box.
		label.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
	}

	/**
	 * Converts dp to pixels and truncates; for example, 56 dp at density 2.75 gives 154 px.
	 */
	int dp(int dp) {
		return (int) (dp * getResources().getDisplayMetrics().density);
	}
}
