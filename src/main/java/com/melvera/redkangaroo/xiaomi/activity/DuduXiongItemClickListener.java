/*
 * Serves as DuduXiongActivity's list click handler: it writes the tapped position to the
 * activity's selectedIndex before reading the story, and hands VideoPlayer the story's path, id
 * and name under the "uri", "id" and "name" keys that VideoPlayer.onCreate reads back.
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

/**
 * Opens VideoPlayer for the tapped item in stories and starts a play record task for it.
 */
class DuduXiongItemClickListener implements AdapterView.OnItemClickListener {
    final DuduXiongActivity activity;

    DuduXiongItemClickListener(DuduXiongActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        activity.selectedIndex = position;
        FileResource story = activity.stories.get(position);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // This Uri is used only for logging; the extras carry the path string unchanged.
        Uri uri = Uri.parse(story.path);
        Log.d("rk", "story =" + uri);
        intent.setClass(activity, VideoPlayer.class);

        Bundle bundle = new Bundle();
        bundle.putString("uri", story.path);
        bundle.putString("id", story.id);
        bundle.putString("name", story.name);
        intent.putExtras(bundle);
        // startActivityForResult returns at once, so the PlayRecordTask below is started while the
        // player is still launching; request code 1 tags the result VideoPlayer sends back.
        activity.startActivityForResult(intent, 1);
        PlayRecordTask action = new PlayRecordTask(activity, story.id, story.path,
                story.thumb, story.name);
        action.start();
    }
}
