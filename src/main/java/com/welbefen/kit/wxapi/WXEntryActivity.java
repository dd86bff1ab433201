/*
 * Adds nothing to WXCallbackActivity; all of its behavior is inherited from that superclass.
 */
package com.welbefen.kit.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
