/*
 * Logs four strings, then reports one resource action to the statistics object of the RedKangaroo
 * singleton from its own thread. uid, title, url and resource id are passed through unchanged, in
 * that order.
 */
package com.melvera.redkangaroo.xiaomi.task;

import android.util.Log;

import com.melvera.redkangaroo.xiaomi.RedKangaroo;

public class ResourceActionTask extends Thread {

    private String actionTitle;
    private String actionUrl;
    private String resourceId;
    private String uid;

    public ResourceActionTask(String uid, String actionTitle, String actionUrl, String resourceId) {

        this.uid = uid;
        this.actionTitle = actionTitle;
        this.actionUrl = actionUrl;
        this.resourceId = resourceId;
    }

    @Override
    public void run() {
        super.run();

        Log.d("rk", "StObjResourceActionTask " + uid + "   " + actionTitle + "   " + actionUrl +"  " + resourceId);
        RedKangaroo.getInstance().getStatistics().trackActionWithResource(uid, actionTitle, actionUrl, resourceId);
    }
}
