/*
 * Launches one chosen activity in an AppHost, configured from system properties, runs it, replays
 * remote keys, and then dumps the resulting state. It asserts nothing: its output is the printed
 * top activity and texts, the statistics records the shared server has received, and a PNG of the
 * top window.
 */
package com.melvera.redkangaroo.xiaomi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.View;

import com.melvera.redkangaroo.xiaomi.activity.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in its host (run by name, see the README): -Dscreen names the activity to launch
 * (SplashActivity by default), -Dextras gives its string extras as name=value,name=value,
 * -Dseconds how long the main looper runs, -Dkeys the remote keys pressed then, a second apart
 * (DPAD_UP,DPAD_CENTER). Prints the activity on top with what it shows and the
 * statistics records the server received, and writes its screenshot to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		String screen = System.getProperty("screen", SplashActivity.class.getName());
		// A bare class name gets the app's activity package, so "MainActivity" names
		// com.melvera.redkangaroo.xiaomi.activity.MainActivity.
		if (!screen.contains(".")) {
			screen = "com.melvera.redkangaroo.xiaomi.activity." + screen;
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Class.forName(screen));
		String extras = System.getProperty("extras", "");
		// Only pairs whose '=' comes after at least one character are kept. "a=b=c" puts "b=c"
		// under a, while "=x" and the empty default add nothing.
		for (String pair : extras.split(",")) {
			int at = pair.indexOf('=');
			if (at > 0) {
				intent.putExtra(pair.substring(0, at), pair.substring(at + 1));
			}
		}
		AppHost host = new AppHost();
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(screen);
		host.launch(type, intent);
		// The looper runs for 8 seconds when no seconds property is given.
		host.run(Double.parseDouble(System.getProperty("seconds", "8")));
		for (String key : System.getProperty("keys", "").split(",")) {
			// Empty entries are skipped, and pressing stops once the app has closed every
			// activity.
			if (!key.isEmpty() && host.top() != null) {
				// "DPAD_UP" becomes KEYCODE_DPAD_UP, and each press is followed by one second of
				// looper time.
				host.press(KeyEvent.keyCodeFromString("KEYCODE_" + key));
				host.run(1);
			}
		}

		Activity top = host.top();
		if (top == null) {
			System.out.println("== no activity left: the app closed");
			return;
		}
		View root = top.getWindow().getDecorView();
		System.out.println("== on top: " + top.getClass().getName());
		for (String line : AppHost.texts(root)) {
			System.out.println("  " + line);
		}
		// Lists every record the server holds, including records from earlier runs in the same
		// JVM.
		for (String record : AppHost.server().statistics()) {
			System.out.println("== statistics received: " + record);
		}
		// Each side is at least 1 pixel, because a bitmap cannot have a zero width or height,
		// which is the case when the window was never laid out.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory.
		File file = new File("target/screen.png");
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("== screenshot: " + file.getAbsolutePath());
	}
}
