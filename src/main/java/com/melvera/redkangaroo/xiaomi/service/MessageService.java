/*
 * Acts as a message hub for the app's screens and background work. Clients bind, get a Messenger
 * backed by ServiceHandler, and register by class name along with the message ids they want.
 * Matching messages are then forwarded to them. A network result comes back as message 118 with a
 * request code, and a handle method parses its status and JSON "code", updates the content
 * provider where needed, shows a toast, and posts follow-up messages (mostly 102 or 103) onto the
 * same handler, which passes them on to subscribers. Download progress, completion, failure and
 * cancel messages drive one reused notification builder. handleRequest stores the target's ids in
 * static fields that later result handlers read, so onCreate must have run before any message
 * arrives.
 */
package com.melvera.redkangaroo.xiaomi.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.util.SparseArray;
import android.widget.Toast;

import com.melvera.redkangaroo.xiaomi.R;
import com.melvera.redkangaroo.xiaomi.activity.MainActivity;
import com.melvera.redkangaroo.xiaomi.api.courseware.CoursewareIdTokenRequest;
import com.melvera.redkangaroo.xiaomi.api.courseware.SidTokenRequest;
import com.melvera.redkangaroo.xiaomi.api.diary.IdTokenRequest;
import com.melvera.redkangaroo.xiaomi.api.news.NewsIdTokenRequest;
import com.melvera.redkangaroo.xiaomi.network.RequestManager;
import com.melvera.redkangaroo.xiaomi.db.AppDatabaseContract;
import com.melvera.redkangaroo.xiaomi.task.RecordSaveTask;
import com.melvera.redkangaroo.xiaomi.task.UploadRecordTask;
import com.melvera.redkangaroo.xiaomi.util.CommonUtils;
import com.melvera.redkangaroo.xiaomi.model.UserProfile;
import com.melvera.redkangaroo.xiaomi.monitor.NetworkMonitor;
import com.melvera.redkangaroo.xiaomi.monitor.PackageMonitor;
import com.melvera.redkangaroo.xiaomi.monitor.StorageMonitor;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bound and started service whose only inbound channel for bound clients is the Messenger returned
 * from onBind, so all work runs on ServiceHandler's thread.
 */
public class MessageService extends Service {

    /**
     * Static and replaced on each onCreate; every handle method posts its follow-up messages
     * through it, so those messages come back into ServiceHandler's switch and reach subscribers
     * from there.
     */
    private static ServiceHandler mHandler;
    private Messenger messenger;
    private SharedPreferences preferences;
    /**
     * Static and set at the end of onCreate; handleRequest, parseDeleteResult and handleSyncResult
     * use it for diary and courseware rows.
     */
    static ContentResolver contentResolver;
    private StorageMonitor storageMonitor;
    private NetworkMonitor networkMonitor;
    private PackageMonitor packageMonitor;
    /**
     * Written and read only inside handleRequest to choose which request bundle to build.
     */
    private int requestType;
    /**
     * Maps a client's class name to the reply Messenger it registered with; message 140 adds a
     * name only when it is absent, so a second registration under the same name keeps the first
     * Messenger.
     */
    private final ConcurrentHashMap<String, Messenger> clients = new ConcurrentHashMap<String, Messenger>();
    /**
     * Maps a message id to the set of class names subscribed to it; dispatching looks a name up
     * here first and then finds its Messenger in clients.
     */
    private final SparseArray<HashSet<String>> messageSubscribers = new SparseArray<HashSet<String>>();
    private RequestManager requestManager;
    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;
    private PendingIntent contentIntent;
    /**
     * Id for completion and failure notifications, incremented after each use so every such
     * notification stays separate; progress notifications use url.hashCode() instead.
     */
    private int notificationId = 201080;
    /**
     * Maps a download url to its progress notification id, so onDestroy can cancel progress
     * notifications still showing.
     */
    private final ConcurrentHashMap<String, Integer> notifications = new ConcurrentHashMap<String, Integer>();
    /**
     * Format strings loaded once in onCreate and filled by String.format in the showDownload
     * methods.
     */
    private String percentageFormat;
    private String downloadingText;
    private String downloadCompleteText;
    private String downloadCompletedText;
    private String downloadFailureText;
    private String downloadFailedText;
    /**
     * Static target of the last handleRequest call: uuid, server id and local row id are read
     * again when the matching 118 result arrives, so a second request before the first result
     * overwrites what the first result acts on.
     */
    private static  String uuid;
    private static  String serverId;
    private static  int localId;
    private final IntentFilter storageFilter = new IntentFilter();
    private IntentFilter networkFilter = new IntentFilter();
    private final IntentFilter packageFilter = new IntentFilter();

    /**
     * Holds the service only through a WeakReference so queued messages do not keep a destroyed
     * service reachable; a message that arrives after the service is collected is dropped.
     */
    private static final class ServiceHandler extends Handler {

        private final WeakReference<MessageService> serviceRef;

        public ServiceHandler(MessageService service) {
            serviceRef = new WeakReference<MessageService>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            // When the service is gone, every message, including unknown ids, is ignored without
            // reaching the default branch.
            MessageService service = serviceRef.get();
            if (service != null) {
                Bundle data = msg.getData();
                switch (msg.what) {
                    // Registration: stores msg.replyTo under key_class_name and adds the name to
                    // the subscriber set of each id in key_interested_message, creating the set on
                    // first use.
                    case 140:
                        if (data != null) {
                            String clientName = data.getString("key_class_name");
                            if (clientName != null && !service.clients.containsKey(clientName)) {
                                Log.e("rk", "register client: " + clientName);
                                service.clients.put(clientName, msg.replyTo);
                            }
                            if (data.containsKey("key_interested_message")) {
                                int[] interestedMessages = data.getIntArray("key_interested_message");
                                // Each id gets its own set; a name already in a set is not added
                                // twice, since the contains check guards the add.
                                for (int messageId : interestedMessages) {
                                    HashSet<String> subscribers = service.messageSubscribers.get(messageId);
                                    if (subscribers == null) {
                                        subscribers = new HashSet<String>();
                                        subscribers.add(clientName);
                                        Log.e("rk", "[1] add message " + messageId + " for " + clientName);
                                        service.messageSubscribers.put(messageId, subscribers);
                                    } else {
                                        if (!subscribers.contains(clientName)) {
                                            subscribers.add(clientName);
                                            Log.e("rk", "[2]  add message " + messageId + " for " + clientName);
                                        }
                                    }
                                }
                            }
                            // Confirms registration with 141, but dispatchToClient sends only if
                            // the client listed 141 among its ids; a client registering {141, 156}
                            // gets the reply, one registering {156} gets none.
                            service.dispatchToClient(141, clientName, null);
                        }
                        break;
                    // Unregistration happens only when key_interested_message is present; the
                    // client's Messenger is removed and its name leaves only the sets of the ids
                    // it lists, so other ids keep the name.
                    case 142:
                        if (data != null) {
                            String clientName = data.getString("key_class_name");
                            if (data.containsKey("key_interested_message")) {
                                int[] interestedMessages = data.getIntArray("key_interested_message");
                                if (clientName != null && service.clients.containsKey(clientName)) {
                                    Log.e("rk", "unregister client: " + clientName);
                                    service.clients.remove(clientName);
                                }
                                for (int messageId : interestedMessages) {
                                    HashSet<String> subscribers = service.messageSubscribers.get(messageId);
                                    if (subscribers != null) {
                                        if (subscribers.contains(clientName)) {
                                            subscribers.remove(clientName);
                                            Log.e("rk", "remove message " + messageId + " for " + clientName);
                                        }
                                    }
                                }
                            }
                        }

                        break;
                    // Hands the request bundle to RequestManager; handleRequest builds its server
                    // requests as 117 messages, so they pass through here too.
                    case 117:
                        service.requestManager.sendRequest(data);
                        break;
                    // Broadcast only: subscribers of 143 receive the bundle unchanged.
                    case 143:
                        service.dispatchToClients(msg.what, data);
                        Log.e("rk", "MessageService -> MSG_EXIT_APP");
                        break;

                    // A network result: key_request_code chooses the parser, and 902 plus any
                    // unlisted code are forwarded unchanged to subscribers of 118; data is read
                    // without a null check on this path.
                    case 118:
                        int requestCode = data.getInt("key_request_code");
                        switch (requestCode) {
                            case 502:
                                service.handleSyncResult(data);
                                break;
                            case 300:
                                service.handleAvatarResult(data);
                                break;
                            case 102:
                                service.handleUserUpdateResult(data);
                                break;
                            case 700:
                                service.handleSendResult(data);
                                break;
                            case 203:
                                service.handleClassUpdateResult(data);
                                break;
                            case 305:
                                service.handleClassDeleteResult(data);
                                break;
                            case 900:
                                service.handleGiftCardResult(data);
                                break;
                            // These two codes are parsed for the 115 follow-up and also forwarded
                            // raw, so subscribers of 118 can read the body themselves.
                            case 407:
                            case 408:
                                service.handleFavoriteCoursewareResult(requestCode, data);
                                service.dispatchToClients(msg.what, data);
                                break;
                            case 304:
                                service.handleSaveResult(data);
                                break;
                            // Three delete requests share one parser, which branches again on the
                            // request code.
                            case 406:
                            case 503:
                            case 703:
                                service.parseDeleteResult(requestCode, data);
                                break;
                            case 307:
                                service.handleDeleteChildResult(data);
                                break;
                            case 306:
                                service.handleJoinClassResult(data);
                                break;
                            case 801:
                                service.handleLogReadResult(data);
                                break;
                            case 902:
                            default:
                                service.dispatchToClients(msg.what, data);
                                break;
                        }

                        break;

                    // Plain forwarding; 102, 103, 112, 115, 116, 128, 129 and 169 are also the
                    // follow-ups the handle methods post, so their results reach subscribers
                    // through this branch.
                    case 100:
                    case 102:
                    case 103:
                    case 110:
                    case 112:
                    case 114:
                    case 115:
                    case 116:
                    case 128:
                    case 129:
                    case 154:
                    case 155:
                    case 169:
                        service.dispatchToClients(msg.what, data);
                        break;
                    // Download error: forwarded first, then a toast chosen by key_exception (0
                    // storage, 1 network by the resource names; any other value shows none), then
                    // the progress notification is dropped.
                    case 158:
                        service.dispatchToClients(msg.what, data);

                        String failedUrl = data.getString("key_url");
                        final int exceptionType = data.getInt("key_exception", -1);
                        switch (exceptionType) {
                            case 0:
                                Toast.makeText(service, R.string.download_failed_storage, Toast.LENGTH_SHORT).show();
                                break;
                            case 1:
                                Toast.makeText(service, R.string.download_failed_network, Toast.LENGTH_SHORT).show();
                                break;
                        }
                        service.removeNotification(failedUrl);
                        // Cancels by url.hashCode(), the same id message 156 used when it posted
                        // the progress notification, so the right one disappears.
                        service.notificationManager.cancel(failedUrl.hashCode());
                        break;
                    case 150:
                        service.dispatchToClients(msg.what, data);
                        String failedAddressTaskName = data.getString("key_task_name");
                        // The resource string is a format whose placeholder is filled with the
                        // task name.
                        Toast.makeText(service, String.format(service.getApplicationContext().getResources().getString(R.string.download_failed_address), failedAddressTaskName), Toast.LENGTH_SHORT).show();
                        break;
                    // Progress update: the url's hash is recorded once and the same notification
                    // id is refreshed on each step, so 40% then 41% update one entry instead of
                    // adding another.
                    case 156:
                        service.dispatchToClients(msg.what, data);
                        String url = data.getString("key_url");
                        String taskName = data.getString("key_task_name");
                        int percent = data.getInt("key_percentage");
                        service.addNotification(url, url.hashCode());
                        service.showDownloadProgress(url.hashCode(), taskName, percent);
                        Log.e("rk", "[DownloadTaskService] MSG_DOWNLOAD_GOING: " + taskName + " -> " + percent + "%");
                        break;
                    // Completion: the ongoing progress notification is cancelled before a separate
                    // completion notification is posted under a fresh id.
                    case 157:
                        service.dispatchToClients(msg.what, data);
                        url = data.getString("key_url");
                        taskName = data.getString("key_task_name");
                        service.removeNotification(url);
                        service.notificationManager.cancel(url.hashCode());
                        service.showDownloadComplete(taskName);
                        break;
                    // Failure follows the same order as completion, adding a toast with the task
                    // name.
                    case 159:
                        service.dispatchToClients(msg.what, data);
                        String failedTaskUrl = data.getString("key_url");
                        String failedTaskName = data.getString("key_task_name");
                        service.removeNotification(failedTaskUrl);
                        service.notificationManager.cancel(failedTaskUrl.hashCode());
                        service.showDownloadFailed(failedTaskName);
                        Toast.makeText(service, String.format(service.getApplicationContext().getResources().getString(R.string.download_failed), failedTaskName), Toast.LENGTH_SHORT).show();
                        break;
                    // Cancellation only removes the progress notification; no new notification or
                    // toast follows.
                    case 160:
                        service.dispatchToClients(msg.what, data);
                        String cancelledTaskUrl = data.getString("key_url");

                        service.removeNotification(cancelledTaskUrl);
                        service.notificationManager.cancel(cancelledTaskUrl.hashCode());
                        break;
                    case 165:
                        service.dispatchToClients(msg.what, data);
                        Log.e("rk", "MessageService -> MSG_PACKAGE_CHANGED");
                        break;
                    // handleRequest runs here, on the handler's thread, so its static writes and
                    // follow-up posts are ordered with the other messages.
                    case 170:
                        service.handleRequest(data);
                        break;
                    // Unknown ids fall to Handler's default handling.
                    default:
                        super.handleMessage(msg);
                        break;
                }
            }
        }

    }

	/**
	 * Builds everything the handler relies on; the handler is created first because the Messenger
	 * and all three monitors are given it.
	 */
	@Override
	public void onCreate() {
        super.onCreate();
        Log.e("rk", "MessageService -> onCreate");
        mHandler = new ServiceHandler(this);
        messenger = new Messenger(mHandler);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        storageMonitor = new StorageMonitor(mHandler);
        networkMonitor = new NetworkMonitor(mHandler);
        packageMonitor = new PackageMonitor(mHandler);
        requestManager = RequestManager.getInstance(this);
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationBuilder = new NotificationCompat.Builder(this);
        downloadingText = getApplicationContext().getResources().getString(R.string.downloading_game);
        downloadCompleteText = getApplicationContext().getResources().getString(R.string.download_complete);
        downloadCompletedText = getApplicationContext().getResources().getString(R.string.download_completed);
        downloadFailureText = getApplicationContext().getResources().getString(R.string.download_failure);
        downloadFailedText = getApplicationContext().getResources().getString(R.string.download_failed);
        percentageFormat = getApplicationContext().getResources().getString(R.string.percentage);

        Intent intent = new Intent(this, MainActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // FLAG_UPDATE_CURRENT makes repeated creation with request code 0 update any existing
        // matching PendingIntent instead of making a second one; all download notifications open
        // MainActivity through it.
        contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);


        storageFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        // Media eject intents carry a file: data URI, and a filter with no data scheme matches
        // only intents without data, so the scheme is required for the match.
        storageFilter.addDataScheme("file");
        
        networkFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        
        packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package added and removed intents carry a package: URI, so this scheme is likewise
        // needed for the filter to match.
        packageFilter.addDataScheme("package");
        
        
        // Each receiver registered here is unregistered in onDestroy; the two lists must stay in
        // step or unregisterReceiver throws for an unknown receiver.
        registerReceiver(storageMonitor, storageFilter);
        registerReceiver(networkMonitor, networkFilter);
        registerReceiver(packageMonitor, packageFilter);
        contentResolver = this.getContentResolver();
    }


    /**
     * Records the target ids in the static fields, then either finishes locally or sends a server
     * request as a 117 message, whose result later returns as 118; types other than 6, 3, 7 and 1
     * do nothing beyond the field writes.
     */
    public void handleRequest(Bundle data){
        localId = data.getInt("key_id");
        serverId = data.getString("key_server_id");
        uuid = data.getString("key_uuid");
        requestType = data.getInt("key_type");
        String token = data.getString("key_auth_token");
        // Type 6 with server id "-1" and local id 12 deletes diary row _id=12, dispatches 112,
        // shows a toast and posts 102 with no server call; the id is compared as a string, so
        // key_server_id must be present.
        if(requestType == 6){
            if(serverId.equals("-1")){
                //还未被服务器接受
                if (localId != -1) {
                    // A local id of -1 means there is no row to delete, yet success is still
                    // reported.
                    contentResolver.delete(AppDatabaseContract.Diary.CONTENT_URI, "_id=?", new String[]{String.valueOf(localId)});
                }
                // 112 is dispatched directly here, while 102 is posted and reaches subscribers
                // later through the forwarding branch.
                dispatchToClients(112, null);
                Toast.makeText(this, R.string.delete_success, Toast.LENGTH_SHORT).show();
                Message msg = Message.obtain(null, 102); // 发送成功
                mHandler.sendMessage(msg);
            } else {
                HashMap<String, Object> values = new HashMap<String, Object>();
                values.put("token", token);
                values.put("id", serverId);
                Message msg = Message.obtain(null, 117);
                Bundle bundle = IdTokenRequest.createRequest(values);
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }
        }else if(requestType == 3){
            if(serverId.equals("-1")){
                // With an empty or missing uuid neither the row nor the file is touched, but
                // success is still reported.
                if(uuid != null && uuid.length() > 0){
                    contentResolver.delete(AppDatabaseContract.Courseware.CONTENT_URI, "c_uuid=?", new String[]{uuid});
                    // Resolving "." against the courseware directory gives that directory's
                    // canonical path, so isInsideDirectory compares the uuid's file against it; a
                    // uuid such as "../a" resolves outside and is not deleted.
                    File coursewareDir = new File(CommonUtils.getDirectory(this, 3), ".");
                    File coursewareFile = new File(CommonUtils.getDirectory(this, 3), uuid);
                    if (isInsideDirectory(coursewareDir, coursewareFile) && coursewareFile.exists()) {
                        CommonUtils.deleteFile(coursewareFile);
                    }
                }
                Toast.makeText(this, R.string.delete_success, Toast.LENGTH_SHORT).show();
                Message msg = Message.obtain(null, 102); // 发送成功
                mHandler.sendMessage(msg);
            }else{
                HashMap<String, Object> values = new HashMap<String, Object>();
                values.put("token", token);
                values.put("id", serverId);
                Message msg = Message.obtain(null, 117);
                Bundle bundle = CoursewareIdTokenRequest.createRequest(values);
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }
        }else if(requestType == 7){
            HashMap<String, Object> values = new HashMap<String, Object>();
            values.put("token", token);
            values.put("sid", serverId);
            Message msg = Message.obtain(null, 117);
            Bundle bundle = SidTokenRequest.createRequest(values);
            msg.setData(bundle);
            mHandler.sendMessage(msg);
        }else if(requestType == 1){
            HashMap<String, Object> values = new HashMap<String, Object>();
            values.put("token", token);
            values.put("id", serverId);
            Message msg = Message.obtain(null, 117);
            Bundle bundle = NewsIdTokenRequest.createRequest(values);
            msg.setData(bundle);
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Also entered through startService: key_message_type 100 starts an UploadRecordTask that
     * reports through the handler, and 101 stops the service.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // START_STICKY lets the system restart the service with a null intent, which this check
        // lets through without action.
        if (intent != null) {
            int action = intent.getIntExtra("key_message_type", -1);
            Log.e("rk", "MessageService -> onStartCommand -> action: " + action);
            switch (action) {
                case 100:
                    UploadRecordTask uploadRecordTask = new UploadRecordTask(this, mHandler);
                    uploadRecordTask.start();
                    break;
                case 101:
                    stopSelf();
                    break;
                default:
                    break;
            }
        }
        return START_STICKY;
    }

    /**
     * Drops client Messengers, cancels tracked progress notifications and unregisters the three
     * receivers; messageSubscribers is left as it is.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("rk", "MessageService -> onDestroy");
        clients.clear();
        cancelAllNotifications();
        unregisterReceiver(storageMonitor);
        unregisterReceiver(networkMonitor);
        unregisterReceiver(packageMonitor);
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.e("rk", "MessageService -> onBind");
        // Clients get the Messenger's binder, so they can only exchange Messages with
        // ServiceHandler.
        return messenger.getBinder();
    }

    /**
     * Sends a Message of its own to every client subscribed to action, since a Message can be
     * queued only once. Nothing is sent when there are no subscribers, and data may be null. A
     * failed send, or a name whose Messenger was already removed, is caught and the name is
     * dropped from clients. The name stays in messageSubscribers, so a later dispatch to it fails
     * the same way and is swallowed again.
     */
    @SuppressWarnings("ConstantConditions")
    private final void dispatchToClients(final int action, final Bundle data) {
        HashSet<String> names = messageSubscribers.get(action);
        if (names != null) {
            for (String name : names) {
                Message msg = Message.obtain(null, action);
                msg.setData(data);
                try {
                    clients.get(name).send(msg);
                    Log.e("rk", "sending message " + action + " to " + name);
                } catch (Exception e) {
                    clients.remove(name);
                }
            }
        }
    }

    /**
     * Sends action to one client, and only if that client subscribed to it; one Message serves the
     * whole loop, and since a set holds each name once it is sent at most once.
     */
    private final void dispatchToClient(int action, String className, Bundle data) {
        if (className != null) {
            HashSet<String> names = messageSubscribers.get(action);
            if (names != null) {
                Message msg = Message.obtain(null, action);
                msg.setData(data);
                for (String name : names) {
                    if (name.equals(className)) {
                        try {
                            clients.get(className).send(msg);
                            Log.e("rk", "sending message " + action + " to " + className);
                        } catch (Exception e) {
                            // A failed send or missing Messenger removes the client, but its name
                            // stays subscribed.
                            clients.remove(className);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * key_received_data holds [status, body]; only status "200" with a non-empty body is parsed,
     * and the request code with the JSON "code" decides the local cleanup and follow-up. Success
     * posts 102 with a toast, anything else 103; an unlisted request code returns with no report
     * at all.
     */
    private final void parseDeleteResult(int requestCode, Bundle data) {
        boolean success = false;
        Log.d("rk", "parseDeleteResult  requestCode=" + requestCode);
        if (data != null) {
            String[] values = data.getStringArray("key_received_data");
            if (values[0].equals("200") && CommonUtils.isNotEmpty(values[1])) {
                try {
                    JSONObject json = new JSONObject(values[1]);
                    int code = json.getInt("code");
                    Log.d("rk", "parseDeleteResult  code=" + code);
                    switch (requestCode) {
                        case 406:
                            switch (code) {
                                case 1:
                                // 406 treats code 115 like 1, so both delete the courseware
                                // locally and report success.
                                case 115: {
                                    // The uuid from the last handleRequest is preferred; the
                                    // server id is used only when no uuid was given.
                                    if(uuid != null && uuid.length() > 0){
                                        contentResolver.delete(AppDatabaseContract.Courseware.CONTENT_URI, "c_uuid=?", new String[]{uuid});
                                        File coursewareDir = new File(CommonUtils.getDirectory(this, 3), ".");
                                        File coursewareFile = new File(CommonUtils.getDirectory(this, 3), uuid);
                                        if (isInsideDirectory(coursewareDir, coursewareFile) && coursewareFile.exists()) {
                                            coursewareFile.delete();
                                        }
                                    }else if (serverId != null && serverId.length() > 0) {
                                        contentResolver.delete(AppDatabaseContract.Courseware.CONTENT_URI, "c_server_id=?", new String[]{serverId});
                                    }
                                    // 129 is posted so subscribers learn of the courseware delete
                                    // through the forwarding branch.
                                    Message msg = Message.obtain(null, 129);
                                    mHandler.sendMessage(msg);
                                    success = true;
                                    break;
                                }
                            }
                            break;
                        case 408:
                            switch (code) {
                                case 1: {
                                    Message msg = Message.obtain(null, 115);
                                    mHandler.sendMessage(msg);
                                    success = true;
                                    break;
                                }
                            }
                            break;
                        case 503:
                            switch (code) {
                                case 1: {
                                    // Uses the local id stored by handleRequest, skipping the
                                    // delete when it is -1.
                                    if (localId != -1) {
                                        contentResolver.delete(AppDatabaseContract.Diary.CONTENT_URI, "_id=?", new String[]{String.valueOf(localId)});
                                    }
                                    Message msg = Message.obtain(null, 112);
                                    mHandler.sendMessage(msg);
                                    success = true;
                                    break;
                                }
                            }
                            break;
                        case 703:
                            switch (code) {
                                case 1: {
                                    Message msg = Message.obtain(null, 128);
                                    mHandler.sendMessage(msg);
                                    success = true;
                                    break;
                                }
                            }
                            break;
                        default:
                            // unknown request: no result is reported
                            return;
                    }
                } catch (JSONException e) {
                    Log.e("rk", "can not parse delete: " + e.getMessage());
                    success = false;
                }
            }
        }
        if (success) {
            Message msg = Message.obtain(null, 102);
            mHandler.sendMessage(msg);
            Toast.makeText(this, R.string.delete_success, Toast.LENGTH_SHORT).show();
        } else {
            Message msg = Message.obtain(null, 103);
            mHandler.sendMessage(msg);
            Toast.makeText(this, R.string.delete_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The code stays -1 when data is missing, the status is not "200" or parsing fails, so only a
     * parsed code of 1 succeeds; success posts 169 alone, and failure shows a toast with no 103.
     */
    public void handleDeleteChildResult(Bundle data) {
        int code = -1;
        boolean success = false;
        if (data != null) {
            String[] values = data.getStringArray("key_received_data");
            if (values[0].equals("200") && CommonUtils.isNotEmpty(values[1])) {
                try {
                    JSONObject json = new JSONObject(values[1]);
                    code = json.getInt("code");
                } catch (JSONException e) {
                    Log.e("rk", "can not parse delete child: " + e.getMessage());
                }
            }
        }
        switch (code) {
            case 1:
                success = true;
                break;
        }
        if (success) {
            Message msg = Message.obtain(null, 169);
            mHandler.sendMessage(msg);
        } else {
            Toast.makeText(this, R.string.delete_failed, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Codes 0, 1 and 142 each get their own toast; any other code, a bad status or a parse error
     * shows none but still posts 103.
     */
    public void handleJoinClassResult(Bundle data) {
        boolean success = false;
        if (data != null) {
            String[] values = data.getStringArray("key_received_data");
            if (values[0].equals("200") && CommonUtils.isNotEmpty(values[1])) {
                try {
                    JSONObject json = new JSONObject(values[1]);
                    switch (json.getInt("code")) {
                        case 0:
                            Toast.makeText(this, R.string.join_class_failed, Toast.LENGTH_SHORT).show();
                            break;
                        case 1:
                            Toast.makeText(this, R.string.join_class_success, Toast.LENGTH_SHORT).show();
                            success = true;
                            break;
                        case 142:
                            Toast.makeText(this, R.string.alread_joined, Toast.LENGTH_SHORT).show();
                            break;
                    }
                } catch (JSONException e) {
                    Log.e("rk", "can not parse class detail: " + e.getMessage());
                    success = false;
                }
            }
        }
        // Success posts 116 before 102, and the handler keeps that order when forwarding.
        if (success) {
            Message msg = Message.obtain(null, 116);
            mHandler.sendMessage(msg);
            Message msg2 = Message.obtain(null, 102);
            mHandler.sendMessage(msg2);
        } else {
            Message msg = Message.obtain(null, 103);
            mHandler.sendMessage(msg);
        }
    }
    
    /**
     * Only a parsed code of 1 counts as success, which posts 116 then 102 with a toast; all other
     * paths post 103.
     */
    public void handleClassDeleteResult(Bundle data) {
        boolean success = false;
        if (data != null) {
            String[] values = data.getStringArray("key_received_data");
            if (values[0].equals("200") && CommonUtils.isNotEmpty(values[1])) {
                try {
                    JSONObject json = new JSONObject(values[1]);
                    switch (json.getInt("code")) {
                        case 1:
                            success = true;
                            break;
                        default:
                            success = false;
                            break;
                    }
                } catch (JSONException e) {
                    Log.e("rk", "can not parse class delete: " + e.getMessage());
                    success = false;
                }
            } else {
                success = false;
            }
        } else {
            success = false;
        }
        if (success) {
            Message msg = Message.obtain(null, 116);
            mHandler.sendMessage(msg);
            Message msg2 = Message.obtain(null, 102);
            mHandler.sendMessage(msg2);
            Toast.makeText(this, R.string.delete_success, Toast.LENGTH_SHORT).show();
        } else {
            Message msg = Message.obtain(null, 103);
            mHandler.sendMessage(msg);
            Toast.makeText(this, R.string.delete_failed, Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * Same flow as the class delete result, with update toasts.
     */
    public void handleClassUpdateResult(Bundle data) {
        boolean success = false;
        if (data != null) {
            String[] values = data.getStringArray("key_received_data");
            if (values[0].equals("200") && CommonUtils.isNotEmpty(values[1])) {
                try {
                    JSONObject json = new JSONObject(values[1]);
                    switch (json.getInt("code")) {
                        case 1:
                            success = true;
                            break;
                        default:
                            success = false;
                            break;
                    }
                } catch (JSONException e) {
                    Log.e("rk", "can not parse class update: " + e.getMessage());
                    success = false;
                }
            } else {
                success = false;
            }
        } else {
            success = false;
        }
        if (success) {
            Message msg = Message.obtain(null, 116);
            mHandler.sendMessage(msg);
            Message msg2 = Message.obtain(null, 102);
            mHandler.sendMessage(msg2);
            Toast.makeText(this, R.string.update_success, Toast.LENGTH_SHORT).show();
        } else {
            Message msg = Message.obtain(null, 103);
            mHandler.sendMessage(msg);
            Toast.makeText(this, R.string.update_failed, Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * A parse error leaves the code at -1, so the switch's default marks the send as failed.
     */
    public void handleSendResult(Bundle data) {
        boolean success = false;
        if (data != null) {
            String[] values = data.getStringArray("key_received_data");
            if (values[0].equals("200") && CommonUtils.isNotEmpty(values[1])) {
            	int code = -1;
                try {
                    code = new JSONObject(values[1]).getInt("code");
                } catch (JSONException e) {
                    success = false;
                }
                switch (code) {
                	case 1:
                		success = true;
                		break;
                    default:
                        success = false;
                        break;
                }
            } else {
            	success = false;
            }
        } else {
        	success = false;
        }
        if (success) {
            Message msg = Message.obtain(null, 102);
            mHandler.sendMessage(msg);
            Toast.makeText(this, R.string.send_success, Toast.LENGTH_SHORT).show();
        } else {
            Message msg = Message.obtain(null, 103);
            mHandler.sendMessage(msg);
            Toast.makeText(this, R.string.send_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * On code 1 the profile parsed from the response is written to the user row whose u_user_id
     * matches it; any other outcome posts 103.
     */
    private final void handleUserUpdateResult(final Bundle data) {
        boolean success = false;
        if (data != null) {
            String[] values = data.getStringArray("key_received_data");
            if (values[0].equals("200") && CommonUtils.isNotEmpty(values[1])) {
                try {
                    JSONObject json = new JSONObject(values[1]);
                    switch (json.getInt("code")) {
                        case 1:
                            UserProfile profile = UserProfile.fromJsonWithToken(json);
                            ContentValues userValues = new ContentValues();
                            userValues.put("u_nick_name", profile.nickname);
                            userValues.put("u_gender", profile.gender);
                            userValues.put("u_born_in", profile.born);
                            userValues.put("u_email", profile.mailAddress);
                            // A null province, or the literal text "null", is left out of the
                            // update, so the stored value stays; city and district follow the same
                            // rule.
                            if (profile.province != null && !profile.province.equals("null")) {
                                userValues.put("u_province", profile.province);
                            }
                            if (profile.city != null && !profile.city.equals("null")) {
                                userValues.put("u_city", profile.city);
                            }
                            if (profile.district != null && !profile.district.equals("null")) {
                                userValues.put("u_district", profile.district);
                            }
                            getContentResolver().update(AppDatabaseContract.User.CONTENT_URI, userValues,
                                    "u_user_id=?", new String[]{profile.userId});
                            success = true;
                            break;
                        default:
                        	success = false;
                        	break;
                    }
                } catch (JSONException e) {
                	success = false;
                    Log.e("rk", "can not parse update: " + e.getMessage());
                }
            } else {
            	success = false;
            }
        } else {
        	success = false;
        }
        if (success) {
            Message msg = Message.obtain(null, 102);
            mHandler.sendMessage(msg);
            Toast.makeText(this, R.string.update_success, Toast.LENGTH_SHORT).show();
        } else {
            Message msg = Message.obtain(null, 103);
            mHandler.sendMessage(msg);
            Toast.makeText(this, R.string.update_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Success posts 102 then 116 with a toast; failure shows only a toast and posts nothing.
     */
    public void handleSaveResult(Bundle data) {
        boolean success = false;
        if (data != null) {
            String[] values = data.getStringArray("key_received_data");
            if (values[0].equals("200") && CommonUtils.isNotEmpty(values[1])) {
                try {
                    JSONObject json = new JSONObject(values[1]);
                    switch (json.getInt("code")) {
                        case 1:
                            success = true;
                            break;
                        default:
                        	success = false;
                        	break;
                    }
                } catch (JSONException e) {
                	success = false;
                    Log.e("rk", "can not parse delete child: " + e.getMessage());
                }
            } else {
            	success = false;
            }
        } else {
        	success = false;
        }
        if (success) {
            Message msg = Message.obtain(null, 102);
            mHandler.sendMessage(msg);
            Toast.makeText(this, R.string.save_success, Toast.LENGTH_SHORT).show();
            Message msg2 = Message.obtain(null, 116);
            mHandler.sendMessage(msg2);
        } else {
            Toast.makeText(this, R.string.save_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * On code 1 the diary row with the stored local id gets the server's teacherlogid, sync status
     * 1 and synctime.
     */
    private final void handleSyncResult(Bundle data) {
        boolean success = false;
        if (data != null) {
            String[] values = data.getStringArray("key_received_data");
            if (values[0].equals("200") && CommonUtils.isNotEmpty(values[1])) {
                try {
                    JSONObject json = new JSONObject(values[1]);
                    switch (json.getInt("code")) {
                        case 1:
                            // This local serverId hides the static field, which is not changed
                            // here.
                            String serverId = json.getString("teacherlogid");
                            long syncTime = json.getLong("synctime");

                            ContentValues diaryValues = new ContentValues();
                            diaryValues.put("d_server_id", serverId);
                            diaryValues.put("d_sync_status", 1);
                            diaryValues.put("d_sync_time", syncTime);
                            contentResolver.update(AppDatabaseContract.Diary.CONTENT_URI, diaryValues, "_id=?",
                                    new String[]{String.valueOf(localId)});
                            success = true;
                            break;
                        default:
                            success = false;
                            break;
                    }
                } catch (JSONException e) {
                    Log.e("rk", "can not parse sync: " + e.getMessage());
                    success = false;
                }
            } else {
                success = false;
            }
        } else {
            success = false;
        }
        if (success) {
            Message msg = Message.obtain(null, 102);
            mHandler.sendMessage(msg);
            Toast.makeText(this, R.string.sync_success, Toast.LENGTH_SHORT).show();
        } else {
            Message msg = Message.obtain(null, 103);
            mHandler.sendMessage(msg);
            Toast.makeText(this, R.string.sync_failed, Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Success posts 116 then 102 with a toast; any other outcome posts 103.
     */
    private final void handleAvatarResult(Bundle data) {
        boolean success = false;
        if (data != null) {
            String[] values = data.getStringArray("key_received_data");
            if (values[0].equals("200") && CommonUtils.isNotEmpty(values[1])) {
                try {
                    JSONObject json = new JSONObject(values[1]);
                    switch (json.getInt("code")) {
                        case 1:
                            success = true;
                            break;
                        default:
                            success = false;
                            break;
                    }
                } catch (JSONException e) {
                    Log.e("rk", "can not parse avatar: " + e.getMessage());
                    success = false;
                }
            } else {
                success = false;
            }
        } else {
            success = false;
        }
        if (success) {
            Message msg = Message.obtain(null, 116);
            mHandler.sendMessage(msg);
            Message msg2 = Message.obtain(null, 102);
            mHandler.sendMessage(msg2);
            Toast.makeText(this, R.string.save_success, Toast.LENGTH_SHORT).show();
        } else {
            Message msg = Message.obtain(null, 103);
            mHandler.sendMessage(msg);
            Toast.makeText(this, R.string.save_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Codes 0, 1 and 117 to 120 each show their own toast; any other code, a bad status or a parse
     * error shows none but still posts 103.
     */
    private final void handleGiftCardResult(Bundle data) {
        boolean success = false;
        if (data != null) {
            String[] values = data.getStringArray("key_received_data");
            if (values[0].equals("200") && CommonUtils.isNotEmpty(values[1])) {
                try {
                    JSONObject json = new JSONObject(values[1]);
                    switch (json.getInt("code")) {
                        case 0:
                            Toast.makeText(this, R.string.activate_failed, Toast.LENGTH_SHORT).show();
                            break;
                        case 1:
                            Toast.makeText(this, R.string.activate_sucess, Toast.LENGTH_SHORT).show();
                            success = true;
                            break;
                        case 117:
                            Toast.makeText(this, R.string.gift_card_not_exist, Toast.LENGTH_SHORT).show();
                            break;
                        case 118:
                            Toast.makeText(this, R.string.gift_card_activated, Toast.LENGTH_SHORT).show();
                            break;
                        case 119:
                            Toast.makeText(this, R.string.gift_card_has_available, Toast.LENGTH_SHORT).show();
                            break;
                        case 120:
                            Toast.makeText(this, R.string.gift_card_invalid_password, Toast.LENGTH_SHORT).show();
                            break;
                    }
                } catch (JSONException e) {
                    Log.e("rk", "can not parse activate gift card: " + e.getMessage());
                }
            }
        }
        if (success) {
            Message msg = Message.obtain(null, 102);
            mHandler.sendMessage(msg);
        } else {
            Message msg = Message.obtain(null, 103);
            mHandler.sendMessage(msg);
        }
    }
    
    /**
     * For either request code, a code of 1 posts 115; no failure message is posted, since the
     * caller also forwards the raw result.
     */
    private final void handleFavoriteCoursewareResult(final int requestCode, final Bundle data) {
        if (data != null) {
            String[] values = data.getStringArray("key_received_data");
            if (values[0].equals("200") && CommonUtils.isNotEmpty(values[1])) {
                try {
                    JSONObject json = new JSONObject(values[1]);
                    int code = json.getInt("code");
                    switch (requestCode) {
                        case 407:
                            switch (code) {
                                case 1:
                                    Message msg = Message.obtain(null, 115);
                                    mHandler.sendMessage(msg);
                                    break;
                            }
                            break;
                        case 408:
                            switch (code) {
                                case 1:
                                    Message msg = Message.obtain(null, 115);
                                    mHandler.sendMessage(msg);
                                    break;
                            }
                            break;
                    }
                } catch (JSONException e) {
                    Log.e("rk", "can not parse FavoriteCourseware: " + e.getMessage());
                }
            }
        }
    }


    /**
     * Canonical paths resolve ".." and symbolic links before comparing, and the trailing separator
     * keeps "/data/cw2" from matching the base "/data/cw"; an IOException answers false, so
     * nothing is deleted.
     */
    private static boolean isInsideDirectory(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Keeps the first id stored for a url; repeated progress messages for it change nothing here.
     */
    private final void addNotification(final String url, final int id) {
        if (!notifications.containsKey(url)) {
            notifications.put(url, id);
        }
    }

    private final void removeNotification(final String url) {
        if (notifications.containsKey(url)) {
            notifications.remove(url);
        }
    }

    /**
     * Cancels only the tracked progress notifications; completion and failure ones use
     * notificationId and stay visible.
     */
    private final void cancelAllNotifications() {
        if (notifications != null) {
            for (Map.Entry<String, Integer> entry : notifications.entrySet()) {
                Integer id = entry.getValue();
                notificationManager.cancel(id);
            }
            notifications.clear();
        }
    }

    /**
     * The builder is shared, so each setter that matters is set again: setSound(null) clears the
     * sound a completion may have left. At 37 the bar reads 37 of 100 and the text is
     * percentageFormat filled with 37.
     */
    private final void showDownloadProgress(int id, String title, int percentage) {
        notificationBuilder.setContentTitle(String.format(downloadingText, title))
                .setContentText(String.format(percentageFormat, percentage))
                .setSmallIcon(android.R.drawable.stat_sys_download).setProgress(100, percentage, false)
                .setContentIntent(contentIntent).setOngoing(true)
                .setSound(null)
                .setAutoCancel(false);
        notificationManager.notify(id, notificationBuilder.build());
    }

    /**
     * setProgress(0, 0, false) removes the bar left by progress updates; the sound is added only
     * when key_play_download_prompt is true, which is its default.
     */
    private final void showDownloadComplete(String title) {
        notificationBuilder.setContentTitle(downloadCompletedText).setContentText(String.format(downloadCompleteText, title))
                .setSmallIcon(android.R.drawable.stat_sys_download_done).setProgress(0, 0, false)
                .setContentIntent(contentIntent).setOngoing(false)
                .setAutoCancel(true);
        if (preferences.getBoolean("key_play_download_prompt", true)) {
            notificationBuilder.setSound(Uri.parse("android.resource://com.melvera.redkangaroo.teacher/raw/" + "ding"), AudioManager.STREAM_MUSIC);
        }
        // The post-increment gives each completion its own id, so earlier ones are not replaced.
        notificationManager.notify(notificationId++, notificationBuilder.build());
    }

    /**
     * Failure notification under a fresh id, with sound cleared and the progress bar removed.
     */
    private final void showDownloadFailed(String title) {
        notificationBuilder.setContentTitle(downloadFailureText)
                .setContentText(String.format(downloadFailedText, title)).setSmallIcon(android.R.drawable.stat_notify_error)
                .setProgress(0, 0, false).setContentIntent(contentIntent).setOngoing(false)
                .setSound(null)
                .setAutoCancel(true);
        notificationManager.notify(notificationId++, notificationBuilder.build());
    }
    
    /**
     * Only status "200" with a parsed code of 1 counts as success; localid is then read if
     * present, and 0 means none was given.
     */
    private final void handleLogReadResult(Bundle data) {
        boolean success = false;
        int id = 0;
        if (data != null) {
            String[] values = data.getStringArray("key_received_data");
            if (values[0].equals("200") && CommonUtils.isNotEmpty(values[1])) {
                int code = -1;
                JSONObject json;
                try {
                    json = new JSONObject(values[1]);
                    code = json.getInt("code");
                } catch (JSONException e) {
                	success = false;
                    json = null;
                }
                if (json != null) {
                    switch (code) {
                        case 1:
                            success = true;
                            try {
                                id = json.getInt("localid");
                            } catch (JSONException e) {
                                // no local id in the response
                            }
                            break;
                        default:
                        	success = false;
                        	break;
                    }
                }
            } else {
            	success = false;
            }
        } else {
        	success = false;
        }
        if (success) {
            Log.e("rk", "同步阅读日志成功");
            if (id != 0) {
                // The task's run method is called directly, so the record is handled within this
                // method on the handler's thread.
                new RecordSaveTask(this, id).run();
            }
        } else {
            Log.e("rk", "同步阅读日志失败");
        }
    }
    

}
