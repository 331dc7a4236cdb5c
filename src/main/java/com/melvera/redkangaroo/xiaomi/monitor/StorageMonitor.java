/*
 * Turns media-eject broadcasts into a message on the given handler, so the reaction runs on that
 * handler's thread.
 */
package com.melvera.redkangaroo.xiaomi.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

// 监听存储卡弹出
public class StorageMonitor extends BroadcastReceiver {
	/**
	 * Sends the empty message 110 when storage is being ejected. MessageService's handler forwards
	 * 110 to the clients subscribed to it, and nothing else posts that code.
	 */
	private Handler handler;

	public StorageMonitor(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Only the eject action triggers the message, and it arrives while the storage is still
		// mounted. Other actions are ignored.
		if (Intent.ACTION_MEDIA_EJECT.equals(action)) {
			handler.sendEmptyMessage(110);
		}
	}
}
