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
		// A JSON value gives its text; a plain body such as "true" parses to a Boolean and gives its text too;
		// a JSON string (a message the server sends to show) gives the string itself.
		onSuccess(result instanceof String ? (String) result : JSON.toJSONString(result));
	}

	public abstract void onSuccess(String resultJson);
}
