package com.melvera.redkangaroo.xiaomi.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

// 监听应用安装，卸载
public class PackageMonitor extends BroadcastReceiver {
	/**
	 * Every branch sends the same message, what 165, with the package name under key_package_name.
	 * The branches differ only in which broadcast action they match; the external-applications
	 * broadcasts carry a package list instead of a URI, and send one message per package.
	 */
	private Handler handler;

	public PackageMonitor(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// 卸载
		if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
			// Package broadcasts carry a package:<name> URI, so the scheme-specific part is the
			// bare name, e.g. com.example.app.
			String pkgName = intent.getData().getSchemeSpecificPart();
			Bundle bundle = new Bundle();
			bundle.putString("key_package_name", pkgName);
			Message msg = Message.obtain(null, 165);
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
		else if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
			// 安装
			String pkgName = intent.getData().getSchemeSpecificPart();
			Bundle bundle = new Bundle();
			bundle.putString("key_package_name", pkgName);
			Message msg = Message.obtain(null, 165);
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
		else if (action.equals(Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE) ||
				action.equals(Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE)) {
			for (String pkgName : intent.getStringArrayExtra(Intent.EXTRA_CHANGED_PACKAGE_LIST)) {
				Bundle bundle = new Bundle();
				bundle.putString("key_package_name", pkgName);
				Message msg = Message.obtain(null, 165);
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		}
	}
}
