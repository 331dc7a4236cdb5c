package com.melvera.redkangaroo.xiaomi.model;

import android.database.Cursor;
import android.util.Log;

import com.melvera.redkangaroo.xiaomi.util.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class FileResource {
    public String id;
    public String name;
    public String path;
    public String thumb;

    @Override
    public String toString() {
        return "mid= " + id + "name =  " + name + "path =  " +path +"image =  " + thumb;
    }

    /**
     * Returns null if id, name, path or thumb is missing.
     */
    public static final FileResource fromJson(JSONObject json) {
        FileResource res = new FileResource();
        try {
            res.id = json.getString("id");
            res.name = json.getString("name");
            Log.d("rk","json.getString="+json.getString("path"));
            String directory="/";
            String fileName=json.getString("path");
            Log.d("rk","json.getString path="+fileName);
            // split into directory part (with trailing slash) and file name
            int pos = (fileName != null) ? fileName.lastIndexOf("/") : -1;
            // Only the part after the last slash goes through toUrlFileName, then it is joined to
            // the fixed host and the directory. Example: "a/b/c.mp3" gives directory "a/b/" and
            // name "c.mp3"; a path without a slash stays in the root directory "/".
            if (pos != -1) {
                directory=fileName.substring(0,pos+1);
                fileName=fileName.substring(pos+ 1);
            }

            Log.d("rk","pathFileName="+fileName);
            Log.d("rk","filePath="+directory);
            res.path ="http://files.example"+directory+CommonUtils.toUrlFileName(fileName);
            Log.d("rk","resource.mPath="+res.path);
            res.thumb = json.getString("thumb");
        } catch (JSONException e) {
            Log.e("rk", "can not parse resource: " + e.getMessage());
            res = null;
        }
        return res;
    }

    /**
     * Reads by column position: 1 is id, 3 is name, 4 is path and 5 is thumb. Column 0 is skipped
     * and column 2 is only logged. The path is taken as stored, not rebuilt into a URL.
     */
    public static final FileResource fromCursor(Cursor cursor) {
        FileResource res = new FileResource();
        res.id = cursor.getString(1);
        Log.d("rk","time ="+cursor.getLong(2));
        res.name = cursor.getString(3);
        res.path = cursor.getString(4);
        res.thumb = cursor.getString(5);
        return res;
    }
}
