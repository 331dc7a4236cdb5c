/*
 * Robolectric tests for the story audio list, the story preview player, and the e-book list and
 * reader. Each test launches a screen through the shared AppHost, lets queued work run with
 * host.run, then inspects views, intents and the shadowed MediaPlayer. A create listener records
 * every MediaPlayer in creation order, so tests can reach the preview's player without a field on
 * the screen; the reader tests read the reader's own mediaPlayer, previewPager and autoPlay fields
 * instead. Audio completion is simulated in audioEnds by advancing the main looper clock, so play,
 * pause and page turns are checked without real media.
 */
package com.melvera.redkangaroo.xiaomi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;

import com.melvera.redkangaroo.xiaomi.AppHost;
import com.melvera.redkangaroo.xiaomi.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class StoryEbookScreensTest {

	private static final String AUDIO = "http://files.example/audio/story/s201.mp3";
	private final AppHost host = new AppHost();
	/**
	 * Filled by the create listener in creation order, so players.get(0) is the first player made
	 * in a test.
	 */
	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

	@Before
	public void recordPlayers() {
		// Registered before each test so that no player created during launch is missed.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
	}

	@Test
	public void audioStoriesTapOpensPreview() {
		AllAudioActivity list = host.launch(AllAudioActivity.class, new Intent());
		// Gives the list time to load before the grid is read.
		host.run(1.5);
		GridView grid = list.findViewById(R.id.story_grid);
		assertEquals(Arrays.asList("[0] 小熊拔牙", "[1] 月亮船", "[2] 勇敢的小刺猬", "[3] 会唱歌的树叶"), AppHost.texts(grid));
		// Position 1 is the second story, so the preview must carry that story's audio, image list
		// and title.
		grid.performItemClick(null, 1, 1);
		host.run(0.2);
		Activity preview = host.top();
		assertTrue(preview instanceof StoryPreviewActivity);
		assertEquals("http://files.example/audio/story/s202_a.mp3", preview.getIntent().getStringExtra("key_audio_uri"));
		assertEquals(Arrays.asList("http://files.example/img/purple.png"),
				preview.getIntent().getStringArrayListExtra("key_preview_images"));
		assertTrue(AppHost.texts(preview.getWindow().getDecorView()).contains("月亮船"));
	}

	@Test
	public void audioListKeepsStoriesWithAudioAndOneImage() throws Exception {
		AllAudioActivity list = host.launch(AllAudioActivity.class, new Intent());
		host.run(1.5);
		// Of these four stories, only the first has both audio and exactly one image; the others
		// have two images, no image, or no audio.
		String stories = story("一图", "\"/img/a.png\"", "\"/a.mp3\"") + "," + story("两图", "\"/img/a.png\",\"/img/b.png\"", "\"/a.mp3\"")
				+ "," + story("无图", "", "\"/a.mp3\"") + "," + story("无音", "\"/img/a.png\"", "");
		Bundle data = new Bundle();
		data.putInt("key_request_code", 1501);
		// The reply is built by hand in the shape the list's replyMessenger reads, a status and a
		// JSON body under the request code, so no network is involved.
		data.putStringArray("key_received_data", new String[] {"200", "{\"code\":1,\"stories\":[" + stories + "]}"});
		Message reply = Message.obtain(null, 118);
		reply.setData(data);
		list.replyMessenger.send(reply);
		host.run(0.1);
		List<String> shown = AppHost.texts(list.findViewById(R.id.story_grid));
		// The four stories already shown stay, and of the four sent only the one-image story is
		// appended at index 4; the other three are dropped.
		assertEquals(Arrays.asList("[3] 会唱歌的树叶", "[4] 一图"), shown.subList(3, shown.size()));
	}

	@Test
	public void storyPreviewPlaysPausesAndClosesAtAudioEnd() {
		StoryPreviewActivity preview = host.launch(StoryPreviewActivity.class,
				preview(images("yellow", "purple"), AUDIO, "小熊拔牙"));
		host.run(0.3);
		ViewPager pager = preview.findViewById(R.id.preview_pager);
		assertEquals(2, pager.getAdapter().getCount());
		// The alphas are compared as a sorted pair because which child holds the visible page is
		// not fixed; exactly one page must be fully shown and one fully hidden.
		float[] alphas = {pager.getChildAt(0).getAlpha(), pager.getChildAt(1).getAlpha()};
		Arrays.sort(alphas);
		assertEquals("[0.0, 1.0]", Arrays.toString(alphas));
		MediaPlayer player = players.get(0);
		assertEquals(DataSource.toDataSource(AUDIO), shadowOf(player).getDataSource());
		assertTrue(player.isPlaying());
		View pause = preview.findViewById(R.id.action_pause);
		assertEquals(View.VISIBLE, pause.getVisibility());
		// DPAD_UP must move focus to the pause button, and DPAD_CENTER then acts on it like a
		// click.
		host.press(KeyEvent.KEYCODE_DPAD_UP);
		assertTrue(pause.isFocused());
		host.press(KeyEvent.KEYCODE_DPAD_CENTER);
		assertFalse(player.isPlaying());
		// An audio end while paused must not close the preview.
		audioEnds();
		assertFalse(preview.isFinishing());
		pause.performClick();
		assertTrue(player.isPlaying());
		audioEnds();
		// An audio end during playback finishes the preview, leaving nothing on top.
		assertNull(host.top());

		String missing = "http://files.example/audio/story/missing.mp3";
		// Makes the shadow player throw IOException when this source is set, so the preview sees
		// an unreachable file.
		ShadowMediaPlayer.addException(DataSource.toDataSource(missing), new IOException("404"));
		StoryPreviewActivity failed = host.launch(StoryPreviewActivity.class, preview(images("red"), missing, "t"));
		host.run(0.3);
		assertEquals(View.GONE, failed.findViewById(R.id.action_pause).getVisibility());
		assertEquals(failed.getString(R.string.load_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void previewClosesWithoutImagesAudioOrTitle() {
		// A null or empty image list, a null audio URI or a null title must each finish the
		// preview during onCreate; only the fully filled intent keeps it open.
		assertTrue(created(StoryPreviewActivity.class, preview(null, AUDIO, "t")).isFinishing());
		assertTrue(created(StoryPreviewActivity.class, preview(images(), AUDIO, "t")).isFinishing());
		assertTrue(created(StoryPreviewActivity.class, preview(images("red"), null, "t")).isFinishing());
		assertTrue(created(StoryPreviewActivity.class, preview(images("red"), AUDIO, null)).isFinishing());
		assertFalse(created(StoryPreviewActivity.class, preview(images("red"), AUDIO, "t")).isFinishing());
	}

	@Test
	public void ebooksTapOpensReader() {
		AllEbookActivity list = host.launch(AllEbookActivity.class, new Intent());
		host.run(1.5);
		GridView grid = list.findViewById(R.id.grid_view);
		assertEquals(Arrays.asList("[0] 小蝌蚪交朋友", "[1] 彩虹桥"), AppHost.texts(grid));
		// Tapping position 1 must pass that book's id and orientation to the reader.
		grid.performItemClick(null, 1, 1);
		host.run(0.2);
		Activity reader = host.top();
		assertTrue(reader instanceof EbookDetailActivity);
		assertEquals("302", reader.getIntent().getStringExtra("id"));
		assertEquals("portrait", reader.getIntent().getStringExtra("orientation"));
		assertTrue(AppHost.texts(reader.getWindow().getDecorView()).contains("彩虹桥"));
	}

	@Test
	public void readerPlaysPagesInTurnAndRecordsTheView() throws Exception {
		// The server count is read first so the check is relative to whatever it held before.
		long views = ebookViews("301");
		EbookDetailActivity reader = host.launch(EbookDetailActivity.class, ebook("301"));
		host.run(1.2);
		// Launching the reader must raise the count by two from the value read before launch.
		assertEquals(views + 2, ebookViews("301"));
		assertEquals(3, reader.previewPager.getAdapter().getCount());
		assertEquals(0, reader.previewPager.getCurrentItem());
		assertPlaying(reader, "p1");
		// The end of page one's audio turns the pager to the next page and starts that page's
		// audio.
		audioEnds();
		assertEquals(1, reader.previewPager.getCurrentItem());
		assertPlaying(reader, "p2");
		View pause = reader.findViewById(R.id.action_pause);
		pause.performClick();
		assertFalse(reader.mediaPlayer.isPlaying());
		// While paused, an audio end must leave the page where it is.
		audioEnds();
		assertEquals(1, reader.previewPager.getCurrentItem());
		pause.performClick();
		host.run(0.3);
		assertPlaying(reader, "p2");
	}

	@Test
	public void readerStopsAfterLastPageAndRestartsAtFirst() {
		EbookDetailActivity reader = host.launch(EbookDetailActivity.class, ebook("302"));
		host.run(1.2);
		// Book 302 has two pages, so the second audio end comes after the last page.
		audioEnds();
		audioEnds();
		assertEquals(1, reader.previewPager.getCurrentItem());
		assertFalse(reader.mediaPlayer.isPlaying());
		// After the last page, playback stops and autoPlay is cleared; the next click on pause
		// starts again from the first page.
		assertFalse(reader.autoPlay);
		reader.findViewById(R.id.action_pause).performClick();
		host.run(0.3);
		assertEquals(0, reader.previewPager.getCurrentItem());
		assertPlaying(reader, "p1");
		audioEnds();
		// Pausing and then resuming on page two continues that page rather than restarting the
		// book.
		reader.findViewById(R.id.action_pause).performClick();
		reader.findViewById(R.id.action_pause).performClick();
		host.run(0.3);
		assertEquals(1, reader.previewPager.getCurrentItem());
		assertPlaying(reader, "p2");
	}

	@Test
	public void readerShowsEmptyViewOfflineAndRefreshLoads() {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = connectivity.getActiveNetworkInfo();
		// A null active network makes the reader treat the device as offline; the original info is
		// kept so it can be restored.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		EbookDetailActivity reader = host.launch(EbookDetailActivity.class, ebook("302"));
		host.run(0.5);
		assertEquals(View.VISIBLE, reader.findViewById(R.id.empty_view).getVisibility());
		// While offline, the reader shows the empty view and never sets an adapter.
		assertNull(reader.previewPager.getAdapter());
		shadowOf(connectivity).setActiveNetworkInfo(online);
		reader.findViewById(R.id.action_refresh).performClick();
		host.run(1);
		assertEquals(View.GONE, reader.findViewById(R.id.empty_view).getVisibility());
		assertEquals(2, reader.previewPager.getAdapter().getCount());
	}

	@Test
	public void readerClosesWithoutId() {
		Intent intent = new Intent();
		intent.putExtra("name", "彩虹桥");
		// An intent with a name but no id must finish the reader at creation.
		assertTrue(created(EbookDetailActivity.class, intent).isFinishing());
	}

	private void audioEnds() {
		// Advances the main looper clock by five seconds, which these tests rely on to carry the
		// shadow player past the end of its clip and fire completion, then lets the follow-up work
		// run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		host.run(0.3);
	}

	private void assertPlaying(EbookDetailActivity reader, String page) {
		// The expected source is built from the reader's own id extra and the page name; for book
		// 301 and page p2, it is the p2 file under ebook/301.
		String id = reader.getIntent().getStringExtra("id");
		assertEquals(DataSource.toDataSource("http://files.example/ebook/" + id + "/" + page + ".mp3"),
				shadowOf(reader.mediaPlayer).getDataSource());
		assertTrue(reader.mediaPlayer.isPlaying());
	}

	private static <T extends Activity> T created(Class<T> type, Intent intent) {
		// Only create runs, not start or resume, so isFinishing shows whether onCreate itself
		// closed the screen.
		return Robolectric.buildActivity(type, intent).create().get();
	}

	private static Intent ebook(String id) {
		return new Intent().putExtra("id", id).putExtra("name", "书");
	}

	private static Intent preview(ArrayList<String> images, String audio, String title) {
		// The start index is always 0, and null arguments are stored as null extras so the
		// preview's checks for absent values can be reached.
		return new Intent().putStringArrayListExtra("key_preview_images", images).putExtra("key_index", 0)
				.putExtra("key_audio_uri", audio).putExtra("key_title", title);
	}

	private static ArrayList<String> images(String... colours) {
		ArrayList<String> urls = new ArrayList<String>();
		for (String colour : colours) {
			// Each colour name becomes one image URL; calling with no arguments gives an empty
			// list.
			urls.add("http://files.example/img/" + colour + ".png");
		}
		return urls;
	}

	private static String story(String title, String images, String audios) {
		// The images and audios strings are pasted in as the bodies of JSON arrays, so callers
		// must quote each entry; an empty string gives an empty array.
		return "{\"id\":\"9\",\"title\":\"" + title + "\",\"author\":\"a\",\"column\":\"c\",\"image\":[" + images
				+ "],\"audio\":[" + audios + "],\"video\":[]}";
	}

	private static long ebookViews(String id) throws Exception {
		// Reads the views field from the record endpoint for the given id; any network or JSON
		// failure propagates and fails the test.
		try (InputStream in = new URL("http://learnappserver.example:8080/app/ebook/record.json?id=" + id).openStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getLong("views");
		}
	}
}
