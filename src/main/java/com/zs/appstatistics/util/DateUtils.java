/*
 * Static date helpers: the current time, and a date rendered with a caller-supplied pattern.
 */
package com.zs.appstatistics.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

	private DateUtils() {
	}

	public static Date now() {
		return new Date();
	}

	/**
	 * Formats date with a SimpleDateFormat pattern in the default time zone, e.g.
	 * "yyyyMMddHHmmss" gives "20140301093000".
	 */
	public static String format(Date date, String pattern) {
		// A new formatter is built on each call, so no formatter instance is ever shared between
		// threads.
		return new SimpleDateFormat(pattern).format(date);
	}
}
