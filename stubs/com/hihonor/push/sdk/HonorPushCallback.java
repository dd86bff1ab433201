/* Stand-in for the Honor push SDK (not served): no Honor push service here, so nothing registers and no token is reported. */
package com.hihonor.push.sdk;

public interface HonorPushCallback<T> {
    void onSuccess(T result);

    void onFailure(int errorCode, String errorMessage);
}
