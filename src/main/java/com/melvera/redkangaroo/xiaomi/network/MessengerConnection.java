/*
 * Links RequestManager to MessageService. On connect, it wraps the binder in a Messenger, stores
 * it on the manager and sends message 140 carrying the manager's TAG, with replyTo set to the
 * manager's reply messenger. On disconnect, it clears the stored messenger so the manager's sends
 * are skipped.
 */
package com.melvera.redkangaroo.xiaomi.network;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

class MessengerConnection
  implements ServiceConnection
{
  final RequestManager manager;

  MessengerConnection(RequestManager manager)
  {
    this.manager = manager;
  }

  @Override
  public void onServiceConnected(ComponentName componentName, IBinder binder)
  {
      this.manager.serviceMessenger = new Messenger(binder);
      Bundle bundle = new Bundle();
      bundle.putString("key_class_name", RequestManager.TAG);
      Message message = Message.obtain(null, 140);
      message.setData(bundle);
      message.replyTo = this.manager.replyMessenger;
    try
    {
        this.manager.serviceMessenger.send(message);
    }
    catch (RemoteException e)
    {
    }
  }

  @Override
  public void onServiceDisconnected(ComponentName componentName)
  {
      this.manager.serviceMessenger = null;
  }
}
