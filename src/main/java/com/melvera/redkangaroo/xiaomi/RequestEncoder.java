/*
 * Turns a request code, a server path and a parameter map into a Bundle that describes one GET
 * request, and also builds form bodies. Each nested builder class fixes one request code and one
 * path and hands the caller's map straight to pack. pack and encode both go through encodeParams,
 * so a Bundle's key_params and a form body share one encoding. No builder keeps state, and
 * BASE_URL is the only value they share.
 */
package com.melvera.redkangaroo.xiaomi;

import android.os.Bundle;

import com.melvera.redkangaroo.xiaomi.AppConstants.HttpConstants;
import com.melvera.redkangaroo.xiaomi.util.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds the request bundles sent to MessageService as message 117. Every request is a GET to
 * BASE_URL + path + ".json"; its params travel as already encoded "name=value" strings, which
 * HttpRequestTask appends to the query string. A null value is skipped.
 */
public class RequestEncoder {

	/** Server address shared by all requests. */
	public static final String BASE_URL = "http://learnappserver.example:8080/app";

	/** Encodes the params as "name=value" strings. Null values are left out. */
	private static ArrayList<String> encodeParams(Map<String, Object> params) {
		// Never null: a null map, or one that holds only null values, gives an empty list, so pack
		// always stores a list under key_params.
		ArrayList<String> list = new ArrayList<String>();
		if (params != null) {
			// Entries come out in the map's iteration order, which a HashMap does not fix, so
			// callers cannot count on any parameter order.
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				// Only the value is URL-encoded and the key is appended as given. Non-string
				// values go through String.valueOf first, so the Integer 3 becomes "3".
				if (entry.getValue() != null)
					list.add(entry.getKey() + "=" + CommonUtils.encodeParam(String.valueOf(entry.getValue())));
			}
		}
		return list;
	}

	/** Form body ("a=1&b=2") of the params, as posted to token/verify.json. */
	public static String encode(Map<String, Object> params) {
		StringBuilder builder = new StringBuilder();
		for (String param : encodeParams(params)) {
			// An ampersand goes before every entry but the first, so {a=1, b=2} gives "a=1&b=2" in
			// map order, and an empty or null map yields an empty body.
			if (builder.length() > 0)
				builder.append("&");
			builder.append(param);
		}
		return builder.toString();
	}

	/**
	 * The one packing method: a GET request for path (without the ".json" suffix) answered under
	 * requestCode.
	 */
	public static Bundle pack(int requestCode, String path, Map<String, Object> params) {
		Bundle bundle = new Bundle();
		bundle.putInt("key_request_code", requestCode);
		// path is joined to BASE_URL with no separator added, so it must begin with '/'.
		// "/video/all" becomes BASE_URL + "/video/all" + the JSON suffix.
		bundle.putString("key_url", BASE_URL + path + HttpConstants.JSON_SUFFIX);
		bundle.putString("key_request_method", HttpConstants.METHOD_GET);
		bundle.putStringArrayList("key_params", encodeParams(params));
		return bundle;
	}

	/**
	 * Video list builders for all videos, name search, newest and most played.
	 */
	public static final class Requests {

		/** 1005: all videos. */
		public static final class VideoList {
			public static Bundle build(HashMap<String, Object> params) {
				return pack(1005, "/video/all", params);
			}
		}

		/** 1006: stories whose names match "text". */
		public static final class StoryListRequest {
			public static Bundle encode(HashMap<String, Object> params) {
				return pack(1006, "/video/search", params);
			}
		}

		/** 1007: newest videos. */
		public static final class VideoListRequest {
			public static Bundle encode(HashMap<String, Object> params) {
				return pack(1007, "/video/new", params);
			}
		}

		/** 1008: most played videos. */
		public static final class VideoRequests {
			public static Bundle build(HashMap<String, Object> params) {
				return pack(1008, "/video/hot", params);
			}
		}
	}

	/**
	 * Builders for browsing videos by category.
	 */
	public static final class Video {

		/** 1601: subcategories of "pid". */
		public static final class Categories {
			public static Bundle build(HashMap<String, Object> params) {
				return pack(1601, "/video/subcategories", params);
			}
		}

		/** 1602: videos of "cid" ordered by "asc"; autoLoad comes back as key_auto_load. */
		public static final class CategoryDetail {
			public static Bundle build(boolean autoLoad, HashMap<String, Object> params) {
				Bundle bundle = pack(1602, "/video/category/videos", params);
				// Set after pack because pack has no parameter for it; the rest of the bundle
				// matches any other request.
				bundle.putBoolean("key_auto_load", autoLoad);
				return bundle;
			}
		}
	}

	/**
	 * Builders for listing, opening and recording ebooks.
	 */
	public static final class EbookRequests {

		/** 1700: all ebooks. */
		public static final class EbookList {
			public static Bundle build(HashMap<String, Object> params) {
				return pack(1700, "/ebook/list", params);
			}
		}

		/** 1701: one ebook with its pages. */
		public static final class DetailRequest {
			public static Bundle encode(HashMap<String, Object> params) {
				return pack(1701, "/ebook/detail", params);
			}
		}

		/** 1702: records an ebook view. */
		public static final class RecordRequest {
			public static Bundle encode(HashMap<String, Object> params) {
				return pack(1702, "/ebook/record", params);
			}
		}
	}

	public static final class Bundles {

		/** 801: uploads one reading fingerprint; the reply carries "localid". */
		public static final class Packer {
			public static Bundle encode(Map<String, Object> params) {
				return pack(801, "/record/upload", params);
			}
		}
	}
}
