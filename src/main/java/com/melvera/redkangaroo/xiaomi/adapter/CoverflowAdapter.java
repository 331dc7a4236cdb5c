package com.melvera.redkangaroo.xiaomi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvera.redkangaroo.xiaomi.R;
import com.melvera.redkangaroo.xiaomi.model.BookCategory;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Home cover flow of video categories: tvcover and name. setItems keeps the given list itself.
 */
public class CoverflowAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private ArrayList<BookCategory> items = new ArrayList<BookCategory>();

	public CoverflowAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
	}

	public void setItems(ArrayList<BookCategory> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public BookCategory getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_coverflow, parent, false);
			holder = new ViewHolder();
			holder.cover = (ImageView) convertView.findViewById(R.id.cover);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		BookCategory category = getItem(position);
		holder.name.setText(category.name);
		ImageLoader.getInstance().displayImage(category.tvcover, holder.cover);
		return convertView;
	}

	private static final class ViewHolder {
		ImageView cover;
		TextView name;
	}
}
