/*
 * ViewPager calls transformPage for every attached page on each scroll frame, and this method sets
 * the page's scale and alpha from its offset.
 */
package com.melvera.redkangaroo.xiaomi.transformer;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Fades and shrinks pages as they leave the centre of the preview pager. position is 0 for the
 * page in view, -1 one page to the left and 1 one page to the right. Pages at or beyond one page
 * away are hidden.
 */
public class PreviewPageTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.5f;

    @Override
    public void transformPage(View page, float position) {
        if (position <= -1f || position >= 1f) {
            page.setAlpha(0f);
        } else {
            // Scale falls linearly from 1 at the centre to 0.85 at an offset of 0.15 and stays
            // there. Alpha maps that scale range onto 0.5 to 1, so an offset of 0.1 gives scale
            // 0.9 and alpha 0.5 + (0.05 / 0.15) * 0.5 ≈ 0.67. Hidden pages keep their last scale
            // until they come back into range.
            float scale = Math.max(MIN_SCALE, 1f - Math.abs(position));
            page.setScaleX(scale);
            page.setScaleY(scale);
            page.setAlpha(MIN_ALPHA + (scale - MIN_SCALE) / (1f - MIN_SCALE) * (1f - MIN_ALPHA));
        }
    }
}
