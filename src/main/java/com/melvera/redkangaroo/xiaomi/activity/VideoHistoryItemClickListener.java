/*
 * Replays an entry from VideoHistoryActivity's historyItems: a tap opens VideoPlayer with the
 * entry's path, id and name as extras and then starts a PlayRecordTask for it. It records no
 * selected position and uses startActivity, so the player's RESULT_CANCELED result is not
 * delivered back.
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

class VideoHistoryItemClickListener implements AdapterView.OnItemClickListener {
    final VideoHistoryActivity activity;

    VideoHistoryItemClickListener(VideoHistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        FileResource video = activity.historyItems.get(position);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Parsed only for the log line; the extras carry the raw path.
        Uri uri = Uri.parse(video.path);
        Log.d("rk", "story =" + uri);
        intent.setClass(activity, VideoPlayer.class);

        Bundle bundle = new Bundle();
        bundle.putString("uri", video.path);
        bundle.putString("id", video.id);
        bundle.putString("name", video.name);
        intent.putExtras(bundle);
        activity.startActivity(intent);
        PlayRecordTask action = new PlayRecordTask(activity, video.id, video.path,
                video.thumb, video.name);
        action.start();
    }
}
