/*
 * Drives a LoginActivity's sign-in flows: password or SMS login, QR-code login, the graphic
 * verification image and the 120-second resend-SMS countdown. A login call clears the stored user
 * token and, on tablets, first obtains a device client id. It then opens a blocking progress
 * dialog and hands it to a LoginListener, which reports the outcome back to the activity. SMS
 * requests and graphic-code loads go through inner callbacks that read and write the presenter's
 * countdown state and graphic-code hash. Countdown ticks are posted to a main-looper Handler, and
 * release() drops any that are still pending.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.welbefen.client.LoginActivity;
import com.welbefen.client.R;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.callback.MXRequestCallBack;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.core.imageloader.listener.LoggerRequestListener;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.ui.appcenter.internal.AppcenterUtils;
import com.welbefen.kit.ui.widget.skin.MXThemeSkinPreferenceUtil;
import com.welbefen.kit.utils.logutils.MXLog;

import java.lang.ref.WeakReference;

public class LoginPresenter {

    private final LoginActivity activity;
    private final LoginConfig loginConfig;

    private final Context appContext;
    /**
     * Bound to the main looper, so countdown ticks posted here run on the UI thread and may touch
     * the button directly.
     */
    private Handler handler;
    /**
     * True from startCountdown until the remaining time reaches zero; it blocks a second countdown
     * from starting and is read by SmsCodeCallback.
     */
    private boolean countingDown = false;
    /**
     * Number of one-second ticks already shown; remaining seconds are 120 minus this value.
     */
    private int elapsedSeconds = 0;
    /**
     * Hash returned with the last graphic verification image; it stays "" until a response with a
     * hash arrives.
     */
    private String graphicCode = "";

    public LoginPresenter(LoginActivity activity, LoginConfig loginConfig) {
        this.activity = activity;
        this.appContext = activity.getApplicationContext();
        this.loginConfig = loginConfig;
        handler = new Handler(Looper.getMainLooper());
    }

    public String getGraphicCodeKey() {
        return graphicCode;
    }

    public boolean isCountingDown() {
        return countingDown;
    }

    /**
     * Removes every pending callback on the handler, which stops the countdown chain. countingDown
     * is not reset here, so a later startCountdown on this instance does nothing.
     */
    public void release() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    // MARK: - QR

    public void handleLoginClick() {
        // The config's fast-network flag is passed on as the isLastModel argument of the QR-code
        // login.
        loginByQrCode(loginConfig.isFastNetwork());
    }

    /**
     * 扫一扫登录
     */
    public void loginByQrCode(final boolean isLastModel) {
        MXKit.getInstance().padLoginByQrCode(appContext, new WBViewCallBack(appContext){
            @Override
            public void success(Object data) {
                WBSysUtils.setWebViewEnabled(context, true);
                String appId = PreferenceUtils.getString(context, "client_qr_code_login_app_id");
                String indexPath = AppcenterUtils.getAppPath(appId);
                String url = "file://"+ indexPath +"/www/index.html?mxLayout=1";
                MXWebActivity.loadUrl(
                        context,
                        Intent.FLAG_ACTIVITY_NEW_TASK,
                        url,
                        isLastModel,
                        appId
                );
            }
        });
    }

    // MARK: - Login

    public void login(String loginType, String phoneNumber, String password) {
        // The stored token is deleted even when a field is empty. In that case nothing else
        // happens: no dialog appears and no request is sent.
        LoginHelper.prepare(activity);
        MXPreferenceEngine.getInstance(appContext).deleteUserToken();
        if (!TextUtils.isEmpty(phoneNumber) && !TextUtils.isEmpty(password)) {
            loginOnDevice(loginType, phoneNumber, password);
        }
    }

    private void loginOnDevice(final String loginType, final String phoneNumber, final String password) {
        // Tablets need a device client id before logging in. Phones, and tablets that already have
        // one saved, go straight to loginByType.
        if (WindowUtils.isPad(appContext)) {
            String client_id = MXPreferenceEngine.getInstance(appContext).readPreferenceValue("preference_client_id");
            if (TextUtils.isEmpty(client_id)) {
                // 如果还没有设备ID, 则先申请
                MXKit.getInstance().getPadClientId(appContext, new WBViewCallBack(appContext) {
                    @Override
                    public void failure(MXError error) {
                        // A 404 still lets the login continue. Any other error goes to the default
                        // handler and the login stops without a dialog ever being shown.
                        if (error.getErrorCode() == 404) {
                            loginByType(loginType, phoneNumber, password);
                        } else {
                            super.failure(error);
                        }
                    }

                    @Override
                    public void success(Object result) {
                        super.success(result);                   // 设备申请成功之后继续登录
                        loginByType(loginType, phoneNumber, password);
                    }
                });
            } else {
                loginByType(loginType, phoneNumber, password);
            }
        } else {
            loginByType(loginType, phoneNumber, password);
        }
    }

    /**
     * Shows an indeterminate, non-cancelable dialog that the LoginListener dismisses on failure or
     * SMS verification, but not on success. The type match is exact, so only "sms" selects SMS
     * login; any other value, including null, uses the password.
     */
    private void loginByType(String loginType, final String phoneNumber, final String password) {
        final ProgressDialog dialog = ProgressDialog.show(
                activity,
                appContext.getString(R.string.alert),
                appContext.getString(R.string.login_loading),
                true, false
        );
        if ("sms".equals(loginType)) {
            loginWithSms(phoneNumber, password, dialog);
        } else {
            loginWithPassword(phoneNumber, password, dialog);
        }
    }

    private void loginWithPassword(String phoneNumber, String password, ProgressDialog dialog) {
        MXKit.getInstance().loginMXKit(
                activity,
                phoneNumber,
                password,
                new LoginListener(activity, phoneNumber, dialog)
        );
    }

    /**
     * The caller's password argument arrives here as the SMS code.
     */
    private void loginWithSms(String phoneNumber, String smsCode, ProgressDialog dialog) {
        MXKit.getInstance().loginMXKitWithPhone(
                activity,
                phoneNumber,
                smsCode,
                new LoginListener(activity, phoneNumber, dialog)
        );
    }

    // MARK: - SMS

    public void loadGraphicCode(final ImageView imageGraphicSMS, final ProgressBar progressCodeProgress) {
        // The old hash is cleared first, so a failed or empty response leaves getGraphicCodeKey()
        // returning "".
        graphicCode = "";
        // Every exit path of GraphicCodeCallback hides this bar again: failure, an empty response,
        // a missing image path, or Glide's load result.
        progressCodeProgress.setVisibility(View.VISIBLE);
        MXAPI.getInstance(appContext).requestGraphicVerifyCode(
                new GraphicCodeCallback(imageGraphicSMS, progressCodeProgress)
        );
    }

    public void sendSmsCode(String phoneNumber, String smsVerifyMode, String smsVerifyCode) {
        // An empty phone number returns before any dialog is shown or request is made.
        if (TextUtils.isEmpty(phoneNumber)) return;
        LoginHelper.prepare(activity);
        final ProgressDialog progressDialog = ProgressDialog.show(
                activity,
                appContext.getString(R.string.alert),
                appContext.getString(R.string.login_get_autocode),
                true, false
        );
        MXKit.getInstance().requestSMSVerifyCodeAfterSdpInit(
                activity,
                phoneNumber,
                smsVerifyMode,
                smsVerifyCode,
                new SmsCodeCallback(progressDialog)
        );
    }

    /**
     * Calling this again while a countdown runs has no effect; otherwise the count restarts from
     * zero and the first tick is drawn at once.
     */
    public void startCountdown(Button resendSmsBtn) {
        if (!countingDown) {
            elapsedSeconds = 0;
            countingDown = true;
            updateResendButton(resendSmsBtn);
        }
    }

    /**
     * Each call draws one tick, increments elapsedSeconds and reposts itself after 1000 ms.
     * Starting from 0 the button shows 120, 119 … 1. On the call where elapsedSeconds is 120 the
     * remaining time is 0, and the state is reset and the button re-enabled in the theme color.
     */
    private void updateResendButton(Button resendSmsBtn) {
        // Stops the self-posting chain once countingDown has been cleared.
        if (!countingDown) return;
        final int remainingTime = 120 - elapsedSeconds;
        if (remainingTime <= 0) {
            countingDown = false;
            elapsedSeconds = 0;
            resendSmsBtn.setEnabled(true);
            resendSmsBtn.setText(R.string.regist_resend_sms_code);
            resendSmsBtn.setTextColor(MXThemeSkinPreferenceUtil.getThemeColor(appContext));
        } else {
            resendSmsBtn.setEnabled(false);
            resendSmsBtn.setText(
                    String.format(
                            appContext.getString(R.string.wait_for_next_sms_password_request),
                            remainingTime
                    )
            );
            // The hint color marks the button as waiting while it is disabled.
            resendSmsBtn.setTextColor(appContext.getResources().getColor(R.color.login_edit_hint_color));

            elapsedSeconds++;
            handler.postDelayed(
                    () -> refreshResendButton(resendSmsBtn),
                    1000
            );
        }
    }

    private void refreshResendButton(Button resendSmsBtn) {
        updateResendButton(resendSmsBtn);
    }

    // MARK: - Callbacks

    private class GraphicCodeCallback extends MXRequestCallBack {
        private final ImageView imageView;
        private final ProgressBar progressBar;

        /**
         * Receives the graphic-code response, stores its hash in the presenter and loads the image
         * into the given view; the activity is passed to the base callback.
         */
        public GraphicCodeCallback(ImageView imageView, ProgressBar progressBar) {
            super(LoginPresenter.this.activity);
            this.imageView = imageView;
            this.progressBar = progressBar;
        }

        /**
         * The bar may be null, so hiding it is guarded.
         */
        private void hideProgressBar() {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }

        private void loadImage(String imagePath) {
            // The image path is appended directly to the configured server host, so the separator
            // between them must already be present in one of the two strings.
            String url = MXKit.getInstance().getKitConfiguration().getServerHost() + imagePath;

            // Disk caching is turned off while the memory cache stays allowed. A failed load only
            // hides the bar and logs, and leaves the view's current image in place.
            Glide.with(context)
                    .asBitmap()
                    .load(url)
                    .error(R.drawable.mx_image_placeholder)
                    .listener(new LoggerRequestListener<>("GraphicCode"))
                    .apply(
                            new RequestOptions()
                                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                                    .skipMemoryCache(false)
                    )
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            hideProgressBar();
                            MXLog.log("glide", "LoginPresenter#loadGraphicImage() error");
                        }

                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            hideProgressBar();
                            imageView.setImageBitmap(resource);
                        }
                    });
        }

        @Override
        public void onFailure(MXError error) {
            // Only the progress bar is handled here; graphicCode keeps the "" set by
            // loadGraphicCode.
            hideProgressBar();
        }

        @Override
        public void onSuccess(String responseString) {
            if (TextUtils.isEmpty(responseString)) {
                hideProgressBar();
                return;
            }
            JSONObject temp = JSON.parseObject(responseString);
            // The hash is stored before the image path is checked, so a response that has a hash
            // but no image_url still updates getGraphicCodeKey().
            LoginPresenter.this.graphicCode = temp.getString("hash");
            String imagePath = temp.getString("image_url");
            if (TextUtils.isEmpty(imagePath)) {
                hideProgressBar();
                return;
            }
            loadImage(imagePath);
        }
    }

    private class SmsCodeCallback extends WBViewCallBack {
        private final ProgressDialog dialog;

        /**
         * Dismisses the given progress dialog once the SMS-code request finishes either way, and
         * toasts any server message.
         */
        public SmsCodeCallback(ProgressDialog dialog) {
            super(LoginPresenter.this.activity);
            this.dialog = dialog;
        }

        @Override
        public void failure(MXError error) {
            // The dialog is dismissed before the error toast, and a null error only dismisses it.
            if (dialog != null) {
                dialog.dismiss();
            }
            if (error != null) {
                AppUtils.showToastMessage(context, error.getMessage(), Toast.LENGTH_SHORT);
            }
        }

        @Override
        public void success(Object result) {
            String message = "";
            // A "message" key is read only from a JSONObject result; any other result type
            // produces no toast.
            if (result != null && result instanceof JSONObject) {
                message = ((JSONObject) result).getString("message");
            }
            if (!TextUtils.isEmpty(message)) {
                AppUtils.showToastMessage(context, message, Toast.LENGTH_SHORT);
            }
            // When no countdown is running, elapsedSeconds is zeroed and the activity's login
            // button is rebound; the dialog is dismissed last in every case.
            if (!LoginPresenter.this.countingDown) {
                LoginPresenter.this.elapsedSeconds = 0;
                LoginPresenter.this.activity.bindLoginButton();
            }
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }

    public static class LoginListener implements MXKit.MXKitLoginListener {
        /**
         * A weak reference lets the activity be collected while a login is in flight. After that,
         * callbacks skip the activity work but still dismiss the dialog.
         */
        private final WeakReference<LoginActivity> activityRef;
        private final String account;
        private final ProgressDialog dialog;

        public LoginListener(LoginActivity activity, String account, ProgressDialog dialog) {
            this.activityRef = new WeakReference<>(activity);
            this.account = account;
            this.dialog = dialog;
        }

        @Override
        public void onSuccess() {
            // The dialog is not dismissed on success; the account is handed to the activity's next
            // step instead.
            LoginActivity activity = activityRef.get();
            if (activity != null) {
                activity.prepareNoauthAppsThen(account);
            }
        }

        @Override
        public void onFail(final MXError error) {
            LoginActivity activity = activityRef.get();
            if (activity != null && error != null) {
                // The toast is posted to the activity's UI thread, while the dialog below is
                // dismissed on whatever thread calls onFail.
                activity.runOnUiThread(() -> showErrorToast(error, activity));
            }
            if (dialog != null) {
                dialog.dismiss();
            }
        }

        private static void showErrorToast(MXError error, LoginActivity activity) {
            // Errors flagged as silent produce no toast.
            if (!error.isSilent()) {
                AppUtils.showToastMessage(
                        activity,
                        error.getMessage(),
                        Toast.LENGTH_SHORT
                );
            }
        }

        @Override
        public void onSMSVerify() {
            LoginActivity activity = activityRef.get();
            if (activity != null) {
                // Clears the activity's SMS field before the dialog is closed.
                activity.clearSmsFieldPublic();
            }
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }
}
