/*
 * Shows a grid of stories found by searching a fixed text, fetched through the bound message
 * service, and plays them one after another. onCreate binds the service for codes 141, 117 and 118
 * and sets up the grid, the refresh and paging buttons and their listeners. A 141 message or any
 * button click runs loadVideos, which empties the shared videos list, shows the loading view and
 * sends a story list request with the stored token and the search text. MessageHandler passes a
 * 118 reply with request code 1006 to handleResponse, which fills videos behind the adapter or
 * shows the empty view. When the player returns OK, onActivityResult starts the next entry.
 */
package com.melvera.redkangaroo.xiaomi.activity;

import android.app.Activity;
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
import com.melvera.redkangaroo.xiaomi.model.FileResource;
import com.melvera.redkangaroo.xiaomi.task.PlayRecordTask;
import com.melvera.redkangaroo.xiaomi.task.UserActionTask;
import com.melvera.redkangaroo.xiaomi.util.CommonUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RedKangrooActivity extends BaseActivity implements View.OnClickListener {
	public static final String TAG = RedKangrooActivity.class
			.getCanonicalName();
	// message codes registered with the message service
	private static final int[] messageCodes = { 141, 117, 118 };
	private SharedPreferences preferences;
	private ResourceTypeAdapter adapter;
	private GridView gridView;
	private ViewStub loadingStub;
	private LinearLayout loadingView;
	private LinearLayout emptyView;
	private Button refreshButton;
	private Button firstButton;
	private Button prevButton;
	private Button nextButton;
	/**
	 * Reset to 1 by the first button and moved by one by prev and next. Only handleResponse reads
	 * it, to decide on the last-page toast.
	 */
	private int page = 1;
	/**
	 * Becomes true when a code-1 reply yields fewer than 10 accepted entries.
	 */
	private boolean lastPage = false;
	/**
	 * The adapter and onActivityResult share this list. It is always changed in place so the
	 * adapter's reference stays valid.
	 */
	final ArrayList<FileResource> videos = new ArrayList<FileResource>();
	private MessageHandler handler;
	private ServiceConnection serviceConnection;
	private final int type = 1;
	/**
	 * Position in videos of the entry last started by onActivityResult; it returns to 0 after the
	 * end.
	 */
	int currentIndex = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.redkangroo_layout);
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		handler = new MessageHandler(this);
		// replyMessenger wraps handler and is set before the service is bound.
		replyMessenger = new Messenger(handler);
		serviceConnection = new MessageServiceConnection(TAG, messageCodes);
		bindMessageService(serviceConnection);

		gridView = (GridView) findViewById(R.id.story_grid);
		adapter = new ResourceTypeAdapter(this, videos);
		loadingStub = (ViewStub) findViewById(R.id.loading_stub);
		gridView.setAdapter(adapter);
		// The adapter wraps the videos list directly, so later changes need only
		// notifyDataSetChanged.
		gridView.setOnItemClickListener(new RedKangrooItemClickListener(this));

		loadingView = (LinearLayout) findViewById(R.id.loading_view);
		emptyView = (LinearLayout) findViewById(R.id.empty_view);
		refreshButton = (Button) findViewById(R.id.action_refresh);
		refreshButton.setOnClickListener(this);
		firstButton = (Button)findViewById(R.id.action_first);
		firstButton.setOnClickListener(this);
		prevButton = (Button)findViewById(R.id.action_pre);
		prevButton.setOnClickListener(this);
		nextButton = (Button)findViewById(R.id.action_next);
		nextButton.setOnClickListener(this);
		// The paging buttons start hidden; each successful load hides them again.
		hideButtons();
		new UserActionTask(null, "红袋鼠").start();
	}

	private void hideButtons(){
		prevButton.setVisibility(View.GONE);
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
		// Releases the registration and binding made in onCreate, using the same TAG and codes.
		unregisterAndUnbind(serviceConnection, TAG, messageCodes);
	}

	/**
	 * Empties the grid and shows loading before the request goes out; the reply arrives later
	 * through MessageHandler. The token is null if none is stored, and the search text is always
	 * the same fixed string.
	 */
	private final void loadVideos() {
		if (emptyView != null && emptyView.getVisibility() != View.GONE) {
			emptyView.setVisibility(View.GONE);
		}

		// A ViewStub can be inflated only once, so the inflated layout is kept in loadingView. The
		// first call inflates it, and later calls only set it visible.
		if (loadingView == null) {
			if (loadingStub != null) {
				loadingView = (LinearLayout) loadingStub.inflate();
			}
		} else {
			if (loadingView.getVisibility() != View.VISIBLE) {
				loadingView.setVisibility(View.VISIBLE);
			}
		}

		videos.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}

		String token = preferences.getString("key_user_token", null);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", token);
		params.put("text", "红袋鼠");
		// serviceBound is logged just before the request is sent.
		Log.d("rk","isbound"+serviceBound);
		sendBundleMessage(RequestEncoder.Requests.StoryListRequest
				.encode(params));
	}

	/**
	 * status becomes true only for reply code 1 with a "videos" array. A first element other than
	 * "200", an empty body, any other code, or a parse error keeps it false and shows the empty
	 * view.
	 */
	private final void handleResponse(Bundle data) {
		boolean status = false;
		JSONObject resObj = null;
		ArrayList<FileResource> videoList = new ArrayList<>();
		if (data != null) {
			String[] receivedData = data.getStringArray("key_received_data");
			if (receivedData[0].equals("200") && CommonUtils.isNotEmpty(receivedData[1])) {
				try {
					resObj = new JSONObject(receivedData[1]);
					int retCode = resObj.getInt("code");
					switch (retCode) {
					case 0:
						status = false;
						break;
					case 1: {
						if (resObj.has("videos")) {
							JSONArray items = resObj.getJSONArray("videos");
							int count = items.length();
							for (int i = 0; i < count; i++) {
								FileResource file = FileResource.fromJson(items
										.getJSONObject(i));
								if (file != null) {
									videoList.add(file);
									file.toString();
								}
							}
							status = true;
						}
						// fewer items than a full page means this is the last page
						lastPage = videoList.size() < 10 ? true
								: false;
					}
						break;
					default:
						status = false;
						break;
					}
				} catch (JSONException e) {
					Log.e("rk", "can not parse stroies: " + e.getMessage());
				}
			}
		}

		// Loading is hidden in every case.
		if (loadingView != null && loadingView.getVisibility() != View.GONE) {
			loadingView.setVisibility(View.GONE);
		}

		if (emptyView != null && emptyView.getVisibility() != View.GONE) {
			emptyView.setVisibility(View.GONE);
		}

		if (status) {
			// A successful reply in which every entry was rejected leaves videos as it is (empty
			// after loadVideos) and the empty view hidden.
			if (videoList.size() > 0) {
				hideButtons();
				videos.clear();
				videos.addAll(videoList);
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				// For example, page 4 with 7 entries shows the toast; page 1 or 2 never does.
				if (lastPage && page > 2) {
					Toast.makeText(this, R.string.last_page, Toast.LENGTH_SHORT)
							.show();
				}
			}
		} else {
			if (loadingView != null && loadingView.getVisibility() != View.GONE) {
				loadingView.setVisibility(View.GONE);
			}

			if (emptyView != null && emptyView.getVisibility() != View.VISIBLE) {
				emptyView.setVisibility(View.VISIBLE);
				// The focused refresh button reloads through loadVideos when clicked.
				refreshButton.requestFocus();
			}

		}

	}

	/**
	 * A weak reference lets the activity be collected while messages are still queued; once it is
	 * gone, messages are dropped.
	 */
	private static final class MessageHandler extends Handler {
		private final WeakReference<RedKangrooActivity> activityRef;

		public MessageHandler(RedKangrooActivity activity) {
			activityRef = new WeakReference<RedKangrooActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			RedKangrooActivity activity = activityRef.get();
			if (activity != null) {
				Bundle data = msg.getData();
				// A message without data gets code 0, so a 118 message without data never reaches
				// handleResponse.
				int requestCode = data == null ? 0 : data
						.getInt("key_request_code");
				switch (msg.what) {
				case 118: {
					// response to the story list request
					if (requestCode == 1006) {
						activity.handleResponse(data);
					}
				}
					break;
				// onCreate does not load anything itself; the first load waits for a 141 message
				// or a button click.
				case 141: {
					activity.loadVideos();
				}
					break;
				default:
					super.handleMessage(msg);
					break;
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_refresh: {
			loadVideos();
		}
			break;
		case R.id.action_first: {
			page = 1;
			loadVideos();
		}
			break;
		case R.id.action_pre: {
			// Prev and next move page by one before reloading.
			page--;
			loadVideos();
		}
			break;
		case R.id.action_next: {
			page++;
			loadVideos();
		}
			break;
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1: {
			// play the next video in the list, wrapping around at the end
			if (resultCode == Activity.RESULT_OK && videos.size() > 0) {
				if (currentIndex < videos.size() -1){
					currentIndex ++;
				} else {
					currentIndex = 0;
				}
				FileResource story = videos.get(currentIndex);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// The Uri is parsed only to be logged; the "uri" extra carries the raw path.
				Uri video = Uri.parse(story.path);
				Log.d("rk", "story ="+video);
				intent.setClass(this, VideoPlayer.class);
				Bundle bundle = new Bundle();
				bundle.putString("uri", story.path);
				bundle.putString("id", story.id);
				bundle.putString("name", story.name);
				intent.putExtras(bundle);
				// Using request code 1 again means this player's OK result comes back here and
				// starts the next entry.
				startActivityForResult(intent, 1);
				new PlayRecordTask(this, story.id, story.path, story.thumb,
						story.name).start();
			}
		}
			break;
		}
	}

}
