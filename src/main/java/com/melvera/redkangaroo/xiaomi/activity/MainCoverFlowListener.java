/*
 * Scroll-position listener for MainActivity's FeatureCoverFlow whose two callbacks are empty, so
 * neither settling on a position nor scrolling changes any state.
 */
package com.melvera.redkangaroo.xiaomi.activity;

import it.moondroid.coverflow.components.ui.containers.FeatureCoverFlow;

class MainCoverFlowListener implements FeatureCoverFlow.OnScrollPositionListener {
    final MainActivity activity;

    MainCoverFlowListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrolledToPosition(int position) {

    }

    @Override
    public void onScrolling() {

    }
}
