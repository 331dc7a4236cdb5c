/*
 * Robolectric tests for the video list screens, the category detail screen, the play history
 * screen and VideoPlayer. Screens are launched through AppHost, and the helpers wait for grids to
 * fill, tap items through real item views, and check that the top activity is a VideoPlayer
 * showing the expected URI, id and name. Play history lives in the VideoHistory provider table: it
 * is emptied before every test, seeded with played, and read back newest first with history. One
 * test binds MessageService and registers a Messenger that receives the server's reply each time
 * the player records a play.
 */
package com.melvera.redkangaroo.xiaomi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.View;
import android.widget.GridView;
import android.widget.VideoView;

import com.melvera.redkangaroo.xiaomi.AppHost;
import com.melvera.redkangaroo.xiaomi.R;
import com.melvera.redkangaroo.xiaomi.db.AppDatabaseContract.VideoHistory;
import com.melvera.redkangaroo.xiaomi.service.MessageService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class VideoScreensTest {
	private final AppHost host = new AppHost();
	/**
	 * Shared by the helpers for the content resolver, string resources and service binding.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void clearHistory() {
		// Deleting every history row keeps each test's history order independent of earlier tests.
		app.getContentResolver().delete(VideoHistory.CONTENT_URI, null, null);
	}

	private void await(BooleanSupplier done) {
		// Wraps host.runUntil with a limit of 4 so every test waits for asynchronous loads the
		// same way.
		host.runUntil(done, 4);
	}

	private Activity open(Class<? extends Activity> type, String... extras) {
		Intent intent = new Intent(app, type);
		// Extras are read as key and value pairs; because of i + 1 < length, a trailing key with
		// no value is skipped, so ("uri", "x", "id") puts only uri.
		for (int i = 0; i + 1 < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		return host.launch(type, intent);
	}

	private List<String> shown(Activity screen, int gridId) {
		GridView grid = screen.findViewById(gridId);
		// The grid is read only after its adapter reports at least one item, because items arrive
		// asynchronously.
		await(() -> grid.getAdapter().getCount() > 0);
		return AppHost.texts(grid);
	}

	private List<String> list(Class<? extends Activity> type, String... names) {
		List<String> shown = shown(open(type), R.id.story_grid);
		// Only the leading names given are checked, by position; the full list is returned so
		// callers can check its size.
		for (int i = 0; i < names.length; i++) {
			assertEquals("[" + i + "] " + names[i], shown.get(i));
		}
		return shown;
	}

	private void tap(int gridId, int position) {
		GridView grid = host.top().findViewById(gridId);
		// A real item view from the adapter is passed so that click handlers reading the clicked
		// view get one; position is used as both position and id.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
		host.run(0.3);
	}

	private VideoPlayer playing(String uri, String id, String name) {
		Activity top = host.top();
		// The activity's string form is the failure message, so a failure names whatever is on top
		// instead.
		assertTrue(String.valueOf(top), top instanceof VideoPlayer);
		Bundle extras = top.getIntent().getExtras();
		assertEquals(Arrays.asList(uri, id, name),
				Arrays.asList(extras.getString("uri"), extras.getString("id"), extras.getString("name")));
		// Besides the extras, the VideoView itself must have been given the same URI.
		assertEquals(uri, video(top).getVideoURIString());
		return (VideoPlayer) top;
	}

	private static ShadowVideoView video(Activity player) {
		return shadowOf((VideoView) player.findViewById(R.id.video_view));
	}

	private List<String> history() {
		List<String> ids = new ArrayList<String>();
		Cursor cursor = app.getContentResolver().query(VideoHistory.CONTENT_URI, VideoHistory.PROJECTION,
				null, null, "v_play_time DESC");
		while (cursor.moveToNext()) {
			// Reads column 1 of the projection, which the tests treat as v_id; rows come newest
			// play time first.
			ids.add(cursor.getString(1));
		}
		cursor.close();
		return ids;
	}

	private void played(String id, long time) {
		ContentValues values = new ContentValues();
		values.put("v_id", id);
		values.put("v_play_time", time);
		values.put("v_name", "video " + id);
		// Each seeded row gets a name and path derived from its id, and its play time alone sets
		// its place in newest-first order.
		values.put("v_path", "http://files.example/video/v" + id + ".mp4");
		values.put("v_image", "http://files.example/img/red.png");
		app.getContentResolver().insert(VideoHistory.CONTENT_URI, values);
	}

	@Test
	public void allVideosShowTheCatalogAndATapPlaysAndRecordsIt() {
		// The catalogue has 11 items and position 2 is id 103, so the tap must open that video and
		// add exactly that id to history.
		assertEquals(11, list(AllActivity.class, "红袋鼠 第1集 蹦蹦跳跳", "红袋鼠 第2集 找妈妈", "嘟嘟熊过生日").size());
		tap(R.id.story_grid, 2);
		playing("http://files.example/video/ddx/ddx_01.mp4", "103", "嘟嘟熊过生日");
		await(() -> !history().isEmpty());
		assertEquals(Arrays.asList("103"), history());
	}

	@Test
	public void newVideosAreNewestFirst() {
		assertEquals(11, list(NewVideoActivity.class, "小水滴旅行记", "月亮为什么会变", "过马路要看灯").size());
		tap(R.id.story_grid, 1);
		playing("http://files.example/video/kp/kp_01.mp4", "110", "月亮为什么会变");
	}

	@Test
	public void hotVideosAreMostPlayedFirst() {
		assertEquals(11, list(HotVideoActivity.class, "乐悠悠 小星星", "嘟嘟熊过生日").size());
		tap(R.id.story_grid, 1);
		playing("http://files.example/video/ddx/ddx_01.mp4", "103", "嘟嘟熊过生日");
	}

	@Test
	public void duduXiongListsItsKeyword() {
		assertEquals(2, list(DuduXiongActivity.class, "嘟嘟熊过生日", "嘟嘟熊去郊游").size());
		tap(R.id.story_grid, 1);
		playing("http://files.example/video/ddx/ddx_02.mp4", "104", "嘟嘟熊去郊游");
	}

	@Test
	public void leYouYouListsItsKeyword() {
		assertEquals(2, list(LeYouYouActivity.class, "乐悠悠 小星星", "乐悠悠 拍手歌").size());
		tap(R.id.story_grid, 1);
		playing("http://files.example/video/lyy/lyy_02.mp4", "106", "乐悠悠 拍手歌");
	}

	@Test
	public void redKangarooListsItsKeyword() {
		assertEquals(3, list(RedKangrooActivity.class, "红袋鼠 第1集 蹦蹦跳跳", "红袋鼠 第2集 找妈妈", "小水滴旅行记").size());
		tap(R.id.story_grid, 2);
		playing("http://files.example/video/kp/kp_02.mp4", "111", "小水滴旅行记");
	}

	@Test
	public void goodHabitListsItsKeyword() {
		assertEquals(3, list(GoodHabitActivity.class, "刷牙歌", "不挑食的小兔", "过马路要看灯").size());
		tap(R.id.story_grid, 0);
		playing("http://files.example/video/hxg/hxg_01.mp4", "107", "刷牙歌");
	}

	@Test
	public void categoryDetailShowsSubcategoriesAndTheirVideos() {
		Activity screen = open(VideoCategoryDetailActivity.class,
				"key_video_category_id", "1", "key_video_category_name", "动画乐园");
		// Category 1 lists two subcategories after the all entry, and its full list mixes videos
		// from both.
		assertEquals(Arrays.asList("[0] 全部", "[1] 红袋鼠动画", "[2] 嘟嘟熊剧场"), shown(screen, R.id.category_gridview));
		List<String> all = Arrays.asList("[0] 嘟嘟熊去郊游", "[1] 嘟嘟熊过生日", "[2] 红袋鼠 第2集 找妈妈", "[3] 红袋鼠 第1集 蹦蹦跳跳");
		assertEquals(all, shown(screen, R.id.ptr_detail));
		// Choosing a subcategory narrows the detail list to its two videos, and refresh must keep
		// that choice.
		tap(R.id.category_gridview, 1);
		List<String> hds = Arrays.asList("[0] 红袋鼠 第2集 找妈妈", "[1] 红袋鼠 第1集 蹦蹦跳跳");
		assertEquals(hds, shown(screen, R.id.ptr_detail));
		screen.findViewById(R.id.action_refresh_detail).performClick();
		host.run(1);
		assertEquals(hds, shown(screen, R.id.ptr_detail));
		// Choosing the all entry restores the full list, whose last item is id 101.
		tap(R.id.category_gridview, 0);
		assertEquals(all, shown(screen, R.id.ptr_detail));
		tap(R.id.ptr_detail, 3);
		playing("http://files.example/video/hds/hds_01.mp4", "101", "红袋鼠 第1集 蹦蹦跳跳");
	}

	@Test
	public void historyShowsPlayedVideosNewestFirstAndATapPlays() {
		played("105", 1000L);
		played("101", 3000L);
		played("103", 2000L);
		// The seeded times 3000, 2000 and 1000 order the rows 101, 103, 105.
		assertEquals(Arrays.asList("[0] video 101", "[1] video 103", "[2] video 105"),
				shown(open(VideoHistoryActivity.class), R.id.story_grid));
		tap(R.id.story_grid, 1);
		playing("http://files.example/video/v103.mp4", "103", "video 103");
		// Playing 103 must move it to the top with a newer play time rather than add a row, giving
		// 103, 101, 105.
		await(() -> history().get(0).equals("103"));
		assertEquals(Arrays.asList("103", "101", "105"), history());
	}

	@Test
	public void playerPlaysRecordsTheViewAndClosesWhenDone() throws Exception {
		final List<Long> plays = new ArrayList<Long>();
		// Collects the plays count from every reply with what 118 and request code 1400, and
		// ignores other messages.
		final Messenger listener = new Messenger(new Handler(Looper.getMainLooper(), msg -> {
			Bundle data = msg.getData();
			if (msg.what == 118 && data.getInt("key_request_code") == 1400) {
				try {
					plays.add(new JSONObject(data.getStringArray("key_received_data")[1]).getLong("plays"));
				} catch (Exception e) {
					throw new AssertionError(e);
				}
			}
			return true;
		}));
		app.bindService(new Intent(app, MessageService.class), new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				Bundle data = new Bundle();
				data.putString("key_class_name", "VideoScreensTest");
				// The registration asks the service to forward message 118 to the Messenger set as
				// replyTo.
				data.putIntArray("key_interested_message", new int[] {118});
				Message register = Message.obtain(null, 140);
				register.setData(data);
				register.replyTo = listener;
				try {
					new Messenger(binder).send(register);
				} catch (RemoteException e) {
					throw new AssertionError(e);
				}
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
			}
		}, Context.BIND_AUTO_CREATE);
		String uri = "http://files.example/video/hxg/hxg_02.mp4";
		// Launches the same video twice; each launch must bring exactly one more reply before
		// completion.
		for (int n = 1; n <= 2; n++) {
			VideoPlayer player = (VideoPlayer) open(VideoPlayer.class, "uri", uri, "id", "108", "name", "不挑食的小兔");
			playing(uri, "108", "不挑食的小兔");
			assertEquals(ShadowVideoView.START, video(player).getCurrentVideoState());
			final int replies = n;
			// n is copied to a final local because the lambda can capture only effectively final
			// values.
			await(() -> plays.size() == replies);
			assertEquals(n, plays.size());
			// Firing completion directly must finish the player with RESULT_CANCELED.
			video(player).getOnCompletionListener().onCompletion(null);
			assertTrue(player.isFinishing());
			assertEquals(Activity.RESULT_CANCELED, shadowOf(player).getResultCode());
			// Lets the finished player go before the next launch.
			host.run(0.1);
		}
		// The second reply's count is one more than the first, so each launch records exactly one
		// play.
		assertEquals(plays.get(0) + 1, (long) plays.get(1));
	}

	@Test
	public void playerResumesWherePlaybackWasPaused() {
		VideoPlayer player = (VideoPlayer) open(VideoPlayer.class, "uri", "http://files.example/video/a.mp4", "id", "101");
		VideoView view = player.findViewById(R.id.video_view);
		// Seeking to 4200 ms sets the position the player must restore after the pause.
		view.seekTo(4200);
		host.stack.get(0).pause();
		assertEquals(ShadowVideoView.PAUSE, video(player).getCurrentVideoState());
		// the surface goes away while paused, and the player with it
		view.seekTo(0);
		host.stack.get(0).resume();
		// After resume, the position is back at 4200 and playback has restarted rather than
		// staying paused.
		assertEquals(4200, view.getCurrentPosition());
		assertEquals(ShadowVideoView.START, video(player).getCurrentVideoState());
	}

	@Test
	public void aFailedListRequestShowsTheEmptyViewAndRefreshLoadsAgain() {
		ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = manager.getActiveNetworkInfo();
		// Every list screen must handle the same offline start and recovery.
		for (Class<? extends Activity> type : Arrays.asList(AllActivity.class, NewVideoActivity.class,
				HotVideoActivity.class, DuduXiongActivity.class, LeYouYouActivity.class, RedKangrooActivity.class,
				GoodHabitActivity.class)) {
			// A null active network info makes the screen treat the device as offline.
			shadowOf(manager).setActiveNetworkInfo(null);
			Activity screen = open(type);
			View empty = screen.findViewById(R.id.empty_view);
			View refresh = screen.findViewById(R.id.action_refresh);
			await(() -> empty.getVisibility() == View.VISIBLE);
			assertEquals(type.getSimpleName(), View.VISIBLE, empty.getVisibility());
			assertTrue(type.getSimpleName(), refresh.isFocused());
			assertEquals(app.getString(R.string.network_unavailable), ShadowToast.getTextOfLatestToast());

			shadowOf(manager).setActiveNetworkInfo(online);
			refresh.performClick();
			assertTrue(type.getSimpleName(), shown(screen, R.id.story_grid).size() > 1);
			assertEquals(View.GONE, empty.getVisibility());
			// Finishing and running keeps this screen from staying on top while the next type is
			// tested.
			screen.finish();
			host.run(0.1);
		}
	}

	@Test
	public void categoryDetailWithoutIdOrNameClosesAndUnknownOrLeafCategoriesShowTheTitle() {
		Activity noId = open(VideoCategoryDetailActivity.class, "key_video_category_name", "动画乐园");
		assertTrue(noId.isFinishing());
		assertEquals(app.getString(R.string.not_found), ShadowToast.getTextOfLatestToast());
		// Clears toasts so the second not_found check cannot pass on the first screen's toast.
		ShadowToast.reset();
		Activity noName = open(VideoCategoryDetailActivity.class, "key_video_category_id", "1");
		assertTrue(noName.isFinishing());
		assertEquals(app.getString(R.string.not_found), ShadowToast.getTextOfLatestToast());

		// Category 4 has no subcategories, so the subcategory grid is hidden and a title is shown
		// instead.
		Activity leaf = open(VideoCategoryDetailActivity.class, "key_video_category_id", "4",
				"key_video_category_name", "科普探索");
		assertEquals(Arrays.asList("[0] 小水滴旅行记", "[1] 月亮为什么会变"), shown(leaf, R.id.ptr_detail));
		assertEquals(View.GONE, leaf.findViewById(R.id.category_gridview).getVisibility());
		assertEquals(View.VISIBLE, leaf.findViewById(R.id.detail_title).getVisibility());
		leaf.finish();
		host.run(0.1);

		// An id with no data makes the screen show the error view and the fetch_data_failed toast,
		// while still showing the given name as its title.
		Activity unknown = open(VideoCategoryDetailActivity.class, "key_video_category_id", "99",
				"key_video_category_name", "没有");
		View error = unknown.findViewById(R.id.error_detail_view);
		await(() -> error.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, error.getVisibility());
		assertEquals(app.getString(R.string.fetch_data_failed), ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("没有"), AppHost.texts(unknown.findViewById(R.id.detail_title)));
	}

	@Test
	public void historyKeepsTheTwentyNewestAndReloadsOnResume() {
		Activity screen = open(VideoHistoryActivity.class);
		View empty = screen.findViewById(R.id.empty_view);
		await(() -> empty.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, empty.getVisibility());
		for (int i = 1; i <= 22; i++) {
			// Even i gets 1000*i and odd i gets 1000*(30 - i), so i = 1 is newest at 29000, i = 22
			// lands fifth at 22000, and i = 2 and 4 are the oldest at 2000 and 4000.
			played(String.valueOf(100 + i), 1000L * (i % 2 == 0 ? i : 30 - i));
		}
		// The rows were added after the screen loaded, so a pause and resume is needed to reload
		// them.
		host.stack.get(0).pause();
		host.stack.get(0).resume();
		List<String> shown = shown(screen, R.id.story_grid);
		// Only the twenty newest of the 22 rows show; 102 and 104, the two oldest, are left out,
		// and the twentieth is 106 at 6000.
		assertEquals(20, shown.size());
		assertEquals("[0] video 101", shown.get(0));
		assertEquals("[4] video 122", shown.get(4));
		assertEquals("[19] video 106", shown.get(19));
		assertTrue(shown.toString(), !shown.toString().contains("video 102") && !shown.toString().contains("video 104"));
		assertEquals(View.GONE, empty.getVisibility());
	}
}
