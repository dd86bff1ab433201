/*
 * Exposes three methods to Weex script through WeexModuleMethod, each marked to run on the UI
 * thread and each using the context of the owning instance. They close the hosting activity, open
 * a contact picker whose choice is passed back to script, and show a short toast. Picked users are
 * flattened into JSON and returned as a string under the "data" key, so script has to parse it.
 */
package com.welbefen.kit.plugin.weex.module;

import android.app.Activity;
import android.widget.Toast;

import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.bean.MXUser;
import com.welbefen.kit.api.callback.UserCallback;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.JsCallback;
import unnamed.WeexModule;
import unnamed.WeexModuleMethod;

/**
 * Commonly used methods implements by developer themselves.
 */
public class WXDemoModule extends WeexModule {

    /**
     * Assumes the instance context is an Activity; any other context makes this cast throw
     * ClassCastException.
     */
    @WeexModuleMethod(runOnUIThread = true)
    public void close_window() {
        ((Activity) mWXSDKInstance.getContext()).finish();
    }

    /**
     * callback is invoked only from the two onResult overloads, so script waiting on it gets no
     * reply on failure, loading or plain success.
     */
    @WeexModuleMethod(runOnUIThread = true)
    public void select_contact(final JsCallback callback) {
        MXAPI.getInstance(mWXSDKInstance.getContext()).selectUser(mWXSDKInstance.getContext(), "选择联系人",
            false, false, new UserCallback() {

                @Override
                public void onSuccess() {
                }

                @Override
                public void onResult(final List<MXUser> users) {
                    JSONArray array = new JSONArray();

                    // The loop sits inside the try, so a failure part way keeps the users already
                    // added; a null list makes the for-each throw, which is caught and leaves "[]"
                    // to be sent.
                    try {
                        for (MXUser user : users) {
                            JSONObject object = new JSONObject();
                            object.put("id", user.getId());
                            object.put("email", user.getEmail());
                            object.put("name", user.getName());
                            // login_name is filled from getName(), the same value as name.
                            object.put("login_name", user.getName());
                            object.put("avatar_url", user.getAvatarUrl());
                            object.put("dept_id", user.getDept_id());
                            object.put("dept_code", user.getDept_code());
                            object.put("dept_name", user.getDept_name());

                            array.put(object);
                        }
                    } catch (Exception e) {
                        MXLog.e("mx_app_warning", e);
                    }
                    Map<String, Object> parameters = new HashMap<String, Object>();
                    // The array goes across as a JSON string, not a structured value, so two users
                    // arrive as a string like "[{...},{...}]".
                    parameters.put("data", array.toString());
                    callback.invoke(parameters);
                }

                @Override
                public void onResult(MXUser user) {
                    // 处理结果
                    JSONObject object = new JSONObject();
                    // If a put throws, the object keeps the fields set before it and is still
                    // sent.
                    try {
                        object.put("id", user.getId());
                        object.put("email", user.getEmail());
                        object.put("name", user.getName());
                        object.put("login_name", user.getName());
                        object.put("avatar_url", user.getAvatarUrl());
                        object.put("dept_id", user.getDept_id());
                        object.put("dept_code", user.getDept_code());
                        object.put("dept_name", user.getDept_name());
                    } catch (Exception e) {
                        MXLog.e("mx_app_warning", e);
                    }

                    Map<String, Object> parameters = new HashMap<String, Object>();
                    parameters.put("data", object.toString());
                    callback.invoke(parameters);
                }

                @Override
                public void onLoading() {
                }

                @Override
                public void onFail(MXError error) {
                    // 未返回结果
                }

            });
    }

    @WeexModuleMethod(runOnUIThread = true)
    public void toast(String msg) {
        // Shown for the short duration; msg is passed through unchanged.
        WBSysUtils.toast(mWXSDKInstance.getContext(), msg, Toast.LENGTH_SHORT);
    }

}
