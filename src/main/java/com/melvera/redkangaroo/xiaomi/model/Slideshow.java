/*
 * Holds a slideshow's header and, when asked, its pages. fromJson reads only id, title, cover and
 * orientation and leaves pages empty. fromJsonWithPages reads the same header, then builds each
 * page through SlidePage.fromJson. In both, a missing id, title or cover is logged and the whole
 * slideshow becomes null.
 */
package com.melvera.redkangaroo.xiaomi.model;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Slideshow {
    public String id;
    public String title;
    public String cover;
    public String orientation;
    /**
     * The list is final: it is filled in place and never replaced, so references to it stay valid.
     */
    public final ArrayList<SlidePage> pages = new ArrayList<SlidePage>();

    @Override
    public String toString() {
        return "mid= " + id + "name =  " + title + "image =  " + cover;
    }

    public static final Slideshow fromJson(JSONObject json) {
        Slideshow slideshow = new Slideshow();
        try {
            slideshow.id = json.getString("id");
            slideshow.title = json.getString("title");
            slideshow.cover = json.getString("cover");
            // orientation is optional, so a slideshow without it still parses.
            slideshow.orientation = json.optString("orientation");
        } catch (JSONException e) {
            Log.e("rk", "can not parse resource: " + e.getMessage());
            slideshow = null;
        }
        return slideshow;
    }

    public static final Slideshow fromJsonWithPages(JSONObject json) {
        Slideshow slideshow = new Slideshow();
        try {
            slideshow.id = json.getString("id");
            slideshow.title = json.getString("title");
            slideshow.cover = json.getString("cover");
            slideshow.orientation = json.optString("orientation");

            // An absent or JSON-null pages key leaves the list empty instead of failing. A pages
            // value that is not an array throws and discards the whole slideshow.
            if (!json.isNull("pages")) {
                JSONArray pages = json.getJSONArray("pages");
                int len = pages.length();
                for (int i = 0; i < len; i++) {
                    // Pages are appended in array order, so index i of pages matches the i-th
                    // entry of the JSON array.
                    SlidePage page = SlidePage.fromJson(pages.getJSONObject(i));
                    slideshow.pages.add(page);
                }
            }
        } catch (JSONException e) {
            Log.e("rk", "can not parse resource: " + e.getMessage());
            slideshow = null;
        }
        return slideshow;
    }
}
