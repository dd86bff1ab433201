/*
 * Bridges web-plugin calls to native kit services: phone calls, watermark and server URLs, client
 * preferences, current-user and person info, app SSO tokens and proxied HTTP requests. The
 * synchronous getters return a JSONObject or a URL, or null when there is nothing to report. The
 * asynchronous methods take a generic callback and route results through handleSuccess and
 * handleError, which notify only a Cordova CallbackContext. Several methods read the current user
 * from MXCacheManager and fall back or return early when no user or identity is cached.
 */
package com.welbefen.kit.plugin.api.common;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.callback.MXCommonCallBack;
import com.welbefen.kit.api.callback.MXJsonCallBack;
import com.welbefen.kit.api.callback.MXRequestCallBack;
import com.welbefen.kit.internal.common.bean.ClientSettings;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.runtimepermission.PermissionListener;
import com.welbefen.kit.runtimepermission.PermissionRequest;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import org.apache.cordova.CallbackContext;
import com.welbefen.kit.plugin.web.MXCallbackContexts;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonApi {

	private static CommonApi instance;

	private CommonApi() {

	}

	public static CommonApi getInstance() {

		if (instance == null) {
			instance = new CommonApi();
		}

		return instance;
	}

	/**
	 * The context must be an Activity because of the cast. The call starts only once CALL_PHONE is
	 * granted; a denial or a rationale request gives the caller no feedback.
	 */
	public void callnumber(final Context context, final String number) {
		Activity activity = (Activity) (context);
		PermissionRequest request = new PermissionRequest(activity);
		request.requestPermissions(
				new String[] { Manifest.permission.CALL_PHONE },
				new PermissionListener() {

					@Override
					public void onShouldShowRationale(List<String> permission) {
					}

					@Override
					public void onGranted() {
						Intent i = new Intent();
						i.setAction(Intent.ACTION_CALL);
						// The number is URI-encoded so characters such as '#' are not read as URI
						// syntax; for example "123#" becomes "tel:123%23".
						i.setData(Uri.parse("tel:" + Uri.encode(number)));
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(i);
					}

					@Override
					public void onDenied(List<String> deniedPermission) {
					}
				});
	}

	public String getWaterMarkUrl() {
		return WBSysUtils.getWatermarkBackgroundUrl(false);
	}

	/**
	 * Before login, when no user or identity is cached, this returns the home URL for the
	 * activity; after login it returns the configured server host.
	 */
	public String getServerUrl(Activity activity) {
		UserAccount currentuser = MXCacheManager.getInstance().getCurrentUser();
		if (currentuser == null || currentuser.getCurrentIdentity() == null)
			return MXKit.getInstance().getHomeUrl(activity);
		else {
			return MXKit.getInstance().getKitConfiguration().getServerHost();
		}
	}

	/**
	 * Returns null when there is no user, no identity or no cached client settings for the
	 * account. Otherwise it returns an object holding only the file_download flag; a JSONException
	 * leaves an empty object, not null.
	 */
	public JSONObject getClientPreference() {
		JSONObject json = null;
		UserAccount currentuser = MXCacheManager.getInstance().getCurrentUser();
		if (currentuser == null || currentuser.getCurrentIdentity() == null)
			return json;
		else {
			ClientSettings cs = MXCacheManager.getInstance()
					.getClientSettings(currentuser.getAccount_id());
			if (cs == null)
				return json;
			else {
				try {
					json = new JSONObject();
					json.put("file_download", cs.isFile_download());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return json;
	}

	/**
	 * Returns null when MXAPI reports no current user. JSONObject.put with a null value removes
	 * the key, so null fields are left out. If an exception occurs, the partly filled object is
	 * returned.
	 */
	public JSONObject getCurrentUser(Context context) {
		JSONObject json = null;
		final MXCurrentUser mxcurrentUser = MXAPI.getInstance(context)
				.currentUser();

		if (mxcurrentUser != null) {
			try {
				json = new JSONObject();
				json.put("id", mxcurrentUser.getId());
				json.put("email", mxcurrentUser.getEmail());
				json.put("name", mxcurrentUser.getName());
				json.put("login_name", mxcurrentUser.getLoginName());
				json.put("avatar_url", mxcurrentUser.getAvatarUrl());
				json.put("dept_id", mxcurrentUser.getDept_id());
				json.put("dept_code", mxcurrentUser.getDept_code());
				json.put("dept_name", mxcurrentUser.getDept_name());
				json.put("mobile", mxcurrentUser.getMobile());
				json.put("dept_ref_id", mxcurrentUser.getDept_ref_id());
				json.put("network_unique_name",
						mxcurrentUser.getNetwork_unique_name());
				json.put("network_id", mxcurrentUser.getNetworkID());
				json.put("network_name", mxcurrentUser.getNetworkName());
				json.put("title", mxcurrentUser.getTitle());
			} catch (Exception e) {
				MXLog.e("mx_app_warning", e);
			}
		}
		return json;
	}

	public <T> void getPersonInfo(final Context context, String personId,
			final T callBack) {

		// The result arrives through onResult; onSuccess and onLoading do nothing.
		MXAPI.getInstance(context).personInfo(personId, new MXJsonCallBack() {

			@Override
			public void onSuccess() {

			}

			@Override
			public void onResult(String obj) {
				try {
					// If the response is not valid JSON, the exception is logged and the callback
					// receives nothing.
					JSONObject json = new JSONObject(obj);
					handleSuccess(json, callBack);
				} catch (Exception e) {
					MXLog.e("mx_app_warning", e);
				}

			}

			@Override
			public void onFail(MXError error) {
				// The error detail is replaced by a localized generic message.
				handleError(
						context.getString(R.string.mx_error_js_api_get_user_info_fail),
						callBack);
			}

			@Override
			public void onLoading() {

			}
		});
	}

	public <T> void getSSOToken(final Context context, String appId,
			final T callBack) {
		UserAccount currentUser = MXCacheManager.getInstance()
				.getCurrentUser();

		// With no cached user the method returns without notifying the callback.
		if (currentUser == null) {
			return;
		} else {
			int identity_id = currentUser.getCurrentIdentity().getId();
			MXUIEngine.getInstance().getAppCenterManager()
					.getAppSSOToken(context, identity_id, appId, new MXCommonCallBack() {

								@Override
								public void onSuccess(Object data) {
									// The success data and the error are both expected to be
									// Strings because of these casts.
									handleSuccess((String) data, callBack);
								}

								@Override
								public void mxError(Object error) {
									handleError((String) error, callBack);
								}
							});
		}
	}

	public <T> void invokeRequrst(Context context, JSONObject options,
			boolean needAuth, boolean needAuthHeader, final T callBack) {
		try {
            if (null != options) {
                // optString returns "" for a missing key, so the isEmpty branch also covers an
                // absent "url".
                String url = options.optString("url");
				if (!TextUtils.isEmpty(url)) {
                    if(!url.startsWith("/")){
                        handleError("Unknowk URL!", callBack);
                        return;
                    }
                }else {
                    handleError("Unknowk URL!", callBack);
                    return;
                }

				String httpMethod = options.optString("type");
				JSONObject jsonData = options.optJSONObject("data");
				List<NameValuePair> data = new ArrayList<NameValuePair>();

				if (jsonData != null) {
					@SuppressWarnings("all")
					Iterator<String> itearotr = jsonData.keys();
					while (itearotr.hasNext()) {
						String key = itearotr.next();
						// Every value is read with getString, so the number 5 becomes "5" and a
						// nested object becomes its JSON text.
						String value = jsonData.getString(key);
						BasicNameValuePair param = new BasicNameValuePair(key,
								value);
						data.add(param);
					}
				}
				// The TreeMap keeps headers sorted by key. When needAuth is false the supplied
				// headers are ignored and the map stays empty.
				TreeMap<String, String> mParams = new TreeMap<String, String>();
				if (needAuth) {
					JSONObject jsonHeaders = options.optJSONObject("headers");
					if (jsonHeaders != null) {
						@SuppressWarnings("all")
						Iterator<String> itearotr = jsonHeaders.keys();
						while (itearotr.hasNext()) {
							String key = itearotr.next();
							String value = jsonHeaders.getString(key);
							mParams.put(key, value);
						}
					}
				}

				// A missing "type" gives "", so the request is skipped and the callback is never
				// notified.
				if (httpMethod != null && !"".equals(httpMethod)
						&& !"".equals(url)) {
					MXAPI mapi = MXAPI.getInstance(context);
					// The method is upper-cased, so "post" is sent as "POST".
					mapi.invokeRequest(httpMethod.toUpperCase(), url, data,
							mParams, null, new MXRequestCallBack(context) {
								@Override
								public void onFailure(MXError error) {
									handleError(error.getMessage(), callBack);
								}

								@Override
								public void onSuccess(String result) {
									handleSuccess(result, callBack);
								}
							});
				}
			}
		} catch (Exception e) {
			// Any exception, for example a JSONException from getString, is only logged and the
			// callback is not notified.
			MXLog.e("mx_app_warning", e);
		}

	}

	/**
	 * Only a CallbackContext receives errors; any other callback type is silently ignored.
	 */
	private <T> void handleError(String error, T callBack) {
		if (callBack instanceof CallbackContext) {
			CallbackContext mCallBack = (CallbackContext) callBack;
			MXCallbackContexts.mxError(mCallBack, error);
		}
	}

	private <T> void handleSuccess(String string, T callBack) {
		if (callBack instanceof CallbackContext) {
			CallbackContext mCallBack = (CallbackContext) callBack;
			mCallBack.success(string);
		}
	}

	/**
	 * This overload passes the JSONObject itself to Cordova instead of a string.
	 */
	private <T> void handleSuccess(JSONObject json, T callBack) {
		if (callBack instanceof CallbackContext) {
			CallbackContext mCallBack = (CallbackContext) callBack;
			mCallBack.success(json);
		}
	}

}
