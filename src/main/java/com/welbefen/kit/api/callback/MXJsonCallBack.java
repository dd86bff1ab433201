package com.welbefen.kit.api.callback;

import com.welbefen.kit.api.bean.MXError;

public interface MXJsonCallBack extends MXApiCallback {
	public void onResult(String result);

	/** A callback that ignores every outcome. */
	public static class SimpleJsonCallback implements MXJsonCallBack {
		@Override
		public void onLoading() {
		}

		@Override
		public void onSuccess() {
		}

		@Override
		public void onFail(MXError error) {
		}

		@Override
		public void onResult(String result) {
		}
	}
}
