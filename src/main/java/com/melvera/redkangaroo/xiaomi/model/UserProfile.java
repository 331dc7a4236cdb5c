/*
 * Holds a user's account data and builds it either from a database row or from one of three JSON
 * shapes. fromCursor reads every field by fixed column position. The JSON builders fill only the
 * fields their input carries and leave the rest at Java defaults. fromJsonWithToken and
 * fromJsonUser read the same set of user keys, while fromJsonBrief needs only id and name. Each
 * JSON builder logs the error and returns null when a required key is missing.
 */
package com.melvera.redkangaroo.xiaomi.model;

import android.database.Cursor;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class UserProfile {
    public String token;
    public int loginType;
    public String userId;
    public String account;
    public String name;
    public String nickname;
    public String headPortrait;
    public int gender;
    public int born;
    public String mailAddress;
    public String province;
    public String city;
    public String district;
    public int state;
    public String deviceId;
    public String sessionKey;
    public long createTime;
    public long updateTime;
    public String extra1;
    public String extra2;
    public String extra3;
    public String extra4;
    public long extra5;
    public long extra6;
    public String extra7;
    public String remark;
    public String sessionId;
    public long lastLoginTime;
    public long lastSyncTime;
    public String email;

    /**
     * rowId is set only by fromCursor, from column 0, so profiles built from JSON keep 0.
     */
    public int rowId;

    @Override
    public String toString() {
        // Only the name is returned, so a profile built from a token response without a user
        // object returns null here.
        return name;
    }

    /**
     * Column positions are fixed: column 0 is rowId, and columns 1 through 30 follow the field
     * order from token to email. The query must therefore select its columns in exactly this
     * order, or values land in the wrong fields. The cursor must already be positioned on a row.
     */
    public static final UserProfile fromCursor(Cursor cursor) {
        UserProfile profile = new UserProfile();
        profile.rowId = cursor.getInt(0);
        profile.token = cursor.getString(1);
        profile.loginType = cursor.getInt(2);
        profile.userId = cursor.getString(3);
        profile.account = cursor.getString(4);
        profile.name = cursor.getString(5);
        profile.nickname = cursor.getString(6);
        profile.headPortrait = cursor.getString(7);
        profile.gender = cursor.getInt(8);
        profile.born = cursor.getInt(9);
        profile.mailAddress = cursor.getString(10);
        profile.province = cursor.getString(11);
        profile.city = cursor.getString(12);
        profile.district = cursor.getString(13);
        profile.state = cursor.getInt(14);
        profile.deviceId = cursor.getString(15);
        profile.sessionKey = cursor.getString(16);
        profile.createTime = cursor.getLong(17);
        profile.updateTime = cursor.getLong(18);
        profile.extra1 = cursor.getString(19);
        profile.extra2 = cursor.getString(20);
        profile.extra3 = cursor.getString(21);
        profile.extra4 = cursor.getString(22);
        // extra5 and extra6 are read as longs, while the other extra columns are read as strings.
        profile.extra5 = cursor.getLong(23);
        profile.extra6 = cursor.getLong(24);
        profile.extra7 = cursor.getString(25);
        profile.remark = cursor.getString(26);
        profile.sessionId = cursor.getString(27);
        profile.lastLoginTime = cursor.getLong(28);
        profile.lastSyncTime = cursor.getLong(29);
        profile.email = cursor.getString(30);
        return profile;
    }

    public static final UserProfile fromJsonWithToken(JSONObject json) {
        UserProfile profile = new UserProfile();
        try {
            profile.token = json.getString("token");
            // loginType is fixed to 1 for every profile built from a token response, while the
            // other JSON builders leave it at 0.
            profile.loginType = 1;

            // Without a user object, the result carries only the token and loginType, and the user
            // fields stay null or 0.
            if (!json.has("user"))
                return profile;
            JSONObject user = json.getJSONObject("user");
            profile.userId = user.getString("id");
            // account is never read from JSON; only fromCursor fills it.
            profile.account = null;
            profile.name = user.getString("name");
            profile.nickname = user.getString("nickname");
            profile.headPortrait = user.getString("headPortrait");
            profile.gender = user.getInt("gender");
            profile.born = user.getInt("born");
            profile.mailAddress = user.getString("mailaddress");
            profile.province = user.getString("province");
            profile.city = user.getString("city");
            profile.district = user.getString("district");
        } catch (JSONException e) {
            Log.e("rk", "can not parser user: " + e.getMessage());
            profile = null;
        }
        return profile;
    }

    /**
     * Reads the same user keys as fromJsonWithToken, but from a bare user object, so token stays
     * null and loginType stays 0.
     */
    public static final UserProfile fromJsonUser(JSONObject json) {
        UserProfile profile = new UserProfile();
        try {
            profile.userId = json.getString("id");
            profile.account = null;
            profile.name = json.getString("name");
            profile.nickname = json.getString("nickname");
            profile.headPortrait = json.getString("headPortrait");
            profile.gender = json.getInt("gender");
            profile.born = json.getInt("born");
            profile.mailAddress = json.getString("mailaddress");
            profile.province = json.getString("province");
            profile.city = json.getString("city");
            profile.district = json.getString("district");
        } catch (JSONException e) {
            Log.e("rk", "can not parser user: " + e.getMessage());
            profile = null;
        }
        return profile;
    }

    /**
     * Needs only id and name, so every other field keeps its default and a record with just these
     * two keys still parses.
     */
    public static final UserProfile fromJsonBrief(JSONObject json) {
        UserProfile profile = new UserProfile();
        try {
            profile.userId = json.getString("id");
            profile.name = json.getString("name");
        } catch (JSONException e) {
            Log.e("rk", "can not parser user: " + e.getMessage());
            profile = null;
        }
        return profile;
    }
}
