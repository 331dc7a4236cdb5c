/*
 * Runs one HTTP request, described by a request Bundle, on its own thread and leaves the outcome
 * in the public result Bundle. run reads the URL, method, extra params, body data and upload files
 * from the bundle, then appends fixed device and app query parameters. For POST it sends either a
 * multipart or a JSON body. It stores a two-element array of status code and response text under
 * key_received_data. complete is set only after the connection is cleaned up, and a RequestMonitor
 * polls it together with getResultCode to decide what to report.
 */
package com.melvera.redkangaroo.xiaomi.network;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.melvera.redkangaroo.xiaomi.RedKangaroo;
import com.melvera.redkangaroo.xiaomi.RuntimeSettings;
import com.melvera.redkangaroo.xiaomi.util.CommonUtils;
import com.melvera.redkangaroo.xiaomi.util.HttpUtils;
import com.melvera.redkangaroo.xiaomi.model.UploadFile;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

public class HttpRequestTask extends Thread
{
    private static final int BUFFER_SIZE = 8192;
    public final Bundle result;
    private final Bundle request;
    boolean complete = false;
    /**
     * Stays -1 unless run catches an exception: 1 for a malformed URL, 0 for any other
     * IOException.
     */
    private int resultCode = -1;
    public HttpRequestTask(Bundle request)
    {
        this.request = request;
        // Needed before key_files is read, so that the Bundle can unparcel the UploadFile list.
        this.request.setClassLoader(UploadFile.class.getClassLoader());
        this.result = new Bundle();
    }

  @Override
  public void run()
  {
    super.run();
    int requestCode = this.request.getInt("key_request_code");
    String url = this.request.getString("key_url");
    String method = this.request.getString("key_request_method");
      ArrayList<String> params = this.request.getStringArrayList("key_params");
    int dataMode = this.request.getInt("key_mode", 0);
    String data = this.request.getString("key_data");
    ArrayList<UploadFile> files = this.request.getParcelableArrayList("key_files");
    boolean nocache = this.request.getBoolean("key_no_cache");
    boolean hasAutoLoad = this.request.containsKey("key_auto_load");
    boolean hasFlag = this.request.containsKey("key_flag");
    // The result echoes the request code and the optional key_auto_load and key_flag values, so
    // the receiver can match the reply to its request.
    this.result.putInt("key_message_type", 118);
    this.result.putInt("key_request_code", requestCode);
    if (hasAutoLoad)
      this.result.putBoolean("key_auto_load", this.request.getBoolean("key_auto_load"));
    if (hasFlag)
      this.result.putBoolean("key_flag", this.request.getBoolean("key_flag"));
    StringBuilder builder = new StringBuilder();
      // The URL is expected to carry no query of its own, since this query always starts with '?'.
      // Only Build.MODEL is encoded here, and each key_params entry is appended after '&' as
      // given.
      builder.append("?device_imei=")
          .append(RedKangaroo.getInstance().getPhoneDeviceId()).
              append("&app_version=")
              .append(RedKangaroo.getInstance().getVersionCode()).
              append("&platform_type="
              + 4).append("&app_type="
          + 2).append("&equipment_model=")
          .append(CommonUtils.encodeParam(Build.MODEL)).
              append("&channel=")
              .append(RedKangaroo.getInstance().getUmengChannel());
    if (params != null && params.size() > 0)
    {
      for (String param : params)
        builder.append("&").append(param);
    }
    String fullUrl = url + builder.toString();
    Log.e("rk", "get data from:  requestCode: " + requestCode + " url: " + fullUrl + " with method: " + method + " with params: " + params + " with data: " + data + "-------------------------------7db372eb000e2--\r\n" + " with nocache: " + nocache + " via thread: " + getName());
    // values[0] starts as "400" and values[1] as null, and that is what gets reported if the
    // connection fails before a status code is read.
    String[] values = new String[2];
    values[0] = "400";
    byte[] bytes = null;
    if (data == null)
        bytes = null;
    else
        bytes = data.getBytes();
    BufferedReader reader = null;
    HttpURLConnection connection = null;
    BufferedOutputStream stream = null;
    int statusCode;
    StringBuilder text;
    byte[] buffer;
    Iterator it;
      try {
          connection = (HttpURLConnection)new URL(fullUrl).openConnection();
          connection.setConnectTimeout(10000);
          connection.setRequestMethod(method);
          connection.setRequestProperty("Charset", "UTF-8");
          connection.setRequestProperty("Connection", "keep-alive");
          connection.setRequestProperty("User-Agent", HttpUtils.getUserAgent());
          // Without key_no_cache, responses up to RuntimeSettings.cacheTimeout seconds stale may
          // be accepted from a cache.
          if (nocache)
              connection.addRequestProperty("Cache-Control", "no-cache");
          else {
              connection.addRequestProperty("Cache-Control", "max-stale=" + RuntimeSettings.cacheTimeout);
          }
          if (method.equals("POST"))
              switch (dataMode) {
                  // Mode 0 sends multipart form data with the boundary declared here. Chunked
                  // streaming is turned on only when files are attached, so file content is
                  // streamed out instead of first being held in memory.
                  case 0:
                      connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=-----------------------------7db372eb000e2");
                      connection.setDoOutput(true);
                      connection.setDoInput(true);
                      if ((files != null) && (files.size() > 0)) {
                          connection.setChunkedStreamingMode(10240);
                      }
                      break;
                  // Mode 1 sends the data string as JSON with a fixed Content-Length equal to its
                  // byte count, so exactly those bytes must be written later.
                  case 1:
                      connection.setRequestProperty("Content-Type", "application/json");
                      connection.setDoOutput(true);
                      connection.setDoInput(true);
                      connection.setFixedLengthStreamingMode(bytes.length);
                      break;
              }
          else {
              // Requests other than POST get this content type and send no body.
              connection.setRequestProperty("Content-Type", "text/xml");
          }
          connection.connect();
          if (method.equals("POST"))
          {
              stream = new BufferedOutputStream(connection.getOutputStream());
              switch (dataMode) {
                  case 0:
                      // The body opens with a boundary line, followed by the raw data bytes, then
                      // one part per existing file, then the closing boundary with a trailing --.
                      stream.write("-------------------------------7db372eb000e2\r\n".getBytes());
                      if (bytes != null)
                          stream.write(bytes);
                      if ((files != null) && (files.size() > 0)) {
                          buffer = new byte[BUFFER_SIZE];
                          text = null;
                          BufferedInputStream buffis = null;
                          FileInputStream fis = null;
                          String filePath = null;
                          File localFile = null;
                          int bytesRead = 0;
                          UploadFile uploadFile;
                          for (it = files.iterator(); it.hasNext();) {
                              uploadFile = (UploadFile) it.next();
                              filePath = uploadFile.path;
                              localFile = new File(filePath);
                              // A path that is missing or is not a regular file is logged and
                              // skipped, so the rest of the upload still goes out.
                              if (!localFile.exists() || !localFile.isFile())
                              {
                                  Log.e("rk", "thread can not find: " + filePath);
                              } else {
                                  fis = new FileInputStream(localFile);
                                  buffis = new BufferedInputStream(fis);
                                  try {
                                      text = buildPartHeader(uploadFile);
                                      Log.e("rk", "start uploading: " + filePath + " : " + text.toString());
                                      stream.write(text.toString().getBytes());
                                      // The file is copied in reads of up to BUFFER_SIZE (8192)
                                      // bytes; for example, a 20000-byte file takes three reads of
                                      // 8192, 8192 and 3616 bytes.
                                      while ((bytesRead = buffis.read(buffer, 0, buffer.length)) != -1) {
                                          stream.write(buffer, 0, bytesRead);
                                      }
                                  } finally {
                                      buffis.close();
                                  }
                                  Log.e("rk", " uploaded!");
                                  // A CRLF ends each file part before the next boundary.
                                  stream.write("\r\n".getBytes());
                              }
                          }
                      }
                      stream.write("-------------------------------7db372eb000e2--\r\n".getBytes());
                      break;
                  case 1:
                      stream.write(bytes);
                      break;
              }

              stream.flush();
          }

          statusCode = connection.getResponseCode();
          values[0] = String.valueOf(statusCode);
          // Only a 200 response body is read. readLine drops line terminators, so a multi-line
          // body arrives joined without newlines. Any other status leaves values[1] null.
          if (statusCode == HttpURLConnection.HTTP_OK) {
              reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
              text = new StringBuilder();
              String line;
              while ((line = reader.readLine()) != null) {
                  text.append(line);
              }
              values[1] = text.toString();
              reader.close();
          } else {
              values[1] = null;
          }
      } catch (MalformedURLException e) {
          this.resultCode = 1;
          Log.e("rk", "can not data from: " + fullUrl + " reason: " + e.getMessage());
      } catch (IOException e) {
          this.resultCode = 0;
          Log.e("rk", "can not data from: " + fullUrl + " reason: " + e.getMessage());
      }
      finally
      {
          // Cleanup runs on success and after either caught exception, and failures while closing
          // are ignored.
          if (connection != null)
              connection.disconnect();
          if (stream != null)
              try
                    {
                        stream.close();
                    } catch (IOException e) {
                    }
                if (reader != null)
                    try {
                        reader.close();
                    } catch (IOException e) {
                    }
      }

      Log.e("rk", "status code: " + values[0] + " result: " + values[1]);
      result.putStringArray("key_received_data", values);
      // Set last, after the result array has been stored in the result Bundle.
      complete = true;
  }

  // multipart header preceding a file's content
  private final StringBuilder buildPartHeader(UploadFile uploadFile)
  {
    StringBuilder builder = new StringBuilder();
    // Each part repeats the boundary line, then Content-Disposition with the form field name and
    // the file name taken from its path, then the MIME type and a blank line before the content.
    builder.append("-------------------------------7db372eb000e2\r\n");
    builder.append("Content-Disposition: form-data; name=\"").append(uploadFile.name).append("\"; filename=\"").append(CommonUtils.getFileName(uploadFile.path)).append("\"\r\n");
    builder.append("Content-Type: ").append(uploadFile.mimeType).append("\r\n");
    builder.append("\r\n");
    return builder;
  }

  public final int getResultCode()
  {
    return this.resultCode;
  }
}
