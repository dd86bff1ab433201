/*
 * Lets the current user choose between two web engines, stored per account id in
 * MXPreferenceEngine under a key string. On creation, the saved key is read and the matching check
 * mark is shown, with an empty value treated as "x5". Tapping a row saves that row's key and
 * closes the screen.
 */
package com.welbefen.kit.internal.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;

public class MXWebCoreSettingActivity extends BaseActivity {

    private TextView titleName;
    private ImageButton leftButton;

    private RelativeLayout webkitLayout;
    private RelativeLayout x5Layout;

    private ImageView webkitCheck;
    private ImageView x5Check;

    /**
     * These strings are the stored values, so anything else that reads the setting must compare
     * against these same constants.
     */
    public static final String WEBKIT_KEY = "webkit";
    public static final String X5_KEY = "x5";

    public static void start(Context context) {
        Intent intent = new Intent(context, MXWebCoreSettingActivity.class);
        context.startActivity(intent);
    }

    /**
     * The view argument is not used. Saving and closing happen on a single tap, with no separate
     * confirm step.
     */
    private void onWebkitSelected(int accountId, View v) {
        MXPreferenceEngine.getInstance(this).saveWebCoreKey(accountId, WEBKIT_KEY);
        finish();
    }

    private void onX5Selected(int accountId, View v) {
        MXPreferenceEngine.getInstance(this).saveWebCoreKey(accountId, X5_KEY);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_core_setting_layout);
        titleName = (TextView) findViewById(R.id.title_name);
        leftButton = (ImageButton) findViewById(R.id.title_left_button);

        webkitLayout = (RelativeLayout) findViewById(R.id.mx_android_webkit_layout);
        x5Layout = (RelativeLayout) findViewById(R.id.mx_android_x5_layout);

        webkitCheck = (ImageView) findViewById(R.id.mx_android_webkit_check);
        x5Check = (ImageView) findViewById(R.id.mx_android_x5_check);

        leftButton.setOnClickListener(v -> {
            finish();
        });
        titleName.setText("浏览器内核");

        final UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
        // With no current user, the method returns before the row listeners are set, so both rows
        // ignore taps.
        if (currentUser == null) return;
        final int account_id = currentUser.getAccount_id();
        final String webCoreSaved = MXPreferenceEngine.getInstance(this).getWebCoreKey(account_id);
        // Nothing saved yet shows the x5 row as selected.
        if (TextUtils.isEmpty(webCoreSaved)) {
            x5Check.setVisibility(View.VISIBLE);
            webkitCheck.setVisibility(View.GONE);
        } else {
            if (TextUtils.equals(WEBKIT_KEY, webCoreSaved)) {
                webkitCheck.setVisibility(View.VISIBLE);
                x5Check.setVisibility(View.GONE);
            } else if (TextUtils.equals(X5_KEY, webCoreSaved)) {
                x5Check.setVisibility(View.VISIBLE);
                webkitCheck.setVisibility(View.GONE);
            }
        }
        // Both rows capture the account id read above. A user change while the screen is open
        // would still save under the old account.
        webkitLayout.setOnClickListener(v -> {
            onWebkitSelected(account_id, v);
        });
        x5Layout.setOnClickListener(v -> {
            onX5Selected(account_id, v);
        });
    }
}
