/*
 * Runs the file store ("pan") as a plugin. init starts a file sync and, on success, notifies
 * whatever callback is registered with CallbackManager. start opens the main file screen. Before
 * that it reads extParams as '&'-separated pairs to pick either a file id to save or a
 * conversation id to open the screen with.
 */
package com.welbefen.kit.plugin.android.pan;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.welbefen.kit.api.bean.MXAppInfo;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.pan.activity.PanMainActivity;
import com.welbefen.kit.plugin.android.MXPlugin;

import java.util.ArrayList;

import unnamed.CallbackManager;
import unnamed.PanSyncManager;

public class Pan extends MXPlugin {

	@Override
	public void init(Context context) {
		super.init(context);
		PanSyncManager.getInstance().syncPanFiles(false, false,
				new WBViewCallBack(context) {
					@Override
					public void success(Object result) {
						super.success(result);
						CallbackManager.Callback2 pluginCallback = CallbackManager
								.getInstance().getCallback();
						// No callback may be registered yet, so it is checked for null before
						// being notified.
						if (pluginCallback != null) {
							pluginCallback.onUpdate();
						}
					}

					@Override
					public void failure(MXError error) {
						super.failure(error);
					}
				});
	}

	@Override
	public void start(Context context, MXAppInfo appInfo, String params,
			String extParams) {
		super.start(context, appInfo, params, extParams);
		Intent it = new Intent(context, PanMainActivity.class);
		ArrayList<Integer> fileIdList = new ArrayList<Integer>();
		String chatId = null;
		if (!TextUtils.isEmpty(extParams)) {
			String[] split = extParams.split("&");
			if (split != null && split.length > 0) {
				// The loop stops at the first pair that matches either key, so at most one value
				// is taken; e.g. "fileId=12&conversation_id=5" gives only file id 12.
				for (int i = 0; i < split.length; i++) {
					// The key test is a substring match anywhere in the pair, and the id is the
					// text after the first '='; parseInt throws on text that is not a number.
					if (split[i].contains("fileId")
							&& split[i].indexOf("=") != -1) {
						fileIdList.add(Integer.parseInt(split[i].substring(
								split[i].indexOf("=") + 1, split[i].length())));
						break;
					}
					// No '=' is required here: indexOf returns -1, so the whole pair becomes
					// chatId, and parseInt below then throws.
					if (split[i].contains("conversation_id")) {
						chatId = split[i].substring(split[i].indexOf("=") + 1,
								split[i].length());
						break;
					}
				}
				// Extras are added only for a value that was found, so empty or unmatched
				// extParams open the plain main screen.
				if (!fileIdList.isEmpty()) {
					it.putExtra("save_to_pan", true);
					it.putIntegerArrayListExtra("pan_file_id", fileIdList);
				}
				if (chatId != null) {
					it.putExtra("conversation_id_to_start_pan",
							Integer.parseInt(chatId));
				}
			}
		}
		context.startActivity(it);
	}

	@Override
	public void uninstall(Context context, MXAppInfo appInfo) {
		super.uninstall(context, appInfo);
	}
}
