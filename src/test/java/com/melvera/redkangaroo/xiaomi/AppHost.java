/*
 * Drives the app under Robolectric the way a device would. Tests call launch, then run or
 * runUntil, then press and top. Each tick of runUntil sleeps 20 ms of real time, advances the
 * paused main looper by the same 20 ms, and then calls step. step is where the shared state meets:
 * it drains STARTED into services, turns the top activity's starts into new stack entries with
 * their request codes, and tears down finishing activities while handing their result to the one
 * below. The content server is process-wide and started only once, while each AppHost keeps its
 * own activity stack.
 */
package com.melvera.redkangaroo.xiaomi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import com.melvera.redkangaroo.xiaomi.db.RedKangarooDbHelper;
import com.melvera.redkangaroo.xiaomi.network.RequestManager;
import com.melvera.redkangaroo.xiaomi.util.PhoneInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import contentserver.ContentServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/**
 * Does the host's part for the start and the tests, as Android would: the content server
 * replacement behind the JVM's proxy setting, started services created with their intent,
 * activities the app asks for started, results handed back, the main looper run in real time.
 */
public final class AppHost {

	/**
	 * Process-wide and shared by every AppHost, so all tests in one JVM talk to the same server.
	 */
	private static ContentServer server;
	/** The telephony device id of the host's device. */
	public static final String DEVICE_ID = "860000000000000";

	/** Activities the app runs, the top one last. */
	public final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
	/**
	 * Kept parallel to stack, one entry per activity. The entry holds the request code the
	 * activity was started with, or -1 when it was launched directly and returns no result.
	 */
	private final List<Integer> requestCodes = new ArrayList<Integer>();
	/**
	 * Static because StartRecorder, a shadow with no link to any host, fills it. step drains it in
	 * order, and NewProcess clears it at each app start.
	 */
	private static final List<Intent> STARTED = new ArrayList<Intent>();
	/** Services made here for a start, by class name. */
	private final Map<String, Service> services = new HashMap<String, Service>();
	/**
	 * Counts starts across all services, so the first start in this host gets id 1, the second
	 * gets 2, and so on.
	 */
	private int startId;

	/**
	 * Synchronized so the server starts only once, however many hosts are made.
	 */
	public static synchronized ContentServer server() {
		if (server == null) {
			server = ContentServer.start();
			// These JVM proxy properties send the app's HTTP connections to the local server
			// instead of the real hosts.
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(server.port()));
		}
		return server;
	}

	/**
	 * Building a host ensures the server is running before any activity can make a request.
	 */
	public AppHost() {
		server();
	}

	public <T extends Activity> T launch(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent);
		stack.add(controller);
		// Directly launched activities expect no result; step overwrites this entry when the
		// launch comes from a for-result start.
		requestCodes.add(-1);
		// The controller is pushed before setup, so top() already returns this activity while its
		// onCreate, onStart and onResume run.
		controller.setup();
		return controller.get();
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/**
	 * Presses a remote key on the top activity's window as Android would: the activity gets the
	 * key first, then the window (MENU, BACK), and an arrow key none takes moves the focus.
	 */
	public void press(int keyCode) {
		// Keys go to the decor view, not to the activity, so the same dispatch path a real window
		// uses decides who handles them.
		View window = top().getWindow().getDecorView();
		// The ACTION_DOWN result decides whether focus moves. ACTION_UP is still sent so that
		// handlers which act on release also fire.
		boolean taken = window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		int direction;
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_LEFT: direction = View.FOCUS_LEFT; break;
		case KeyEvent.KEYCODE_DPAD_UP: direction = View.FOCUS_UP; break;
		case KeyEvent.KEYCODE_DPAD_RIGHT: direction = View.FOCUS_RIGHT; break;
		case KeyEvent.KEYCODE_DPAD_DOWN: direction = View.FOCUS_DOWN; break;
		default: return;
		}
		View focused = window.findFocus();
		// Focus moves only when no handler took the key and some view has focus. For example, an
		// unhandled DPAD_RIGHT moves focus to the view found to the right.
		View next = taken || focused == null ? null : focused.focusSearch(direction);
		if (next != null) {
			next.requestFocus(direction);
		}
	}

	/** Runs the main looper for the given real time, doing the host's part as it goes. */
	public void run(double seconds) {
		runUntil(() -> false, seconds);
	}

	/** Runs as run does until done holds, for at most the given real time; returns done. */
	public boolean runUntil(BooleanSupplier done, double seconds) {
		// The deadline is in real time: 0.8 s gives a deadline 800,000,000 ns ahead, which is at
		// most about 40 ticks.
		long end = System.nanoTime() + (long) (seconds * 1e9);
		do {
			// The condition is checked before each tick, so a condition that already holds returns
			// at once without running the looper.
			if (done.getAsBoolean()) {
				return true;
			}
			try {
				// The real sleep gives background threads, such as network and image loading, time
				// to post their results before the looper runs them.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
			// Advances the paused looper's clock by 20 ms, so delayed messages fall due at the
			// pace of real time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			// Runs after the looper so that starts and finishes posted during this tick are
			// handled in the same tick.
			step();
		} while (System.nanoTime() < end);
		return done.getAsBoolean();
	}

	private void step() {
		// Services are started first, in the order the app asked for them.
		while (!STARTED.isEmpty()) {
			startService(STARTED.remove(0));
		}
		ShadowActivity.IntentForResult started;
		// Plain startActivity calls also arrive here, with a negative request code. An intent with
		// no component, or one whose class is not found, is taken off the list and dropped.
		while (top() != null && (started = shadowOf(top()).getNextStartedActivityForResult()) != null) {
			Class<? extends Activity> type = activityClass(started.intent);
			if (type != null) {
				// The current top is paused before the new activity goes through setup on top of
				// it.
				stack.get(stack.size() - 1).pause();
				launch(type, started.intent);
				// Replaces the -1 that launch recorded, so the result goes back when this activity
				// finishes.
				requestCodes.set(requestCodes.size() - 1, started.requestCode);
			}
		}
		// The scan runs from the top down, so removing index i never shifts entries that are still
		// to be checked.
		for (int i = stack.size() - 1; i >= 0; i--) {
			Activity activity = stack.get(i).get();
			if (!activity.isFinishing()) {
				continue;
			}
			// wasTop is computed before the removal. After the removal, top() already returns the
			// activity below.
			boolean wasTop = i == stack.size() - 1;
			ActivityController<? extends Activity> done = stack.remove(i);
			int requestCode = requestCodes.remove(i);
			done.pause().stop().destroy();
			if (wasTop && top() != null) {
				// Only starts made for a result, with a code of 0 or more, get onActivityResult,
				// carrying the code and data the finishing activity set.
				if (requestCode >= 0) {
					ShadowActivity shadow = shadowOf(activity);
					shadowOf(top()).callOnActivityResult(requestCode, shadow.getResultCode(),
							shadow.getResultIntent());
				}
				// Only a newly exposed top is resumed. Finishing an activity below the top leaves
				// the top as it is.
				stack.get(stack.size() - 1).resume();
			}
		}
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(Intent intent) {
		// Implicit intents name no class, so they are not launched.
		if (intent.getComponent() == null) {
			return null;
		}
		try {
			// The cast is unchecked: a component that names a class which is not an Activity is
			// not caught here.
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

	/**
	 * Android keeps one instance a service: the one Robolectric made for a bind gets the start,
	 * and one made here for a start serves the binds and starts after it.
	 */
	@SuppressWarnings("unchecked")
	private void startService(Intent intent) {
		// Assumes an explicit intent, because the component's class name is the key in services.
		String name = intent.getComponent().getClassName();
		// The order of checks is: a service already made here, then one Robolectric made for an
		// earlier bindService, then null.
		Service service = services.containsKey(name) ? services.get(name) : boundService(intent.getComponent());
		if (service == null) {
			try {
				// create() runs onCreate before the first onStartCommand, as the system would do.
				service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create().get();
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
			// Registers this instance's binder, so later bindService calls connect to the same
			// service instead of a new one.
			shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(intent.getComponent(),
					service.onBind(intent));
			services.put(name, service);
		}
		// Flags are 0, and the start id rises by one with each start.
		service.onStartCommand(intent, 0, ++startId);
	}

	/**
	 * Returns null when no bindService has created an instance for the component.
	 */
	private static Service boundService(ComponentName component) {
		// Reads Robolectric's private bookkeeping by field name, so it depends on those field
		// names in the Robolectric version in use.
		Object bound = ReflectionHelpers.getField(Shadow.extract(ShadowInstrumentation.getInstrumentation()),
				"realBoundServices");
		Object record = ((Map<?, ?>) ReflectionHelpers.getField(bound, "records")).get(component);
		// A record's service field holds the instance that the bind created.
		return record == null ? null : (Service) ReflectionHelpers.getField(record, "service");
	}

	/** Records the app's startService calls; bindService calls are not starts. */
	@Implements(className = ShadowContextImpl.CLASS_NAME)
	public static class StartRecorder extends ShadowContextImpl {
		@Implementation
		@Override
		protected ComponentName startService(Intent intent) {
			// Recorded before delegating, so step starts the service on its next tick.
			STARTED.add(intent);
			// Delegating keeps Robolectric's own record of started services intact.
			return super.startService(intent);
		}
	}

	/**
	 * The app in a process of its own for each test: the singletons an earlier test left are gone
	 * before the content provider and the app start, as in a new process.
	 */
	public static class NewProcess extends RedKangaroo {
		@Override
		protected void attachBaseContext(Context base) {
			// Starts queued by the previous test's app must not start services in this one.
			STARTED.clear();
			// Each singleton is reset before super.attachBaseContext, which in turn runs before
			// the content provider and onCreate, so both build fresh instances.
			ReflectionHelpers.setStaticField(RequestManager.class, "instance", null);
			RedKangarooDbHelper helper = ReflectionHelpers.getStaticField(RedKangarooDbHelper.class, "instance");
			// The old database helper is closed before being dropped, so its open connection does
			// not carry into the new test.
			if (helper != null) {
				helper.close();
				ReflectionHelpers.setStaticField(RedKangarooDbHelper.class, "instance", null);
			}
			ReflectionHelpers.setStaticField(PhoneInfo.class, "instance", null);
			// The image loader is destroyed only if it was initialised, and the new app start
			// initialises it again.
			if (ImageLoader.getInstance().isInited()) {
				ImageLoader.getInstance().destroy();
			}
			// Must come after the resets, so nothing that runs during attach sees the previous
			// test's objects.
			super.attachBaseContext(base);
		}

		/**
		 * The host is a television worked with a remote, so out of touch mode, whose media player
		 * plays any audio for 5 s, and has a telephony device id, as the statistics library needs.
		 */
		@Override
		public void onCreate() {
			// Non-touch mode makes views take focus as they do under a remote, which the focus and
			// key tests rely on.
			new Instrumentation().setInTouchMode(false);
			// Every media source reports a 5000 ms duration with no preparation delay.
			ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
			// Set before super.onCreate, so the app start already reads this id.
			shadowOf(getSystemService(TelephonyManager.class)).setDeviceId(DEVICE_ID);
			// The app's own start runs last, after the host device is fully set up.
			super.onCreate();
		}
	}

	/** The texts and list items the view tree shows, one a line. */
	public static List<String> texts(View view) {
		List<String> lines = new ArrayList<String>();
		collect(view, lines);
		return lines;
	}

	/**
	 * Walks the tree depth-first in child order, so the lines come out in layout order.
	 */
	private static void collect(View view, List<String> lines) {
		// GONE and INVISIBLE views are skipped together with everything under them.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.length() > 0) {
				lines.add(text.toString());
			}
		} else if (view instanceof AdapterView) {
			Adapter adapter = ((AdapterView<?>) view).getAdapter();
			// A missing adapter counts as no items.
			int count = adapter == null ? 0 : adapter.getCount();
			for (int i = 0; i < count; i++) {
				List<String> item = new ArrayList<String>();
				// Each item's view is built fresh from the adapter, with no view to reuse, so
				// off-screen items are listed too. The adapter's on-screen children are not walked
				// again.
				collect(adapter.getView(i, null, (ViewGroup) view), item);
				// One line per item, with its texts joined: item 0 with the texts "a" and "b"
				// gives "[0] a | b".
				lines.add("[" + i + "] " + String.join(" | ", item));
			}
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), lines);
			}
		}
	}
}
