/*
 * Builds the User-Agent header value from android.os.Build fields, reading them again on each
 * call.
 */
package com.melvera.redkangaroo.xiaomi.util;

import android.os.Build;

public class HttpUtils {

    private HttpUtils() {
    }

    /**
     * The User-Agent sent by HttpRequestTask: app name, device maker and model, Android version.
     * Example: "RedKangaroo (Xiaomi MiBOX; Android 4.2.2)".
     */
    public static final String getUserAgent() {
        // Build values are inserted as they are, with no escaping or quoting.
        return "RedKangaroo (" + Build.MANUFACTURER + " " + Build.MODEL + "; Android "
                + Build.VERSION.RELEASE + ")";
    }
}
