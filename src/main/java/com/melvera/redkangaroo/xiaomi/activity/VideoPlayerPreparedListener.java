/*
 * Hides VideoPlayer's loading view once the MediaPlayer has prepared the video, so the view
 * inflated in onCreate gives way to playback.
 */
package com.melvera.redkangaroo.xiaomi.activity;

import android.media.MediaPlayer;
import android.view.View;

class VideoPlayerPreparedListener implements MediaPlayer.OnPreparedListener {
   final VideoPlayer player;
    VideoPlayerPreparedListener(VideoPlayer player) {
        this.player = player;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        player.loadingView.setVisibility(View.GONE);
    }
}
