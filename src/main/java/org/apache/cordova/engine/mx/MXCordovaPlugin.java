/*
 * Gives the app's Cordova plugins one helper that builds the JSON object they pass back to a
 * callback, so every plugin reports success or failure in the same shape.
 */
package org.apache.cordova.engine.mx;

import org.apache.cordova.CordovaPlugin;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用自带的Cordova插件的基类
 */
public class MXCordovaPlugin extends CordovaPlugin {

    /**
     * 回调结果：{"success":true} 或 {"success":false,"errorMessage":message}
     */
    protected JSONObject generateCallBackResult(boolean success, String message) {
        JSONObject result = new JSONObject();
        try {
            result.put("success", success);
            // Only a failed result carries the message as errorMessage, so callers may pass null
            // when success is true.
            if (!success) {
                result.put("errorMessage", message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
