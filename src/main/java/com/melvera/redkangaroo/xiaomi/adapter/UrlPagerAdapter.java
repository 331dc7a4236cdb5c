/*
 * Works like the slide pager but takes plain URL strings. Each page added by ViewPagerAdapter gets
 * its image requested when it is instantiated.
 */
package com.melvera.redkangaroo.xiaomi.adapter;

import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Preview images: pager page i is views[i] showing urls[i]. The two lists are index-aligned by the
 * caller.
 */
public class UrlPagerAdapter extends ViewPagerAdapter {
	private final ArrayList<String> urls;

	public UrlPagerAdapter(String title, ArrayList<ImageView> views, ArrayList<String> urls) {
		// title 不在页面上显示
		super(views);
		this.urls = urls;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView view = (ImageView) super.instantiateItem(container, position);
		// Views past the end of the URL list are left as they are, so a shorter URL list does not
		// throw.
		if (urls != null && position < urls.size()) {
			ImageLoader.getInstance().displayImage(urls.get(position), view);
		}
		return view;
	}
}
