/*
 * Shows a grid of videos fetched through the bound message service and plays them in turn. When
 * the service sends code 141 or refresh is pressed, loadStories clears the grid, shows a loading
 * view and sends a story-list request with the stored token. The reply arrives on LeYouYouHandler
 * as code 118 with request code 1006, and handleStoriesResult fills the shared stories list that
 * storyAdapter displays. Each time a video started with request code 1 returns RESULT_OK,
 * onActivityResult starts the next story, wrapping to the first.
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
import com.melvera.redkangaroo.xiaomi.adapter.ResourceTypeAdapter;
import com.melvera.redkangaroo.xiaomi.RequestEncoder.Requests;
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

public class LeYouYouActivity extends BaseActivity implements View.OnClickListener {
	/** class's canonical name. */
	public static final String className = LeYouYouActivity.class
			.getCanonicalName();

	/** message action codes this activity received. */
	private static final int[] messageCodes = { 141, 117, 118 };

	private SharedPreferences preferences;

	private final int mode = 1;

	private ViewStub loadingStub;

	private LinearLayout emptyView;
	private LinearLayout loadingView;
	private GridView storyGrid;
	private ResourceTypeAdapter storyAdapter;

	private Button refreshButton;
	private Button firstButton;
	private Button previousButton;
	private Button nextButton;
	/**
	 * Page counter moved by the first, previous and next buttons in onClick; handleStoriesResult
	 * compares it with 2 before showing the last-page toast.
	 */
	private int page = 1;

	private boolean lastPage = false;

	/**
	 * Backing list shared with storyAdapter; it is cleared and refilled in place, so the adapter
	 * keeps the same reference and needs notifyDataSetChanged after each change.
	 */
	final ArrayList<FileResource> stories = new ArrayList<FileResource>();

	private long timestamp = 0;

	private LeYouYouHandler messageHandler;

	/**
	 * service connection for message service.
	 */
	private ServiceConnection serviceConnection = new MessageServiceConnection(
			className, messageCodes);

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.leyouyou_layout);

		preferences = PreferenceManager.getDefaultSharedPreferences(this);

		// configure handler and register for message service
		messageHandler = new LeYouYouHandler(this);
		// Service replies reach messageHandler through replyMessenger; both exist before the
		// service is bound.
		replyMessenger = new Messenger(messageHandler);

		bindMessageService(serviceConnection);

		storyGrid = (GridView) findViewById(R.id.story_grid);
		storyAdapter = new ResourceTypeAdapter(this, stories);
		loadingStub = (ViewStub) findViewById(R.id.loading_stub);
		storyGrid.setAdapter(storyAdapter);
		storyGrid.setOnItemClickListener(new LeYouYouItemClickListener(this));

		loadingView = (LinearLayout) findViewById(R.id.loading_view);
		emptyView = (LinearLayout) findViewById(R.id.empty_view);
		refreshButton = (Button) findViewById(R.id.action_refresh);
		refreshButton.setOnClickListener(this);

		firstButton = (Button) findViewById(R.id.action_first);
		firstButton.setOnClickListener(this);

		previousButton = (Button) findViewById(R.id.action_pre);
		previousButton.setOnClickListener(this);

		nextButton = (Button) findViewById(R.id.action_next);
		nextButton.setOnClickListener(this);

		hideNavigationButtons();

		new UserActionTask(null, "乐悠悠").start();

	}

	private void hideNavigationButtons() {
		previousButton.setVisibility(View.GONE);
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
		unregisterAndUnbind(serviceConnection, className, messageCodes);
	}

	/**
	 * Resets the screen before the request: hides the empty view, shows the loading view,
	 * inflating the stub the first time while loadingView is still null, and empties the grid so
	 * old stories are not shown while waiting. A missing stored token is sent as null.
	 */
	private final void loadStories() {
		if (emptyView != null && emptyView.getVisibility() != View.GONE) {
			emptyView.setVisibility(View.GONE);
		}

		if (loadingView != null) {
			if (loadingView.getVisibility() != View.VISIBLE) {
				loadingView.setVisibility(View.VISIBLE);
			}
		} else {
			if (loadingStub != null) {
				loadingView = (LinearLayout) loadingStub.inflate();
			}
		}

		stories.clear();
		if (storyAdapter != null) {
			storyAdapter.notifyDataSetChanged();
		}

		final String token = preferences
				.getString("key_user_token", null);
		HashMap<String, Object> values = new HashMap<String, Object>();
		values.put("token", token);
		values.put("text", "乐悠悠");

		Log.d("rk", "isbound" + serviceBound);
		sendBundleMessage(Requests.StoryListRequest.encode(values));
	}

	/**
	 * dataArray[0] holds the status as text and dataArray[1] the body; only status "200" with
	 * valid JSON is parsed. Code 1 with a videos array is success even if the array is empty; code
	 * 0, other codes, a missing array or a JSONException leave bSuccess false. Entries for which
	 * FileResource.fromJson returns null are skipped.
	 */
	private final void handleStoriesResult(final Bundle bundle) {
		String[] dataArray;
		int jsonCode = -1;
		final ArrayList<FileResource> storyList = new ArrayList<FileResource>();
		boolean bSuccess = false;
		if (bundle != null) {
			dataArray = bundle.getStringArray("key_received_data");
			if (dataArray[0].equals("200") && CommonUtils.isValidJson(dataArray[1])) {
				try {
					final JSONObject response = new JSONObject(dataArray[1]);

					jsonCode = response.getInt("code");
					switch (jsonCode) {
					case 0:
						bSuccess = false;
						break;

					case 1:
						if (response.has("videos")) {
							final JSONArray jsonArray = response
									.getJSONArray("videos");
							final int count = jsonArray.length();
							for (int index = 0; index < count; index++) {
								FileResource story = FileResource.fromJson(jsonArray
										.getJSONObject(index));
								if (story != null) {
									storyList.add(story);
									story.toString();
								}
							}
							bSuccess = true;
						} else {
							bSuccess = false;
						}
						// Fewer than 10 parsed stories marks the last page: 7 stories give
						// lastPage true, 10 give false.
						lastPage = storyList.size() >= 10 ? false
								: true;
						break;

					}
				} catch (final JSONException e) {
					Log.e("rk", "can not parse stroies: " + e.getMessage());
				}
			}
		}

		if (loadingView != null && loadingView.getVisibility() != View.GONE) {
			loadingView.setVisibility(View.GONE);
		}

		if (emptyView != null && emptyView.getVisibility() != View.GONE) {
			emptyView.setVisibility(View.GONE);
		}

		// A successful but empty list changes nothing more: loadStories already emptied the grid
		// and the empty view stays hidden.
		if (bSuccess) {
			if (storyList.size() > 0) {
				hideNavigationButtons();
				// update ui
				stories.clear();
				stories.addAll(storyList);
				if (storyAdapter != null) {
					storyAdapter.notifyDataSetChanged();
				}
				// With lastPage true the toast appears only from page 3 on.
				if (lastPage && page > 2) {
					Toast.makeText(this, R.string.last_page,
							Toast.LENGTH_SHORT).show();
				}
			}
		} else {
			if (loadingView != null && loadingView.getVisibility() != View.GONE) {
				loadingView.setVisibility(View.GONE);
			}
			// On failure the empty view is shown and focus moves to refresh, whose click calls
			// loadStories again.
			if (emptyView != null
					&& emptyView.getVisibility() != View.VISIBLE) {
				emptyView.setVisibility(View.VISIBLE);
				refreshButton.requestFocus();
			}
		}
	}

	@Override
	public void onClick(final View view) {
		switch (view.getId()) {
		case R.id.action_refresh:
			loadStories();
			break;
		case R.id.action_first:
			page = 1;
			loadStories();
			break;
		case R.id.action_pre:
			page--;
			loadStories();
			break;
		case R.id.action_next:
			page++;
			loadStories();
			break;
		default:
			break;
		}
	}

	int currentIndex = 0;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			// Only request code 1 with RESULT_OK continues; each next video is started with code 1
			// again, so playback chains until the player returns another result. With 3 stories,
			// index 2 wraps to 0.
			if (resultCode == RESULT_OK) {
				if (stories.size() > 0) {
					// check next video
					if (currentIndex < (stories.size() - 1)) {
						++currentIndex;
					} else {
						currentIndex = 0;
					}
					FileResource story = stories.get(currentIndex);

					Intent intent = new Intent(Intent.ACTION_VIEW);
					Log.d("rk", "story =" + Uri.parse(story.path));
					intent.setClass(this, VideoPlayer.class);
					Bundle bundle = new Bundle();
					bundle.putString("uri", story.path);
					bundle.putString("id", story.id);
					bundle.putString("name", story.name);

					intent.putExtras(bundle);

					this.startActivityForResult(intent, 1);

					new PlayRecordTask(this, story.id, story.path, story.thumb,
							story.name).start();
				}

			}
			break;
		default:
			break;
		}
	}

	/**
	 * Holds the activity weakly so a queued message does not keep a finished activity in memory;
	 * messages arriving after it is collected are dropped. A null bundle gives request code 0,
	 * which matches nothing under 118.
	 */
	private static final class LeYouYouHandler extends Handler {

		private final WeakReference<LeYouYouActivity> activityRef;

		public LeYouYouHandler(LeYouYouActivity activity) {
			super();
			activityRef = new WeakReference<LeYouYouActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			LeYouYouActivity activity = activityRef.get();
			if (activity != null) {
				final Bundle bundle = msg.getData();
				final int requestCode = bundle == null ? 0 : bundle
						.getInt("key_request_code");
				switch (msg.what) {

				case 118: // stories
					if (requestCode == 1006) {
						activity.handleStoriesResult(bundle);
					}
					break;

				case 141:
					activity.loadStories();
					break;

				default:
					// Any other code, including the registered 117, goes to the base Handler.
					super.handleMessage(msg);
					break;

				}
			}
		}

	}
}
