/*
 * Wraps RequestEncoder.pack with code 408 and path /courseware/favorite/delete, passing the params
 * map on unchanged.
 */
package com.melvera.redkangaroo.xiaomi.api.courseware;

import android.os.Bundle;

import com.melvera.redkangaroo.xiaomi.RequestEncoder;

import java.util.HashMap;

/** 408: removes the favourite courseware "sid". */
public class SidTokenRequest {

	public static Bundle createRequest(HashMap<String, Object> params) {
		return RequestEncoder.pack(408, "/courseware/favorite/delete", params);
	}
}
