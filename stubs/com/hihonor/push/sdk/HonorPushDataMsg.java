/* Stand-in for the Honor push SDK (not served): no Honor push service here, so nothing registers and no token is reported. */
package com.hihonor.push.sdk;

public class HonorPushDataMsg {

    private String data;

    public String getData() {
        return data;
    }
}
