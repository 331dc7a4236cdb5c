/*
 * Holds the app's shared constants, grouped into nested static classes by concern: status and
 * message codes, durations, statistics labels, preference keys, HTTP names, storage paths and
 * share settings. Every field is a static final primitive or String set from a constant
 * expression. Because of that, javac copies each value into every class that uses it, so changing
 * one means recompiling those classes too. RedKangaroo reads logTag, the PrefKeys it needs at
 * startup, Durations.MILLIS_PER_HOUR for the cache timeout, StoragePaths.CACHE_DIR for the image
 * disk cache, and ShareConfig.DEFAULT_CHANNEL as the channel fallback.
 */
package com.melvera.redkangaroo.xiaomi;

/**
 * RedKangaroo Constants
 */
public class AppConstants {

	/** 调试Tag */
	public final static String logTag = "rk";

	/** 无效值 Invalid value */
	public final static int INVALID_VALUE = -1;

	/** 默认一页行数 */
	public final static int DEFAULT_LIMIT = 10;

	public final static int MAX_DISK_CACHE_SIZE = 24657920;

	/**
	 * Each code is simply the number in its name, so STATUS_3 is 3. The groups overlap in value:
	 * SUB_STATUS_0, FLAG_0, MODE_0 and STATUS_0 are all 0, and the groups ending in 1 are all 1. A
	 * value alone therefore can't tell which group it came from, and one switch using constants
	 * from two groups would get duplicate case labels that fail to compile.
	 */
	public static final class StatusCodes {
		/**
		 * Same number as INVALID_VALUE, so a status of -1 can't be told apart from an unset value
		 * by comparing numbers.
		 */
		public final static int STATUS_MINUS_1 = -1;
		public final static int STATUS_0 = 0;
		public final static int STATUS_1 = 1;
		public final static int STATUS_2 = 2;
		public final static int STATUS_3 = 3;
		public final static int STATUS_4 = 4;
		public final static int STATUS_5 = 5;
		public final static int STATUS_6 = 6;
		public final static int STATUS_7 = 7;
		public final static int STATUS_8 = 8;
		public final static int STATUS_9 = 9;
		public final static int STATUS_10 = 10;
		public final static int STATUS_11 = 11;
		public final static int STATUS_12 = 12;

		/**
		 * Only two sub-status values, 0 and 1, sitting below the main STATUS_ codes.
		 */
		public final static int SUB_STATUS_0 = 0;
		public final static int SUB_STATUS_1 = 1;

		/**
		 * Two-valued flag, 0 or 1, kept as int rather than boolean, so any other int slips through
		 * unchecked.
		 */
		public final static int FLAG_0 = 0;
		public final static int FLAG_1 = 1;

		/**
		 * Modes run from 0 to 4 without gaps, so a range check of 0 to MODE_4 covers them all.
		 */
		public final static int MODE_0 = 0;
		public final static int MODE_1 = 1;
		public final static int MODE_2 = 2;
		public final static int MODE_3 = 3;
		public final static int MODE_4 = 4;
	}

	/**
	 * Message type ids, each equal to the number in its name. They run unbroken from 100 to 131;
	 * after that only 140–143, 150, 154–160 and 162–170 exist. Code must not treat 100–170 as a
	 * continuous range, and a new type has to pick a number not already taken.
	 */
	public static final class MessageTypes {
		public static final int MESSAGE_TYPE_100 = 100;

		public static final int MESSAGE_TYPE_101 = 101;

		public static final int MESSAGE_TYPE_102 = 102;

		public static final int MESSAGE_TYPE_103 = 103;

		public static final int MESSAGE_TYPE_104 = 104;

		public static final int MESSAGE_TYPE_105 = 105;

		public static final int MESSAGE_TYPE_106 = 106;

		public static final int MESSAGE_TYPE_107 = 107;

		public static final int MESSAGE_TYPE_108 = 108;

		public static final int MESSAGE_TYPE_109 = 109;

		public static final int MESSAGE_TYPE_110 = 110;

		public static final int MESSAGE_TYPE_111 = 111;

		public static final int MESSAGE_TYPE_112 = 112;

		public static final int MESSAGE_TYPE_113 = 113;

		public static final int MESSAGE_TYPE_114 = 114;

		public static final int MESSAGE_TYPE_115 = 115;

		public static final int MESSAGE_TYPE_116 = 116;

		public static final int MESSAGE_TYPE_117 = 117;

		public static final int MESSAGE_TYPE_118 = 118;

		public static final int MESSAGE_TYPE_119 = 119;

		public static final int MESSAGE_TYPE_120 = 120;

		public static final int MESSAGE_TYPE_121 = 121;

		public static final int MESSAGE_TYPE_122 = 122;

		public static final int MESSAGE_TYPE_123 = 123;

		public static final int MESSAGE_TYPE_124 = 124;

		public static final int MESSAGE_TYPE_125 = 125;

		public static final int MESSAGE_TYPE_126 = 126;

		public static final int MESSAGE_TYPE_127 = 127;

		public static final int MESSAGE_TYPE_128 = 128;

		public static final int MESSAGE_TYPE_129 = 129;

		public static final int MESSAGE_TYPE_130 = 130;

		public static final int MESSAGE_TYPE_131 = 131;

		/**
		 * Second block, 140 to 143, separated from the first by the unused 132–139.
		 */
		public static final int MESSAGE_TYPE_140 = 140;
		public static final int MESSAGE_TYPE_141 = 141;
		public static final int MESSAGE_TYPE_142 = 142;
		public static final int MESSAGE_TYPE_143 = 143;

		public static final int MESSAGE_TYPE_150 = 150;

		/**
		 * 151 to 153 are skipped between MESSAGE_TYPE_150 and this block.
		 */
		public static final int MESSAGE_TYPE_154 = 154;
		public static final int MESSAGE_TYPE_155 = 155;
		public static final int MESSAGE_TYPE_156 = 156;
		public static final int MESSAGE_TYPE_157 = 157;
		public static final int MESSAGE_TYPE_158 = 158;
		public static final int MESSAGE_TYPE_159 = 159;
		public static final int MESSAGE_TYPE_160 = 160;

		/**
		 * 161 is skipped, so this block runs from 162 to 169, and 170 follows on its own.
		 */
		public static final int MESSAGE_TYPE_162 = 162;
		public static final int MESSAGE_TYPE_163 = 163;
		public static final int MESSAGE_TYPE_164 = 164;
		public static final int MESSAGE_TYPE_165 = 165;
		public static final int MESSAGE_TYPE_166 = 166;
		public static final int MESSAGE_TYPE_167 = 167;
		public static final int MESSAGE_TYPE_168 = 168;
		public static final int MESSAGE_TYPE_169 = 169;

		public static final int MESSAGE_TYPE_170 = 170;
	}

	/**
	 * Two six-digit ints that differ by exactly 1000 (201080 − 200080). They lie outside the
	 * three-digit HTTP range that HttpConstants keeps as strings.
	 */
	public static final class ResponseCodes {
		public static final int RESPONSE_CODE_FIRST = 200080;
		public static final int RESPONSE_CODE_SECOND = 201080;
	}

	/**
	 * Worked values: a minute is 60,000 ms, an hour 3,600,000 ms and a day 86,400,000 ms, all
	 * within int's maximum of 2,147,483,647. Multiplying MILLIS_PER_DAY by 25 gives 2,160,000,000,
	 * which overflows int, so spans of 25 days or more need a cast to long before multiplying.
	 */
	public static final class Durations {
		public static final int MILLIS_PER_SECOND = 1000;
		/**
		 * Each unit is built from the one before, so editing MILLIS_PER_SECOND rescales minute,
		 * hour and day together.
		 */
		public static final int MILLIS_PER_MINUTE = MILLIS_PER_SECOND * 60;
		public static final int MILLIS_PER_HOUR = MILLIS_PER_MINUTE * 60;
		public static final int MILLIS_PER_DAY = MILLIS_PER_HOUR * 24;
	}

	/**
	 * Statistics labels come in two styles side by side: lower-case snake_case values such as
	 * "download" and "f_md5", and capitalised Action_ and Event_ names. String.equals is
	 * case-sensitive, so the text must match exactly wherever these strings are compared.
	 */
	public static final class StatEvents {
		// 下载
		public static final String DOWNLOAD = "download";

		/**
		 * Lower-case label in the same family as DOWNLOAD and FAVORITE.
		 */
		public static final String INSTALLED = "installed";

		// 已收藏
		public static final String FAVORITE = "favorite";

		// 中文
		public static final String CHINESE = "chinese";

		/**
		 * Lower-case label like the others in this group; its value keeps the underscore,
		 * "stand_alone".
		 */
		public static final String STAND_ALONE = "stand_alone";

		// 在线
		public static final String ONLINE = "online";

		// 通知栏
		public static final String NOTIFICATION = "notification";

		// 开始
		public static final String START = "start";

		// 成功
		public static final String SUCCESS = "success";

		// 失败（网络）
		public static final String F_NETWORK = "f_network";

		// 失败（md5)
		public static final String F_MD5 = "f_md5";

		// 失败 (空间)
		public static final String F_STORAGE = "f_storage";

		// 删除
		public static final String DELETE = "delete";

		/**
		 * Action_ names are capitalised with underscores, unlike the lower-case labels above.
		 */
		public static final String ACTION_BANNER = "Action_Banner";

		public static final String ACTION_FEATURED = "Action_Featured";

		public static final String ACTION_FEATURED_BUTTON = "Action_Featured_Button";

		// banner页浏览量
		public static final String EVENT_VIEW_BANNER = "Event_View_Banner";

		// 游戏页浏览量
		public static final String EVENT_VIEW_GAME = "Event_View_Game";

		// 分类页浏览量
		public static final String EVENT_VIEW_CATEGORY = "Event_View_Category";

		// 专辑浏览量
		public static final String EVENT_VIEW_ALBUM = "Event_View_Album";

		// 分享
		public static final String EVENT_SHARE = "Event_Share";

		// 收藏
		public static final String EVENT_FAVORITE = "Event_Favorite";

		// 推荐
		public static final String EVENT_RECOMMEND = "Event_Recommend";

		// 卸载
		public static final String EVENT_UNINSTALL = "Event_Uninstall";

		// 搜索
		public static final String EVENT_SEARCH = "Event_Search";

		// 检查更新
		public static final String EVENT_VERSION_CHECK = "Event_Version_Check";

		// 下载
		public static final String EVENT_DOWNLOAD = "Event_Download";

		// 下载结果
		public static final String EVENT_DOWNLOAD_RESULT = "Event_Download_Result";

		/**
		 * Follows the Event_ naming used by the other view and action events.
		 */
		public static final String EVENT_PLAY = "Event_Play";

		// Banner
		public static final String BANNER = "banner";

		// 精选
		public static final String FEATURED = "featured";
		
		//专辑
		public static final String ALBUM = "album";

		// 分类
		public static final String CATEGORY = "category";

		// 最新
		public static final String LATEST = "latest";

		// 最热
		public static final String HOTTEST = "hottest";

		// 详情
		public static final String DETAIL = "detail";

		// 搜索
		public static final String SEARCH = "search";
		
		//同作者的其它应用
		public static final String  AUTHOR_APPS = "author_apps";
		
		/**
		 * Distinct from EVENT_RECOMMEND ("recommend" versus "Event_Recommend"), so the two never
		 * compare equal.
		 */
		public static final String  RECOMMEND = "recommend";
	}

	/**
	 * Preference key names, each prefixed "key_". RedKangaroo reads TEST_MODE, CPU_FREQ,
	 * TOTAL_MEMORY, IMAGE_MODE and TRACE_EXCEPTION from the default SharedPreferences. Two
	 * constants holding the same string address one entry, as COURSWARE_TITLE and
	 * COURSWARE_TITLE_ALT do. Changing a value leaves anything already stored under the old string
	 * unreachable.
	 */
	public static class PrefKeys {
		/**
		 * Separate key from AUDIO_URI further down; the two strings differ, so they address
		 * different entries.
		 */
		public static final String AUDIO_ID = "key_audio_id";

		/** 视频分类id */
		public static final String VIDEO_CATEGORY_ID = "key_video_category_id";

		/** 视频分类名称 */
		public static final String VIDEO_CATEGORY_NAME = "key_video_category_name";

		/** 软件包名 */
		public static final String PACKAGE_NAME = "key_package_name";

		/**
		 * Plain id key; SERVER_ID and BOOK_ID are separate keys.
		 */
		public static final String ID = "key_id";

		public static final String SERVER_ID = "key_server_id";

		public static final String CLASS_NAME = "key_class_name";

		/**
		 * Distinct from MESSAGE and MESSAGE_TYPE, each with its own string.
		 */
		public static final String INTERESTED_MESSAGE = "key_interested_message";

		public static final String MESSAGE_TYPE = "key_message_type";

		public static final String TYPE = "key_type";

		public static final String MODE = "key_mode";

		public static final String BOOK_ID = "key_book_id";

		public static final String INDEX = "key_index";

		public static final String PREVIEW_IMAGES = "key_preview_images";

		public static final String PAGE = "key_page";

		public static final String MESSAGE = "key_message";

		public static final String EXCEPTION = "key_exception";

		public static final String REQUEST_CODE = "key_request_code";

		public static final String URL = "key_url";

		public static final String URI = "key_uri";

		/**
		 * Named like the other keys; its value is "key_long_task".
		 */
		public static final String LONG_TASK = "key_long_task";

		public static final String PATH = "key_path";

		public static final String START_PAGE = "key_start_page";

		public static final String REQUEST_METHOD = "key_request_method";

		public static final String PARAMS = "key_params";

		public static final String AUTO_LOAD = "key_auto_load";

		public static final String USER_TOKEN = "key_user_token";

		public static final String FLAG = "key_flag";

		public static final String DATA = "key_data";

		public static final String FILES = "key_files";

		public static final String FOLDER = "key_folder";

		/**
		 * Separate from HttpConstants.CACHE_NONE, which is an int setting rather than a key name.
		 */
		public static final String NO_CACHE = "key_no_cache";

		public static final String RECEIVED_DATA = "key_received_data";

		// 任务名称
		public static final String TASK_NAME = "key_task_name";

		// 状态
		public static final String STATUS = "key_status";

		// 提示状态
		public static final String HINT_STATUS = "key_hint_status";

		// 标题
		public static final String TITLE = "key_title";

		// 创建时间
		public static final String CREATE_TIME = "key_create_time";

		// 大小
		public static final String SIZE = "key_size";

		// 作者
		public static final String AUTHOR = "key_author";

		// 模板
		public static final String TEMPLATE = "key_template";

		// CPU主频
		public static final String CPU_FREQ = "key_cpu_freq";

		// 设备内存
		public static final String TOTAL_MEMORY = "key_total_memory";

		// 测试模式
		public static final String TEST_MODE = "key_test_mode";

		// 是否完成初始化
		public static final String APP_INITED = "key_app_inited";

		// 闪屏
		public static final String SPLASH = "key_splash";

		// 首页
		public static final String HOME = "key_home";

		// 首页检测时间
		public static final String HOME_CHECK_TIME = "key_home_check_time";

		// 启动数据
		public static final String LAUNCH_DATA = "key_launch_data";

		// 图标地址
		public static final String ICON_ADDR = "key_icon_addr";

		// 百分比
		public static final String PERCENTAGE = "key_percentage";

		// 文件名
		public static final String FILE_NAME = "key_file_name";

		// 页数
		public static final String PAGE_COUNT = "key_page_count";

		// 默认用户ID
		public static final String DEFAULT_USER_ID = "key_default_user_id";

		// 数据库是否初始化
		public static final String DATABASE_INITED = "key_database_inited";

		// 介绍
		public static final String INTRODUCE = "key_introduce";

		// 图片加载模式
		public static final String IMAGE_MODE = "key_image_mode";

		// 仅Wifi下使用
		public static final String USE_WIFI_ONLY = "key_use_wifi_only";

		// 播放下载提示
		public static final String PLAY_DOWNLOAD_PROMPT = "key_play_download_prompt";

		// 下载模式
		public static final String DOWNLOAD_MODE = "key_download_mode";

		// 跟踪异常
		public static final String TRACE_EXCEPTION = "key_trace_exception";

		// 版本升级
		public static final String UPGRADE = "key_upgrade";

		// 授权token
		public static final String AUTH_TOKEN = "key_auth_token";

		// 课件标题
		public static final String COURSWARE_TITLE = "key_coursware_title";

		// 课件UUID
		public static final String COURSWARE_UUID = "key_coursware_uuid";

		// 课件服务器ID
		public static final String COURSWARE_SERVER_ID = "key_coursware_serverid";

		// 课件标题（与COURSWARE_TITLE同值）
		public static final String COURSWARE_TITLE_ALT = "key_coursware_title";

		/**
		 * Key only; the unit of any time stored under it is not set here.
		 */
		public static final String CLEAR_IMAGE_CACHE_TIME = "key_clear_image_cache_time";

		// 层级起始目录
		public static final String INITIAL_IMAGE_PATH = "key_initial_image_path";
		/**
		 * One initial-path key per media kind, following INITIAL_IMAGE_PATH above.
		 */
		public static final String INITIAL_AUDIO_PATH = "key_initial_audio_path";
		public static final String INITIAL_VIDEO_PATH = "key_initial_video_path";
		public static final String INITIAL_PDF_PATH = "key_initial_pdf_path";

		// 日记已经初始化
		public static final String DIARY_INIT = "key_diary_init";

		// 课程已经初始化
		public static final String COURSEWARE_INIT = "key_courseware_init";

		// uuid
		public static final String UUID = "key_uuid";

		// 应用启动的模式
		public static final String LAUNCH_MODE = "key_launch_mode";
		
		//锁定的时间
		public static final String LOCK_TIME = "key_lock_time";
		
		/**
		 * Its string differs from AUDIO_ID, so URI and id are stored separately.
		 */
		public static final String AUDIO_URI = "key_audio_uri";
	}

	/**
	 * HTTP names and values. Method names are upper case, and status codes are kept as strings
	 * ("200", "304", "400", "100"), so comparing them with an int status needs a conversion first.
	 */
	public static class HttpConstants {

		/**
		 * Holds only the scheme name, without "://", which a URL built from it has to add itself.
		 */
		public static final String PROTOCOL_HTTP = "http";

		/**
		 * The suffix includes its leading dot, so it is appended directly to a base name.
		 */
		public static final String JSON_SUFFIX = ".json";

		/** POST提交方式 */
		public static final String METHOD_POST = "POST";

		/** GET提交方式 */
		public static final String METHOD_GET = "GET";

		/** Headers */
		public static final String HEADER_CONTENT_TYPE = "Content-Type";

		/**
		 * MIME values meant for the header named by HEADER_CONTENT_TYPE.
		 */
		public static final String MIME_JPEG = "image/jpeg";

		public static final String MIME_PNG = "image/png";

		public static final String MIME_ZIP = "application/zip";

		public static final String MIME_OCTET_STREAM = "application/octet-stream";

		/**
		 * Header names are spelled in standard capitalisation, though HTTP header names are
		 * case-insensitive on the wire.
		 */
		public static final String HEADER_USER_AGENT = "User-Agent";

		public static final String HEADER_CHARSET = "Charset";

		public static final String HEADER_CACHE_CONTROL = "Cache-Control";

		public static final String HEADER_CONNECTION = "Connection";

		// Http状态码
		public static final String STATUS_OK_TEXT = "200";

		/**
		 * Kept as text like STATUS_OK_TEXT, not as an int.
		 */
		public static final String STATUS_NOT_MODIFIED_TEXT = "304";

		public static final String STATUS_BAD_REQUEST_TEXT = "400";

		public static final String STATUS_CONTINUE_TEXT = "100";

		// 缓存设置 无缓存
		public static final int CACHE_NONE = 0;

		// 缓存设置 启用缓存
		public static final int CACHE_ENABLED = 1;

	}

	/**
	 * Storage names. APP_DIR begins with a dot. CACHE_DIR is derived from it as
	 * ".redkangaroo/cache", which RedKangaroo passes to StorageUtils.getOwnCacheDirectory for the
	 * image disk cache. Each TYPE_*_CODE int from 1 to 4 pairs with an EXT_* string that includes
	 * its leading dot.
	 */
	public static class StoragePaths {

		public static final String APP_DIR = ".redkangaroo";

		/**
		 * Built by concatenating constants, so it stays a compile-time constant and follows any
		 * change to APP_DIR.
		 */
		public static final String CACHE_DIR = APP_DIR + "/cache";

		/**
		 * A bare folder name with no APP_DIR prefix and no slash, unlike CACHE_DIR.
		 */
		public static final String TRACE_FILES_DIR = "trace_files";

		/**
		 * Bare folder name like TRACE_FILES_DIR, with no path separators.
		 */
		public static final String SLIDE_DIR = "slide";

		/** 试听文件 */
		public static final String SAMPLE_DIR = "sample";

		/** 文件存放目录 */
		public static final String BOOK_DIR = "book";

		/** APK文件夹 */
		public static final String APK_DIR = "apk";

		/** nomedia文件 */
		public static final String NOMEDIA_FILE = ".nomedia";

		/** APK文件类型 */
		public static final int TYPE_APK_CODE = 1;

		/** APK文件扩展名 */
		public static final String EXT_APK = ".apk";

		/** PNG文件类型 */
		public static final int TYPE_PNG_CODE = 2;

		/** PNG文件扩展名 */
		public static final String EXT_PNG = ".png";

		/** JPG文件类型 */
		public static final int TYPE_JPG_CODE = 3;

		/** JPG文件扩展名 */
		public static final String EXT_JPG = ".jpg";

		/** ZIP文件类型 */
		public static final int TYPE_ZIP_CODE = 4;

		/** ZIP文件扩展名 */
		public static final String EXT_ZIP = ".zip";

	}

	/**
	 * Mixed settings: sizes, an action string, small state and mode codes, grid spans, web paths,
	 * numbered options and sharing identifiers.
	 */
	public static class ShareConfig {

		/**
		 * 20 * 1024 * 1024 = 20,971,520 bytes, computed in int and then widened to long. Raising a
		 * factor so the product passes int's range would overflow before widening unless a factor
		 * is written as a long literal.
		 */
		public final static long MAX_SIZE_BYTES = 20 * 1024 * 1024;

		/**
		 * Its prefix is com.melvera.redkangaroo.teacher, not this class's package, and matching on
		 * it is exact, so every user has to share this one string.
		 */
		public final static String ACTION_EXIT = "com.melvera.redkangaroo.teacher.ACTION_EXIT";

		/**
		 * States used here are 0, 4 and 5 only; no constants exist for 1 to 3.
		 */
		public final static int STATE_IDLE = 0;

		public final static int STATE_FOUR = 4;

		public final static int STATE_FIVE = 5;

		public final static int LIMIT_1000 = 1000;

		/**
		 * Two modes, 0 and 1, with the same values as StatusCodes.MODE_0 and MODE_1.
		 */
		public final static int MODE_ZERO = 0;

		public final static int MODE_ONE = 1;

		/**
		 * DEFAULT_SPAN (4) stays above MIN_SPAN (2); keep that order if either is changed.
		 */
		public final static int DEFAULT_SPAN = 4;

		public final static int MIN_SPAN = 2;

		/**
		 * Unlike PrefKeys, this key has no "key_" prefix.
		 */
		public static final String PAGES_KEY = "pages";

		/**
		 * Begins with a slash, so it is appended to a base address that ends without one.
		 */
		public static final String WEB_VIEWER_PATH = "/web/flipviewerxpress.html";

		/**
		 * Same slash convention as WEB_VIEWER_PATH, under the same "/web" prefix.
		 */
		public static final String WEB_VERSION_PATH = "/web/version";

		/** 选项1 */
		public static final int OPTION_1 = 1;

		/** 选项2 */
		public static final int OPTION_2 = 2;

		/** 选项3 */
		public static final int OPTION_3 = 3;

		/** 选项4 */
		public static final int OPTION_4 = 4;

		/** 选项5 */
		public static final int OPTION_5 = 5;

		/** 选项6 */
		public static final int OPTION_6 = 6;

		/** 选项7 */
		public static final int OPTION_7 = 7;

		/** 选项8 */
		public static final int OPTION_8 = 8;

		/** 选项9 */
		public static final int OPTION_9 = 9;

		public static final String EMPTY_STRING = "";

		public static final String UMENG_SHARE_PACKAGE = "com.umeng.share";

		public static final String QQ_APP_ID = "222222";

		public static final String QQ_APP_KEY = "YOUR_QQ_APP_ID";

		public static final String WECHAT_APP_SECRET = "YOUR_APP_SECRET";

		// 默认渠道号
		public static final String DEFAULT_CHANNEL = "default";

		// QZONE -- 腾讯QQ
		public static final String QZONE_APP_ID = "YOUR_QQ_APP_ID";

		public static final String WECHAT_SDK_DEMO = "wechat_sdk_demo_tes";

		// 微信
		public static final String WECHAT_SCOPE = "snsapi_userinfo";

		// 新浪微博
		public static final String WEIBO_APP_KEY = "YOUR_WEIBO_APP_KEY";

		// 微博
		public static final String WEIBO_REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";

		// 微博
		public static final String WEIBO_SCOPE = "email,direct_messages_read,direct_messages_write,"
				+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
				+ "follow_app_official_microblog," + "invitation_write";

		// 提示播放声音
		public static final String SOUND_DING_URI = "android.resource://com.melvera.redkangaroo.teacher/raw/ding";

	}

}
