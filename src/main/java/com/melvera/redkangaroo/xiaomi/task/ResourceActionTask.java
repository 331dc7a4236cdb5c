package com.melvera.redkangaroo.xiaomi.task;

import android.util.Log;

import com.melvera.redkangaroo.xiaomi.RedKangaroo;

public class ResourceActionTask extends Thread {

    private String resourceId;
    private String resourceUrl;
    private String resourceName;
    private String action;

    public ResourceActionTask(String action, String resourceId, String resourceUrl, String name) {

        this.action = action;
        this.resourceId = resourceId;
        this.resourceUrl = resourceUrl;
        this.resourceName = name;
    }

    @Override
    public void run() {
        super.run();

        Log.d("rk", "StObjResourceActionTask " + action + "   " + resourceId + "   " + resourceUrl +"  " + resourceName);
        RedKangaroo.getInstance().getStatistics().trackActionWithResource(action, resourceId, resourceUrl, resourceName);
    }
}
