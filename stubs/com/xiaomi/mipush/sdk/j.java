/* Stand-in for the Xiaomi push SDK (not served): the client's registration; with no SDK there is none, so no category and no app id. */
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class j {
    private static final j INSTANCE = new j();

    public static j d(Context context) {
        return INSTANCE;
    }

    public String w() {
        return null;
    }

    /** The app id the client registered with: none. */
    public String e() {
        return null;
    }
}
