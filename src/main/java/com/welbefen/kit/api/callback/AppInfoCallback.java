package com.welbefen.kit.api.callback;

import com.welbefen.kit.api.bean.MXAppInfo;

import java.util.List;

public interface AppInfoCallback extends MXApiCallback {
	public void onResult(List<MXAppInfo> appInfos);
}
