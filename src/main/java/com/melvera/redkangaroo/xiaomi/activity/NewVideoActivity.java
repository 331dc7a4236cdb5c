/*
 * Lists the newest videos in a grid, fetched through the bound message service, and plays them one
 * after another. onCreate binds the service for codes 141, 117 and 118 and wires up the grid and
 * the refresh and paging buttons. A 141 message or a button click calls loadVideos, which empties
 * the shared videos list, shows the loading view and sends a video list request carrying the
 * stored token. MessageHandler passes a 118 reply with request code 1007 to handleResponse, which
 * refills videos behind the adapter or shows the empty view. When the player returns OK,
 * onActivityResult starts the next video in the list.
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

public class NewVideoActivity extends BaseActivity implements View.OnClickListener {
	public static final String TAG = NewVideoActivity.class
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
	/**
	 * Set back to 1 by the first button and moved by one by the prev and next buttons.
	 * handleResponse reads it only to decide on the last-page toast.
	 */
	private int page = 1;
	/**
	 * Set by handleResponse when a code-1 reply yields fewer than 10 usable entries.
	 */
	private boolean lastPage = false;
	/**
	 * Backs the adapter and is cleared and refilled in place, so the adapter keeps the same list.
	 * onActivityResult also reads it to pick the next video.
	 */
	final ArrayList<FileResource> videos = new ArrayList<FileResource>();
	private MessageHandler handler;
	private ServiceConnection serviceConnection;
	private Button firstButton;
	private Button prevButton;
	private Button nextButton;
	private long lastClickTime = 0;
	private final int type = 1;
	/**
	 * Index in videos of the video that onActivityResult last started; it wraps to 0 after the
	 * last entry.
	 */
	int currentIndex = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_layout);
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		handler = new MessageHandler(this);
		// replyMessenger is set from handler before bindMessageService is called.
		replyMessenger = new Messenger(handler);
		serviceConnection = new MessageServiceConnection(TAG, messageCodes);
		bindMessageService(serviceConnection);

		gridView = (GridView) findViewById(R.id.story_grid);
		// The adapter is given the videos list itself, so clear or addAll followed by
		// notifyDataSetChanged is enough to redraw the grid.
		adapter = new ResourceTypeAdapter(this, videos);
		loadingStub = (ViewStub) findViewById(R.id.loading_stub);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new NewVideoItemClickListener(this));

		// This can be null when the layout has no inflated loading view yet; loadVideos then
		// inflates loadingStub.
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
		// The paging buttons start hidden, and handleResponse hides them again after each
		// successful load.
		hideButtons();
		new UserActionTask(null, "最新视频").start();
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
		// Undoes the registration and binding made in onCreate for the same TAG and message codes.
		unregisterAndUnbind(serviceConnection, TAG, messageCodes);
	}

	/**
	 * Clears the grid and shows the loading indicator before the request is sent, so old items are
	 * not shown while the reply is pending. The reply comes back asynchronously as message 118. If
	 * no token has been stored, the token is null and is still put into params.
	 */
	private final void loadVideos() {
		if (emptyView != null && emptyView.getVisibility() != View.GONE) {
			emptyView.setVisibility(View.GONE);
		}

		// ViewStub.inflate may only be called once, so the inflated view is kept. For example, the
		// first call finds loadingView null and inflates the stub; later calls only make the kept
		// view visible again.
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
		sendBundleMessage(RequestEncoder.Requests.VideoListRequest
				.encode(params));
	}

	/**
	 * Only reply code 1 with a "videos" key sets status to true. A first element other than "200",
	 * an empty body, code 0, any other code or a JSONException leaves status false, which leads to
	 * the empty view below.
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
								// Entries that fromJson rejects are dropped, so videoList can be
								// shorter than the array.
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

		// The loading view is hidden whatever the outcome.
		if (loadingView != null && loadingView.getVisibility() != View.GONE) {
			loadingView.setVisibility(View.GONE);
		}

		if (emptyView != null && emptyView.getVisibility() != View.GONE) {
			emptyView.setVisibility(View.GONE);
		}

		if (status) {
			// If status is true but every entry was rejected, videos is left as it is (empty after
			// loadVideos) and the empty view stays hidden.
			if (videoList.size() > 0) {
				hideButtons();
				videos.clear();
				videos.addAll(videoList);
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				// For example, on page 3 a reply with 6 items shows the last-page toast, but on
				// page 2 it does not.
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
				// Focus moves to the refresh button, whose click runs loadVideos again.
				refreshButton.requestFocus();
			}

		}

	}

	/**
	 * Holds the activity only weakly, so a queued message does not keep a destroyed activity
	 * alive. Messages that arrive after the activity is collected are dropped.
	 */
	private static final class MessageHandler extends Handler {
		private final WeakReference<NewVideoActivity> activityRef;

		public MessageHandler(NewVideoActivity activity) {
			activityRef = new WeakReference<NewVideoActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			NewVideoActivity activity = activityRef.get();
			if (activity != null) {
				Bundle data = msg.getData();
				// A message without data gets request code 0, so a 118 message without data is
				// ignored.
				int requestCode = data == null ? 0 : data
						.getInt("key_request_code");
				switch (msg.what) {
				case 118: {
					// response to the video list request
					if (requestCode == 1007) {
						activity.handleResponse(data);
					}
				}
					break;
				// onCreate never calls loadVideos, so the first load waits for this message or a
				// button click.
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
			// The prev and next buttons move page by one, and every button reloads through
			// loadVideos.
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
				// The parsed Uri is used only for the log line; the player receives the raw path
				// in the "uri" extra.
				Uri video = Uri.parse(story.path);
				Log.d("rk", "story ="+video);
				intent.setClass(this, VideoPlayer.class);
				Bundle bundle = new Bundle();
				bundle.putString("uri", story.path);
				bundle.putString("id", story.id);
				bundle.putString("name", story.name);
				intent.putExtras(bundle);
				// The player is started again with request code 1, so an OK result from it
				// re-enters this method and the list keeps playing in a loop.
				startActivityForResult(intent, 1);
				new PlayRecordTask(this, story.id, story.path, story.thumb,
						story.name).start();
			}
		}
			break;
		}
	}
	
}
