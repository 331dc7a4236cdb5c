/*
 * Receives the response text of one request from HttpClient.
 */
package com.zs.appstatistics.network;

public interface HttpCallback {
	void onFinished(String result);
}
