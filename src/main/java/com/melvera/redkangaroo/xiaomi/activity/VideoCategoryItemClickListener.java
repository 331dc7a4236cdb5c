package com.melvera.redkangaroo.xiaomi.activity;

import android.view.View;
import android.widget.AdapterView;

/**
 * Switches the video list to the tapped category, marks it selected and reloads its videos.
 */
class VideoCategoryItemClickListener implements AdapterView.OnItemClickListener {
    final VideoCategoryDetailActivity activity;

    VideoCategoryItemClickListener(VideoCategoryDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        activity.categoryCache = activity.categories.get(i).id;
        // The old category's videos are cleared and the list refreshed before loading. The video
        // adapter may not exist yet on the first tap.
        activity.videos.clear();
        if (activity.videoAdapter != null) {
            activity.videoAdapter.notifyDataSetChanged();
        }
        activity.categoryAdapter.selectedPosition = i;
        activity.categoryAdapter.notifyDataSetChanged();
        // A category whose id is null falls back to the activity's categoryId.
        if (activity.categoryCache == null) {
            activity.loadCategoryDetail(true, activity.categoryId);
        } else
            activity.loadCategoryDetail(true, activity.categoryCache);
    }
}
