/*
 * Base class for the grid and cover-flow adapters. Subclasses only say which text and which image
 * URL an item has, and getView binds both into a recycled or newly inflated row. Images go through
 * the shared ImageLoader singleton, which must be initialised before any row is drawn.
 */
package com.melvera.redkangaroo.xiaomi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvera.redkangaroo.xiaomi.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Items of a thumb and a name (R.id.thumb, R.id.name in the given layout). Holds the caller's list
 * itself, so the caller changes that list and calls notifyDataSetChanged.
 */
abstract class ThumbAdapter<T> extends BaseAdapter {
	private final LayoutInflater inflater;
	private final int layout;
	/**
	 * Package-private and not final so that CoverflowAdapter can replace the whole list.
	 */
	ArrayList<T> items;

	ThumbAdapter(Context context, int layout, ArrayList<T> items) {
		this.inflater = LayoutInflater.from(context);
		this.layout = layout;
		this.items = items;
	}

	abstract String name(T item);

	abstract String thumb(T item);

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public T getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(layout, parent, false);
		}
		T item = getItem(position);
		((TextView) convertView.findViewById(R.id.name)).setText(name(item));
		// Runs on every bind, including recycled views, so a reused view gets the new item's image
		// requested.
		ImageLoader.getInstance().displayImage(thumb(item), (ImageView) convertView.findViewById(R.id.thumb));
		return convertView;
	}
}
