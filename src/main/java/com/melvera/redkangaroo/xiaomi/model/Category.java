/*
 * Parses a category from JSON in which id and name are required, while desc, cover and pid are
 * optional, so a record without them still parses. A missing required key is logged and the method
 * returns null.
 */
package com.melvera.redkangaroo.xiaomi.model;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class Category {
    public String id;
    public String name;
    public String desc;
    public String cover;
    public String pid;

    @Override
    public String toString() {
        // The display text is the name alone, so a category whose name is null returns null here.
        return name;
    }

    public static final Category fromJson(JSONObject json) {
        Category category = new Category();
        try {
            category.id = json.getString("id");
            category.name = json.getString("name");
            category.desc = json.optString("desc");
            category.cover = json.optString("cover");
            category.pid = json.optString("pid");
        } catch (JSONException e) {
            Log.e("rk", "can not parse courseware category: " + e.getMessage());
            category = null;
        }
        return category;
    }
}
