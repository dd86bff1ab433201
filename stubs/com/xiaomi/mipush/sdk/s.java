/* Stand-in for the Xiaomi push SDK (not served): sends a message to the push service; with no service it sends nothing. */
package com.xiaomi.mipush.sdk;

import android.content.Context;

import com.xiaomi.push.gg;
import com.xiaomi.push.gt;
import com.xiaomi.push.hf;

public class s {
    private static final s INSTANCE = new s();

    public static s h(Context context) {
        return INSTANCE;
    }

    public void w(hf action, gg info, gt data) {
    }
}
