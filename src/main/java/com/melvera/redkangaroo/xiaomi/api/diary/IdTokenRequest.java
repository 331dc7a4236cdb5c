/*
 * Wraps RequestEncoder.pack with code 503 and path /diary/delete. pack drops any null values in
 * params.
 */
package com.melvera.redkangaroo.xiaomi.api.diary;

import android.os.Bundle;

import com.melvera.redkangaroo.xiaomi.RequestEncoder;

import java.util.HashMap;

/** 503: deletes the diary entry "id". */
public class IdTokenRequest {

	public static Bundle createRequest(HashMap<String, Object> params) {
		return RequestEncoder.pack(503, "/diary/delete", params);
	}
}
