/*
 * Tests MessageService's messenger protocol by binding Client handlers under Robolectric. When it
 * connects, a Client posts 140 with its name and the codes it wants, and the service then forwards
 * only those codes to it. The cases cover relaying requests (117 answered as 118), broadcast
 * messages (143), unregistering with 142, and deleting items with 170, whose server result the
 * test often fakes by posting a 118 result directly. They also cover how results are handled by
 * request code, download notifications and system broadcasts. Helpers write rows through the app's
 * content providers and create courseware files. Assertions check the codes each client received,
 * the toasts shown and the rows and files left behind. idle() drains the main looper; await runs
 * it in real time for answers that depend on background threads.
 */
package com.melvera.redkangaroo.xiaomi.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.melvera.redkangaroo.xiaomi.AppHost;
import com.melvera.redkangaroo.xiaomi.R;
import com.melvera.redkangaroo.xiaomi.RequestEncoder;
import com.melvera.redkangaroo.xiaomi.db.AppDatabaseContract.Courseware;
import com.melvera.redkangaroo.xiaomi.db.AppDatabaseContract.Diary;
import com.melvera.redkangaroo.xiaomi.db.AppDatabaseContract.User;
import com.melvera.redkangaroo.xiaomi.util.CommonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MessageServiceTest {

	/** A client as the activities have it: a main-looper Handler registered with the bound service. */
	public static final class Client extends Handler {
		/**
		 * Holds copies in arrival order, because the looper recycles each Message after
		 * handleMessage returns and a kept reference would lose its data.
		 */
		public final List<Message> got = new ArrayList<Message>();
		/**
		 * Sent as replyTo on every message, so the service knows which client to answer and
		 * register.
		 */
		final Messenger me = new Messenger(this);
		/**
		 * Set only in onServiceConnected; posting before the bind completes would fail on null.
		 */
		Messenger service;

		Client() {
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message m) {
			Message copy = Message.obtain();
			copy.copyFrom(m);
			got.add(copy);
		}

		/**
		 * Sends without running the looper, which lets onServiceConnected post 140 while a
		 * dispatch is already under way.
		 */
		void post(int what, Bundle data) {
			Message m = Message.obtain(null, what);
			m.setData(data);
			m.replyTo = me;
			try {
				service.send(m);
			} catch (RemoteException e) {
				throw new AssertionError(e);
			}
		}

		/**
		 * Runs the main looper after sending, so the service's handling and any replies it sends
		 * at once have arrived by the time this returns.
		 */
		public void send(int what, Bundle data) {
			post(what, data);
			idle();
		}

		public List<Integer> whats() {
			List<Integer> out = new ArrayList<Integer>();
			for (Message m : got) out.add(m.what);
			return out;
		}

		/**
		 * Scans from the end, so it returns the newest message with that code, or null if none
		 * came.
		 */
		public Bundle last(int what) {
			for (int i = got.size() - 1; i >= 0; i--) if (got.get(i).what == what) return got.get(i).getData();
			return null;
		}

		/** Runs the main looper in real time until a message arrives, at most the given seconds. */
		public Bundle await(AppHost host, int what, double seconds) {
			host.runUntil(() -> last(what) != null, seconds);
			return last(what);
		}
	}

	final Application app = RuntimeEnvironment.getApplication();
	final AppHost host = new AppHost();

	/**
	 * Binds a fresh Client to MessageService. interests lists the codes the service should forward
	 * to it.
	 */
	public static Client bind(final String name, final int... interests) {
		final Client c = new Client();
		Application app = RuntimeEnvironment.getApplication();
		app.bindService(new Intent(app, MessageService.class), new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName n, IBinder b) {
				c.service = new Messenger(b);
				// Registering inside the connection callback makes 140 the first message the
				// service gets from this client.
				c.post(140, names(name, interests));
			}

			@Override
			public void onServiceDisconnected(ComponentName n) {
			}
		}, Context.BIND_AUTO_CREATE);
		// Robolectric delivers the connection on the main looper, so idling here completes both
		// the bind and the registration before the client is returned.
		idle();
		return c;
	}

	/**
	 * Builds the name and interest bundle used both for registering (140) and for unregistering
	 * (142).
	 */
	public static Bundle names(String name, int... interests) {
		Bundle b = new Bundle();
		b.putString("key_class_name", name);
		b.putIntArray("key_interested_message", interests);
		return b;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private String text(int id) {
		return app.getString(id);
	}

	/**
	 * Builds a delete request. key_type selects the kind of item, and key_id is cast to int, so
	 * row ids must fit in an int.
	 */
	private static Bundle item(int type, long id, String serverId, String uuid) {
		Bundle b = new Bundle();
		b.putInt("key_type", type);
		b.putInt("key_id", (int) id);
		b.putString("key_server_id", serverId);
		b.putString("key_uuid", uuid);
		b.putString("key_auth_token", "tk-0001-xiaoming");
		return b;
	}

	/**
	 * Fakes a server reply that the test posts as 118, carrying a request code, a status and a
	 * body.
	 */
	private static Bundle result(int code, String status, String body) {
		Bundle b = new Bundle();
		b.putInt("key_request_code", code);
		b.putStringArray("key_received_data", new String[] {status, body});
		return b;
	}

	/**
	 * kv alternates column names and values, so it must have an even length; the id comes from the
	 * inserted row's URI.
	 */
	private long insert(Uri uri, String... kv) {
		ContentValues v = new ContentValues();
		for (int i = 0; i < kv.length; i += 2) v.put(kv[i], kv[i + 1]);
		return ContentUris.parseId(app.getContentResolver().insert(uri, v));
	}

	private long diary(String serverId) {
		return insert(Diary.CONTENT_URI, "d_title", "t", "d_create_time", "1", "d_content", "c", "d_server_id", serverId);
	}

	/**
	 * Inserts a courseware row and creates an empty file named by the uuid in the courseware
	 * directory, so deletes can be checked on disk.
	 */
	private File courseware(String serverId, String uuid) throws Exception {
		insert(Courseware.CONTENT_URI, "c_title", "t", "c_server_id", serverId, "c_uuid", uuid);
		File f = new File(CommonUtils.getDirectory(app, 3), uuid);
		f.getParentFile().mkdirs();
		f.createNewFile();
		return f;
	}

	private int rows(Uri uri, String where, String arg) {
		Cursor cursor = app.getContentResolver().query(uri, null, where, new String[] {arg}, null);
		int n = cursor.getCount();
		cursor.close();
		return n;
	}

	@Test
	public void relaysRequestsAndMessagesToSubscribers() throws Exception {
		// A lists 141 and is answered with 141 after registering; B does not list it and gets
		// nothing.
		Client a = bind("A", 141, 118, 143);
		Client b = bind("B", 143);
		assertEquals(Arrays.asList(141), a.whats());
		a.send(117, RequestEncoder.Requests.VideoList.build(new HashMap<String, Object>()));
		Bundle r = a.await(host, 118, 3);
		assertNotNull(r);
		assertEquals(1005, r.getInt("key_request_code"));
		assertEquals("200", r.getStringArray("key_received_data")[0]);
		// Shows a real round trip: the reply body parses as JSON with a non-empty videos array.
		assertTrue(new JSONObject(r.getStringArray("key_received_data")[1]).getJSONArray("videos").length() > 0);
		assertTrue(b.got.isEmpty());
		// B sends 143 and both subscribers get it, B included; A's list also shows the 118 reply
		// came before it.
		b.send(143, null);
		assertEquals(Arrays.asList(141, 118, 143), a.whats());
		assertEquals(Arrays.asList(143), b.whats());
		// After A unregisters, its list stops growing while B still receives 143.
		a.send(142, names("A", 141, 118, 143));
		b.send(143, null);
		assertEquals(3, a.got.size());
		assertEquals(Arrays.asList(143, 143), b.whats());
	}

	@Test
	public void registrationAcknowledgesAskersAndUnregisteringFreesTheName() {
		Client a = bind("A", 143);
		// Without 141 in its list, A gets no reply when it registers.
		assertTrue(a.got.isEmpty());
		a.send(142, names("A", 143));
		// Once 142 frees the name, a new client can register as "A", get the 141 reply and receive
		// 143, while the old client gets nothing more.
		Client again = bind("A", 141, 143);
		again.send(143, null);
		assertTrue(a.got.isEmpty());
		assertEquals(Arrays.asList(141, 143), again.whats());
	}

	@Test
	public void deletesItemsLocallyOrThroughTheServer() throws Exception {
		Client c = bind("D", 112, 128, 129, 115, 102, 103, 118);
		// A server id of "-1" marks a diary that exists only on the device.
		long local = diary("-1");
		c.send(170, item(6, local, "-1", null));
		assertEquals(0, rows(Diary.CONTENT_URI, "_id=?", "" + local));
		// A local-only diary is deleted at once without a server round trip: 112, then 102 and the
		// success toast.
		assertEquals(Arrays.asList(112, 102), c.whats());
		assertEquals(text(R.string.delete_success), toast());

		long synced = diary("501");
		c.got.clear();
		// A diary with server id "501" goes through the server, so the test waits in real time for
		// the final 102.
		c.send(170, item(6, synced, "501", null));
		assertNotNull(c.await(host, 102, 3));
		assertEquals(0, rows(Diary.CONTENT_URI, "_id=?", "" + synced));
		assertEquals(Arrays.asList(112, 102), c.whats());

		File file = courseware("401", "cw-401");
		c.got.clear();
		c.send(170, item(3, 0, "401", "cw-401"));
		assertNotNull(c.await(host, 102, 3));
		assertEquals(0, rows(Courseware.CONTENT_URI, "c_uuid=?", "cw-401"));
		assertFalse(file.exists());
		// The courseware row and its file are both removed, and the client sees 129 instead of
		// 112.
		assertEquals(Arrays.asList(129, 102), c.whats());

		c.got.clear();
		c.send(170, item(1, 0, "701", null));
		assertNotNull(c.await(host, 102, 3));
		// Kind 1 reports 128 before 102.
		assertEquals(Arrays.asList(128, 102), c.whats());
		assertEquals(text(R.string.delete_success), toast());

		c.got.clear();
		c.send(170, item(7, 0, "451", null));
		assertNotNull(c.await(host, 115, 3));
		// Kind 7 passes the server's raw 118 reply through to the client, whose list includes 118,
		// and then sends 115.
		assertEquals(Arrays.asList(118, 115), c.whats());
		assertEquals("{\"code\":1}", c.last(118).getStringArray("key_received_data")[1]);
	}

	@Test
	public void deleteResultsDecideByStatusAndCode() throws Exception {
		Client c = bind("R", 112, 129, 102, 103);
		File file = courseware("7", "u115");
		c.send(170, item(0, 0, "7", "u115"));
		// A body code of 115 counts as a successful delete, just as code 1 does below.
		c.send(118, result(406, "200", "{\"code\":115}"));
		assertEquals(Arrays.asList(129, 102), c.whats());
		assertEquals(0, rows(Courseware.CONTENT_URI, "c_uuid=?", "u115"));
		assertFalse(file.exists());

		insert(Courseware.CONTENT_URI, "c_title", "t", "c_server_id", "8");
		c.send(170, item(0, 0, "8", null));
		c.send(118, result(406, "200", "{\"code\":1}"));
		assertEquals(0, rows(Courseware.CONTENT_URI, "c_server_id=?", "8"));

		// A uuid that climbs out of the courseware directory creates the file outside it.
		File outside = courseware("-1", "../victim");
		assertTrue(outside.exists());
		c.send(170, item(3, 0, "-1", "../victim"));
		assertEquals(0, rows(Courseware.CONTENT_URI, "c_uuid=?", "../victim"));
		// The local delete removes the row but leaves that file in place.
		assertTrue(outside.exists());

		long row = diary("9");
		c.send(170, item(0, row, "9", null));
		// Each reply fails in its own way: body code 0, status "400" with no body, and a body that
		// is not JSON.
		for (String[] reply : new String[][] {{"200", "{\"code\":0}"}, {"400", null}, {"200", "<html>"}}) {
			c.got.clear();
			c.send(118, result(503, reply[0], reply[1]));
			assertEquals(Arrays.asList(103), c.whats());
			assertEquals(text(R.string.delete_failed), toast());
		}
		// None of the failed replies removed the diary row.
		assertEquals(1, rows(Diary.CONTENT_URI, "_id=?", "" + row));
	}

	@Test
	public void handlesResultsByRequestCode() {
		Client c = bind("H", 102, 103, 116);
		long row = diary("-1");
		c.send(170, item(0, row, null, null));
		// Request code 502 with code 1 writes the returned server id, a sync status of 1 and sync
		// time 77 into the pending diary row.
		c.send(118, result(502, "200", "{\"code\":1,\"teacherlogid\":\"T7\",\"synctime\":77}"));
		assertEquals(1, rows(Diary.CONTENT_URI, "d_server_id='T7' AND d_sync_status=1 AND d_sync_time=77 AND _id=?", "" + row));
		assertEquals(Arrays.asList(102), c.whats());
		assertEquals(text(R.string.sync_success), toast());

		insert(User.CONTENT_URI, "u_token", "tk", "u_user_id", "u1", "u_nick_name", "old", "u_province", "P");
		c.got.clear();
		c.send(118, result(102, "200", "{\"code\":1,\"token\":\"tk\",\"user\":{\"id\":\"u1\",\"name\":\"n\",\"nickname\":\"new\","
				+ "\"headPortrait\":\"\",\"gender\":1,\"born\":2000,\"mailaddress\":\"m@x\",\"province\":\"null\",\"city\":\"C\",\"district\":\"D\"}}"));
		// The profile update saves the new nickname and email, but the literal string "null" for
		// province leaves the stored "P" in place.
		assertEquals(1, rows(User.CONTENT_URI, "u_nick_name='new' AND u_email='m@x' AND u_province='P' AND u_city='C' AND u_user_id=?", "u1"));
		assertEquals(Arrays.asList(102), c.whats());
		assertEquals(text(R.string.update_success), toast());

		c.got.clear();
		c.send(118, result(900, "200", "{\"code\":118}"));
		// Code 118 from request 900 shows the gift_card_activated toast yet still sends the
		// failure code 103.
		assertEquals(Arrays.asList(103), c.whats());
		assertEquals(text(R.string.gift_card_activated), toast());

		c.got.clear();
		c.send(118, result(306, "200", "{\"code\":1}"));
		assertEquals(Arrays.asList(116, 102), c.whats());
		assertEquals(text(R.string.join_class_success), toast());
	}

	@Test
	public void resultHandlersReportSuccessAndFailure() {
		Client c = bind("S", 102, 103, 115, 116, 118, 169);
		String ok = "{\"code\":1}", no = "{\"code\":0}";
		// Each row gives a request code, status, body, expected toast string id or 0 for no toast,
		// and then the expected client codes in order.
		Object[][] table = {
				{300, "200", ok, R.string.save_success, 116, 102},
				{203, "200", ok, R.string.update_success, 116, 102},
				{305, "200", ok, R.string.delete_success, 116, 102},
				{304, "200", ok, R.string.save_success, 102, 116},
				{700, "200", ok, R.string.send_success, 102},
				{307, "200", ok, 0, 169},
				{407, "200", ok, 0, 118, 115},
				{300, "400", null, R.string.save_failed, 103},
				{700, "200", "x", R.string.send_failed, 103},
				{203, "200", no, R.string.update_failed, 103},
				{305, "200", "", R.string.delete_failed, 103},
				{304, "200", no, R.string.save_failed},
				{307, "500", null, R.string.delete_failed},
				{900, "200", "{\"code\":5}", 0, 103},
				{306, "200", "{\"code\":142}", R.string.alread_joined, 103},
				{502, "200", no, R.string.sync_failed, 103},
				{102, "200", no, R.string.update_failed, 103},
				{408, "200", no, 0, 118}};
		for (Object[] t : table) {
			c.got.clear();
			// The toast count is taken before each row, so the test can tell whether a new toast
			// appeared even when its text matches the previous one.
			int shown = ShadowToast.shownToastCount();
			c.send(118, result((Integer) t[0], (String) t[1], (String) t[2]));
			List<Object> whats = new ArrayList<Object>(c.whats());
			// Order matters: 304 sends 102 before 116, unlike 300. Failed 304 and 307 results send
			// nothing, and 407 passes 118 through before 115.
			assertEquals("code " + t[0], Arrays.asList(t).subList(4, t.length), whats);
			assertEquals("code " + t[0], shown + ((Integer) t[3] == 0 ? 0 : 1), ShadowToast.shownToastCount());
			if ((Integer) t[3] != 0) assertEquals("code " + t[0], text((Integer) t[3]), toast());
		}
	}

	@Test
	public void reportsDownloadsAndDeviceChanges() {
		Client c = bind("N", 156, 157, 165, 114, 110);
		// Shadows the NotificationManager so the test can read back the notifications posted by
		// id.
		ShadowNotificationManager notes = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		Bundle d = download();
		c.send(156, d);
		// The progress notification's id is the hash code of the download URL, so each URL has one
		// entry.
		Notification progress = notes.getNotification(URL.hashCode());
		assertEquals(40, progress.extras.getInt(Notification.EXTRA_PROGRESS));
		assertTrue(progress.extras.getString(Notification.EXTRA_TITLE).contains("Game"));
		c.send(157, d);
		assertNull(notes.getNotification(URL.hashCode()));
		// Finishing removes the progress notification and posts one with id 201080 whose text
		// includes the task name.
		assertTrue(notes.getNotification(201080).extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("Game"));

		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game")));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_EJECT, Uri.parse("file:///sdcard")));
		idle();
		// The three broadcasts arrive as 165, 114 and 110, in the order they were sent.
		assertEquals(Arrays.asList(156, 157, 165, 114, 110), c.whats());
		assertEquals("com.example.game", c.last(165).getString("key_package_name"));
	}

	private static final String URL = "http://files.example/game.apk";

	private static Bundle download() {
		Bundle d = new Bundle();
		d.putString("key_url", URL);
		d.putString("key_task_name", "Game");
		d.putInt("key_percentage", 40);
		return d;
	}

	@Test
	public void failedAndCancelledDownloadsLeaveNoProgress() {
		Client c = bind("F", 158, 159, 160);
		ShadowNotificationManager notes = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		// Each row gives the end code, the key_exception value and the expected toast string id (0
		// for none). For 158 the exception value picks between the storage and network messages.
		Object[][] table = {{158, 0, R.string.download_failed_storage}, {158, 1, R.string.download_failed_network},
				{159, -1, R.string.download_failed}, {160, -1, 0}};
		for (Object[] t : table) {
			Bundle d = download();
			d.putInt("key_exception", (Integer) t[1]);
			// Starting with 156 makes sure a progress notification exists, so its removal can be
			// checked.
			c.send(156, d);
			assertNotNull(notes.getNotification(URL.hashCode()));
			int shown = ShadowToast.shownToastCount();
			c.send((Integer) t[0], d);
			assertNull(notes.getNotification(URL.hashCode()));
			assertEquals(t[0], c.got.get(c.got.size() - 1).what);
			assertEquals(shown + ((Integer) t[2] == 0 ? 0 : 1), ShadowToast.shownToastCount());
			// The failure toast is formatted with the task name.
			if ((Integer) t[2] != 0) assertEquals(app.getString((Integer) t[2], "Game"), toast());
		}
		// After the loop, notification 201080 holds text that includes the task name.
		assertTrue(notes.getNotification(201080).extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("Game"));
	}
}
