/*
 * Request builder that logs a video view: code 1400, path /video/record. Unlike most builders, it
 * accepts any Map.
 */
package com.melvera.redkangaroo.xiaomi.api;

import android.os.Bundle;

import com.melvera.redkangaroo.xiaomi.RequestEncoder;

import java.util.Map;

public class RecordRequests {

	/** 1400: records a video view ("type" 1). */
	public static final class RecordApi {
		public static Bundle create(Map<String, Object> params) {
			return RequestEncoder.pack(1400, "/video/record", params);
		}
	}
}
