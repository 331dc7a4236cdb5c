/*
 * Maps each FileResource to a grid cell through ThumbAdapter, showing its name and loading its
 * thumb URL. It uses the same item_resource layout as the other grid adapters.
 */
package com.melvera.redkangaroo.xiaomi.adapter;

import android.content.Context;

import com.melvera.redkangaroo.xiaomi.R;
import com.melvera.redkangaroo.xiaomi.model.FileResource;

import java.util.ArrayList;

/**
 * Grid of file resources (videos, stories): thumb and name.
 */
public class ResourceTypeAdapter extends ThumbAdapter<FileResource> {

	public ResourceTypeAdapter(Context context, ArrayList<FileResource> resources) {
		super(context, R.layout.item_resource, resources);
	}

	@Override
	String name(FileResource item) {
		return item.name;
	}

	@Override
	String thumb(FileResource item) {
		return item.thumb;
	}
}
