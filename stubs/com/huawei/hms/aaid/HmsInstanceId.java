/* Stand-in for the Huawei HMS push SDK (not served): there are no Huawei Mobile Services here, so nothing registers and no token is reported. */
package com.huawei.hms.aaid;

import android.content.Context;

public class HmsInstanceId {

    private HmsInstanceId() {
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId();
    }

    /** No token without HMS. */
    public String getToken(String appId, String scope) throws Exception {
        return null;
    }

    public void deleteToken(String appId, String scope) throws Exception {
    }
}
