/*
 * Callback for StatisticsTracker requests that only logs the server reply.
 */
package com.zs.appstatistics;

import android.util.Log;

import com.zs.appstatistics.network.HttpCallback;

class TrackerCallback implements HttpCallback {
    
    final StatisticsTracker tracker;
    
    TrackerCallback(StatisticsTracker tracker) {
        this.tracker = tracker;
    }
    
    @Override
    public void onFinished(String result) {
        // Runs on the main thread through HttpClient's main-looper handler.
        Log.v("DoNetWork__httpFinished", result);
    }
}
