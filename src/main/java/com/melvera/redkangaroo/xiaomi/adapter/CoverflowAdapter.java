/*
 * Feeds BookCategory items to ThumbAdapter's layout, taking the caption from name and the image
 * URL from tvcover.
 */
package com.melvera.redkangaroo.xiaomi.adapter;

import android.content.Context;

import com.melvera.redkangaroo.xiaomi.R;
import com.melvera.redkangaroo.xiaomi.model.BookCategory;

import java.util.ArrayList;

/**
 * Home cover flow of video categories: tvcover and name. setItems keeps the given list itself.
 */
public class CoverflowAdapter extends ThumbAdapter<BookCategory> {

	public CoverflowAdapter(Context context) {
		super(context, R.layout.item_coverflow, new ArrayList<BookCategory>());
	}

	public void setItems(ArrayList<BookCategory> items) {
		// Replaces the list reference rather than copying into the old list. A null list shows
		// zero items.
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	String name(BookCategory item) {
		return item.name;
	}

	@Override
	String thumb(BookCategory item) {
		return item.tvcover;
	}
}
