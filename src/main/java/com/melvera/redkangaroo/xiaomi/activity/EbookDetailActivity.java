/*
 * Shows one ebook as a pager of slide pages and plays each page's audio in turn. onCreate reads id
 * and name from the intent and finishes at once if there is no id; otherwise it binds to
 * MessageService and creates the MediaPlayer. On message 141 the handler requests the ebook detail
 * and sends a record request. A what-118 reply with code 1701 reaches parseEbookDetail, which
 * fills ebookPages, builds the pager and starts AudioPlayTask for page 0. onCompletion moves
 * through the pages while autoPlay is true, and the pause button toggles it. onDestroy releases
 * the player while holding the activity's lock, which AudioPlayTask also holds while preparing.
 */
package com.melvera.redkangaroo.xiaomi.activity;

import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvera.redkangaroo.xiaomi.R;
import com.melvera.redkangaroo.xiaomi.RequestEncoder;
import com.melvera.redkangaroo.xiaomi.adapter.ImagePagerAdapter;
import com.melvera.redkangaroo.xiaomi.task.ResourceActionTask;
import com.melvera.redkangaroo.xiaomi.task.UserActionTask;
import com.melvera.redkangaroo.xiaomi.util.CommonUtils;
import com.melvera.redkangaroo.xiaomi.model.SlidePage;
import com.melvera.redkangaroo.xiaomi.model.Slideshow;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class EbookDetailActivity extends BaseActivity
implements MediaPlayer.OnCompletionListener, View.OnClickListener {
	
	public static final String className = EbookDetailActivity.class.getCanonicalName();
	private static final int[] interestedMessages = new int[] { 141, 117, 118 };
	
	private String ebookId;
	private String ebookName;
	
	ViewPager previewPager;
	CirclePageIndicator previewIndicator;
	
	private ViewStub loadingStub;
	private LinearLayout loadingView;
	private LinearLayout emptyView;
	private Button refreshButton;
	
	private Slideshow ebook;

	private EbookDetailHandler messageHandler;
	
	/**
	 * A field initializer, so it exists before onCreate; it uses only static data.
	 */
	private ServiceConnection serviceConnection = new MessageServiceConnection(className, interestedMessages);
	
	private ImagePagerAdapter pageAdapter;
	
	private ImageButton pauseButton;

	private ImageView loadingImage;
	private AnimationDrawable loadingAnimation;
	
	MediaPlayer mediaPlayer ;
	ArrayList<SlidePage> ebookPages = new ArrayList<SlidePage>();
	/**
	 * True while pages should advance and play on completion; pausing and reaching the last page
	 * clear it.
	 */
	boolean autoPlay = true;
	/**
	 * Set when the last page finishes, so the next press of the pause button restarts at page 0.
	 */
	private boolean finishedPlaylist = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ebook_detail);
		// Canceled is the default result, however the screen closes.
		setResult(RESULT_CANCELED);
		
		Intent intent = getIntent();
		if (intent != null) {
			ebookId = intent.getStringExtra("id");
			ebookName = intent.getStringExtra("name");
		}
		// Without an id nothing is bound and no player is made, so onDestroy's unbind finds
		// serviceBound false and skips the player.
		if (ebookId == null) {
			finish();
		} else {
			messageHandler = new EbookDetailHandler(this);
			replyMessenger = new Messenger(messageHandler);
			bindMessageService(serviceConnection);
			((TextView)findViewById(R.id.title)).setText(ebookName);
			previewPager = (ViewPager)findViewById(R.id.preview_pager);
			previewIndicator = (CirclePageIndicator)findViewById(R.id.preview_indicator);
			loadingStub = (ViewStub)findViewById(R.id.loading_stub);
			emptyView = (LinearLayout)findViewById(R.id.empty_view);
			refreshButton = (Button)findViewById(R.id.action_refresh);
			refreshButton.setOnClickListener(this);
			
			new UserActionTask(null, "英文电子书详情").start();
			new ResourceActionTask(null, ebookName, null, ebookId).start();
			
			// 初始化播放按钮和动画
			loadingImage = (ImageView) findViewById(R.id.img_loading);
			loadingImage.setImageResource(R.drawable.anim_audio_loading);
			loadingAnimation = (AnimationDrawable) loadingImage.getDrawable();
			// The loading animation runs until an AudioPlayTask reports success.
			loadingAnimation.start();
			pauseButton = (ImageButton) findViewById(R.id.action_pause);
			pauseButton.setOnClickListener(this);
			
			mediaPlayer = new MediaPlayer();
			// Completion drives the page-by-page advance in onCompletion.
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		}
	}
	
	@Override
	protected synchronized void onDestroy() {
		super.onDestroy();
		unregisterAndUnbind(serviceConnection, className, interestedMessages);
		
		// stop only when playing. Setting the field to null makes any later AudioPlayTask skip the
		// player. onDestroy holds the activity's lock, so it waits for a load in progress.
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			mediaPlayer.release();
			mediaPlayer = null;
		}
		
	}
	
	@Override
	public void onClick(View view) {
		switch(view.getId()) {
        case R.id.action_refresh:
            loadEbookDetail();
            break;
            
        case R.id.action_pause:
        	// Pausing keeps the player's position. Resuming starts a new AudioPlayTask for the
        	// current page, and that task resets the player and loads the page's audio from the
        	// start.
        	if(mediaPlayer != null && mediaPlayer.isPlaying()) {
	        	mediaPlayer.pause();
	        	pauseButton.setBackgroundResource(R.drawable.btn_go_on);
	            autoPlay= false;
        	} else {
        		pauseButton.setBackgroundResource(R.drawable.btn_pause);
                autoPlay= true;
                // After the end of the list, resuming first jumps back to page 0.
                if ( finishedPlaylist) {
                	finishedPlaylist = false;
                	previewPager.setCurrentItem(0);
                }
                int nowPage = previewPager.getCurrentItem();
                new AudioPlayTask(ebookPages.get(nowPage).audioUrl).execute();
                
        	}
            break;
        }
    }
	
	private final void loadEbookDetail() {
		// The first call inflates the ViewStub into loadingView; later calls only show it again.
		if (loadingView != null) {
        	if (loadingView.getVisibility() != View.VISIBLE) {
        		loadingView.setVisibility(View.VISIBLE);
        	}
        } else {
        	if (loadingStub != null) {
        		loadingView = (LinearLayout)loadingStub.inflate();
            }
        }
		if (emptyView != null && emptyView.getVisibility() != View.GONE) {
        	emptyView.setVisibility(View.GONE);
        }
		
		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		final String userToken = sp.getString("key_user_token", null);
		
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", userToken);
		params.put("id", ebookId);
		
		// Sent only if bound and connected; the reply comes back to the handler as what 118 with
		// code 1701.
		sendBundleMessage(RequestEncoder.EbookRequests.DetailRequest.encode(params));
	}
	
	private final void parseEbookDetail(Bundle data) {
        boolean succeed = false;
        if (data != null) {
			String[] array = data.getStringArray("key_received_data");
			if (array[0].equals("200")
					&& CommonUtils.isValidJson(array[1])) {
				try {
					JSONObject response = new JSONObject(array[1]);
					int code = response.getInt("code");
					switch (code) {
					case 0:
						break;
					case 1:
						// parse
						if (response.has("ebooks")) {
							JSONObject jsonEbook = response.getJSONObject("ebooks");
							Slideshow parsed = Slideshow.fromJsonWithPages(jsonEbook);
							// A null parse result leaves succeed false and the empty view is
							// shown.
							if (parsed != null) {
								ebook = parsed;
								succeed = true;
							}
						}
						break;
					}
				} catch (JSONException e) {
					Log.e("rk", "can not parse book category: " + e.getMessage());
				}
			}
		}

        if (loadingView != null && loadingView.getVisibility() != View.GONE) {
        	loadingView.setVisibility(View.GONE);
        }
        
		if (succeed) {
			// display
			if (ebook.pages.size() > 0) {
				Log.d("rk", "mEbook.mEbookPages.size()=" + ebook.pages.size());
				// Pages are appended to ebookPages, which both the adapter and playback index by
				// pager position.
				ebookPages.addAll(ebook.pages);
				
				ArrayList<ImageView> imgViews = new ArrayList<ImageView>();
				
				int size = ebookPages == null ? 0 : ebookPages.size();
				
				// One placeholder ImageView per page showing default_icon; the adapter receives
				// both lists and the ebook name.
				for (int i = 0; i < size; i++){
					ImageView img = new ImageView(this);
					img.setImageResource(R.drawable.default_icon);
					imgViews.add(img);
				}
				
				pageAdapter = new ImagePagerAdapter(ebookName, imgViews, ebookPages);
				previewPager.setAdapter(pageAdapter);
				previewIndicator.setOnPageChangeListener(new EbookDetailPageChangeListener(this));
				previewIndicator.setViewPager(previewPager);
				previewIndicator.setCurrentItem(0);
				
				// Audio for page 0 starts as soon as the pages are shown.
				new AudioPlayTask(ebookPages.get(0).audioUrl).execute();
			}
		} else {
			if (emptyView != null && emptyView.getVisibility() != View.VISIBLE) {
	        	emptyView.setVisibility(View.VISIBLE);
	        }
		}
	}
	
	/**
	 * Prepares and starts one audio URL off the main thread, with the loading animation shown
	 * meanwhile. On failure it waits 5 seconds and then moves the pager to the next page.
	 */
	final class AudioPlayTask extends AsyncTask<Void, Void, Boolean> {

		private final String audioUrl;

		public AudioPlayTask(String audioUrl) {
			super();
			this.audioUrl = audioUrl;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingImage.setVisibility(View.VISIBLE);
			pauseButton.setVisibility(View.GONE);
			loadingAnimation = (AnimationDrawable) loadingImage.getDrawable();
			loadingAnimation.start();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			Log.d("rk", "maudio =" + audioUrl);
			boolean succeed = false;
			// URLs not starting with http count as success without touching the player.
			if (audioUrl.startsWith("http")) {
				try {
					// Held during reset, prepare and start, so the synchronized onDestroy cannot
					// release the player in between; once onDestroy has nulled the field, the
					// player is skipped.
					synchronized (EbookDetailActivity.this) {
						if (mediaPlayer != null) {
							mediaPlayer.reset();
							mediaPlayer.setDataSource(audioUrl);
							Log.d("rk", "mMediaPlayer.setDataSource");
							mediaPlayer.prepare();
							mediaPlayer.start();
						}
					}
					succeed = true;
				} catch (IllegalArgumentException e) {
					Log.d("rk", "IllegalArgumentException =", e);
				} catch (SecurityException e) {
					Log.d("rk", "SecurityException =", e);
				} catch (IllegalStateException e) {
					Log.d("rk", "IllegalStateException =", e);
				} catch (IOException e) {
					Log.d("rk", "IOException =", e);
				} catch (Exception e) {
					Log.d("rk", "Exception =", e);
				}
			} else succeed = true;
			
			if (!succeed) {
				try {
					Log.d("rk", "Thread.sleep(5000);");
					// Runs on the background thread, so the 5-second wait only delays
					// onPostExecute.
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
			return succeed;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			onPlaybackResult(result);
		}

		protected void onPlaybackResult(Boolean succeed) {
			if (succeed) {
				loadingImage.setVisibility(View.GONE);
				if (loadingAnimation.isRunning()) {
					loadingAnimation.stop();
				}
				pauseButton.setBackgroundResource(R.drawable.btn_pause);
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				int nowPage = previewPager.getCurrentItem();
				// With 3 pages, a failure on page 1 moves to page 2, while a failure on page 2
				// leaves the pager where it is.
				if ((nowPage + 1) < ebookPages.size()) {
					previewPager.setCurrentItem(nowPage + 1);
				}
			}
		}

	}
	
	/**
	 * When a page's audio ends, the next page is shown and played while autoPlay holds. With 3
	 * pages, finishing page 2 gives nextPage 3, which is not below 3, so the playlist is marked
	 * finished and autoPlay is turned off.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		Log.d("rk", "onCompletion");
		int nextPage = previewPager.getCurrentItem() + 1;
		if (nextPage < ebookPages.size()) {
			if (autoPlay) {
				previewPager.setCurrentItem(nextPage);
				
				new AudioPlayTask(ebookPages.get(nextPage).audioUrl).execute();
			} else {
				// With autoPlay off the page stays put and the button shows the resume image.
				pauseButton.setBackgroundResource(R.drawable.btn_go_on);
			}
		} else {
			pauseButton.setBackgroundResource(R.drawable.btn_go_on);
			autoPlay= false;
			finishedPlaylist  = true;
		}
	}
	
	private static final class EbookDetailHandler extends Handler { 
        
        private final WeakReference<EbookDetailActivity> activityRef;
        
        public EbookDetailHandler(EbookDetailActivity activity) {
            activityRef = new WeakReference<EbookDetailActivity>(activity); 
        }
     
        @Override 
        public void handleMessage(Message msg) { 
        	final EbookDetailActivity activity = activityRef.get();        
            if (activity != null) { 
            	Bundle data = msg.getData();
            	int requestCode = data.getInt("key_request_code");
            	switch (msg.what) {
            	case 141:
            		activity.loadEbookDetail();
            		// Each 141 sends both the detail request and a record request for this ebook.
            		activity.recordEbook();
            		break;
            	case 118:
            		// response to the ebook detail request
            		switch (requestCode) {
					case 1701:
						activity.parseEbookDetail(data);
						break;
					}
            		break;
            	}
            }                 
        } 
	}
	
	private final void recordEbook() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("id", ebookId);
		params.put("token", null);

		Log.d("rk","recordEbook");
		sendBundleMessage(RequestEncoder.EbookRequests.RecordRequest.encode(params));
	}
}
