/*
 * Supplies one text row per Category to a list view and highlights a single row. Views are
 * recycled through convertView, so getView sets the selected or the normal colours on every call;
 * otherwise a reused row would keep the highlight of the row it last showed. The selection lives
 * only in the public selectedPosition field, which outside code writes before a redraw.
 */
package com.melvera.redkangaroo.xiaomi.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvera.redkangaroo.xiaomi.R;
import com.melvera.redkangaroo.xiaomi.model.Category;

import java.util.ArrayList;

/**
 * Row of video subcategories by name. The item at selectedPosition gets the selected background and
 * text colour; the click listener sets it and then calls notifyDataSetChanged. It starts at 0, the
 * "All" entry the activity puts first and loads by default.
 */
public class CategoryAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private final Resources resources;
	/**
	 * The caller's list itself, not a copy. It may be null, which getCount reports as zero rows.
	 */
	private final ArrayList<Category> categories;

	/** 当前选中的分类位置 */
	public int selectedPosition = 0;

	public CategoryAdapter(Context context, ArrayList<Category> categories) {
		this.inflater = LayoutInflater.from(context);
		this.resources = context.getResources();
		this.categories = categories;
	}

	@Override
	public int getCount() {
		return categories == null ? 0 : categories.size();
	}

	@Override
	public Category getItem(int position) {
		// Throws for a null list or an out-of-range position. The framework only asks for
		// positions below getCount.
		return categories.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView name;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_category, parent, false);
		}
		// Looked up again on every call, because no view holder is kept in the view's tag.
		name = (TextView) convertView.findViewById(R.id.name);
		name.setText(getItem(position).name);
		if (position == selectedPosition) {
			convertView.setBackgroundColor(resources.getColor(R.color.category_bg_selected));
			name.setTextColor(resources.getColor(R.color.category_text_selected));
		} else {
			convertView.setBackgroundColor(resources.getColor(R.color.category_bg_normal));
			name.setTextColor(resources.getColor(R.color.category_text_normal));
		}
		return convertView;
	}
}
