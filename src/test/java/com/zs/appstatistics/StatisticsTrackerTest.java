package com.zs.appstatistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.telephony.TelephonyManager;

import com.zs.appstatistics.storage.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTrackerTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowTelephonyManager telephony = shadowOf(app.getSystemService(TelephonyManager.class));

	/**
	 * A stored sid is kept across inits until resetSession, after which init starts a new
	 * timestamp sid; the client id is taken from the device once and kept.
	 */
	@Test
	public void sessionIsKeptUntilResetAndClientIdIsWrittenOnce() {
		StatisticsTracker tracker = new StatisticsTracker(app);
		Preferences.put(app, "sid", "");
		Preferences.put(app, "clientid", "");
		telephony.setDeviceId("111");
		tracker.initSession("http://a/");
		String sid = Preferences.get(app, "sid");
		assertTrue(sid, sid.matches("20\\d{12}"));
		Preferences.put(app, "sid", "kept");
		telephony.setDeviceId("222");
		tracker.initSession("http://b/");
		assertEquals("kept", Preferences.get(app, "sid"));
		assertEquals("guest111", Preferences.get(app, "clientid"));
		assertEquals("http://b/", Preferences.get(app, "BaseUrl"));
		tracker.resetSession();
		assertEquals("isFirst", Preferences.get(app, "sid"));
		tracker.initSession("http://b/");
		assertTrue(Preferences.get(app, "sid").matches("20\\d{12}"));
	}

	/** Without a device id there is no client id, and nothing is tracked. */
	@Test
	public void nothingIsTrackedWithoutADeviceId() {
		StatisticsTracker tracker = new StatisticsTracker(app);
		Preferences.put(app, "clientid", "");
		telephony.setDeviceId("null");
		tracker.initSession("http://a/");
		assertEquals("", Preferences.get(app, "clientid"));
		telephony.setDeviceId(null);
		tracker.initSession("http://a/");
		assertEquals("", Preferences.get(app, "clientid"));
		assertFalse(tracker.trackAction(null, "A"));
		assertFalse(tracker.trackActionWithResource(null, "A", null, "1"));
	}
}
