/*
 * Lists e-books in a grid and opens them one after another in EbookDetailActivity. onCreate binds
 * the message service and sets MessageHandler as the reply target; message 141 or the refresh
 * button calls loadEbooks, which clears the list and sends an e-book list request with the stored
 * token. The reply, message 118 with request code 1700, is turned into Slideshow items by
 * parseEbooks and appended to the list the adapter shares. When a detail screen returns RESULT_OK,
 * onActivityResult advances to the next book, wrapping at the end, and opens it with the same
 * request code.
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
import com.melvera.redkangaroo.xiaomi.adapter.ResourceListAdapter;
import com.melvera.redkangaroo.xiaomi.model.Slideshow;
import com.melvera.redkangaroo.xiaomi.RequestEncoder.EbookRequests;
import com.melvera.redkangaroo.xiaomi.task.UserActionTask;
import com.melvera.redkangaroo.xiaomi.util.CommonUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllEbookActivity extends BaseActivity implements View.OnClickListener {
    
    public static final String TAG=AllEbookActivity.class.getCanonicalName();
    
    /**
     * Message codes registered with the service connection and released in onDestroy;
     * MessageHandler handles only 141 and 118.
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
    private ResourceListAdapter adapter;
    private Button refreshButton;
    private MessageHandler handler;
    private final int defaultPage=1;
    /**
     * Shared with ResourceListAdapter; each change is followed by notifyDataSetChanged so the grid
     * matches it.
     */
    final ArrayList<Slideshow> ebooks=new ArrayList<Slideshow>();
    
    /**
     * Index of the book opened last; onActivityResult advances it after each OK result.
     */
    private int currentIndex=0;
    
    private ServiceConnection connection=new BaseActivity.MessageServiceConnection(TAG,messageCodes);
    
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.all_ebook_layout);
        preferences=PreferenceManager.getDefaultSharedPreferences(this);
        handler=new MessageHandler(this);
        // The reply Messenger is assigned before binding, so service replies reach MessageHandler.
        replyMessenger=new Messenger(handler);
        bindMessageService(connection);
        gridView=(GridView)findViewById(R.id.grid_view);
        adapter =new ResourceListAdapter(this,ebooks);
        loadingStub=(ViewStub)findViewById(R.id.loading_stub);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AllEbookItemClickListener(this));
        // Null when the loading layout is only behind loadingStub; loadEbooks inflates it on first
        // use.
        loadingView=(LinearLayout)findViewById(R.id.loading_view);
        emptyView=(LinearLayout)findViewById(R.id.empty_view);
        refreshButton=(Button)findViewById(R.id.action_refresh);
        refreshButton.setOnClickListener(this);
        
        // Reports the opening of this screen with a fixed label in a task of its own.
        UserActionTask task=new UserActionTask(null,"英文电子书");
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
     * Enters the loading state, empties the shared list so old books disappear at once, and sends
     * EbookRequests.EbookList with the saved token, which is null if none was stored. The result
     * comes back later through MessageHandler.
     */
    private final void loadEbooks() {
        if (emptyView != null&&emptyView.getVisibility()!=View.GONE) {
            emptyView.setVisibility(View.GONE);
        }
        if (loadingView != null) {
            if( loadingView.getVisibility()!=View.VISIBLE)
            loadingView.setVisibility(View.VISIBLE);
        } else {
            if (loadingStub != null) {
                // A ViewStub inflates only once; storing the result in loadingView makes later
                // calls toggle its visibility instead.
                loadingView = (LinearLayout) loadingStub.inflate();
            }
        }
        ebooks.clear();
        if(adapter!=null){
        adapter.notifyDataSetChanged();
        }
        String token = preferences.getString("key_user_token", null);
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("token", token);
            sendBundleMessage(EbookRequests.EbookList.build(params));
    }
    
    /**
     * A reply counts as valid only when the bundle is present, the status is "200", the body
     * passes CommonUtils.isValidJson, the JSON code is 1 and an "ebooks" array exists. Anything else
     * shows the empty view.
     */
    private final void parseEbooks(Bundle bundle) {
        boolean valid = true;
        Log.d("rk", "parseEbooks");
        // Local list, shadowing the field, that gathers parsed books before the shared list
        // changes.
        ArrayList<Slideshow> ebooks = new ArrayList<Slideshow>();
        if (bundle != null) {
            String[] responses = bundle.getStringArray("key_received_data");
            if (responses[0].equals("200") && CommonUtils.isValidJson(responses[1])) {
                try {
                    JSONObject result = new JSONObject(responses[1]);
                    int code = result.getInt("code");
                    switch (code) {
                        case 1:
                            if (result.has("ebooks")) {
                                JSONArray ebooksJson = result.getJSONArray("ebooks");
                                int size = ebooksJson.length();
                                for (int i = 0; i < size; i++) {
                                    // Books for which Slideshow.fromJson returns null are skipped;
                                    // an array of 6 with two such entries adds 4.
                                    Slideshow resource = Slideshow.fromJson(ebooksJson.getJSONObject(i));
                                    if (resource != null) {
                                        ebooks.add(resource);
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
        // Both overlays are hidden first; the empty view returns only for an invalid reply.
        if (loadingView != null && loadingView.getVisibility() != View.GONE) {
            loadingView.setVisibility(View.GONE);
        }
        if (emptyView != null && emptyView.getVisibility() != View.GONE) {
            emptyView.setVisibility(View.GONE);
        }
        if (valid) {
            // Books are appended to the shared list, which loadEbooks cleared before the request;
            // an empty ebooks array leaves the grid blank with no empty view.
            if (ebooks.size() > 0) {
                this.ebooks.addAll(ebooks);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        } else {
            if (emptyView != null && emptyView.getVisibility() != View.VISIBLE) {
                emptyView.setVisibility(View.VISIBLE);
                // Focus moves to refresh so the user can retry directly.
                refreshButton.requestFocus();
            }
        }
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_refresh:
                loadEbooks();
                break;
            default:
                break;
        }
    }

    /**
     * Static with a weak activity reference, so queued messages do not keep a finished activity
     * alive; they are dropped once it is gone.
     */
    private static final class MessageHandler extends Handler {
        
        private final WeakReference<AllEbookActivity> activityRef;
        
        public MessageHandler(AllEbookActivity activity) {
            super();
            activityRef = new WeakReference<AllEbookActivity>(activity);
        }
        
        @Override
        public void handleMessage(Message msg) {
            final AllEbookActivity activity = activityRef.get();
            if (activity != null) {
                Bundle bundle = msg.getData();
                // Without a request code in the data this reads 0 and never matches 1700.
                int requestCode = bundle == null ? 0 : bundle.getInt("key_request_code");

                switch (msg.what) {
                    case 141:
                        // onCreate starts no load, so the first list arrives after a 141 message
                        // or a refresh press.
                        activity.loadEbooks();
                        break;
                    case 118:
                        if (requestCode == 1700) {
                            activity.parseEbooks(bundle);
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
        switch (requestCode) {
        case 1:
            // Request code 1 matches the launch below, so each OK result opens the next book; with
            // 2 books and currentIndex 1 the index wraps to 0, and from 0 it moves to 1.
            if (resultCode == Activity.RESULT_OK&&ebooks.size()>0) {
                if(currentIndex<ebooks.size()-1){
                    currentIndex++;
                }else{
                    currentIndex=0;
                }
                Slideshow ebook=ebooks.get(currentIndex);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Log.d("rk", "e book ="+ebook.title);
                intent.setClass(this, EbookDetailActivity.class);
                Bundle bundle=new Bundle();
                bundle.putString("id", ebook.id);
                // The detail screen receives the book title under the key "name".
                bundle.putString("name", ebook.title);
                bundle.putString("orientation", ebook.orientation);
                intent.putExtras(bundle);
                this.startActivityForResult(intent,1);
                
                break;
            }
        }
    }
    
}
