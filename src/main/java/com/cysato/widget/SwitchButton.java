/*
 * Paints an on/off toggle itself instead of using a drawable; CompoundButton's click toggling goes
 * through setChecked, which here also invalidates so the track colour and knob side are redrawn.
 */
package com.cysato.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/** On/off toggle drawn in code: a rounded track with a white knob; a tap flips it. */
public class SwitchButton extends CompoundButton {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();

	public SwitchButton(Context context) {
		this(context, null);
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
		setBackground(null);
	}

	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float d = getResources().getDisplayMetrics().density;
		// Asks for 50x30 dp, which is 100x60 px at density 2; resolveSize lets an exact or smaller
		// parent size win.
		setMeasuredDimension(resolveSize((int) (50 * d), widthMeasureSpec), resolveSize((int) (30 * d), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth(), h = getHeight(), r = h / 2, inset = h / 15;
		rect.set(0, 0, w, h);
		paint.setColor(!isEnabled() ? 0xFFE0E0E0 : isChecked() ? 0xFFFF8C00 : 0xFFCCCCCC);
		canvas.drawRoundRect(rect, r, r, paint);
		paint.setColor(0xFFFFFFFF);
		// The knob sits one radius in from the checked side; the h/15 inset leaves a ring of track
		// around it.
		canvas.drawCircle(isChecked() ? w - r : r, r, r - inset, paint);
	}
}
