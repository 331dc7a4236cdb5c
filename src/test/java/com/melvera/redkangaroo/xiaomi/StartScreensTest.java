/*
 * Checks the app's start path and first screens end to end under Robolectric: the values the
 * application start stores, the splash token check and its network dialog, the home cover flow,
 * buttons, ad image timing and back handling, the introduce pages, the two dialogs' results, and
 * the statistics sample. Most tests launch through an AppHost and use waitFor, which fails after 5
 * s of real time. The image timer checks instead advance the main looper clock directly through
 * assertImageAfter. Users are rows written and read through the content resolver, network loss is
 * switched with online, and reply hands the message service a response directly.
 */
package com.melvera.redkangaroo.xiaomi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.melvera.redkangaroo.xiaomi.activity.ActiveActivity;
import com.melvera.redkangaroo.xiaomi.activity.AllActivity;
import com.melvera.redkangaroo.xiaomi.activity.AllAudioActivity;
import com.melvera.redkangaroo.xiaomi.activity.AllEbookActivity;
import com.melvera.redkangaroo.xiaomi.activity.ErrorRetryDialogActivity;
import com.melvera.redkangaroo.xiaomi.activity.IntroduceActivity;
import com.melvera.redkangaroo.xiaomi.activity.MainActivity;
import com.melvera.redkangaroo.xiaomi.activity.NetworkErrorDialogActivity;
import com.melvera.redkangaroo.xiaomi.activity.SplashActivity;
import com.melvera.redkangaroo.xiaomi.activity.VideoCategoryDetailActivity;
import com.melvera.redkangaroo.xiaomi.activity.VideoHistoryActivity;
import com.melvera.redkangaroo.xiaomi.db.AppDatabaseContract.User;
import com.melvera.redkangaroo.xiaomi.service.MessageService;
import com.melvera.redkangaroo.xiaomi.util.CommonUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zs.appstatistics.storage.Preferences;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreensTest {

	private final RedKangaroo app = (RedKangaroo) RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
	/**
	 * Captured once, while the shadow still reports a network, so online(true) can restore the
	 * same info after online(false) has cleared it.
	 */
	private final NetworkInfo network = app.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();

	@Test
	public void job1_appStartStoresProbesAndConfiguresLoaderAndSession() throws Exception {
		// The application start has already run for this test. It stores the probe results under
		// these keys, and the remaining values are the ones it derives under the default test
		// configuration.
		assertEquals(CommonUtils.getCpuFreq(), prefs.getInt("key_cpu_freq", -1));
		assertEquals(CommonUtils.getTotalMemory(), prefs.getInt("key_total_memory", -1));
		assertEquals("/xx", app.getResourceDir());
		assertEquals("/data", app.getAppDataDir());
		assertEquals(4 * 3600 * 1000, RuntimeSettings.cacheTimeout);
		// The statistics session id is a 14-digit string.
		assertTrue(Preferences.get(app, "sid").matches("\\d{14}"));
		assertEquals("YOUR_STATISTICS_APP_KEY", Preferences.get(app, "BaseUrl"));
		assertTrue(ImageLoader.getInstance().isInited());

		// Stored total memory picks the image loader setup, with 350000 as the boundary: 349999
		// gives 4 threads and RGB_565 decoding, while 350000 gives 5 threads and ARGB_8888.
		assertEquals(4, restartWithMemory(349999));
		assertEquals(Bitmap.Config.RGB_565, loaderBitmapConfig());
		assertEquals(5, restartWithMemory(350000));
		assertEquals(Bitmap.Config.ARGB_8888, loaderBitmapConfig());
	}

	@Test
	public void appStartBucketsAndStoredProbes() {
		// Pairs of stored CPU frequency and expected cpuBucket: below 800000 gives 1200, up to
		// 999999 gives 1000, up to 1199999 gives 900, and 1200000 or more gives 800.
		int[][] cpu = { { 799999, 1200 }, { 800000, 1000 }, { 999999, 1000 }, { 1000000, 900 }, { 1199999, 900 }, { 1200000, 800 } };
		for (int[] c : cpu) {
			prefs.edit().putInt("key_cpu_freq", c[0]).putInt("key_total_memory", 123456).commit();
			app.onCreate();
			assertEquals("cpu " + c[0], c[1], RuntimeSettings.cpuBucket);
			// The stored probes come through a restart unchanged, so onCreate uses the stored
			// values rather than measuring again.
			assertEquals(c[0], prefs.getInt("key_cpu_freq", 0));
			assertEquals(123456, app.getTotalMemory());
		}
		// Pairs of screen width in dp and resource directory: up to 320 gives /m, up to 719 gives
		// /h, up to 1079 gives /x, and 1080 or more gives /xx.
		String[][] widths = { { "320", "/m" }, { "321", "/h" }, { "719", "/h" }, { "720", "/x" }, { "1079", "/x" }, { "1080", "/xx" } };
		for (String[] w : widths) {
			RuntimeEnvironment.setQualifiers("w" + w[0] + "dp-h240dp-mdpi");
			app.onCreate();
			assertEquals("width " + w[0], w[1], app.getResourceDir());
		}
		// Test mode switches the data directory to /test and turns caching off.
		prefs.edit().putBoolean("key_test_mode", true).commit();
		app.onCreate();
		assertEquals("/test", app.getAppDataDir());
		assertEquals(0, RuntimeSettings.cacheTimeout);
	}

	@Test
	public void job2_launchVerifiesTokenShowsSplashAndOpensHome() {
		// Both users start with the token marked invalid, and only u1 is the default user.
		addUser("u1", "tk-0001-xiaoming", 0);
		addUser("u2", "tk-0002-lanlan", 0);
		prefs.edit().putString("key_default_user_id", "u1").putString("key_splash", "http://static.example/imgs/blue.png").commit();
		AppHost host = new AppHost();
		SplashActivity splash = host.launch(SplashActivity.class, new Intent());
		host.run(0.8);
		// After 0.8 s the splash shows the image named by key_splash, which is checked by its
		// center pixel.
		assertEquals(0xff285ad2, pixel(splash.findViewById(R.id.splash)));
		waitFor(host, () -> host.top() instanceof MainActivity);
		// Opening home finishes the splash, and AppHost.step then tears it down.
		assertTrue(splash.isDestroyed());
		// Only the default user's token is verified and marked valid, and u2 keeps 0.
		assertEquals(1, tokenValid("u1"));
		assertEquals(0, tokenValid("u2"));
	}

	@Test
	public void splashOfflineShowsDialogWhoseOkRetriesAndCancelCloses() {
		addUser("u3", "tk-expired", 1);
		prefs.edit().putString("key_default_user_id", "u3").commit();
		// With no active network, the splash opens the network error dialog instead of checking
		// the token.
		online(false);
		AppHost host = new AppHost();
		host.launch(SplashActivity.class, new Intent());
		waitFor(host, () -> host.top() instanceof NetworkErrorDialogActivity);
		Activity dialog = host.top();
		dialog.findViewById(R.id.action_ok).performClick();
		// OK while still offline retries and fails again, which shows as a new dialog instance
		// rather than the same one.
		waitFor(host, () -> host.top() instanceof NetworkErrorDialogActivity && host.top() != dialog);
		online(true);
		host.top().findViewById(R.id.action_ok).performClick();
		waitFor(host, () -> host.top() instanceof MainActivity);
		// The verification that follows on the network marks u3's token invalid.
		assertEquals(0, tokenValid("u3"));

		online(false);
		// A fresh host starts with an empty stack, so the cancel path is checked on its own.
		AppHost other = new AppHost();
		SplashActivity splash = other.launch(SplashActivity.class, new Intent());
		waitFor(other, () -> other.top() instanceof NetworkErrorDialogActivity);
		other.top().findViewById(R.id.action_cancel).performClick();
		other.run(0.2);
		assertTrue(splash.isDestroyed());
		// Cancel closes the splash too, leaving no activity.
		assertNull(other.top());
	}

	@Test
	public void splashBackTwiceExitsBeforeHome() {
		AppHost host = new AppHost();
		SplashActivity splash = host.launch(SplashActivity.class, new Intent());
		back(splash);
		// The first BACK only warns with a toast.
		assertEquals(app.getString(R.string.back_exit), ShadowToast.getTextOfLatestToast());
		assertFalse(splash.isFinishing());
		back(splash);
		assertTrue(splash.isFinishing());
		// Lets step tear the finished splash down, which empties the stack.
		host.run(0.2);
		assertNull(host.top());
	}

	@Test
	public void splashOpensHomeAtOnceWhenHomeRuns() {
		addUser("u1", "tk-0001-xiaoming", 0);
		prefs.edit().putString("key_default_user_id", "u1").commit();
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.baseActivity = new ComponentName(app.getPackageName(), MainActivity.className);
		// A running task whose base activity is home makes the splash skip its delay and its token
		// check.
		shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
		AppHost host = new AppHost();
		host.launch(SplashActivity.class, new Intent());
		host.run(0.3);
		assertTrue(host.top() instanceof MainActivity);
		host.run(1.5);
		// Waiting longer shows that no verification ran: the token stays 0.
		assertEquals(0, tokenValid("u1"));
	}

	@Test
	public void job3_homeShowsCategoriesAndOpensThemAndTheButtons() {
		AppHost host = new AppHost();
		MainActivity main = host.launch(MainActivity.class, new Intent());
		View cover = waitForImage(host, main);
		// The cover flow lists four categories in this order.
		assertEquals(List.of("[0] 动画乐园", "[1] 儿歌童谣", "[2] 好习惯", "[3] 科普探索"), AppHost.texts(cover));
		assertEquals(View.GONE, main.findViewById(R.id.qrcode_img).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.action_history).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.action_active).getVisibility());
		back(main);
		// BACK on home first hides the ad image.
		assertEquals(View.GONE, main.findViewById(R.id.active_img).getVisibility());

		assertTrue(main.findViewById(R.id.action_active).isFocused());
		assertTrue(cover.requestFocus() && cover.isFocused());
		// With the cover focused, ENTER opens the category with id 2.
		key(main, KeyEvent.KEYCODE_ENTER);
		assertCategory(main, "2", "儿歌童谣");
		// The 0.1 s run lets the focus move take effect before DPAD_CENTER opens the next
		// category, id 3.
		key(main, KeyEvent.KEYCODE_DPAD_RIGHT);
		host.run(0.1);
		key(main, KeyEvent.KEYCODE_DPAD_CENTER);
		assertCategory(main, "3", "好习惯");
		((android.widget.AdapterView<?>) cover).performItemClick(null, 7, 7);
		assertCategory(main, "4", "科普探索");

		int[] buttons = { R.id.action_all, R.id.action_ebook, R.id.action_audio, R.id.action_history, R.id.action_active };
		Class<?>[] screens = { AllActivity.class, AllEbookActivity.class, AllAudioActivity.class, VideoHistoryActivity.class, ActiveActivity.class };
		Intent started = null;
		for (int i = 0; i < buttons.length; i++) {
			// performClick fires the listener even on a GONE button, so hidden buttons are checked
			// too.
			main.findViewById(buttons[i]).performClick();
			started = shadowOf(main).getNextStartedActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
		}
		// The last start, the one for ActiveActivity, carries the ad image's URI.
		assertEquals("http://files.example/img/orange.png", started.getStringExtra("uri"));
	}

	@Test
	public void homeAdImageHidesAfter30sFirstTimePerVersionThen8s() {
		AppHost host = new AppHost();
		MainActivity main = host.launch(MainActivity.class, new Intent());
		waitForImage(host, main);
		// The first home start for a version stores that version code under key_introduce.
		assertEquals(app.getVersionCode(), prefs.getInt("key_introduce", -1));
		// assertImageAfter advances looper time without waiting: the image is still shown at 29.5
		// s and gone by 30.5 s.
		assertImageAfter(main, 29.5, View.VISIBLE);
		assertImageAfter(main, 1, View.GONE);
		main.finish();
		host.run(0.1);

		// Because key_introduce now holds this version, the same host's second home start keeps
		// the image for only 8 s: shown at 7.5 s and gone at 8.5 s.
		MainActivity again = host.launch(MainActivity.class, new Intent());
		waitForImage(host, again);
		assertImageAfter(again, 7.5, View.VISIBLE);
		assertImageAfter(again, 1, View.GONE);
	}

	@Test
	public void homeBackHidesImageFirstThenExitsOnSecondPress() {
		AppHost host = new AppHost();
		MainActivity main = host.launch(MainActivity.class, new Intent());
		waitForImage(host, main);
		// Clearing earlier toasts lets the count below prove that the first BACK showed none.
		ShadowToast.reset();
		back(main);
		assertEquals(View.GONE, main.findViewById(R.id.active_img).getVisibility());
		assertEquals(0, ShadowToast.shownToastCount());
		back(main);
		assertEquals(app.getString(R.string.back_exit), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		back(main);
		assertTrue(main.isFinishing());
	}

	@Test
	public void homeCoverInfoWithoutAdShowsQrAndHistory() throws Exception {
		// Setting this package metadata before launch changes which home buttons are shown.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData
				.putString("UMENG_CHANNEL", "default");
		AppHost host = new AppHost();
		MainActivity main = host.launch(MainActivity.class, new Intent());
		waitFor(host, () -> main.findViewById(R.id.action_active).getVisibility() == View.GONE);
		// The reply carries code 1, hasad 0 and a cover path, sent under request code 1300.
		reply(1300, "{\"code\":1,\"hasad\":0,\"coverpath\":\"http://files.example/img/orange.png\"}");
		host.run(1);
		assertEquals(View.GONE, main.findViewById(R.id.active_img).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.action_active).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.qrcode_img).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.action_history).getVisibility());
	}

	@Test
	public void homeOfflineShowsErrorViewAndRefreshLoads() {
		online(false);
		AppHost host = new AppHost();
		MainActivity main = host.launch(MainActivity.class, new Intent());
		View error = main.findViewById(R.id.error_view);
		waitFor(host, () -> error.getVisibility() == View.VISIBLE);
		// Offline, home shows the error view with a toast, hides the active button and keeps
		// history.
		assertEquals(app.getString(R.string.network_unavailable), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, main.findViewById(R.id.action_active).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.action_history).getVisibility());
		online(true);
		main.findViewById(R.id.action_refresh).performClick();
		// The cover flow view only exists once data has loaded, so its presence marks the reload.
		waitFor(host, () -> main.findViewById(R.id.coverflow) != null);
		assertEquals(4, ((android.widget.AdapterView<?>) main.findViewById(R.id.coverflow)).getCount());
		assertEquals(View.GONE, error.getVisibility());
	}

	@Test
	public void job4_activeShowsImageAtUri() {
		AppHost host = new AppHost();
		ActiveActivity active = host.launch(ActiveActivity.class,
				new Intent().putExtra("uri", "http://files.example/img/green.png"));
		ImageView image = active.findViewById(R.id.active_img);
		waitFor(host, () -> image.getDrawable() instanceof BitmapDrawable && pixel(image) == 0xff32aa46);
		// Without a uri extra, the activity finishes during its own start.
		assertTrue(host.launch(ActiveActivity.class, new Intent()).isFinishing());
	}

	@Test
	public void job19_introduceShowsThreePagesAndLaunchStoresVersion() {
		AppHost host = new AppHost();
		IntroduceActivity intro = host.launch(IntroduceActivity.class, new Intent());
		assertEquals(3, ((ViewPager) intro.findViewById(R.id.pager)).getAdapter().getCount());
		((ViewPager) intro.findViewById(R.id.pager)).setCurrentItem(2);
		intro.findViewById(R.id.action_launch).performClick();
		host.run(0.2);
		// Launching from the last page stores 1 under key_introduce and opens home.
		assertEquals(1, prefs.getInt("key_introduce", -1));
		assertTrue(intro.isDestroyed());
		assertTrue(host.top() instanceof MainActivity);

		IntroduceActivity again = host.launch(IntroduceActivity.class, new Intent());
		back(again);
		// As on the splash, the first BACK only shows a toast, and the second finishes.
		assertFalse(again.isFinishing());
		assertEquals(app.getString(R.string.back_exit), ShadowToast.getTextOfLatestToast());
		back(again);
		assertTrue(again.isFinishing());
	}

	@Test
	public void job20_retryDialogResults() {
		assertDialogResults(ErrorRetryDialogActivity.class);
	}

	@Test
	public void job21_networkErrorDialogResults() {
		assertDialogResults(NetworkErrorDialogActivity.class);
	}

	@Test
	public void job22_statisticsSampleTracksXA() {
		AppHost host = new AppHost();
		host.launch(com.zs.appstatistics.MainActivity.class, new Intent());
		// The expected record joins the device id set by NewProcess and the stored session id.
		String record = "action=save&uid=1&clientid=guest" + AppHost.DEVICE_ID + "&sid=" + Preferences.get(app, "sid")
				+ "&actiontitle=XA&actionurl=http://app.portal.example/XA&resourceid=UserAction";
		waitFor(host, () -> AppHost.server().statistics().contains(record));
		// Presses MENU on the sample after the record has arrived, with nothing asserted about it.
		host.press(KeyEvent.KEYCODE_MENU);
	}

	private void assertDialogResults(Class<? extends Activity> type) {
		// All three dialogs go on one host and are never torn down, so each result is read from
		// its own finishing dialog.
		AppHost host = new AppHost();
		int[] results = new int[3];
		for (int i = 0; i < 3; i++) {
			Activity dialog = host.launch(type, new Intent());
			if (i < 2) {
				dialog.findViewById(i == 0 ? R.id.action_ok : R.id.action_cancel).performClick();
			} else {
				back(dialog);
			}
			assertTrue(dialog.isFinishing());
			results[i] = shadowOf(dialog).getResultCode();
		}
		// OK gives RESULT_OK, while cancel and BACK both give RESULT_CANCELED.
		assertEquals(List.of(Activity.RESULT_OK, Activity.RESULT_CANCELED, Activity.RESULT_CANCELED),
				List.of(results[0], results[1], results[2]));
	}

	private int restartWithMemory(int memory) throws Exception {
		// Destroying the loader first lets onCreate initialise it again with the new memory value.
		ImageLoader.getInstance().destroy();
		prefs.edit().putInt("key_total_memory", memory).commit();
		app.onCreate();
		// Reads the loader's private configuration by field name.
		return (Integer) field(field(ImageLoader.getInstance(), "configuration"), "threadPoolSize");
	}

	private static Bitmap.Config loaderBitmapConfig() throws Exception {
		Object options = field(field(ImageLoader.getInstance(), "configuration"), "defaultDisplayImageOptions");
		return ((DisplayImageOptions) options).getDecodingOptions().inPreferredConfig;
	}

	private static Object field(Object from, String name) throws Exception {
		// A Class argument reads a declared static field of that class, and any other object reads
		// its own class's field.
		Field f = (from instanceof Class ? (Class<?>) from : from.getClass()).getDeclaredField(name);
		f.setAccessible(true);
		return f.get(from);
	}

	private static View waitForImage(AppHost host, MainActivity main) {
		// The ad image becoming visible marks that home has finished loading its data.
		waitFor(host, () -> main.findViewById(R.id.active_img).getVisibility() == View.VISIBLE);
		return main.findViewById(R.id.coverflow);
	}

	private static void assertImageAfter(MainActivity main, double seconds, int visibility) {
		// Moves the paused looper's clock forward without real waiting: 29.5 becomes 29500 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (seconds * 1000)));
		assertEquals(visibility, main.findViewById(R.id.active_img).getVisibility());
	}

	private static void assertCategory(Activity from, String id, String name) {
		// Takes the next recorded start, so successive calls check successive starts.
		Intent started = shadowOf(from).getNextStartedActivity();
		assertEquals(VideoCategoryDetailActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(id, started.getStringExtra("key_video_category_id"));
		assertEquals(name, started.getStringExtra("key_video_category_name"));
	}

	private static void waitFor(AppHost host, BooleanSupplier done) {
		// Every wait fails the test if its condition is still false after 5 s of real time.
		assertTrue(host.runUntil(done, 5));
	}

	private static void key(Activity activity, int code) {
		// Dispatches to the activity itself, unlike AppHost.press, so no focus moves.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
	}

	private static void back(Activity activity) {
		key(activity, KeyEvent.KEYCODE_BACK);
	}

	private static int pixel(ImageView view) {
		Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
		// The center pixel of the drawable's bitmap; a drawable that is not a BitmapDrawable fails
		// the cast.
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}

	private void online(boolean on) {
		// A null active network makes NetworkUtils.isNetworkAvailable return false.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(on ? network : null);
	}

	/** Hands the service a reply the server replacement never gives, as RequestManager would. */
	private void reply(int requestCode, String body) throws Exception {
		Messenger[] service = new Messenger[1];
		app.bindService(new Intent(app, MessageService.class), new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				service[0] = new Messenger(binder);
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
			}
		}, Context.BIND_AUTO_CREATE);
		// Running the looper delivers onServiceConnected, so service[0] is set before the send.
		shadowOf(Looper.getMainLooper()).idle();
		// what 118 carries the request code, and a string pair whose first element is "200" and
		// second is the body.
		Message message = Message.obtain(null, 118);
		message.getData().putInt("key_request_code", requestCode);
		message.getData().putStringArray("key_received_data", new String[] { "200", body });
		service[0].send(message);
	}

	private void addUser(String id, String token, int valid) {
		ContentValues row = new ContentValues();
		row.put(User.TOKEN_VALID, valid);
		row.put(User.USER_ID, id);
		row.put(User.TOKEN, token);
		app.getContentResolver().insert(User.CONTENT_URI, row);
	}

	private int tokenValid(String id) {
		// Matches rows by the u_user_id column, and fails if the user has no row.
		try (Cursor c = app.getContentResolver().query(User.CONTENT_URI, new String[] { User.TOKEN_VALID }, "u_user_id=?",
				new String[] { id }, null)) {
			assertTrue(c.moveToFirst());
			return c.getInt(0);
		}
	}
}
