/*
 * Exposes circle operations to callers that pass a Cordova CallbackContext: sending a text message
 * to a circle and switching the UI to a circle. sendTextMessage hands the text to CircleMessageApi
 * with a progress-dialog callback. On success it shows a toast, records the circle as the current
 * identity's selected group and returns the result data as a JSON string. On failure it relays the
 * error message. Callbacks of any other type are accepted but are never notified.
 */
package com.welbefen.kit.plugin.api.circle;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.service.WBViewCallBack;

import org.apache.cordova.CallbackContext;
import com.welbefen.kit.plugin.web.MXCallbackContexts;

import unnamed.CircleMessageApi;

public class CircleApi {

	private static CircleApi instance;

	private CircleApi() {
	}

	/**
	 * Creates the single instance on the first call and returns that same instance afterwards.
	 */
	public static CircleApi getInstance() {

		if (instance == null) {
			instance = new CircleApi();
		}

		return instance;
	}

	public <T> void sendTextMessage(Context context, final int circleId,
			String msg, final T callBack) {
		CircleMessageApi messageApi = new CircleMessageApi();
		// Only the circle id and the text are supplied; every other message part is passed as
		// null.
		messageApi.shareMessage(circleId, null, null, msg, null, null,
				new WBViewCallBack(context, false, context
						.getString(R.string.mx_warning_dialog_title), context
						.getString(R.string.mx_warning_dialog_in_progress)) {

					@Override
					public void success(Object data) {
						WBSysUtils.toast(context,
								R.string.mx_message_create_complete_toast_text,
								Toast.LENGTH_SHORT);
						// The selected group is stored only after a successful send, so a failed
						// send leaves the previous selection in place.
						storeSelectedGroup(context, circleId);

						if (callBack instanceof CallbackContext) {
							CallbackContext mCallBack = (CallbackContext) callBack;
							mCallBack.success(JSON.toJSONString(data));
						}
					}

					@Override
					public void failure(MXError error) {
						handleError(error.getMessage(), callBack);
					}
				});
	}

	/**
	 * Stored per identity, so it assumes a logged-in user with a current identity.
	 */
	protected void storeSelectedGroup(Context context, int circleId) {
		UserAccount currentUser = MXCacheManager.getInstance()
				.getCurrentUser();
		MXPreferenceEngine.getInstance(context).saveUserSelectedGroup(
				currentUser.getCurrentIdentity().getId(), circleId);
	}

	public void switchToGroup(Context context, int circleId) {
		MXUIEngine.getInstance().switchToCircle(context, circleId);
		// The broadcast is sent after the switch so that listeners for this action reload against
		// the new circle.
		context.sendBroadcast(new Intent(
				"com.welbefen.forcerefresh"));
	}

	private <T> void handleError(String error, T callBack) {
		if (callBack instanceof CallbackContext) {
			CallbackContext mCallBack = (CallbackContext) callBack;
			MXCallbackContexts.mxError(mCallBack, error);
		}
	}
}
