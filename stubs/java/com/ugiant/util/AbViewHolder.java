// Replacement for the app's AndBase-style library (com.ugiant): a list row's cached child views.
package com.ugiant.util;

import android.util.SparseArray;
import android.view.View;

public class AbViewHolder {
	private final SparseArray<View> views = new SparseArray<View>();
	final View convertView;

	AbViewHolder(View convertView) {
		this.convertView = convertView;
		convertView.setTag(this);
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int id) {
		View v = views.get(id);
		if (v == null) {
			v = convertView.findViewById(id);
			views.put(id, v);
		}
		return (T) v;
	}
}
