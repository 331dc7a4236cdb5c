/*
 * Stores the statistics library's string settings in a private preferences file of its own. get
 * and put both open that same file on every call, so writes made through put are seen by later
 * reads in any component.
 */
package com.zs.appstatistics.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The statistics library's own string preferences, kept apart from the app's default preferences.
 */
public class Preferences {

	/**
	 * The name of the preferences file, which is separate from the app's default preferences.
	 */
	private static final String NAME = "appstatistics";

	private Preferences() {
	}

	/**
	 * Returns null when key has never been stored.
	 */
	public static String get(Context context, String key) {
		return getPreferences(context).getString(key, null);
	}

	public static void put(Context context, String key, String value) {
		SharedPreferences.Editor editor = getPreferences(context).edit();
		editor.putString(key, value);
		// commit blocks until the write finishes, so a get right after put returns the new value.
		editor.commit();
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}
}
