package com.melvera.redkangaroo.xiaomi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvera.redkangaroo.xiaomi.R;
import com.melvera.redkangaroo.xiaomi.model.Slideshow;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Grid of ebooks: cover and title. Holds the caller's list itself.
 */
public class ResourceListAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private final ArrayList<Slideshow> ebooks;

	public ResourceListAdapter(Context context, ArrayList<Slideshow> ebooks) {
		this.inflater = LayoutInflater.from(context);
		this.ebooks = ebooks;
	}

	@Override
	public int getCount() {
		return ebooks == null ? 0 : ebooks.size();
	}

	@Override
	public Slideshow getItem(int position) {
		return ebooks.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_resource, parent, false);
			holder = new ViewHolder();
			holder.thumb = (ImageView) convertView.findViewById(R.id.thumb);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Slideshow ebook = getItem(position);
		holder.name.setText(ebook.title);
		ImageLoader.getInstance().displayImage(ebook.cover, holder.thumb);
		return convertView;
	}

	private static final class ViewHolder {
		ImageView thumb;
		TextView name;
	}
}
