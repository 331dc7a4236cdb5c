/*
 * Request builder for the audio story list: code 1501, path /audio/stories, with params passed
 * unchanged to RequestEncoder.pack.
 */
package com.melvera.redkangaroo.xiaomi.request;

import android.os.Bundle;

import com.melvera.redkangaroo.xiaomi.RequestEncoder;

import java.util.HashMap;

public class AudioRequests {

	/** 1501: audio stories. */
	public static final class AudioList {
		public static Bundle build(HashMap<String, Object> params) {
			return RequestEncoder.pack(1501, "/audio/stories", params);
		}
	}
}
