/*
 * Reuses the PasswordAuthActivity login flow to set a first password or reset one, using an auth
 * code instead of the old password. startForReset passes the auth code, login name and reset flag,
 * and loadIntentData reads them back. It then switches the layout to the password-set view and
 * picks texts from a cached AuthCodeInfo. The parent flow gets the new password from getPassword
 * and the auth code from getExtraCredential. Both submit paths stop when the two password fields
 * differ. In reset mode the activity joins a flagged stack, so exit can close the whole reset
 * chain.
 */
package com.welbefen.client.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.client.R;
import com.welbefen.client.login.bean.AuthCodeInfo;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.internal.common.manager.ActivityManager;

import unnamed.AppUtils;

public class ResetPasswordActivity extends PasswordAuthActivity {

	/**
	 * Comes from the "auth_code" extra and is sent as the extra credential in place of an old
	 * password.
	 */
	private String authCode;
	/**
	 * When true, this activity is pushed onto the "RESET_PASSWORD_STACK_FLAG" stack, removed from
	 * it in onDestroy, and exit pops that whole stack.
	 */
	private boolean resetPassword;

	/**
	 * Each field keeps its own visibility flag, and both start hidden.
	 */
	private boolean newPasswordVisible = false;
	private boolean confirmPasswordVisible = false;
	public static void startForReset(Activity activity,String authCode, String loginName, boolean resetPassword){
		Intent intent = new Intent(activity,ResetPasswordActivity.class);
		intent.putExtra("auth_code", authCode);
		intent.putExtra("login_name", loginName);
		intent.putExtra("reset_password", resetPassword);
		activity.startActivity(intent);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (resetPassword) {
			ActivityManager
					.getActivityManager()
					.popActivityFromAssignFlagStack(this,
							"RESET_PASSWORD_STACK_FLAG");
		}
	}

	/**
	 * Sets the toggle's selected state and both the input type and the transformation method, so
	 * the text is either shown plainly or masked as dots.
	 */
	private void setPasswordVisible(EditText passwordInput, ImageView toggleButton, boolean visible) {
		if (visible) {
			toggleButton.setSelected(true);
			passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		} else {
			toggleButton.setSelected(false);
			passwordInput.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
		}
		// Puts the cursor after the last character, e.g. at index 8 for an 8-character entry,
		// after the input type change.
		passwordInput.setSelection(passwordInput.getText().length());
	}
	@Override
	protected void exit() {
		finish();
		if (resetPassword) {
			ActivityManager
					.getActivityManager()
					.popAllActivityFromAssignFlagStack(
							"RESET_PASSWORD_STACK_FLAG");
		}
	}

	@Override
	protected void checkAndLogin() {
		// An exact string compare, so "abc" and "abc " count as different. On a mismatch a showing
		// progress dialog is closed, a toast is shown, and the parent submit is skipped.
		if (!TextUtils.equals(newPasswordInput.getText().toString(), repeatPasswordInput.getText().toString())) {
			Dialog dialog = progressDialog;
			if (dialog != null && dialog.isShowing()) {
				progressDialog.dismiss();
			}
			AppUtils.showToastMessage(this, getString(R.string.two_input_password_does_not_match),
					Toast.LENGTH_LONG);
			return;
		}
		super.checkAndLogin();
	}

	@Override
	protected void loginWithEncryptedPassword() {
		// The same mismatch guard as checkAndLogin, covering the encrypted-password submit path.
		if (!TextUtils.equals(newPasswordInput.getText().toString(), repeatPasswordInput.getText().toString())) {
			Dialog dialog = progressDialog;
			if (dialog != null && dialog.isShowing()) {
				progressDialog.dismiss();
			}
			AppUtils.showToastMessage(this, getString(R.string.two_input_password_does_not_match),
					Toast.LENGTH_LONG);
			return;
		}
		super.loginWithEncryptedPassword();
	}

	@Override
	protected String getAccountName() {
		return loginName;
	}

	@Override
	protected void loadIntentData() {
		super.loadIntentData();
		// These extras are read after the parent's own intent handling, and the values set here
		// replace any it set.
		loginName = getIntent().getStringExtra("login_name");
		authCode = getIntent().getStringExtra("auth_code");
		resetPassword = getIntent().getBooleanExtra(
				"reset_password", false);
		if (resetPassword) {
			ActivityManager.getActivityManager()
					.pushActivity2AssignFlagStack(this,
							"RESET_PASSWORD_STACK_FLAG");
		}
		// Hides the switch-account and forgot-password links, shows the password-set container and
		// hides the normal login form.
		switchAccountText.setVisibility(View.GONE);
		forgetPasswordText.setVisibility(View.GONE);
		passwordSetContainer.setVisibility(View.VISIBLE);
		loginContainer.setVisibility(View.GONE);

		// Reads the AuthCodeInfo cached under the key "check_acccount" plus the login name. A null
		// result falls through to the reset-password texts below.
		authCodeInfo = (AuthCodeInfo) MXAPI
				.readObj("check_acccount" + loginName);
		TextView titleTextView = (TextView) findViewById(R.id.tv_setup_password);
		TextView confirmButton = (TextView) findViewById(R.id.tv_confirm_password);
		// On a first login the greeting and top tip are shown and both labels read "set password".
		// Otherwise the title reads "reset password", the tip is hidden, and the button gets the
		// repeat-password text.
		if (authCodeInfo != null && authCodeInfo.isFirst_login_in_sys()) {
			resetPasswordText.setText(getString(R.string.login_employee_number_hello));
			topTipText.setVisibility(View.VISIBLE);
			titleTextView.setText(R.string.login_password_set);
			confirmButton.setText(R.string.login_password_set);
		} else {
			resetPasswordText.setText(R.string.reset_password);
			topTipText.setVisibility(View.GONE);
			titleTextView.setText(R.string.login_password_set);
			confirmButton.setText(R.string.login_password_repeat);
		}
	}

	@Override
	protected boolean isResetMode() {
		return true;
	}

	@Override
	protected String getPassword() {
		return newPasswordInput.getText().toString();
	}

	@Override
	protected String getExtraCredential() {
		return authCode;
	}

	@Override
	protected void onRepeatToggle() {
		confirmPasswordVisible = !confirmPasswordVisible;
		setPasswordVisible(this.repeatPasswordInput, repeatToggle, confirmPasswordVisible);
	}

	@Override
	protected void onPlaintextToggle() {
		newPasswordVisible = !newPasswordVisible;
		setPasswordVisible(this.newPasswordInput, plaintextToggle, newPasswordVisible);
	}

	@Override
	protected void refreshView() {
		super.refreshView();
		// Hides the forgot-password link again after the parent refresh, so it stays hidden on
		// this screen.
		forgetPasswordText.setVisibility(View.GONE);
	}
}
