package com.welbefen.kit.api.callback;

import com.welbefen.kit.api.bean.AddressContact;

import java.util.List;

public interface AddressContactsCallback extends MXApiCallback {
	public void onResult(List<AddressContact> contacts);
}
