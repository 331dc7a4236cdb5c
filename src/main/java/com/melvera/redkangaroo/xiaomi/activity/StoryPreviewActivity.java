/*
 * Shows a swipeable pager of preview images while playing one story's audio track, and finishes
 * itself when that audio completes. onCreate reads the image URLs, start page, audio URI, title
 * and audio id from the launching intent, and it finishes at once if the images, URI or title are
 * missing. It then builds the pager and creates the MediaPlayer, which AudioLoadTask fills in and
 * starts off the main thread. onPause and onResume hand playback state across through wasPlaying,
 * and the pause button toggles it by hand.
 */
package com.melvera.redkangaroo.xiaomi.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melvera.redkangaroo.xiaomi.R;
import com.melvera.redkangaroo.xiaomi.adapter.UrlPagerAdapter;
import com.melvera.redkangaroo.xiaomi.task.ResourceActionTask;
import com.melvera.redkangaroo.xiaomi.task.UserActionTask;
import com.melvera.redkangaroo.xiaomi.transformer.PreviewPageTransformer;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.IOException;
import java.util.ArrayList;

public class StoryPreviewActivity extends BaseActivity implements MediaPlayer.OnCompletionListener, View.OnClickListener {
	private ImageButton pauseButton;
	private ArrayList<String> previewImages;
	private String audioUri;
	private String title;
	private TextView titleView;
	private MediaPlayer player;
	private AudioLoadTask audioTask;
	private int startIndex = 0;
	private ImageView loadingView;
	private AnimationDrawable loadingAnimation;
	/**
	 * Set only by onPause when it actually paused a playing player, so onResume restarts audio
	 * only after a system pause, never after a pause made with the button.
	 */
	private boolean wasPlaying = false;
	private String audioId;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.story_preview);
		// Every way out of this screen reports RESULT_CANCELED; onCompletion sets the same result
		// again before finishing.
		setResult(Activity.RESULT_CANCELED);
		
		Intent intent = getIntent();
		if(intent != null){
			previewImages = intent.getStringArrayListExtra("key_preview_images");
			startIndex = intent.getIntExtra("key_index", 0);
			audioUri = intent.getStringExtra("key_audio_uri");
			title = intent.getStringExtra("key_title");
			audioId = intent.getStringExtra("key_audio_id");
		}
		
		// audioId is not checked, so a null id still lets the screen open and is passed on as
		// null.
		if(previewImages == null || previewImages.size() == 0 || audioUri == null || title == null) { finish(); return; }
		
		loadingView = (ImageView) findViewById(R.id.img_loading);
		loadingView.setImageResource(R.drawable.anim_audio_loading);
		loadingAnimation = (AnimationDrawable) loadingView.getDrawable();
		loadingAnimation.start();
		
		pauseButton = (ImageButton) findViewById(R.id.action_pause);
		pauseButton.setOnClickListener(this);
		
		titleView = (TextView) findViewById(R.id.preview_title);
		titleView.setText(title);
		
		// One default_icon placeholder per URL, in the same order as previewImages, so page i
		// pairs with URL i; three URLs give three pages.
		ArrayList<ImageView> pageViews = new ArrayList<ImageView>();
		int count = previewImages == null ? 0 : previewImages.size();
		for(int i = 0; i < count; i++){
			ImageView item = new ImageView(this);
			item.setImageResource(R.drawable.default_icon);
			pageViews.add(item);
		}
		
		UrlPagerAdapter adapter = new UrlPagerAdapter(null, pageViews, previewImages);		
		final ViewPager viewPager = (ViewPager) findViewById(R.id.preview_pager);
		viewPager.setAdapter(adapter);
		viewPager.setPageTransformer(true, new PreviewPageTransformer());		
		
		final CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.preview_indicator);	
		indicator.setViewPager(viewPager);
		// Setting the item through the indicator moves the pager it is bound to, so the first page
		// shown is startIndex.
		indicator.setCurrentItem(startIndex);
		
		// The player has no data source yet and stays idle until AudioLoadTask sets one; it must
		// exist before the task runs.
		player = new MediaPlayer();
		player.setOnCompletionListener(this);
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		
		audioTask = new AudioLoadTask(audioUri);
		audioTask.execute();
		
		new UserActionTask(null, "看图听故事").start();
		new ResourceActionTask(null, title, audioUri, audioId).start();
	}
	
	/**
	 * Prepares and starts playback off the main thread. Only URIs beginning with "http" are
	 * loaded; any other URI leaves the player idle. The task returns false only when loading
	 * threw; the loading view is hidden either way. The player is used under the activity's lock,
	 * so onDestroy cannot release it meanwhile.
	 */
	private final class AudioLoadTask extends AsyncTask<Void, Void, Boolean>{
		private final String audioUrl;

		public AudioLoadTask(String audioUrl) {
			this.audioUrl = audioUrl;
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			if(audioUrl.startsWith("http")){
				try{
					synchronized(StoryPreviewActivity.this){
						if(player != null){
							player.setDataSource(audioUrl);
							player.prepare();
							player.start();
						}
					}
					// Also reached when onDestroy has already nulled the player, so the task then
					// reports success without playing anything.
					return true;
				} catch (IllegalArgumentException e) {
				} catch (SecurityException e) {
				} catch (IllegalStateException e) {
				} catch (IOException e) {
				} catch (Exception e) {
				}
				return false;
			}
			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			hideLoading(result.booleanValue());
		}
		
		/**
		 * Swaps the loading animation for the pause button once loading has ended, or for the
		 * load_error toast when it failed.
		 */
		protected void hideLoading(boolean result){
			loadingView.setVisibility(View.GONE);
			if(loadingAnimation.isRunning()) loadingAnimation.stop();
			if(result) pauseButton.setVisibility(View.VISIBLE);
			else Toast.makeText(StoryPreviewActivity.this, R.string.load_error, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A player paused with the button leaves wasPlaying false, so returning to the screen
		// keeps it paused.
		if(!player.isPlaying() && wasPlaying){
			wasPlaying = false;
			player.start();
			pauseButton.setBackgroundResource(R.drawable.btn_pause);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The button background becomes btn_go_on here so it matches the paused state that
		// onResume later undoes.
		if(player.isPlaying()){
			wasPlaying = true;
			player.pause();
			pauseButton.setBackgroundResource(R.drawable.btn_go_on);
		}
	}

	@Override
	protected synchronized void onDestroy() {
		super.onDestroy();
		// The player is nulled after release, so a later check here sees null and does not touch a
		// released player. onDestroy holds the activity's lock, so it waits for a load in progress.
		if(player != null){
			if(player.isPlaying()){
				player.stop();
			}
			player.release();
			player = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.action_pause:		
			// Each click flips the state: pausing shows btn_go_on, starting shows btn_pause.
			if(player.isPlaying()){
				player.pause();
				pauseButton.setBackgroundResource(R.drawable.btn_go_on);
			}else{
				player.start();
				pauseButton.setBackgroundResource(R.drawable.btn_pause);
			}
			break;
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		Log.d("rk", "onCompletion");
		setResult(Activity.RESULT_CANCELED);
		finish();
	}
}
