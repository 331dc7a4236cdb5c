package com.melvera.redkangaroo.xiaomi.task;

import android.util.Log;

import com.melvera.redkangaroo.xiaomi.RedKangaroo;

public class UserActionTask extends Thread {

    private String action;
    private String userId;

    public UserActionTask(String action, String userId) {
        this.action = action;
        this.userId = userId;
    }

    @Override
    public void run() {
        super.run();
        Log.e("rk", "StObjUserActionTask " + action + "   " + userId);
        RedKangaroo.getInstance().getStatistics().trackAction(action, userId);
    }
}
