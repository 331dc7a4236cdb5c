/*
 * Defines and opens the app's single SQLite database through one shared SQLiteOpenHelper instance.
 * Table and index statements live in string constants. onCreate runs every table statement and
 * then createIndexes, because each index needs its table to exist. onUpgrade tries
 * migrateToVersion2 for stores older than version 2; if that throws an SQLiteException,
 * dropAllTables removes every table and calls onCreate again, discarding stored rows. Callers
 * reach the database only through getInstance, so all of them share one helper and its connection.
 */
package com.melvera.redkangaroo.xiaomi.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class RedKangarooDbHelper extends SQLiteOpenHelper {
    /**
     * File name under the app's databases directory; changing it makes the helper open a new,
     * empty file rather than migrate the old one.
     */
    private static final String DATABASE_NAME = "redkangaroo.db";

    /**
     * SQLiteOpenHelper compares this with the version stored in the file: a fresh file triggers
     * onCreate, a lower stored version triggers onUpgrade. Raising it to 2 would send existing
     * version 1 stores through migrateToVersion2.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Declared volatile so that a thread that sees a non-null reference in getInstance's unlocked
     * first check also sees a fully constructed helper.
     */
    private static volatile RedKangarooDbHelper instance = null;

    /***************************************************************************
     * 表结构
     ***************************************************************************/

    private static final String BOOK_TABLE_SQL =
            "CREATE TABLE IF NOT EXISTS tb_book (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "bk_book_id TEXT NOT NULL, " +
                    "bk_name TEXT NOT NULL, " +
                    "bk_author TEXT NOT NULL, " +
                    "bk_category_id TEXT, " +
                    "bk_category TEXT, " +
                    "bk_cover TEXT, " +
                    "bk_abstract TEXT, " +
                    "bk_on_sale_time INTEGER DEFAULT 0, " +
                    "bk_issn TEXT NOT NULL, " +
                    "bk_add_time INTEGER DEFAULT 0, " +
                    "bk_page_number INTEGER DEFAULT 0, " +
                    "bk_age TEXT, " +
                    "bk_year INTEGER DEFAULT 0, " +
                    "bk_month INTEGER DEFAULT 0, " +
                    "bk_url TEXT, " +
                    "bk_price REAL, " +
                    "bk_publisher TEXT, " +
                    "bk_publish_date TEXT, " +
                    "bk_favorite INTEGER DEFAULT 0, " +
                    "c_good INTEGER DEFAULT 0, " +
                    "c_bad INTEGER DEFAULT 0, " +
                    "c_vote INTEGER DEFAULT 0, " +
                    "bk_check_time INTEGER DEFAULT 0" +
                    ");";

    /**
     * Rows refer to a book only by the text in rh_book_id; no foreign key is declared, so deleting
     * a book leaves its history rows in place.
     */
    private static final String READING_HISTORY_TABLE_SQL =
            "CREATE TABLE IF NOT EXISTS tb_reading_history (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "rh_type INTEGER DEFAULT 0, " +
                    "rh_read_time INTEGER DEFAULT 0, " +
                    "rh_book_id TEXT NOT NULL, " +
                    "rh_start_page INTEGER DEFAULT 1" +
            ");";

    /**
     * dl_url has a unique index, so each URL can have at most one row, while dl_file_name has a
     * plain index and may repeat.
     */
    private static final String DOWNLOAD_TABLE_SQL =
            "CREATE TABLE IF NOT EXISTS tb_download (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "dl_task_name TEXT NOT NULL, " +
                    "dl_task_type INTEGER DEFAULT 0, " +
                    "dl_file_name TEXT NOT NULL, " +
                    "dl_icon_addr TEXT, " +
                    "dl_file_type INTEGER DEFAULT 0, " +
                    "dl_file_size INTEGER DEFAULT 0, " +
                    "dl_url TEXT NOT NULL, " +
                    "dl_md5 TEXT NOT NULL, " +
                    "dl_status INTEGER DEFAULT 0, " +
                    "dl_offset INTEGER DEFAULT 0, " +
                    "dl_percentage INTEGER DEFAULT 0, " +
                    "dl_start_time INTEGER DEFAULT 0" +
                    ");";

    /**
     * The unique index covers sh_keyword alone, so the same keyword cannot be stored twice even
     * under different sh_type values.
     */
    private static final String SEARCH_HISTORY_TABLE_SQL =
            "CREATE TABLE IF NOT EXISTS tb_search_history (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "sh_type INTEGER DEFAULT 0, " +
                    "sh_keyword TEXT NOT NULL, " +
                    "sh_add_time INTEGER DEFAULT 0" +
                    ");";

    /**
     * c_server_id is NOT NULL with the text default '-1', so rows inserted without a server id
     * hold that text rather than null. Both c_server_id and c_uuid have non-unique indexes.
     */
    private static final String COURSEWARE_TABLE_SQL =
            "CREATE TABLE IF NOT EXISTS tb_courseware (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "c_server_id TEXT DEFAULT '-1' NOT NULL," +
                    "c_uuid TEXT," +
                    "c_title TEXT NOT NULL, " +
                    "c_tag TEXT, " +
                    "c_category TEXT, " +
                    "c_second_category TEXT, " +
                    "c_type INTEGER DEFAULT 0," +
                    "c_cover TEXT, " +
                    "c_abstract TEXT, " +
                    "c_share INTEGER DEFAULT 1 ," +
                    "c_author TEXT, " +
                    "c_author_id TEXT, " +
                    "c_create_time INTEGER DEFAULT 0, " +
                    "c_sync_time INTEGER DEFAULT 0 ," +
                    "c_size INTEGER DEFAULT 0," +
                    "c_url TEXT, " +
                    "c_md5 TEXT, " +
                    "c_collected INTEGER DEFAULT 0, " +
                    "c_good INTEGER DEFAULT 0, " +
                    "c_bad INTEGER DEFAULT 0, " +
                    "c_vote INTEGER DEFAULT 0, " +
                    "c_check_time INTEGER DEFAULT 0, " +
                    "c_competitive INTEGER DEFAULT 0" +
                    ")";

    /**
     * d_create_time is TEXT, unlike the INTEGER times in other tables, so ordering by it compares
     * strings rather than numbers.
     */
    private static final String DIARY_TABLE_SQL =
            "CREATE TABLE IF NOT EXISTS tb_diary (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "d_title TEXT NOT NULL," +
                    "d_create_time TEXT NOT NULL, " +
                    "d_content TEXT NOT NULL, " +
                    "d_server_id TEXT DEFAULT '-1', " +
                    "d_sync_time INTEGER DEFAULT 0," +
                    "d_teacher_id TEXT, " +
                    "d_sync_status INTEGER DEFAULT 0" +
                    ")";

    private static final String SHARE_TABLE_SQL =
            "CREATE TABLE IF NOT EXISTS tb_share (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "s_author TEXT NOT NULL," +
                    "s_content TEXT, " +
                    "s_cover TEXT, " +
                    "s_server_id INTEGER, " +
                    "s_time TEXT, " +
                    "s_title TEXT, " +
                    "s_type INTEGER, " +
                    "s_isbn TEXT, " +
                    "s_reason TEXT" +
                    ")";

    /**
     * u_email has a unique index. SQLite treats nulls as distinct in unique indexes, so any number
     * of rows may have no email, but two rows with the same non-null email conflict.
     */
    private static final String USER_TABLE_SQL =
            "CREATE TABLE IF NOT EXISTS tb_user (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "u_token TEXT NOT NULL, " +
                    "u_token_valid INTEGER DEFAULT 0, " +
                    "u_user_id TEXT NOT NULL, " +
                    "u_password TEXT, " +
                    "u_name TEXT, " +
                    "u_nick_name TEXT, " +
                    "u_avatar TEXT, " +
                    "u_gender INTEGER DEFAULT 0, " +
                    "u_born_in INTEGER DEFAULT 0, " +
                    "u_email TEXT, " +
                    "u_province TEXT, " +
                    "u_city TEXT, " +
                    "u_district TEXT, " +
                    "u_type INTEGER DEFAULT 0, " +
                    "u_qq_open_id TEXT, " +
                    "u_qq_access_token TEXT, " +
                    "u_qq_auth_time  INTEGER DEFAULT 0, " +
                    "u_qq_expires_in  INTEGER DEFAULT 0, " +
                    "u_qq_nick_name TEXT, " +
                    "u_weixin_open_id TEXT, " +
                    "u_wexin_access_token TEXT, " +
                    "u_weixin_auth_time  INTEGER DEFAULT 0, " +
                    "u_weixin_refresh_token TEXT, " +
                    "u_weixin_expires_in INTEGER DEFAULT 0, " +
                    "u_weixin_nick_name TEXT, " +
                    "u_weibo_user_id TEXT, " +
                    "u_weibo_access_token TEXT, " +
                    "u_weibo_auth_time  INTEGER DEFAULT 0, " +
                    "u_weibo_expires_in INTEGER DEFAULT 0, " +
                    "u_weibo_nick_name TEXT" +
                    ")";

    /**
     * Province, city and district rows link through text ids (ct_province_id, dt_city_id). Those
     * link columns get non-unique indexes, each row's own id gets a unique one, and no foreign
     * keys are declared.
     */
    private static final String PROVINCE_TABLE_SQL =
            "CREATE TABLE IF NOT EXISTS tb_province (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "p_province_id TEXT NOT NULL, " +
                    "p_name TEXT NOT NULL, " +
                    "p_order_id TEXT NOT NULL" +
            ")";

    private static final String CITY_TABLE_SQL =
            "CREATE TABLE IF NOT EXISTS tb_city (" +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "ct_city_id TEXT NOT NULL, " +
            "ct_province_id TEXT NOT NULL, " +
            "ct_name TEXT NOT NULL, " +
            "ct_area_code  TEXT NOT NULL)";

    private static final String DISTRICT_TABLE_SQL =
            "CREATE TABLE IF NOT EXISTS tb_district (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "dt_district_id TEXT NOT NULL, " +
                    "dt_city_id TEXT NOT NULL, " +
                    "dt_name TEXT NOT NULL, " +
                    "dt_post_code TEXT NOT NULL)";

    /**
     * No index is created on this table, so lookups by rf_token or rf_isbn scan every row.
     */
    private static final String READING_FINGERPRINT_TABLE_SQL =
            "CREATE TABLE IF NOT EXISTS tb_reading_fingerprint (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "rf_token TEXT NOT NULL, " +
                    "rf_isbn TEXT NOT NULL, " +
                    "rf_starttime TEXT, " +
                    "rf_duration INTEGER, " +
                    "rf_startpos INTEGER, " +
                    "rf_endpos INTEGER, " +
                    "rf_pagecount INTEGER, " +
                    "rf_pagetimes TEXT, " +
                    "rf_is_upload INTEGER DEFAULT 0" +
                    ");";

    /**
     * Each column after v_play_time is NOT NULL with no default, so every insert must supply v_id,
     * v_name, v_path and v_image.
     */
    private static final String VIDEO_HISTORY_TABLE_SQL =
            "CREATE TABLE IF NOT EXISTS tb_video_history (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "v_play_time INTEGER DEFAULT 0, " +
                    "v_id TEXT NOT NULL, " +
                    "v_name TEXT NOT NULL," +
                    "v_path TEXT NOT NULL, " +
                    "v_image TEXT NOT NULL" +
                    ");";

    /***************************************************************************
     * 索引
     ***************************************************************************/
    private static final String BOOK_ID_INDEX_SQL =
            "CREATE UNIQUE INDEX IF NOT EXISTS idx_book_id ON tb_book(bk_book_id);";

    private static final String BOOK_TITLE_INDEX_SQL =
            "CREATE INDEX IF NOT EXISTS idx_book_title ON tb_book(bk_name);";

    private static final String DOWNLOAD_FILE_NAME_INDEX_SQL =
            "CREATE INDEX IF NOT EXISTS idx_download_fn ON tb_download(dl_file_name);";

    private static final String DOWNLOAD_URL_INDEX_SQL =
            "CREATE UNIQUE INDEX IF NOT EXISTS idx_download_url ON tb_download(dl_url);";

    private static final String SEARCH_KEYWORD_INDEX_SQL =
            "CREATE UNIQUE INDEX IF NOT EXISTS idx_search_history_keyword ON tb_search_history(sh_keyword);";

    private static final String COURSEWARE_SERVER_ID_INDEX_SQL =
            "CREATE INDEX IF NOT EXISTS idx_courseware_server_id ON tb_courseware(c_server_id);";

    private static final String COURSEWARE_UUID_INDEX_SQL =
            "CREATE INDEX IF NOT EXISTS idx_courseware_uuid ON tb_courseware(c_uuid);";

    private static final String DIARY_SERVER_ID_INDEX_SQL =
            "CREATE INDEX IF NOT EXISTS idx_diary_server_id ON tb_diary(d_server_id);";

    private static final String USER_EMAIL_INDEX_SQL =
            "CREATE UNIQUE INDEX IF NOT EXISTS idx_user_email ON tb_user(u_email);";

    /**
     * Because the region id indexes are unique, loading the same region list a second time needs
     * replace or a prior delete, or the inserts fail.
     */
    private static final String PROVINCE_PID_INDEX_SQL =
            "CREATE UNIQUE INDEX IF NOT EXISTS idx_provice_pid ON tb_province(p_province_id);";

    private static final String CITY_CID_INDEX_SQL =
            "CREATE UNIQUE INDEX IF NOT EXISTS idx_city_cid ON tb_city(ct_city_id);";

    private static final String CITY_PID_INDEX_SQL =
            "CREATE INDEX IF NOT EXISTS idx_city_pid ON tb_city(ct_province_id);";

    private static final String DISTRICT_DID_INDEX_SQL =
            "CREATE UNIQUE INDEX IF NOT EXISTS idx_district_did ON tb_district(dt_district_id);";

    private static final String DISTRICT_CID_INDEX_SQL =
            "CREATE INDEX IF NOT EXISTS idx_district_cid ON tb_district(dt_city_id);";


    /**
     * Private so that instances come only from getInstance. Uses the fixed name and
     * DATABASE_VERSION with the default cursor factory (null).
     */
    private RedKangarooDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    private RedKangarooDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Lazily builds the one helper with double-checked locking. The outer check skips the lock
     * once the instance exists; the inner check stops two threads that both passed the outer check
     * from each building a helper. Only the first caller's context is used, and contexts passed
     * later are ignored.
     */
    public static final RedKangarooDbHelper getInstance(Context context) {
        if (null == instance) {
            synchronized (RedKangarooDbHelper.class) {
                if(null == instance) {
                    instance = new RedKangarooDbHelper(context);
                }
            }
        }

        return instance;
    }

    /**
     * SQLiteOpenHelper calls this inside a transaction when the file has no version yet. If any
     * statement throws, the transaction rolls back and no tables remain.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(BOOK_TABLE_SQL);
        db.execSQL(READING_HISTORY_TABLE_SQL);
        db.execSQL(DOWNLOAD_TABLE_SQL);
        db.execSQL(SEARCH_HISTORY_TABLE_SQL);
        db.execSQL(COURSEWARE_TABLE_SQL);
        db.execSQL(DIARY_TABLE_SQL);
        db.execSQL(SHARE_TABLE_SQL);
        db.execSQL(USER_TABLE_SQL);
        db.execSQL(PROVINCE_TABLE_SQL);
        db.execSQL(CITY_TABLE_SQL);
        db.execSQL(DISTRICT_TABLE_SQL);
        db.execSQL(READING_FINGERPRINT_TABLE_SQL);
        db.execSQL(VIDEO_HISTORY_TABLE_SQL);

        // Must follow the table statements: CREATE INDEX on a table that does not exist yet raises
        // an error.
        createIndexes(db);
    }


    /**
     * Runs inside the helper's upgrade transaction when the stored version is lower than
     * DATABASE_VERSION. Only SQLiteException is caught, so any other exception aborts the open.
     * Example: a store at version 1 opened with version 2 runs migrateToVersion2; if that throws,
     * every table is dropped and rebuilt empty.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 2) {
            try {
                migrateToVersion2(db);
            } catch (SQLiteException e) {
                Log.e("rk", "SQLiteException -> onUpgrade, recreating db. (oldVersion was "
                        + oldVersion + ")", e);
                // Falls back to a full rebuild, so every stored row is lost, including the login
                // data in tb_user.
                dropAllTables(db);
            }
        }
    }

    /**
     * In SQLite, dropping a table also drops its indexes, so onCreate can rebuild both from
     * scratch. This list must stay in step with the table constants: a table missing here keeps
     * its old rows and, because of IF NOT EXISTS, its old schema too.
     */
    private final void dropAllTables(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS tb_book");
        db.execSQL("DROP TABLE IF EXISTS tb_reading_history");
        db.execSQL("DROP TABLE IF EXISTS tb_download");
        db.execSQL("DROP TABLE IF EXISTS tb_search_history");
        db.execSQL("DROP TABLE IF EXISTS tb_courseware");
        db.execSQL("DROP TABLE IF EXISTS tb_diary");
        db.execSQL("DROP TABLE IF EXISTS tb_share");
        db.execSQL("DROP TABLE IF EXISTS tb_user");
        db.execSQL("DROP TABLE IF EXISTS tb_province");
        db.execSQL("DROP TABLE IF EXISTS tb_city");
        db.execSQL("DROP TABLE IF EXISTS tb_district");
        db.execSQL("DROP TABLE IF EXISTS tb_reading_fingerprint");
        db.execSQL("DROP TABLE IF EXISTS tb_video_history");

        // Rebuilds tables and indexes in the same transaction, so the helper then records
        // newVersion over an empty schema that matches the current constants.
        onCreate(db);
    }

    /**
     * Each statement uses IF NOT EXISTS, so running this again over existing indexes does nothing
     * rather than failing. A unique index cannot be built if its table already holds duplicate
     * values in that column.
     */
    private final void createIndexes(SQLiteDatabase db) {
        db.execSQL(BOOK_ID_INDEX_SQL);
        db.execSQL(BOOK_TITLE_INDEX_SQL);

        db.execSQL(DOWNLOAD_FILE_NAME_INDEX_SQL);
        db.execSQL(DOWNLOAD_URL_INDEX_SQL);

        db.execSQL(SEARCH_KEYWORD_INDEX_SQL);

        db.execSQL(COURSEWARE_SERVER_ID_INDEX_SQL);
        db.execSQL(COURSEWARE_UUID_INDEX_SQL);

        db.execSQL(DIARY_SERVER_ID_INDEX_SQL);

        db.execSQL(USER_EMAIL_INDEX_SQL);

        db.execSQL(PROVINCE_PID_INDEX_SQL);

        db.execSQL(CITY_CID_INDEX_SQL);
        db.execSQL(CITY_PID_INDEX_SQL);

        db.execSQL(DISTRICT_DID_INDEX_SQL);
        db.execSQL(DISTRICT_CID_INDEX_SQL);
    }

    /**
     * onUpgrade calls this for stores below version 2, and any SQLiteException thrown here
     * triggers dropAllTables.
     */
    private final void migrateToVersion2(SQLiteDatabase db) {

    }
}
