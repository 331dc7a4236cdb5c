/*
 * Runs one HTTP GET on its own thread with the Apache DefaultHttpClient and hands the outcome to
 * HttpClient's handler as a what-100 message, which HandlerCallback forwards to the callback. A
 * 200 response delivers its body decoded as UTF-8. A non-200 status, a ClientProtocolException or
 * an IOException delivers the fixed string 1004000 instead, so in each of those cases the callback
 * still gets a value. Every request builds its own client and shuts it down, so no connections are
 * shared between requests.
 */
package com.zs.appstatistics.network;

import android.os.Message;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.util.EntityUtils;

class GetRequestThread extends Thread {

    final HttpClient client;

    private final String url;

    GetRequestThread(HttpClient client, String url) {
        this.client = client;
        this.url = url;
    }

    @Override
    public void run() {

        // 创建 DefaultHttpClient 对象
        DefaultHttpClient httpclient = new DefaultHttpClient();

        BasicHttpParams params = new BasicHttpParams();
        params.setParameter("Content-Type", "application/json;charset=utf-8");

        // client.timeout is in milliseconds and bounds both connecting and each socket read.
        params.setParameter("http.connection.timeout", client.timeout);
        params.setParameter("http.socket.timeout", client.timeout);
        httpclient.setParams(params);

        // 创建 HttpGet 对象，传入要发送请求的地址
        HttpGet httpGet = new HttpGet(url);

        try {
            // 发送请求，获取 HttpResponse 对象
            HttpResponse httpResponse = httpclient.execute(httpGet);
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                String result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
                // 将返回结果传递给主线程的 Handler 处理
                Message msg = client.handler.obtainMessage();
                msg.obj = result;
                // 100 is the only code HandlerCallback acts on.
                msg.what = 100;
                client.handler.sendMessage(msg);
            } else {
                // 数据加载失败，返回默认值
                Message msg = client.handler.obtainMessage();
                msg.obj = "1004000";
                msg.what = 100;
                client.handler.sendMessage(msg);
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            // 数据加载失败，返回默认值
            Message msg = client.handler.obtainMessage();
            msg.obj = "1004000";
            msg.what = 100;
            client.handler.sendMessage(msg);
        } catch (IOException e) {
            e.printStackTrace();
            // 数据加载失败，返回默认值
            Message msg = client.handler.obtainMessage();
            msg.obj = "1004000";
            msg.what = 100;
            client.handler.sendMessage(msg);
        } finally {
            // Each request has its own client, so its connections are released here.
            httpclient.getConnectionManager().shutdown();
        }
    }
}
