package com.melvera.redkangaroo.xiaomi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import contentserver.ContentServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * Does the host's part for the start and the tests, as Android would: the content server
 * replacement behind the JVM's proxy setting, started services created with their intent,
 * activities the app asks for started, results handed back, the main looper run in real time.
 */
public final class AppHost {

	private static ContentServer server;

	/** Activities the app runs, the top one last. */
	public final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
	private final List<Integer> requestCodes = new ArrayList<Integer>();
	/** Services the app started, in order. */
	public final List<Service> services = new ArrayList<Service>();

	public static synchronized ContentServer server() {
		if (server == null) {
			server = ContentServer.start();
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(server.port()));
		}
		return server;
	}

	public AppHost() {
		server();
	}

	public <T extends Activity> T launch(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent);
		stack.add(controller);
		requestCodes.add(-1);
		controller.setup();
		return controller.get();
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/** Runs the main looper for the given real time, doing the host's part as it goes. */
	public void run(double seconds) {
		long end = System.nanoTime() + (long) (seconds * 1e9);
		do {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			step();
		} while (System.nanoTime() < end);
	}

	private void step() {
		Intent service;
		while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			services.add(startService(service));
		}
		Activity top = top();
		if (top != null && top.isFinishing()) {
			ActivityController<? extends Activity> done = stack.remove(stack.size() - 1);
			int requestCode = requestCodes.remove(requestCodes.size() - 1);
			ShadowActivity shadow = shadowOf(done.get());
			done.pause().stop().destroy();
			Activity caller = top();
			if (caller != null) {
				if (requestCode >= 0) {
					shadowOf(caller).callOnActivityResult(requestCode, shadow.getResultCode(),
							shadow.getResultIntent());
				}
				stack.get(stack.size() - 1).resume();
			}
			top = caller;
		}
		if (top == null) {
			return;
		}
		ShadowActivity.IntentForResult started;
		while ((started = shadowOf(top).getNextStartedActivityForResult()) != null) {
			Class<? extends Activity> type = activityClass(started.intent);
			if (type == null) {
				continue;
			}
			if (!top.isFinishing()) {
				stack.get(stack.size() - 1).pause();
			}
			launch(type, started.intent);
			requestCodes.set(requestCodes.size() - 1, started.requestCode);
			top = top();
		}
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(Intent intent) {
		if (intent.getComponent() == null) {
			return null;
		}
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

	@SuppressWarnings("unchecked")
	private static Service startService(Intent intent) {
		try {
			Class<? extends Service> type = (Class<? extends Service>) Class
					.forName(intent.getComponent().getClassName());
			return Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The texts and list items the view tree shows, one a line. */
	public static List<String> texts(View view) {
		List<String> lines = new ArrayList<String>();
		collect(view, lines);
		return lines;
	}

	private static void collect(View view, List<String> lines) {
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
			int count = adapter == null ? 0 : adapter.getCount();
			for (int i = 0; i < count; i++) {
				List<String> item = new ArrayList<String>();
				collect(adapter.getView(i, null, (ViewGroup) view), item);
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
