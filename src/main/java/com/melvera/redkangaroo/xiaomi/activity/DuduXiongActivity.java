/*
 * Shows a grid of video stories fetched through MessageService and plays them in sequence.
 * onCreate builds the StoryHandler-backed replyMessenger, binds, and wires the grid and buttons.
 * When message 141 arrives, loadStories shows the loading view, empties the list and sends a
 * story-list request carrying the stored user token. A what-118 reply with request code 1006
 * reaches parseStories, which either fills the shared stories list behind storyAdapter or shows
 * the empty view. Each time the player returns OK, onActivityResult starts the next story,
 * wrapping to the first.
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

public class DuduXiongActivity extends BaseActivity implements View.OnClickListener {
	
	public static final String className = DuduXiongActivity.class.getCanonicalName();
	/**
	 * Sent to the service on register and unregister; the handler acts on 141 and 118.
	 */
	private static final int[] interestedMessages = new int[] { 141, 117, 118 };
	
	private StoryHandler messageHandler;
	private ServiceConnection serviceConnection;
	
	private ViewStub loadingStub;
	private LinearLayout loadingView;
	private LinearLayout emptyView;
	private Button refreshButton;
	
	private final int defaultPage = 1;
	private int page = defaultPage;
	private boolean lastPage = false;
	
	private Button firstButton, preButton, nextButton;
	
	private GridView storyGrid;
	private ResourceTypeAdapter storyAdapter;

    final ArrayList<FileResource> stories = new ArrayList<FileResource>();
    
    public DuduXiongActivity() {
		super();
		// Created in the constructor from static data only; the same instance is used to bind in
		// onCreate and unbind in onDestroy.
		serviceConnection = new MessageServiceConnection(className, interestedMessages);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.duduxiong_layout);
		
		messageHandler = new StoryHandler(this);
		// Must come before binding, because the connection attaches replyMessenger when it
		// registers.
		replyMessenger = new Messenger(messageHandler);
		bindMessageService(serviceConnection);
        
		storyGrid = (GridView)findViewById(R.id.story_grid);
        storyAdapter = new ResourceTypeAdapter(this, stories);
		loadingStub = (ViewStub)findViewById(R.id.loading_stub);
		storyGrid.setAdapter(storyAdapter);
		storyGrid.setOnItemClickListener(new DuduXiongItemClickListener(this));
		loadingView = (LinearLayout)findViewById(R.id.loading_view);
        emptyView = (LinearLayout)findViewById(R.id.empty_view);
        refreshButton = (Button)findViewById(R.id.action_refresh);
        refreshButton.setOnClickListener(this);
        firstButton = (Button)findViewById(R.id.action_first);
        firstButton.setOnClickListener(this);
        preButton = (Button)findViewById(R.id.action_pre);
        preButton.setOnClickListener(this);
        nextButton = (Button)findViewById(R.id.action_next);
        nextButton.setOnClickListener(this);
        
        // parseStories hides these again after each successful load.
        hideNavigationButtons();
        
        new UserActionTask(null, "嘟嘟熊").start();
	}
	
	   private void hideNavigationButtons(){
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
		// Unregisters with the same name and mask used at connect time, then unbinds.
		unregisterAndUnbind(serviceConnection, className, interestedMessages);
	}
	
	private final void loadStories() {
		if (emptyView != null && emptyView.getVisibility() != View.GONE) {
        	emptyView.setVisibility(View.GONE);
        }
		// The first call inflates the ViewStub into loadingView; later calls only make it visible
		// again.
		if (loadingView != null) {
        	if (loadingView.getVisibility() != View.VISIBLE) {
        		loadingView.setVisibility(View.VISIBLE);
        	}
        } else {
        	if (loadingStub != null) {
            	loadingView = (LinearLayout)loadingStub.inflate();
            }
        }

        // The old list is cleared and the adapter notified before the request, so the grid is
        // empty while loading.
        stories.clear();
        if (storyAdapter != null) {
        	storyAdapter.notifyDataSetChanged();
        }
		
		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		// A missing token is put into the request as null.
		final String userToken = sp.getString("key_user_token", null);
		
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", userToken);
		params.put("text", "嘟嘟熊");
		Log.d("rk", "isbound" + serviceBound);
		// If the service is not connected yet, nothing is sent and the loading view stays shown.
		sendBundleMessage(RequestEncoder.Requests.StoryListRequest.encode(params));
	}
	
	private final void parseStories(Bundle data) {
		Log.d("rk", "duduxiong parseStories");
        boolean succeed = false;
        boolean lastPage = true;
        ArrayList<FileResource> newStories = new ArrayList<FileResource>();
        if (data != null) {
			// Parsing goes ahead only when element 0 equals "200" and element 1 is valid JSON;
			// otherwise succeed stays false and the empty view is shown.
			String[] array = data.getStringArray("key_received_data");
			if (array[0].equals("200")
					&& CommonUtils.isValidJson(array[1])) {
				try {
					JSONObject response = new JSONObject(array[1]);
					int code = response.getInt("code");
					// Code 0, or any code other than 1, leaves succeed false.
					switch (code) {
					case 0:
						break;
					case 1:
						if (response.has("videos")) {
							JSONArray storyArray = response.getJSONArray("videos");
							int len = storyArray.length();
							for (int i = 0; i < len; i++) {
								// Entries for which fromJson returns null are skipped.
								FileResource story = FileResource.fromJson(storyArray.getJSONObject(i));
								if (story != null) {
									newStories.add(story);
									story.toString();
								}
							}
							// succeed is set even for an empty array. The next statement sets the
							// field: with 7 stories, 7 >= 10 fails and it takes the local value
							// true; with 10 or more it becomes false.
							succeed = true;
						}
						// set when fewer than a full page (10) came back
						this.lastPage = newStories.size() >= 10 ? false : lastPage;
						break;
					}
				} catch (JSONException e) {
					Log.e("rk", "can not parse stroies: " + e.getMessage());
				}
			}
		}

        // The loading view is hidden on every outcome.
        if (loadingView != null && loadingView.getVisibility() != View.GONE) {
        	loadingView.setVisibility(View.GONE);
        }
        if (emptyView != null && emptyView.getVisibility() != View.GONE) {
        	emptyView.setVisibility(View.GONE);
        }
		if (succeed) {
			// A successful but empty reply changes nothing here: loadStories already cleared the
			// list, and the empty view stays hidden.
			if (newStories.size() > 0) {
				hideNavigationButtons();
                stories.clear();
                stories.addAll(newStories);
                if (storyAdapter != null) {
                	storyAdapter.notifyDataSetChanged();
                }
			}
		} else {
			if (loadingView != null && loadingView.getVisibility() != View.GONE) {
				loadingView.setVisibility(View.GONE);
			}
			
			if (emptyView != null && emptyView.getVisibility() != View.VISIBLE) {
	        	emptyView.setVisibility(View.VISIBLE);
	        	// The refresh button gets focus; pressing it calls loadStories again.
	        	refreshButton.requestFocus();
	        }
			
		}
	}
	
	/**
	 * Static with a weak reference, so a queued reply does not keep a destroyed activity; messages
	 * that arrive after it is collected are dropped.
	 */
	private static final class StoryHandler extends Handler { 
        
        private final WeakReference<DuduXiongActivity> activityRef;
        
        public StoryHandler(DuduXiongActivity activity) {
            activityRef = new WeakReference<DuduXiongActivity>(activity); 
        }
     
        @Override 
        public void handleMessage(Message msg) { 
        	final DuduXiongActivity activity = activityRef.get();        
            if (activity != null) { 
            	Bundle data = msg.getData();
        		// A missing bundle maps to request code 0, which matches no case below.
        		int requestCode = data == null ? 0 : data.getInt("key_request_code");
            	switch (msg.what) { 
            	
            	case 141:
            		activity.loadStories();
            		break;

            	case 118:
            		// response to the story list request
            		switch (requestCode) {
					case 1006:
						activity.parseStories(data);
						break;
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
	public void onClick(View view) {
		switch(view.getId()){
        case R.id.action_refresh:
            loadStories();
            break;
            // Each navigation button adjusts page and then reloads.
            case R.id.action_first:
                page=1;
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
	
	 /**
	  * Index of the story last started from onActivityResult; it begins at 0.
	  */
	 int selectedIndex=0;
	// will get this event when  back form player (requestCode == 1)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case 1: // vidioPlayer.class
            if (resultCode == RESULT_OK) {
                // With no stories loaded, nothing is played.
                if (stories == null || stories.size() <= 0) return;
                
                // Advances cyclically: with 5 stories, indexes 0 to 3 go up by one and index 4
                // wraps to 0.
                if(selectedIndex< stories.size()-1)
                        selectedIndex = selectedIndex+1;
                    else selectedIndex = 0;
                
                final FileResource story = stories.get(selectedIndex);
                                
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Log.d("rk",    "story =" + Uri.parse(story.path));
                intent.setClass(DuduXiongActivity.this, VideoPlayer.class);
   
                Bundle bundle = new Bundle();
                bundle.putString("uri", story.path);
                bundle.putString("id", story.id);
                bundle.putString("name", story.name);
                
                intent.putExtras(bundle);
                // Request code 1 again, so each OK return from the player starts the following
                // story.
                startActivityForResult(intent, 1);
                
                // Starts a PlayRecordTask with the story's id, path, thumb and name.
                new PlayRecordTask(this, story.id, story.path, story.thumb, story.name).start();
                
            }
            break;
        default:
        }
    }

}
