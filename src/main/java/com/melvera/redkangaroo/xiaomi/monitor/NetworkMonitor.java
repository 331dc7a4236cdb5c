/*
 * Turns connectivity broadcasts into a message on the given handler, so the work happens on the
 * handler's thread rather than in the receiver.
 */
package com.melvera.redkangaroo.xiaomi.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;

// 监听网络连接变化
public class NetworkMonitor extends BroadcastReceiver {
	/**
	 * Sends the empty message 114 on every connectivity change. MessageService's handler forwards
	 * 114 to the clients subscribed to it, and nothing else posts that code. Clients check the
	 * network state themselves.
	 */
	private Handler handler;

	public NetworkMonitor(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Other actions delivered to this receiver are ignored. The message carries no payload,
		// because the new state is not read from the intent.
		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
			handler.sendEmptyMessage(114);
		}
	}
}
