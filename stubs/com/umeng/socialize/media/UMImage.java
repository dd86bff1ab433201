/* Stand-in for the Umeng share SDK com.umeng.socialize (not served): no share target (WeChat, QQ, Weibo) is installed here, so every share ends in onError. */
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {

    private String url;
    private Bitmap bitmap;

    public UMImage(Context context, String url) {
        this.url = url;
    }

    public UMImage(Context context, Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
