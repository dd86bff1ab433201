package com.welbefen.kit.api.callback;

public interface MXCommonCallBack {

    void onSuccess(Object result);

    void mxError(Object error);
}
