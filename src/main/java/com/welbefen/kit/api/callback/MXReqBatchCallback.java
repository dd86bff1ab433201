/*
 * Signals that a batch request succeeded; it declares no failure method.
 */
package com.welbefen.kit.api.callback;

public interface MXReqBatchCallback {
	public void onSuccess();
}
