/*
 * Logs a uid and an action title, then reports that single user action to the statistics object of
 * the RedKangaroo singleton from its own thread.
 */
package com.melvera.redkangaroo.xiaomi.task;

import android.util.Log;

import com.melvera.redkangaroo.xiaomi.RedKangaroo;

public class UserActionTask extends Thread {

    private String uid;
    private String actionTitle;

    public UserActionTask(String uid, String actionTitle) {
        this.uid = uid;
        this.actionTitle = actionTitle;
    }

    @Override
    public void run() {
        super.run();
        Log.e("rk", "StObjUserActionTask " + uid + "   " + actionTitle);
        RedKangaroo.getInstance().getStatistics().trackAction(uid, actionTitle);
    }
}
