/*
 * Sets up process-wide state once, in onCreate. It reads device ids, the version code, the channel
 * and screen metrics, then picks a resource folder from density and width and a data folder from
 * test mode. CPU frequency and total memory are measured once and kept in the default
 * SharedPreferences. From these it writes tuning values into RuntimeSettings, optionally installs
 * CrashHandler, configures the global ImageLoader and opens a StatisticsTracker session. Other
 * code reaches this state through the static getInstance and the getters; before onCreate runs
 * they return field defaults such as "/h", "/test", 0 or null.
 */
package com.melvera.redkangaroo.xiaomi;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.melvera.redkangaroo.xiaomi.activity.MainActivity;
import com.melvera.redkangaroo.xiaomi.crash.CrashHandler;
import com.melvera.redkangaroo.xiaomi.util.CommonUtils;
import com.melvera.redkangaroo.xiaomi.util.NetworkUtils;
import com.melvera.redkangaroo.xiaomi.util.PhoneInfo;
import com.melvera.redkangaroo.xiaomi.util.UuidUtils;
import com.melvera.redkangaroo.xiaomi.model.UserProfile;
import com.zs.appstatistics.StatisticsTracker;

import java.io.File;

/**
 * RedKangaroo application
 */
public class RedKangaroo extends Application {

	/** RedKangaroo全局对象 */
	private static RedKangaroo instance;

	/** 用户数据模型 */
	private UserProfile userModel;

	/**
	 * Filled in onCreate from PhoneInfo.getDeviceId, the same call that fills deviceId.
	 */
	private String imei;

	private int versionCode;

	private String deviceId;

	/**
	 * Filled in onCreate by UuidUtils.generateUuid.
	 */
	private String uuid;

	/**
	 * Never null once onCreate has run: either the meta-data value or ShareConfig.DEFAULT_CHANNEL.
	 */
	private String channel;

	/** 像素密度 */
	private float density = 0f;

	/** 屏幕宽度 */
	private int screenWidth = 0;

	/** 屏幕高度 */
	private int screenHeight = 0;

	/** 资源目录 */
	private String resourceDir = "/h";

	/** 设备CPU频率 */
	private int cpuFreq = 0;

	/** 设备总内存 */
	private int totalMemory = 0;

	/** 测试模式 */
	private boolean testMode = false;

	/** 数据根目录 */
	private String dataDir = "/test";

	/** 统计跟踪对象 */
	private StatisticsTracker statistics;

	/**
	 * Order matters: instance is set right after super.onCreate, so any later step that calls
	 * getInstance gets this object rather than null.
	 */
	@Override
	public void onCreate() {
		super.onCreate();

		instance = this;

		Context context = this.getApplicationContext();

		CommonUtils.setFolder(CommonUtils.getFolder(this));

		// This one preferences object serves every read and write below.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

		this.imei = PhoneInfo.getInstance(this).getDeviceId(this);

		this.versionCode = CommonUtils.getVersionCode(this);

		this.deviceId = PhoneInfo.getInstance(context).getDeviceId(context);

		this.uuid = UuidUtils.generateUuid(context);
		// When the meta-data entry is missing, readMetaData's null is replaced by "default", for
		// example.
		String metaDataChannel = MainActivity.readMetaData(this, "lenovo:channel");
		this.channel = (metaDataChannel == null ? AppConstants.ShareConfig.DEFAULT_CHANNEL : metaDataChannel);

		// 获取像素密度
		DisplayMetrics dm = this.getResources().getDisplayMetrics();
		this.density = dm.density;

		// Logs the value from getUmengChannel, which reads a different meta-data key from the one
		// behind channel, so the logged text can differ from getChannel.
		Log.d(AppConstants.logTag, "channel =" + this.getUmengChannel());

		this.screenWidth = dm.widthPixels;
		this.screenHeight = dm.heightPixels;

		// Density buckets: up to 1.0 gives /m, up to 1.5 gives /h, up to 2.0 gives /x and anything
		// higher gives /xx. For example, density 3.0 gives /xx.
		if (density <= 1.0f) {
			this.resourceDir = "/m";
		} else if (density > 1.0f && density <= 1.5f) {
			this.resourceDir = "/h";
		} else if (density > 1.5f && density <= 2.0f) {
			this.resourceDir = "/x";
		} else if (density > 2.0f) {
			this.resourceDir = "/xx";
		}

		// Width buckets cover every int, so width sets the final resourceDir: 320 px or less gives
		// /m, 321–719 gives /h, 720–1079 gives /x and 1080 or more gives /xx. A 720-px screen at
		// density 3.0 ends with /x.
		if (screenWidth <= 320) {
			if (!this.resourceDir.equals("/m")) {
				this.resourceDir = "/m";
			}
		} else if (screenWidth > 320 && screenWidth < 720) {
			if (!this.resourceDir.equals("/h")) {
				this.resourceDir = "/h";
			}
		} else if (screenWidth >= 720 && screenWidth < 1080) {
			if (!this.resourceDir.equals("/x")) {
				this.resourceDir = "/x";
			}
		} else if (screenWidth >= 1080) {
			if (!this.resourceDir.equals("/xx")) {
				this.resourceDir = "/xx";
			}
		}

		// Test mode defaults to false when the key is absent, which selects "/data" as the data
		// folder.
		this.testMode = prefs.getBoolean(AppConstants.PrefKeys.TEST_MODE, false);

		if (this.testMode) {
			this.dataDir = "/test";
		} else {
			this.dataDir = "/data";
		}

		// A stored 0 means "not yet measured"; the blocks below fill those cases in.
		this.cpuFreq = prefs.getInt(AppConstants.PrefKeys.CPU_FREQ, 0);
		this.totalMemory = prefs.getInt(AppConstants.PrefKeys.TOTAL_MEMORY, 0);

		// 0 ms in test mode; otherwise 4 × 3,600,000 = 14,400,000 ms.
		RuntimeSettings.cacheTimeout = testMode ? 0 : AppConstants.Durations.MILLIS_PER_HOUR * 4;
		RuntimeSettings.imageMode = prefs.getInt(AppConstants.PrefKeys.IMAGE_MODE, 0);

		// Switches the folder to the trace folder before CrashHandler.init, so the handler starts
		// with that folder already set.
		boolean traceException = prefs.getBoolean(AppConstants.PrefKeys.TRACE_EXCEPTION, false);
		if (traceException) {
			CommonUtils.setFolder(CommonUtils.getTraceFolder(this));
			CrashHandler crashHandler = CrashHandler.getInstance();
			crashHandler.init(context);
		}

		// Measured only when nothing usable is stored, then saved with commit, which writes
		// synchronously. If getCpuFreq returns 0, it is measured again on the next launch.
		if (cpuFreq == 0) {
			cpuFreq = CommonUtils.getCpuFreq();
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt(AppConstants.PrefKeys.CPU_FREQ, cpuFreq);
			editor.commit();
		}

		// Slower CPUs get a larger bucket. For example, 700000 gives 1200, 1100000 gives 900 and
		// 1500000 gives 800.
		if (cpuFreq < 800000) {
			RuntimeSettings.cpuBucket = 1200;
		} else if (cpuFreq >= 800000 && cpuFreq < 1000000) {
			RuntimeSettings.cpuBucket = 1000;
		} else if (cpuFreq >= 1000000 && cpuFreq < 1200000) {
			RuntimeSettings.cpuBucket = 900;
		} else if (cpuFreq >= 1200000) {
			RuntimeSettings.cpuBucket = 800;
		}

		// Must come before the image options below, which branch on totalMemory.
		if (totalMemory == 0) {
			totalMemory = CommonUtils.getTotalMemory();
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt(AppConstants.PrefKeys.TOTAL_MEMORY, totalMemory);
			editor.commit();
		}

		// Resolves to the ".redkangaroo/cache" folder built in StoragePaths.
		File cacheDir = StorageUtils.getOwnCacheDirectory(context, AppConstants.StoragePaths.CACHE_DIR);
		DisplayImageOptions options = null;
		int threadPoolSize;
		// Below 350000, in the units getTotalMemory returns, bitmaps decode as RGB_565 with
		// IN_SAMPLE_INT. The loader also gets 4 threads instead of 5.
		if (totalMemory < 350 * 1000) {
			options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_icon).showImageForEmptyUri(R.drawable.default_icon).showImageOnFail(R.drawable.default_icon).bitmapConfig(Bitmap.Config.RGB_565)
					.imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheInMemory(true).cacheOnDisk(true).displayer(new FadeInBitmapDisplayer(16)).build();
			threadPoolSize = 4;
		} else {
			options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_icon).showImageForEmptyUri(R.drawable.default_icon).showImageOnFail(R.drawable.default_icon).bitmapConfig(Bitmap.Config.ARGB_8888)
					.cacheInMemory(true).cacheOnDisk(true).displayer(new FadeInBitmapDisplayer(16)).build();
			threadPoolSize = 5;
		}

		if (options == null) {
			options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_icon).showImageForEmptyUri(R.drawable.default_icon).showImageOnFail(R.drawable.default_icon).bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
					.cacheOnDisk(true).displayer(new FadeInBitmapDisplayer(16)).build();
		}

		// Loader setup: thread priority 4, weakly referenced memory cache, MD5-named disk files,
		// only one decoded size per image kept in memory, and the options chosen above as the
		// default.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPoolSize(threadPoolSize).threadPriority(4).memoryCache(new WeakMemoryCache())
				.diskCache(new UnlimitedDiskCache(cacheDir, null, new Md5FileNameGenerator())).diskCacheSize(83886080).diskCacheFileNameGenerator(new Md5FileNameGenerator()).denyCacheImageMultipleSizesInMemory()
				.defaultDisplayImageOptions(options).writeDebugLogs().build();
		// Runs before any screen can use ImageLoader, since the library refuses display calls
		// until init has been called.
		ImageLoader.getInstance().init(config);

		// Created last, so getStatistics returns null until onCreate has finished.
		this.statistics = new StatisticsTracker(this);
		this.statistics.initSession("YOUR_STATISTICS_APP_KEY");
	}

	/**
	 * Assumes onCreate has run, because statistics is dereferenced without a null check.
	 */
	@Override
	public void onTerminate() {
		super.onTerminate();
		this.statistics.resetSession();
	}

	/**
	 * Returns null until onCreate has assigned instance.
	 */
	public static final RedKangaroo getInstance() {
		return instance;
	}

	/**
	 * 设置当前用户
	 */
	public final void setUserModel(UserProfile model) {
		this.userModel = model;
	}

	/**
	 * 获取当前用户
	 */
	public final UserProfile getUserModel() {
		return this.userModel;
	}

	/**
	 * 获取IMEI
	 * 
	 * @return imei
	 */
	public final String getImei() {
		return imei;
	}

	/**
	 * 获取应用VersionCode
	 */
	public final int getVersionCode() {
		return this.versionCode;
	}

	public final String getPhoneDeviceId() {
		return deviceId;
	}

	public final String getUuid() {
		return uuid;
	}

	public final String getChannel() {
		return channel;
	}

	public final float getDensity() {
		return density;
	}

	public final String getResourceDir() {
		return resourceDir;
	}

	public final int getScreenWidth() {
		return screenWidth;
	}

	public final int getScreenHeight() {
		return screenHeight;
	}

	public final int getTotalMemory() {
		return totalMemory;
	}

	public final String getAppDataDir() {
		return dataDir;
	}

	/**
	 * Changes only the data folder; testMode and the stored preference keep their values.
	 */
	public final void setDataDir(boolean testMode) {
		if (testMode) {
			this.dataDir = "/test";
		} else {
			this.dataDir = "/data";
		}
	}

	public final boolean isTestMode() {
		return testMode;
	}

	/**
	 * Sets only the in-memory flag. dataDir, RuntimeSettings.cacheTimeout and the stored
	 * preference stay as they were, so setDataDir has to be called as well to keep the folder in
	 * step.
	 */
	public final void setTestMode(boolean testMode) {
		this.testMode = testMode;
	}

	/**
	 * Checks again on each call; the result is not cached.
	 */
	public final boolean isNetworkAvailable() {
		return NetworkUtils.isNetworkAvailable(this);
	}

	/**
	 * Returns "" when the lookup throws, for example when the package has no meta-data bundle. It
	 * returns null when the bundle exists but lacks the key, since Bundle.getString returns null
	 * then.
	 */
	public String getUmengChannel() {

		String umengChannel = "";
		try {
			ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			umengChannel = appInfo.metaData.getString("UMENG_CHANNEL");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return umengChannel;
	}

	public final StatisticsTracker getStatistics() {
		return statistics;
	}

}
