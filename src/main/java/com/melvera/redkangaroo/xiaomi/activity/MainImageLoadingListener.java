package com.melvera.redkangaroo.xiaomi.activity;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.View;

import com.melvera.redkangaroo.xiaomi.RedKangaroo;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * When the image has loaded, shows activeImage and activeButton and schedules hideActiveImageTask.
 * Start, failure and cancel do nothing.
 */
class MainImageLoadingListener implements ImageLoadingListener {
    final MainActivity activity;

    MainImageLoadingListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {

    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // A missing key reads as -1, so the first load for each app version takes the longer
        // branch.
        if (activity.preferences.getInt("key_introduce", -1) != RedKangaroo.getInstance().getVersionCode()) {
            SharedPreferences.Editor editor = activity.preferences.edit();
            editor.putInt("key_introduce", RedKangaroo.getInstance().getVersionCode());
            // commit writes synchronously, so the version is stored before the image is shown.
            editor.commit();
            activity.activeImage.setVisibility(View.VISIBLE);
            // The first showing for this version waits 30000 ms (30 s) before hideActiveImageTask
            // runs. Later showings in the else branch wait 8000 ms (8 s).
            activity.messageHandler.postDelayed(activity.hideActiveImageTask, 30000);
            activity.historyButton.setVisibility(View.GONE);
        } else {
            activity.activeImage.setVisibility(View.VISIBLE);
            activity.messageHandler.postDelayed(activity.hideActiveImageTask, 8000);
            activity.historyButton.setVisibility(View.GONE);
        }
        // Focus moves to activeButton so key navigation starts on it while the image is visible.
        activity.activeButton.setVisibility(View.VISIBLE);
        activity.activeButton.requestFocus();
        // The cover flow, and its focus background, exist only once the categories have loaded.
        if (activity.focusBackground != null) {
            activity.focusBackground.setVisibility(View.INVISIBLE);
        }
        activity.qrcodeImage.setVisibility(View.GONE);
        activity.historyButton.setVisibility(View.GONE);
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {

    }
}
