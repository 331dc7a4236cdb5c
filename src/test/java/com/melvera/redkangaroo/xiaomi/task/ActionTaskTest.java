/*
 * Starts one UserActionTask and one ResourceActionTask and checks the two requests the statistics
 * server got. The device gets a unique id and the stored clientid is overwritten first, so the
 * client id becomes "guest" plus that id. host runs for up to ten seconds until both requests
 * appear. sent() keeps only this device's requests and replaces the 14-digit uid and sid with SID,
 * so the expected text is fixed. Sorting removes any dependence on which task finished first.
 */
package com.melvera.redkangaroo.xiaomi.task;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.TelephonyManager;

import com.melvera.redkangaroo.xiaomi.AppHost;
import com.melvera.redkangaroo.xiaomi.RedKangaroo;
import com.zs.appstatistics.storage.Preferences;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActionTaskTest {

	/** User and resource actions reach the statistics server in the app's session. */
	@Test
	public void actionsAreSentToTheStatisticsServer() {
		AppHost host = new AppHost();
		// A nanoTime suffix keeps this run's requests apart from any others the shared server has
		// logged.
		String device = "86" + System.nanoTime();
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setDeviceId(device);
		Preferences.put(RuntimeEnvironment.getApplication(), "clientid", "");
		// The session has to exist before the tasks run, since both requests carry its uid and
		// sid.
		RedKangaroo.getInstance().getStatistics().initSession("YOUR_STATISTICS_APP_KEY");
		new UserActionTask(null, "主界面").start();
		new ResourceActionTask(null, "Bear", "http://files.example/a.mp3", "42").start();
		host.runUntil(() -> sent(device).size() == 2, 10);
		List<String> sent = sent(device);
		sent.sort(null);
		// The user action's actionurl is the app key joined to the title, with resourceid
		// "UserAction"; the resource action carries its own URL and id.
		assertEquals("[action=save&uid=SID&clientid=guest" + device + "&sid=SID&actiontitle=Bear"
				+ "&actionurl=http://files.example/a.mp3&resourceid=42, action=save&uid=SID&clientid=guest" + device
				+ "&sid=SID&actiontitle=主界面&actionurl=YOUR_STATISTICS_APP_KEY主界面&resourceid=UserAction]",
				sent.toString());
	}

	private static List<String> sent(String device) {
		List<String> sent = new ArrayList<String>();
		for (String request : AppHost.server().statistics()) {
			if (request.contains("clientid=guest" + device + "&")) {
				// Tests the device with a trailing "&" so that one device id cannot match a longer
				// one that starts with it.
				sent.add(request.replaceAll("(uid|sid)=\\d{14}", "$1=SID"));
			}
		}
		return sent;
	}
}
