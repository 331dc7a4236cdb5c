/*
 * Request builder for a channel's cover info: code 1300, path /cover/info, with params passed
 * unchanged to RequestEncoder.pack.
 */
package com.melvera.redkangaroo.xiaomi.api;

import android.os.Bundle;

import com.melvera.redkangaroo.xiaomi.RequestEncoder;

import java.util.HashMap;

public class CoverRequests {

	/** 1300: cover info for the channel "type". */
	public static final class CoverInfoRequest {
		public static Bundle encode(HashMap<String, Object> params) {
			return RequestEncoder.pack(1300, "/cover/info", params);
		}
	}
}
