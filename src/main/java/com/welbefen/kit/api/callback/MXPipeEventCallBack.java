/*
 * Receives a pipe event's failure, carried as an MXError, or its completion.
 */
package com.welbefen.kit.api.callback;

import com.welbefen.kit.api.bean.MXError;

public interface MXPipeEventCallBack {
    void onFail(MXError error);

    void onComplete();
}
