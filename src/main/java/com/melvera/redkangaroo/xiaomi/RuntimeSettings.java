/*
 * Mutable static tuning values; RedKangaroo.onCreate overwrites imageMode, cpuBucket and
 * cacheTimeout at startup.
 */
package com.melvera.redkangaroo.xiaomi;

/**
 * Runtime settings
 */
public class RuntimeSettings {

	public static boolean debugMode = false;

	/** 图片加载模式 */
	public static int imageMode = 0;

	/** CPU调用级别 */
	public static int cpuBucket = 800;

	/** 缓存过期时间 */
	public static int cacheTimeout = AppConstants.Durations.MILLIS_PER_HOUR * 4;

}
