/*
 * Exposes a Cordova plugin that lets web pages save or share base64 images, change the current
 * user's worn medal and look up avatar URLs for user ids. Cordova calls execute with an action
 * name and a JSON argument array, and execute routes each known action to file, sharing, cache or
 * lookup code. Medal changes are written into the cached current account through MXCacheManager,
 * and avatar lookups read MXPersonCacheHolder. Only getUserAvatars answers through the callback;
 * the other actions return true without calling it.
 */
package com.welbefen.kit.plugin.web.medal;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserIdentity;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.FileUtils2;
import unnamed.ImageUtil;

public class MXMedal extends CordovaPlugin {

	/**
	 * 获取当前用户的userid
	 */
	public static int getAccountUserId() {
		// With no logged-in account cached, the result is -1 instead of an account id.
		UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
		if (userAccount == null) {
			return -1;
		}
		return userAccount.getAccount_id();
	}

	/**
	 * Replies with {"userAvatars": [...]}, where each entry lines up by index with the requested
	 * ids. For ids [5, 9], where only 5 has a cached avatar, the reply is {"userAvatars":["<avatar
	 * of 5>",""]}. If "userIds" is missing or empty, or an id is not an integer, no callback is
	 * sent.
	 */
	private String getUserAvatars(Activity cordova, JSONArray jsonArray, CallbackContext context){
		String callbackId = null;
		try {

			JSONObject param = jsonArray.getJSONObject(0);
			if(param.has("userIds")) {
				JSONArray userIds = param.getJSONArray("userIds");
				if(null==userIds||userIds.length()<1){
					return null;
				}
				JSONArray avatars = new JSONArray();
				for(int i=0;i<userIds.length();i++){
					// An unknown id or an empty avatar still adds an empty string, so the output
					// array keeps the same length and order as the input.
					CachePerson cachePersonByID = MXPersonCacheHolder.getInstance().getCachePersonByID(cordova, userIds.getInt(i));
					if(null!=cachePersonByID&&!TextUtils.isEmpty(cachePersonByID.getAvatar_url())){
						avatars.put(cachePersonByID.getAvatar_url());
					}else {
						avatars.put("");
					}
				}
				JSONObject avatarsObj = new JSONObject();
				avatarsObj.put("userAvatars",avatars);
				context.success(avatarsObj.toString());
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return callbackId;
	}

	/**
	 * Saves the base64 data to a file, turns the file into a Uri and passes it to the chat share.
	 * It stops quietly if either step yields null.
	 */
	private void shareBase64ToChat(Activity ac, String base64Image) {
		File file = FileUtils2.saveBase64ToFile(base64Image);
		if (file == null) return;
		Uri uri = ImageUtil.getFileUri(ac, file);

		if (uri == null) return;

		MXAPI.getInstance(ac).shareImageToChat(ac, uri);
	}

	/**
	 * Reads the first argument object. isCancelWear is checked before isWear, so a cancel clears
	 * the ornament even when isWear is also true. A wear with an empty ornamentUrl changes
	 * nothing. A missing flag throws JSONException, which is swallowed, so nothing is saved.
	 */
	private void updateCurrentMedal(JSONArray array) {
		UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
		if (userAccount == null) return;

		UserIdentity userIdentity = userAccount.getCurrentIdentity();
		if (userIdentity == null) return;

		// 不为空，要执行保存操作
		try {
			JSONObject obj = array.getJSONObject(0);
			if(obj.getBoolean("isCancelWear")) {
				userIdentity.setOrnament_url("");
				// The identity is stored back on the account and the account is re-cached, so the
				// change is kept in the cache and not only on the object in memory.
				userAccount.setCurrentIdentity(userIdentity);
				MXCacheManager.getInstance().cacheUser(userAccount);
			} else if(obj.getBoolean("isWear")) {
				String url = obj.getString("ornamentUrl");
				if(!TextUtils.isEmpty(url)) {
					userIdentity.setOrnament_url(url);
					userAccount.setCurrentIdentity(userIdentity);
					MXCacheManager.getInstance().cacheUser(userAccount);
				}
			}
		} catch (JSONException e) {
		}
	}

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		MXLog.log("emoji", "[MXMedal] [execute] action:{},args:{}",action, args);
		// Returning false tells Cordova that the action is not handled.
		if (TextUtils.isEmpty(action)) return false;
		if (action.equals("saveImageToAlbum")) {
			// A missing first argument or a missing "base64" key throws JSONException out of
			// execute.
			JSONObject json = args.getJSONObject(0);
			FileUtils2.saveBase64ImageToAlbum(json.getString("base64"));
			return true;
		} else if (action.equals("shareImageToChat")) {
			JSONObject json = args.getJSONObject(0);

			File file = FileUtils2.saveBase64ToFile(json.getString("base64"));
			// Failures in saving or in building the Uri still return true and never call the
			// callback context.
			if (file == null) return true;
			Uri uri = ImageUtil.getFileUri(this.cordova.getActivity(), file);

			if (uri == null) return true;

			MXAPI.getInstance(this.cordova.getActivity()).shareImageToChat(this.cordova.getActivity(), uri);
			return true;
		} else if (action.equals("shareImageToCircle")) {
			JSONObject json = args.getJSONObject(0);

			File file = FileUtils2.saveBase64ToFile(json.getString("base64"));
			if (file == null) return true;
			Uri uri = ImageUtil.getFileUri(this.cordova.getActivity(), file);

			if (uri == null) return true;

			MXAPI.getInstance(this.cordova.getActivity()).shareImageToCircle(this.cordova.getActivity(), uri);
			return true;
		} else if (action.equals("wearMedal")) {
			updateCurrentMedal(args);
			return true;
		} else if (action.equals("getUserAvatars")) {
			getUserAvatars(this.cordova.getActivity(), args, callbackContext);
			return true;
		}
		// Any action name not matched above falls through to false.
		return false;

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {

	}
}
