package com.melvera.redkangaroo.xiaomi.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.melvera.redkangaroo.xiaomi.AppHost;
import com.melvera.redkangaroo.xiaomi.db.AppDatabaseContract.ReadingFingerprint;
import com.melvera.redkangaroo.xiaomi.service.MessageService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReadingRecordTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final ContentResolver resolver = app.getContentResolver();

	/**
	 * A service start with key_message_type 100 sends the oldest fingerprint not yet
	 * uploaded (request 801); the reply's localid deletes that row. Rows marked uploaded stay.
	 */
	@Test
	public void serviceStartUploadsTheOldestPendingFingerprintAndDeletesIt() {
		AppHost host = new AppHost();
		resolver.delete(ReadingFingerprint.CONTENT_URI, null, null);
		String uploaded = insert(1).getLastPathSegment();
		insert(0);
		String later = insert(0).getLastPathSegment();
		app.startService(new Intent(app, MessageService.class).putExtra("key_message_type", 100));
		String expected = "[" + uploaded + ", " + later + "]";
		host.runUntil(() -> expected.equals(ids()), 10);
		assertEquals(expected, ids());
	}

	/** The insert form stores the reading with the user's token, not yet uploaded. */
	@Test
	public void insertFormStoresTheReadingWithTheUserToken() {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("key_user_token", "tk1").commit();
		resolver.delete(ReadingFingerprint.CONTENT_URI, null, null);
		new RecordSaveTask(app, "isbn-7", 1400000000000L, 95, 2, 6, 5, "2:10,3:20").run();
		Cursor cursor = resolver.query(ReadingFingerprint.CONTENT_URI, ReadingFingerprint.PROJECTION, null, null, null);
		assertEquals(1, cursor.getCount());
		assertTrue(cursor.moveToFirst());
		assertEquals("tk1|isbn-7|1400000000000|95|2|6|5|2:10,3:20|0", row(cursor));
		cursor.close();
	}

	private Uri insert(int uploaded) {
		ContentValues values = new ContentValues();
		values.put("rf_token", "tk");
		values.put("rf_isbn", "isbn-1");
		values.put("rf_starttime", 1400000000000L);
		values.put("rf_duration", 60);
		values.put("rf_pagecount", 3);
		values.put("rf_is_upload", uploaded);
		return resolver.insert(ReadingFingerprint.CONTENT_URI, values);
	}

	private String ids() {
		Cursor cursor = resolver.query(ReadingFingerprint.CONTENT_URI, new String[] {"_id"}, null, null, "_id");
		StringBuilder ids = new StringBuilder();
		while (cursor.moveToNext()) {
			ids.append(ids.length() == 0 ? "" : ", ").append(cursor.getString(0));
		}
		cursor.close();
		return "[" + ids + "]";
	}

	private static String row(Cursor cursor) {
		StringBuilder row = new StringBuilder();
		for (int i = 1; i < cursor.getColumnCount(); i++) {
			row.append(i == 1 ? "" : "|").append(cursor.getString(i));
		}
		return row.toString();
	}
}
