package com.cysato.widget.stickyList;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/** A list adapter whose items fall into groups, each group shown under its header view. */
public interface StickyListHeadersAdapter extends ListAdapter {

	/**
	 * The wrapper calls this only for a group's first item, passing the previous header view for
	 * reuse.
	 */
	View getHeaderView(int position, View convertView, ViewGroup parent);

	/** Items next to each other with the same id share one header. */
	long getHeaderId(int position);
}
