/*
 * Maps each Slideshow to a grid cell through ThumbAdapter: the title becomes the caption and the
 * cover URL is loaded as the image. The list passed in is kept, not copied.
 */
package com.melvera.redkangaroo.xiaomi.adapter;

import android.content.Context;

import com.melvera.redkangaroo.xiaomi.R;
import com.melvera.redkangaroo.xiaomi.model.Slideshow;

import java.util.ArrayList;

/**
 * Grid of ebooks: cover and title.
 */
public class ResourceListAdapter extends ThumbAdapter<Slideshow> {

	public ResourceListAdapter(Context context, ArrayList<Slideshow> ebooks) {
		super(context, R.layout.item_resource, ebooks);
	}

	@Override
	String name(Slideshow item) {
		return item.title;
	}

	@Override
	String thumb(Slideshow item) {
		return item.cover;
	}
}
