/*
 * A single process-wide manager that binds to MessageService when created and runs each request
 * through its own RequestMonitor thread. sendRequest checks the bundle and the network and refuses
 * a URL that already has a monitor in tasks; otherwise it starts a monitor. Monitors register
 * themselves and return their results to the service through sendBundleToService. Both send
 * methods do nothing until the binding has delivered serviceMessenger. destroy cancels the
 * monitors, unbinds and clears the singleton.
 */
package com.melvera.redkangaroo.xiaomi.network;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import com.melvera.redkangaroo.xiaomi.R;
import com.melvera.redkangaroo.xiaomi.util.NetworkUtils;
import com.melvera.redkangaroo.xiaomi.model.UploadFile;
import com.melvera.redkangaroo.xiaomi.service.MessageService;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RequestManager
{
  public static final String TAG = RequestManager.class.getCanonicalName();
  /**
   * volatile so that the double-checked locking in getInstance publishes a fully built instance.
   */
  private static volatile RequestManager instance = null;
  private final Context context;
  /**
   * Active monitors keyed by URL; sendRequest refuses a URL already present here, and each
   * RequestMonitor adds and removes its own entry.
   */
  private final ConcurrentHashMap<String, RequestMonitor> tasks;
  private boolean bound;
  private ReplyHandler replyHandler;
  final Messenger replyMessenger;
  Messenger serviceMessenger = null;
  private ServiceConnection connection = new MessengerConnection(this);

  private RequestManager(Context context) {
      this.context = context;
      this.replyHandler = new ReplyHandler();
      this.replyMessenger = new Messenger(this.replyHandler);
      this.tasks = new ConcurrentHashMap();
      // bound is set at once, but serviceMessenger stays null until MessengerConnection's
      // onServiceConnected runs, and until then sends are dropped.
      bindService();
  }

  void bindService()
  {
      this.context.bindService(new Intent(this.context, MessageService.class), this.connection, Context.BIND_AUTO_CREATE);
      this.bound = true;
  }

  void unbindService()
  {
    if (this.bound)
    {
      // Message 142 is sent to the service only if a connection exists, and the unbind happens
      // either way.
      if (this.serviceMessenger != null)
        try
        {
          Bundle bundle = new Bundle();
          bundle.putString("key_class_name", TAG);
          Message message = Message.obtain(null, 142);
          message.setData(bundle);
          this.serviceMessenger.send(message);
      }
      catch (RemoteException e)
      {
      }
      this.context.unbindService(this.connection);
      this.bound = false;
    }
  }

  /**
   * The context is used only by the call that creates the instance; later calls return that
   * instance whatever context they pass.
   */
  public static final RequestManager getInstance(Context context)
  {
      if (instance == null)
        synchronized (RequestManager.class)
        {
          if (instance == null)
          {
              instance = new RequestManager(context);
          }
        }
      return instance;
  }

  public boolean sendRequest(Bundle bundle)
  {
      if (bundle == null)
        Toast.makeText(this.context, R.string.illegal_data, Toast.LENGTH_SHORT).show();
      else
        if (!NetworkUtils.isNetworkAvailable(this.context))
        {
            // With no network, the request is answered at once: a reply with status "100", no
            // body, the request code and the optional flags is sent to the service as message 118,
            // and false is returned.
            Toast.makeText(this.context, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
            Bundle reply = new Bundle();
            int requestCode = bundle.getInt("key_request_code");
            boolean containsAutoLoad = bundle.containsKey("key_auto_load");
            boolean containsKeyFlag = bundle.containsKey("key_flag");
            reply.putInt("key_request_code", requestCode);
            if (containsAutoLoad)
              reply.putBoolean("key_auto_load", bundle.getBoolean("key_auto_load"));
            if (containsKeyFlag)
              reply.putBoolean("key_flag", bundle.getBoolean("key_flag"));
            String[] response = { "100", null };
            reply.putStringArray("key_received_data", response);
            Message message = Message.obtain(null, 118);
            message.setData(reply);
            sendMessage(message);
        } else {
            // Set so that the monitor and task can read UploadFile parcelables from the bundle.
            bundle.setClassLoader(UploadFile.class.getClassLoader());
            String url = bundle.getString("key_url");
            if (this.tasks.containsKey(url))
              Log.e("rk", "Network Tasks containsKey: " + url);
            else
            {
                new RequestMonitor(this, bundle).start();
                return true;
            }
        }
      return false;
  }

  public boolean cancelRequest(String url)
  {
      // Always returns true, even when url is not in tasks.
      if (this.tasks.containsKey(url))
        this.tasks.remove(url).cancel();
      return true;
  }

  /**
   * Cancels every monitor, clears the map, unbinds and resets the singleton, so the next
   * getInstance builds and binds a new manager.
   */
  public final boolean destroy()
  {
      if (this.tasks != null)
      {
          Iterator iterator = this.tasks.entrySet().iterator();
          while (iterator.hasNext()) {
              Map.Entry next = (Map.Entry)iterator.next();
              ((RequestMonitor)next.getValue()).cancel();
          }
          this.tasks.clear();
      }
      unbindService();
      instance = null;
      return true;
  }

  public final boolean hasTasks()
  {
    return this.tasks.size() > 0;
  }

  public final void addTask(String url, RequestMonitor monitor)
  {
    // Keeps the first monitor registered for a URL; a later one for the same URL is not stored.
    if (!this.tasks.containsKey(url))
      this.tasks.put(url, monitor);
  }

  public final void removeTask(String url)
  {
    if (this.tasks.containsKey(url))
      this.tasks.remove(url);
  }

  public final void sendBundleToService(Bundle bundle)
  {
      try
      {
          if ((this.bound) && (this.serviceMessenger != null))
          {
              // The message code comes from key_message_type in the bundle and is -1 when that key
              // is absent; HttpRequestTask sets it to 118.
              Message message = Message.obtain(null, bundle.getInt("key_message_type", -1));
              message.setData(bundle);
              this.serviceMessenger.send(message);
          }
      } catch (RemoteException e) {
      }
  }

  public final void sendMessage(Message message)
  {
    try
    {
      if ((this.bound) && (this.serviceMessenger != null))
        this.serviceMessenger.send(message);
      return;
    }
    catch (RemoteException e)
    {
    }
  }

  private static final class ReplyHandler extends Handler
    {
        @Override
        public void handleMessage(Message message)
        {
            super.handleMessage(message);
        }
    }
}
