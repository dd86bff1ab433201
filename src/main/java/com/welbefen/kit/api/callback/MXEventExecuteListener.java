/*
 * Listener for an executed event's progress counts, completion and failure.
 */
package com.welbefen.kit.api.callback;

public interface MXEventExecuteListener {
	public void onProgress(int progress, int maxProgress);

	public void onComplete();

	public void onFailure();
}
