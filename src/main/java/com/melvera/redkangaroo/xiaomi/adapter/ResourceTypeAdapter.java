package com.melvera.redkangaroo.xiaomi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvera.redkangaroo.xiaomi.R;
import com.melvera.redkangaroo.xiaomi.model.FileResource;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Grid of file resources (videos, stories): thumb and name. Holds the caller's list itself, so the
 * caller changes that list and calls notifyDataSetChanged.
 */
public class ResourceTypeAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private final ArrayList<FileResource> resources;

	public ResourceTypeAdapter(Context context, ArrayList<FileResource> resources) {
		this.inflater = LayoutInflater.from(context);
		this.resources = resources;
	}

	@Override
	public int getCount() {
		return resources == null ? 0 : resources.size();
	}

	@Override
	public FileResource getItem(int position) {
		return resources.get(position);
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
		FileResource resource = getItem(position);
		holder.name.setText(resource.name);
		ImageLoader.getInstance().displayImage(resource.thumb, holder.thumb);
		return convertView;
	}

	private static final class ViewHolder {
		ImageView thumb;
		TextView name;
	}
}
