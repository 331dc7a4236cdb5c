/*
 * Writes or removes one reading record in the ReadingFingerprint provider on a background thread.
 * The constructor chosen sets the mode: the id-only one sets delete, and run() then deletes that
 * row by _id. The full constructor fills the session fields, and run() inserts a new row tagged
 * with the stored user token and marked as not uploaded.
 */
package com.melvera.redkangaroo.xiaomi.task;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.melvera.redkangaroo.xiaomi.db.AppDatabaseContract.ReadingFingerprint;

public class RecordSaveTask extends Thread {

    private final Context context;
    /**
     * Set only by the id-only constructor; when it is true, the session fields keep their defaults
     * and are never read.
     */
    private boolean delete = false;
    private int recordId;

    private String isbn;
    private long startTime;
    private int duration;
    private int startPos;
    private int endPos;
    private int pageCount;
    private String pageTimes;

    public RecordSaveTask(Context context, int id) {
        this.context = context;
        this.recordId = id;
        this.delete = true;
    }

    public RecordSaveTask(Context context, String isbn,
                          long startTime, int duration, int startPos, int endPos,
                          int pageCount, String pageTimes) {
        this.context = context;
        this.isbn = isbn;
        this.startTime = startTime;
        this.duration = duration;
        this.startPos = startPos;
        this.endPos = endPos;
        this.pageCount = pageCount;
        this.pageTimes = pageTimes;
    }

    @Override
    public void run() {
        super.run();

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The token is null when the key was never stored, and the row is then saved without one.
        String userToken = preferences.getString("key_user_token", null);

        ContentResolver contentResolver = context.getContentResolver();
        if(!this.delete){
            ContentValues values = new ContentValues();
            values.put("rf_token", userToken);
            values.put("rf_isbn", isbn);
            values.put("rf_starttime", startTime);
            values.put("rf_duration", duration);
            values.put("rf_startpos", startPos);
            values.put("rf_endpos", endPos);
            values.put("rf_pagecount", pageCount);
            values.put("rf_pagetimes", pageTimes);
            // New rows start at 0, which is exactly what UploadRecordTask queries for, so every
            // saved record becomes a candidate for upload.
            values.put("rf_is_upload", 0);

            contentResolver.insert(ReadingFingerprint.CONTENT_URI, values);
        }else{
            contentResolver.delete(ReadingFingerprint.CONTENT_URI, "_id=?", new String[]{String.valueOf(recordId)});
        }
    }
}
