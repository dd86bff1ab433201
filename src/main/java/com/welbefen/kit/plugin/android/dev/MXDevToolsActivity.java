/*
 * Serves as a developer tools menu. onCreate inflates the layout and calls init, which looks up
 * the rows and seeds the detail-log switch from the stored debug flag. init then wires each row
 * either to its own listener or to the shared onClick, which dispatches by view id. Most rows only
 * open another screen, while the log switch writes its state straight back to
 * MXSharePreferenceEngine. A hidden test-tools row appears after rapid taps on the middle title,
 * and onResume re-reads the web debug flag so the label reflects changes made on the web detection
 * screen.
 */
package com.welbefen.kit.plugin.android.dev;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.preference.cipher.MXSharePreferenceEngine;
import com.welbefen.kit.plugin.android.dev.debug.wifi.WifiDebugActivity;
import com.welbefen.kit.plugin.android.dignostic.DiagnosticActivity;
import com.welbefen.kit.ui.RootActivity;
import com.welbefen.kit.ui.widget.MXVariableTextView;
import com.welbefen.kit.ui.widget.skin.MXThemeSwitch;

public class MXDevToolsActivity extends RootActivity implements
		OnClickListener {
	String zipFileFullPath = "";

	private LinearLayout mx_app_diagnostic;
	private com.welbefen.kit.ui.widget.skin.MXThemeSwitch mx_open_detail_log;
	private android.widget.FrameLayout mx_open_web_detect;
	private com.welbefen.kit.ui.widget.MXVariableTextView hava_opended;
	private android.widget.LinearLayout mx_about_phone;
	private android.widget.LinearLayout mx_demo_classes;
	private android.widget.ImageButton mx_title_back_btn;
	private android.widget.TextView title_name;
	private boolean log_is_open;
	private boolean web_detect_is_open;
	private LinearLayout mx_test_tools;
	private LinearLayout middle_title;
	private LinearLayout apiCloudWifiDebug;
	private LinearLayout appTunnelDebugView;
	private LinearLayout mx_debug_getconfig;

	/**
	 * Reveals the test tools row after rapid taps. The first tap (CLICK_NUM 0) posts a reset to 0
	 * after 3000 ms, and taps raise the count up to 5. The next tap while it is 5 shows the row,
	 * so six taps within three seconds of the first are needed. For example, taps one to five make
	 * it 5 and tap six reveals the row; if the reset fires first, the count starts over.
	 */
	private void initMiddleTitleEvent() {
		middle_title.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (CLICK_NUM == 0) {
					// new Handler() binds to the looper of the calling thread, here the UI thread,
					// so the reset runs there.
					new Handler().postDelayed(new Runnable() {
						public void run() {
							CLICK_NUM = 0;
						}
					}, 3000);
				}
				if (CLICK_NUM < 5){
					CLICK_NUM++;
				} else {
					mx_test_tools.setVisibility(View.VISIBLE);
					mx_test_tools.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(MXDevToolsActivity.this, com.welbefen.kit.plugin.android.dev.MXTestActivity.class);
							MXDevToolsActivity.this.startActivity(intent);
						}
					});
				}
			}
		});
	}

	/**
	 * Static, so the count is shared by every instance of this activity and outlives a single
	 * screen until the delayed reset clears it.
	 */
	private static int CLICK_NUM = 0;
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public void init() {
		mx_title_back_btn = (ImageButton) findViewById(R.id.title_left_button);
		title_name = (TextView) findViewById(R.id.title_name);
		mx_open_detail_log = (com.welbefen.kit.ui.widget.skin.MXThemeSwitch) this
				.findViewById(R.id.mx_open_detail_log);
		mx_app_diagnostic = (LinearLayout) this
				.findViewById(R.id.mx_app_diagnostic);
		mx_open_web_detect = (android.widget.FrameLayout) this
				.findViewById(R.id.mx_open_web_detect);
		mx_about_phone = (android.widget.LinearLayout) this
				.findViewById(R.id.mx_about_phone);
		mx_demo_classes = (android.widget.LinearLayout) this
				.findViewById(R.id.mx_demo_classes);
		hava_opended = (com.welbefen.kit.ui.widget.MXVariableTextView) this
				.findViewById(R.id.have_opended);

		// Both flags are read once here; the web flag is read again in onResume, which is what
		// drives the label.
		log_is_open = MXSharePreferenceEngine.isDebugEnable(this);
		web_detect_is_open = MXPreferenceEngine.getInstance(this).getWebDebugFlag();
		mx_test_tools = (LinearLayout) this
				.findViewById(R.id.mx_test_tools);
		// The switch is checked before its listener is attached below, so seeding it does not
		// write the flag back.
		mx_open_detail_log.setChecked(log_is_open);
		mx_demo_classes.setOnClickListener(this);
		middle_title = (LinearLayout) this
				.findViewById(R.id.middle_title);

		apiCloudWifiDebug = (LinearLayout) this.findViewById(R.id.mx_apicloud_wifi_debug);
		appTunnelDebugView = (LinearLayout) this.findViewById(R.id.mx_app_tunnel_log_debug);

		mx_debug_getconfig = (LinearLayout) this
				.findViewById(R.id.mx_debug_getconfig);

		// Each toggle persists at once through MXSharePreferenceEngine; the screen itself does not
		// re-read the flag afterwards.
		mx_open_detail_log
				.setOnCheckedChangeListener(new MXThemeSwitch.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(MXThemeSwitch buttonView,
							boolean isChecked) {
						MXSharePreferenceEngine.setDebugEnable(MXDevToolsActivity.this, isChecked);
					}

				});

		mx_app_diagnostic.setOnClickListener(this);
		mx_open_web_detect.setOnClickListener(this);
		mx_about_phone.setOnClickListener(this);
		mx_debug_getconfig.setOnClickListener(this);

		title_name.setText(R.string.mx_log_file_setting);
		mx_title_back_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MXDevToolsActivity.this.finish();
			}

		});

		apiCloudWifiDebug.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(MXDevToolsActivity.this, WifiDebugActivity.class);
				MXDevToolsActivity.this.startActivity(intent);
			}
		});

		appTunnelDebugView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MXDevToolsActivity.this, AppTunnelLogTool.class);
				MXDevToolsActivity.this.startActivity(intent);
			}
		});

		// Called last, after middle_title and mx_test_tools have been looked up, since the handler
		// uses both.
		initMiddleTitleEvent();

	}

	@Override
	public void onClick(View arg0) {
		int id = arg0.getId();
		if (id == R.id.mx_app_diagnostic) {
			startActivity(new Intent(this, DiagnosticActivity.class));
		} else if (id == R.id.mx_open_web_detect) {
			startActivity(new Intent(this, WebAddressActivity.class));
		} else if (id == R.id.mx_about_phone) {
			startActivity(new Intent(this, PhoneDetailsActivity.class));
		} else if (id == R.id.mx_demo_classes) {
			// Implicit intent on a custom action, limited to this app's package by setPackage; if
			// no activity there declares the action, startActivity throws
			// ActivityNotFoundException.
			Intent intent = new Intent("com.sys.myAction");
			intent.setPackage(getPackageName());
			startActivity(intent);
		} else if (id == R.id.mx_debug_getconfig) {
			// Hands a mxurl URI to whatever activity handles the com.welbefen.scheme action.
			Uri cfg_uri = Uri.parse("mxurl://start/getconfig");
			startActivity(new Intent("com.welbefen.scheme",cfg_uri));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mx_activity_develop_tools);
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		web_detect_is_open = MXPreferenceEngine.getInstance(this).getWebDebugFlag();
		if (web_detect_is_open) {
			hava_opended.setVisibility(View.VISIBLE);
		} else {
			hava_opended.setVisibility(View.GONE);
		}
	}
}
