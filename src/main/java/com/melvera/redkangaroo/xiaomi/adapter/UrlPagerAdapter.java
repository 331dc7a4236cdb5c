package com.melvera.redkangaroo.xiaomi.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Preview images: pager page i is views[i] showing urls[i]. The two lists are index-aligned by the
 * caller.
 */
public class UrlPagerAdapter extends PagerAdapter {
	private final ArrayList<ImageView> views;
	private final ArrayList<String> urls;

	public UrlPagerAdapter(String title, ArrayList<ImageView> views, ArrayList<String> urls) {
		// title 只随构造传入，页面上不显示（StoryPreviewActivity 传 null）
		this.views = views;
		this.urls = urls;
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
		if (urls != null && position < urls.size()) {
			ImageLoader.getInstance().displayImage(urls.get(position), view);
		}
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
