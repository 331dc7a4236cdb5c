/*
 * Runs PlayRecordTask twice for one video id and reads the VideoHistory row back through the
 * content resolver. The first run must insert a single row, and the second must update it instead
 * of adding another. play() joins the task's thread so each query sees the finished write. Between
 * the runs the test sets the play time to 5, so a later value proves the second run rewrote it.
 */
package com.melvera.redkangaroo.xiaomi.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.melvera.redkangaroo.xiaomi.db.AppDatabaseContract.VideoHistory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlayRecordTaskTest {

	/** A first play inserts the video; a later play refreshes the play time of that row. */
	@Test
	public void playInsertsTheVideoThenRefreshesItsPlayTime() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ContentResolver resolver = app.getContentResolver();
		// A nanoTime suffix makes the id unique, so the counts reflect only this test's rows.
		String id = "v" + System.nanoTime();
		long before = System.currentTimeMillis();
		play(app, id);
		Cursor cursor = query(resolver, id);
		assertEquals(1, cursor.getCount());
		assertTrue(cursor.moveToFirst());
		// Reads by projection index: 1 is the id, 4 the path, 3 the title and 5 the image; index 2
		// is the play time.
		assertEquals(id + "|/v/a.mp4|Bear|/img/a.png", cursor.getString(1) + "|" + cursor.getString(4) + "|"
				+ cursor.getString(3) + "|" + cursor.getString(5));
		assertTrue(cursor.getLong(2) >= before);
		cursor.close();
		ContentValues old = new ContentValues();
		// Setting the play time to 5 means only a rewrite by the second run can bring it back to
		// at least before.
		old.put("v_play_time", 5);
		resolver.update(VideoHistory.CONTENT_URI, old, "v_id=?", new String[] {id});
		play(app, id);
		cursor = query(resolver, id);
		// Still one row: the second play updated the row instead of inserting a duplicate.
		assertEquals(1, cursor.getCount());
		assertTrue(cursor.moveToFirst());
		assertTrue(cursor.getLong(2) >= before);
		cursor.close();
	}

	private static void play(Application app, String id) throws InterruptedException {
		// Arguments are id, path, image and title, in that order; the title is stored in column 3
		// and the image in column 5.
		PlayRecordTask task = new PlayRecordTask(app, id, "/v/a.mp4", "/img/a.png", "Bear");
		task.start();
		// Waiting for the thread makes the database write visible to the query that follows.
		task.join();
	}

	private static Cursor query(ContentResolver resolver, String id) {
		return resolver.query(VideoHistory.CONTENT_URI, VideoHistory.PROJECTION, "v_id=?", new String[] {id}, null);
	}
}
