/* Stand-in for the Xiaomi push SDK (not served): the kind of a push message's info; only the kind the code names. */
package com.xiaomi.push;

public enum gg {
    Notification
}
