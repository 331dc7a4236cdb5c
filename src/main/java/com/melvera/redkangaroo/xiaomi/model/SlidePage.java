/*
 * Parses one slideshow page from JSON. It reads the page's numeric type and its thumbnail, then
 * turns the audio path into a URL on the file host. Last, it reads an optional list of timed text
 * segments, each built by TextSegment.fromJson and added in array order.
 */
package com.melvera.redkangaroo.xiaomi.model;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SlidePage {
    public int type;
    public String thumbnail;
    public String audioUrl;
    public final ArrayList<TextSegment> segments = new ArrayList<TextSegment>();

    public static final SlidePage fromJson(JSONObject json) {
        SlidePage page = new SlidePage();
        try {
            page.type = json.getInt("type");
            page.thumbnail = json.getString("thumbnail");
            // audio is optional, and the host prefix is added even when the key is missing.
            page.audioUrl = "http://files.example"+json.optString("audio");

            // A page with no content, or with JSON null there, returns early with an empty segment
            // list. Because this return sits inside the try, the already-filled page is still
            // handed back.
            if (json.isNull("content")) {
                return page;
            }

            JSONArray contents = json.getJSONArray("content");
            int len = contents.length();
            for (int i = 0; i < len; i++) {
                TextSegment segment = TextSegment.fromJson(contents.getJSONObject(i));
                page.segments.add(segment);
            }
        } catch (JSONException e) {
            Log.e("rk", "can not parse courseware category: " + e.getMessage());
            page = null;
        }
        return page;
    }
}
