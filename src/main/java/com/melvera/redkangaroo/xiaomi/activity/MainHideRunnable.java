/*
 * When run, sets MainActivity's activeImage to GONE, which removes it from layout rather than just
 * hiding it, so it can be posted to a Handler to hide the image later.
 */
package com.melvera.redkangaroo.xiaomi.activity;

import android.view.View;

class MainHideRunnable implements Runnable {
    final MainActivity activity;

    MainHideRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.activeImage.setVisibility(View.GONE);

    }
}
