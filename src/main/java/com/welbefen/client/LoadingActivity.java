package com.welbefen.client;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.welbefen.client.privacy.ClientPrivacyDialog;
import com.welbefen.kit.MXConstants;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.utils.MmkvUtils;

import unnamed.LoginHelper2;

/**
 * The launcher. It asks for privacy consent where the config enables the dialog and consent has
 * not been saved, then prepares the kit's resources (its databases, cached persons, saved server
 * settings and bundled apps, all bundled apps copied anew on the app's first open) and opens the next screen: the screen lock or the tab screen for a current
 * user, else the login screen. Another app's request (start_type_app2app with its
 * app2app_data_type, e.g. 11 for an SSO login) runs for a current user, or after the login.
 */
public class LoadingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (MXKit.isPrivacyNotAllowed(this)) {
            showPrivacyDialog();
        } else {
            prepareResource();
        }
    }

    private void showPrivacyDialog() {
        View content = getLayoutInflater().inflate(R.layout.client_dialog_privacy_content, null);
        ClientPrivacyDialog.newInstance()
                .setTitleText(getString(R.string.client_privacy_policy))
                .setCustomView(content)
                .setCancelAction(getString(R.string.client_privacy_disagree), this::finish)
                .setConfirmAction(getString(R.string.client_privacy_agree), () -> {
                    MXKit.savePrivacyState(this);
                    AppApplication.getInstance().initAppServices();
                    prepareResource();
                })
                .setDismissible(false)
                .show(getSupportFragmentManager(), "privacy");
    }

    private void prepareResource() {
        MXKit.getInstance().prepareResource(this, MmkvUtils.isAppFirstOpen(), new MXKit.MXKitPrepareResourceListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(String message, boolean visible) {
                if (visible) {
                    Toast.makeText(LoadingActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onComplete() {
                MmkvUtils.saveAppFirstOpen();
                openNextScreen();
            }

            @Override
            public void onFail(MXError error) {
                Toast.makeText(LoadingActivity.this, R.string.client_start_failed, Toast.LENGTH_LONG).show();
                finish();
            }
        });
    }

    private void openNextScreen() {
        MXCurrentUser user = MXAPI.getInstance(this).currentUser();
        boolean fromAnotherApp = getIntent().getBooleanExtra("start_type_app2app", false);
        if (user == null) {
            // Another app's request (its SSO login, a share) goes on with the login and runs after it.
            startActivity(LoginHelper2.getInstance().getLoginIntent(this).putExtras(getIntent()));
        } else if (MXKit.getInstance().needShowPwdEntry(this, user.getLoginName())) {
            // The lock screen opens the tab screen, or runs another app's request, through onStartMainView once it is passed.
            MXKit.getInstance().showPasswordEntry(this, user.getLoginName(),
                    MXConstants.MXScreenlock.PWD_SCREEN_MODE_FORCE, getIntent().getIntExtra("app2app_data_type", -1));
        } else if (fromAnotherApp) {
            // The way to the main screen runs another app's request from this screen's extras, and finishes it.
            MXKit.getInstance().getScreenLockSrarusChagneListener().onStartMainView(this, false, false, -1, null);
            return;
        } else {
            startActivity(new Intent(this, ClientTabActivity.class));
        }
        finish();
    }
}
