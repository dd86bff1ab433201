package com.welbefen.kit.api.callback;

import com.welbefen.kit.api.bean.MXAppInfo;

public interface AppLaunchCallback extends MXApiCallback {
	public void onAppNeedInstall(MXAppInfo appInfo);

	public void onAppNeedUpgrade(MXAppInfo appInfo);
}
