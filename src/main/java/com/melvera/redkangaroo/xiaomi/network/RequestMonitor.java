/*
 * Supervises one HttpRequestTask. It registers itself with the RequestManager under the request
 * URL, starts the task and polls it every 500 ms. Polling ends on completion, on cancel, or once
 * more than 10 seconds have passed since construction, unless key_long_task is true. It then
 * unregisters and forwards the task's result bundle to the service.
 */
package com.melvera.redkangaroo.xiaomi.network;

import android.os.Bundle;
import android.util.Log;

import com.melvera.redkangaroo.xiaomi.util.CommonUtils;

public class RequestMonitor extends Thread
{
  private final RequestManager manager;
  private final Bundle bundle;
  private final long startTime;
  private HttpRequestTask task;
  private volatile boolean cancelled = false;

  public RequestMonitor(RequestManager manager, Bundle bundle)
  {
    this.manager = manager;
    this.bundle = bundle;
    // Taken at construction, so time spent before the thread starts counts toward the 10-second
    // limit.
    this.startTime = CommonUtils.currentTimeMillis();
  }

  @Override
  public void run()
  {
    super.run();
      String url = this.bundle.getString("key_url");
      boolean longTask = this.bundle.getBoolean("key_long_task", false);
      // A bundle without key_url produces no task and no reply.
      if (url != null) {
          this.task = new HttpRequestTask(this.bundle);
          if (this.task != null) {
              this.manager.addTask(url, this);
              Log.e("rk", "NetworkTaskMonitor - > addTask " + url);
              this.task.start();
              long now;
              // poll until the task completes, is cancelled or, unless long-running, exceeds 10s
              while (!cancelled) {
                  if (this.task.complete) {
                      Log.e("rk", "NetworkTaskMonitor - > mTask.mComplete !!! break");
                      break;
                  }
                  try {
                      Thread.sleep(500L);
                  } catch (Exception e) {
                  }
                  now = CommonUtils.currentTimeMillis();
                  if (!longTask && (now - this.startTime > 10000L) && (!this.task.complete)) {
                      Log.e("rk", "NetworkTaskMonitor - > over time !!!!!!!!!!!!!!!");
                      break;
                  }
              }
              this.manager.removeTask(url);
              Log.e("rk", "NetworkTaskMonitor - > removeTask " + url);
              Log.e("rk", "NetworkTaskMonitor - > mTask.mComplete " + task.complete);
              String[] outcome = new String[2];
              // A finished task that caught an exception is reported as "200" with its result code
              // in the JSON message; for example, an IOException gives {"code":0,"message":"0"}. A
              // task still running after a timeout or cancel is reported as "400" with its current
              // result code.
              if (task.complete) {
                  if (task.getResultCode() != -1) {
                      outcome[0] = "200";
                      outcome[1] = "{\"code\":0,\"message\":\"" + task.getResultCode() + "\"}";
                      task.result.putStringArray("key_received_data", outcome);
                  }
              } else {
                  outcome[0] = "400";
                  outcome[1] = "{\"code\":0,\"message\":\"" + task.getResultCode() + "\"}";
                  task.result.putStringArray("key_received_data", outcome);
              }
              this.manager.sendBundleToService(this.task.result);
              this.task = null;
          }
      }
  }

  public final void cancel()
  {
    // Only stops the polling loop, within about 500 ms; the monitor still unregisters and sends a
    // result for the unfinished task.
    this.cancelled = true;
    if (this.task != null);
  }
}
