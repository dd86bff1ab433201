// Stand-in for com.iflytek.cloud (not served, iFlytek speech SDK): no speech engine is installed,
// so no utility is created.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
    private SpeechUtility() {
    }

    public static SpeechUtility createUtility(Context context, String params) {
        return null;
    }
}
