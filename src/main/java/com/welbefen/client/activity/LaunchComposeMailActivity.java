/*
 * Accepts mailto links that arrive with VIEW or SENDTO and parks the link Uri in the shared
 * ObjectHolder. It then hands the link to the mail share for a logged-in user, or otherwise to
 * password entry or login with type code 3. shareToMailOrLogin reads the Uri back from
 * ObjectHolder, so handleMailIntent must store it before calling it.
 */
package com.welbefen.client.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.welbefen.client.R;
import com.welbefen.client.RootActivity;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXCurrentUser;

import unnamed.AppUtils;
import unnamed.LoginHelper2;
import unnamed.ObjectHolder;

/**
 * 功能：处理 mailto 链接，并将其转交给邮件分享。<br/>
 */
public class LaunchComposeMailActivity extends RootActivity {

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String action = intent.getAction();
        Uri data = intent.getData();
        // Any other action or scheme is ignored and nothing further runs.
        if (Intent.ACTION_VIEW.equals(action) || Intent.ACTION_SENDTO.equals(action)) {
            if ("mailto".equals(data.getScheme())) {
                handleMailIntent(intent);
            }
        }
    }

    /**
     * The activity finishes in both branches, after the next step has been started or the toast
     * shown.
     */
    private void handleMailIntent(Intent intent) {
        Uri uri = intent.getData();
        if (uri != null) {
            ObjectHolder.getInstance().setValue(uri);
            shareToMailOrLogin();
        } else {
            AppUtils.showToastMessage(LaunchComposeMailActivity.this, getString(R.string.share_message_unsupport),
                    Toast.LENGTH_SHORT);
        }
        finish();
    }

    private void shareToMailOrLogin() {
        MXCurrentUser currentUser = MXAPI.getInstance(this).currentUser();
        if (currentUser != null) {
            // Both the password entry and the login intent receive 3 as the type, in the same way
            // shareByType in LaunchShareActivity passes its own type codes.
            if (MXKit.getInstance().needShowPwdEntry(this, currentUser.getLoginName())) {
                MXKit.getInstance().showPasswordEntry(this, currentUser.getLoginName(), -1, 3);
            }
            else {
                MXAPI.getInstance(this).shareToMail(this, (Uri) ObjectHolder.getInstance().getValue());
            }
        }
        else {
            Intent intent = LoginHelper2.getInstance().getLoginIntent(LaunchComposeMailActivity.this);
            intent.putExtra("start_type_app2app", true);
            intent.putExtra("app2app_data_type", 3);
            startActivity(intent);
        }
    }
}
