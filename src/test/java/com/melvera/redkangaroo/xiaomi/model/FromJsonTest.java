package com.melvera.redkangaroo.xiaomi.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.melvera.redkangaroo.xiaomi.db.AppDatabaseContract.User;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FromJsonTest {

	/** Each model rejects a missing required key and fills a missing optional one with its default. */
	@Test
	public void missingKeys() throws Exception {
		// With desc present the category parses; the next line drops only desc, so desc is
		// required.
		assertNotNull(BookCategory.fromJson(json("{id:1,name:n,tvcover:c,desc:d}")));
		assertNull(BookCategory.fromJson(json("{id:1,name:n,tvcover:c}")));

		Category category = Category.fromJson(json("{id:1,name:n}"));
		// The joined text "n||||" shows that desc, cover and pid each default to an empty string,
		// because a null would print as "null".
		assertEquals("n||||", category.name + "|" + category.desc + "|" + category.cover + "|" + category.pid + "|");
		// name is required even when desc is given.
		assertNull(Category.fromJson(json("{id:1,desc:d}")));

		FileResource file = FileResource.fromJson(json("{id:1,name:n,path:'/v/a b.mp4',thumb:t}"));
		// The leading path "/v/a b.mp4" gets the host prefix, and its space becomes %20.
		assertEquals("http://files.example/v/a%20b.mp4", file.path);
		// thumb and path are both required; either one missing yields null.
		assertNull(FileResource.fromJson(json("{id:1,name:n,path:'/v/a.mp4'}")));
		assertNull(FileResource.fromJson(json("{id:1,name:n,thumb:t}")));

		String media = "id:1,title:t,author:a,column:c,image:['/i.png'],audio:['/a/x y.mp3']";
		MediaResource resource = MediaResource.fromJson(json("{" + media + ",video:[]}"));
		// magazineId defaults to "". The image and audio URLs are prefixed and encoded, while
		// audioNames keeps the last path segment unencoded, "x y.mp3".
		assertEquals("|[http://files.example/i.png]|[http://files.example/a/x%20y.mp3]|[x y.mp3]", resource.magazineId
				+ "|" + resource.imageUrls + "|" + resource.audioUrls + "|" + resource.audioNames);
		assertNull(MediaResource.fromJson(json("{" + media + "}")));
		assertNull(MediaResource.fromJson(json("{" + media.replace("author:a,", "") + ",video:[]}")));

		// A missing orientation defaults to "", while a missing cover (next line) rejects the
		// object.
		assertEquals("", Slideshow.fromJson(json("{id:1,title:t,cover:c}")).orientation);
		assertNull(Slideshow.fromJson(json("{id:1,title:t}")));

		SlidePage page = SlidePage.fromJson(json("{type:1,thumbnail:t}"));
		// With no audio key, audioUrl is only the host prefix and segments is an empty list.
		assertEquals("http://files.example|0", page.audioUrl + "|" + page.segments.size());
		assertNull(SlidePage.fromJson(json("{type:1,audio:a}")));
		page = SlidePage.fromJson(json("{type:1,thumbnail:t,content:[{text_id:4,text:x,begin:0,end:9},{text:y,begin:0,end:1}]}"));
		// The second segment has no text_id and fails to parse, but the list keeps a null in its
		// place instead of dropping it.
		assertEquals(4 + "|" + null, page.segments.get(0).id + "|" + page.segments.get(1));
		// begin must be numeric; the string "b" makes the segment null.
		assertNull(TextSegment.fromJson(json("{text_id:4,text:x,begin:b,end:9}")));
		assertNull(TextSegment.fromJson(json("{text_id:4,text:x,begin:0}")));

		UserProfile user = UserProfile.fromJsonWithToken(json("{token:tk}"));
		// An object with only a token still gives a profile, with loginType 1 and no userId.
		assertEquals("tk|1|null", user.token + "|" + user.loginType + "|" + user.userId);
		String fields = "id:u,name:n,nickname:k,headPortrait:h,gender:1,mailaddress:m,province:p,city:c,district:d";
		// When a nested user object is present, born is required; without it the whole result is
		// null, not just the user part.
		assertNull(UserProfile.fromJsonWithToken(json("{token:tk,user:{" + fields + "}}")));
		assertEquals("u", UserProfile.fromJsonWithToken(json("{token:tk,user:{" + fields + ",born:2}}")).userId);
		assertNull(UserProfile.fromJsonUser(json("{" + fields + "}")));
		// fromJsonBrief needs more than an id.
		assertNull(UserProfile.fromJsonBrief(json("{id:u}")));

		LibraryItem item = LibraryItem.fromJson(json("{syncTime:5}"), LibraryItem.ItemType.Courseware);
		// A Courseware item needs only syncTime; id, name and path stay null.
		assertEquals("null|null|null|5", item.id + "|" + item.name + "|" + item.path + "|" + item.syncTime);
		assertNull(LibraryItem.fromJson(json("{id:1,name:n}"), LibraryItem.ItemType.Courseware));
		assertNull(LibraryItem.fromJson(json("{id:1,name:n,cover:c,publishtime:1}"), LibraryItem.ItemType.Book));
		assertNull(LibraryItem.fromJson(json("{id:1,syncTime:1}"), LibraryItem.ItemType.Diary));
		assertNull(LibraryItem.fromJson(json("{id:1,title:t,teacherName:x}"), LibraryItem.ItemType.Diary));
	}

	/** A stored user's time columns hold milliseconds, beyond the int range. */
	@Test
	public void userProfileFromCursorKeepsLongTimes() {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues row = new ContentValues();
		row.put(User.USER_ID, "times");
		row.put(User.TOKEN, "tk");
		// Both values are beyond the int maximum of 2147483647, so reading either column as an int
		// would change it.
		row.put(User.QQ_AUTH_TIME, 1700000000000L);
		row.put(User.WEIBO_EXPIRES_IN, 1800000000000L);
		resolver.insert(User.CONTENT_URI, row);
		try (Cursor c = resolver.query(User.CONTENT_URI, User.PROJECTION, "u_user_id=?", new String[] {"times"}, null)) {
			c.moveToFirst();
			UserProfile user = UserProfile.fromCursor(c);
			// The assertion shows QQ_AUTH_TIME being read into createTime and WEIBO_EXPIRES_IN
			// into lastSyncTime.
			assertEquals(1700000000000L + "|" + 1800000000000L, user.createTime + "|" + user.lastSyncTime);
		}
	}

	/**
	 * Lets each test write compact unquoted JSON; a text that fails to parse throws and fails the
	 * test.
	 */
	private static JSONObject json(String text) throws Exception {
		return new JSONObject(text);
	}
}
