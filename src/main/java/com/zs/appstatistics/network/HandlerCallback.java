/*
 * Carries worker-thread results back to the HttpClient's callback on the handler's looper thread.
 */
package com.zs.appstatistics.network;

import android.os.Handler;
import android.os.Message;

class HandlerCallback implements Handler.Callback {

    final HttpClient client;

    HandlerCallback(HttpClient client) {
        this.client = client;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 100:
                client.callback.onFinished((String) msg.obj);
                break;
        }
        // Returning false lets the Handler's own handleMessage run as well.
        return false;
    }
}
