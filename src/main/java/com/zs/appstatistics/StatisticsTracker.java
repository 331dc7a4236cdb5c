/*
 * Keeps a session id, a client id and the server base URL in Preferences, and builds one
 * statistics request per tracked action, which is sent asynchronously through HttpClient. The
 * tracking methods send nothing until a sid and a clientid have been stored, which initSession
 * does; resetSession marks the session so the next initSession starts a new one.
 */
package com.zs.appstatistics;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.zs.appstatistics.storage.Preferences;
import com.zs.appstatistics.util.DateUtils;
import com.zs.appstatistics.util.DeviceUtils;
import com.zs.appstatistics.network.HttpClient;

/**
 * APP访问情况统计。<br>
 * APP有访问，统计为一次访问，每次统计对应一次用户页面的操作。<br>
 * 本类不提供本地持久化数据，对跟踪的条目数据依次发送到服务器。因此，在跟踪统计时，应保证用户网络的连接畅通。<br>
 */
public class StatisticsTracker {

	public Context context;

	public StatisticsTracker(Context context) {
		this.context = context;
	}

	/**
	 * 初始化appstatistics，对每次启动的APP，都需要初始化
	 *
	 * @param serverUrl
	 *            服务器url
	 */
	public void initSession(String serverUrl) {
		boolean needCreateSession = false;
		String sid = Preferences.get(context, "sid");
		if (sid == null) {
			sid = "";
		}

		// A missing, empty or isFirst sid starts a new session; any other stored sid is kept.
		if (TextUtils.isEmpty(sid) || sid.equals("isFirst")) {
			needCreateSession = true;
		}

		if (needCreateSession) {
			// The new sid is the current time as a 14-digit yyyyMMddHHmmss string.
			sid = DateUtils.format(DateUtils.now(), "yyyyMMddHHmmss");
		}

		Preferences.put(context, "sid", sid);

		// The client id is written only once; if the device id is null or the text null, nothing
		// is stored and the tracking calls return false.
		if (TextUtils.isEmpty(Preferences.get(context, "clientid"))) {
			String deviceId = DeviceUtils.getDeviceId(context);
			if ((deviceId != null) && (!deviceId.equals("null"))) {
				Preferences.put(context, "clientid", "guest" + deviceId);
			}
		}

		Preferences.put(context, "BaseUrl", serverUrl);
	}

	public void resetSession() {
		Preferences.put(context, "sid", "isFirst");
	}

	public boolean trackAction(String uid, String actionTitle) {
		String sid = Preferences.get(context, "sid");
		String clientid = Preferences.get(context, "clientid");
		String baseUrl = Preferences.get(context, "BaseUrl");

		boolean tracked = false;
		// true means a request was started, not that the server accepted it.
		if ((!TextUtils.isEmpty(sid)) && (!TextUtils.isEmpty(clientid))) {
			tracked = true;
			// A null uid falls back to the sid; actionurl is BaseUrl followed by the title,
			// percent-encoded, so every / becomes %2F while a title such as XA stays as is.
			String statisticsServerUrl = "http://stats.portal.example:443/zsfenxi/data?action=save&uid="
					+ (uid == null ? sid : uid)
					+ "&clientid="
					+ clientid
					+ "&sid="
					+ sid
					+ "&actiontitle="
					+ Uri.encode(actionTitle)
					+ "&actionurl="
					+ Uri.encode(baseUrl + actionTitle)
					+ "&resourceid=UserAction";

			// 发送统计
			this.sendGet(statisticsServerUrl);
		}
		return tracked;
	}

	public boolean trackActionWithResource(String uid, String actionTitle,
			 String actionUrl, String resourceId) {
		String sid = Preferences.get(context, "sid");
		String clientid = Preferences.get(context, "clientid");
		String baseUrl = Preferences.get(context, "BaseUrl");

		boolean tracked = false;
		if ((!TextUtils.isEmpty(sid)) && (!TextUtils.isEmpty(clientid))) {
			tracked = true;
			// Differs from trackAction only in that a non-null actionUrl replaces BaseUrl plus the
			// title, and resourceId is appended without encoding.
			String statisticsServerUrl = "http://stats.portal.example:443/zsfenxi/data?action=save&uid="
					+ (uid == null ? sid : uid)
					+ "&clientid="
					+ clientid
					+ "&sid="
					+ sid
					+ "&actiontitle="
					+ Uri.encode(actionTitle)
					+ "&actionurl="
					+ Uri.encode(actionUrl == null ? baseUrl + actionTitle : actionUrl)
					+ "&resourceid=" + resourceId;

			// 发送统计
			this.sendGet(statisticsServerUrl);
		}

		return tracked;
	}

	public void sendGet(String serverUrl) {

		if (serverUrl != null) {
			// With isPost false, PostRequestThread writes no body and HttpURLConnection keeps its
			// default GET method.
			HttpClient httpclient = new HttpClient(new TrackerCallback(this));
			httpclient.post(serverUrl, null, false, "utf-8");
		}
	}

}
