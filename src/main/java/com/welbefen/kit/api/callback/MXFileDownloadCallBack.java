/*
 * Reports the outcome of a file download as a flag and message.
 */
package com.welbefen.kit.api.callback;

public interface MXFileDownloadCallBack {
	public void onResult(boolean success, String msg);
}
