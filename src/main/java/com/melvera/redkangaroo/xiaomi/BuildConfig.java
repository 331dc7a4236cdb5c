package com.melvera.redkangaroo.xiaomi;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
