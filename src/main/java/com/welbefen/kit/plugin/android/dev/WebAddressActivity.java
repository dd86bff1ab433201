/*
 * Edits the web debugging preferences. init reads the stored address and flags from
 * MXPreferenceEngine and seeds the fields and switches with them before attaching listeners, so
 * seeding writes nothing back. After that, each switch persists its value the moment it flips. The
 * address row is shown only while the web debug flag is on, both at start and on each toggle. The
 * save button stores a non-empty address, the workbench button opens MXTabWebActivity with the
 * typed text, and jsApiControl applies the same read-then-listen pattern to the JS API switch.
 */
package com.welbefen.kit.plugin.android.dev;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.ui.RootActivity;
import com.welbefen.kit.ui.appcenter.MXTabWebActivity;
import com.welbefen.kit.ui.widget.MXButton;
import com.welbefen.kit.ui.widget.MXVariableEditText;
import com.welbefen.kit.ui.widget.MXVariableTextView;
import com.welbefen.kit.ui.widget.skin.MXThemeSwitch;

public class WebAddressActivity extends RootActivity {

	private ImageButton mx_title_back_btn;
	private MXVariableTextView title_name;
	private MXThemeSwitch mx_open_debug_gap;
	private LinearLayout mx_web_update_address_layout;
	private MXVariableEditText mx_web_address;
	private MXButton save_button;
	private MXThemeSwitch mx_open_chrome_remote_debug;
	private MXThemeSwitch mx_open_cross_domain;
	private EditText workbenchInput;
	private Button workbenchOpenBtn;

	/**
	 * Seeds the switch from the stored flag before attaching its listener, so only user toggles
	 * call setJsApiSwitchFlag; engine is final so the anonymous listener can capture it.
	 */
	private void jsApiControl() {
		MXThemeSwitch jsApiSwitch = (MXThemeSwitch) findViewById(R.id.jsApiSwitch);
		final MXPreferenceEngine engine = MXPreferenceEngine.getInstance(this);
		jsApiSwitch.setChecked(engine.getJsApiSwitchFlag());
		jsApiSwitch.setOnCheckedChangeListener(new MXThemeSwitch.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(MXThemeSwitch buttonView, boolean isChecked) {
				engine.setJsApiSwitchFlag(isChecked);
			}
		});
	}

	public void init() {
		// Read once at startup. The save handler reads the field again instead of using this
		// value, and its own local address shadows this one.
		final String address = MXPreferenceEngine.getInstance(this).getWebDebugOutputAddress();

		mx_title_back_btn = (ImageButton) findViewById(R.id.title_left_button);
		title_name = (MXVariableTextView) findViewById(R.id.title_name);
		mx_open_debug_gap = (MXThemeSwitch) this
				.findViewById(R.id.mx_open_debug_gap);
		mx_open_chrome_remote_debug = (MXThemeSwitch) this
				.findViewById(R.id.mx_open_chrome_remote_debug);
		mx_web_update_address_layout = (LinearLayout) this
				.findViewById(R.id.mx_web_update_address_layout);
		mx_web_address = (MXVariableEditText) this
				.findViewById(R.id.mx_web_address);
		save_button = (MXButton) this
				.findViewById(R.id.debug_btn_save);
		mx_open_cross_domain = (MXThemeSwitch) this
				.findViewById(R.id.mx_open_cross_domain);
		workbenchInput = (EditText) findViewById(R.id.mx_tab_workbench_open_input);
		workbenchOpenBtn = (Button) findViewById(R.id.mx_tab_workbench_open_btn);

		// An empty stored address leaves the field with its layout default.
		if (!TextUtils.isEmpty(address)) {
			mx_web_address.setText(address);
		}

		boolean web_detect_is_open = MXPreferenceEngine.getInstance(this).getWebDebugFlag();
		boolean isEnable = MXPreferenceEngine.getInstance(this).isWebContentDebugEnable();
		boolean isCrossDomainEnable = MXPreferenceEngine.getInstance(this).isCrossDomainEnable();
		mx_open_debug_gap.setChecked(web_detect_is_open);
		mx_open_cross_domain.setChecked(isCrossDomainEnable);

		mx_open_chrome_remote_debug.setChecked(isEnable);

		// Initial visibility mirrors the stored flag; the listener below keeps it in step
		// afterwards.
		if (web_detect_is_open) {
			mx_web_update_address_layout.setVisibility(View.VISIBLE);
		} else {
			mx_web_update_address_layout.setVisibility(View.GONE);
		}

		mx_open_debug_gap
				.setOnCheckedChangeListener(new MXThemeSwitch.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(MXThemeSwitch buttonView,
							boolean isChecked) {
						// Saves first, then shows or hides the address row, so the row matches the
						// stored flag after every toggle.
						MXPreferenceEngine.getInstance(
								WebAddressActivity.this).saveWebDebugFlag(
								isChecked);
						if (isChecked) {
							mx_web_update_address_layout
									.setVisibility(View.VISIBLE);
						} else {
							mx_web_update_address_layout
									.setVisibility(View.GONE);
						}
					}

				});

		mx_open_chrome_remote_debug
				.setOnCheckedChangeListener(new MXThemeSwitch.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(MXThemeSwitch buttonView,
							boolean isChecked) {
						MXPreferenceEngine.getInstance(
								WebAddressActivity.this)
								.saveWebContentDebugEnable(isChecked);
					}

				});

		mx_open_cross_domain
				.setOnCheckedChangeListener(new MXThemeSwitch.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(MXThemeSwitch buttonView,
							boolean isChecked) {
						MXPreferenceEngine.getInstance(
								WebAddressActivity.this)
								.saveCrossDomainEnable(isChecked);
					}

				});

		save_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String address = mx_web_address.getText().toString();
				// Blank input, e.g. an empty field, shows a toast and returns without touching the
				// stored address. Whitespace-only text is not empty to TextUtils and is saved.
				if(TextUtils.isEmpty(address)){
					WBSysUtils.toast(WebAddressActivity.this,"web检测输出地址不能为空", Toast.LENGTH_SHORT);
					return;
				}

				MXPreferenceEngine.getInstance(WebAddressActivity.this).saveWebDebugOutputAddress(address);
				WBSysUtils.toast(WebAddressActivity.this, "保存成功", Toast.LENGTH_SHORT);
			}
		});

		title_name.setText(R.string.mx_open_web_detect);
		mx_title_back_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				WebAddressActivity.this.finish();
			}
		});
		// The text is read at click time and passed as is, even when empty.
		workbenchOpenBtn.setOnClickListener(v -> MXTabWebActivity.start(workbenchInput.getText().toString()));

        jsApiControl();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mx_web_address);
		//软键盘弹出时调整布局大小
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		init();
	}

}
