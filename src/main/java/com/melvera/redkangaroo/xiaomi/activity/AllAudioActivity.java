/*
 * Lists audio stories in a grid and plays them one after another through StoryPreviewActivity.
 * onCreate binds the message service with MessageHandler as reply target; message 141 or the
 * refresh button calls loadAudios, which clears the list and sends an audio-list request with the
 * stored token. The reply, message 118 with request code 1501, is parsed by parseAudios into
 * MediaResource items that have at least one audio address and exactly one image. When the preview
 * returns RESULT_OK, onActivityResult advances to the next item, wrapping to the start, and
 * launches it with the same request code.
 */
package com.melvera.redkangaroo.xiaomi.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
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
import com.melvera.redkangaroo.xiaomi.adapter.ResourceGridAdapter;
import com.melvera.redkangaroo.xiaomi.model.MediaResource;
import com.melvera.redkangaroo.xiaomi.request.AudioRequests;
import com.melvera.redkangaroo.xiaomi.task.UserActionTask;
import com.melvera.redkangaroo.xiaomi.util.CommonUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllAudioActivity extends BaseActivity implements View.OnClickListener {
    
    public static final String TAG=AllAudioActivity.class.getCanonicalName();
    
    /**
     * Codes handed to the service connection and to unregisterAndUnbind; MessageHandler acts only
     * on 141 and 118.
     */
    private static final int[] messageCodes ={
        141,
        117,
        118
    };
    
    private SharedPreferences preferences;
    private GridView gridView;
    private ViewStub loadingStub;
    private LinearLayout loadingView;
    private LinearLayout emptyView;
    private ResourceGridAdapter adapter;
    private Button refreshButton;
    private MessageHandler handler;
    private final int defaultPage=1;
    /**
     * List shared with ResourceGridAdapter; each change to it is followed by notifyDataSetChanged.
     */
    final ArrayList<MediaResource> audios=new ArrayList<MediaResource>();
    
    /**
     * Position of the audio played last; onActivityResult moves it forward one step per finished
     * playback.
     */
    int currentIndex=0;
    
    private ServiceConnection connection=new BaseActivity.MessageServiceConnection(TAG,messageCodes);
    
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.all_audio_layout);
        preferences=PreferenceManager.getDefaultSharedPreferences(this);
        handler=new MessageHandler(this);
        // The reply Messenger is set before binding and routes service replies to MessageHandler
        // on the thread that created it.
        replyMessenger=new Messenger(handler);
        bindMessageService(connection);
        gridView=(GridView)findViewById(R.id.story_grid);
        adapter =new ResourceGridAdapter(this,audios);
        loadingStub=(ViewStub)findViewById(R.id.loading_stub);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AllAudioItemClickListener(this));
        // May be null when the loading layout sits behind loadingStub; loadAudios inflates the
        // stub in that case.
        loadingView=(LinearLayout)findViewById(R.id.loading_view);
        emptyView=(LinearLayout)findViewById(R.id.empty_view);
        refreshButton=(Button)findViewById(R.id.action_refresh);
        refreshButton.setOnClickListener(this);
        
        // Reports the opening of this screen with a fixed label in a separately started task.
        UserActionTask task=new UserActionTask(null,"全部音频");
        task.start();
        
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
     * Shows the loading view, empties the list so stale items vanish, and sends
     * AudioRequests.AudioList with the saved token, which is null if none was stored. The reply is
     * handled later by parseAudios through MessageHandler.
     */
    private final void loadAudios() {
        if (emptyView != null&&emptyView.getVisibility()!=View.GONE) {
            emptyView.setVisibility(View.GONE);
        }
        if (loadingView != null) {
            if( loadingView.getVisibility()!=View.VISIBLE)
            loadingView.setVisibility(View.VISIBLE);
        } else {
            if (loadingStub != null) {
                // ViewStub.inflate works only once; keeping its result in loadingView sends later
                // calls down the visibility branch.
                loadingView = (LinearLayout) loadingStub.inflate();
            }
        }
        audios.clear();
        if(adapter!=null){
        adapter.notifyDataSetChanged();
        }
        String token = preferences.getString("key_user_token", null);
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("token", token);
            sendBundleMessage(AudioRequests.AudioList.build(params));
    }
    
    /**
     * A reply counts as valid only when the bundle is present, the status is "200", the body
     * passes CommonUtils.isValidJson, the JSON code is 1 and a "stories" array exists. Anything else
     * shows the empty view.
     */
    private final void parseAudios(Bundle bundle) {
        boolean valid = true;
        Log.d("rk", "parseAudioes");
        // Local list shadowing the field; it collects parsed items before the shared list is
        // touched.
        ArrayList<MediaResource> audios = new ArrayList<MediaResource>();
        if (bundle != null) {
            String[] responses = bundle.getStringArray("key_received_data");
            if (responses[0].equals("200") && CommonUtils.isValidJson(responses[1])) {
                try {
                    JSONObject result = new JSONObject(responses[1]);
                    int code = result.getInt("code");
                    switch (code) {
                        case 1:
                            if (result.has("stories")) {
                                JSONArray storiesJson = result.getJSONArray("stories");
                                int size = storiesJson.length();
                                for (int i = 0; i < size; i++) {
                                    MediaResource resource = MediaResource.fromJson(storiesJson.getJSONObject(i));
                                    // Items without an audio address, or with other than exactly
                                    // one image, are dropped; from 4 stories where one has two
                                    // images, 3 are kept. The launch in onActivityResult depends
                                    // on this filter.
                                    if (resource != null&&resource.audioUrls!=null&&resource.audioUrls.size()>0
                                            &&resource.imageUrls!=null&&resource.imageUrls.size()==1) {
                                        audios.add(resource);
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
        // Both overlays are hidden before deciding; only an invalid reply brings the empty view
        // back.
        if (loadingView != null && loadingView.getVisibility() != View.GONE) {
            loadingView.setVisibility(View.GONE);
        }
        if (emptyView != null && emptyView.getVisibility() != View.GONE) {
            emptyView.setVisibility(View.GONE);
        }
        if (valid) {
            // The shared list is appended to, not cleared here; loadAudios clears it before each
            // request. A valid reply whose filtered list is empty leaves the grid blank with no
            // empty view.
            if (audios.size() > 0) {
                this.audios.addAll(audios);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        } else {
            if (emptyView != null && emptyView.getVisibility() != View.VISIBLE) {
                emptyView.setVisibility(View.VISIBLE);
                // Focus goes to the refresh button so the user can retry directly.
                refreshButton.requestFocus();
            }
        }
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_refresh:
                loadAudios();
                break;
            default:
                break;
        }
    }

    /**
     * Static with a weak reference to the activity, so pending messages do not hold a finished
     * activity; messages arriving after it is collected are dropped.
     */
    private static final class MessageHandler extends Handler {
        
        private final WeakReference<AllAudioActivity> activityRef;
        
        public MessageHandler(AllAudioActivity activity) {
            super();
            activityRef = new WeakReference<AllAudioActivity>(activity);
        }
        
        @Override
        public void handleMessage(Message msg) {
            final AllAudioActivity activity = activityRef.get();
            if (activity != null) {
                Bundle bundle = msg.getData();
                // A missing request code reads as 0 and never matches 1501.
                int requestCode = bundle == null ? 0 : bundle.getInt("key_request_code");

                switch (msg.what) {
                    // No load starts in onCreate; the list is first filled after a 141 message or
                    // a refresh press.
                    case 141:
                        activity.loadAudios();
                        break;
                    case 118:
                        // Only the audio-list reply, code 1501, is parsed; other 118 replies are
                        // ignored.
                        if (requestCode == 1501) {
                            activity.parseAudios(bundle);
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
        // Request code 1 matches the launch below, so each OK result plays the next item. With 5
        // audios and currentIndex 4 the index wraps to 0; otherwise it rises by one. Any other
        // result or an empty list ends the chain.
        switch (requestCode) {
        case 1:
            if (resultCode == Activity.RESULT_OK&&audios.size()>0) {
                if(currentIndex<audios.size()-1){
                    currentIndex++;
                }else{
                    currentIndex=0;
                }
                MediaResource audio=audios.get(currentIndex);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setClass(this, StoryPreviewActivity.class);
                // The preview starts at image 0; the image list holds exactly one entry and
                // audioUrls.get(0) exists, both guaranteed by the filter in parseAudios.
                intent.putExtra("key_index", 0);
                intent.putStringArrayListExtra("key_preview_images", audio.imageUrls);
                intent.putExtra("key_audio_uri", audio.audioUrls.get(0));
                intent.putExtra("key_title", audio.title);
                intent.putExtra("key_audio_id", audio.id);
                startActivityForResult(intent,1);
                
                break;
            }
        }
    }
    
}
