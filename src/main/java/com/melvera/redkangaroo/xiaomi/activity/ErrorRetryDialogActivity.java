/*
 * Dialog-style activity that returns RESULT_OK when ok is pressed and RESULT_CANCELED when cancel
 * is pressed. Because onCreate sets canceled first, closing it any other way also returns
 * RESULT_CANCELED.
 */
package com.melvera.redkangaroo.xiaomi.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.melvera.redkangaroo.xiaomi.R;

public class ErrorRetryDialogActivity extends BaseActivity implements
		View.OnClickListener {

	private Button cancelButton;
	private Button okButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.error_retry_dialog);
		setResult(RESULT_CANCELED);
		cancelButton = (Button)findViewById(R.id.action_cancel);
		cancelButton.setOnClickListener(this);
		okButton = (Button)findViewById(R.id.action_ok);
		okButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.action_cancel:
			setResult(RESULT_CANCELED);
			finish();
			break;
		// The starting activity reads this result in its onActivityResult.
		case R.id.action_ok:
			setResult(RESULT_OK);
			finish();
			break;
		}
	}
	
}
