/*
 * Records that a video was played, on a background thread, by upserting a row in the VideoHistory
 * content provider keyed by the volume id. An existing row gets only its play time refreshed;
 * otherwise a full row is inserted with play time, image, path and name. Callers start it with
 * start(), and run() does all the work once.
 */
package com.melvera.redkangaroo.xiaomi.task;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.melvera.redkangaroo.xiaomi.db.AppDatabaseContract.VideoHistory;
import com.melvera.redkangaroo.xiaomi.util.CommonUtils;

public class PlayRecordTask extends Thread {
    private final Context context;
    private final String volumeId;
    final String imagePath;

    final String path;
    final String name;

    public PlayRecordTask(Context context, String volumeId, String path,
            String imagePath, String name){
        this.context = context;
        this.volumeId = volumeId;
        this.path = path;
        this.imagePath = imagePath;
        this.name = name;
    }

    @Override
    public void run() {
        super.run();
        ContentResolver contentResolver = context.getContentResolver();
        boolean found = false;
        int id = -1;
        // A null or empty volume id makes the task do nothing at all, since the volume id is the
        // only key used to find an earlier row.
        if(volumeId != null && volumeId.length() > 0) {
            Cursor cursor = contentResolver.query(VideoHistory.CONTENT_URI, VideoHistory.ID_PROJECTION, "v_id=?", new String[]{volumeId},null);
            if (cursor != null) {
                // Only the first matching row is used, so if several rows share one v_id, only
                // that first row gets the new play time.
                if (cursor.moveToNext()) {
                    id = cursor.getInt(0);
                    found = true;
                }
                cursor.close();
            }

            long nowMillis = CommonUtils.currentTimeMillis();

            // On update only v_play_time changes, so a different image, path or name passed in for
            // an already-recorded volume is ignored.
            if(found){
                Log.d("rk", "update nowMillis= " + nowMillis);
                ContentValues values = new ContentValues();
                values.put("v_play_time", nowMillis);
                contentResolver.update(VideoHistory.CONTENT_URI, values, "_id=?", new String[]{String.valueOf(id)});
            }else{
                Log.d("rk", "intert");
                ContentValues values = new ContentValues();
                    values.put("v_play_time", nowMillis);
                    values.put("v_id", volumeId);
                    values.put("v_image", imagePath);
                    values.put("v_path", path);
                    values.put("v_name", name);

                    contentResolver.insert(VideoHistory.CONTENT_URI, values);
            }
        }
    }
}
