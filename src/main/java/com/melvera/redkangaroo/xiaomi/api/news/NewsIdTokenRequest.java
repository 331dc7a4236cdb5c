/*
 * Wraps RequestEncoder.pack with code 703 and path /news/delete, sending the params as a GET
 * query.
 */
package com.melvera.redkangaroo.xiaomi.api.news;

import android.os.Bundle;

import com.melvera.redkangaroo.xiaomi.RequestEncoder;

import java.util.HashMap;

/** 703: deletes the news item "id". */
public class NewsIdTokenRequest {

	public static Bundle createRequest(HashMap<String, Object> params) {
		return RequestEncoder.pack(703, "/news/delete", params);
	}
}
