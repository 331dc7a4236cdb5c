/*
 * Starts one worker thread per request. The result is routed through a Handler bound to the main
 * looper, so any result a worker delivers reaches HttpCallback.onFinished on the main thread,
 * whichever thread called get or post.
 */
package com.zs.appstatistics.network;

import android.os.Handler;
import android.os.Looper;

public class HttpClient {

    private static final String contentType = "application/json;charset=utf-8";
    private static final String accept = "*/*";
    private static final String userAgent = "Mozilla/5.0 (Windows; U; Windows NT 5.1; en-US; rv:1.9.1) Gecko/20090624 Firefox/3.5";
    private static final int bufferSize = 1024;

    /**
     * In milliseconds; the worker threads use it for both connect and read timeouts, which is 50
     * seconds each.
     */
    int timeout = 50000;
    Handler handler;
    HttpCallback callback;

    public HttpClient(HttpCallback callback) {
        this.callback = callback;

        handler =  new Handler(Looper.getMainLooper(), new HandlerCallback(this));
    }

    public void get(String url) {
        new GetRequestThread(this, url).start();
    }

    public void post(String url, String body, boolean isPost, String charset) {
        new PostRequestThread(this, url, isPost, body, charset).start();
    }

}
