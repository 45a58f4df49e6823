// Replacement for the app's AndBase-style library (com.ugiant): a list adapter that binds rows of one layout.
package com.ugiant.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class AbAdapter<T> extends BaseAdapter {
	protected Context mContext;
	protected List<T> mList;
	private final int layoutId;

	public AbAdapter(Context context, List<T> list, int layoutId) {
		this.mContext = context;
		this.mList = list;
		this.layoutId = layoutId;
	}

	public abstract void convert(AbViewHolder viewHolder, T item, int position);

	public void updateView(List<T> list) {
		this.mList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public T getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AbViewHolder holder = convertView == null
				? new AbViewHolder(LayoutInflater.from(mContext).inflate(layoutId, parent, false))
				: (AbViewHolder) convertView.getTag();
		convert(holder, getItem(position), position);
		return holder.convertView;
	}
}
