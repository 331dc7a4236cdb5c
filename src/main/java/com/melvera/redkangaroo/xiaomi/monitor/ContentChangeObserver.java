/*
 * Turns each content-change notification into a bare message, what 112, on the supplied Handler;
 * both onChange overloads send the same message, so receivers never learn which URI changed.
 */
package com.melvera.redkangaroo.xiaomi.monitor;

import android.annotation.SuppressLint;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

// 内容变更时通知 Handler
public class ContentChangeObserver extends ContentObserver {
	private Handler handler;

	public ContentChangeObserver(Handler handler) {
		super(handler);
		this.handler = handler;
	}

	@SuppressLint("NewApi")
	@Override
	public void onChange(boolean selfChange, Uri uri) {
		handler.sendEmptyMessage(112);
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		handler.sendEmptyMessage(112);
	}
}
