package com.zs.appstatistics;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

import com.melvera.redkangaroo.xiaomi.R;

public class MainActivity extends Activity {

	StatisticsTracker tracker;

	String serverUrl = "http://app.portal.example/";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.active_layout);

		// 加入统计
		// 初始化
		tracker = new StatisticsTracker(this);
		// 初始化appstatistics
		tracker.initSession(this.serverUrl);

		// This sends only once initSession has stored both a sid and a clientid. The "1" goes out
		// as the uid instead of the sid.
		tracker.trackAction("1", "XA");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.contents_text, menu);
		return true;
	}

}
