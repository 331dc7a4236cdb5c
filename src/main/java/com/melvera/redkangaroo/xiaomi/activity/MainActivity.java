/*
 * Builds the home screen: buttons that open other activities, a cover-flow of video categories and
 * an optional promotional image. When MainHandler receives code 141, the activity sends a category
 * request and a cover-info request; replies return as code 118 with request codes 1600 and 1300.
 * handleCategoriesResult inflates the cover-flow into categoryView over the categories list, which
 * onItemClick and the Enter-key path in dispatchKeyEvent index into. handleCoverInfoResult either
 * loads the image into activeImage or swaps the active button for the QR code and history button.
 * Back hides that image first, then needs two presses within 3 seconds to leave.
 */
package com.melvera.redkangaroo.xiaomi.activity;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.http.HttpResponseCache;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.melvera.redkangaroo.xiaomi.R;
import com.melvera.redkangaroo.xiaomi.RedKangaroo;
import com.melvera.redkangaroo.xiaomi.adapter.CoverflowAdapter;
import com.melvera.redkangaroo.xiaomi.api.CategoryRequests;
import com.melvera.redkangaroo.xiaomi.api.CoverRequests;
import com.melvera.redkangaroo.xiaomi.model.BookCategory;
import com.melvera.redkangaroo.xiaomi.task.UserActionTask;
import com.melvera.redkangaroo.xiaomi.util.CommonUtils;
import com.umeng.update.UmengUpdateAgent;

import it.moondroid.coverflow.components.ui.containers.FeatureCoverFlow;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {

	/** class's canonical name. */
	public static final String className = MainActivity.class
			.getCanonicalName();

	/** message action codes this activity received. */
	private static final int[] messageCodes = { 141, 117, 118 };

	/**
	 * all
	 */
	private ImageView allButton;
	/**
	 * ebook
	 */
	private ImageView ebookButton;

	/**
	 * audio
	 */
	private ImageView audioButton;

	ImageView qrcodeImage;
	ImageView historyButton;

	ImageView activeButton;

	/**
	 * focusBackground and coverFlow stay null until a non-empty category reply inflates the
	 * cover-flow, which is why the key handlers check both.
	 */
	ImageView focusBackground;
	ImageView activeImage;
	private FeatureCoverFlow coverFlow;
	private CoverflowAdapter categoryAdapter;

	ImageLoader imageLoader;

	SharedPreferences preferences;

	private RelativeLayout categoryView;

	/**
	 * Time of the back press that last showed the exit toast, in ms since the epoch; 0 means none
	 * yet.
	 */
	private long lastBackPressTime = 0;

	private ViewStub loadingStub;
	private LinearLayout loadingView;
	private LinearLayout errorView;
	private Button refreshButton;

	MainHandler messageHandler;

	/**
	 * Cover URL from cover-info replies; a reply without coverpath leaves the previous value, and
	 * it is passed as "uri" to ActiveActivity, possibly null.
	 */
	String coverPath = null;

	/**
	 * hold video categories.
	 */
	private final ArrayList<BookCategory> categories = new ArrayList<BookCategory>();

	/**
	 * service connection for message service.
	 */
	private ServiceConnection serviceConnection = new MessageServiceConnection(
			className, messageCodes);

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_layout);

		imageLoader = ImageLoader.getInstance();

		// dispatchKeyEvent and onKeyDown read activeImage's visibility on every key, so it is
		// looked up before anything else that could fail.
		activeImage = (ImageView) findViewById(R.id.active_img);

		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// configure handler and register for message service
		messageHandler = new MainHandler(this);
		replyMessenger = new Messenger(messageHandler);

		bindMessageService(serviceConnection);

		allButton = (ImageView) findViewById(R.id.action_all);
		allButton.setOnClickListener(this);

		ebookButton = (ImageView) findViewById(R.id.action_ebook);
		ebookButton.setOnClickListener(this);

		audioButton = (ImageView) findViewById(R.id.action_audio);
		audioButton.setOnClickListener(this);

		qrcodeImage = (ImageView) findViewById(R.id.qrcode_img);

		historyButton = (ImageView) findViewById(R.id.action_history);
		historyButton.setOnClickListener(this);

		activeButton = (ImageView) findViewById(R.id.action_active);
		activeButton.setOnClickListener(this);

		loadingStub = (ViewStub) findViewById(R.id.loading_stub);
		errorView = (LinearLayout) findViewById(R.id.error_view);
		refreshButton = (Button) findViewById(R.id.action_refresh);
		refreshButton.setOnClickListener(this);
		categoryView = (RelativeLayout) findViewById(R.id.category_view);

		// Installs an HTTP response cache of 20 * 1024 * 1024 = 20,971,520 bytes in an "http"
		// folder under the app cache dir; a failed install is only logged and startup continues.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			try {
				File httpCacheDir = new File(getCacheDir(), "http");
				long httpCacheSize = 20 * 1024 * 1024; // 20 MiB
				HttpResponseCache.install(httpCacheDir, httpCacheSize);
			} catch (IOException e) {
				Log.e("rk", "HTTP response cache installation failed:" + e);
			}
		}
		// Starts the Umeng update check; onDestroy resets the agent with setDefault.
		UmengUpdateAgent.update(this);

		new UserActionTask(null, "主界面").start();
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

		unregisterAndUnbind(serviceConnection, className, messageCodes);
		// Flushes the installed cache so entries from this session are written; getInstalled is
		// null if the install in onCreate failed.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			HttpResponseCache cache = HttpResponseCache.getInstalled();
			if (cache != null) {
				cache.flush();
			}
		}
		UmengUpdateAgent.setDefault();

		// Drops any hideActiveImageTask still queued on messageHandler.
		messageHandler.removeCallbacks(hideActiveImageTask);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view,
			final int position, final long id) {
		// The position is reduced modulo the category count, e.g. position 7 with 5 categories
		// opens index 2. This listener is only attached to the cover-flow, which exists only after
		// a non-empty result.
		final int categoryIndex = (position) % categories.size();
		final BookCategory category = categories.get(categoryIndex);

		final Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setClass(this, VideoCategoryDetailActivity.class);
		intent.putExtra("key_video_category_id", category.id);
		intent.putExtra("key_video_category_name", category.name);
		startActivity(intent);
	}

	@Override
	public void onClick(final View view) {
		switch (view.getId()) {
		case R.id.action_refresh:
			loadCategories();
			break;

		case R.id.action_all:
			final Intent intent_all = new Intent(Intent.ACTION_VIEW);
			intent_all.setClass(this, AllActivity.class);
			startActivity(intent_all);
			break;
		case R.id.action_ebook:
			final Intent intent_ebook = new Intent(Intent.ACTION_VIEW);
			intent_ebook.setClass(this, AllEbookActivity.class);
			startActivity(intent_ebook);
			break;
		case R.id.action_active:
			final Intent intent_active = new Intent(Intent.ACTION_VIEW);
			intent_active.putExtra("uri", coverPath);
			intent_active.setClass(this, ActiveActivity.class);
			startActivity(intent_active);
			break;
		case R.id.action_audio:
			final Intent intent_audio = new Intent(Intent.ACTION_VIEW);
			intent_audio.setClass(this, AllAudioActivity.class);
			startActivity(intent_audio);
			break;
		case R.id.action_history:
			final Intent intent_history = new Intent(Intent.ACTION_VIEW);
			intent_history.setClass(this, VideoHistoryActivity.class);
			startActivity(intent_history);
			break;
		default:
			break;
		}
	}

	/**
	 * Back is always consumed: it hides the promotional image if shown, else a press shows a toast
	 * and a second one within 3000 ms finishes; presses at 10,000 and 12,500 ms exit, at 10,000
	 * and 13,500 ms only toast again. Enter and D-pad center are swallowed while the image shows
	 * and open the category under the cover-flow's scroll position when it has focus. Remaining
	 * events first sync focusBackground with the cover-flow's focus, then go to the default
	 * dispatch.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean processed = false;
		int action = event.getAction();
		int keyCode = event.getKeyCode();
		if (action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
			if (activeImage.getVisibility() == View.VISIBLE) {
				activeImage.setVisibility(View.GONE);
			} else {
				long currentTime = System.currentTimeMillis();
				if (currentTime - lastBackPressTime > 3000) {
					Toast.makeText(this, getResources().getString(R.string.back_exit), Toast.LENGTH_SHORT).show();
					lastBackPressTime = currentTime;
				} else {
					finish();
				}

			}

			return true;
		} else if (action == KeyEvent.ACTION_DOWN
				&& (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER)) {
			if (activeImage.getVisibility() == View.VISIBLE) {
				return true;
			}
			if (coverFlow != null
					&& coverFlow.isFocused()) {

				final int categoryIndex = coverFlow.getScrollPosition() % categories.size();
				final BookCategory category = categories.get(categoryIndex);

				final Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.setClass(this, VideoCategoryDetailActivity.class);
				intent.putExtra("key_video_category_id", category.id);
				intent.putExtra("key_video_category_name", category.name);
				startActivity(intent);
				return true;
			}	
		}

		if (coverFlow != null && focusBackground != null) {
			if (coverFlow.isFocused()) {
				focusBackground.setVisibility(View.VISIBLE);
			} else {
				focusBackground.setVisibility(View.GONE);
			}
		}
		processed = super.dispatchKeyEvent(event);
		return processed;
	}

	/**
	 * Returns true for every key while the image is visible; when the cover-flow has focus the key
	 * goes to its own onKeyDown, otherwise false is returned.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean processed = false;
		if (activeImage.getVisibility() == View.VISIBLE) {
			processed = true;
		} else if (coverFlow != null && focusBackground != null) {
			if (coverFlow.isFocused()) {
				focusBackground.setVisibility(View.VISIBLE);
				processed = coverFlow.onKeyDown(keyCode, event);
			} else {
				focusBackground.setVisibility(View.GONE);
			}
		}

		return processed;
	}

	/**
	 * Shows the loading view, inflating the stub on first use, hides the error view and sends the
	 * category request with the stored token, null if none.
	 */
	private final void loadCategories() {

		if (loadingView != null) {
			if (loadingView.getVisibility() != View.VISIBLE) {
				loadingView.setVisibility(View.VISIBLE);
			}
		} else {
			if (loadingStub != null) {
				loadingView = (LinearLayout) loadingStub.inflate();
			}
		}

		if (errorView != null && errorView.getVisibility() != View.GONE) {
			errorView.setVisibility(View.GONE);
		}

		final SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		final String token = preferences
				.getString("key_user_token", null);
		HashMap<String, Object> values = new HashMap<String, Object>();
		values.put("token", token);

		sendBundleMessage(CategoryRequests.CategoryListRequest.encode(values));
	}

	/**
	 * dataArray[0] is the status text and dataArray[1] the JSON body; code 1 with a
	 * resvideocategories array is success, and categories for which BookCategory.fromJson returns
	 * null are skipped.
	 */
	private final void handleCategoriesResult(final Bundle bundle) {
		String[] dataArray;
		boolean bSuccess = false;
		final ArrayList<BookCategory> categoryList = new ArrayList<BookCategory>();

		if (bundle != null) {
			dataArray = bundle.getStringArray("key_received_data");

			if (dataArray[0].equals("200") && CommonUtils.isValidJson(dataArray[1])) {
				try {
					final JSONObject response = new JSONObject(dataArray[1]);
					switch (response.getInt("code")) {
					case 0:
						bSuccess = false;
						break;

					case 1:
						if (response.has("resvideocategories")) {
							final JSONArray jsonArray = response
									.getJSONArray("resvideocategories");
							final int count = jsonArray.length();
							for (int index = 0; index < count; index++) {
								final BookCategory category = BookCategory
										.fromJson(jsonArray.getJSONObject(index));
								if (category != null) {
									categoryList.add(category);
								}
							}
							bSuccess = true;
						} else {
							bSuccess = false;
						}
					}
				} catch (final JSONException e) {
					Log.e("rk",
							"can not parseVideo category: " + e.getMessage());
				}
			}
		}

		if (loadingView != null && loadingView.getVisibility() != View.GONE) {
			loadingView.setVisibility(View.GONE);
		}


		// A non-empty result is appended to categories, then coverflow_layout is inflated into
		// categoryView, the adapter is given the list, and the cover-flow takes focus and scrolls
		// to position 1.
		if (bSuccess
				&& categoryList.size() > 0) {
			Log.d("rk", "categories.size =" + categoryList.size());
			categories.addAll(categoryList);
			RelativeLayout view = (RelativeLayout) LayoutInflater.from(this)
					.inflate(R.layout.coverflow_layout, categoryView);
			
			focusBackground = (ImageView)view.findViewById(R.id.focuse_bg);

			coverFlow = (FeatureCoverFlow) view.findViewById(R.id.coverflow);
			categoryAdapter = new CoverflowAdapter(this);
			categoryAdapter.setItems(categories);
			coverFlow.setAdapter(categoryAdapter);
			coverFlow.requestFocus();
			coverFlow.scrollToPosition(1);
			focusBackground.setVisibility(View.VISIBLE);
			coverFlow.setOnItemClickListener(this);
			coverFlow.setOnScrollPositionListener(new MainCoverFlowListener(
					this));

		}
		// The error view follows all categories held so far, not this reply: with earlier
		// categories present, a failed reply keeps it hidden.
		if (categories.size() > 0) {
			if (errorView != null && errorView.getVisibility() != View.GONE) {
				errorView.setVisibility(View.GONE);
			}
		} else {
			if (errorView != null && errorView.getVisibility() != View.VISIBLE) {
				errorView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Sends the token and RedKangaroo's channel as "type"; the reply returns as code 118 with
	 * request code 1300. The manifest meta-data read here is only logged.
	 */
	public void requestCoverInfo() {
		Log.d("rk",
				"UMENG_CHANNEL ="
						+ readMetaData(this, "UMENG_CHANNEL"));
		final String token = preferences
				.getString("key_user_token", null);
		HashMap<String, Object> values = new HashMap<String, Object>();
		values.put("token", token);
		values.put("type", RedKangaroo.getInstance().getUmengChannel());

		sendBundleMessage(CoverRequests.CoverInfoRequest.encode(values));

	}

	/**
	 * Code 1 counts as success even when neither hasad nor coverpath is present; hasad then stays
	 * -1.
	 */
	private final void handleCoverInfoResult(final Bundle bundle) {
		String[] dataArray;
		boolean bSuccess = false;
		int hasad = -1;
		if (bundle != null) {
			dataArray = bundle.getStringArray("key_received_data");
			if (dataArray[0].equals("200") && CommonUtils.isValidJson(dataArray[1])) {
				try {
					final JSONObject response = new JSONObject(dataArray[1]);

					int jsonCode = response.getInt("code");
					switch (jsonCode) {
					case 0:
						bSuccess = false;
						break;

					case 1:
						if (response.has("hasad")) {
							hasad = response.getInt("hasad");
							Log.d("rk", "hasad="
									+ response.getInt("hasad"));
						}

						if (response.has("coverpath")) {
							coverPath = response.getString("coverpath");
							Log.d("rk", "coverpath="
									+ response.getString("coverpath"));
						}
						bSuccess = true;
						break;

					}
				} catch (final JSONException e) {
					Log.e("rk", "can not parse stroies: " + e.getMessage());
				}
			}
		}

		// The image is loaded only when hasad is 1 and a coverPath is known; every other outcome,
		// failure included, hides the active button and shows the QR code and history button.
		if (bSuccess) {
			if (hasad == 1 && coverPath != null) {
				imageLoader.displayImage(coverPath,
						activeImage, new MainImageLoadingListener(
								this));
			} else {
				activeButton.setVisibility(View.GONE);
				qrcodeImage.setVisibility(View.VISIBLE);
				historyButton.setVisibility(View.VISIBLE);
			}

		} else {
			activeButton.setVisibility(View.GONE);
			qrcodeImage.setVisibility(View.VISIBLE);
			historyButton.setVisibility(View.VISIBLE);

		}
	}

	/**
	 * Reads a string from the application's manifest meta-data; returns null for a null context,
	 * an empty name, a missing package or an absent key, and does not throw NameNotFoundException.
	 */
	public static String readMetaData(Context context, String name) {
		String meta = null;

		if (context != null && !TextUtils.isEmpty(name)) {
			try {
				PackageManager pm = context.getPackageManager();
				if (pm != null) {
					ApplicationInfo info = pm
							.getApplicationInfo(context.getPackageName(),
									PackageManager.GET_META_DATA);
					if (info != null && info.metaData != null) {
						meta = info.metaData.getString(name);
					}
				}
			} catch (PackageManager.NameNotFoundException ex) {
				ex.printStackTrace();
			}
		}

		return meta;
	}

	Runnable hideActiveImageTask = new MainHideRunnable(this);

	/**
	 * Holds the activity weakly so queued messages do not keep it alive; once it is collected,
	 * messages are ignored. Each 141 sends one category and one cover-info request.
	 */
	static final class MainHandler extends Handler {

		private final WeakReference<MainActivity> activityRef;

		public MainHandler(MainActivity activity) {
			super();
			activityRef = new WeakReference<MainActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			MainActivity activity = activityRef.get();
			if (activity != null) {
				final Bundle bundle = msg.getData();
				final int requestCode = bundle == null ? 0 : bundle
						.getInt("key_request_code");
				switch (msg.what) {

				case 118: // cover info and categories
					// Under 118, request code 1300 is cover info and 1600 is categories. Any
					// other code is ignored.
					if (requestCode == 1300) {
						activity.handleCoverInfoResult(bundle);
						break;
					}
					if (requestCode == 1600) {
						activity.handleCategoriesResult(bundle);
					}
					break;

				case 141:
					activity.loadCategories();
					activity.requestCoverInfo();
					break;

				default:
					super.handleMessage(msg);
					break;

				}
			}
		}

	}

}
