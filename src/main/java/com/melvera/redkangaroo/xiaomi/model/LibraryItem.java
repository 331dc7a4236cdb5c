/*
 * Turns one JSON object into a library entry that can hold courseware, a book or a diary, chosen
 * by the given ItemType. Each kind uses its own keys but fills the same shared fields. fromJson
 * reads only the keys of the chosen branch and returns null if any key that branch requires is
 * missing.
 */
package com.melvera.redkangaroo.xiaomi.model;

import com.melvera.redkangaroo.xiaomi.util.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LibraryItem {
    public enum ItemType {
        Courseware, Book, Diary,
    }
    public String id;
    public String name;
    public String path;
    public String cover;
    public String teacherName;
    public ItemType type;
    public long syncTime;

    /**
     * type must not be null: a switch on a null enum throws NullPointerException, and this method
     * does not catch it.
     */
    public static final LibraryItem fromJson(JSONObject json, ItemType type) {
        LibraryItem item = new LibraryItem();
        item.type = type;
        try {
            switch (type) {
                // Each courseware key is optional except syncTime. The isNull checks skip keys
                // that are absent or JSON null, which leaves that field null. The store path is
                // cut down to its file name and then mapped to a local path.
                case Courseware:
                    if (!json.isNull("id"))
                        item.id = json.getString("id");
                    if (!json.isNull("name"))
                        item.name = json.getString("name");
                    if (!json.isNull("storepath"))
                        item.path = CommonUtils.toLocalPath(CommonUtils.getFileName(json.getString("storepath")));
                    if (!json.isNull("cover"))
                        item.cover = json.getString("cover");
                    if (!json.isNull("teacherName"))
                        item.teacherName = json.getString("teacherName");
                    item.syncTime = json.getLong("syncTime");
                    break;
                // Books reuse the shared fields: the book id goes into path, author into
                // teacherName and publishtime into syncTime. All five keys are required.
                case Book:
                    item.path = json.getString("id");
                    item.name = json.getString("name");
                    item.teacherName = json.getString("author");
                    item.cover = json.getString("cover");
                    item.syncTime = json.getLong("publishtime");
                    break;
                case Diary:
                    item.id = json.getString("id");
                    item.name = json.getString("title");
                    if (!json.isNull("teacherName"))
                        item.teacherName = json.getString("teacherName");
                    item.syncTime = json.getLong("syncTime");
                    break;
            }
        } catch (JSONException e) {
            // Unlike the other parsers here, this one does not log the failure, so the caller sees
            // only null.
            item = null;
        }
        return item;
    }
}
