/*
 * Reads the telephony device id through the telephony system service. The test host sets this
 * value at start, and the statistics records include it.
 */
package com.zs.appstatistics.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public class DeviceUtils {

	private DeviceUtils() {
	}

	/**
	 * The telephony device id (IMEI or MEID). May be null, for example on a device without
	 * telephony.
	 */
	public static String getDeviceId(Context context) {
		TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Whatever the telephony manager reports is returned unchanged, including null.
		return manager.getDeviceId();
	}
}
