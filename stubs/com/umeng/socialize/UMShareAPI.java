/* Stand-in for the Umeng share SDK com.umeng.socialize (not served): no share target (WeChat, QQ, Weibo) is installed here, so every share ends in onError. */
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {

    private static final UMShareAPI INSTANCE = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void release() {
    }
}
