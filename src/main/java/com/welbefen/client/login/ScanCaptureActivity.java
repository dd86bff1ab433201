/*
 * Runs a Huawei scanner over an empty screen and turns a scanned login QR code into a login.
 * onCreate starts the scan with request code 0x1101, and onActivityResult takes the scanned text
 * to handleScanResult. Valid content goes to LoginHelper2 and is saved before the activity
 * finishes. Invalid content opens a dialog whose button starts a new scan, and a cancelled scan
 * simply finishes.
 */
package com.welbefen.client.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.huawei.hms.ml.scan.HmsScan;
import com.welbefen.client.R;
import com.welbefen.client.RootActivity;
import com.welbefen.kit.api.internal.NativeOperationInvoker;
import com.welbefen.kit.internal.common.sp.MXSharePreferenceUtils;
import com.welbefen.kit.utils.logutils.MXLog;

import unnamed.CommonDialog;
import unnamed.LoginHelper2;

public class ScanCaptureActivity extends RootActivity {

	private final static String TAG = "ScanCaptureActivity";
	private final static int REQUEST_SCAN_CODE = 0x1101;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Called before super.onCreate, so the status bar setting is in place when the base class
		// sets up the window.
		setImmersionStatusBar(false);
		super.onCreate(savedInstanceState);
		FrameLayout frameLayout = new FrameLayout(this);
		setContentView(frameLayout);
		launchScan();
	}

	private void handleScanResult(String content) {
		// The text must be non-empty and also pass LoginHelper2's QR check. Anything else,
		// including null from a missing scan result, shows the error dialog.
		if (!TextUtils.isEmpty(content) && LoginHelper2.getInstance().isQrValid(content)) {
			LoginHelper2.getInstance().handleLoginUri(this, content);
			MXSharePreferenceUtils.saveYdSystemAddress(this, content);
			finish();
		} else {
			showConfirmDialog(this, getString(R.string.mx_ok), getString(R.string.client_login_scan_error), true);
		}
	}

	private void launchScan() {
		try {
			// The Runnable passed in finishes this activity whenever the invoker runs it.
			NativeOperationInvoker.startHuaweiScan(this, REQUEST_SCAN_CODE, new Runnable() {
				@Override
				public void run() {
					finish();
				}
			});
		} catch (Throwable e) {
			MXLog.e(TAG, e);
			LoginHelper2.getInstance().showConfirmDialog(this, getString(R.string.mx_ok), getString(R.string.client_login_scan_error), true);
			finish();
		}
	}

	public void showConfirmDialog(final ScanCaptureActivity activity, String content, String msg, boolean single) {
		final CommonDialog dialog = new CommonDialog(activity);
		dialog.show();
		dialog.setTexts(content, "", "", msg);
		dialog.hideNoButton(single);
		// The dialog's button listener closes the dialog and starts a new scan, so the user can
		// retry after bad content.
		dialog.setNoButton("", new CommonDialog.OnYesClickListener() {
			@Override
			public void onYesClick() {
				dialog.dismiss();
				invokeScan(ScanCaptureActivity.this);
			}
		});
	}

	static void invokeScan(ScanCaptureActivity activity) {
		activity.launchScan();
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results for other request codes are ignored here.
		if (requestCode == REQUEST_SCAN_CODE) {
			if (resultCode == Activity.RESULT_OK && data != null) {
				// The scanner returns an HmsScan under "SCAN_RESULT", and its original value is
				// the raw text that was scanned.
				HmsScan result = data.getParcelableExtra("SCAN_RESULT");
				String content = result != null ? result.getOriginalValue() : null;
				handleScanResult(content);
			} else {
				finish();
			}
		}
	}
}
