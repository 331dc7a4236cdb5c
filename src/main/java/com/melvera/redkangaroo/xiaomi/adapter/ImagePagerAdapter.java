/*
 * Extends the plain view pager so that each page, when it is created, also starts loading the
 * matching SlidePage thumbnail into its view.
 */
package com.melvera.redkangaroo.xiaomi.adapter;

import android.view.ViewGroup;
import android.widget.ImageView;

import com.melvera.redkangaroo.xiaomi.model.SlidePage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Ebook pages: pager page i is views[i] showing pages[i]'s thumbnail. The two lists are
 * index-aligned by the caller.
 */
public class ImagePagerAdapter extends ViewPagerAdapter {
	private final ArrayList<SlidePage> pages;

	public ImagePagerAdapter(String title, ArrayList<ImageView> views, ArrayList<SlidePage> pages) {
		// title 不在页面上显示
		super(views);
		this.pages = pages;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The base class adds views[position] to the container. The cast requires every view in
		// the list to be an ImageView.
		ImageView view = (ImageView) super.instantiateItem(container, position);
		// 解析失败的页面为 null，保留占位图
		SlidePage page = (pages != null && position < pages.size()) ? pages.get(position) : null;
		// When the page list is shorter than the view list, the extra views are shown unchanged
		// instead of throwing.
		if (page != null) {
			ImageLoader.getInstance().displayImage(page.thumbnail, view);
		}
		return view;
	}
}
