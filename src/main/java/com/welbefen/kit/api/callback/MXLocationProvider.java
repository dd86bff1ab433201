package com.welbefen.kit.api.callback;

public interface MXLocationProvider {
	/** Reads the current location and hands it to the callback; postResult also sends it to the server. */
	public void getLocationContent(MXCommonCallBack callBack, boolean postResult);
}
