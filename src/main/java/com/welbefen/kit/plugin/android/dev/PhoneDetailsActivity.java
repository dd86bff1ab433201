/*
 * Shows basic device facts. onCreate inflates the layout and calls init, which fills four labels
 * with the SDK level, display density, and screen width and height from WindowUtils, and wires the
 * back button to finish. The values are read once, so onResume, which only calls super, does not
 * refresh them.
 */
package com.welbefen.kit.plugin.android.dev;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.ui.RootActivity;
import com.welbefen.kit.ui.widget.MXVariableTextView;

public class PhoneDetailsActivity extends RootActivity {
	private ImageButton mx_title_back_btn;
	private MXVariableTextView title_name;

	public void init() {
		TextView androidVersion = (TextView) findViewById(R.id.android_version);
		TextView screenDensity = (TextView) findViewById(R.id.screen_density);
		TextView screenWidth = (TextView) findViewById(R.id.screen_width);
		TextView screenHeight = (TextView) findViewById(R.id.screen_height);
		title_name = (MXVariableTextView) findViewById(R.id.title_name);
		mx_title_back_btn = (ImageButton) findViewById(R.id.title_left_button);
		mx_title_back_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PhoneDetailsActivity.this.finish();
			}

		});
		// Concatenating with an empty string turns the numbers into text; density is a float, so
		// it prints as, for example, 2.0 or 2.75.
		androidVersion.setText("" + Build.VERSION.SDK_INT);
		screenDensity.setText(getResources().getDisplayMetrics().density + "");
		int width = WindowUtils.getScreenWidth(this);
		int height = WindowUtils.getScreenHeight(this);
		screenWidth.setText(width + "");
		screenHeight.setText(height + "");

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mx_phone_details);
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
