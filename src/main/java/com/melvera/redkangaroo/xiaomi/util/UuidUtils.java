/*
 * Gives the install a stable random identifier. The first call creates a random UUID and stores it
 * in the default shared preferences, and every later call, in this process or a later one, reads
 * that stored value back.
 */
package com.melvera.redkangaroo.xiaomi.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.melvera.redkangaroo.xiaomi.AppConstants;

import java.util.UUID;

public class UuidUtils {

    private UuidUtils() {
    }

    /**
     * The install's UUID. It is made on the first call and kept in the default preferences under
     * AppConstants.PrefKeys.UUID, so later calls, and later starts, return the same value.
     */
    public static final synchronized String generateUuid(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String uuid = preferences.getString(AppConstants.PrefKeys.UUID, null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(AppConstants.PrefKeys.UUID, uuid);
            // commit writes synchronously, so the value is already stored when the first caller
            // gets it back.
            editor.commit();
        }
        return uuid;
    }
}
