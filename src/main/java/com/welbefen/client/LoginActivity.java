/*
 * Drives the login screen: it picks account or SMS mode from stored preferences and a
 * server-fetched list of allowed login methods, reads the matching input fields, and hands login,
 * SMS-code and graphic-code requests to LoginPresenter. onCreate builds LoginConfig, LoginViews,
 * LoginPresenter and LoginEventHandler, then fetches the login methods, and both fetch results
 * call resetLoginState, which lays out the tabs, chooses the mode and prefills the saved account.
 * The loginType field is shared state that decides which fields the readers, validators and submit
 * paths use. After a successful login the type and token are stored and the launch intent is
 * routed to a share target or the main tab screen.
 */
package com.welbefen.client;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.client.activity.SystemDiagnosisActivity;
import com.welbefen.kit.MXConstants;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.callback.MXApiCallback;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.ui.MXStatusBarUtils;
import com.welbefen.kit.ui.widget.skin.MXThemeSkinPreferenceUtil;
import com.welbefen.kit.utils.logutils.MXLog;

import java.lang.ref.WeakReference;
import java.util.List;

import unnamed.ActivityCallbackBase;
import unnamed.AppUpdateChecker;
import unnamed.LoginConfig;
import unnamed.LoginEventHandler;
import unnamed.LoginMethodsApi;
import unnamed.LoginPresenter;
import unnamed.LoginPrefs;
import unnamed.LoginViews;
import unnamed.NotificationHelper;
import unnamed.ObjectHolder;
import unnamed.PreferenceUtils;
import unnamed.RegisterNavigator;
import unnamed.AppUtils;

public class LoginActivity extends RootActivity {
	// The instance currently in the foreground, set in onResume and cleared in onPause.
	private static WeakReference<LoginActivity> currentInstance = null;
	/**
	 * Holds "account" or "sms" once chooseLoginMode or a switch method has run; before that it is
	 * null, which every "sms".equals check treats as account mode.
	 */
	private String loginType;
	private LoginViews loginViews;
	private LoginConfig loginConfig;
	private LoginEventHandler loginEventHandler;
	private LoginPresenter loginPresenter;
	/**
	 * Created only by onForgotPasswordClick, and each of that method's callbacks dismisses it.
	 */
	private ProgressDialog loadingDialog;
	private View rootView;

	/**
	 * Runs on resume: in account mode with an account already typed, focus moves to whichever
	 * password field the safe-keyboard setting shows, and the field is made focusable first so
	 * requestFocus can succeed in touch mode.
	 */
	private void focusEmptyField() {
		if ("account".equals(loginType)
				&& !TextUtils.isEmpty(loginViews.getAccountEdit().getText().toString())) {
			if (loginConfig.isSafeKeyboardEnabled()) {
				loginViews.getSafePasswordEdit().setFocusable(true);
				loginViews.getSafePasswordEdit().setFocusableInTouchMode(true);
				loginViews.getSafePasswordEdit().requestFocus();
			} else {
				loginViews.getPasswordEdit().setFocusable(true);
				loginViews.getPasswordEdit().setFocusableInTouchMode(true);
				loginViews.getPasswordEdit().requestFocus();
			}
		}
	}

	/**
	 * Rebuilds tabs and views from the stored login-method settings, chooses the mode again and,
	 * when a graphic code is required, loads a fresh one.
	 */
	private void resetLoginState() {
		loginViews.refreshLoginTabs();
		loginViews.refreshLoginViews();
		chooseLoginMode();
		maybeRequestSmsCode();
	}

	/**
	 * The callback is an ActivityCallbackBase subclass with no overrides, so results are handled
	 * by that base class.
	 */
	private void checkAppUpdate() {
		String clientId = loginConfig.getClientId();
		int baseServerSource = PreferenceUtils.getBaseServerSource(this);
		new AppUpdateChecker().checkUpdate(this,
				clientId, baseServerSource, true, new ActivityCallbackBase(this) {
				});
	}

	private void clearPasswordField() {
		if (loginConfig.isSafeKeyboardEnabled()) {
			loginViews.getSafePasswordEdit().setText("");
			loginViews.getSafePasswordEdit().requestFocus();
		} else {
			loginViews.getPasswordEdit().setText("");
			loginViews.getPasswordEdit().requestFocus();
		}
	}

	/**
	 * Returns a login type, not typed text: the stored type when LoginConfig supports it and it is
	 * non-empty, otherwise the configured default. Example: a stored "sms" that
	 * isLoginTypeSupported rejects yields the default type.
	 */
	private String getAccountInput() {
		String savedType = LoginPrefs.getLoginType(this);
		if (!loginConfig.isLoginTypeSupported(savedType)) {
			return loginConfig.getDefaultLoginType();
		}
		return TextUtils.isEmpty(savedType) ? loginConfig.getDefaultLoginType() : savedType;
	}

	/**
	 * The preference writes happen in the callback itself, while screen updates are posted with
	 * runOnUiThread because they touch views.
	 */
	private void fetchLoginConfig() {
		String clientId = loginConfig.getClientId();
		new LoginMethodsApi().fetchLoginMethods(this,
				clientId, new LoginMethodsApi.LoginMethodsCallback() {
					@Override
					public void onSuccess2(Integer defaultLoginMethod,
							boolean supportsAccountLogin,
							boolean supportsSmsLogin) {
						LoginPrefs.setAccountLoginSupported(LoginActivity.this, supportsAccountLogin);
						LoginPrefs.setSmsLoginSupported(LoginActivity.this, supportsSmsLogin);
						// A null default method leaves the previously stored default in place.
						if (defaultLoginMethod != null) {
							LoginPrefs.setDefaultLoginMethod(LoginActivity.this, defaultLoginMethod);
						}
						runOnUiThread(() -> handleSuccess());
					}

					@Override
					public void onFailure() {
						// Failure still rebuilds the screen from the settings stored earlier, so
						// the form is laid out even without a server answer.
						runOnUiThread(() -> handleFailure());
					}

					private void handleFailure() {
						// The activity may have finished while the request was in flight; its
						// views are left alone then.
						if (isFinishing()) {
							return;
						}
						LoginActivity.this.resetLoginState();
					}

					private void handleSuccess() {
						if (isFinishing()) {
							return;
						}
						resetLoginState();
					}
				});
	}

	/**
	 * Returns the trimmed identifier for the current mode: the phone number in SMS mode, otherwise
	 * the account name.
	 */
	private String getAccountInputText() {
		if ("sms".equals(loginType)) {
			return loginViews.getPhoneEdit().getText().toString().trim();
		}
		return loginViews.getAccountEdit().getText().toString().trim();
	}

	/**
	 * Returns the secret for the current mode; the safe-keyboard text comes from getSafeText and,
	 * unlike the other two, is not trimmed.
	 */
	private String getPasswordInput() {
		if ("sms".equals(loginType)) {
			return loginViews.getSmsCodeEdit().getText().toString().trim();
		}
		if (loginConfig.isSafeKeyboardEnabled()) {
			return loginViews.getSafePasswordEdit().getSafeText();
		}
		return loginViews.getPasswordEdit().getText().toString().trim();
	}

	/**
	 * Each dataType expects a particular payload type in the ObjectHolder singleton: String for 0,
	 * 4, 8 and 10, Uri for 1 and 5, List for 2, 6 and 13, String[] for 7, while 11 reads its ids
	 * from intent extras. A payload of the wrong type throws ClassCastException at the cast.
	 */
	private void dispatchApp2AppShare(int dataType) {
		switch (dataType) {
		case 0:
			MXAPI.getInstance(this).shareTextToChat(this,
					(String) ObjectHolder.getInstance().getValue());
			break;
		case 1:
			MXAPI.getInstance(this).shareImageToChat(this,
					(Uri) ObjectHolder.getInstance().getValue());
			break;
		case 2:
			MXAPI.getInstance(this).shareImagesToChat(this,
					(List) ObjectHolder.getInstance().getValue());
			break;
		case 4:
			MXAPI.getInstance(this).shareTextToCircle(this,
					(String) ObjectHolder.getInstance().getValue());
			break;
		case 5:
			MXAPI.getInstance(this).shareImageToCircle(this,
					(Uri) ObjectHolder.getInstance().getValue());
			break;
		case 6:
			MXAPI.getInstance(this).shareImagesToCircle(this,
					(List) ObjectHolder.getInstance().getValue());
			break;
		case 7:
			// Returns instead of breaking because the chat callback finishes the activity on both
			// success and failure.
			openChat();
			return;
		case 8:
			openTabSheet();
			break;
		case 10:
			MXAPI.getInstance(this).shareFileToCircle(this,
					(String) ObjectHolder.getInstance().getValue());
			break;
		case 11:
			startSsoLogin();
			break;
		case 13:
			MXAPI.getInstance(this).shareFilesToCircle(this,
					(List) ObjectHolder.getInstance().getValue());
			break;
		}
		// Any value without a case, such as 3, comes straight here with no share call made.
		finish();
	}

	private void startSsoLogin() {
		String appId = getIntent().getStringExtra("appId");
		String packageName = getIntent().getStringExtra("package_name");
		MXAPI.getInstance(this).startSSOLogin(this, appId, packageName);
	}

	private void openChat() {
		String[] targets = (String[]) ObjectHolder.getInstance().getValue();
		MXAPI.getInstance(this).chat(targets,
				new MXApiCallback() {
					@Override
					public void onSuccess() {
						finish();
					}
					@Override
					public void onLoading() {
					}
					@Override
					public void onFail(MXError error) {
						AppUtils.showToastMessage(getApplicationContext(), error.getMessage(), 0);
						finish();
					}
				});
	}

	private void openTabSheet() {
		String tabSheet = (String) ObjectHolder.getInstance().getValue();
		Intent intent = new Intent(this, ClientTabActivity.class);
		// FLAG_ACTIVITY_CLEAR_TOP clears the activities above an existing ClientTabActivity in the
		// task instead of adding another one on top.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("app2app_tab_sheet", tabSheet);
		startActivity(intent);
	}

	/**
	 * LoginConfig is created first because the views, the presenter and the event handler each
	 * receive it; the event handler also needs the views.
	 */
	private void initComponents() {
		loginConfig = new LoginConfig(this);
		loginViews = new LoginViews(this, loginConfig);
		loginPresenter = new LoginPresenter(this, loginConfig);
		loginEventHandler = new LoginEventHandler(this, loginViews,
				loginConfig);
	}

	private void maybeRequestSmsCode() {
		if (loginConfig.isGraphicCodeRequired()) {
			requestSmsCode();
		}
	}

	/**
	 * True only when identifier and secret are both non-empty; in SMS mode with a graphic code
	 * required, that code must be filled too. Example: phone and SMS code typed but graphic code
	 * blank gives false.
	 */
	private boolean isFormValid() {
		String account = getAccountInputText();
		String password = getPasswordInput();
		if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
			return false;
		}
		if ("sms".equals(loginType) && loginConfig.isGraphicCodeRequired()) {
			String graphicCode = loginViews.getGraphicCodeEdit().getText().toString().trim();
			return !TextUtils.isEmpty(graphicCode);
		}
		return true;
	}

	/**
	 * Rechecks isFinishing because the activity can finish between posting the runnable and its
	 * running.
	 */
	private static void fetchLoginConfigIfActive(LoginActivity activity) {
		if (!activity.isFinishing()) {
			activity.fetchLoginConfig();
		}
	}

	/**
	 * A flagged intent with a data type dispatches a share or action, and anything else opens
	 * ClientTabActivity; both paths finish this screen, except chat (7), whose callback does it.
	 */
	private void handleLaunchIntent() {
		boolean isApp2App = getIntent().getBooleanExtra(
				"start_type_app2app", false);
		int dataType = getIntent().getIntExtra("app2app_data_type", -1);
		if (isApp2App && dataType != -1) {
			dispatchApp2AppShare(dataType);
		} else {
			startActivity(new Intent(this, ClientTabActivity.class));
			finish();
		}
	}

	/**
	 * Type and token are saved before routing, so a later login screen opens in the same mode
	 * through getAccountInput; the update check runs after routing has already called finish() or
	 * started the chat.
	 */
	private void onLoginSucceeded(String token) {
		LoginPrefs.setLoginType(this, loginType);
		LoginPrefs.setLoginToken(this, token);
		MXKit.getInstance().initAttend(getApplicationContext());
		handleLaunchIntent();
		checkAppUpdate();
	}

	/**
	 * Callable without an activity: if a login screen is in the foreground it re-fetches on that
	 * screen's UI thread and redraws; otherwise it only refreshes LoginPrefs through the
	 * application context, using the client id stored under "client_app_client_id". A null context
	 * with no foreground screen returns without fetching.
	 */
	public static void prefetchLoginConfig(Context context) {
		LoginActivity activity = currentInstance != null ? currentInstance
				.get() : null;
		if (activity != null && !activity.isFinishing()) {
			activity.runOnUiThread(() -> fetchLoginConfigIfActive(activity));
			return;
		}
		Context appContext = context != null ? context.getApplicationContext()
				: null;
		if (appContext == null) {
			return;
		}
		String clientId = PreferenceUtils.getString(appContext, "client_app_client_id");
		new LoginMethodsApi().fetchLoginMethods(appContext, clientId,
				new LoginMethodsApi.LoginMethodsCallback() {
					@Override
					public void onSuccess2(Integer defaultLoginMethod,
							boolean supportsAccountLogin,
							boolean supportsSmsLogin) {
						LoginPrefs.setAccountLoginSupported(appContext, supportsAccountLogin);
						LoginPrefs.setSmsLoginSupported(appContext, supportsSmsLogin);
						if (defaultLoginMethod != null) {
							LoginPrefs.setDefaultLoginMethod(appContext,
									defaultLoginMethod);
						}
					}

					// Failures are ignored here, so the stored values stay as they were.
					@Override
					public void onFailure() {
					}
				});
	}

	/**
	 * Prefills only when the saved account was used with the current mode: a saved "account" login
	 * is not put into the phone field in SMS mode, and the reverse holds too. The cursor goes to
	 * the end and focus moves to the next field to fill.
	 */
	private void fillSavedAccount() {
		String savedAccount = LoginPrefs.getLoginAccount(this);
		if (TextUtils.isEmpty(savedAccount)) {
			return;
		}
		String savedType = LoginPrefs.getLoginType(this);
		if ("sms".equals(loginType)) {
			if (!"sms".equals(savedType)) {
				return;
			}
			loginViews.getPhoneEdit().setText(savedAccount);
			loginViews.getPhoneEdit().setSelection(savedAccount.length());
			loginViews.getSmsCodeEdit().requestFocus();
			loginViews.getPhoneClearView().setVisibility(View.VISIBLE);
		} else {
			if (!"account".equals(savedType)) {
				return;
			}
			loginViews.getAccountEdit().setText(savedAccount);
			loginViews.getAccountEdit().setSelection(savedAccount.length());
			if (loginConfig.isSafeKeyboardEnabled()) {
				loginViews.getSafePasswordEdit().requestFocus();
			} else {
				loginViews.getPasswordEdit().requestFocus();
			}
		}
	}

	/**
	 * The switch methods set loginType themselves; fillSavedAccount must run after them because it
	 * branches on loginType.
	 */
	private void chooseLoginMode() {
		loginType = getAccountInput();
		if ("sms".equals(loginType)) {
			switchToSmsMode();
		} else {
			switchToAccountMode();
		}
		fillSavedAccount();
	}

	/**
	 * rootView is kept so onCreate can pass it to LoginViews.bindViews.
	 */
	private void setupLayout() {
		rootView = LayoutInflater.from(this).inflate(R.layout.system_login,
				null);
		setContentView(rootView);
		NotificationHelper.init(getApplicationContext());
	}

	/**
	 * Runs before super.onCreate, so RootActivity.onCreate already sees immersionStatusBar as
	 * false and skips its own immersion setup; this screen lays out under a transparent status bar
	 * instead.
	 */
	private void setupWindow() {
		setImmersionStatusBar(false);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		applyFullscreenFlags();
		MXStatusBarUtils.setStatusBarMode(this, true);
	}

	private void showErrorExtra() {
		String errorMessage = getIntent().getStringExtra("error_message");
		// The literal string "null" is skipped along with empty text, and the extra is removed so
		// the toast appears once rather than on every resume.
		if (!TextUtils.isEmpty(errorMessage)
				&& !"null".equals(errorMessage)) {
			AppUtils.showToastMessage(this, errorMessage, 0);
			getIntent().removeExtra("error_message");
		}
	}

	/**
	 * The send-code button needs no running countdown and a phone of at least 11 trimmed
	 * characters, plus a graphic code when one is required. Example: a 10-character phone keeps it
	 * disabled, while 11 characters with no countdown enable it and give it the theme color.
	 */
	private void updateSmsSubmitState() {
		String phone = loginViews.getPhoneEdit().getText().toString().trim();
		boolean enabled = !loginPresenter.isCountingDown()
				&& !TextUtils.isEmpty(phone) && phone.length() >= 11;
		if (loginConfig.isGraphicCodeRequired()) {
			String graphicCode = loginViews.getGraphicCodeEdit().getText().toString()
					.trim();
			enabled = enabled && !TextUtils.isEmpty(graphicCode);
		}
		loginViews.getSendCodeButton().setEnabled(enabled);
		if (enabled) {
			loginViews.getSendCodeButton().setTextColor(
					MXThemeSkinPreferenceUtil.getThemeColor(this));
		} else {
			loginViews.getSendCodeButton().setTextColor(
					getResources().getColor(R.color.login_edit_hint_color));
		}
	}

	public void clearSmsFieldPublic() {
		loginViews.getSmsCodeEdit().setText("");
		clearPasswordField();
	}

	public void onLoginClick() {
		loginPresenter.handleLoginClick();
	}

	public void openWebPage() {
		RegisterNavigator.startPhoneActivity(this, loginConfig.getRegisterUrl(),
				loginConfig.getRegisterTitle(), true, false);
	}

	/**
	 * The stored user token is deleted before the account check, so it is gone even when the
	 * method stops at the empty-account toast.
	 */
	public void onForgotPasswordClick() {
		MXPreferenceEngine.getInstance(this).deleteUserToken();
		String accountName = loginViews.getAccountEdit().getText().toString();
		if (TextUtils.isEmpty(accountName)) {
			WBSysUtils.shortToast(this,
					getString(R.string.change_pwd_forget_account_hint));
			return;
		}
		// A non-cancelable progress dialog covers the lookup until one of the callbacks dismisses
		// it.
		loadingDialog = ProgressDialog.show(this,
				getString(R.string.alert),
				getString(R.string.login_requesting), true, false);
		MXKit.getInstance().getPhoneByLoginName(this, true,
						accountName,
						new WBViewCallBack(this, false, null, null) {
					@Override
					public void success(Object result) {
						loadingDialog.dismiss();
						// A result that is not a JSONObject only dismisses the dialog.
						if (result instanceof JSONObject) {
							JSONObject resultObj = (JSONObject) result;
							MXLog.log("mxdebug",
											"LoginActivity, get phone by login name {} ",
											resultObj.toString());
							// Code 200 carries the phone in data.phone, decrypted together with
							// data.nonce; any other code shows the server's msg as a toast.
							if (resultObj
											.getIntValue("code") == 200) {
								JSONObject dataObj = resultObj
										.getJSONObject("data");
								String number = dataObj
										.getString("nonce");
								String phone = null;
								// If decryption throws, phone stays null and the change-password
								// screen is still opened with the account name.
								try {
									phone = MXAPI.getInstance(this.context).decrypt(number,
													dataObj.getString("phone"));
								} catch (Exception e) {
									MXLog.log("mxdebug",
													"LoginActivity, decrypt phone failed {} ",
													e.getMessage());
								}
								MXAPI.getInstance(LoginActivity.this)
										.changePassword(LoginActivity.this,
														true,
														phone,
														accountName,
														MXConstants.MXChangePassword.CHANGE_PASSWORD_FOR_PHONE);
							} else {
								String msg = resultObj
										.getString("msg");
								WBSysUtils.shortToast(
										LoginActivity.this,
										msg);
							}
						}
					}
					@Override
					public void failure(MXError error) {
						loadingDialog.dismiss();
						MXLog.log("error",
										"LoginActivity, get phone by login name failed {} ",
										error == null ? ""
												: error.getMessage());
						// After the local logging, the base WBViewCallBack handles the error.
						super.failure(error);
					}
				});
	}

	public void openDiagnosis() {
		startActivity(new Intent(this, SystemDiagnosisActivity.class));
	}

	/**
	 * Login continues whether plugin preparation completes or fails; onProcessing updates are
	 * ignored.
	 */
	public void prepareNoauthAppsThen(String token) {
		MXKit.getInstance().prepareNoauthApps(this,
				new MXKit.MXKitPluginUpgradeListener() {
					@Override
					public void onProcessing(String str) {
					}
					@Override
					public void onComplete() {
						onLoginSucceeded(token);
					}
					@Override
					public void onFail(MXError error) {
						onLoginSucceeded(token);
					}
				});
	}

	/**
	 * Starts the countdown on the send-code button, not on the login button.
	 */
	public void bindLoginButton() {
		loginPresenter.startCountdown(loginViews.getSendCodeButton());
	}

	/**
	 * The diagnosis account opens the diagnosis screen instead of logging in, and the password is
	 * never read for it.
	 */
	public void onSubmitClick() {
		String account = getAccountInputText();
		if (loginConfig.isDiagnosisAccount(account)) {
			openDiagnosis();
			return;
		}
		String password = getPasswordInput();
		loginPresenter.login(loginType, account, password);
	}

	/**
	 * Loads a graphic code image, passing its image view and loading view, rather than sending an
	 * SMS.
	 */
	public void requestSmsCode() {
		loginPresenter.loadGraphicCode(loginViews.getGraphicCodeImage(), loginViews.getGraphicCodeLoading());
	}

	/**
	 * Sends the SMS-code request with the phone, the key of the current graphic code and the typed
	 * graphic code.
	 */
	public void submitSmsLogin() {
		String phone = loginViews.getPhoneEdit().getText().toString().trim();
		loginPresenter.sendSmsCode(phone, loginPresenter.getGraphicCodeKey(), loginViews
				.getGraphicCodeEdit().getText().toString().trim());
	}

	/**
	 * Order matters: window setup precedes super.onCreate, components exist before the layout is
	 * bound, events attach to views that are already bound, and the fetch comes last because its
	 * callback calls resetLoginState on those views.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setupWindow();
		super.onCreate(savedInstanceState);
		initComponents();
		setupLayout();
		loginViews.bindViews(rootView);
		loginEventHandler.bindEvents();
		fetchLoginConfig();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (loginPresenter != null) {
			loginPresenter.release();
		}
	}

	/**
	 * setIntent makes later getIntent calls, such as showErrorExtra in onResume and the post-login
	 * routing, read the new intent's extras.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clears the static reference only if it still points here, since another instance may
		// have resumed first.
		if ((currentInstance != null ? currentInstance.get() : null) == this) {
			currentInstance = null;
		}
		// The password is wiped each time the screen leaves the foreground.
		clearPasswordField();
	}

	@Override
	protected void onResume() {
		super.onResume();
		currentInstance = new WeakReference<>(this);
		showErrorExtra();
		// Reloads only when LoginViews asks for it and the config state equals 2.
		if (loginViews.needsReload()
				&& loginConfig.getLoginConfigState() == 2) {
			resetLoginState();
		}
		focusEmptyField();
	}

	public void switchToAccountMode() {
		loginType = "account";
		loginViews.showAccountLogin();
		// loginType is set before this call because refreshSubmitEnabled reads it.
		refreshSubmitEnabled();
	}

	public void switchToSmsMode() {
		loginType = "sms";
		loginViews.showSmsLogin();
		refreshSubmitEnabled();
	}

	public void refreshSubmitEnabled() {
		boolean enabled = isFormValid();
		loginViews.getLoginButton().setEnabled(enabled);
		// In SMS mode the send-code button state is refreshed too.
		if ("sms".equals(loginType)) {
			updateSmsSubmitState();
		}
	}

}
