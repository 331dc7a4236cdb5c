/*
 * Handles a tap in VideoCategoryDetailActivity's video list by opening VideoPlayer for the tapped
 * FileResource and then starting a PlayRecordTask for it. Unlike the other list listeners it
 * records no selected index, also sets the intent data to the path with type "video/mp4", and uses
 * startActivity, so no result returns to the activity.
 */
package com.melvera.redkangaroo.xiaomi.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.melvera.redkangaroo.xiaomi.model.FileResource;
import com.melvera.redkangaroo.xiaomi.task.PlayRecordTask;

class VideoCategoryVideoClickListener implements AdapterView.OnItemClickListener {
    final VideoCategoryDetailActivity activity;

    VideoCategoryVideoClickListener(VideoCategoryDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        FileResource video = activity.videos.get(position);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(video.path);
        Log.d("rk", "story =" + uri);
        intent.setClass(activity, VideoPlayer.class);

        Bundle bundle = new Bundle();
        bundle.putString("uri", video.path);
        bundle.putString("id", video.id);
        bundle.putString("name", video.name);
        intent.putExtras(bundle);
        // The explicit VideoPlayer class still chooses the target, and VideoPlayer reads the path
        // from the "uri" extra, not from this data Uri.
        intent.setDataAndType(Uri.parse(video.path), "video/mp4");
        activity.startActivity(intent);
        PlayRecordTask action = new PlayRecordTask(activity, video.id, video.path,
                video.thumb, video.name);
        action.start();
    }
}
