/*
 * Signs in to the kit with fixed credentials as soon as it is created. On success it opens
 * AppLoadingActivity without app info and finishes. On failure it stays on screen.
 */
package com.welbefen.kit.mail;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.util.WBSysUtils;

public class LoginMXActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MXKit.getInstance().loginMXKit(this, "demo_user", "PASSWORD_PLACEHOLDER", new MXKit.MXKitLoginListener() {
            @Override
            public void onSuccess() {
                AppLoadingActivity.startWithAppInfo(LoginMXActivity.this, null);
                finish();
            }

            @Override
            public void onFail(MXError error) {
                // A null error gives no feedback. Otherwise its message is shown in a short toast.
                if (error != null) {
                    WBSysUtils.toast(LoginMXActivity.this, error.getMessage(), Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onSMSVerify() {

            }
        });
    }

}
