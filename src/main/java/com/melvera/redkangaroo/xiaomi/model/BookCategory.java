/*
 * Builds a book category from a JSON object in which id, name, tvcover and desc are all required.
 * If any of these keys is missing, the error is logged and null is returned, so callers never get
 * a half-filled category and must check for null.
 */
package com.melvera.redkangaroo.xiaomi.model;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class BookCategory {
    public String id;
    public String name;
    public String tvcover;
    public String desc;

    public static final BookCategory fromJson(JSONObject json) {
        BookCategory category = new BookCategory();
        try {
            category.id = json.getString("id");
            category.name = json.getString("name");
            category.tvcover = json.getString("tvcover");
            category.desc = json.getString("desc");
        } catch (JSONException e) {
            Log.e("rk", "can not parse book category: " + e.getMessage());
            category = null;
        }
        return category;
    }
}
