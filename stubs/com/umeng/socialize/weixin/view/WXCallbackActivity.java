/* Stand-in for the Umeng share SDK com.umeng.socialize (not served): no share target (WeChat, QQ, Weibo) is installed here, so every share ends in onError. */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

/**
 * WeChat never calls back here, so the screen closes at once.
 */
public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
