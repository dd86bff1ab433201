/*
 * Presents a blocking prompt: the positive button closes it and triggers MXKit's force-exit
 * callback, the negative button only queries the active network, and the back key cannot dismiss
 * it.
 */
package com.welbefen.kit.SafeConfig;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;

public class SafeDialogActivity extends AppCompatActivity {

	private Button positiveButton, negativeButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_safe_dialog);

		positiveButton = (Button) findViewById(R.id.positiveButton);
		positiveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// finish() only schedules the close, so the force-exit callback still runs within
				// this click.
				finish();
				MXKit.getInstance().callbackForceExit();
			}
		});

		negativeButton = (Button) findViewById(R.id.negativeButton);
		negativeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
				NetworkInfo info = manager.getActiveNetworkInfo();
				// getActiveNetworkInfo returns null when no network is active, hence the check.
				if (info != null) {
					info.isConnected();
				}
			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			// Returning false without calling super skips the default back handling, so back never
			// closes this screen; every other key still goes to super.
			case KeyEvent.KEYCODE_BACK:
				return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
