package com.welbefen.kit.api.callback;

public interface MXDownLoaderCallback {
	public void onStart();

	public void onProgress(long sum, long length);

	public void onCompelte();

	public void onError(String message);
}
