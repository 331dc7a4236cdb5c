/*
 * Shows a grid of hot videos loaded through a bound message service, and plays them in sequence.
 * onCreate builds the views and binds the service with a Messenger backed by HotVideoHandler.
 * Message 141 triggers requestStories, which clears the grid, shows loading and sends a video
 * request carrying only the user token. Message 118 with request code 1008 goes to handleResponse,
 * which parses the JSON into the stories list shown by the adapter. After each playback,
 * onActivityResult launches the next video, wrapping to the first.
 */
package com.melvera.redkangaroo.xiaomi.activity;

import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.melvera.redkangaroo.xiaomi.R;
import com.melvera.redkangaroo.xiaomi.RequestEncoder;
import com.melvera.redkangaroo.xiaomi.adapter.ResourceTypeAdapter;
import com.melvera.redkangaroo.xiaomi.task.PlayRecordTask;
import com.melvera.redkangaroo.xiaomi.task.UserActionTask;
import com.melvera.redkangaroo.xiaomi.util.CommonUtils;
import com.melvera.redkangaroo.xiaomi.model.FileResource;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotVideoActivity extends BaseActivity implements
		View.OnClickListener {
	public static final String canonicalName = HotVideoActivity.class
			.getCanonicalName();

	/**
	 * Message codes registered with the service, reused by unregisterAndUnbind in onDestroy so
	 * both calls cover the same set. The handler acts on 141 and 118; 117 falls to its default
	 * branch.
	 */
	private static final int[] requestCodes = { 141, 117, 118 };

	private SharedPreferences preferences;
	private int page = 1;
	private boolean lastPage = false;
	private GridView gridView;
	private ViewStub loadingStub;
	private LinearLayout loadingView;
	private LinearLayout emptyView;
	private Button refreshButton;
	private Button firstButton;
	private Button preButton;
	private Button nextButton;
	private ResourceTypeAdapter adapter;
	private HotVideoHandler handler;
	private long lastTime = 0L;

	/**
	 * Passed to the adapter in onCreate; each change is followed by notifyDataSetChanged. It is
	 * also the list onActivityResult plays from.
	 */
	final ArrayList<FileResource> stories = new ArrayList<FileResource>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hot_layout);

		preferences = PreferenceManager.getDefaultSharedPreferences(this);

		handler = new HotVideoHandler(this);
		// The inherited reply messenger is assigned before bindMessageService, so it is in place
		// when the connection is made.
		replyMessenger = new Messenger(handler);
		// The serviceConnection field is initialised at construction, so it is non-null here
		// although it is declared at the bottom of the class.
		bindMessageService(serviceConnection);
		gridView = (GridView) findViewById(R.id.story_grid);
		adapter = new ResourceTypeAdapter(this, stories);
		loadingStub = (ViewStub) findViewById(R.id.loading_stub);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new HotVideoItemClickListener(this));
		loadingView = (LinearLayout) findViewById(R.id.loading_view);
		emptyView = (LinearLayout) findViewById(R.id.empty_view);
		refreshButton = (Button) findViewById(R.id.action_refresh);
		refreshButton.setOnClickListener(this);
		firstButton = (Button) findViewById(R.id.action_first);
		firstButton.setOnClickListener(this);
		preButton = (Button) findViewById(R.id.action_pre);
		preButton.setOnClickListener(this);
		nextButton = (Button) findViewById(R.id.action_next);
		nextButton.setOnClickListener(this);
		// Paging controls start hidden, and each successful load hides them again.
		hideNavigation();
		new UserActionTask(null,"热门视频").start();
	}

	private void hideNavigation() {
		preButton.setVisibility(View.GONE);
		firstButton.setVisibility(View.GONE);
		nextButton.setVisibility(View.GONE);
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
		unregisterAndUnbind(serviceConnection, canonicalName, requestCodes);
	}

	/**
	 * Resets the grid to a loading state and sends the video request; the reply arrives
	 * asynchronously as message 118.
	 */
	private final void requestStories() {
		// 清除空提示、加载loading
		if (emptyView != null && emptyView.getVisibility() != View.GONE)
			emptyView.setVisibility(View.GONE);
		if (loadingView != null) {
			if (loadingView.getVisibility() != View.VISIBLE)
				loadingView.setVisibility(View.VISIBLE);
		} else if (loadingStub != null) {
			// When the loading view is absent, inflating the stub adds it to the hierarchy and
			// caches it; later calls only flip its visibility.
			loadingView = (LinearLayout) loadingStub.inflate();
		}
		// Clearing now means a failed reply leaves an empty grid instead of the previous videos.
		stories.clear();
		if (adapter != null)
			adapter.notifyDataSetChanged();
		// 发送请求
		String token = preferences.getString("key_user_token", null);
		HashMap<String, Object> params = new HashMap<String, Object>();
		// The stored token is sent as is and is null if none was saved; the request has no other
		// parameters.
		params.put("token", token);
		sendBundleMessage(RequestEncoder.Requests.VideoRequests.build(params));
	}

	/**
	 * Converts a service reply into FileResource items. Index 0 of the string array is the HTTP
	 * status and index 1 the body. Success needs status "200", valid JSON, code 1 and a "videos"
	 * array. Entries whose fromJson result is null are dropped, and a JSONException is logged and
	 * counts as failure.
	 */
	private final void handleResponse(Bundle bundle) {
		int code = -1;
		boolean success = false;
		ArrayList<FileResource> list = new ArrayList<FileResource>();
		if (bundle != null) {
			String[] datas = bundle
					.getStringArray("key_received_data");
			if (datas[0].equals("200")) {// HTTP请求成功
				if (CommonUtils.isValidJson(datas[1])) {
					try {
						JSONObject json = new JSONObject(datas[1]);
						code = json.getInt("code");
						switch (code) {
						case 0:// fail
							success = false;
							break;
						case 1:// success
							if (json.has("videos")) {
								JSONArray array = json.getJSONArray("videos");
								int arraySize = array.length();
								for (int i = 0; i < arraySize; i++) {
									FileResource resource = FileResource
											.fromJson(array.getJSONObject(i));
									if (resource != null) {
										list.add(resource);
										resource.toString();
									}
								}
								success = true;
							}
							// Last page means fewer than ten items: 9 gives true, 10 gives false.
							// Without a "videos" key the count is 0, so it is true.
							lastPage = list.size() < 10;
							break;
						}
					} catch (JSONException e) {
						Log.e("rk",
								"can not parse stroies: " + e.getMessage());
					}
				}
			}
		}
		// Any reply hides the loading view, whatever the outcome.
		if (loadingView != null && loadingView.getVisibility() != View.GONE)
			loadingView.setVisibility(View.GONE);
		if (emptyView != null && emptyView.getVisibility() != View.GONE)
			emptyView.setVisibility(View.GONE);
		if (success) {
			// A success with zero items only hides the views, leaving the grid empty without the
			// empty view.
			if (list.size() > 0) {
				hideNavigation();
				stories.clear();
				stories.addAll(list);
				if (adapter != null)
					adapter.notifyDataSetChanged();
				// The toast requires both the last-page flag and page above 2; for example, page 3
				// with 4 items shows it.
				if (lastPage && page > 2)
					Toast.makeText(this, R.string.last_page, Toast.LENGTH_SHORT)
							.show();
			}
		} else {
			if (loadingView != null && loadingView.getVisibility() != View.GONE)
				loadingView.setVisibility(View.GONE);
			// On failure the empty view appears and the refresh button takes focus for a retry.
			if (emptyView != null && emptyView.getVisibility() != View.VISIBLE) {
				emptyView.setVisibility(View.VISIBLE);
				refreshButton.requestFocus();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Paging buttons adjust the counter before reloading; refresh keeps it.
		switch (v.getId()) {
		case R.id.action_refresh:
			requestStories();
			break;
		case R.id.action_first:
			page = 1;
			requestStories();
			break;
		case R.id.action_pre:
			page--;
			requestStories();
			break;
		case R.id.action_next:
			page++;
			requestStories();
			break;
		}
	}

	// message handling

	private static final class HotVideoHandler extends Handler {
		/**
		 * Weak reference, so pending messages do not keep a destroyed activity alive; once it is
		 * collected, messages are ignored.
		 */
		private final WeakReference<HotVideoActivity> activityRef;

		public HotVideoHandler(HotVideoActivity activity) {
			activityRef = new WeakReference<HotVideoActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			HotVideoActivity activity = activityRef.get();
			if (activity != null) {
				int requestCode = 0;
				Bundle bundle = msg
						.getData();
				if (bundle != null) {
					requestCode = bundle
							.getInt("key_request_code");
				}

				switch (msg.what) {
				case 118:
					// Only 118 replies tagged 1008 are this screen's video-list replies; other 118
					// replies are ignored.
					if (requestCode == 1008) {
						activity.handleResponse(bundle);
					}
					break;
				case 141:
					activity.requestStories();
					break;
				default:
					super.handleMessage(msg);
				}
			}
		}
	}

	private final int type = 1;
	/**
	 * Index in stories of the last played item; here only onActivityResult moves it.
	 */
	int selectedIndex = 0;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			// A finished playback under request code 1 starts the next video under the same code,
			// chaining through the list. With 5 videos and index 4 the next index is 0; with one
			// video it replays index 0.
			if (resultCode == RESULT_OK) {
				if (stories.size() > 0) {
					if (selectedIndex < stories.size() - 1) {// 有下一个就播放下一个
						selectedIndex++;
					} else {// 没有再从头播放
						selectedIndex = 0;
					}
					FileResource resource = stories.get(selectedIndex);
					Uri uri = Uri.parse(resource.path);
					Intent intent = new Intent(Intent.ACTION_VIEW);
					Log.d("rk", "story =" + uri);
					intent.setClass(HotVideoActivity.this, VideoPlayer.class);
					Bundle bundle = new Bundle();
					bundle.putString("uri",
							resource.path);
					bundle.putString("name",
							resource.name);
					bundle.putString("id",
							resource.id);
					intent.putExtras(bundle);
					startActivityForResult(intent, 1);
					// Starts a PlayRecordTask with the launched video's id, path, thumbnail and
					// name.
					new PlayRecordTask(this, resource.id, resource.path,
							resource.thumb, resource.name).start();
				}
			}
			break;
		}
	}

	/**
	 * Created with the instance, before onCreate binds with it, using the same name and codes as
	 * the unbind in onDestroy.
	 */
	private ServiceConnection serviceConnection = new BaseActivity.MessageServiceConnection(
			canonicalName, requestCodes);

}
