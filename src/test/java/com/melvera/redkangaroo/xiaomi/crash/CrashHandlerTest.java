/*
 * A Robolectric test that the application's onCreate installs a crash handler which, with
 * key_trace_exception set, writes a trace log to external storage and then hands the exception on.
 * The test installs a recording default handler before onCreate, so the app's handler captures it
 * as the one to pass to, and restores the original handler in finally.
 */
package com.melvera.redkangaroo.xiaomi.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.preference.PreferenceManager;

import com.melvera.redkangaroo.xiaomi.RedKangaroo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

	/**
	 * With key_trace_exception on at app start, an uncaught exception writes
	 * trace_files/trace_<time>.log with the package and Build fields and the whole stack trace, then
	 * goes on to the handler that was there before.
	 */
	@Test
	public void uncaughtExceptionIsTracedThenPassedOn() throws Exception {
		// The log is written to external storage, so storage must report mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		RedKangaroo app = (RedKangaroo) RuntimeEnvironment.getApplication();
		// commit writes synchronously, so the flag is stored before onCreate reads it.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("key_trace_exception", true).commit();
		Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
		final List<Throwable> passed = new ArrayList<Throwable>();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> passed.add(e));
		try {
			app.onCreate();
			RuntimeException crash = new RuntimeException("boom", new IllegalStateException("inner"));
			// Calls whatever handler is now the default, which must be the one onCreate installed.
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
			assertEquals(Collections.singletonList(crash), passed);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(original);
		}
		File dir = new File(Environment.getExternalStorageDirectory(), ".redkangaroo/trace_files");
		File[] logs = dir.listFiles();
		assertEquals(1, logs.length);
		// The name must be trace_, eight digits, an underscore, six digits and .log.
		assertTrue(logs[0].getName(), logs[0].getName().matches("trace_\\d{8}_\\d{6}\\.log"));
		String log = new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8);
		for (String part : new String[] {"versionCode=", "MODEL=", "java.lang.RuntimeException: boom",
				"Caused by: java.lang.IllegalStateException: inner", "CrashHandlerTest.java"}) {
			// The crash was created in this test, so its stack trace names this file.
			assertTrue(part, log.contains(part));
		}
	}
}
