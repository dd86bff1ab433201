/*
 * Shows a confirmation screen through which another installed app asks to sign in as the host
 * app's current user. onCreate binds the views, reads the user's current identity from the cache,
 * reads the requester's appId and package from the launching intent, and then shows both apps'
 * labels and icons. Tapping login asks the app center manager for a token. Success or failure is
 * wrapped as JSON with state and msg, broadcast only to the requesting package, and the screen
 * closes.
 */
package com.welbefen.kit.internal.sso;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.callback.MXCommonCallBack;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.utils.logutils.MXLog;

import org.json.JSONObject;

public class SSOLoginActivity extends BaseActivity implements View.OnClickListener {
    private TextView titleView;
    private Button cancelButton;
    private ImageView ssoLoginIcon;
    private TextView ssoAppNameView;
    private ImageView appIconView;
    private TextView appNameView;
    private ImageView userIconView;
    private TextView userNameView;
    private Button loginButton;
    /**
     * Both values come from the launching intent in handleIntent and stay null when the extra is
     * missing; packageName also decides which package receives the result broadcast.
     */
    private String appId;
    private String packageName;
    /**
     * Id of the cached user's current identity; it stays 0 when there is no user or no identity,
     * and it is still sent with the token request.
     */
    private int identityId;
    private ProgressBar loadingView;

    /**
     * Reads the label and icon of two packages: the host app running this screen and the
     * requesting app named in the intent, so it must run after handleIntent. A package that is not
     * installed yields null for both, which leaves that icon background and name empty.
     */
    private void showAppInfo() {
        String appPackageMX = this.getPackageName();
        PackageManager packageManager = this.getPackageManager();
        String appName = this.getAppLabel(packageManager, appPackageMX);
        Drawable appIcon = this.getAppIcon(packageManager, appPackageMX);

        String ssoAppName = this.getAppLabel(packageManager, this.packageName);
        Drawable ssoAppIcon = this.getAppIcon(packageManager, this.packageName);
        titleView.setText(appName + "登录");

        appIconView.setBackground(appIcon);
        appNameView.setText(appName);

        ssoLoginIcon.setBackground(ssoAppIcon);
        ssoAppNameView.setText(ssoAppName);
    }

    private void requestSsoToken() {
        // The spinner stays visible until sendResult hides it, whichever callback arrives.
        loadingView.setVisibility(View.VISIBLE);
        MXUIEngine.getInstance().getAppCenterManager().getAppSSOToken(this, identityId, appId, new MXCommonCallBack() {
            @Override
            public void mxError(Object data) {
                // The error payload is cast to String, so the callback must pass a String or null;
                // the message goes under msg with state fail.
                String msg = (String) data;
                JSONObject result = new JSONObject();
                try {
                    result.put("state", "fail");
                    result.put("msg", msg);
                } catch (Exception e) {
                    // A failed put is only logged, and the possibly incomplete JSON is still
                    // delivered to the requester.
                    MXLog.e("mx_app_warning", e);
                }
                deliverResult(SSOLoginActivity.this, result.toString());
            }

            @Override
            public void onSuccess(Object result) {
                // On success the result text is also cast to String and sent with state success,
                // e.g. {"state":"success","msg":"abc"}.
                String msg = (String) result;
                JSONObject resultJson = new JSONObject();
                try {
                    resultJson.put("state", "success");
                    resultJson.put("msg", msg);
                } catch (Exception e) {
                    MXLog.e("mx_app_warning", e);
                }
                deliverResult(SSOLoginActivity.this, resultJson.toString());
            }
        });
    }

    /**
     * Ends the flow: hides the spinner, puts the JSON string in extra data, and sends it with
     * action com.welbefen.kit.appcenter.sso, limited by setPackage to the requesting package. It
     * then finishes, so the requester needs a receiver for that action to see the result.
     */
    private void sendResult(String result) {
        loadingView.setVisibility(View.GONE);
        Intent intent = new Intent();
        intent.putExtra("data", result);
        intent.setAction("com.welbefen.kit.appcenter.sso");
        intent.setPackage(this.packageName);
        sendBroadcast(intent);
        finish();
    }

    /**
     * Reads the extras appId and package_name from the intent that started this screen.
     */
    private void handleIntent() {
        this.appId = getIntent().getStringExtra("appId");
        this.packageName = getIntent().getStringExtra("package_name");
    }

    /**
     * Loads the icon of an installed package with no extra flags; on NameNotFoundException it logs
     * and returns null.
     */
    public Drawable getAppIcon(PackageManager pm, String packageName) {
        try {
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            return info.loadIcon(pm);
        } catch (PackageManager.NameNotFoundException e) {
            MXLog.e("mx_app_warning", e);
        }
        return null;
    }

    /**
     * Same lookup as getAppIcon, but returns the label as a String, or null when the package is
     * not found.
     */
    public String getAppLabel(PackageManager pm, String packageName) {
        try {
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            return info.loadLabel(pm).toString();
        } catch (PackageManager.NameNotFoundException e) {
            MXLog.e("mx_app_warning", e);
        }
        return null;
    }

    /**
     * Static bridge that the anonymous token callbacks use to reach the private sendResult on this
     * activity.
     */
    static void deliverResult(SSOLoginActivity sssLoginActivity, String result) {
        sssLoginActivity.sendResult(result);
    }

    /**
     * Login starts the token request; cancel closes the screen without any broadcast, so the
     * requesting app gets no result in that case.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.mx_sso_login_btn) {
            requestSsoToken();
        } else if (v.getId() == R.id.btn_mx_system_title_cancel) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: handleIntent must set packageName before showAppInfo reads it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_sso_login_layout);
        titleView = (TextView) findViewById(R.id.title_name);
        // Hides the title bar's left button and shows its cancel button instead.
        findViewById(R.id.title_left_button).setVisibility(View.GONE);
        cancelButton = (Button) findViewById(R.id.btn_mx_system_title_cancel);
        cancelButton.setVisibility(View.VISIBLE);
        ssoLoginIcon = (ImageView) findViewById(R.id.mx_sso_login_icon);
        ssoAppNameView = (TextView) findViewById(R.id.mx_sso_login_app_name);
        appIconView = (ImageView) findViewById(R.id.mx_app_icon);
        appNameView = (TextView) findViewById(R.id.mx_app_name);
        userIconView = (ImageView) findViewById(R.id.mx_app_user_icon);
        userNameView = (TextView) findViewById(R.id.mx_app_user_name);
        loginButton = (Button) findViewById(R.id.mx_sso_login_btn);
        loadingView = (ProgressBar) findViewById(R.id.mx_sso_first_loading);
        UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
        if (userAccount != null && userAccount.getCurrentIdentity() != null) {
            this.identityId = userAccount.getCurrentIdentity().getId();
        }

        handleIntent();

        this.showAppInfo();

        // User name and avatar are filled in only when a current identity exists; otherwise those
        // views keep their layout defaults.
        if (userAccount != null && userAccount.getCurrentIdentity() != null) {
            userNameView.setText(userAccount.getCurrentIdentity().getName());

            // The Glide transform rounds the avatar corners with a radius of 10 pixels.
            RequestOptions myOptions = new RequestOptions()
                    .transform(new RoundedCorners(10));
            ImageLoader.getInstance().displayImage(userAccount.getCurrentIdentity().getAvatar_url(), userIconView, myOptions);
        }
        loginButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }
}
