package com.welbefen.kit.api.callback;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.core.service.WBViewCallBack;

abstract public class MXRequestCallBack extends WBViewCallBack {

	public MXRequestCallBack(Context context, boolean hasInternetPermission, String permissionName, String permissionDescription) {
		super(context, hasInternetPermission, permissionName, permissionDescription);
	}

	public MXRequestCallBack(Context context) {
		 super(context);
	}

	@Override
	public void failure(MXError error) {
		// A null error is dropped here, so onFailure is never called with null.
		if(error == null)
			return;
		onFailure(error);
	}

	public void onFailure(MXError error) {
		super.failure(error);
	}

	@Override
	public void success(Object result) {
		// The result must be a fastjson JSON value; any other type throws ClassCastException.
		onSuccess(((JSON) result).toJSONString());
	}

	public abstract void onSuccess(String resultJson);
}
