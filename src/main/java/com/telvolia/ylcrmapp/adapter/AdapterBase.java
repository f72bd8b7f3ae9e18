/*
 * Backs a list view with a replaceable ArrayList: count, items and ids come straight from it, and
 * binding the last row triggers onReachBottom before the subclass builds the view.
 */
package com.telvolia.ylcrmapp.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * A list adapter over its own list. Subclasses build the rows; onReachBottom is called when the
 * last row is bound, so a subclass can load the next page there.
 */
public abstract class AdapterBase<T> extends BaseAdapter {
	private ArrayList<T> list = new ArrayList<T>();

	public ArrayList<T> getList() {
		return list;
	}

	public void setList(ArrayList<T> list) {
		// A null list becomes an empty one, so getCount never fails; the caller's list object is
		// kept as given, so later changes to it show after the next notifyDataSetChanged.
		this.list = list == null ? new ArrayList<T>() : list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// With 5 rows this fires for position 4 each time that row is bound again, so it can fire
		// more than once for the same page.
		if (position == getCount() - 1)
			onReachBottom();
		return getExView(position, convertView, parent);
	}

	protected abstract View getExView(int position, View convertView, ViewGroup parent);

	protected abstract void onReachBottom();
}
