/*
 * Builds a media entry from JSON in two steps. It first reads the scalar fields, then three arrays
 * of image, audio and video paths, which it turns into full URLs on a fixed file host. Each audio
 * or video path is split at its last slash, so only the file name goes through
 * CommonUtils.toUrlFileName and the directory is kept unchanged. Their display names are collected
 * in parallel lists. A missing required key or array makes the whole result null.
 */
package com.melvera.redkangaroo.xiaomi.model;

import android.util.Log;

import com.melvera.redkangaroo.xiaomi.util.CommonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaResource {
    public String id;
    public String title;
    public String author;
    public String column;
    public String magazineId;
    /**
     * The URL and name lists are filled in step: index i of audioUrls and index i of audioNames
     * come from the same audio entry, and the same holds for the two video lists.
     */
    public ArrayList<String> imageUrls = new ArrayList<String>();
    public ArrayList<String> audioUrls = new ArrayList<String>();
    public ArrayList<String> videoUrls = new ArrayList<String>();
    public ArrayList<String> audioNames = new ArrayList<String>();
    public ArrayList<String> videoNames = new ArrayList<String>();

    public static final MediaResource fromJson(JSONObject json) {
        MediaResource res = new MediaResource();
        try {
            res.id = json.getString("id");
            Log.d("rk","json.getString audio id="+res.id);
            res.title = json.getString("title");
            res.author = json.getString("author");
            res.column = json.getString("column");
            res.magazineId = json.optString("magazineId");
            JSONArray images = json.getJSONArray("image");
            int len = images.length();
            String imageUrl=null;
            String directory=null;
            String fileName=null;
            String urlFileName=null;
            for (int i = 0; i < len; i++) {
                imageUrl=images.getString(i);
                // Image paths are joined to the host unchanged, with no split and no file-name
                // conversion, unlike the audio and video paths below.
                res.imageUrls.add("http://files.example"+imageUrl);
            }
            JSONArray audios = json.getJSONArray("audio");
            len = audios.length();
            for (int i = 0; i < len; i++) {
                String audio=audios.getString(i);
                Log.d("rk","json.getString audio="+audio);
                // split into directory part (with trailing slash) and file name
                int pos = (audio != null) ? audio.lastIndexOf("/") : -1;
                // Example: "/mag/3/track.mp3" gives directory "/mag/3/" and file name "track.mp3".
                // A path with no slash is treated as a file in the root directory "/".
                if (pos != -1) {
                    fileName=audio.substring(pos+ 1);
                    directory=audio.substring(0,pos+1);
                }else{
                    fileName=audio;
                    directory="/";
                }
                urlFileName=CommonUtils.toUrlFileName(fileName);
                String audioUrl="http://files.example"+directory+urlFileName;
                Log.d("rk","json.getString audio url="+audioUrl);
                res.audioUrls.add(audioUrl);
                // The display name is taken from the original path, not from the converted URL
                // file name.
                res.audioNames.add(CommonUtils.getFileName(audio));
            }
            JSONArray videos = json.getJSONArray("video");
            len = videos.length();
            for (int i = 0; i < len; i++) {
                String video=videos.getString(i);
                // Videos use the same split as audio, so both media lists produce URLs in the same
                // form.
                int pos = (video != null) ? video.lastIndexOf("/") : -1;
                if (pos != -1) {

                    fileName=video.substring(pos+ 1);
                    directory=video.substring(0,pos+1);
                }else{
                    fileName=video;
                    directory="/";
                }
                urlFileName=CommonUtils.toUrlFileName(fileName);
                String videoUrl="http://files.example"+directory+urlFileName;
                Log.d("rk","json.getString video url="+videoUrl);
                res.videoUrls.add(videoUrl);
                res.videoNames.add(CommonUtils.getFileName(video));
            }

        } catch (JSONException e) {
            Log.e("rk", "can not parse resource: " + e.getMessage());
            res = null;
        }
        return res;
    }
}
