/*
 * Wraps RequestEncoder.pack with code 406 and path /courseware/delete. Like every packed request,
 * it is sent as a GET.
 */
package com.melvera.redkangaroo.xiaomi.api.courseware;

import android.os.Bundle;

import com.melvera.redkangaroo.xiaomi.RequestEncoder;

import java.util.HashMap;

/** 406: deletes the courseware "id". */
public class CoursewareIdTokenRequest {

	public static Bundle createRequest(HashMap<String, Object> params) {
		return RequestEncoder.pack(406, "/courseware/delete", params);
	}
}
