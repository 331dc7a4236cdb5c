/*
 * Shows the crash toast from its own thread: it prepares a Looper so the Toast can be created off
 * the main thread, then loops so the toast stays displayed.
 */
package com.melvera.redkangaroo.xiaomi.crash;

import android.os.Looper;
import android.widget.Toast;

import com.melvera.redkangaroo.xiaomi.R;

class ToastThread extends Thread
{
  final CrashHandler crashHandler;

  ToastThread(CrashHandler crashHandler)
  {
    this.crashHandler = crashHandler;
  }

  @Override
  public void run()
  {
    Looper.prepare();
    Toast.makeText(this.crashHandler.context, R.string.exception_message, Toast.LENGTH_LONG).show();
    Looper.loop();
  }
}
