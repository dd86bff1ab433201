/*
 * Shows a debug screen with the Android SDK level, screen density and pixel size, plus switches
 * for web debugging and debug logging that are read from and written to two preference engines.
 * Five taps on the version row open a password dialog, and a correct password makes the export
 * button visible. That button copies two cipher database files from the app's databases folder
 * into an external directory. The checkbox state is loaded before any listener is attached, and
 * the save button writes the web-debug flag and its output address.
 */
package com.welbefen.kit.internal.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.preference.cipher.MXSharePreferenceEngine;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.ui.RootActivity;
import com.welbefen.kit.ui.widget.MXDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DebugActivity extends RootActivity {
	private EditText 	webDebugOutputAddressEdit;
	private CheckBox 	webDebugCheckBox;
	private CheckBox 	debugLogCheckBox;
	private LinearLayout webDebugOutputAddressContainer;
	/**
	 * Counts taps on the version row. It is reset to 0 when it reaches 5, so every fifth tap opens
	 * the dialog.
	 */
	private int clickCount = 0;
	/**
	 * Compared for an exact, case-sensitive match against the text typed in the password dialog.
	 */
	private String dimensionDoorPassword = "sjk";
	/**
	 * Kept as a field so the dialog's OK handler can make it visible after a correct password.
	 */
	private Button exportDbButton;
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mx_activity_debug);
		LinearLayout androidVersionContainer = (LinearLayout) findViewById(R.id.android_version_container);

		// five taps on the version row open the password dialog
		androidVersionContainer.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				clickCount += 1;
				if (clickCount >= 5) {
					clickCount = 0;
					openDimensionDoor();
				}
			}
		});
		exportDbButton = (Button) findViewById(R.id.debug_export_db);

		Button saveDebugParams = (Button) findViewById(R.id.debug_btn_save);

		final TextView androidVersionText = (TextView) findViewById(R.id.android_version);

		final TextView screenDensityText = (TextView) findViewById(R.id.screen_density);

		final TextView screenWidthText = (TextView) findViewById(R.id.screen_width);

		final TextView screenHeightText = (TextView) findViewById(R.id.screen_height);

		webDebugCheckBox = (CheckBox) findViewById(R.id.mx_web_debug);

		debugLogCheckBox = (CheckBox) findViewById(R.id.mx_debug_log);

		webDebugOutputAddressContainer = (LinearLayout) findViewById(R.id.mx_web_debug_output_address_container);

		webDebugOutputAddressEdit = (EditText) findViewById(R.id.mx_web_debug_output_address);

		final boolean webDebugChecked = MXPreferenceEngine.getInstance(this).getWebDebugFlag();
		final boolean debugChecked = MXSharePreferenceEngine.isDebugEnable(this);
		final String outputAddress = MXPreferenceEngine.getInstance(this).getWebDebugOutputAddress();

		// These run before the listeners below are attached, so they fire none of them: the
		// address container keeps the visibility set in the layout, and the debug flag is not
		// written back.
		webDebugCheckBox.setChecked(webDebugChecked);
		debugLogCheckBox.setChecked(debugChecked);
		webDebugOutputAddressEdit.setText(outputAddress);
		exportDbButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				// On Android 10 and later this is the app-specific external files directory;
				// earlier versions use the root of shared external storage. The copy methods work
				// out the same directory on their own.
				File path = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)?v.getContext().getExternalFilesDir(null):Environment.getExternalStorageDirectory();
				File db = new File(path, "CONVERSATION.db");
				// If a file named CONVERSATION.db exists here it is deleted first. Both branches
				// then call the same copy, which writes CONVERSATION_CIPHERED.db. An IOException,
				// including a missing source file, is only printed.
				if (!db.exists()) {
					try {
						copyConversationDb(DebugActivity.this);
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					db.delete();
					try {
						copyConversationDb(DebugActivity.this);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				// Same steps for LOCALCACHE.db, followed by a copy that writes
				// PREFERENCE_CIPHERED.db.
				path = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)?v.getContext().getExternalFilesDir(null):Environment.getExternalStorageDirectory();
				db = new File(path, "LOCALCACHE.db");
				if (!db.exists()) {
					try {
						copyPreferenceDb(DebugActivity.this);
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					db.delete();
					try {
						copyPreferenceDb(DebugActivity.this);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		});

		saveDebugParams.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				// The flag is stored before the address is checked. An empty address with the box
				// checked therefore still saves the flag, leaves the old address and shows no
				// success toast.
				boolean flag = webDebugCheckBox.isChecked();
				MXPreferenceEngine.getInstance(DebugActivity.this).saveWebDebugFlag(flag);

				if (flag == true) {
					// The address is read and stored only while web debugging is checked. With the
					// box unchecked, the stored address is left unchanged.
					String outputAddress = webDebugOutputAddressEdit.getText().toString();
					if (TextUtils.isEmpty(outputAddress)) {
						WBSysUtils.toast(DebugActivity.this, "web检测输出地址不能为空", Toast.LENGTH_SHORT);
						return;
					}
					MXPreferenceEngine.getInstance(DebugActivity.this).saveWebDebugOutputAddress(outputAddress);
				}
				WBSysUtils.toast(DebugActivity.this, "保存成功", Toast.LENGTH_SHORT);
			}
		});

		webDebugCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override public void onCheckedChanged(CompoundButton compoundButton, boolean state) {
				// Shows the address field only while web debugging is on.
				if (state) {
					webDebugOutputAddressContainer.setVisibility(View.VISIBLE);
				} else {
					webDebugOutputAddressContainer.setVisibility(View.GONE);
				}
			}
		});

		debugLogCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override public void onCheckedChanged(CompoundButton compoundButton, boolean state) {
				// Each toggle is written to preferences at once, without waiting for the save
				// button.
				MXSharePreferenceEngine.setDebugEnable(DebugActivity.this, state);
			}
		});

		final int currentVersion = Build.VERSION.SDK_INT;

		androidVersionText.setText(currentVersion + "");

		DisplayMetrics dm = getResources().getDisplayMetrics();

		// The density is the scale from dp to px, for example 2.0 on an xhdpi screen.
		screenDensityText.setText(dm.density + "");

		final int screenWidth = WindowUtils.getScreenWidth(this);

		final int screenHeight = WindowUtils.getScreenHeight(this);

		screenWidthText.setText(screenWidth + "");

		screenHeightText.setText(screenHeight + "");
	}

	/**
	 * Builds the password dialog from a custom layout. Any exception thrown while building or
	 * showing it is printed and swallowed, so a failure leaves the screen unchanged.
	 */
	private void openDimensionDoor() {
		try {
			MXDialog.Builder builder = new MXDialog.Builder(this);
			builder.setTitle("任意门");
			builder.setMessage("请输入密码");
			View view = View.inflate(this, R.layout.mx_action_dialog_dimensiondoor, null);
			final EditText passwordEdit = (EditText) view.findViewById(R.id.dimensiondoor_pwd);
			builder.setView(view);
			builder.setPositiveButton(R.string.mx_ok, new DialogInterface.OnClickListener() {@Override
			public void onClick(DialogInterface dialog, int which) {
				String password = passwordEdit.getText().toString();
				// A correct entry reveals the export button and dismisses the dialog. A wrong or
				// empty entry only shows a toast.
				if (!TextUtils.isEmpty(password) && password.equals(dimensionDoorPassword)) {
					exportDbButton.setVisibility(View.VISIBLE);
					dialog.dismiss();
					return;
				} else {
					WBSysUtils.toast(DebugActivity.this, "密码错误", Toast.LENGTH_SHORT);
				}
			}
			});
			builder.setNegativeButton(R.string.mx_cancel, new DialogInterface.OnClickListener() {@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
			});
			Dialog dialog = builder.create();
			// Cancelable, so the back key or an outside tap closes the dialog without checking the
			// password.
			dialog.setCancelable(true);
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Streams CONVERSATION_CIPHERED.db from the databases folder under the kit's ROM cache path to
	 * the external directory, overwriting any file there of the same name. A missing source throws
	 * FileNotFoundException before any output file is opened.
	 */
	private static void copyConversationDb(Context context) throws IOException {
		InputStream is = new FileInputStream(new File(MXKit.getInstance().getKitConfiguration().getAppRomCache()+"/databases/CONVERSATION_CIPHERED.db"));
		try {
			File path = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)?context.getExternalFilesDir(null):Environment.getExternalStorageDirectory();
			OutputStream os = new FileOutputStream(new File(path, "CONVERSATION_CIPHERED.db"));
			try {
				byte[] buffers = new byte[1024];
				int read = 0;
				// read returns -1 at end of stream, which ends the loop. Each pass copies at most
				// 1024 bytes.
				while ((read = is.read(buffers)) > 0) {
					os.write(buffers, 0, read);
				}
				os.flush();
			} finally {
				// The nested finally blocks close the output stream first and the input stream
				// after it, even when the copy fails.
				os.close();
			}
		} finally {
			is.close();
		}
	}

	/**
	 * Copies PREFERENCE_CIPHERED.db in the same way as copyConversationDb.
	 */
	private static void copyPreferenceDb(Context context) throws IOException {
		InputStream is = new FileInputStream(new File(MXKit.getInstance().getKitConfiguration().getAppRomCache()+"/databases/PREFERENCE_CIPHERED.db"));
		try {
			File path = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)?context.getExternalFilesDir(null):Environment.getExternalStorageDirectory();
			OutputStream os = new FileOutputStream(new File(path, "PREFERENCE_CIPHERED.db"));
			try {
				byte[] buffers = new byte[1024];
				int read = 0;
				while ((read = is.read(buffers)) > 0) {
					os.write(buffers, 0, read);
				}
				os.flush();
			} finally {
				os.close();
			}
		} finally {
			is.close();
		}
	}
}
