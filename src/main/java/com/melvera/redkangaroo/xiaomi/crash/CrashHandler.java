/*
 * Installs itself as the process-wide default uncaught-exception handler and keeps the previous
 * handler to delegate to. When a throwable arrives, it starts a toast thread and gathers the app
 * version and the Build fields into deviceInfo. It then writes those values with the stack trace
 * to a timestamped log file and waits four seconds. Last, it either kills the process (API below
 * 17) or hands the throwable to the previous handler. init must run before any crash, because both
 * this handler and the toast thread read context.
 */
package com.melvera.redkangaroo.xiaomi.crash;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.melvera.redkangaroo.xiaomi.util.CommonUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CrashHandler
implements Thread.UncaughtExceptionHandler
{
    /**
     * Shared across crashes, because collectDeviceInfo only adds or overwrites entries, so values
     * from an earlier call remain.
     */
    private Map<String, String> deviceInfo = new HashMap<String, String>();
    private Thread.UncaughtExceptionHandler defaultHandler;
    private DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
    Context context;

    private CrashHandler()
    {
    }

    /**
     * The instance is created when InstanceHolder's class is initialized on the first call, so
     * nothing is constructed until getInstance is used.
     */
    public static final synchronized CrashHandler getInstance()
    {
      return InstanceHolder.INSTANCE;
    }

    public void init(Context context)
    {
      this.context = context;
      // Captured before the replacement so that uncaughtException can delegate to whatever handler
      // was installed before.
      this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
      Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable)
    {
      // handleException returns false only for a null throwable, and only then, with a previous
      // handler present, is the crash passed straight on with no logging or delay.
      if (!handleException(throwable) && this.defaultHandler != null)
      {
        this.defaultHandler.uncaughtException(thread, throwable);
        return;
      }
      // give the toast time to show before the process goes down
      try
      {
        Thread.sleep(4000L);
      }
      catch (InterruptedException interruptedException)
      {
      }
      // On API levels below JELLY_BEAN_MR1 the process is killed directly; from that level on, the
      // previous handler finishes the crash.
      int version = Build.VERSION.SDK_INT;
      if (version < Build.VERSION_CODES.JELLY_BEAN_MR1)
      {
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
        return;
      }
      this.defaultHandler.uncaughtException(thread, throwable);
    }

    private boolean handleException(Throwable ex)
    {
      if (ex == null)
      {
        return false;
      }
      new ToastThread(this).start();
      collectDeviceInfo(this.context);
      saveCrashLog(this.context, ex);
      return true;
    }

    public void collectDeviceInfo(Context ctx)
    {
      try
      {
        // A NameNotFoundException for the app's own package is logged, and the Build fields are
        // still collected.
        PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES);
        if (packageInfo != null)
        {
          String versionName;
          if (packageInfo.versionName == null)
            versionName = "null";
          else
            versionName = packageInfo.versionName;
          String versionCode = "" + packageInfo.versionCode;
          this.deviceInfo.put("versionName", versionName);
          this.deviceInfo.put("versionCode", versionCode);
        }
      }
      catch (PackageManager.NameNotFoundException e)
      {
        Log.e("rk", "an error occured when collect package info", e);
      }
      // Each declared Build field is read by reflection with a null receiver, which works for
      // static fields; a field that cannot be read or that holds null throws, and is logged and
      // skipped.
      Field[] fields = Build.class.getDeclaredFields();
      int count = fields.length;
      for (int k = 0; k < count; k++)
      {
        Field field = fields[k];
        try
        {
          field.setAccessible(true);
          this.deviceInfo.put(field.getName(), field.get(null).toString());
        }
        catch (Exception e)
        {
          Log.e("rk", "an error occured when collect crash info", e);
        }
      }
    }

  private String saveCrashLog(Context ctx, Throwable ex)
  {
    if (CommonUtils.isLogEnabled())
    {
      StringBuffer infoBuffer = new StringBuffer();
      for (Map.Entry<String, String> entry : this.deviceInfo.entrySet())
      {
        infoBuffer.append(entry.getKey() + "=" + entry.getValue() + "\n");
      }
      StringWriter stringWriter = new StringWriter();
      PrintWriter printWriter = new PrintWriter(stringWriter);
      ex.printStackTrace(printWriter);
      Throwable cause = ex.getCause();
      while (cause != null)
      {
        cause.printStackTrace(printWriter);
        cause = cause.getCause();
      }
      printWriter.close();
      StringBuffer report = infoBuffer.append(stringWriter.toString());
      try
      {
        // Named trace_ plus the time in yyyyMMdd_HHmmss form, so two crashes in the same second
        // get the same name and the later file replaces the earlier one.
        String fileName = "trace_" + this.dateFormat.format(new Date()) + ".log";
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
          File logDir = CommonUtils.getLogDir(ctx);
          if (!logDir.exists())
            logDir.mkdirs();
          File logFile = new File(logDir, fileName);
          FileOutputStream outputStream = new FileOutputStream(logFile);
          try
          {
            outputStream.write(report.toString().getBytes());
            outputStream.flush();
          }
          finally
          {
            outputStream.close();
          }
        }
        // The name is returned even when external storage is not mounted and nothing was written;
        // null comes back only when logging is off or an exception occurred.
        return fileName;
      }
      catch (Exception e)
      {
        Log.e("rk", "an error occured while writing file...", e);
      }
    }
    return null;
  }

  private static class InstanceHolder
    {
        static CrashHandler INSTANCE = new CrashHandler();
    }


}
