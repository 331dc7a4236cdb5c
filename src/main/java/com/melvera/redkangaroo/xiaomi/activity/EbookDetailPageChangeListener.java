/*
 * Reacts to page changes in EbookDetailActivity's pager by pausing the activity's mediaPlayer if
 * it is playing and, when autoPlay is on, starting an AudioPlayTask for the new page's audioUrl.
 * Scroll and scroll-state callbacks do nothing.
 */
package com.melvera.redkangaroo.xiaomi.activity;

import android.support.v4.view.ViewPager;
import android.util.Log;

import com.melvera.redkangaroo.xiaomi.model.SlidePage;

class EbookDetailPageChangeListener implements ViewPager.OnPageChangeListener {
    final EbookDetailActivity activity;

    EbookDetailPageChangeListener(EbookDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        Log.d("rk", "onPageSelected");
        // mediaPlayer may not exist yet, so it is checked before isPlaying is called.
        if (activity.mediaPlayer != null && activity.mediaPlayer.isPlaying()) {
            activity.mediaPlayer.pause();
            Log.d("rk", "mMediaPlayer.isPlaying()");
        }
        if (activity.autoPlay) {
            SlidePage page = activity.ebookPages.get(position);
            // AudioPlayTask is an inner class of the activity, so it is built through that
            // instance; the pager position must be a valid index into ebookPages.
            activity.new AudioPlayTask(page.audioUrl).execute();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
