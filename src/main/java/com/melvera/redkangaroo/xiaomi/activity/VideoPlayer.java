/*
 * Plays one video full screen in landscape with a MediaController, keeping the screen on and
 * showing an inflated loading view until VideoPlayerPreparedListener hides it once the player is
 * prepared. onCreate reads the extras, binds the message service with a reply Messenger backed by
 * MessageHandler, starts a user-action and a resource-action task, and sets the video URI.
 * onResume seeks back to the position saved in onPause and starts playback. While the connection
 * is registered, a message whose what is 141 makes the handler send a record request with the
 * video id, and a 118 reply with request code 1400 is logged. onDestroy unregisters and unbinds
 * the connection before stopping playback.
 */
package com.melvera.redkangaroo.xiaomi.activity;

import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;
import android.view.ViewStub;
import android.view.WindowManager.LayoutParams;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.melvera.redkangaroo.xiaomi.R;
import com.melvera.redkangaroo.xiaomi.api.RecordRequests;
import com.melvera.redkangaroo.xiaomi.task.ResourceActionTask;
import com.melvera.redkangaroo.xiaomi.task.UserActionTask;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Full-screen player for one video given by the "uri", "id" and "name" extras. It finishes with
 * RESULT_CANCELED when playback completes.
 */
public class VideoPlayer extends BaseActivity implements OnCompletionListener,
        OnErrorListener {
    public static final String TAG = "VideoPlayer";
    /**
     * Passed with MESSAGE_CODES both when the connection is built and to unregisterAndUnbind, so
     * both calls name the same registration.
     */
    public static final String CLASS_NAME = VideoPlayer.class
            .getCanonicalName();
    // message codes this activity registers for with the message service
    private static final int[] MESSAGE_CODES = new int[]{141, 117, 118};
    private VideoView videoView;
    private Uri videoUri;
    private String videoId;
    private String videoName;
    /**
     * Playback position in milliseconds captured in onPause; 0 means nothing was saved, so
     * onResume skips the seek.
     */
    private int savedPosition = 0;
    /**
     * Package-private so VideoPlayerPreparedListener can hide it.
     */
    LinearLayout loadingView;
    private ViewStub loadingStub;
    private MediaController mediaController;
    /**
     * Created in onCreate on the main thread, so replies routed through replyMessenger are handled
     * on that thread.
     */
    private MessageHandler messageHandler;
    /**
     * The same instance must be given to bindMessageService and to unregisterAndUnbind.
     */
    private ServiceConnection serviceConnection = new MessageServiceConnection(CLASS_NAME,MESSAGE_CODES);
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(LayoutParams.FLAG_KEEP_SCREEN_ON, LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.video_layout);
        setResult(RESULT_CANCELED);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        videoView = (VideoView) findViewById(R.id.video_view);
        loadingStub = (ViewStub) findViewById(R.id.loading_stub);
        // Inflating the stub at once shows the loading view from the start; it stays until
        // onPrepared sets it to GONE.
        loadingView = (LinearLayout) loadingStub.inflate();

        // The extras are required: with no bundle, or no "uri" string, onCreate throws
        // NullPointerException; every list listener fills the "uri", "id" and "name" keys.
        Bundle bundle = getIntent().getExtras();
        videoUri = Uri.parse(bundle.getString("uri"));
        videoId = bundle.getString("id");
        videoName = bundle.getString("name");
        Log.d("rk", videoUri.toString());

        // The Handler must exist before replyMessenger wraps it, and both before binding, so
        // service replies have a destination.
        messageHandler = new MessageHandler(VideoPlayer.this);
        replyMessenger = new Messenger(messageHandler);
        bindMessageService(serviceConnection);
        mediaController = new MediaController(this);
        videoView.setMediaController(mediaController);
        videoView.setOnCompletionListener(this);
        videoView.setOnPreparedListener(new VideoPlayerPreparedListener(this));
        UserActionTask task = new UserActionTask(null, "\u89c6\u9891\u64ad\u653e");
        task.start();
        ResourceActionTask resourceTask = new ResourceActionTask(null, videoName, videoUri.toString(),
                videoId);
        resourceTask.start();
        // Listeners are attached above before the URI is set, so the prepared callback that hides
        // the loading view is not missed; playback itself starts in onResume, which follows
        // onCreate.
        videoView.setVideoURI(videoUri);
        Log.d("rk", "onCreate");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Example: paused at 42000 ms, the next onResume seeks to 42000 and resumes there; on the
        // first resume savedPosition is 0 and no seek happens.
        if (savedPosition > 0) {
            videoView.seekTo(savedPosition);
        }
        videoView.start();
        Log.d("rk", "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Read before pausing so the next onResume can return to this point.
        savedPosition = videoView.getCurrentPosition();
        videoView.pause();
        Log.d("rk", "onPause");
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        Log.d("rk", "onCompletion");
        // Same result as in onCreate, so an early finish and completion both give RESULT_CANCELED.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Uses the same CLASS_NAME and MESSAGE_CODES as at construction, so the service stops
        // routing those codes here before playback is stopped.
        unregisterAndUnbind(serviceConnection, CLASS_NAME, MESSAGE_CODES);
        videoView.stopPlayback();
        Log.d("rk", "onDestroy");
    }

    /**
     * Builds a request map with the video id and a type, and sends it through the message service;
     * only MessageHandler calls it, on a message whose what is 141.
     */
    private final void recordVideo() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("id", videoId);
        map.put("type", 1);
        Log.d("rk", "recordVideo");
        sendBundleMessage(RecordRequests.RecordApi.create(map));
    }

    /**
     * Static with a WeakReference, so a pending message does not keep a destroyed VideoPlayer
     * alive; messages that arrive after the activity is collected are dropped.
     */
    private static final class MessageHandler extends Handler {

        private final WeakReference<VideoPlayer> reference;

        public MessageHandler(VideoPlayer player) {
            super();
            reference = new WeakReference<VideoPlayer>(player);
        }

        @Override
        public void handleMessage(Message msg) {
            VideoPlayer player = reference.get();
            if (player != null) {
                Bundle bundle = msg.getData();
                // code stays 0 when there is no data bundle or no "key_request_code" entry, so
                // such a 118 message logs nothing.
                int code = 0;
                if (bundle != null) {
                    code = bundle.getInt("key_request_code");
                }
                switch (msg.what) {
                    case 141:
                        player.recordVideo();
                        break;
                    case 118:
                        // response to the record request
                        if (code == 1400) {
                            Log.d("rk", "recordVideo respond");
                        }
                        break;
                    default:
                        // Any other what value, including 117 from MESSAGE_CODES, goes to the base
                        // Handler, whose handleMessage does nothing.
                        super.handleMessage(msg);
                        break;
                }
            }
        }
    }
}
