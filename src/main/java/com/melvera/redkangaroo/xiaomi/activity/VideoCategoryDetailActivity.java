/*
 * Shows the videos of one category, with an optional grid of subcategories, and gets its data as
 * replies from a bound message service. onCreate checks the intent for the category id and name,
 * binds the service and wires both grids. Message 141 makes the handler call loadCategories. The
 * subcategory reply, request code 1601 under message 118, goes to parseCategories, which always
 * chains into loadCategoryDetail. The video reply, code 1602, fills the video grid. The loading,
 * empty and error views are switched around each request, and the refresh button reloads the
 * chosen subcategory or, failing that, the top category.
 */
package com.melvera.redkangaroo.xiaomi.activity;

import android.content.Intent;
import android.content.ServiceConnection;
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
import android.widget.TextView;
import android.widget.Toast;

import com.melvera.redkangaroo.xiaomi.R;
import com.melvera.redkangaroo.xiaomi.RequestEncoder;
import com.melvera.redkangaroo.xiaomi.adapter.CategoryAdapter;
import com.melvera.redkangaroo.xiaomi.adapter.ResourceTypeAdapter;
import com.melvera.redkangaroo.xiaomi.model.Category;
import com.melvera.redkangaroo.xiaomi.model.FileResource;
import com.melvera.redkangaroo.xiaomi.task.UserActionTask;
import com.melvera.redkangaroo.xiaomi.util.CommonUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoCategoryDetailActivity extends BaseActivity
		implements View.OnClickListener {
	public static final String CLASS_NAME = VideoCategoryDetailActivity.class.getCanonicalName();
	ResourceTypeAdapter videoAdapter;
	CategoryAdapter categoryAdapter;
	/**
	 * Both lists are owned here and shared with their adapters, so their contents are replaced in
	 * place and the adapters notified, never swapped for new lists.
	 */
	final ArrayList<FileResource> videos = new ArrayList<FileResource>();
	final ArrayList<Category> categories = new ArrayList<Category>();
	private GridView detailGrid;
	private ViewStub loadingStub;
	private LinearLayout loadingView;
	private LinearLayout emptyView;
	private LinearLayout errorView;
	private Button refreshButton;
	
	/**
	 * Package-visible and not assigned in this file; while it is null, refresh reloads categoryId.
	 */
	String selectedCategoryId = null;
	private TextView detailTitle;
	private GridView categoryGrid;
	/**
	 * The same array is passed when binding and to unregisterAndUnbind in onDestroy, so
	 * registration and cleanup cover the same codes.
	 */
	private static final int[] messageCodes = {141, 117, 118};
	private ServiceConnection serviceConnection = new MessageServiceConnection(CLASS_NAME, messageCodes);
	private MessageHandler handler;
	String categoryId;
	private String categoryName;


	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_categroy_detail);	

		
		Intent intent = getIntent();
		
		if(intent != null){		
			categoryId = intent.getStringExtra("key_video_category_id");
			categoryName = intent.getStringExtra("key_video_category_name");
		}
		// Both extras are required; a missing or empty id or name shows not_found and ends the
		// screen before the service is bound.
		if(categoryId == null || categoryId.length() == 0){
			Toast.makeText(this, R.string.not_found, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		if(categoryName == null || categoryName.length() == 0){
			Toast.makeText(this, R.string.not_found, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		
		// The handler is created on the main thread and wrapped in the reply messenger before
		// binding, so every service reply lands in handleMessage on the UI thread.
		handler = new MessageHandler(this);
		replyMessenger = new Messenger(handler);
		bindMessageService(serviceConnection);

		detailTitle = (TextView) findViewById(R.id.detail_title);
		detailTitle.setText(categoryName);
		categoryGrid = (GridView) findViewById(R.id.category_gridview);
		
		categoryAdapter = new CategoryAdapter(this, categories);
		categoryGrid.setAdapter(categoryAdapter);
		categoryGrid.setOnItemClickListener(new VideoCategoryItemClickListener(this));
		
		videoAdapter = new ResourceTypeAdapter(this, videos);
		detailGrid = (GridView) findViewById(R.id.ptr_detail);
		detailGrid.setAdapter(videoAdapter);
		detailGrid.setOnItemClickListener(new VideoCategoryVideoClickListener(this));

		// The loading layout starts as a ViewStub and is inflated by the first request that needs
		// it.
		loadingStub = (ViewStub) findViewById(R.id.loading_detail_stub);
		errorView = (LinearLayout) findViewById(R.id.error_detail_view);
		emptyView = (LinearLayout) findViewById(R.id.empty_detail_view);
		
		refreshButton = (Button) findViewById(R.id.action_refresh_detail);
		refreshButton.setOnClickListener(this);
		
		new UserActionTask(null, "视频分类详情").start();
	}
	
	private final void loadCategories(){
		if (loadingView != null) {
			if(loadingView.getVisibility() != View.VISIBLE){
				loadingView.setVisibility(View.VISIBLE);
			}
		} else if (loadingStub != null) {
			loadingView = (LinearLayout) loadingStub.inflate();				
		}
		
		if(errorView != null && errorView.getVisibility() != View.GONE){
			errorView.setVisibility(View.GONE);
		}
		if(emptyView != null && emptyView.getVisibility() != View.GONE){
			emptyView.setVisibility(View.GONE);
		}

		// The token is null when none has been saved; it is sent with categoryId as pid, which
		// asks for the children of this category.
		String token = PreferenceManager.getDefaultSharedPreferences(this).getString("key_user_token", null);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", token);
		params.put("pid", categoryId);
		sendBundleMessage(RequestEncoder.Video.Categories.build(params));
	}
	
	private final void parseCategories(Bundle bundle){
		boolean result = false;
		ArrayList<Category> loadedCats = new ArrayList<Category>();
		if (bundle != null) {
			String[] data = bundle.getStringArray("key_received_data");
			// data[0] holds the HTTP status and data[1] the body; any status but "200", or an
			// empty body, leaves result false.
			if(data[0].equals("200") && CommonUtils.isNotEmpty(data[1])){
				try {
					JSONObject json = new JSONObject(data[1]);
					int code = json.getInt("code");
					switch(code){
					case 1:
						if(json.has("resvideocategories")){
							JSONArray catArray = json.getJSONArray("resvideocategories");
							int count = catArray.length();
							// A synthetic "all" entry with only a name set always sits at position
							// 0, ahead of the parsed subcategories.
							Category allCategory = new Category();
							allCategory.name = getResources().getString(R.string.all);
							loadedCats.add(allCategory);
							for(int i = 0; i < count; i++){
								Category item = Category.fromJson(catArray.getJSONObject(i));
								if(item != null){
									loadedCats.add(item);
								}
							}
							result = true;
						}
						break;
					case 0:
						break;
					}
				} catch (JSONException e) {
					Log.e("rk", "can not parse second courseware category: " + e.getMessage());
				}
			}
		}
		
		if(result){
			// A size above 1 means at least one real subcategory besides "all": three from the
			// server give four entries and show the grid, while an empty array leaves only "all"
			// and shows the title instead.
			if (loadedCats.size() > 1) {
				categoryGrid.setVisibility(View.VISIBLE);
				detailTitle.setVisibility(View.GONE);
				categories.clear();
				categories.addAll(loadedCats);
				categoryAdapter.notifyDataSetChanged();
				categoryGrid.setSelection(0);
				// Every outcome, success or failure, goes on to request the videos of the top
				// category.
				loadCategoryDetail(true, categoryId);
			} else {	
				detailTitle.setVisibility(View.VISIBLE);
				categoryGrid.setVisibility(View.GONE);
				categories.clear();
				categoryAdapter.notifyDataSetChanged();
				loadCategoryDetail(true, categoryId);
			}
		} else {
			// On failure the previous categories list is kept but its grid is hidden.
			detailTitle.setVisibility(View.VISIBLE);
			categoryGrid.setVisibility(View.GONE);
			loadCategoryDetail(true, categoryId);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterAndUnbind(serviceConnection, CLASS_NAME, messageCodes);
	}
	

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.action_refresh_detail:
			loadCategoryDetail(true, selectedCategoryId == null ? categoryId : selectedCategoryId);
			break;
		}
	}
	
	/**
	 * autoLoad decides whether the loading view is shown, and it is sent with the request; the
	 * handler reads it back from key_auto_load in the reply.
	 */
	final void loadCategoryDetail(boolean autoLoad, String id) {
		Log.e("rk", "loadCategoryDetail -> categoryId=: " + id);
		if (autoLoad) {
			if (loadingView != null) {
				if(loadingView.getVisibility() != View.VISIBLE){
					loadingView.setVisibility(View.VISIBLE);
				}
			} else if (loadingStub != null) {
				loadingView = (LinearLayout) loadingStub.inflate();				
			}
		}
		if(emptyView != null && emptyView.getVisibility() != View.GONE){
			emptyView.setVisibility(View.GONE);
		}
		if(errorView != null && errorView.getVisibility() != View.GONE){
			errorView.setVisibility(View.GONE);
		}
		
		String token = PreferenceManager.getDefaultSharedPreferences(this).getString("key_user_token", null);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", token);
		params.put("cid", id);
		params.put("asc", "false");	
		Log.e("rk", "loadCategoryDetail -> getData ");
		sendBundleMessage(RequestEncoder.Video.CategoryDetail.build(autoLoad, params));
	}
	
	/**
	 * Parses the reply to loadCategoryDetail: status and body come from key_received_data as in
	 * parseCategories, code 1 with a videos array is success, and code 0 also shows
	 * fetch_data_failed.
	 */
	private final void parseCategoryDetail(boolean autoLoad, Bundle bundle) {
		Log.e("rk", "parseCategoryDetail -> autoLoad: " + autoLoad);
		boolean result = false;
		ArrayList<FileResource> loadedVideos = new ArrayList<FileResource>();
		if (bundle != null) {
			String[] data = bundle.getStringArray("key_received_data");
			if(data[0].equals("200") && CommonUtils.isNotEmpty(data[1])){
				try{
					JSONObject json = new JSONObject(data[1]);
					int code = json.getInt("code");
					switch(code){
					case 1:
						if(json.has("videos")){
							JSONArray videoArray = json.getJSONArray("videos");
							int count = videoArray.length();
							for(int i = 0; i < count; i++){
								FileResource item = FileResource.fromJson(videoArray.getJSONObject(i));
								if(item != null){
									loadedVideos.add(item);
								}
							}
							result = true;
						}
						break;
					case 0:
						Toast.makeText(this, R.string.fetch_data_failed, Toast.LENGTH_SHORT).show();
						break;
					}
				}catch(JSONException e){
					Log.e("rk", "can not parse book category detail: " + e.getMessage());
				}
			}
		}
		// Only a request that showed the loading view hides it again.
		if(autoLoad && loadingView != null && loadingView.getVisibility() != View.GONE){
			loadingView.setVisibility(View.GONE);
		}
		if(result){
			// A successful but empty answer does not clear earlier videos: with five already shown
			// and zero returned, the five stay and neither empty nor error view appears.
			if (loadedVideos.size() > 0) {
				videos.clear();
				videos.addAll(loadedVideos);
				if(videoAdapter != null)
					videoAdapter.notifyDataSetChanged();
			}
			if(videos.size() > 0){
				if(emptyView != null && emptyView.getVisibility() != View.GONE){
					emptyView.setVisibility(View.GONE);
				}
				if(errorView != null && errorView.getVisibility() != View.GONE){
					errorView.setVisibility(View.GONE);
				}
			}else{
				if(emptyView != null && emptyView.getVisibility() != View.VISIBLE){
					emptyView.setVisibility(View.VISIBLE);
				}
				if(errorView != null && errorView.getVisibility() != View.GONE){
					errorView.setVisibility(View.GONE);
				}
			}
		}else{
			// A failure shows the error view only when there is nothing on screen; earlier videos
			// stay visible with no error view.
			if(videos.size() == 0){
				if(emptyView != null && emptyView.getVisibility() != View.GONE){
					emptyView.setVisibility(View.GONE);
				}
				if(errorView != null && errorView.getVisibility() != View.VISIBLE){
					errorView.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	/**
	 * Keeps only a weak reference, so queued messages do not keep a finished activity reachable,
	 * and messages that arrive after it is collected are dropped.
	 */
	private static final class MessageHandler extends Handler {
		private final WeakReference<VideoCategoryDetailActivity> activityRef;

		public MessageHandler(VideoCategoryDetailActivity activity){
			activityRef = new WeakReference<VideoCategoryDetailActivity>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			final VideoCategoryDetailActivity activity = activityRef.get();
			if(activity != null){
				Bundle bundle = msg.getData();
				// Read for every message but used only under 118, where 1601 goes to
				// parseCategories and 1602 to parseCategoryDetail; other request codes are
				// ignored.
				int reqCode = bundle.getInt("key_request_code");
				switch(msg.what){
				case 118:
					Log.d("rk", "handlemesage requestcode =" + reqCode);
					switch(reqCode){
					case 1601:
						activity.parseCategories(bundle);
						break;
					case 1602:
						activity.parseCategoryDetail(bundle.getBoolean("key_auto_load"), bundle);
						break;
					}
					break;
				case 141:
					activity.loadCategories();
					break;
				}
			}
		}
	}
}
