/* Stand-in for the vivo push SDK (not served): no vivo push service here, so nothing registers and no regId is reported. */
package com.vivo.push.model;

public class UPSNotificationMessage {

    private long msgId;
    private String skipContent;

    public long getMsgId() {
        return msgId;
    }

    public String getSkipContent() {
        return skipContent;
    }
}
