/*
 * Checks the stored login token of the default user against the server in the background and
 * reports an int status to a handler. doInBackground reads the user id from default preferences
 * and loads that user's row from the User provider. It posts the token and writes the server's
 * code field into u_token_valid. It then pads the run to at least 1500 ms, and onPostExecute sends
 * the result as the what value of an empty message.
 */
package com.melvera.redkangaroo.xiaomi.task;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

import com.melvera.redkangaroo.xiaomi.RequestEncoder;
import com.melvera.redkangaroo.xiaomi.db.AppDatabaseContract.User;
import com.melvera.redkangaroo.xiaomi.util.CommonUtils;
import com.melvera.redkangaroo.xiaomi.util.NetworkUtils;
import com.melvera.redkangaroo.xiaomi.model.UserProfile;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyTokenTask extends AsyncTask<Void, Void, Integer> {

    private final Context context;
    private final Handler handler;
    private final SharedPreferences preferences;

    public VerifyTokenTask(Context context, Handler handler){
        this.context = context;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.handler = handler;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        // The result is 108 when there is no network. Otherwise it is 101 if the task was
        // cancelled or 102 if not, whether or not a token was actually checked.
        int result = 0;

        long startTime = CommonUtils.currentTimeMillis();
        if(!NetworkUtils.isNetworkAvailable(context)){
            result = 108;
        }else {
            String userId = this.preferences.getString("key_default_user_id", null);
            // Without a stored user id, a user row or a token, no request is made and the table is
            // left as it is, yet the result is still 102 after the wait.
            if (userId != null) {
                ContentResolver contentResolver = context.getContentResolver();
                Cursor cursor = contentResolver.query(User.CONTENT_URI, User.PROJECTION, "u_user_id =?", new String[]{userId},null);
                if (cursor != null) {
                    UserProfile profile = null;
                    if (cursor.moveToNext()) {
                        profile = UserProfile.fromCursor(cursor);
                    }
                    cursor.close();
                    if(profile != null && profile.token != null){
                        // verify token first
                        Map<String, Object> param = new HashMap<String, Object>();
                        param.put("token", profile.token);

                        // The response array is read as the status code string at index 0 and the
                        // body at index 1.
                        String[] response = CommonUtils.post("http://learnappserver.example:8080/app/token/verify.json", RequestEncoder.encode(param));

                        // This stays 0 on a non-200 status, invalid JSON, a missing code or a
                        // parse error, so a failed check is stored the same way as a server code
                        // of 0.
                        int tokenValid = 0;
                        if(response[0].equals("200")){
                            if(CommonUtils.isValidJson(response[1])){
                                try {
                                    JSONObject jsonObject = new JSONObject(response[1]);
                                    if(jsonObject.has("code")){
                                        tokenValid = jsonObject.getInt("code");
                                    }
                                } catch (JSONException e) {
                                    Log.e("rk", "can not verify token: " + e.getMessage());
                                }
                            }
                        }

                        ContentValues values = new ContentValues();
                        values.put("u_token_valid", tokenValid);
                        contentResolver.update(User.CONTENT_URI, values, "u_user_id=?", new String[]{userId});
                    }
                }
            }

            long endTime = CommonUtils.currentTimeMillis();
            long diff = endTime - startTime;
            // Example: a check that took 400 ms sleeps 1100 ms more, while one that took 2000 ms
            // does not sleep; an interrupt just ends the wait early.
            if(diff < 1500){
                try {
                    Thread.sleep(1500 - diff);
                } catch (InterruptedException e) {
                }
            }

            if(isCancelled()){
                result = 101;
            }else{
                result = 102;
            }
        }

        return result;
    }

    @Override
    protected void onPostExecute(Integer result) {
        sendResult(result);
    }

    /**
     * A null handler drops the result without notice.
     */
    protected void sendResult(Integer result){
        if(handler != null){
            handler.sendEmptyMessage(result);
        }
    }
}
