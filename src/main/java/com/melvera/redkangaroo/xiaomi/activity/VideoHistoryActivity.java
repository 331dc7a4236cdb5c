/*
 * Lists the video play history, reading at most 20 rows newest first from the app's video history
 * content provider, and reloads it on every resume. loadHistory cancels any running
 * HistoryLoadTask before starting a new one. The task queries rows in the background, then on the
 * main thread copies them into the list shared with the grid adapter and switches the loading and
 * empty views.
 */
package com.melvera.redkangaroo.xiaomi.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.melvera.redkangaroo.xiaomi.R;
import com.melvera.redkangaroo.xiaomi.adapter.ResourceTypeAdapter;
import com.melvera.redkangaroo.xiaomi.db.AppDatabaseContract.VideoHistory;
import com.melvera.redkangaroo.xiaomi.model.FileResource;
import com.melvera.redkangaroo.xiaomi.task.UserActionTask;

import java.util.ArrayList;

public class VideoHistoryActivity extends BaseActivity {
	private HistoryLoadTask loadTask;
	private ViewStub loadingStub;
	private LinearLayout loadingView;
	private LinearLayout emptyView;

	private GridView historyGrid;
	private ResourceTypeAdapter historyAdapter;
	final ArrayList<FileResource> historyItems = new ArrayList<FileResource>();	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_history_layout);

		historyGrid = (GridView) findViewById(R.id.story_grid);
		historyAdapter = new ResourceTypeAdapter(this, historyItems);
		loadingStub = (ViewStub) findViewById(R.id.loading_stub);

		historyGrid.setAdapter(historyAdapter);
		historyGrid.setOnItemClickListener(new VideoHistoryItemClickListener(this));	
		// The loading view is looked up directly here, so when the layout already holds it the
		// stub is never inflated.
		loadingView = (LinearLayout) findViewById(R.id.loading_view);
		emptyView = (LinearLayout) findViewById(R.id.empty_view);
		// onResume always follows onCreate, so on first open this load is cancelled almost at once
		// by the one started there.
		loadHistory();
		
		new UserActionTask(null, "视频播放历史").start();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		loadHistory();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private final void loadHistory(){
		// A cancelled AsyncTask gets onCancelled instead of onPostExecute, so only the newest task
		// updates the list.
		if( loadTask != null && !loadTask.isCancelled()){
			loadTask.cancel(true);
		}
		loadTask = new HistoryLoadTask(this);
		loadTask.execute();
	}
	private final class HistoryLoadTask extends AsyncTask<Void, Void, Boolean>{
		
		private final Context context;
		/**
		 * Each task collects into its own list, so rows from a cancelled task never mix into the
		 * shown history.
		 */
		private final ArrayList<FileResource> loadedItems = new ArrayList<FileResource>();
		
		public HistoryLoadTask(Context context){
			this.context = context;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(loadingView != null){
				if(loadingView.getVisibility() != View.VISIBLE)
					loadingView.setVisibility(View.VISIBLE);
			}else if(loadingStub != null){
				loadingView = (LinearLayout) loadingStub.inflate();
			}
			if(emptyView != null && emptyView.getVisibility() != View.GONE){
				emptyView.setVisibility(View.GONE);
			}
		}
		@Override
		protected Boolean doInBackground(Void... params) {
			ContentResolver resolver = context.getContentResolver();
			// The LIMIT is appended to the sort order, so the provider gets "v_play_time DESC
			// LIMIT 20" as one clause and returns the 20 latest plays.
			final Cursor cursor = resolver.query(VideoHistory.CONTENT_URI, VideoHistory.PROJECTION, null, null, "v_play_time DESC LIMIT 20");
			if(cursor != null){		
				while(cursor.moveToNext()){
					FileResource item = FileResource.fromCursor(cursor);
					if(item != null){
						Log.e("rk", "Video play History: " + item.toString());
						loadedItems.add(item);
					}
				}
				cursor.close();
			}
			// Always true, even with a null cursor; an empty load then falls through to the empty
			// check in showResults.
			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			showResults(result);
		}
		
		protected void showResults(boolean result){
			if(loadingView != null && loadingView.getVisibility() != View.GONE){
				loadingView.setVisibility(View.GONE);
			}
			// An empty load keeps whatever history is already shown, so the empty view appears
			// only when nothing has ever been loaded.
			if(result && loadedItems.size() > 0){
				historyItems.clear();
				historyItems.addAll(loadedItems);
				if(historyAdapter != null)
					historyAdapter.notifyDataSetChanged();
			}
			if(historyItems.size() > 0){
				if(emptyView != null && emptyView.getVisibility() != View.GONE){
					emptyView.setVisibility(View.GONE);
				}
			}else{
				if(emptyView != null && emptyView.getVisibility() != View.VISIBLE){
					emptyView.setVisibility(View.VISIBLE);
				}
			}
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			// A newer load that replaced this one keeps its loading view.
			if(loadTask == this && loadingView != null && loadingView.getVisibility() != View.GONE){
				loadingView.setVisibility(View.GONE);
			}
		}
	}
}
