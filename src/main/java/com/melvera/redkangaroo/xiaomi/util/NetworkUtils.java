/*
 * Reports whether the device is online by asking the connectivity service for its active network.
 * Having no active network counts the same as having one that is not connected.
 */
package com.melvera.redkangaroo.xiaomi.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    private NetworkUtils() {
    }

    /**
     * True when there is an active network and it is connected.
     */
    public static final boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // The active network info is null when no network is active, so that case returns false.
        return info != null && info.isConnected();
    }
}
