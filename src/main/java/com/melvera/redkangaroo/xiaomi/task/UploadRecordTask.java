/*
 * Reads one reading record that is not yet uploaded from the ReadingFingerprint provider and hands
 * its fields to the handler, on a background thread. The fields go out as a parameter map packed
 * into a Bundle on a message with what 117. This thread makes no network call and never changes
 * rf_is_upload itself. Each run sends at most one record, so a backlog of several rows takes
 * repeated runs.
 */
package com.melvera.redkangaroo.xiaomi.task;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.provider.BaseColumns;
import android.util.Log;

import com.melvera.redkangaroo.xiaomi.RequestEncoder;
import com.melvera.redkangaroo.xiaomi.db.AppDatabaseContract.ReadingFingerprint;

import java.util.HashMap;
import java.util.Map;

public class UploadRecordTask extends Thread {

    private final Context context;
    private final Handler handler;

    public UploadRecordTask(Context context, Handler handler){
        this.context = context;
        this.handler = handler;
    }

    @Override
    public void run() {
        super.run();
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(ReadingFingerprint.CONTENT_URI, ReadingFingerprint.PROJECTION, "rf_is_upload = ?", new String[]{"0"}, null);
        if(cursor != null) {

            // moveToNext is used instead of a loop, so only the first unsent row is read, and an
            // empty result sends no message.
            if (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));
                String token = cursor.getString(cursor.getColumnIndex("rf_token"));
                String isbn = cursor.getString(cursor.getColumnIndex("rf_isbn"));
                long startTime = cursor.getLong(cursor.getColumnIndex("rf_starttime"));
                int duration = cursor.getInt(cursor.getColumnIndex("rf_duration"));
                int startPos = cursor.getInt(cursor.getColumnIndex("rf_startpos"));
                int endPos = cursor.getInt(cursor.getColumnIndex("rf_endpos"));
                int pageCount = cursor.getInt(cursor.getColumnIndex("rf_pagecount"));
                String pageTimes = cursor.getString(cursor.getColumnIndex("rf_pagetimes"));

                Log.e("rk","id:"+id);
                Log.e("rk","starttime:"+startTime);
                Map<String, Object> param = new HashMap<String, Object>();
                param.put("type",1);
                param.put("token", token);
                param.put("bid", isbn);
                param.put("starttime", startTime);
                param.put("duation", duration);
                param.put("startpos", startPos);
                param.put("endpos", endPos);
                param.put("pagecount", pageCount);
                param.put("pagetimes", pageTimes);

                // The provider row _id travels as localid, so whoever receives the message can
                // tell which local row the data came from.
                param.put("localid", id);
                // With no handler the row is still read, but nothing is sent and the row stays at
                // rf_is_upload 0.
                if(handler != null) {
                    Message message = Message.obtain(null, 117);

                    message.setData(RequestEncoder.Bundles.Packer.encode(param));
                    handler.sendMessage(message);
                }
            }
            cursor.close();
        }
    }
}
