package com.melvera.redkangaroo.xiaomi.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melvera.redkangaroo.xiaomi.model.SlidePage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Ebook pages: pager page i is views[i] showing pages[i]'s thumbnail. The two lists are
 * index-aligned by the caller.
 */
public class ImagePagerAdapter extends PagerAdapter {
	private final ArrayList<ImageView> views;
	private final ArrayList<SlidePage> pages;

	public ImagePagerAdapter(String title, ArrayList<ImageView> views, ArrayList<SlidePage> pages) {
		// title 不在页面上显示
		this.views = views;
		this.pages = pages;
	}

	@Override
	public int getCount() {
		return views == null ? 0 : views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView view = views.get(position);
		container.addView(view);
		// 解析失败的页面为 null，保留占位图
		SlidePage page = (pages != null && position < pages.size()) ? pages.get(position) : null;
		if (page != null) {
			ImageLoader.getInstance().displayImage(page.thumbnail, view);
		}
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
