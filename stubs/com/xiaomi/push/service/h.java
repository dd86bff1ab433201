/* Stand-in for the Xiaomi push SDK (not served): no Xiaomi push service runs here, so q(), asked whether it is
   up, answers false. */
package com.xiaomi.push.service;

public class h {

    public static boolean q() {
        return false;
    }
}
