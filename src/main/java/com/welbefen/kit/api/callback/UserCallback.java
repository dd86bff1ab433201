package com.welbefen.kit.api.callback;

import com.welbefen.kit.api.bean.MXUser;

import java.util.List;

public interface UserCallback extends MXApiCallback {
	public void onResult(MXUser user);

	public void onResult(List<MXUser> users);
}
