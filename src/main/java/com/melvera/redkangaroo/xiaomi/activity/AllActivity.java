/*
 * Shows a grid of video entries fetched through a bound message service and plays them in
 * sequence. onCreate binds the service with this class's tag and message codes, wires the grid and
 * buttons, and installs MessageHandler as the reply target. A 141 message or the refresh button
 * runs loadStories, which clears the list and sends a video-list request carrying the stored user
 * token. The reply comes back as message 118 with request code 1005, and parseStories turns it
 * into FileResource items in the list the adapter shares. When a launched VideoPlayer returns
 * RESULT_OK, onActivityResult moves to the next entry, wrapping at the end, and starts it with the
 * same request code, so playback continues through the list.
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

import com.melvera.redkangaroo.xiaomi.R;
import com.melvera.redkangaroo.xiaomi.adapter.ResourceTypeAdapter;
import com.melvera.redkangaroo.xiaomi.model.FileResource;
import com.melvera.redkangaroo.xiaomi.RequestEncoder.Requests;
import com.melvera.redkangaroo.xiaomi.task.PlayRecordTask;
import com.melvera.redkangaroo.xiaomi.task.UserActionTask;
import com.melvera.redkangaroo.xiaomi.util.CommonUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllActivity extends BaseActivity implements View.OnClickListener {
    
    /**
     * Identifies this screen to the service connection and again when unregistering in onDestroy;
     * both calls receive this same value.
     */
    public static final String TAG=AllActivity.class.getCanonicalName();
    
    /**
     * Codes handed to MessageServiceConnection and to unregisterAndUnbind; MessageHandler acts on
     * 141 and 118 and passes everything else, including 117, to the default Handler behaviour.
     */
    private static final int[] messageCodes ={
        141,
        117,
        118
    };
    
    private SharedPreferences preferences;
    private ResourceTypeAdapter adapter;
    private GridView gridView;
    private ViewStub loadingStub;
    private LinearLayout loadingView;
    private LinearLayout emptyView;
    private Button refreshButton;
    private Button firstButton;
    private Button preButton;
    private Button nextButton;
    private MessageHandler handler;
    
    /**
     * Current page number, reset to defaultPage by the first button and stepped by the previous
     * and next buttons.
     */
    private int page=1;
    private final int defaultPage=1;
    
    /**
     * Backing list shared with the adapter; every change to it is followed by notifyDataSetChanged
     * so the grid stays in step.
     */
    final ArrayList<FileResource> stories=new ArrayList<FileResource>();
    
    /**
     * Index of the entry played last, read by onActivityResult to choose the next one;
     * package-private, so other classes in this package can reach it.
     */
    int currentIndex=0;
    
    /**
     * Created at construction so the same connection object is passed to bindMessageService and
     * later to unregisterAndUnbind.
     */
    private ServiceConnection connection=new BaseActivity.MessageServiceConnection(TAG,messageCodes);
    
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.all_layout);
        preferences=PreferenceManager.getDefaultSharedPreferences(this);
        handler=new MessageHandler(this);
        // The Messenger wraps this handler and is stored in the inherited replyMessenger field
        // before binding, so messages sent to it are handled by MessageHandler on the thread that
        // created it.
        replyMessenger=new Messenger(handler);
        bindMessageService(connection);
        gridView=(GridView)findViewById(R.id.story_grid);
        adapter =new ResourceTypeAdapter(this,stories);
        loadingStub=(ViewStub)findViewById(R.id.loading_stub);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AllActivityItemClickListener(this));
        // Null when the loading layout exists only behind loadingStub; loadStories then inflates
        // the stub on its first run.
        loadingView=(LinearLayout)findViewById(R.id.loading_view);
        emptyView=(LinearLayout)findViewById(R.id.empty_view);
        refreshButton=(Button)findViewById(R.id.action_refresh);
        refreshButton.setOnClickListener(this);
        firstButton=(Button)findViewById(R.id.action_first);
        firstButton.setOnClickListener(this);
        preButton=(Button)findViewById(R.id.action_pre);
        preButton.setOnClickListener(this);
        nextButton=(Button)findViewById(R.id.action_next);
        nextButton.setOnClickListener(this);
        // Paging controls start hidden, and nothing in this class makes them visible again.
        hidePageButtons();
        
        // Reports that this screen was opened, using a fixed label and no first argument; the task
        // runs on its own after start.
        UserActionTask task=new UserActionTask(null,"全部视频");
        task.start();
        
    }
    
    private void hidePageButtons(){
        preButton.setVisibility(View.GONE);
        firstButton.setVisibility(View.GONE);
        nextButton.setVisibility(View.GONE);
    }
    
    @Override
    protected void onResume(){
        super.onResume();
    }
    
    @Override
    protected void onPause(){
        super.onPause();
    }
    
    @Override
    protected void onDestroy(){
        super.onDestroy();
        unregisterAndUnbind(connection, TAG,messageCodes);
    }

    /**
     * Puts the screen into a loading state and asks the service for the video list without
     * waiting; the result arrives later in MessageHandler as message 118 with request code 1005.
     * The list is emptied and the adapter notified first, so old entries disappear while the
     * request is pending.
     */
    private final void loadStories() {
        if (emptyView != null&&emptyView.getVisibility()!=View.GONE) {
            emptyView.setVisibility(View.GONE);
        }
        if (loadingView != null) {
            if( loadingView.getVisibility()!=View.VISIBLE)
            loadingView.setVisibility(View.VISIBLE);
        } else {
            if (loadingStub != null) {
                // A ViewStub can be inflated only once; the inflated layout is kept in
                // loadingView, so later calls take the visibility branch instead.
                loadingView = (LinearLayout) loadingStub.inflate();
            }
        }
        stories.clear();
        if(adapter!=null){
        adapter.notifyDataSetChanged();
        }
        // If no token was ever saved this is null, and it is still put into the request
        // parameters.
        String token = preferences.getString("key_user_token", null);
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("token", token);
            Log.d("rk", "isbound"+serviceBound);
            sendBundleMessage(Requests.VideoList.build(params));
    }
    
    /**
     * A reply counts as valid only when the bundle is present, the status is "200", the body
     * passes CommonUtils.isValidJson, the JSON code is 1 and a "videos" array exists. Anything else
     * shows the empty view.
     */
    private final void parseStories(Bundle bundle) {
        boolean valid = true;
        // Results go into this local list, which shadows the field, so the shown list changes only
        // once, after parsing ends.
        ArrayList<FileResource> stories = new ArrayList<FileResource>();
        if (bundle != null) {
            // The received data is read as a status string at index 0 and the response body at
            // index 1.
            String[] responses = bundle.getStringArray("key_received_data");
            if (responses[0].equals("200") && CommonUtils.isValidJson(responses[1])) {
                try {
                    JSONObject result = new JSONObject(responses[1]);
                    int code = result.getInt("code");
                    switch (code) {
                        case 1:
                            if (result.has("videos")) {
                                JSONArray storiesJson = result.getJSONArray("videos");
                                int size = storiesJson.length();
                                for (int i = 0; i < size; i++) {
                                    // Entries for which FileResource.fromJson returns null are
                                    // skipped, so a videos array of 5 with one such entry yields 4
                                    // items.
                                    FileResource resource = FileResource.fromJson(storiesJson.getJSONObject(i));
                                    if (resource != null) {
                                        stories.add(resource);
                                    }
                                }
                                valid = true;
                            } else {
                                valid = false;
                            }
                            break;
                        default:
                            valid = false;
                            break;
                    }
                } catch (JSONException e) {
                    Log.e("rk", "can not parse stroies: " + e.getMessage());
                    valid = false;
                }
            } else {
                valid = false;
            }
        } else {
            valid = false;
        }
        // Both overlays are hidden first; the empty view is shown again below only when the reply
        // was invalid.
        if (loadingView != null && loadingView.getVisibility() != View.GONE) {
            loadingView.setVisibility(View.GONE);
        }
        if (emptyView != null && emptyView.getVisibility() != View.GONE) {
            emptyView.setVisibility(View.GONE);
        }
        if (valid) {
            // A valid reply with an empty videos array leaves the list as loadStories cleared it,
            // so the grid is blank and the empty view stays hidden.
            if (stories.size() > 0) {
                // Clear then addAll replaces the contents in place, keeping the adapter's
                // reference to the same list object.
                this.stories.clear();
                this.stories.addAll(stories);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        } else {
            if (loadingView != null && loadingView.getVisibility() != View.GONE) {
                loadingView.setVisibility(View.GONE);
            }
            if (emptyView != null && emptyView.getVisibility() != View.VISIBLE) {
                emptyView.setVisibility(View.VISIBLE);
                // Moves focus to the refresh button so a retry is one press away.
                refreshButton.requestFocus();
            }
        }
    }
    
    @Override
    public void onClick(View v) {
        // Each paging button changes page and then reloads; previous steps down by one with no
        // lower bound checked here, so from page 1 it gives 0.
        switch (v.getId()) {
            case R.id.action_refresh:
                loadStories();
                break;
            case R.id.action_first:
                page = this.defaultPage;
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
     * Static and holding the activity only through a WeakReference, so queued messages do not keep
     * a finished activity in memory; once the activity is collected, incoming messages are
     * dropped.
     */
    private static final class MessageHandler extends Handler {
        
        private final WeakReference<AllActivity> activityRef;
        
        public MessageHandler(AllActivity activity) {
            super();
            activityRef = new WeakReference<AllActivity>(activity);
        }
        
        @Override
        public void handleMessage(Message msg) {
            final AllActivity activity = activityRef.get();
            if (activity != null) {
                Bundle bundle = msg.getData();
                // A missing request code reads as 0, which never equals 1005.
                int requestCode = bundle == null ? 0 : bundle.getInt("key_request_code");

                switch (msg.what) {
                    // Nothing in onCreate calls loadStories, so the first load depends on a 141
                    // message or a refresh press.
                    case 141:
                        activity.loadStories();
                        break;
                    case 118:
                        // Only replies tagged 1005 are parsed; a 118 reply for any other request
                        // is ignored.
                        if (requestCode == 1005) {
                            activity.parseStories(bundle);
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the code this method uses to launch VideoPlayer, so each OK result
        // starts the next entry. With 3 stories and currentIndex 2 the index wraps to 0; from 0 it
        // moves to 1. A cancelled result or an empty list ends the chain.
        switch (requestCode) {
        case 1:
            if (resultCode == Activity.RESULT_OK&&stories.size()>0) {
                if(currentIndex<stories.size()-1){
                    currentIndex++;
                }else{
                    currentIndex=0;
                }
                FileResource story=stories.get(currentIndex);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Log.d("rk", "story ="+Uri.parse(story.path));
                intent.setClass(this, VideoPlayer.class);
                Bundle bundle=new Bundle();
                bundle.putString("uri", story.path);
                bundle.putString("id", story.id);
                bundle.putString("name", story.name);
                intent.putExtras(bundle);
                this.startActivityForResult(intent,1);
                
                // Records the play with the entry's id, path, thumbnail and name in a separately
                // started task.
                PlayRecordTask task=new PlayRecordTask(this, story.id, story.path, story.thumb, story.name);
                task.start();
                
                break;
            }
        }
    }
    
}
