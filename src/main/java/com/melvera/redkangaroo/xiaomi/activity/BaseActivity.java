/*
 * Connects subclass activities to MessageService through Messengers and reports resume and pause
 * to the MobclickAgent analytics library. A subclass sets replyMessenger, then calls
 * bindMessageService with a MessageServiceConnection. On connect, that connection stores
 * serviceMessenger and sends a what-140 message carrying the class name and message mask, with
 * replyTo set. While serviceBound is true and serviceMessenger is non-null, sendMessage and
 * sendBundleMessage can deliver requests. unregisterAndUnbind sends the same data as what 142 and
 * then unbinds.
 */
package com.melvera.redkangaroo.xiaomi.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.melvera.redkangaroo.xiaomi.service.MessageService;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends Activity {

	protected Messenger serviceMessenger = null;
	// 是否已经BIND服务
	protected boolean serviceBound;
	/**
	 * Assigned by the subclass before binding; it is attached as replyTo on the register and
	 * unregister messages so the service has a target to answer.
	 */
	protected Messenger replyMessenger;


	@Override
	protected void onResume() {
	    super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
	    super.onPause();
		MobclickAgent.onPause(this);
	}
	
	protected final void bindMessageService(ServiceConnection conn) {
		Intent serviceIntent = new Intent(this, MessageService.class);
		bindService(serviceIntent, conn, Context.BIND_AUTO_CREATE);

		// Set as soon as the bind is requested, before onServiceConnected runs, so sends still
		// fail until serviceMessenger is non-null too.
		serviceBound = true;
	}

	protected final void unregisterAndUnbind(ServiceConnection conn, String className, int[] msgMask) {
		if (serviceBound) {
			if (serviceMessenger != null) {
				// Unregister ourselves from the service.
				Bundle bundle = new Bundle();
				// Same class name and mask as the registration bundle, so the service can match
				// this unregister to it.
				bundle.putString("key_class_name", className);
				bundle.putIntArray("key_interested_message", msgMask);

				Message msg = Message.obtain(null, 142);
				msg.setData(bundle);
				msg.replyTo = replyMessenger;
				try {
					// A RemoteException is ignored, so unbinding below still takes place.
					serviceMessenger.send(msg);
				} catch (RemoteException e) {
				}
			}
			// Then unbind.
			unbindService(conn);
			// Cleared so a second call, or a send after destroy, does nothing.
			serviceBound = false;
		}
	}
	
	protected final boolean sendBundleMessage(Bundle bundle) {
		if (serviceBound && serviceMessenger != null) {
			try {
				// Then we can send our request
				Message msg = Message.obtain(null, 117);
				msg.setData(bundle);
				serviceMessenger.send(msg);

				return true;
			} catch (RemoteException e) {
			}
		}

		// False when not bound, not yet connected, or the send threw.
		return false;
	}
	
	protected final boolean sendMessage(int what, Bundle data) {
		if (serviceBound && serviceMessenger != null) {
			try {
				// Then we can send our request
				Message msg = Message.obtain(null, what);
				// A null data leaves the message without a bundle; what alone is sent.
				if (data != null) {
					msg.setData(data);
				}
				serviceMessenger.send(msg);

				return true;
			} catch (RemoteException e) {
			}
		}

		return false;
	}
	
	/**
	 * Being an inner class, it writes the enclosing activity's serviceMessenger, which the send
	 * methods then use.
	 */
	protected final class MessageServiceConnection implements ServiceConnection {
		private final String className;
		private final int[] msgMask;
		public MessageServiceConnection(String className, int[] msgMask) {
			super();
			this.className = className;
			this.msgMask = msgMask;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			serviceMessenger = new Messenger(service);
			// First, we have to register ourselves
			// with the service.
			Bundle bundle = new Bundle();
			bundle.putString("key_class_name", className);
			bundle.putIntArray("key_interested_message", msgMask);

			Message msg = Message.obtain(null, 140);
			msg.setData(bundle);
			// replyMessenger is read at connect time, so it has to be assigned before
			// bindMessageService, as the subclasses do in onCreate.
			msg.replyTo = replyMessenger;
			try {
				serviceMessenger.send(msg);
			} catch (RemoteException e) {
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// If something went wrong and the service crashes/be disconnected,
			// set messenger to null.
			serviceMessenger = null;
		}
	}

}
