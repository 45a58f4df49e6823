// Stand-in for the AndBase-style library (com.ugiant): a date or time picker pop-up (NumberPickers in a dialog).
package com.ugiant.widget.wheelview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

/** A bottom dialog with year/month/day or hour/minute pickers; "确定" hands the picked Date to the listener. */
public class TimePickerView {

	public enum Type {
		YEAR_MONTH_DAY, HOURS_MINS
	}

	public interface OnTimeSelectListener {
		void onTimeSelect(Date date);
	}

	private final Type mType;
	private final Dialog mDialog;
	private final Calendar mCalendar = Calendar.getInstance();
	private final NumberPicker[] mPickers;
	private OnTimeSelectListener mListener;

	public TimePickerView(Context context, Type type) {
		mType = type;
		mDialog = new Dialog(context);
		mDialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		LinearLayout bar = new LinearLayout(context);
		bar.addView(button(context, "取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		}), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		bar.addView(button(context, "确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				if (mListener != null) {
					mListener.onTimeSelect(getTime());
				}
			}
		}), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		root.addView(bar);
		LinearLayout wheels = new LinearLayout(context);
		mPickers = new NumberPicker[type == Type.YEAR_MONTH_DAY ? 3 : 2];
		for (int i = 0; i < mPickers.length; i++) {
			mPickers[i] = new NumberPicker(context);
			wheels.addView(mPickers[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
		root.addView(wheels);
		if (type == Type.YEAR_MONTH_DAY) {
			mPickers[0].setMinValue(1900);
			mPickers[0].setMaxValue(2100);
			mPickers[1].setMinValue(1);
			mPickers[1].setMaxValue(12);
			mPickers[2].setMinValue(1);
			NumberPicker.OnValueChangeListener days = new NumberPicker.OnValueChangeListener() {
				@Override
				public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
					updateDays();
				}
			};
			mPickers[0].setOnValueChangedListener(days);
			mPickers[1].setOnValueChangedListener(days);
		} else {
			mPickers[0].setMaxValue(23);
			mPickers[1].setMaxValue(59);
		}
		mDialog.setContentView(root);
		mDialog.getWindow().setGravity(Gravity.BOTTOM);
		mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		setTime(new Date());
	}

	private TextView button(Context context, String text, View.OnClickListener l) {
		TextView tv = new TextView(context);
		tv.setText(text);
		tv.setGravity(Gravity.CENTER);
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		tv.setPadding(pad, pad, pad, pad);
		tv.setOnClickListener(l);
		return tv;
	}

	private void updateDays() {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(mPickers[0].getValue(), mPickers[1].getValue() - 1, 1);
		mPickers[2].setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
	}

	/** Years the year picker offers (YEAR_MONTH_DAY only). */
	public void setRange(int startYear, int endYear) {
		if (mType == Type.YEAR_MONTH_DAY) {
			mPickers[0].setMinValue(startYear);
			mPickers[0].setMaxValue(endYear);
			updateDays();
		}
	}

	public void setTime(Date date) {
		mCalendar.setTime(date);
		if (mType == Type.YEAR_MONTH_DAY) {
			mPickers[0].setValue(mCalendar.get(Calendar.YEAR));
			mPickers[1].setValue(mCalendar.get(Calendar.MONTH) + 1);
			updateDays();
			mPickers[2].setValue(mCalendar.get(Calendar.DAY_OF_MONTH));
		} else {
			mPickers[0].setValue(mCalendar.get(Calendar.HOUR_OF_DAY));
			mPickers[1].setValue(mCalendar.get(Calendar.MINUTE));
		}
	}

	/** The picked date at 00:00:00, or the picked hour and minute on the day given to setTime. */
	private Date getTime() {
		Calendar c = (Calendar) mCalendar.clone();
		if (mType == Type.YEAR_MONTH_DAY) {
			updateDays();
			c.set(mPickers[0].getValue(), mPickers[1].getValue() - 1, mPickers[2].getValue(), 0, 0, 0);
		} else {
			c.set(Calendar.HOUR_OF_DAY, mPickers[0].getValue());
			c.set(Calendar.MINUTE, mPickers[1].getValue());
			c.set(Calendar.SECOND, 0);
		}
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	public void setCyclic(boolean cyclic) {
		for (NumberPicker p : mPickers) {
			p.setWrapSelectorWheel(cyclic);
		}
	}

	public void setCancelable(boolean cancelable) {
		mDialog.setCancelable(cancelable);
		mDialog.setCanceledOnTouchOutside(cancelable);
	}

	public void setOnTimeSelectListener(OnTimeSelectListener listener) {
		mListener = listener;
	}

	public void show() {
		mDialog.show();
	}
}
