/*
 * Exposes SQLite tables to ContentResolver callers through content URIs under the authority
 * com.melvera.redkangaroo.xiaomi. A static block registers a directory pattern and a
 * single-segment item pattern for each table with a shared UriMatcher, and builds a column map per
 * table. onCreate then fetches the database helper that delete, insert, query and update use. Each
 * of those methods, and getType, matches the URI to an integer code and switches on it to choose a
 * table, so adding a table means a new code, two addURI calls and a case in all five switches.
 * Writes can post change notifications, and cursors returned by query are registered to receive
 * them.
 */
package com.melvera.redkangaroo.xiaomi.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Log;

import java.util.HashMap;

public class DataBaseContentProvider extends ContentProvider {

    /**
     * Maps a content URI to one of the integer codes below. match returns UriMatcher.NO_MATCH (-1)
     * for anything not registered, and that value hits no case in any switch here. It is static
     * and filled only in the static block; after that it is only read, so every call consults the
     * same patterns.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * Set once in onCreate, which the framework runs before any data method. delete, insert and
     * update ask it for a writable database on each call, and query asks for a readable one.
     */
    private RedKangarooDbHelper dbHelper;

    /**
     * Per-table column maps handed to SQLiteQueryBuilder in query. Each key is a column name a
     * caller may request, and each value is the SQL it becomes; every entry here maps a name to
     * itself. With a map set, the builder refuses a requested column that is not a key, and a null
     * projection selects every value in the map. A column added to a table therefore stays out of
     * query results until it is also added here.
     */
    private static HashMap<String, String> BOOK_PROJECTION_MAP;
    private static HashMap<String, String> READING_HISTORY_PROJECTION_MAP;
    private static HashMap<String, String> FULL_READING_HISTORY_PROJECTION_MAP;
    private static HashMap<String, String> DOWNLOAD_PROJECTION_MAP;
    private static HashMap<String, String> SEARCH_HISTORY_PROJECTION_MAP;
    private static HashMap<String, String> COURSEWARE_PROJECTION_MAP;
    private static HashMap<String, String> DIARY_PROJECTION_MAP;
    private static HashMap<String, String> SHARE_PROJECTION_MAP;
    private static HashMap<String, String> USER_PROJECTION_MAP;
    private static HashMap<String, String> PROVINCE_PROJECTION_MAP;
    private static HashMap<String, String> CITY_PROJECTION_MAP;
    private static HashMap<String, String> DISTRICT_PROJECTION_MAP;
    private static HashMap<String, String> READING_FINGERPRINT_PROJECTION_MAP;
    private static HashMap<String, String> VIDEO_HISTORY_PROJECTION_MAP;

    /**
     * Match codes returned by URI_MATCHER. Each table has a DIR code for the bare path and an ITEM
     * code for path/<segment>. The values only need to be distinct, because they are compared
     * solely in the switch statements below.
     */
    private static final int DOWNLOAD_DIR = 1;
    private static final int DOWNLOAD_ITEM = 2;
    private static final int SEARCH_HISTORY_DIR = 3;
    private static final int SEARCH_HISTORY_ITEM = 4;
    private static final int COURSEWARE_DIR = 5;
    private static final int COURSEWARE_ITEM = 6;
    private static final int BOOK_DIR = 7;
    private static final int BOOK_ITEM = 8;
    private static final int READING_HISTORY_DIR = 9;
    private static final int READING_HISTORY_ITEM = 10;
    private static final int FULL_READING_HISTORY_DIR = 11;
    private static final int FULL_READING_HISTORY_ITEM = 12;
    private static final int DIARY_DIR = 13;
    private static final int DIARY_ITEM = 14;
    private static final int SHARE_DIR = 15;
    private static final int SHARE_ITEM = 16;
    private static final int PROVINCE_DIR = 17;
    private static final int PROVINCE_ITEM = 18;
    private static final int CITY_DIR = 19;
    private static final int CITY_ITEM = 20;
    private static final int DISTRICT_DIR = 21;
    private static final int DISTRICT_ITEM = 22;
    private static final int USER_DIR = 23;
    private static final int USER_ITEM = 24;
    private static final int READING_FINGERPRINT_DIR = 25;
    private static final int READING_FINGERPRINT_ITEM = 26;
    private static final int VIDEO_HISTORY_ITEM = 27;
    private static final int VIDEO_HISTORY_DIR = 28;

    static {
        URI_MATCHER.addURI("com.melvera.redkangaroo.xiaomi", "download", DOWNLOAD_DIR);
        URI_MATCHER.addURI("com.melvera.redkangaroo.xiaomi", "download/*", DOWNLOAD_ITEM);

        URI_MATCHER.addURI("com.melvera.redkangaroo.xiaomi", "searchhistory", SEARCH_HISTORY_DIR);
        URI_MATCHER.addURI("com.melvera.redkangaroo.xiaomi", "searchhistory/*", SEARCH_HISTORY_ITEM);

        URI_MATCHER.addURI("com.melvera.redkangaroo.xiaomi", "courseware", COURSEWARE_DIR);
        URI_MATCHER.addURI("com.melvera.redkangaroo.xiaomi", "courseware/*", COURSEWARE_ITEM);

        URI_MATCHER.addURI("com.melvera.redkangaroo.xiaomi", "book", BOOK_DIR);
        URI_MATCHER.addURI("com.melvera.redkangaroo.xiaomi", "book/*", BOOK_ITEM);

        URI_MATCHER.addURI("com.melvera.redkangaroo.xiaomi", "readinghistory", READING_HISTORY_DIR);
        URI_MATCHER.addURI("com.melvera.redkangaroo.xiaomi", "readinghistory/*", READING_HISTORY_ITEM);
        // The fullreadinghistory paths read a join of reading history with books in query, but
        // delete, insert and update write to tb_reading_history alone.
        URI_MATCHER.addURI("com.melvera.redkangaroo.xiaomi", "fullreadinghistory",
                FULL_READING_HISTORY_DIR);

        URI_MATCHER.addURI("com.melvera.redkangaroo.xiaomi", "fullreadinghistory/*",
                FULL_READING_HISTORY_ITEM);

        URI_MATCHER.addURI("com.melvera.redkangaroo.xiaomi", "diary", DIARY_DIR);

        URI_MATCHER.addURI("com.melvera.redkangaroo.xiaomi", "diary/*", DIARY_ITEM);

        URI_MATCHER.addURI("com.melvera.redkangaroo.xiaomi", "share", SHARE_DIR);

        URI_MATCHER.addURI("com.melvera.redkangaroo.xiaomi", "share/*", SHARE_ITEM);

        URI_MATCHER.addURI("com.melvera.redkangaroo.xiaomi", "province", PROVINCE_DIR);
        URI_MATCHER.addURI("com.melvera.redkangaroo.xiaomi", "province/*", PROVINCE_ITEM);
        URI_MATCHER.addURI("com.melvera.redkangaroo.xiaomi", "city", CITY_DIR);
        URI_MATCHER.addURI("com.melvera.redkangaroo.xiaomi", "city/*", CITY_ITEM);
        URI_MATCHER.addURI("com.melvera.redkangaroo.xiaomi", "district", DISTRICT_DIR);
        URI_MATCHER.addURI("com.melvera.redkangaroo.xiaomi", "district/*", DISTRICT_ITEM);

        URI_MATCHER.addURI("com.melvera.redkangaroo.xiaomi", "user", USER_DIR);

        URI_MATCHER.addURI("com.melvera.redkangaroo.xiaomi", "user/*", USER_ITEM);

        URI_MATCHER.addURI("com.melvera.redkangaroo.xiaomi", "readingfingerprint",
                READING_FINGERPRINT_DIR);

        URI_MATCHER.addURI("com.melvera.redkangaroo.xiaomi", "readingfingerprint/*",
                READING_FINGERPRINT_ITEM);

        URI_MATCHER.addURI("com.melvera.redkangaroo.xiaomi", "videohistory", VIDEO_HISTORY_DIR);

        URI_MATCHER.addURI("com.melvera.redkangaroo.xiaomi", "videohistory/*", VIDEO_HISTORY_ITEM);

        // Columns exposed for tb_book. They include c_good, c_bad and c_vote, which share their
        // names with entries in COURSEWARE_PROJECTION_MAP. Each query uses one map and one table,
        // so with this map active those names are looked up in tb_book.
        BOOK_PROJECTION_MAP = new HashMap<>();
        BOOK_PROJECTION_MAP.put("_id", "_id");
        BOOK_PROJECTION_MAP.put("bk_book_id", "bk_book_id");
        BOOK_PROJECTION_MAP.put("bk_name", "bk_name");
        BOOK_PROJECTION_MAP.put("bk_author", "bk_author");
        BOOK_PROJECTION_MAP.put("bk_category_id", "bk_category_id");
        BOOK_PROJECTION_MAP.put("bk_category", "bk_category");
        BOOK_PROJECTION_MAP.put("bk_cover", "bk_cover");
        BOOK_PROJECTION_MAP.put("bk_abstract", "bk_abstract");
        BOOK_PROJECTION_MAP.put("bk_on_sale_time", "bk_on_sale_time");
        BOOK_PROJECTION_MAP.put("bk_issn", "bk_issn");
        BOOK_PROJECTION_MAP.put("bk_add_time", "bk_add_time");
        BOOK_PROJECTION_MAP.put("bk_page_number", "bk_page_number");
        BOOK_PROJECTION_MAP.put("bk_age", "bk_age");
        BOOK_PROJECTION_MAP.put("bk_year", "bk_year");
        BOOK_PROJECTION_MAP.put("bk_month", "bk_month");
        BOOK_PROJECTION_MAP.put("bk_url", "bk_url");
        BOOK_PROJECTION_MAP.put("bk_price", "bk_price");
        BOOK_PROJECTION_MAP.put("bk_publisher", "bk_publisher");
        BOOK_PROJECTION_MAP.put("bk_publish_date", "bk_publish_date");
        BOOK_PROJECTION_MAP.put("bk_favorite", "bk_favorite");
        BOOK_PROJECTION_MAP.put("c_good", "c_good");
        BOOK_PROJECTION_MAP.put("c_bad", "c_bad");
        BOOK_PROJECTION_MAP.put("c_vote", "c_vote");
        BOOK_PROJECTION_MAP.put("bk_check_time", "bk_check_time");

        READING_HISTORY_PROJECTION_MAP = new HashMap<>();
        READING_HISTORY_PROJECTION_MAP.put("_id", "_id");
        READING_HISTORY_PROJECTION_MAP.put("rh_type", "rh_type");
        READING_HISTORY_PROJECTION_MAP.put("rh_read_time", "rh_read_time");
        READING_HISTORY_PROJECTION_MAP.put("rh_book_id", "rh_book_id");
        READING_HISTORY_PROJECTION_MAP.put("rh_start_page", "rh_start_page");

        // Reading history columns joined with the book columns
        FULL_READING_HISTORY_PROJECTION_MAP = new HashMap<>();
        // This map has no _id key, so a null projection on fullreadinghistory returns no _id
        // column, and an explicit request for _id is refused. Names pass through unqualified. That
        // works only while the joined tables keep distinct column prefixes (rh_ and bk_); a name
        // present in both would be ambiguous to SQLite.
        FULL_READING_HISTORY_PROJECTION_MAP.put("rh_type", "rh_type");
        FULL_READING_HISTORY_PROJECTION_MAP.put("rh_read_time", "rh_read_time");
        FULL_READING_HISTORY_PROJECTION_MAP.put("rh_book_id", "rh_book_id");
        FULL_READING_HISTORY_PROJECTION_MAP.put("rh_start_page", "rh_start_page");
        FULL_READING_HISTORY_PROJECTION_MAP.put("bk_name", "bk_name");
        FULL_READING_HISTORY_PROJECTION_MAP.put("bk_author", "bk_author");
        FULL_READING_HISTORY_PROJECTION_MAP.put("bk_category_id", "bk_category_id");
        FULL_READING_HISTORY_PROJECTION_MAP.put("bk_category", "bk_category");
        FULL_READING_HISTORY_PROJECTION_MAP.put("bk_price", "bk_price");
        FULL_READING_HISTORY_PROJECTION_MAP.put("bk_cover", "bk_cover");
        FULL_READING_HISTORY_PROJECTION_MAP.put("bk_url", "bk_url");
        FULL_READING_HISTORY_PROJECTION_MAP.put("bk_publish_date", "bk_publish_date");

        // Columns of tb_download. dl_file_name is also the key that update uses for
        // download/<segment> URIs, so the item path must carry a value stored in that column.
        DOWNLOAD_PROJECTION_MAP = new HashMap<>();
        DOWNLOAD_PROJECTION_MAP.put("_id", "_id");
        DOWNLOAD_PROJECTION_MAP.put("dl_task_name", "dl_task_name");
        DOWNLOAD_PROJECTION_MAP.put("dl_task_type", "dl_task_type");
        DOWNLOAD_PROJECTION_MAP.put("dl_file_name", "dl_file_name");
        DOWNLOAD_PROJECTION_MAP.put("dl_icon_addr", "dl_icon_addr");
        DOWNLOAD_PROJECTION_MAP.put("dl_file_type", "dl_file_type");
        DOWNLOAD_PROJECTION_MAP.put("dl_file_size", "dl_file_size");
        DOWNLOAD_PROJECTION_MAP.put("dl_url", "dl_url");
        DOWNLOAD_PROJECTION_MAP.put("dl_md5", "dl_md5");
        DOWNLOAD_PROJECTION_MAP.put("dl_status", "dl_status");
        DOWNLOAD_PROJECTION_MAP.put("dl_offset", "dl_offset");
        DOWNLOAD_PROJECTION_MAP.put("dl_percentage", "dl_percentage");
        DOWNLOAD_PROJECTION_MAP.put("dl_start_time", "dl_start_time");

        // Columns of tb_search_history. sh_keyword doubles as the item key in update, so
        // searchhistory/<keyword> addresses rows by their keyword text.
        SEARCH_HISTORY_PROJECTION_MAP = new HashMap<>();
        SEARCH_HISTORY_PROJECTION_MAP.put("_id", "_id");
        SEARCH_HISTORY_PROJECTION_MAP.put("sh_type", "sh_type");
        SEARCH_HISTORY_PROJECTION_MAP.put("sh_keyword", "sh_keyword");
        SEARCH_HISTORY_PROJECTION_MAP.put("sh_add_time", "sh_add_time");

        // Columns of tb_courseware. update addresses single items by c_server_id rather than by
        // _id, so courseware/<segment> must carry a c_server_id value.
        COURSEWARE_PROJECTION_MAP = new HashMap<>();
        COURSEWARE_PROJECTION_MAP.put("_id", "_id");
        COURSEWARE_PROJECTION_MAP.put("c_server_id", "c_server_id");
        COURSEWARE_PROJECTION_MAP.put("c_uuid", "c_uuid");
        COURSEWARE_PROJECTION_MAP.put("c_title", "c_title");
        COURSEWARE_PROJECTION_MAP.put("c_tag", "c_tag");
        COURSEWARE_PROJECTION_MAP.put("c_category", "c_category");
        COURSEWARE_PROJECTION_MAP.put("c_second_category", "c_second_category");
        COURSEWARE_PROJECTION_MAP.put("c_type", "c_type");
        COURSEWARE_PROJECTION_MAP.put("c_cover", "c_cover");
        COURSEWARE_PROJECTION_MAP.put("c_abstract", "c_abstract");
        COURSEWARE_PROJECTION_MAP.put("c_share", "c_share");
        COURSEWARE_PROJECTION_MAP.put("c_author", "c_author");
        COURSEWARE_PROJECTION_MAP.put("c_author_id", "c_author_id");
        COURSEWARE_PROJECTION_MAP.put("c_create_time", "c_create_time");
        COURSEWARE_PROJECTION_MAP.put("c_sync_time", "c_sync_time");
        COURSEWARE_PROJECTION_MAP.put("c_size", "c_size");
        COURSEWARE_PROJECTION_MAP.put("c_url", "c_url");
        COURSEWARE_PROJECTION_MAP.put("c_md5", "c_md5");
        COURSEWARE_PROJECTION_MAP.put("c_collected", "c_collected");
        COURSEWARE_PROJECTION_MAP.put("c_good", "c_good");
        COURSEWARE_PROJECTION_MAP.put("c_bad", "c_bad");
        COURSEWARE_PROJECTION_MAP.put("c_vote", "c_vote");
        COURSEWARE_PROJECTION_MAP.put("c_check_time", "c_check_time");
        COURSEWARE_PROJECTION_MAP.put("c_competitive", "c_competitive");

        // Columns of tb_diary. update resolves diary/<segment> against _id.
        DIARY_PROJECTION_MAP = new HashMap<>();
        DIARY_PROJECTION_MAP.put("_id", "_id");
        DIARY_PROJECTION_MAP.put("d_title", "d_title");
        DIARY_PROJECTION_MAP.put("d_create_time", "d_create_time");
        DIARY_PROJECTION_MAP.put("d_content", "d_content");
        DIARY_PROJECTION_MAP.put("d_server_id", "d_server_id");
        DIARY_PROJECTION_MAP.put("d_sync_time", "d_sync_time");
        DIARY_PROJECTION_MAP.put("d_sync_status", "d_sync_status");
        DIARY_PROJECTION_MAP.put("d_teacher_id", "d_teacher_id");

        // Columns of tb_share. Like diary, share/<segment> is resolved against _id in update.
        SHARE_PROJECTION_MAP = new HashMap<>();
        SHARE_PROJECTION_MAP.put("_id", "_id");
        SHARE_PROJECTION_MAP.put("s_author", "s_author");
        SHARE_PROJECTION_MAP.put("s_content", "s_content");
        SHARE_PROJECTION_MAP.put("s_cover", "s_cover");
        SHARE_PROJECTION_MAP.put("s_isbn", "s_isbn");
        SHARE_PROJECTION_MAP.put("s_reason", "s_reason");
        SHARE_PROJECTION_MAP.put("s_server_id", "s_server_id");
        SHARE_PROJECTION_MAP.put("s_time", "s_time");
        SHARE_PROJECTION_MAP.put("s_title", "s_title");
        SHARE_PROJECTION_MAP.put("s_type", "s_type");

        // Columns of tb_user. A query with a null projection returns every column listed here,
        // u_password and the token columns included. update matches user/<segment> on u_user_id.
        USER_PROJECTION_MAP = new HashMap<>();
        USER_PROJECTION_MAP.put("_id", "_id");
        USER_PROJECTION_MAP.put("u_token", "u_token");
        USER_PROJECTION_MAP.put("u_token_valid", "u_token_valid");
        USER_PROJECTION_MAP.put("u_user_id", "u_user_id");
        USER_PROJECTION_MAP.put("u_password", "u_password");
        USER_PROJECTION_MAP.put("u_name", "u_name");
        USER_PROJECTION_MAP.put("u_nick_name", "u_nick_name");
        USER_PROJECTION_MAP.put("u_avatar", "u_avatar");
        USER_PROJECTION_MAP.put("u_gender", "u_gender");
        USER_PROJECTION_MAP.put("u_born_in", "u_born_in");
        USER_PROJECTION_MAP.put("u_email", "u_email");
        USER_PROJECTION_MAP.put("u_province", "u_province");
        USER_PROJECTION_MAP.put("u_city", "u_city");
        USER_PROJECTION_MAP.put("u_district", "u_district");
        USER_PROJECTION_MAP.put("u_type", "u_type");
        USER_PROJECTION_MAP.put("u_qq_open_id", "u_qq_open_id");
        USER_PROJECTION_MAP.put("u_qq_access_token", "u_qq_access_token");
        USER_PROJECTION_MAP.put("u_qq_auth_time", "u_qq_auth_time");
        USER_PROJECTION_MAP.put("u_qq_expires_in", "u_qq_expires_in");
        USER_PROJECTION_MAP.put("u_qq_nick_name", "u_qq_nick_name");
        USER_PROJECTION_MAP.put("u_weixin_open_id", "u_weixin_open_id");
        USER_PROJECTION_MAP.put("u_wexin_access_token", "u_wexin_access_token");
        USER_PROJECTION_MAP.put("u_weixin_refresh_token", "u_weixin_refresh_token");
        USER_PROJECTION_MAP.put("u_weixin_auth_time", "u_weixin_auth_time");
        USER_PROJECTION_MAP.put("u_weixin_expires_in", "u_weixin_expires_in");
        USER_PROJECTION_MAP.put("u_weixin_nick_name", "u_weixin_nick_name");
        USER_PROJECTION_MAP.put("u_weibo_user_id", "u_weibo_user_id");
        USER_PROJECTION_MAP.put("u_weibo_access_token", "u_weibo_access_token");
        USER_PROJECTION_MAP.put("u_weibo_auth_time", "u_weibo_auth_time");
        USER_PROJECTION_MAP.put("u_weibo_expires_in", "u_weibo_expires_in");
        USER_PROJECTION_MAP.put("u_weibo_nick_name", "u_weibo_nick_name");

        // The province, city and district maps carry the parent keys ct_province_id and
        // dt_city_id, which callers can filter on through selection. update's item paths key on
        // p_province_id, ct_city_id and dt_district_id respectively.
        PROVINCE_PROJECTION_MAP = new HashMap<>();
        PROVINCE_PROJECTION_MAP.put("_id", "_id");
        PROVINCE_PROJECTION_MAP.put("p_province_id", "p_province_id");
        PROVINCE_PROJECTION_MAP.put("p_name", "p_name");
        PROVINCE_PROJECTION_MAP.put("p_order_id", "p_order_id");

        CITY_PROJECTION_MAP = new HashMap<>();
        CITY_PROJECTION_MAP.put("_id", "_id");
        CITY_PROJECTION_MAP.put("ct_city_id", "ct_city_id");
        CITY_PROJECTION_MAP.put("ct_province_id", "ct_province_id");
        CITY_PROJECTION_MAP.put("ct_name", "ct_name");
        CITY_PROJECTION_MAP.put("ct_area_code", "ct_area_code");

        DISTRICT_PROJECTION_MAP = new HashMap<>();
        DISTRICT_PROJECTION_MAP.put("_id", "_id");
        DISTRICT_PROJECTION_MAP.put("dt_district_id", "dt_district_id");
        DISTRICT_PROJECTION_MAP.put("dt_city_id", "dt_city_id");
        DISTRICT_PROJECTION_MAP.put("dt_name", "dt_name");
        DISTRICT_PROJECTION_MAP.put("dt_post_code", "dt_post_code");

        // Columns of tb_reading_fingerprint. update resolves readingfingerprint/<segment> against
        // _id.
        READING_FINGERPRINT_PROJECTION_MAP = new HashMap<>();
        READING_FINGERPRINT_PROJECTION_MAP.put("_id", "_id");
        READING_FINGERPRINT_PROJECTION_MAP.put("rf_token", "rf_token");
        READING_FINGERPRINT_PROJECTION_MAP.put("rf_isbn", "rf_isbn");
        READING_FINGERPRINT_PROJECTION_MAP.put("rf_starttime", "rf_starttime");
        READING_FINGERPRINT_PROJECTION_MAP.put("rf_duration", "rf_duration");
        READING_FINGERPRINT_PROJECTION_MAP.put("rf_startpos", "rf_startpos");
        READING_FINGERPRINT_PROJECTION_MAP.put("rf_endpos", "rf_endpos");
        READING_FINGERPRINT_PROJECTION_MAP.put("rf_pagecount", "rf_pagecount");
        READING_FINGERPRINT_PROJECTION_MAP.put("rf_pagetimes", "rf_pagetimes");
        READING_FINGERPRINT_PROJECTION_MAP.put("rf_is_upload", "rf_is_upload");

        // Columns of tb_video_history. update resolves videohistory/<segment> against v_id, while
        // delete, insert and query treat the item and directory paths alike.
        VIDEO_HISTORY_PROJECTION_MAP = new HashMap<>();
        VIDEO_HISTORY_PROJECTION_MAP.put("_id", "_id");
        VIDEO_HISTORY_PROJECTION_MAP.put("v_id", "v_id");
        VIDEO_HISTORY_PROJECTION_MAP.put("v_play_time", "v_play_time");
        VIDEO_HISTORY_PROJECTION_MAP.put("v_name", "v_name");
        VIDEO_HISTORY_PROJECTION_MAP.put("v_path", "v_path");
        VIDEO_HISTORY_PROJECTION_MAP.put("v_image", "v_image");
    }

    /**
     * Returning true tells the framework the provider loaded. This method runs no SQL itself, so
     * any schema problem surfaces on the first data call.
     */
    @Override
    public boolean onCreate() {
        dbHelper = RedKangarooDbHelper
                .getInstance(getContext());
        return true;
    }

    /**
     * Returns the MIME type for a URI: vnd.android.cursor.dir/... for directory paths and
     * vnd.android.cursor.item/... for single-segment paths, following Android's content-type
     * convention. An unregistered URI leaves type null. The four data methods also call this, only
     * to log the matched type.
     */
    @Override
    public String getType(Uri uri) {
        String type = null;
        switch (URI_MATCHER.match(uri)) {
            case DOWNLOAD_DIR:
                type = "vnd.android.cursor.dir/vnd.redkangaroo.download";
                break;
            case DOWNLOAD_ITEM:
                type = "vnd.android.cursor.item/vnd.redkangaroo.download";
                break;
            case SEARCH_HISTORY_DIR:
                type = "vnd.android.cursor.dir/vnd.redkangaroo.searchhistory";
                break;
            case SEARCH_HISTORY_ITEM:
                type = "vnd.android.cursor.item/vnd.redkangaroo.searchhistory";
                break;
            case COURSEWARE_DIR:
                type = "vnd.android.cursor.dir/vnd.redkangaroo.courseware";
                break;
            case COURSEWARE_ITEM:
                type = "vnd.android.cursor.item/vnd.redkangaroo.courseware";
                break;
            case BOOK_DIR:
                type = "vnd.android.cursor.dir/vnd.redkangaroo.book";
                break;
            case BOOK_ITEM:
                type = "vnd.android.cursor.item/vnd.redkangaroo.book";
                break;
            case READING_HISTORY_DIR:
                type = "vnd.android.cursor.dir/vnd.redkangaroo.readinghistory";
                break;
            case READING_HISTORY_ITEM:
                type = "vnd.android.cursor.item/vnd.redkangaroo.readinghistory";
                break;
            case FULL_READING_HISTORY_DIR:
                type = "vnd.android.cursor.dir/vnd.redkangaroo.fullreadinghistory";
                break;
            case FULL_READING_HISTORY_ITEM:
                type = "vnd.android.cursor.item/vnd.redkangaroo.fullreadinghistory";
                break;
            case DIARY_DIR:
                type = "vnd.android.cursor.dir/vnd.redkangaroo.diary";
                break;
            case DIARY_ITEM:
                type = "vnd.android.cursor.item/vnd.redkangaroo.diary";
                break;
            case SHARE_DIR:
                type = "vnd.android.cursor.dir/vnd.redkangaroo.share";
                break;
            case SHARE_ITEM:
                type = "vnd.android.cursor.item/vnd.redkangaroo.share";
                break;
            case PROVINCE_DIR:
                type = "vnd.android.cursor.dir/vnd.redkangaroo.province";
                break;
            case PROVINCE_ITEM:
                type = "vnd.android.cursor.item/vnd.redkangaroo.province";
                break;
            case CITY_DIR:
                type = "vnd.android.cursor.dir/vnd.redkangaroo.city";
                break;
            case CITY_ITEM:
                type = "vnd.android.cursor.item/vnd.redkangaroo.city";
                break;
            case DISTRICT_DIR:
                type = "vnd.android.cursor.dir/vnd.redkangaroo.district";
                break;
            case DISTRICT_ITEM:
                type = "vnd.android.cursor.item/vnd.redkangaroo.district";
                break;
            case USER_DIR:
                type = "vnd.android.cursor.dir/vnd.redkangaroo.user";
                break;
            case USER_ITEM:
                type = "vnd.android.cursor.item/vnd.redkangaroo.user";
                break;
            case READING_FINGERPRINT_DIR:
                type = "vnd.android.cursor.dir/vnd.redkangaroo.readingfingerprint";
                break;
            case READING_FINGERPRINT_ITEM:
                type = "vnd.android.cursor.item/vnd.redkangaroo.readingfingerprint";
                break;
            case VIDEO_HISTORY_DIR:
                type = "vnd.android.cursor.dir/vnd.redkangaroo.videohistory";
                break;
            case VIDEO_HISTORY_ITEM:
                type = "vnd.android.cursor.item/vnd.redkangaroo.videohistory";
                break;
        }
        return type;
    }

    /**
     * Deletes rows from the table chosen by the URI, using only the caller's selection and
     * selectionArgs. For item URIs the path segment is not added to the WHERE clause, so the item
     * and directory forms behave the same. A null selection deletes every row of the table.
     * Returns the count SQLite reports, or 0 without touching the database when the URI is not
     * registered.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Uri noticeUri = null;
        String tableName = null;
        // Logged at error level on every call. getType returns null for an unregistered URI, so in
        // that case the line reads "delete uri match: null".
        Log.e("rk", "delete uri match: " + getType(uri));
        switch (URI_MATCHER.match(uri)) {
            case DOWNLOAD_DIR:
                noticeUri = AppDatabaseContract.Download.CONTENT_URI;
                tableName = "tb_download";
                break;
            case DOWNLOAD_ITEM:
                noticeUri = AppDatabaseContract.Download.CONTENT_URI;
                tableName = "tb_download";
                break;
            case SEARCH_HISTORY_DIR:
                noticeUri = AppDatabaseContract.SearchHistory.CONTENT_URI;
                tableName = "tb_search_history";
                break;
            case SEARCH_HISTORY_ITEM:
                noticeUri = AppDatabaseContract.SearchHistory.CONTENT_URI;
                tableName = "tb_search_history";
                break;
            case COURSEWARE_DIR:
                noticeUri = AppDatabaseContract.Courseware.CONTENT_URI;
                tableName = "tb_courseware";
                break;
            case COURSEWARE_ITEM:
                noticeUri = AppDatabaseContract.Courseware.CONTENT_URI;
                tableName = "tb_courseware";
                break;
            case BOOK_DIR:
                noticeUri = AppDatabaseContract.Book.CONTENT_URI;
                tableName = "tb_book";
                break;
            case BOOK_ITEM:
                noticeUri = AppDatabaseContract.Book.CONTENT_URI;
                tableName = "tb_book";
                break;
            case READING_HISTORY_DIR:
                noticeUri = AppDatabaseContract.ReadingHistory.CONTENT_URI;
                tableName = "tb_reading_history";
                break;
            case READING_HISTORY_ITEM:
                noticeUri = AppDatabaseContract.ReadingHistory.CONTENT_URI;
                tableName = "tb_reading_history";
                break;
            // Both fullreadinghistory codes delete from tb_reading_history only; the joined
            // tb_book rows are left in place.
            case FULL_READING_HISTORY_DIR:
                noticeUri = AppDatabaseContract.ReadingHistory.CONTENT_URI;
                tableName = "tb_reading_history";
                break;
            case FULL_READING_HISTORY_ITEM:
                noticeUri = AppDatabaseContract.ReadingHistory.CONTENT_URI;
                tableName = "tb_reading_history";
                break;
            case DIARY_DIR:
                noticeUri = AppDatabaseContract.Diary.CONTENT_URI;
                tableName = "tb_diary";
                break;
            case DIARY_ITEM:
                noticeUri = AppDatabaseContract.Diary.CONTENT_URI;
                tableName = "tb_diary";
                break;
            case SHARE_DIR:
                noticeUri = AppDatabaseContract.Share.CONTENT_URI;
                tableName = "tb_share";
                break;
            case SHARE_ITEM:
                noticeUri = AppDatabaseContract.Share.CONTENT_URI;
                tableName = "tb_share";
                break;
            case PROVINCE_DIR:
                noticeUri = AppDatabaseContract.Province.CONTENT_URI;
                tableName = "tb_province";
                break;
            case PROVINCE_ITEM:
                noticeUri = AppDatabaseContract.Province.CONTENT_URI;
                tableName = "tb_province";
                break;
            case CITY_DIR:
                noticeUri = AppDatabaseContract.City.CONTENT_URI;
                tableName = "tb_city";
                break;
            case CITY_ITEM:
                noticeUri = AppDatabaseContract.City.CONTENT_URI;
                tableName = "tb_city";
                break;
            case DISTRICT_DIR:
                noticeUri = AppDatabaseContract.District.CONTENT_URI;
                tableName = "tb_district";
                break;
            case DISTRICT_ITEM:
                noticeUri = AppDatabaseContract.District.CONTENT_URI;
                tableName = "tb_district";
                break;
            case USER_DIR:
                noticeUri = AppDatabaseContract.User.CONTENT_URI;
                tableName = "tb_user";
                break;
            case USER_ITEM:
                noticeUri = AppDatabaseContract.User.CONTENT_URI;
                tableName = "tb_user";
                break;
            case READING_FINGERPRINT_DIR:
                noticeUri = AppDatabaseContract.ReadingFingerprint.CONTENT_URI;
                tableName = "tb_reading_fingerprint";
                break;
            case READING_FINGERPRINT_ITEM:
                noticeUri = AppDatabaseContract.ReadingFingerprint.CONTENT_URI;
                tableName = "tb_reading_fingerprint";
                break;
            // The two video history codes share one case body by falling through.
            case VIDEO_HISTORY_ITEM:
            case VIDEO_HISTORY_DIR:
                noticeUri = AppDatabaseContract.VideoHistory.CONTENT_URI;
                tableName = "tb_video_history";
                break;
        }
        int rowDelete = 0;
        // tableName stays null only when no case matched. That skips both the call to
        // SQLiteDatabase.delete and the notification.
        if (tableName != null) {
            rowDelete = dbHelper.getWritableDatabase().delete(tableName, selection,
                                                              selectionArgs);
            // Notifies observers of the URI the caller passed, even when rowDelete is 0. Cursors
            // that query registered on that URI are therefore told to reload.
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return rowDelete;
    }

    /**
     * Inserts values into the table chosen by the URI and returns the new row's URI: the table's
     * contract CONTENT_URI plus the row id. Item and directory URIs insert the same way, and the
     * item segment is ignored. Returns null for an unregistered URI or when SQLite reports
     * failure.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri contentUri = null;
        String tableName = null;
        Log.e("rk", "insert uri match: " + getType(uri));
        // Same URI-to-table mapping as delete. Here the contract URI is the base for the row URI
        // that is returned.
        switch (URI_MATCHER.match(uri)) {
            case DOWNLOAD_DIR:
                contentUri = AppDatabaseContract.Download.CONTENT_URI;
                tableName = "tb_download";
                break;
            case DOWNLOAD_ITEM:
                contentUri = AppDatabaseContract.Download.CONTENT_URI;
                tableName = "tb_download";
                break;
            case SEARCH_HISTORY_DIR:
                contentUri = AppDatabaseContract.SearchHistory.CONTENT_URI;
                tableName = "tb_search_history";
                break;
            case SEARCH_HISTORY_ITEM:
                contentUri = AppDatabaseContract.SearchHistory.CONTENT_URI;
                tableName = "tb_search_history";
                break;
            case COURSEWARE_DIR:
                contentUri = AppDatabaseContract.Courseware.CONTENT_URI;
                tableName = "tb_courseware";
                break;
            case COURSEWARE_ITEM:
                contentUri = AppDatabaseContract.Courseware.CONTENT_URI;
                tableName = "tb_courseware";
                break;
            case BOOK_DIR:
                contentUri = AppDatabaseContract.Book.CONTENT_URI;
                tableName = "tb_book";
                break;
            case BOOK_ITEM:
                contentUri = AppDatabaseContract.Book.CONTENT_URI;
                tableName = "tb_book";
                break;
            case READING_HISTORY_DIR:
                contentUri = AppDatabaseContract.ReadingHistory.CONTENT_URI;
                tableName = "tb_reading_history";
                break;
            case READING_HISTORY_ITEM:
                contentUri = AppDatabaseContract.ReadingHistory.CONTENT_URI;
                tableName = "tb_reading_history";
                break;
            case FULL_READING_HISTORY_DIR:
                contentUri = AppDatabaseContract.ReadingHistory.CONTENT_URI;
                tableName = "tb_reading_history";
                break;
            case FULL_READING_HISTORY_ITEM:
                contentUri = AppDatabaseContract.ReadingHistory.CONTENT_URI;
                tableName = "tb_reading_history";
                break;
            case DIARY_DIR:
                contentUri = AppDatabaseContract.Diary.CONTENT_URI;
                tableName = "tb_diary";
                break;
            case DIARY_ITEM:
                contentUri = AppDatabaseContract.Diary.CONTENT_URI;
                tableName = "tb_diary";
                break;
            case SHARE_DIR:
                contentUri = AppDatabaseContract.Share.CONTENT_URI;
                tableName = "tb_share";
                break;
            case SHARE_ITEM:
                contentUri = AppDatabaseContract.Share.CONTENT_URI;
                tableName = "tb_share";
                break;
            case PROVINCE_DIR:
                contentUri = AppDatabaseContract.Province.CONTENT_URI;
                tableName = "tb_province";
                break;
            case PROVINCE_ITEM:
                contentUri = AppDatabaseContract.Province.CONTENT_URI;
                tableName = "tb_province";
                break;
            case CITY_DIR:
                contentUri = AppDatabaseContract.City.CONTENT_URI;
                tableName = "tb_city";
                break;
            case CITY_ITEM:
                contentUri = AppDatabaseContract.City.CONTENT_URI;
                tableName = "tb_city";
                break;
            case DISTRICT_DIR:
                contentUri = AppDatabaseContract.District.CONTENT_URI;
                tableName = "tb_district";
                break;
            case DISTRICT_ITEM:
                contentUri = AppDatabaseContract.District.CONTENT_URI;
                tableName = "tb_district";
                break;
            case USER_DIR:
                contentUri = AppDatabaseContract.User.CONTENT_URI;
                tableName = "tb_user";
                break;
            case USER_ITEM:
                contentUri = AppDatabaseContract.User.CONTENT_URI;
                tableName = "tb_user";
                break;
            case READING_FINGERPRINT_DIR:
                contentUri = AppDatabaseContract.ReadingFingerprint.CONTENT_URI;
                tableName = "tb_reading_fingerprint";
                break;
            case READING_FINGERPRINT_ITEM:
                contentUri = AppDatabaseContract.ReadingFingerprint.CONTENT_URI;
                tableName = "tb_reading_fingerprint";
                break;
            case VIDEO_HISTORY_ITEM:
            case VIDEO_HISTORY_DIR:
                contentUri = AppDatabaseContract.VideoHistory.CONTENT_URI;
                tableName = "tb_video_history";
                break;
        }
        if (tableName != null) {
            // nullColumnHack is null, so a null or empty values makes SQLite reject the statement.
            // SQLiteDatabase.insert catches that error and returns -1 rather than throwing.
            long newId = dbHelper.getWritableDatabase().insert(tableName, null, values);
            // -1 signals failure, and SQLite rowids start at 1, so > 0 separates the two cases.
            if (newId > 0) {
                // appendId adds the id as the last path segment. With id 42 and a contract URI
                // ending in /book, the result ends in /book/42, which URI_MATCHER maps to
                // BOOK_ITEM if the contract URI uses this provider's authority and path.
                Uri itemUri = ContentUris.appendId(contentUri.buildUpon(), newId).build();
                // Notifies on the new item URI rather than the caller's URI. Cursors set up with
                // setNotificationUri watch descendants of their URI, so one registered on the
                // directory path still receives it.
                getContext().getContentResolver().notifyChange(itemUri, null);
                return itemUri;
            }
        }

        // Reached for an unregistered URI or a failed insert, so callers must check for null.
        return null;
    }

    /**
     * Runs a SELECT against the table chosen by the URI, or against the join for
     * fullreadinghistory. The caller's projection, selection, arguments and sort order pass
     * through unchanged. Item URIs add no condition of their own, so they return the same rows as
     * their directory path.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        // A new builder per call keeps each query's table and projection map separate from any
        // other call running at the same time.
        SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();

        Log.e("rk", "query uri match: " + getType(uri));

        // Only this switch has a default branch, so only query leaves early for an unregistered
        // URI, before any database access.
        switch (URI_MATCHER.match(uri)) {
            case DOWNLOAD_DIR:
                sqLiteQueryBuilder
                        .setTables("tb_download");
                sqLiteQueryBuilder
                        .setProjectionMap(DOWNLOAD_PROJECTION_MAP);
                break;
            case DOWNLOAD_ITEM:
                sqLiteQueryBuilder
                        .setTables("tb_download");
                sqLiteQueryBuilder
                        .setProjectionMap(DOWNLOAD_PROJECTION_MAP);
                break;
            case SEARCH_HISTORY_DIR:
                sqLiteQueryBuilder
                        .setTables("tb_search_history");
                sqLiteQueryBuilder
                        .setProjectionMap(SEARCH_HISTORY_PROJECTION_MAP);
                break;
            case SEARCH_HISTORY_ITEM:
                sqLiteQueryBuilder
                        .setTables("tb_search_history");
                sqLiteQueryBuilder
                        .setProjectionMap(SEARCH_HISTORY_PROJECTION_MAP);
                break;
            case COURSEWARE_DIR:
                sqLiteQueryBuilder
                        .setTables("tb_courseware");
                sqLiteQueryBuilder
                        .setProjectionMap(COURSEWARE_PROJECTION_MAP);
                break;
            case COURSEWARE_ITEM:
                sqLiteQueryBuilder
                        .setTables("tb_courseware");
                sqLiteQueryBuilder
                        .setProjectionMap(COURSEWARE_PROJECTION_MAP);
                break;
            case BOOK_DIR:
                sqLiteQueryBuilder
                        .setTables("tb_book");
                sqLiteQueryBuilder
                        .setProjectionMap(BOOK_PROJECTION_MAP);
                break;
            case BOOK_ITEM:
                sqLiteQueryBuilder
                        .setTables("tb_book");
                sqLiteQueryBuilder
                        .setProjectionMap(BOOK_PROJECTION_MAP);
                break;
            case READING_HISTORY_DIR:
                sqLiteQueryBuilder
                        .setTables("tb_reading_history");
                sqLiteQueryBuilder
                        .setProjectionMap(READING_HISTORY_PROJECTION_MAP);
                break;
            case READING_HISTORY_ITEM:
                sqLiteQueryBuilder
                        .setTables("tb_reading_history");
                sqLiteQueryBuilder
                        .setProjectionMap(READING_HISTORY_PROJECTION_MAP);
                break;
            // LEFT OUTER JOIN keeps every reading-history row. When no tb_book row has bk_book_id
            // equal to rh_book_id, the bk_ columns come back null. For example, a history row with
            // rh_book_id 7 and no book 7 yields one row with bk_name null, while two books with id
            // 7 would yield two rows.
            case FULL_READING_HISTORY_DIR:
                sqLiteQueryBuilder
                        .setTables(
                                "tb_reading_history LEFT OUTER JOIN tb_book ON (rh_book_id = bk_book_id)");
                sqLiteQueryBuilder
                        .setProjectionMap(FULL_READING_HISTORY_PROJECTION_MAP);
                break;
            case FULL_READING_HISTORY_ITEM:
                sqLiteQueryBuilder
                        .setTables(
                                "tb_reading_history LEFT OUTER JOIN tb_book ON (rh_book_id = bk_book_id)");
                sqLiteQueryBuilder
                        .setProjectionMap(FULL_READING_HISTORY_PROJECTION_MAP);
                break;
            case DIARY_DIR:
                sqLiteQueryBuilder
                        .setTables("tb_diary");
                sqLiteQueryBuilder
                        .setProjectionMap(DIARY_PROJECTION_MAP);
                break;
            case DIARY_ITEM:
                sqLiteQueryBuilder
                        .setTables("tb_diary");
                sqLiteQueryBuilder
                        .setProjectionMap(DIARY_PROJECTION_MAP);
                break;
            case SHARE_DIR:
                sqLiteQueryBuilder
                        .setTables("tb_share");
                sqLiteQueryBuilder
                        .setProjectionMap(SHARE_PROJECTION_MAP);
                break;
            case SHARE_ITEM:
                sqLiteQueryBuilder
                        .setTables("tb_share");
                sqLiteQueryBuilder
                        .setProjectionMap(SHARE_PROJECTION_MAP);
                break;
            case PROVINCE_DIR:
                sqLiteQueryBuilder
                        .setTables("tb_province");
                sqLiteQueryBuilder
                        .setProjectionMap(PROVINCE_PROJECTION_MAP);
                break;
            case PROVINCE_ITEM:
                sqLiteQueryBuilder
                        .setTables("tb_province");
                sqLiteQueryBuilder
                        .setProjectionMap(PROVINCE_PROJECTION_MAP);
                break;
            case CITY_DIR:
                sqLiteQueryBuilder
                        .setTables("tb_city");
                sqLiteQueryBuilder
                        .setProjectionMap(CITY_PROJECTION_MAP);
                break;
            case CITY_ITEM:
                sqLiteQueryBuilder
                        .setTables("tb_city");
                sqLiteQueryBuilder
                        .setProjectionMap(CITY_PROJECTION_MAP);
                break;
            case DISTRICT_DIR:
                sqLiteQueryBuilder
                        .setTables("tb_district");
                sqLiteQueryBuilder
                        .setProjectionMap(DISTRICT_PROJECTION_MAP);
                break;
            case DISTRICT_ITEM:
                sqLiteQueryBuilder
                        .setTables("tb_district");
                sqLiteQueryBuilder
                        .setProjectionMap(DISTRICT_PROJECTION_MAP);
                break;
            case USER_DIR:
                sqLiteQueryBuilder
                        .setTables("tb_user");
                sqLiteQueryBuilder
                        .setProjectionMap(USER_PROJECTION_MAP);
                break;
            case USER_ITEM:
                sqLiteQueryBuilder
                        .setTables("tb_user");
                sqLiteQueryBuilder
                        .setProjectionMap(USER_PROJECTION_MAP);
                break;
            case READING_FINGERPRINT_DIR:
                sqLiteQueryBuilder
                        .setTables("tb_reading_fingerprint");
                sqLiteQueryBuilder
                        .setProjectionMap(READING_FINGERPRINT_PROJECTION_MAP);
                break;
            case READING_FINGERPRINT_ITEM:
                sqLiteQueryBuilder
                        .setTables("tb_reading_fingerprint");
                sqLiteQueryBuilder
                        .setProjectionMap(READING_FINGERPRINT_PROJECTION_MAP);
                break;
            // Both video history codes use the same table and map; the item segment is not read.
            case VIDEO_HISTORY_ITEM:
            case VIDEO_HISTORY_DIR:
                sqLiteQueryBuilder
                        .setTables("tb_video_history");
                sqLiteQueryBuilder
                        .setProjectionMap(VIDEO_HISTORY_PROJECTION_MAP);
                break;
            default:
                return null;
        }

        // groupBy and having are null. The builder resolves the projection through the active map
        // before it builds the SQL, so an unknown column throws here instead of reaching SQLite.
        Cursor cursor = sqLiteQueryBuilder.query(dbHelper.getReadableDatabase(), projection,
                                                 selection, selectionArgs, null, null, sortOrder);

        // Registers the cursor on the caller's URI, so the notifyChange calls in delete, insert
        // and update make it report a change. Without this, observers of the cursor would not be
        // told to reload.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);

        return cursor;
    }

    /**
     * Updates rows in the chosen table. Directory URIs pass the caller's selection through. Item
     * URIs ignore selection and selectionArgs, and instead match the second path segment against
     * one key column per table, bound as a ? argument so its text is not spliced into the SQL.
     * Returns SQLite's affected-row count, or 0 for an unregistered URI.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int rowUpdate = 0;
        // The writable database is requested before the URI is matched, so this happens even for a
        // URI that matches no case.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Log.e("rk", "update uri match: " + getType(uri));
        switch (URI_MATCHER.match(uri)) {
            case DOWNLOAD_DIR:
                rowUpdate = db.update("tb_download", values, selection,
                                      selectionArgs);
                break;
            case DOWNLOAD_ITEM:
                String fileName = uri.getPathSegments().get(1);
                rowUpdate = db.update("tb_download", values,
                                      "dl_file_name=?",
                                      new String[]{fileName});
                break;
            case SEARCH_HISTORY_DIR:
                rowUpdate = db
                        .update("tb_search_history", values, selection,
                                selectionArgs);
                break;
            case SEARCH_HISTORY_ITEM:
                // getPathSegments returns decoded segments. A keyword with spaces must therefore
                // be percent-encoded in the URI, and it is compared here as plain text.
                String searchKeyword = uri.getPathSegments().get(1);
                rowUpdate = db
                        .update("tb_search_history", values,
                                "sh_keyword=?",
                                new String[]{searchKeyword});
                break;
            case COURSEWARE_DIR:
                rowUpdate = db.update("tb_courseware", values, selection,
                                      selectionArgs);
                break;
            case COURSEWARE_ITEM:
                // The bound value is always a string. Whether it equals a numeric value stored in
                // c_server_id depends on that column's declared affinity; the same holds for every
                // item key below.
                String coursewareServerId = uri.getPathSegments().get(1);
                rowUpdate = db
                        .update("tb_courseware", values,
                                "c_server_id=?",
                                new String[]{coursewareServerId});
                break;
            case BOOK_DIR:
                rowUpdate = db.update("tb_book", values, selection,
                                      selectionArgs);
                break;
            case BOOK_ITEM:
                // Book items are keyed by bk_book_id, the same column the fullreadinghistory join
                // compares with rh_book_id.
                String bookBookId = uri.getPathSegments().get(1);
                rowUpdate = db
                        .update("tb_book", values,
                                "bk_book_id=?",
                                new String[]{bookBookId});
                break;
            case READING_HISTORY_DIR:
                rowUpdate = db.update("tb_reading_history", values,
                                      selection, selectionArgs);
                break;
            case READING_HISTORY_ITEM:
                // readinghistory/<id> and fullreadinghistory/<id> both update the
                // tb_reading_history rows whose rh_book_id matches, so one book id can change
                // several history rows.
                String readingHistoryBookId = uri.getPathSegments().get(1);
                rowUpdate = db
                        .update("tb_reading_history", values,
                                "rh_book_id=?",
                                new String[]{readingHistoryBookId});
                break;
            case FULL_READING_HISTORY_DIR:
                rowUpdate = db.update("tb_reading_history", values,
                                      selection, selectionArgs);
                break;
            case FULL_READING_HISTORY_ITEM:
                // Same effect as READING_HISTORY_ITEM. Only tb_reading_history is written, so book
                // columns seen through the join cannot be changed this way.
                String bookId = uri.getPathSegments().get(1);
                rowUpdate = db
                        .update("tb_reading_history", values,
                                "rh_book_id=?",
                                new String[]{bookId});
                break;
            case DIARY_DIR:
                rowUpdate = db.update("tb_diary", values, selection,
                                      selectionArgs);
                break;
            case DIARY_ITEM:
                // Diary items are keyed by _id, unlike book, user and region items, which use
                // their own id columns.
                String diaryId = uri.getPathSegments().get(1);
                rowUpdate = db
                        .update("tb_diary", values,
                                "_id=?",
                                new String[]{diaryId});
                break;
            case SHARE_DIR:
                rowUpdate = db.update("tb_share", values, selection,
                                      selectionArgs);
                break;
            case SHARE_ITEM:
                String shareId = uri.getPathSegments().get(1);
                rowUpdate = db
                        .update("tb_share", values,
                                "_id=?",
                                new String[]{shareId});
                break;
            case PROVINCE_DIR:
                rowUpdate = db.update("tb_province", values, selection,
                                      selectionArgs);
                break;
            case PROVINCE_ITEM:
                // Province items key on p_province_id, and the city and district cases below use
                // ct_city_id and dt_district_id, rather than _id.
                String provinceId = uri.getPathSegments().get(1);
                rowUpdate = db
                        .update("tb_province", values,
                                "p_province_id=?",
                                new String[]{provinceId});
                break;
            case CITY_DIR:
                rowUpdate = db.update("tb_city", values, selection,
                                      selectionArgs);
                break;
            case CITY_ITEM:
                String cityId = uri.getPathSegments().get(1);
                rowUpdate = db
                        .update("tb_city", values,
                                "ct_city_id=?",
                                new String[]{cityId});
                break;
            case DISTRICT_DIR:
                rowUpdate = db.update("tb_district", values, selection,
                                      selectionArgs);
                break;
            case DISTRICT_ITEM:
                String districtId = uri.getPathSegments().get(1);
                rowUpdate = db
                        .update("tb_district", values,
                                "dt_district_id=?",
                                new String[]{districtId});
                break;
            case USER_DIR:
                rowUpdate = db.update("tb_user", values, selection,
                                      selectionArgs);
                break;
            case USER_ITEM:
                // User items key on u_user_id. A segment that matches no row updates nothing, and
                // the method returns 0.
                String userId = uri.getPathSegments().get(1);
                rowUpdate = db
                        .update("tb_user", values,
                                "u_user_id=?",
                                new String[]{userId});
                break;
            case READING_FINGERPRINT_DIR:
                rowUpdate = db.update("tb_reading_fingerprint", values, selection,
                        selectionArgs);
                break;
            case READING_FINGERPRINT_ITEM:
                String fingerprintId = uri.getPathSegments().get(1);
                rowUpdate = db
                        .update("tb_reading_fingerprint", values,
                                "_id=?",
                                new String[]{fingerprintId});
                break;
            // Unlike in delete, insert and query, VIDEO_HISTORY_ITEM has its own case here,
            // because this method reads the path segment; it is matched against v_id.
            case VIDEO_HISTORY_ITEM:
                String videoId = uri.getPathSegments().get(1);
                rowUpdate = db
                        .update("tb_video_history", values,
                                "v_id=?",
                                new String[]{videoId});
                break;
            case VIDEO_HISTORY_DIR:
                rowUpdate = db.update("tb_video_history", values, selection,
                        selectionArgs);
                break;
        }
        // Notifies on the caller's URI after every call, including one that matched no case or
        // changed 0 rows, so registered cursors are told to reload regardless.
        getContext().getContentResolver().notifyChange(uri, null);
        // Holds the count from the single update that ran, or 0 when no case matched.
        return rowUpdate;
    }
}
