/* Stand-in for the Huawei HMS push SDK (not served): there are no Huawei Mobile Services here, so nothing registers and no token is reported. */
package com.huawei.hms.push;

public class RemoteMessage {

    private String messageId;
    private String token;

    public String getMessageId() {
        return messageId;
    }

    public String getToken() {
        return token;
    }
}
