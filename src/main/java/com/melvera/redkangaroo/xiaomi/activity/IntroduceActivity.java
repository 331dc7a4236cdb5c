/*
 * Shows a three-page swipeable introduction with a page indicator. The launch button on the last
 * page saves the app's version code under "key_introduce", then closes this screen and opens
 * MainActivity. Pressing back twice within two seconds exits.
 */
package com.melvera.redkangaroo.xiaomi.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.melvera.redkangaroo.xiaomi.R;
import com.melvera.redkangaroo.xiaomi.RedKangaroo;
import com.melvera.redkangaroo.xiaomi.adapter.ViewPagerAdapter;
import com.melvera.redkangaroo.xiaomi.util.CommonUtils;
import com.melvera.redkangaroo.xiaomi.task.UserActionTask;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

public class IntroduceActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Starts at 0, so the first back press always shows the exit hint instead of finishing.
	 */
	private long lastBackPress;
	private LayoutInflater inflater;
	private SharedPreferences preferences;
	private LinearLayout thirdPage;
	private Button launchButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.introduce);

		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		View firstPage = inflater
				.inflate(R.layout.introduce_one, null, false);
		View secondPage = inflater
				.inflate(R.layout.introduce_two, null, false);
		thirdPage = (LinearLayout) inflater.inflate(
				R.layout.introduce_three, null, false);
		ArrayList<View> pages = new ArrayList<View>();
		pages.add(firstPage);
		pages.add(secondPage);
		pages.add(thirdPage);
		// The launch button lives in the third page's own layout, so it is looked up there and not
		// in the activity's content view.
		launchButton = (Button) thirdPage.findViewById(R.id.action_launch);
		launchButton.setOnClickListener(this);
		ViewPagerAdapter adapter = new ViewPagerAdapter(pages);
		ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
		viewPager.setAdapter(adapter);
		CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(viewPager);
		new UserActionTask(null,"引导页面").start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean handled = false;
		int action = event.getAction();
		int keyCode = event.getKeyCode();
		// Only the key-up of back is consumed here, which keeps the default back action from
		// running; the down event and all other keys go to super.
		if (action == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
			long now = CommonUtils.currentTimeMillis();
			// Presses at 1000 ms and 2500 ms are 1500 apart, not over 2000, so the second
			// finishes. At 1000 and 3500 they are 2500 apart, so the hint shows again and the
			// timer restarts.
			if (now - lastBackPress > 2 * 1000) {
				Toast.makeText(this, R.string.back_exit, Toast.LENGTH_SHORT)
						.show();
				lastBackPress = now;
			} else {
				finish();
			}
			handled = true;
		} else {
			handled = super.dispatchKeyEvent(event);
		}
		return handled;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_launch:
			// 启动程序
			SharedPreferences.Editor editor = preferences.edit();
			// Saves the current version code; commit writes synchronously, so the value is stored
			// before the screen closes.
			editor.putInt("key_introduce",
					RedKangaroo.getInstance().getVersionCode());
			editor.commit();
			// Finishing first takes this screen off the back stack; the MainActivity intent is
			// still started afterwards.
			finish();
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.setClass(this, MainActivity.class);
			startActivity(intent);
			break;
		}
	}

}
