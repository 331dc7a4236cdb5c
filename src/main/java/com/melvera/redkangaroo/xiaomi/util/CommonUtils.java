/*
 * Static helpers used across the app: query and path encoding, folder locations on external
 * storage, recursive deletion, device facts read from /proc and /sys, and a blocking form POST.
 * The only mutable state is the log folder: setFolder writes it, and getLogDir and isLogEnabled
 * read it. The folder helpers only build File objects under the external storage directory and
 * never create anything. Their Context parameters are not used.
 */
package com.melvera.redkangaroo.xiaomi.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import com.melvera.redkangaroo.xiaomi.AppConstants;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonUtils {

    /** Holds the max clock of cpu0 in kHz. */
    private static final String CPU_MAX_FREQ_FILE = "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq";

    /**
     * getTotalMemory reads this file line by line and looks for the MemTotal entry.
     */
    private static final String MEMINFO_FILE = "/proc/meminfo";

    /**
     * Folder that trace logs are written to. RedKangaroo.onCreate sets it to the app folder, and
     * to the trace folder when exception tracing is on. Null until set, which disables logging.
     */
    private static File folder = null;

    /**
     * Private so the class is used only through its static methods.
     */
    private CommonUtils() {
    }

    public static final long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * Only null and a zero-length string are empty, so a string of spaces counts as not empty.
     */
    public static final boolean isNotEmpty(String value) {
        return value != null && value.length() > 0;
    }

    /**
     * True only when body parses as a JSON object; null, an empty body or a JSON array is false.
     */
    public static final boolean isValidJson(String body) {
        if (body == null) {
            return false;
        }
        try {
            // The parsed object is thrown away; this call only tests whether parsing throws.
            new JSONObject(body);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * URL-encodes a query value as UTF-8.
     */
    public static final String encodeParam(String value) {
        try {
            // The platform always supports UTF-8, so the fallback that returns the raw value is
            // not reached in practice. Spaces become "+", e.g. "a b" gives "a+b", which is correct
            // for query values. RequestEncoder passes String.valueOf results, so value is never
            // null there.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * Encodes a file name for use as one segment of a URL path. Spaces become "%20" rather than
     * "+", which is only a space in a query string. Example: "a b.mp3" gives "a%20b.mp3".
     */
    public static final String toUrlFileName(String fileName) {
        try {
            // The replacement runs after encoding, so a literal plus in the name has already
            // become "%2B" and is not affected: "a+b c" gives "a%2Bb%20c".
            return URLEncoder.encode(fileName, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            return fileName;
        }
    }

    /**
     * The part after the last '/', or the whole path when it has none. Example: "a/b/c.mp3" gives
     * "c.mp3".
     */
    public static final String getFileName(String path) {
        // lastIndexOf returns -1 when there is no slash, and -1 + 1 = 0 keeps the whole string. A
        // trailing slash gives an empty name, and a null path throws.
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * Local path of a courseware file, in the same folder that getDirectory gives for type 3.
     */
    public static final String toLocalPath(String fileName) {
        // The folder is not created here, so the file's parent may not exist yet.
        return new File(getDirectory(3), fileName).getPath();
    }

    /**
     * The app's own folders: type 3 is the courseware (slide) folder inside the app folder, and any
     * other type gives the app folder itself. The folder is not created.
     */
    public static final File getDirectory(Context context, int type) {
        return getDirectory(type);
    }

    private static File getDirectory(int type) {
        File root = getAppFolder();
        // Only type 3 is handled specially; every other value, including negative ones, falls
        // through to the default.
        switch (type) {
            case 3:
                return new File(root, AppConstants.StoragePaths.SLIDE_DIR);
            default:
                return root;
        }
    }

    /**
     * Deletes a file, or a folder together with everything in it. Returns false when anything
     * could not be deleted.
     */
    public static final boolean deleteFile(File file) {
        // Starts true, so for a plain file or an empty folder the result depends only on its own
        // delete.
        boolean deleted = true;
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            // listFiles returns null when the folder cannot be read. The children are then
            // skipped, and deleting the still non-empty folder fails.
            if (children != null) {
                for (File child : children) {
                    // &= keeps going after a failure, so as many children as possible are removed
                    // even when one cannot be.
                    deleted &= deleteFile(child);
                }
            }
        }
        // file.delete() is evaluated first and always runs. The result is false if the folder
        // itself or any child was left behind.
        return file.delete() && deleted;
    }

    /**
     * The app folder, AppConstants.StoragePaths.APP_DIR on external storage. The image cache
     * (CACHE_DIR) is inside it whenever external storage is usable.
     */
    public static final File getFolder(Context context) {
        return getAppFolder();
    }

    /**
     * The trace_files folder inside the app folder.
     */
    public static final File getTraceFolder(Context context) {
        // Derived from the app folder, so it moves with APP_DIR. Nothing here creates it.
        return new File(getFolder(context), AppConstants.StoragePaths.TRACE_FILES_DIR);
    }

    public static final void setFolder(File dir) {
        // Passing null turns logging off again, because isLogEnabled only checks for null.
        folder = dir;
    }

    /**
     * The folder set by setFolder; null until then, so check isLogEnabled first.
     */
    public static final File getLogDir(Context context) {
        return folder;
    }

    /**
     * True once a log folder has been set.
     */
    public static final boolean isLogEnabled() {
        return folder != null;
    }

    private static File getAppFolder() {
        // Built on every call. The path is returned whether or not the storage is mounted.
        return new File(Environment.getExternalStorageDirectory(), AppConstants.StoragePaths.APP_DIR);
    }

    /**
     * The versionCode of this package, or 0 when it cannot be read.
     */
    public static final int getVersionCode(Context context) {
        try {
            // Flags 0 asks only for basic package info, which is enough for versionCode.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("rk", "can not read version code: " + e.getMessage());
            return 0;
        }
    }

    /**
     * Max CPU clock in kHz from the cpufreq file, e.g. 1200000 for 1.2 GHz. 0 when unreadable.
     */
    public static final int getCpuFreq() {
        BufferedReader reader = null;
        try {
            // The file holds a single number, so only the first line is read.
            reader = new BufferedReader(new FileReader(CPU_MAX_FREQ_FILE));
            String line = reader.readLine();
            // trim removes the trailing newline, which parseInt would reject. A non-number is
            // caught below and gives 0.
            return line == null ? 0 : Integer.parseInt(line.trim());
        } catch (Exception e) {
            Log.e("rk", "can not read cpu freq: " + e.getMessage());
            return 0;
        } finally {
            // Runs whether or not reading worked. reader is still null if the file could not be
            // opened.
            closeQuietly(reader);
        }
    }

    /**
     * MemTotal in kB from /proc/meminfo, e.g. the line "MemTotal:  1024000 kB" gives 1024000. 0
     * when unreadable.
     */
    public static final int getTotalMemory() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(MEMINFO_FILE));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("MemTotal:")) {
                    // Everything after the label is trimmed and split on whitespace, so "  2048000
                    // kB" gives ["2048000", "kB"], and the first part is the number.
                    String[] parts = line.substring("MemTotal:".length()).trim().split("\\s+");
                    return Integer.parseInt(parts[0]);
                }
            }
        } catch (Exception e) {
            Log.e("rk", "can not read total memory: " + e.getMessage());
        } finally {
            closeQuietly(reader);
        }
        // Reached when no MemTotal line exists or when reading failed.
        return 0;
    }

    /**
     * Synchronous form POST; call it off the main thread. Returns {status, body}. The status stays
     * "400" when no response code is obtained, and the body is read only for status 200 (null
     * otherwise).
     */
    public static final String[] post(String url, String body) {
        // values[1] stays null unless a 200 body is read.
        String[] values = new String[2];
        values[0] = "400";
        HttpURLConnection connection = null;
        BufferedReader reader = null;
        try {
            // Encoded before connecting, so the exact byte count is known for fixed-length mode. A
            // null body throws a NullPointerException, which the IOException handler does not
            // catch.
            byte[] bytes = body.getBytes("UTF-8");
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Both timeouts are 10 seconds. When either expires it raises an IOException, which
            // leaves the status at "400".
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setUseCaches(false);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            connection.setRequestProperty("Charset", "UTF-8");
            // Sends a Content-Length header and streams the body without buffering it. Writing a
            // different number of bytes fails.
            connection.setFixedLengthStreamingMode(bytes.length);
            OutputStream stream = connection.getOutputStream();
            stream.write(bytes);
            stream.flush();
            // The body must be fully written and the stream closed before getResponseCode, which
            // completes the request and waits for the reply.
            stream.close();

            int responseCode = connection.getResponseCode();
            values[0] = String.valueOf(responseCode);
            // Any other code leaves the body null, and the error stream is not read.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                StringBuilder builder = new StringBuilder();
                char[] buffer = new char[1024];
                int len;
                while ((len = reader.read(buffer)) != -1) {
                    builder.append(buffer, 0, len);
                }
                values[1] = builder.toString();
            }
        } catch (IOException e) {
            Log.e("rk", "can not post to: " + url + " reason: " + e.getMessage());
        } finally {
            closeQuietly(reader);
            // Runs on success and failure alike, after the reader has been closed.
            if (connection != null) {
                connection.disconnect();
            }
        }
        return values;
    }

    /**
     * A failure to close is ignored, because the data has already been read or the read has
     * already failed.
     */
    private static void closeQuietly(BufferedReader reader) {
        if (reader != null) {
            try {
                reader.close();
            } catch (IOException e) {
            }
        }
    }
}
