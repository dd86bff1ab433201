package com.welbefen.kit.api.callback;

import com.welbefen.kit.api.bean.MXError;

public interface MXApiCallback {
	public void onLoading();

	public void onSuccess();

	public void onFail(MXError error);
}
