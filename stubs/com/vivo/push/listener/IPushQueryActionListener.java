/* Stand-in for the vivo push SDK (not served): no vivo push service here, so nothing registers and no regId is reported. */
package com.vivo.push.listener;

public interface IPushQueryActionListener {
    void onSuccess(String regId);

    void onFail(Integer errorCode);
}
