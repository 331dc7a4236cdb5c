/*
 * Drives the request path of MessageService through a bound test Client. Message 117 carries a
 * request bundle, and the answer comes back as 118 with key_request_code echoed and
 * key_received_data holding a status and a body. The cases are an offline device, connections that
 * fail at once, and RequestManager's rule of one task per URL with a ten-second cutoff for tasks
 * not marked long. Local ServerSockets give a port that refuses connections and one that accepts
 * but never answers. host runs the main looper in real time so that answers from background work
 * can arrive.
 */
package com.melvera.redkangaroo.xiaomi.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Message;

import com.melvera.redkangaroo.xiaomi.AppHost;
import com.melvera.redkangaroo.xiaomi.R;
import com.melvera.redkangaroo.xiaomi.RequestEncoder;
import com.melvera.redkangaroo.xiaomi.service.MessageServiceTest;
import com.melvera.redkangaroo.xiaomi.service.MessageServiceTest.Client;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RequestRelayTest {

	final Application app = RuntimeEnvironment.getApplication();
	final AppHost host = new AppHost();

	/**
	 * Builds the smallest GET request the relay reads: a request code to echo back, a URL and a
	 * method.
	 */
	private static Bundle request(int code, String url) {
		Bundle b = new Bundle();
		b.putInt("key_request_code", code);
		b.putString("key_url", url);
		b.putString("key_request_method", "GET");
		return b;
	}

	private static int count(Client c, int code) {
		int n = 0;
		for (Message m : c.got) if (m.getData().getInt("key_request_code") == code) n++;
		return n;
	}

	/**
	 * Waits until at least one answer with the code has arrived and then returns how many did, so
	 * a caller can check for exactly one.
	 */
	private int until(Client c, int code, double seconds) {
		host.runUntil(() -> count(c, code) > 0, seconds);
		return count(c, code);
	}

	@Test
	public void offlineRequestsGetStatus100AtOnce() {
		Client c = MessageServiceTest.bind("O", 118);
		// Removing the active network makes the service treat the device as offline.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Bundle b = RequestEncoder.Requests.VideoList.build(new HashMap<String, Object>());
		b.putBoolean("key_auto_load", true);
		// Both flags are set so the test can check that they are copied into the reply unchanged.
		b.putBoolean("key_flag", false);
		c.send(117, b);
		// The reply is read right after send's single idle, without any real-time wait, so the
		// offline answer is produced on the spot.
		Bundle r = c.last(118);
		assertEquals(1005, r.getInt("key_request_code"));
		// Offline requests answer with status "100" and a null body.
		assertArrayEquals(new String[] {"100", null}, r.getStringArray("key_received_data"));
		assertTrue(r.getBoolean("key_auto_load"));
		assertFalse(r.getBoolean("key_flag", true));
		assertEquals(app.getString(R.string.network_unavailable), ShadowToast.getTextOfLatestToast());
		// Nothing was queued in RequestManager for the offline request.
		assertFalse(RequestManager.getInstance(app).hasTasks());
	}

	@Test
	public void failedConnectionsReplyWithTheirErrorCode() throws Exception {
		Client c = MessageServiceTest.bind("E", 118);
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		// Closing the socket after binding leaves a port on which the connection is refused.
		closed.close();
		c.send(117, request(1, "http://127.0.0.1:" + closed.getLocalPort() + "/refused"));
		// A URL without a scheme fails before any connection is tried.
		c.send(117, request(2, "no-scheme"));
		// The product is 1 only if each request code was answered exactly once.
		assertEquals(1, until(c, 1, 3) * until(c, 2, 3));
		assertEquals(2, c.got.size());
		for (Message m : c.got) {
			Bundle r = m.getData();
			String error = r.getInt("key_request_code") == 1 ? "0" : "1";
			// Both failures report status "200", and the error code sits in the body: "0" for the
			// refused port and "1" for the URL without a scheme.
			assertArrayEquals(new String[] {"200", "{\"code\":0,\"message\":\"" + error + "\"}"}, r.getStringArray("key_received_data"));
		}
	}

	@Test
	public void oneRequestPerUrlCutOffAfterTenSecondsUnlessLong() throws Exception {
		Client c = MessageServiceTest.bind("T", 118);
		RequestManager manager = RequestManager.getInstance(app);
		// With a backlog of 50 the socket accepts TCP connections but is never read, so requests
		// to it hang.
		ServerSocket silent = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		try {
			String base = "http://127.0.0.1:" + silent.getLocalPort();
			long start = System.nanoTime();
			c.send(117, request(1, base + "/a"));
			Bundle longTask = request(2, base + "/b");
			longTask.putBoolean("key_long_task", true);
			c.send(117, longTask);
			// One real second lets both hanging requests start before the duplicate check.
			host.run(1);
			// /a is still pending, so a second request for the same URL is refused with false and
			// never answered.
			assertFalse(manager.sendRequest(request(3, base + "/a")));
			// A request for a different URL is still accepted while the others hang; its 1005
			// reply arrives within three seconds.
			assertTrue(manager.sendRequest(RequestEncoder.Requests.VideoList.build(new HashMap<String, Object>())));
			assertEquals(1, until(c, 1005, 3));
			assertEquals(0, count(c, 1));

			assertEquals(1, until(c, 1, 12));
			// The cutoff for /a came no sooner than ten seconds after it was sent.
			assertTrue((System.nanoTime() - start) / 1e9 >= 10);
			// Index 1 is the reply to /a, after the 1005 reply at index 0: status "400" and
			// message "-1".
			assertArrayEquals(new String[] {"400", "{\"code\":0,\"message\":\"-1\"}"},
					c.got.get(1).getData().getStringArray("key_received_data"));
			// The long task is still waiting past the cutoff, and the refused duplicate got no
			// answer.
			assertEquals(0, count(c, 2) + count(c, 3));
			assertTrue(manager.hasTasks());

			manager.cancelRequest(base + "/b");
			// Cancelling the long task by its URL makes it answer with "400" and leaves the
			// manager empty.
			assertEquals(1, until(c, 2, 2));
			assertEquals("400", c.got.get(2).getData().getStringArray("key_received_data")[0]);
			assertFalse(manager.hasTasks());
		} finally {
			silent.close();
		}
	}
}
