package com.melvera.redkangaroo.xiaomi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvera.redkangaroo.xiaomi.R;
import com.melvera.redkangaroo.xiaomi.model.MediaResource;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Grid of media resources (audio stories): first image and title. Holds the caller's list itself.
 */
public class ResourceGridAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private final ArrayList<MediaResource> resources;

	public ResourceGridAdapter(Context context, ArrayList<MediaResource> resources) {
		this.inflater = LayoutInflater.from(context);
		this.resources = resources;
	}

	@Override
	public int getCount() {
		return resources == null ? 0 : resources.size();
	}

	@Override
	public MediaResource getItem(int position) {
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
		MediaResource resource = getItem(position);
		holder.name.setText(resource.title);
		// 没有图片时传 null，复用的视图也会被清空
		String image = (resource.imageUrls != null && resource.imageUrls.size() > 0)
				? resource.imageUrls.get(0) : null;
		ImageLoader.getInstance().displayImage(image, holder.thumb);
		return convertView;
	}

	private static final class ViewHolder {
		ImageView thumb;
		TextView name;
	}
}
