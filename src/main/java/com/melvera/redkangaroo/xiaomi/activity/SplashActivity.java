/*
 * Runs at launch: starts and binds MessageService, shows a splash image, and then either opens
 * MainActivity or starts token verification. onCreate takes launch data from an extra or the
 * intent's data URI. It loads the splash from a cache file derived from the stored splash path, or
 * through ImageLoader when there is no usable file. It then looks for a running task in this
 * package whose base activity is MainActivity and posts 102 if one is found, or 100 if not.
 * MessageHandler opens the main screen on 102, runs VerifyTokenTask on 100, and shows the network
 * error dialog on 108; a RESULT_OK from that dialog retries the check, and any other result
 * finishes.
 */
package com.melvera.redkangaroo.xiaomi.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.melvera.redkangaroo.xiaomi.R;
import com.melvera.redkangaroo.xiaomi.RedKangaroo;
import com.melvera.redkangaroo.xiaomi.service.MessageService;
import com.melvera.redkangaroo.xiaomi.task.UserActionTask;
import com.melvera.redkangaroo.xiaomi.task.VerifyTokenTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

public class SplashActivity extends BaseActivity {
	public static final String TAG = SplashActivity.class.getCanonicalName();
	// message codes registered with the message service
	private static final int[] messageCodes = { 117, 118, };
	/**
	 * Request code for the network error dialog, matched in onActivityResult.
	 */
	private static final int REQUEST_NETWORK_ERROR = 2;
	private SharedPreferences preferences;
	/**
	 * The current verification task. It is cancelled and replaced on each 100 message and
	 * cancelled in onDestroy.
	 */
	private VerifyTokenTask loadTask;
	private ServiceConnection serviceConnection;

	private ImageView splashView;
	private MessageHandler handler;
	private String packageName;
	/**
	 * Set from a non-empty "key_launch_data" extra, else from the intent's data URI, else null.
	 */
	private String launchData;
	private ImageLoader imageLoader;
	/**
	 * 0 before any back press, so the first press always shows the toast, since now - 0 is far
	 * over 3000.
	 */
	private long lastBackTime = 0;
	/**
	 * Decoded from the cache file and recycled in onDestroy.
	 */
	private Bitmap splashBitmap;

	public SplashActivity() {
		super();
		imageLoader = ImageLoader.getInstance();
		// The connection is built in the constructor, so it exists before onCreate binds it and
		// onDestroy unbinds it.
		serviceConnection = new MessageServiceConnection(TAG, messageCodes);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		Intent intent = new Intent(this, MessageService.class);
		intent.putExtra("key_message_type", 100);
		// Starting the service as well as binding it keeps it running when this activity unbinds.
		startService(intent);

		splashView = (ImageView) findViewById(R.id.splash);
		handler = new MessageHandler(this);
		replyMessenger = new Messenger(handler);
		bindMessageService(serviceConnection);
		packageName = getPackageName();
		preferences = PreferenceManager.getDefaultSharedPreferences(this);

		Intent launchIntent = getIntent();
		if (null != launchIntent) {
			String launchExtra = launchIntent
					.getStringExtra("key_launch_data");
			Uri data = launchIntent.getData();
			// An empty extra is treated like a missing one and falls through to the data URI.
			if (null != launchExtra && launchExtra.length() > 0) {
				launchData = launchExtra;
			} else if (data != null) {
				launchData = data.toString();
			} else {
				launchData = null;
			}
		}

		// Without a stored splash path, the layout's own image stays on screen.
		String splashUrl = preferences.getString("key_splash", null);
		if (null != splashUrl && splashUrl.length() > 0) {
			// try the cached splash image first
			File imgFile = new File(StorageUtils.getOwnCacheDirectory(this, ".redkangaroo/cache"),
					new Md5FileNameGenerator().generate("http://static.example/imgs" + splashUrl));
			// If the file is missing, cannot be opened or does not decode, splashBitmap stays null
			// and ImageLoader loads splashUrl instead.
			if (imgFile.exists() && imgFile.isFile()) {
				FileInputStream fis = null;
				try {
					fis = new FileInputStream(imgFile);
					BitmapFactory.Options opts = new BitmapFactory.Options();
					// These decoding options let the system free the pixel memory and decode it
					// again from the shared input when needed.
					opts.inPurgeable = true;
					opts.inInputShareable = true;
					splashBitmap = BitmapFactory.decodeStream(fis, null, opts);
				} catch (FileNotFoundException err) {
					/* ignored */
				} finally {
					if (null != fis) {
						try {
							fis.close();
							fis = null;
						} catch (IOException err) {
							/* ignored */
						}
					}
				}
			}
			if (splashBitmap != null) {
				splashView.setImageBitmap(splashBitmap);
			} else {
				// The bundled splash drawable is shown while the image loads and when the URI is
				// empty; the downloaded image is cached on disk.
				DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.splash)
						.showImageForEmptyUri(R.drawable.splash).cacheOnDisk(true).build();
				imageLoader.displayImage(splashUrl, splashView, options);
			}
		}

		RedKangaroo
				.getInstance()
				.setTestMode(preferences.getBoolean("key_test_mode", false));
		boolean isActive = false;
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		// On newer Android versions getRunningTasks returns only the caller's own tasks, which
		// covers this package check.
		List<ActivityManager.RunningTaskInfo> runningTasks = am
				.getRunningTasks(Integer.MAX_VALUE);
		for (ActivityManager.RunningTaskInfo task : runningTasks) {
			if (task.baseActivity.getClassName().equals(MainActivity.className)
					&& task.baseActivity.getPackageName().equals(packageName)) {
				isActive = true;
				break;
			}
		}

		if (isActive) {
			// the main screen is already running
			handler.sendEmptyMessage(102);
			// Returning here also skips the user-action report below.
			return;
		} else {
			handler.sendEmptyMessage(100);
		}
		new UserActionTask(null, "启动页").start();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Besides unbinding and clearing the keep-screen-on flag, this cancels the verify task and
		// recycles the bitmap so neither outlives the activity.
		unbindService(serviceConnection);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		if (loadTask != null && !loadTask.isCancelled()) {
			loadTask.cancel(true);
		}

		if (null != splashBitmap && !splashBitmap.isRecycled()) {
			splashBitmap.recycle();
			splashBitmap = null;
		}
	}

	@Override
	public boolean dispatchKeyEvent(final KeyEvent event) {
		boolean handled = false;
		final int action = event.getAction();
		final int keyCode = event.getKeyCode();

		// For example, a press at 10000 ms with lastBackTime 0 shows the toast and stores 10000. A
		// press at 12000 ms (2000 ms later) finishes the activity, while one at 14000 ms would
		// toast again. Only ACTION_DOWN of back is consumed.
		if (action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
			// a second back press within 3 seconds exits
			long now = System.currentTimeMillis();
			if (now - lastBackTime > 3000) {
				Toast.makeText(this,
						getResources().getString(R.string.back_exit),
						Toast.LENGTH_SHORT).show();
				lastBackTime = now;
			} else {
				finish();
			}
			handled = true;
		} else {
			handled = super.dispatchKeyEvent(event);
		}

		return handled;
	}

	private static final class MessageHandler extends Handler {
		private final WeakReference<SplashActivity> activityRef;

		public MessageHandler(SplashActivity activity) {
			activityRef = new WeakReference<SplashActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			SplashActivity activity = activityRef.get();
			if (activity != null) {
				switch (msg.what) {
				case 102: {
					activity.openMain();
				}
					break;
				case 100: {
					// Any earlier task is cancelled first, so a retry from the error dialog leaves
					// only one verification running.
					if (activity.loadTask != null
							&& !activity.loadTask.isCancelled()) {
						activity.loadTask.cancel(true);
					}
					// The task gets this handler, so messages it posts are handled here.
					activity.loadTask = new VerifyTokenTask(activity,
							activity.handler);
					activity.loadTask.execute();

				}
					break;
				case 108: {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.setClass(activity, NetworkErrorDialogActivity.class);
					activity.startActivityForResult(intent,
							REQUEST_NETWORK_ERROR);
				}
					break;
				default:
					super.handleMessage(msg);
					break;
				}
			}

		}
	}

	/**
	 * Finishing after starting MainActivity takes the splash off the back stack.
	 */
	private final void openMain() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setClass(this, MainActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_NETWORK_ERROR: {
			// RESULT_OK posts 100 and verifies again; a cancelled or any other result closes the
			// splash.
			if (resultCode == Activity.RESULT_OK) {
				handler.sendEmptyMessage(100);
			} else {
				finish();
			}
		}
			break;
		}
	}

}
