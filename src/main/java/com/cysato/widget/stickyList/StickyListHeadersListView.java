/*
 * Swaps in a Wrapper adapter so each list row is a vertical box that carries its group header
 * above the item, visible only where the header id changes from the previous position. The other
 * ListAdapter calls the Wrapper implements, observers included, go straight to the wrapped
 * adapter, so its data-change notifications reach the list.
 */
package com.cysato.widget.stickyList;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/** ListView that shows the group's header above the first item of each group. */
public class StickyListHeadersListView extends ListView {

	public StickyListHeadersListView(Context context) {
		super(context);
	}

	public StickyListHeadersListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * An overload, not an override: a plain ListAdapter passed to setAdapter goes to ListView
	 * unwrapped.
	 */
	public void setAdapter(StickyListHeadersAdapter adapter) {
		super.setAdapter(adapter == null ? null : new Wrapper(adapter));
	}

	/** Each row is a vertical box: the header (shown for a group's first item) above the item view. */
	private static class Wrapper implements ListAdapter {
		private final StickyListHeadersAdapter a;

		Wrapper(StickyListHeadersAdapter a) {
			this.a = a;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout row = (LinearLayout) convertView;
			if (row == null) {
				row = new LinearLayout(parent.getContext());
				row.setOrientation(LinearLayout.VERTICAL);
			}
			int n = row.getChildCount();
			View oldHeader = n == 2 ? row.getChildAt(0) : null;
			// A recycled row holds either the item alone or the header then the item, so the item
			// is always the last child.
			View oldItem = n > 0 ? row.getChildAt(n - 1) : null;
			// Header ids 5, 5, 7 give headers at positions 0 and 2.
			boolean first = position == 0 || a.getHeaderId(position) != a.getHeaderId(position - 1);
			// Rows inside a group keep their old header only to re-add it hidden, so it stays for
			// later recycling.
			View header = first ? a.getHeaderView(position, oldHeader, row) : oldHeader;
			View item = a.getView(position, oldItem, row);
			// Children are detached and re-added so the header lands first even when the adapter
			// returns new views.
			row.removeAllViews();
			if (header != null) {
				header.setVisibility(first ? View.VISIBLE : View.GONE);
				row.addView(header);
			}
			row.addView(item);
			return row;
		}

		@Override
		public int getCount() {
			return a.getCount();
		}

		@Override
		public Object getItem(int position) {
			return a.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return a.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return a.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			return a.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return a.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return a.isEmpty();
		}

		@Override
		public boolean areAllItemsEnabled() {
			return a.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return a.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			a.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			a.unregisterDataSetObserver(observer);
		}
	}
}
