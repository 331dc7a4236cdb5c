/*
 * Sends one request with HttpURLConnection on its own thread, writing a URL-encoded body as a POST
 * when isPost is set. It then reads the whole response, decodes it with the given charset and
 * posts it to HttpClient's handler with what 100. Any exception is only printed, so in that case
 * no message is sent and the callback is not called. The stream and the connection are released in
 * finally on every path.
 */
package com.zs.appstatistics.network;

import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.http.util.ByteArrayBuffer;

class PostRequestThread extends Thread {

    final HttpClient client;

    private final String url;
    private final boolean isPost;
    private final String body;
    private final String charset;

    PostRequestThread(HttpClient client, String url, boolean isPost, String body, String charset) {
        this.client = client;
        this.url = url;
        this.isPost = isPost;
        this.body = body;
        this.charset = charset;
    }

    @Override
    public void run() {

        InputStream inStream = null;
        HttpURLConnection httpURLConnection = null;

        try {
            // Unless isPost sets POST below, the connection keeps its default method, GET.
            httpURLConnection = (HttpURLConnection) new URL(url).openConnection();
            // Allows client.timeout milliseconds each for connecting and for every read.
            httpURLConnection.setReadTimeout(client.timeout);
            httpURLConnection.setConnectTimeout(client.timeout);
            httpURLConnection.setUseCaches(false);
            httpURLConnection.setInstanceFollowRedirects(true);
            httpURLConnection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
            httpURLConnection.setRequestProperty("Accept", "*/*");
            httpURLConnection.setRequestProperty("User-Agent",
                    "Mozilla/5.0 (Windows; U; Windows NT 5.1; en-US; rv:1.9.1) Gecko/20090624 Firefox/3.5");

            if (isPost) {
                // 设置为POST请求
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setRequestMethod("POST");

                // 设置 post请求 表单提交值
                OutputStream outputStream = null;

                try {
                    // The whole body is URL-encoded as one string, so characters such as = and &
                    // are escaped too instead of separating form fields.
                    outputStream = httpURLConnection.getOutputStream();
                    // 将参数转为字节数组
                    byte[] data = URLEncoder.encode(body, charset).getBytes();
                    // 写入参数
                    outputStream.write(data);
                    outputStream.flush();
                } finally {
                    // finally 保证流关闭
                    if (outputStream != null)
                        outputStream.close();
                }
            }

            // For HTTP error statuses getInputStream throws, so those responses end in the catch
            // and send no message.
            inStream = httpURLConnection.getInputStream();
            byte[] buffer = new byte[1024];
            // 2048 is only the starting capacity; the buffer grows as 1024-byte chunks are
            // appended.
            ByteArrayBuffer responseBuffer = new ByteArrayBuffer(2048);

            int len = 0;
            while ((len = inStream.read(buffer)) != -1) {
                responseBuffer.append(buffer, 0, len);
            }

            byte[] rawResponse = responseBuffer.toByteArray();
            // Decoding waits for the full body so that multibyte characters split across chunks
            // stay intact.
            String result = new String(rawResponse, charset);
            // 将返回结果传递给主线程的 Handler 处理
            Message msg = new Message();
            msg.obj = result;
            msg.what = 100;
            client.handler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inStream != null)
                try {
                    inStream.close();
                } catch (IOException e) {
                }
            if (httpURLConnection != null)
                httpURLConnection.disconnect();
        }
    }
}
