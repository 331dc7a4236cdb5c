/*
 * Handles a tap in RedKangrooActivity's videos list. It stores the position in currentIndex, opens
 * VideoPlayer with request code 1 and the video's path, id and name as the "uri", "id" and "name"
 * extras, then starts a PlayRecordTask with the video's id, path, thumb and name once the launch
 * call has returned.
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

class RedKangrooItemClickListener implements AdapterView.OnItemClickListener {
    final RedKangrooActivity activity;

    RedKangrooItemClickListener(RedKangrooActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        activity.currentIndex = position;
        FileResource video = activity.videos.get(position);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The Uri serves only the debug log; the player gets the path string and parses it itself.
        Uri uri = Uri.parse(video.path);
        Log.d("rk", "story =" + uri);
        intent.setClass(activity, VideoPlayer.class);

        Bundle bundle = new Bundle();
        bundle.putString("uri", video.path);
        bundle.putString("id", video.id);
        bundle.putString("name", video.name);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, 1);
        PlayRecordTask action = new PlayRecordTask(activity, video.id, video.path,
                video.thumb, video.name);
        action.start();
    }
}
