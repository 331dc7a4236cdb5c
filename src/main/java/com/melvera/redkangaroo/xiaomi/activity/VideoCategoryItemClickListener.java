/*
 * Handles a tap in VideoCategoryDetailActivity's category list: it stores the tapped category's id
 * as selectedCategoryId, empties the video list and refreshes its adapter, moves the category
 * highlight to the tapped position, then asks the activity to load that category's detail.
 */
package com.melvera.redkangaroo.xiaomi.activity;

import android.view.View;
import android.widget.AdapterView;

class VideoCategoryItemClickListener implements AdapterView.OnItemClickListener {
    final VideoCategoryDetailActivity activity;

    VideoCategoryItemClickListener(VideoCategoryDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        activity.selectedCategoryId = activity.categories.get(position).id;
        // Clearing and notifying first keeps the video grid from still showing the previous
        // category's items; videoAdapter may not exist yet, hence the null check.
        activity.videos.clear();
        if (activity.videoAdapter != null) {
            activity.videoAdapter.notifyDataSetChanged();
        }
        activity.categoryAdapter.selectedPosition = position;
        activity.categoryAdapter.notifyDataSetChanged();
        // A category whose id is null falls back to the activity's categoryId.
        if (activity.selectedCategoryId == null) {
            activity.loadCategoryDetail(true, activity.categoryId);
        } else
            activity.loadCategoryDetail(true, activity.selectedCategoryId);
    }
}
