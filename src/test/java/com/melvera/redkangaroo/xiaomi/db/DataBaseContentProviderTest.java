/*
 * Robolectric tests for the app's content provider, driven only through the ContentResolver and
 * the AppDatabaseContract table classes found by reflection. Each table class is expected to
 * expose CONTENT_URI and a PROJECTION whose first column is _id. The values helper fills every
 * other column with text unique to the call, and the value helper reads one column back by _id.
 * The tests cover create, read, update and delete for each table, updates through item URIs keyed
 * by each table's own column, and which URIs are announced on change.
 */
package com.melvera.redkangaroo.xiaomi.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

@RunWith(RobolectricTestRunner.class)
public class DataBaseContentProviderTest {

	private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

	/** Insert, query, update and delete through the URI of every table in the contract. */
	@Test
	public void everyTableUriInsertsQueriesUpdatesAndDeletes() throws Exception {
		// Every nested class of the contract is treated as a table, so one without CONTENT_URI or
		// PROJECTION fails the test.
		for (Class<?> table : AppDatabaseContract.class.getDeclaredClasses()) {
			Uri uri = uri(table);
			String[] columns = columns(table);
			ContentValues values = values(table);
			Uri item = resolver.insert(uri, values);
			assertNotNull(table.getSimpleName(), item);
			// The returned URI must be the table URI with the new row id appended.
			assertEquals(ContentUris.withAppendedId(uri, ContentUris.parseId(item)), item);
			String[] id = {String.valueOf(ContentUris.parseId(item))};
			Cursor cursor = resolver.query(uri, columns, "_id=?", id, null);
			assertTrue(table.getSimpleName(), cursor.moveToFirst());
			// Index 0 is _id, which the database sets, so the comparison starts at 1.
			for (int i = 1; i < columns.length; i++) {
				assertEquals(columns[i], values.getAsString(columns[i]), cursor.getString(i));
			}
			cursor.close();
			// The last projection column is changed, and update must report exactly one row.
			String last = columns[columns.length - 1];
			ContentValues change = new ContentValues();
			change.put(last, "changed");
			assertEquals(table.getSimpleName(), 1, resolver.update(uri, change, "_id=?", id));
			assertEquals("changed", value(uri, last, id[0]));
			assertEquals(1, resolver.delete(uri, "_id=?", id));
			cursor = resolver.query(uri, columns, "_id=?", id, null);
			assertEquals(table.getSimpleName(), 0, cursor.getCount());
			cursor.close();
		}
	}

	/** An item URI updates the rows whose key column holds its last segment, and no others. */
	@Test
	public void itemUrisUpdateByTheirKeyColumn() throws Exception {
		// Each pair names a table and the column its item URI matches; where the column is _id,
		// the URI segment is the row id itself.
		String[][] keys = {{"Download", "dl_file_name"}, {"SearchHistory", "sh_keyword"},
				{"Courseware", "c_server_id"}, {"Book", "bk_book_id"}, {"ReadingHistory", "rh_book_id"},
				{"Diary", "_id"}, {"Share", "_id"}, {"Province", "p_province_id"}, {"City", "ct_city_id"},
				{"District", "dt_district_id"}, {"User", "u_user_id"}, {"ReadingFingerprint", "_id"},
				{"VideoHistory", "v_id"}};
		for (String[] key : keys) {
			Class<?> table = Class.forName(AppDatabaseContract.class.getName() + "$" + key[0]);
			Uri uri = uri(table);
			ContentValues target = values(table);
			String targetId = resolver.insert(uri, target).getLastPathSegment();
			// A second row with different values checks that the item URI changes only its own
			// row.
			String otherId = resolver.insert(uri, values(table)).getLastPathSegment();
			String keyValue = key[1].equals("_id") ? targetId : target.getAsString(key[1]);
			// The changed column is the first data column unless that is the key, in which case it
			// is the second, so the key the URI matched stays as it was.
			String column = columns(table)[1].equals(key[1]) ? columns(table)[2] : columns(table)[1];
			ContentValues change = new ContentValues();
			change.put(column, "changed");
			assertEquals(key[0], 1, resolver.update(Uri.withAppendedPath(uri, keyValue), change, null, null));
			assertEquals(key[0], "changed", value(uri, column, targetId));
			assertTrue(key[0], !"changed".equals(value(uri, column, otherId)));
		}
		ContentValues history = values(AppDatabaseContract.ReadingHistory.class);
		String id = resolver.insert(AppDatabaseContract.ReadingHistory.CONTENT_URI, history).getLastPathSegment();
		ContentValues page = new ContentValues();
		page.put("rh_start_page", 9);
		// FULL_CONTENT_URI with a book id must update reading history matched by rh_book_id.
		Uri full = Uri.withAppendedPath(AppDatabaseContract.ReadingHistory.FULL_CONTENT_URI,
				history.getAsString("rh_book_id"));
		assertEquals(1, resolver.update(full, page, null, null));
		assertEquals("9", value(AppDatabaseContract.ReadingHistory.CONTENT_URI, "rh_start_page", id));
	}

	/**
	 * Insert announces the new item URI, update and delete the URI they were given; a failed insert
	 * and an unknown URI announce nothing; query cursors watch their URI.
	 */
	@Test
	public void changesAreAnnounced() throws Exception {
		Uri uri = AppDatabaseContract.Share.CONTENT_URI;
		ShadowContentResolver shadow = shadowOf(resolver);
		Uri item = resolver.insert(uri, values(AppDatabaseContract.Share.class));
		ContentValues change = new ContentValues();
		change.put("s_title", "t");
		resolver.update(item, change, null, null);
		resolver.delete(uri, "_id=?", new String[] {item.getLastPathSegment()});
		// Empty values make insert return null, and nothing is announced.
		assertNull(resolver.insert(uri, new ContentValues()));
		Uri unknown = Uri.parse("content://" + AppDatabaseContract.AUTHORITY + "/nothing");
		assertNull(resolver.insert(unknown, change));
		assertEquals(0, resolver.delete(unknown, null, null));
		List<Uri> notified = new ArrayList<Uri>();
		for (ShadowContentResolver.NotifiedUri n : shadow.getNotifiedUris()) {
			notified.add(n.uri);
		}
		List<Uri> expected = new ArrayList<Uri>();
		expected.add(item);
		expected.add(item);
		// Insert and update each announce the item URI and delete announces the table URI it was
		// given; the failed insert and the unknown URI add nothing.
		expected.add(uri);
		assertEquals(expected, notified);
		Cursor cursor = resolver.query(uri, null, null, null, null);
		// Query cursors watch the table URI so observers see later changes.
		assertEquals(uri, cursor.getNotificationUri());
		cursor.close();
		// An unknown URI makes query return null.
		assertNull(resolver.query(unknown, null, null, null, null));
	}

	private static Uri uri(Class<?> table) throws Exception {
		return (Uri) table.getField("CONTENT_URI").get(null);
	}

	private static String[] columns(Class<?> table) throws Exception {
		return (String[]) table.getField("PROJECTION").get(null);
	}

	/** A value for every column but _id, unique to this call. */
	private static ContentValues values(Class<?> table) throws Exception {
		// The nanoTime stamp makes the values of separate calls differ, so rows inserted from two
		// calls carry different key values.
		String stamp = "-" + System.nanoTime();
		String[] columns = columns(table);
		ContentValues values = new ContentValues();
		for (int i = 1; i < columns.length; i++) {
			values.put(columns[i], columns[i] + stamp);
		}
		return values;
	}

	private String value(Uri uri, String column, String id) {
		Cursor cursor = resolver.query(uri, new String[] {column}, "_id=?", new String[] {id}, null);
		try {
			// Returns null when no row has this id.
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}
}
