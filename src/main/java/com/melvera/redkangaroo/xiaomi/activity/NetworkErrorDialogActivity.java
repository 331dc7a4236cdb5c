/*
 * Shows a two-button dialog and reports the choice to its caller: OK finishes with RESULT_OK,
 * cancel with RESULT_CANCELED.
 */
package com.melvera.redkangaroo.xiaomi.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.melvera.redkangaroo.xiaomi.R;

public class NetworkErrorDialogActivity extends BaseActivity implements
		View.OnClickListener {

	private Button cancelButton;
	private Button okButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.network_error_dialog);
		// Setting the result up front makes leaving by back, or any other way, report cancel.
		setResult(RESULT_CANCELED);
		cancelButton = (Button) findViewById(R.id.action_cancel);
		cancelButton.setOnClickListener(this);
		okButton = (Button) findViewById(R.id.action_ok);
		okButton.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_cancel: {
			setResult(RESULT_CANCELED);
			finish();
		}
			break;
		case R.id.action_ok: {
			setResult(RESULT_OK);
			finish();
		}
			break;

		}

	}
}
