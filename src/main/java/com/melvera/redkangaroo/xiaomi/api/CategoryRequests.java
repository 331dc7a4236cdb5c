/*
 * Request builder for the top-level video category list: code 1600, path /video/categories, with
 * params passed unchanged to RequestEncoder.pack.
 */
package com.melvera.redkangaroo.xiaomi.api;

import android.os.Bundle;

import com.melvera.redkangaroo.xiaomi.RequestEncoder;

import java.util.HashMap;

public class CategoryRequests {

	/** 1600: top video categories. */
	public static final class CategoryListRequest {
		public static Bundle encode(HashMap<String, Object> params) {
			return RequestEncoder.pack(1600, "/video/categories", params);
		}
	}
}
