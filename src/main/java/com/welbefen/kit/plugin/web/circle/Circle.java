/*
 * Exposes circle (group) messaging to web pages as a Cordova plugin. execute matches the action
 * name and hands the arguments to CircleApi or to MXAPI.shareContentToCircle, using the plugin's
 * activity as context. The "send" action first turns a JSON payload into a list of local image
 * URIs and an optional ShareLink. Only sendTextMessage passes the page's CallbackContext on.
 * storeSelectedGroup saves a group id in preferences under the current identity.
 */
package com.welbefen.kit.plugin.web.circle;

import android.net.Uri;
import android.text.TextUtils;

import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.ShareLink;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.plugin.api.circle.CircleApi;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.FileUtils2;

public class Circle extends CordovaPlugin {

    @Override public boolean execute(String action, JSONArray args, CallbackContext callbackContext)
            throws JSONException {
        // Returning false for an empty or unknown action tells Cordova the action isn't handled,
        // so the page's call fails.
        if (TextUtils.isEmpty(action)) {
            return false;
        }
        if (action.equals("sendTextMessage")) {
            // The arguments are positional: index 0 is the group id and index 1 the text. getInt
            // and getString throw JSONException when a value is missing or has the wrong type, and
            // the exception leaves execute.
            int groupId = args.getInt(0);
            String message = args.getString(1);
            CircleApi.getInstance().sendTextMessage(cordova.getActivity(), groupId, message, callbackContext);
            return true;
        } else if (action.equals("switchToGroup")) {
            int groupId = args.getInt(0);
            CircleApi.getInstance().switchToGroup(cordova.getActivity(), groupId);
            return true;
        } else if (TextUtils.equals(action, "send")) {

            JSONObject arg = args.getJSONObject(0);

            // The opt getters never throw. A missing group becomes 0 and a missing body an empty
            // string, and these defaults are passed on unchanged.
            int groupid = arg.optInt("group");
            String body = arg.optString("body");

            JSONArray attachments = arg.optJSONArray("attachments");
            JSONObject shareLinkJson = arg.optJSONObject("shareLink");
            List<Uri> uris = new ArrayList<>();

            if (attachments != null && attachments.length() > 0) {
                for (int i = 0; i < attachments.length(); i++) {
                    JSONObject attach = attachments.optJSONObject(i);
                    // Only entries whose type is exactly "image" are used. Each url is mapped to a
                    // File and then to a Uri, and an entry is skipped silently when either step
                    // returns null, so uris may end up empty.
                    if (attach != null && TextUtils.equals(attach.optString("type"), "image")) {
                        String remoteUrl = attach.optString("url");
                        File file = FileUtils2.getFileFromUrl(remoteUrl);
                        if (file != null) {
                            Uri uri = FileUtils2.getUriForFile(cordova.getActivity(), file);
                            if (uri != null) {
                                uris.add(uri);
                            }
                        }
                    }
                }
            }

            ShareLink shareLink = null;
            // A ShareLink is built only when the payload has a shareLink object. The JSON keys
            // image_url and description fill thumbnail and desc, and absent keys become empty
            // strings.
            if (shareLinkJson != null) {
                shareLink = new ShareLink();
                shareLink.setTitle(shareLinkJson.optString("title"));
                shareLink.setThumbnail(shareLinkJson.optString("image_url"));
                shareLink.setUrl(shareLinkJson.optString("url"));
                shareLink.setAppUrl(shareLinkJson.optString("app_url"));
                shareLink.setDesc(shareLinkJson.optString("description"));
            }

            MXAPI.getInstance(cordova.getActivity()).
                    shareContentToCircle(cordova.getActivity(), groupid,
                            body, uris, shareLink);

            return true;
        }
        return false;
    }

    /**
     * Save user's current group into preference
     *
     * @param groupId
     */
    protected void storeSelectedGroup(int groupId) {
        // Expects a cached current user that has a current identity.
        UserAccount user = MXCacheManager.getInstance().getCurrentUser();
        MXPreferenceEngine.getInstance(cordova.getActivity().getBaseContext())
                .saveUserSelectedGroup(user.getCurrentIdentity().getId(), groupId);
    }
}
