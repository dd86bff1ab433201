/* Stand-in for the Xiaomi push SDK (not served): the types of messages sent to the push service, only those the code names; a_6 is the type's name as sent. */
package com.xiaomi.push;

public enum gq {
    VRUpload,
    DailyCheckClientConfig;

    public final String a_6;

    gq() {
        this.a_6 = name();
    }
}
