/*
 * Supplies each MediaResource's title and first image to ThumbAdapter's grid rows.
 */
package com.melvera.redkangaroo.xiaomi.adapter;

import android.content.Context;

import com.melvera.redkangaroo.xiaomi.R;
import com.melvera.redkangaroo.xiaomi.model.MediaResource;

import java.util.ArrayList;

/**
 * Grid of media resources (audio stories): first image and title.
 */
public class ResourceGridAdapter extends ThumbAdapter<MediaResource> {

	public ResourceGridAdapter(Context context, ArrayList<MediaResource> resources) {
		super(context, R.layout.item_resource, resources);
	}

	@Override
	String name(MediaResource item) {
		return item.title;
	}

	@Override
	String thumb(MediaResource item) {
		// Only the first URL is used. A null or empty list gives null, which is passed to the
		// image loader as the URL.
		return item.imageUrls != null && item.imageUrls.size() > 0 ? item.imageUrls.get(0) : null;
	}
}
