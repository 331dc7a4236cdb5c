/*
 * Defines the shared names for a content provider's data: one authority string, and for each of
 * thirteen tables its table name, column names, content URI, MIME types and column arrays for
 * queries. Each nested class implements BaseColumns, so each gains the _ID column "_id" alongside
 * its own prefixed columns. Callers pass a CONTENT_URI to a ContentResolver, name columns through
 * these constants, and read cursors whose column order follows a PROJECTION array. URI path
 * segments differ from table names, so whatever serves these URIs has to map each path to its
 * TABLE_NAME. The class holds only compile-time strings and a few static objects, so there is no
 * mutable state and no call order, but every string must match the schema and the provider
 * registration exactly.
 */
package com.melvera.redkangaroo.xiaomi.db;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * 描述: 数据库表格和字段定义.
 */
public class AppDatabaseContract {

    /**
     * Private and empty so the class cannot be instantiated; callers reach everything through its
     * static members.
     */
    private AppDatabaseContract() {
    }

    public static final String AUTHORITY = "com.melvera.redkangaroo.xiaomi";

    /**
     * 描述: 视频播放历史表.
     * 名称 说明
     * v_id: 记录ID.
     * v_play_time: 播放时间点.
     * v_name: 视频名称.
     * v_path: 视频路径.
     * v_image: 视频缩略图.
     */
    public static final class VideoHistory implements BaseColumns {
        /**
         * The SQL table name differs from the URI path segment videohistory, so neither can be
         * derived from the other.
         */
        public static final String TABLE_NAME = "tb_video_history";
        /**
         * v_id is a separate column from the _id key inherited from BaseColumns. Both appear in
         * PROJECTION, so code reading a row must not confuse the two.
         */
        public static final String VIDEO_ID = "v_id";
        public static final String PLAY_TIME = "v_play_time";
        public static final String NAME = "v_name";
        public static final String PATH = "v_path";
        public static final String IMAGE = "v_image";

        /**
         * MIME type for a set of rows. CURSOR_DIR_BASE_TYPE is vnd.android.cursor.dir, so this
         * yields vnd.android.cursor.dir/vnd.redkangaroo.videohistory. By ContentProvider
         * convention, getType returns this for a URI that names the whole table.
         */
        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.redkangaroo.videohistory";
        /**
         * Single-row counterpart, vnd.android.cursor.item/vnd.redkangaroo.videohistory. It applies
         * to a URI that names one row, for example CONTENT_URI with an _id appended.
         */
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.redkangaroo.videohistory";

        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/videohistory");

        /**
         * Selects only the _id key, for queries that need row identity but no row data.
         */
        public static final String[] ID_PROJECTION = {_ID};

        /**
         * This array fixes cursor column indices: index 0 is _id and index 5 is v_image. Code that
         * reads columns by index must change whenever this order changes.
         */
        public static final String[] PROJECTION = {
                _ID, VIDEO_ID, PLAY_TIME, NAME, PATH, IMAGE
        };
    }

    /**
     * 描述: 读书指纹表.
     * 名称 说明
     * rf_token 用户记录号.
     * rf_isbn 书籍ISBN号.
     * rf_starttime 起始时间点.
     * rf_duration 时长.
     * rf_startpos 起始页面.
     * rf_endpos 结束页面.
     * rf_pagecount 阅读页面数目.
     * rf_pagetimes 每页面阅读时间数据, 页面数据.
     * rf_is_upload 是否上传.
     */
    public static final class ReadingFingerprint implements BaseColumns {
        public static final String TABLE_NAME = "tb_reading_fingerprint";
        public static final String TOKEN = "rf_token";
        public static final String ISBN = "rf_isbn";
        public static final String START_TIME = "rf_starttime";
        public static final String DURATION = "rf_duration";
        public static final String START_POS = "rf_startpos";
        public static final String END_POS = "rf_endpos";
        public static final String PAGE_COUNT = "rf_pagecount";
        public static final String PAGE_TIMES = "rf_pagetimes";
        public static final String IS_UPLOAD = "rf_is_upload";

        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.redkangaroo.readingfingerprint";
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.redkangaroo.readingfingerprint";

        public static final Uri CONTENT_URI =
                Uri.parse("content://" + AUTHORITY + "/readingfingerprint");

        /**
         * Ten entries: _ID, then every column constant of this class in declaration order, so
         * index 7 is rf_pagecount and index 9 is rf_is_upload. This class declares no
         * ID_PROJECTION.
         */
        public static final String[] PROJECTION = {
                _ID, TOKEN, ISBN, START_TIME, DURATION, START_POS, END_POS, PAGE_COUNT, PAGE_TIMES, IS_UPLOAD
        };
    }

    /**
     * 描述: 公共地区表.
     * 名称 说明
     * dt_district_id 地区id.
     * dt_city_id 城市id.
     * dt_name 地区名称.
     * dt_post_code 邮政编码.
     */
    public static final class District implements BaseColumns {
        public static final String TABLE_NAME = "tb_district";
        public static final String DISTRICT_ID = "dt_district_id";
        /**
         * Holds a city id under the name dt_city_id, while City names its id column ct_city_id. A
         * join between the two tables therefore has to name both columns explicitly.
         */
        public static final String CITY_ID = "dt_city_id";
        public static final String NAME = "dt_name";
        public static final String POST_CODE = "dt_post_code";
        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.redkangaroo.district";
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.redkangaroo.district";
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/district");
        public static final String[] ID_PROJECTION = {_ID};
        /**
         * Same layout as the other lookup tables: _id first, then the prefixed columns in
         * declaration order, so index 4 is dt_post_code.
         */
        public static final String[] PROJECTION = {_ID, DISTRICT_ID, CITY_ID, NAME, POST_CODE};
    }

    /**
     * 描述: 公共城市表.
     * 名称 说明
     * ct_city_id 城市id.
     * ct_province_id 省份id.
     * ct_name 城市名称.
     * ct_area_code 区域码.
     */
    public static final class City implements BaseColumns {
        public static final String TABLE_NAME = "tb_city";
        public static final String CITY_ID = "ct_city_id";
        /**
         * Named ct_province_id here but p_province_id in Province, so a city-to-province join must
         * name both columns.
         */
        public static final String PROVINCE_ID = "ct_province_id";
        public static final String NAME = "ct_name";
        public static final String AREA_CODE = "ct_area_code";
        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.redkangaroo.city";
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.redkangaroo.city";
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/city");
        public static final String[] ID_PROJECTION = {_ID};
        /**
         * Five entries; index 2 is ct_province_id and index 4 is ct_area_code.
         */
        public static final String[] PROJECTION = {_ID, CITY_ID, PROVINCE_ID, NAME, AREA_CODE};
    }

    /**
     * 描述: 公共省份表.
     * 名称 说明
     * p_province_id 省份ID.
     * p_name 省份名称.
     * p_order_id 排序的序列.
     */
    public static final class Province implements BaseColumns {
        public static final String TABLE_NAME = "tb_province";
        public static final String PROVINCE_ID = "p_province_id";
        public static final String NAME = "p_name";
        /**
         * Declared last and also last in PROJECTION, at index 3.
         */
        public static final String ORDER_ID = "p_order_id";

        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.redkangaroo.province";
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.redkangaroo.province";
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/province");
        public static final String[] ID_PROJECTION = {_ID};
        /**
         * Four entries: _id, p_province_id, p_name, p_order_id.
         */
        public static final String[] PROJECTION = {_ID, PROVINCE_ID, NAME, ORDER_ID};
    }

    /**
     * 描述: 用户信息表格.
     * 名称 说明
     * u_token: 用户Token.
     * u_token_valid: Token有效期.
     * u_user_id: 用户ID.
     * u_password: 用户密码.
     * u_name: 用户名.
     * u_nick_name: 用户昵称.
     * u_avatar: 用户头像.
     * u_gender: 用户性别.
     * u_born_in: 用户出生年月.
     * u_email: 用户邮箱.
     * u_province: 用户所在省份.
     * u_city: 用户所在城市.
     * u_district: 用户所在地区.
     * u_type: 用户类型.
     * u_qq_open_id: QQ登陆时的openID.
     * u_qq_access_token: QQ第三方登陆时token.
     * u_qq_auth_time: QQ第三方登陆时间.
     * u_qq_expires_in: QQ第三方登陆时间有效期.
     * u_qq_nick_name: QQ第三方登陆昵称.
     * u_weixin_open_id: 微信登陆时候的openID.
     * u_wexin_access_token: 微信第三方登陆时的token.
     * u_weixin_refresh_token: 微信第三方登陆时的Refresh token.
     * u_weixin_auth_time: 微信第三方登陆时的时间.
     * u_weixin_expires_in: 微信第三方登陆时间有效期.
     * u_weixin_nick_name: 微信第三方登陆昵称.
     * u_weibo_user_id: 微博登陆时候的用户ID.
     * u_weibo_access_token: 微博第三方登陆时候的token.
     * u_weibo_auth_time: 微博第三方登陆的时间
     * u_weibo_expires_in: 微博第三方登陆时间有效期
     * u_weibo_nick_name: 微博第三方登陆昵称
     */
    public static final class User implements BaseColumns {
        public static final String TABLE_NAME = "tb_user";
        public static final String TOKEN = "u_token";
        public static final String TOKEN_VALID = "u_token_valid";
        public static final String USER_ID = "u_user_id";
        public static final String PASSWORD = "u_password";
        public static final String NAME = "u_name";
        public static final String NICK_NAME = "u_nick_name";
        public static final String AVATAR = "u_avatar";
        public static final String GENDER = "u_gender";
        public static final String BORN_IN = "u_born_in";
        public static final String EMAIL = "u_email";
        public static final String PROVINCE = "u_province";
        public static final String CITY = "u_city";
        public static final String DISTRICT = "u_district";
        public static final String TYPE = "u_type";
        /**
         * QQ, WeChat and Weibo each get their own group of columns, so one row can hold sign-in
         * data for several services side by side. The groups differ: only WeChat has a
         * refresh-token column, and Weibo is keyed by a user id rather than an open id.
         */
        public static final String QQ_OPEN_ID = "u_qq_open_id";
        public static final String QQ_ACCESS_TOKEN = "u_qq_access_token";
        public static final String QQ_AUTH_TIME = "u_qq_auth_time";
        public static final String QQ_EXPIRES_IN = "u_qq_expires_in";
        public static final String QQ_NICK_NAME = "u_qq_nick_name";
        public static final String WEIXIN_OPEN_ID = "u_weixin_open_id";
        public static final String WEIXIN_ACCESS_TOKEN = "u_wexin_access_token";
        public static final String WEIXIN_REFRESH_TOKEN = "u_weixin_refresh_token";
        public static final String WEIXIN_AUTH_TIME = "u_weixin_auth_time";
        public static final String WEIXIN_EXPIRES_IN = "u_weixin_expires_in";
        public static final String WEIXIN_NICK_NAME = "u_weixin_nick_name";
        public static final String WEIBO_USER_ID = "u_weibo_user_id";
        public static final String WEIBO_ACCESS_TOKEN = "u_weibo_access_token";
        public static final String WEIBO_AUTH_TIME = "u_weibo_auth_time";
        public static final String WEIBO_EXPIRES_IN = "u_weibo_expires_in";
        public static final String WEIBO_NICK_NAME = "u_weibo_nick_name";

        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.redkangaroo.user";
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.redkangaroo.user";
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/user");
        public static final String[] ID_PROJECTION = {_ID};
        /**
         * Thirty-one entries: _ID, then every column constant of the class in declaration order.
         * So index 1 is u_token, index 4 is u_password, index 15 is u_qq_open_id and index 30 is
         * u_weibo_nick_name.
         */
        public static final String[] PROJECTION = {
                _ID, TOKEN, TOKEN_VALID, USER_ID, PASSWORD, NAME, NICK_NAME, AVATAR,
                GENDER, BORN_IN, EMAIL, PROVINCE, CITY, DISTRICT, TYPE,
                QQ_OPEN_ID, QQ_ACCESS_TOKEN, QQ_AUTH_TIME, QQ_EXPIRES_IN, QQ_NICK_NAME,
                WEIXIN_OPEN_ID, WEIXIN_ACCESS_TOKEN, WEIXIN_REFRESH_TOKEN,
                WEIXIN_AUTH_TIME, WEIXIN_EXPIRES_IN, WEIXIN_NICK_NAME,
                WEIBO_USER_ID, WEIBO_ACCESS_TOKEN, WEIBO_AUTH_TIME,
                WEIBO_EXPIRES_IN, WEIBO_NICK_NAME
        };
    }

    /**
     * 描述: 分享表.
     * 名称 说明
     * s_type 分享类型.
     * s_server_id 分享后唯一标识ID.
     * s_title 分享主题.
     * s_author 作者.
     * s_cover 分享封面.
     * s_time 分享时间.
     * s_isbn 分享相关的书籍标识ID.
     * s_reason 分享描述.
     * s_content 分享的具体内容.
     */
    public static final class Share implements BaseColumns {
        public static final String TABLE_NAME = "tb_share";
        public static final String TYPE = "s_type";
        /**
         * s_server_id is an ordinary column distinct from _id. Rows are still addressed by _id in
         * any URI built from CONTENT_URI.
         */
        public static final String SERVER_ID = "s_server_id";
        public static final String TITLE = "s_title";
        public static final String AUTHOR = "s_author";
        public static final String COVER = "s_cover";
        public static final String TIME = "s_time";
        public static final String ISBN = "s_isbn";
        public static final String REASON = "s_reason";
        public static final String CONTENT = "s_content";

        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.redkangaroo.share";
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.redkangaroo.share";
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/share");
        /**
         * This class has no ID_PROJECTION. The array holds _ID plus all nine prefixed columns in
         * declaration order, ending with s_content at index 9.
         */
        public static final String[] PROJECTION = {
                _ID, TYPE, SERVER_ID, TITLE, AUTHOR, COVER, TIME, ISBN, REASON, CONTENT
        };
    }

    /**
     * 描述: 日志表.
     * 名称 说明
     * d_title 日志标题.
     * d_content 日志内容简介.
     * d_server_id 服务器ID.
     * d_sync_status 同步状态.
     * d_sync_time 最后一次同步时间.
     * d_create_time 日志创建时间.
     * d_teacher_id 老师ID.
     */
    public static final class Diary implements BaseColumns {
        public static final String TABLE_NAME = "tb_diary";
        public static final String TITLE = "d_title";
        public static final String CONTENT = "d_content";
        public static final String SERVER_ID = "d_server_id";
        public static final String SYNC_STATUS = "d_sync_status";
        public static final String SYNC_TIME = "d_sync_time";
        public static final String CREATE_TIME = "d_create_time";
        public static final String TEACHER_ID = "d_teacher_id";

        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.redkangaroo.diary";
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.redkangaroo.diary";
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/diary");
        public static final String[] ID_PROJECTION = {_ID};
        /**
         * Order here differs from declaration order: index 4 is d_sync_time, index 5 is
         * d_create_time and index 6 is d_sync_status. Index-based cursor reads must follow this
         * array, not the order of the constants above.
         */
        public static final String[] PROJECTION = {
                _ID, TITLE, CONTENT, SERVER_ID, SYNC_TIME, CREATE_TIME, SYNC_STATUS, TEACHER_ID
        };
    }

    /**
     * 描述: 课件表.
     * 名称 说明
     * c_server_id 资源ID.
     * c_uuid 资源UUID.
     * c_title 资源标题.
     * c_tag 资源标签.
     * c_category 资源分类.
     * c_type 资源类型.
     * c_cover 资源封面图标.
     * c_abstract 资源摘要.
     * c_share 资源是否分享.
     * c_author 资源作者.
     * c_create_time 资源创建时间.
     * c_sync_time 最后一次同步时间.
     * c_size 资源大小.
     * c_url 资源存储地址.
     * c_md5 资源MD5值.
     * c_collected 资源是否被收藏.
     * c_good 好评.
     * c_bad 差评.
     * c_vote 投票数.
     * c_check_time 课件审核时间.
     * c_competitive 参赛课件.
     */
    public static final class Courseware implements BaseColumns {
        public static final String TABLE_NAME = "tb_courseware";
        public static final String SERVER_ID = "c_server_id";
        public static final String UUID = "c_uuid";
        public static final String TITLE = "c_title";
        public static final String TAG = "c_tag";
        public static final String CATEGORY = "c_category";
        /**
         * Also part of PROJECTION, at index 6, between c_category and c_type.
         */
        public static final String SECOND_CATEGORY = "c_second_category";
        public static final String TYPE = "c_type";
        public static final String COVER = "c_cover";
        public static final String ABSTRACT = "c_abstract";
        public static final String SHARE = "c_share";
        public static final String AUTHOR = "c_author";
        /**
         * Sits at index 12 of PROJECTION, right after c_author.
         */
        public static final String AUTHOR_ID = "c_author_id";
        public static final String CREATE_TIME = "c_create_time";
        public static final String SYNC_TIME = "c_sync_time";
        public static final String SIZE = "c_size";
        public static final String URL = "c_url";
        public static final String MD5 = "c_md5";
        public static final String COLLECTED = "c_collected";
        public static final String GOOD = "c_good";
        public static final String BAD = "c_bad";
        public static final String VOTE = "c_vote";
        public static final String CHECK_TIME = "c_check_time";
        public static final String COMPETITIVE = "c_competitive";

        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.redkangaroo.courseware";
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.redkangaroo.courseware";
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/courseware");
        public static final String[] ID_PROJECTION = {_ID};
        /**
         * Twenty-four entries: _ID, then every column constant in declaration order. So index 1 is
         * c_server_id, index 17 is c_md5 and index 23 is c_competitive.
         */
        public static final String[] PROJECTION = {
                _ID, SERVER_ID, UUID, TITLE, TAG, CATEGORY, SECOND_CATEGORY, TYPE, COVER, ABSTRACT,
                SHARE, AUTHOR, AUTHOR_ID, CREATE_TIME, SYNC_TIME, SIZE, URL, MD5, COLLECTED, GOOD, BAD, VOTE, CHECK_TIME, COMPETITIVE
        };
    }

    /**
     * 描述: 搜索历史表格.
     * <p/>
     * sh_type: 搜索类型.
     * sh_keyword: 搜索关键词.
     * sh_add_time: 添加时间.
     */
    public static final class SearchHistory implements BaseColumns {
        public static final String TABLE_NAME = "tb_search_history";
        public static final String TYPE = "sh_type";
        public static final String KEYWORD = "sh_keyword";
        public static final String ADD_TIME = "sh_add_time";

        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.redkangaroo.searchhistory";
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.redkangaroo.searchhistory";
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/searchhistory");
        public static final String[] ID_PROJECTION = {_ID};
        /**
         * Four entries: _id, sh_type, sh_keyword and sh_add_time at indices 0 to 3.
         */
        public static final String[] PROJECTION = {_ID, TYPE, KEYWORD, ADD_TIME};
    }

    /**
     * 描述: 下载信息表格.
     * 名称 说明
     * dl_task_name 任务名称.
     * dl_task_type 任务类型.
     * dl_file_name 文件名称.
     * dl_file_type 文件类型.
     * dl_icon_addr 图标地址.
     * dl_file_size 文件大小.
     * dl_url 下载Url.
     * dl_md5 MD5值.
     * dl_status 下载状态.
     * dl_offset 偏移值.
     * dl_percentage 百分比值.
     * dl_start_time 开始时间.
     */
    public static final class Download implements BaseColumns {
        public static final String TABLE_NAME = "tb_download";
        public static final String TASK_NAME = "dl_task_name";
        public static final String TASK_TYPE = "dl_task_type";
        public static final String FILE_NAME = "dl_file_name";
        /**
         * Declared before FILE_TYPE, and PROJECTION keeps that order, so dl_icon_addr is index 4
         * and dl_file_type is index 5.
         */
        public static final String ICON_ADDR = "dl_icon_addr";
        public static final String FILE_TYPE = "dl_file_type";
        public static final String FILE_SIZE = "dl_file_size";
        public static final String URL = "dl_url";
        public static final String MD5 = "dl_md5";
        public static final String STATUS = "dl_status";
        public static final String OFFSET = "dl_offset";
        public static final String PERCENTAGE = "dl_percentage";
        public static final String START_TIME = "dl_start_time";

        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.redkangaroo.download";
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.redkangaroo.download";
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/download");
        public static final String[] ID_PROJECTION = {_ID};
        /**
         * Thirteen entries in declaration order after _ID: dl_status is index 9, dl_offset 10,
         * dl_percentage 11 and dl_start_time 12.
         */
        public static final String[] PROJECTION = {
                _ID, TASK_NAME, TASK_TYPE, FILE_NAME, ICON_ADDR, FILE_TYPE, FILE_SIZE, URL, MD5,
                STATUS, OFFSET, PERCENTAGE, START_TIME
        };
    }

    /**
     * 描述: 阅读历史表格.
     * 名称 说明
     * rh_type：阅读类型.
     * rh_read_time：阅读时间.
     * rh_book_id：书籍ID.
     * rh_start_page：从多少页开始读的.
     */
    public static final class ReadingHistory implements BaseColumns {
        public static final String TABLE_NAME = "tb_reading_history";
        public static final String TYPE = "rh_type";
        public static final String READ_TIME = "rh_read_time";
        public static final String BOOK_ID = "rh_book_id";
        public static final String START_PAGE = "rh_start_page";

        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.redkangaroo.readinghistory";
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.redkangaroo.readinghistory";
        /**
         * A second pair of MIME types, for the fullreadinghistory path. A getType implementation
         * can use them to report a type distinct from the plain table's.
         */
        public static final String FULL_CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.redkangaroo.fullreadinghistory";
        public static final String FULL_CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.redkangaroo.fullreadinghistory";
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/readinghistory");
        public static final Uri FULL_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/fullreadinghistory");
        public static final String[] ID_PROJECTION = {_ID};
        /**
         * Five entries for the plain table: _id, rh_type, rh_read_time, rh_book_id, rh_start_page.
         */
        public static final String[] PROJECTION = {_ID, TYPE, READ_TIME, BOOK_ID, START_PAGE};

        /**
         * 描述：阅读表和书籍表联合的查询子句.
         */
        public static final String[] JOIN_PROJECTION = {
                TYPE, READ_TIME, BOOK_ID, START_PAGE, Book.NAME, Book.AUTHOR, Book.CATEGORY_ID,
                Book.CATEGORY, Book.PRICE, Book.COVER, Book.URL, Book.PUBLISH_DATE
        };
    }

    /**
     * 描述: 图书表格.
     * 名称 说明
     * bk_book_id：书籍ID.
     * bk_name：书籍名称.
     * bk_author：作者信息.
     * bk_category：分类信息.
     * bk_cover：封面图片.
     * bk_abstract：书籍摘要.
     * bk_on_sale_time：上架时间.
     * bk_issn：ISSN信息.
     * bk_add_time：添加时间.
     * bk_page_number：页数信息.
     * bk_age：适读年龄.
     * bk_year：年份信息.
     * bk_month：月份信息.
     * bk_url：URL地址.
     * bk_price：价格信息.
     * bk_publisher：出版商信息.
     * bk_publish_date：出版时间.
     * bk_favorite：收藏信息.
     */
    public static final class Book implements BaseColumns {
        public static final String TABLE_NAME = "tb_book";
        /**
         * ReadingHistory's JOIN_PROJECTION takes eight columns of this class, bk_name through
         * bk_publish_date. It takes the book id from rh_book_id instead of this column.
         */
        public static final String BOOK_ID = "bk_book_id";
        public static final String NAME = "bk_name";
        public static final String AUTHOR = "bk_author";
        public static final String CATEGORY_ID = "bk_category_id";
        public static final String CATEGORY = "bk_category";
        public static final String COVER = "bk_cover";
        public static final String ABSTRACT = "bk_abstract";
        public static final String ON_SALE_TIME = "bk_on_sale_time";
        public static final String ISSN = "bk_issn";
        public static final String ADD_TIME = "bk_add_time";
        public static final String PAGE_NUMBER = "bk_page_number";
        public static final String AGE = "bk_age";
        public static final String YEAR = "bk_year";
        public static final String MONTH = "bk_month";
        public static final String URL = "bk_url";
        public static final String PRICE = "bk_price";
        public static final String PUBLISHER = "bk_publisher";
        public static final String PUBLISH_DATE = "bk_publish_date";
        public static final String FAVORITE = "bk_favorite";
        public static final String GOOD = "c_good";
        public static final String BAD = "c_bad";
        public static final String VOTE = "c_vote";
        public static final String CHECK_TIME = "bk_check_time";

        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.redkangaroo.book";
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.redkangaroo.book";
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/book");
        /**
         * Twenty-four entries: _ID, then every column constant of this class in declaration order.
         * So index 1 is bk_book_id, index 19 is bk_favorite and index 23 is bk_check_time. This
         * class declares no ID_PROJECTION.
         */
        public static final String[] PROJECTION = {
                _ID, BOOK_ID, NAME, AUTHOR, CATEGORY_ID, CATEGORY, COVER, ABSTRACT,
                ON_SALE_TIME, ISSN, ADD_TIME, PAGE_NUMBER, AGE, YEAR, MONTH,
                URL, PRICE, PUBLISHER, PUBLISH_DATE, FAVORITE, GOOD, BAD, VOTE, CHECK_TIME
        };
    }
}
