/*
 * Parses one text segment of a slide page: its id comes from the text_id key, and begin and end
 * are integers read together with the text. Any missing key is logged and null is returned.
 */
package com.melvera.redkangaroo.xiaomi.model;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class TextSegment {
    public String id;
    public String text;
    public int begin;
    public int end;

    @Override
    public String toString() {
        return text;
    }

    public static final TextSegment fromJson(JSONObject json) {
        TextSegment segment = new TextSegment();
        try {
            segment.id = json.getString("text_id");
            segment.text = json.getString("text");
            segment.begin = json.getInt("begin");
            segment.end = json.getInt("end");
        } catch (JSONException e) {
            Log.e("rk", "can not parse courseware category: " + e.getMessage());
            segment = null;
        }
        return segment;
    }
}
