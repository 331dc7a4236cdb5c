/*
 * Handles a tap in AllAudioActivity's list by storing the position in currentIndex and opening
 * StoryPreviewActivity with request code 1 for the tapped MediaResource, passing its image URL
 * list, first audio URL, title and id as extras.
 */
package com.melvera.redkangaroo.xiaomi.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.melvera.redkangaroo.xiaomi.model.MediaResource;

class AllAudioItemClickListener implements AdapterView.OnItemClickListener {
    final AllAudioActivity activity;

    AllAudioItemClickListener(AllAudioActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        activity.currentIndex = position;
        MediaResource resource = activity.audios.get(position);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setClass(activity, StoryPreviewActivity.class);
        // The preview always opens at the first image.
        intent.putExtra("key_index", 0);
        intent.putStringArrayListExtra("key_preview_images", resource.imageUrls);
        // Only the first audio URL is passed, so audioUrls must hold at least one entry or get(0)
        // throws IndexOutOfBoundsException.
        intent.putExtra("key_audio_uri", resource.audioUrls.get(0));
        intent.putExtra("key_title", resource.title);
        intent.putExtra("key_audio_id", resource.id);

        activity.startActivityForResult(intent, 1);
    }
}
