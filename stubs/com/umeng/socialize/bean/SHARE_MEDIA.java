/* Stand-in for the Umeng share SDK com.umeng.socialize (not served): no share target (WeChat, QQ, Weibo) is installed here, so every share ends in onError. */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, SINA, QQ, QZONE
}
